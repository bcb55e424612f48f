package com.cyvifen.android.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Static switch shared by every instance of this receiver; while it is false, every broadcast is
 * ignored.
 */
public class MyCallReceiver extends BroadcastReceiver {
	public static boolean enabled = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!enabled) return;
		String action = intent.getAction();
		if (action == null) return;

		if (action.equals("android.intent.action.PHONE_STATE")) { 
        	// Uses reflection on the hidden getITelephony()/endCall() pair to hang up the current
        	// call. Any failure along the way is swallowed, and the call simply continues.
        	try {
                TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                // Get the getITelephony() method
                Class<?> classTelephony = Class.forName(telephonyManager.getClass().getName());
                // getDeclaredMethod only finds methods declared on that exact runtime class, not
                // on its superclasses.
                Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");

                // Ignore that the method is supposed to be private
                methodGetITelephony.setAccessible(true);

                // Invoke getITelephony() to get the ITelephony interface
                Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);

                // Get the endCall method from ITelephony
                Class<?> telephonyInterfaceClass =
                        Class.forName(telephonyInterface.getClass().getName());
                Method methodEndCall = telephonyInterfaceClass.getDeclaredMethod("endCall");

                // Invoke endCall()
                methodEndCall.invoke(telephonyInterface);
                
            } catch (Exception ex) { // Many things can go wrong with reflection calls
            }
		} else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// Clearing the result data of this ordered broadcast cancels the outgoing call.
			setResultData(null);
		}
	}
}
