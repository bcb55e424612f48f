package com.cyvifen.android.vpn;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Collects device and app details into static fields. The constructor fills most of them once, and
 * the static getters also write their result back into the same fields.
 */
public class DeviceInfo {
    /**
     * Bounding box checked by isInsideBounds, in degrees. A point on any edge counts as inside.
     */
    public double minLongitude = 34.21;
    public double maxLongitude = 35.51;
    public double minLatitude = 29.49;
    public double maxLatitude = 33.33;

    public static String versionName = "";
    public static int versionCode =0;
    public static String deviceModel = "";
    public static String deviceId = "-";
    public static String accountEmails = "";
    public static String macAddress = "";
    public static String language = "";
    public static String country = "";
    public static boolean inRestrictedRegion = false;
    public static String regionOverride = "";
    public static boolean rtlLayout = false;
    /**
     * Any exception stops the remaining steps, so the fields after the failing one keep their
     * previous values.
     */
    DeviceInfo() {
    	   try{ 
        versionName = getVersionName();
        versionCode = getVersionCode();
        deviceId = getHardwareId();
        deviceModel = getDeviceModel();
        macAddress = getMacAddress();
        language = getLanguage();
        country = getCountry();
        // This is false for now, because getLastLocation returns null.
        inRestrictedRegion = isInsideBounds();
    	   } catch (Exception e) {   //NOPMD
    	   }
    }
    
    public static void refreshLanguage()
    {
    	language = getLanguage();
    }
    
    public static void refreshCountry()
    {
    	country = getCountry();
    }
    /**
     * Also sets rtlLayout as a side effect. It is true for the "iw" language or for the two listed
     * package names, whatever the locale. ScreenBuilder reads it, so call this before building
     * screens.
     */
    public static String getLanguage() {
    	String result = "";
    	try{
    		result = Locale.getDefault().getLanguage();
    		if(result.equals("iw") || "com.etrog.vpn".equals(CyviFenApplication.packageName) || "com.rimon.vpn".equals(CyviFenApplication.packageName))
    		   rtlLayout  =true;
    		else
    			rtlLayout = false;
    	} catch (Exception e) { //NOPMD
    		result = "";
    	}
    	return result;
    }

    public static String getCountry() {
    	String result = "";
    	try{
    		result = Locale.getDefault().getCountry();
    	} catch (Exception e) { //NOPMD
    	}
    	return result;
    }

    public static int getVersionCode () {
        try {
        	versionCode = CyviFenApplication.instance.getPackageManager().getPackageInfo(CyviFenApplication.instance.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            versionCode = 0;
        }    	
        return versionCode;
    }
    
    public static Location getLastLocation() {

		return null;
    }
    
    /**
     * Returns the matching account names joined by commas, with no trailing comma. The result is
     * empty when there are no accounts or none look like an email address. Resets the static field
     * on each call.
     */
    public static String getAccountEmails()
    {
    	accountEmails="";
    	try{
    	AccountManager am =  AccountManager.get(CyviFenApplication.instance.getBaseContext());
    	if(am != null)
    	{
    		Account[] accnts = am.getAccounts();
    		for(Account acc:accnts)
    		{
    			String possibleEmail = acc.name;
    			if(Patterns.EMAIL_ADDRESS.matcher(possibleEmail).matches())
    			{
    				accountEmails += acc.name + ",";
    			}
    		}
    		if(accountEmails.endsWith(","))
    			accountEmails = accountEmails.substring(0, accountEmails.length()-1);
    	}
    	} catch (Exception e)  {}
    		return accountEmails;
    }
    
    public static String getImei()
    {
    	String result = "";
    	 try {
             TelephonyManager telephonyManager = (TelephonyManager)CyviFenApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);

             result = telephonyManager.getDeviceId();
         } catch (Exception e) {
         }
    	 return result;
    	
    }
    /**
     * The value is cached after the first successful read. "-" marks not yet read or failed, so a
     * failure is tried again on the next call.
     */
    public static String getHardwareId() {
        if (deviceId != "-") return deviceId;

        try {
            deviceId = Settings.Secure.getString(CyviFenApplication.instance.getBaseContext()
            		.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Left-pads to at least 16 characters, e.g. "1a2b3c" (6) gets ten zeros and becomes
            // "00000000001a2b3c".
            while (deviceId.length() < 16) {
                deviceId = "0" + deviceId;
            }
        } catch (Exception e) {
            VpnLoop.logException("trying to get device hardware id",e);
            deviceId = "-";
        }
        return deviceId;
    }


    public boolean isInsideBounds()
    {
    	boolean result = false;
        

			try{
				Location loc = getLastLocation();
				if(loc == null)
					result = false;
				else {
					double lat = loc.getLatitude(); 
				    double lon = loc.getLongitude();
				    GeoBounds gb = new GeoBounds(minLongitude,maxLongitude,minLatitude,maxLatitude);
				    result = gb.isInside(lon, lat);
				}
			} catch (Exception e){}
        return result;
    }

    /**
     * Returns "" rather than null when no address is reported or the lookup throws.
     */
    public String getMacAddress() {
        String result = "";
        try {
            WifiManager wifiMan =  (WifiManager) CyviFenApplication.instance.getSystemService(
                            Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();

            result = wifiInf.getMacAddress();
            if(result == null)
            	result = "";
        } catch (Exception e) {

        }
        return result;
    }
    
    /**
     * Falls back to "0.0" on failure. The result is URL-encoded, so "1.2 beta" becomes "1.2+beta".
     */
    public String getVersionName() {
        versionName = "0.0";
        try {
            versionName = CyviFenApplication.instance.getPackageManager().getPackageInfo(CyviFenApplication.instance.getPackageName(), 0).versionName;
            try {
            	versionName =   URLEncoder.encode(versionName, "UTF-8");
            } catch (UnsupportedEncodingException e) {//NOPMD
            	//documented as supported so we will never get here
            }
        } catch (Exception e) {
            versionName = "0.0";
        }
        return versionName;
    }

    public String getDeviceModel() {
        deviceModel = "";
        return deviceModel;
    }

}
