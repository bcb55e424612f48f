package com.cyvifen.android.apps;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvifen.android.design.ThemeColors;
import com.cyvifen.android.security.DeveloperModeMonitor;
import com.cyvifen.android.security.DeveloperState;
import com.cyvifen.android.vpn.BrandConfig;
import com.cyvifen.android.vpn.DeviceInfo;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetUtils;
import com.cyvifen.android.vpn.NsVpnClient;
import com.cyvifen.android.vpn.PermanentBlock;
import com.cyvifen.android.vpn.ProfileSettings;
import com.tom.vpn.R;

import java.security.SecureRandom;
import java.util.HashMap;

public class BlockerPopupService extends Service {
	/** the package name that was blocked */
	private static String blockedPackage = "";
	/** this type of popup */
	private static int blockType = 0;
	private static String blockCause = "";
	// WindowManager
	private static WindowManager windowManager;
	public static int layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	public static BlockMode blockMode = BlockMode.REGULAR;
	// the overlay shown over the screen
	static View overlayView = null;
	/** code shown to the user for requesting an unlock password */
	private static String passCode = "";
	/** number of popup starts, reset every minute or when it reaches the maximum */
	public static long startCount = 0;
	public static long lastMinute = 0;
	private final int maxStartCount = 4;

	public static HashMap<String, Long> blockTimes = new HashMap<String, Long>();

	/** we try to stop ourselves here */
	public static void unlock()  {
		try {

			PermanentBlock.setPermanentBlock(false, false);
			// stop the service if we password is correct
			stopService();
			startCount = 0;
			passAccepted = true;
			if (BlockerPopupService.blockedPackage.length() > 0) {
				BlockerPopupService.blockTimes.put(BlockerPopupService.blockedPackage, SystemClock.elapsedRealtime());
			}
		} catch (Exception ignored){}
	}
	
	public static Handler handler;
	public static boolean passAccepted = false;
	
	/** check password clicked */
	void checkPassword(String password) {
		try{
			// convert the input into string
			String value = password.trim();
			// do we have data?
            if (value.length()==0){
				sendMessage(R.string.block_page_pass_reenter);
				return;
            }
			
			// is this the user pass word?
			if (!ProfileSettings.password.equals(value)){
				// get the phone id
				String id = DeviceInfo.getHardwareId();
				// hash it together with the shown code
				String md5 = NetUtils.md5Hex(BlockerPopupService.passCode+"UNLOCK_SALT_PLACEHOLDER"+id).substring(0, 4);
				// check for this pass word
				if(!(md5.equals(value))) {
					new PasswordCheckThread(this, "get pass from primary", value).start();
					return;
				}
			}
			
			unlock();
		} catch (Throwable ignored){}
	}

	public static void stopService() {
		try {
			CyviFenApplication.instance.stopService(new Intent(CyviFenApplication.instance, BlockerPopupService.class));
		} catch (Exception ignore) {}
	}

	public static void startService() {
		try {
			CyviFenApplication.instance.startService(new Intent(CyviFenApplication.instance, BlockerPopupService.class));
		} catch (Exception ignore) {}
	}


	private void inflateOverlay() {
		// the new overlay takes the place of one still shown
		if (overlayView != null && overlayView.getParent() != null)
			windowManager.removeView(overlayView);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		overlayView = inflater.inflate(BrandConfig.mainLayout, null);
		overlayView.setBackgroundColor(getResources().getColor(BrandConfig.backgroundColor));
        ImageView img = overlayView.findViewById(R.id.main_header);
        img.setPadding(0, 80, 0, 0);
	}

	private void buildBlockPage() {
		try {
			if (BlockerPopupService.blockMode != BlockMode.REGULAR || overlayView == null || BlockerPopupService.startCount == maxStartCount) {
				inflateOverlay();
				CyviFenApplication app = CyviFenApplication.instance;
				// we prepare the system with all blocking parts
				// main caption
				TextView text = new TextView(app);
				int resId = R.string.app_block_text;
				if (BlockerPopupService.blockMode == BlockMode.PERMANENT) {
					resId = R.string.cancel_admin_main_txt;
				} else if (BlockerPopupService.blockMode == BlockMode.KEYGUARD) {
					resId = R.string.block_cause_force_reboot;
				} else if (BlockerPopupService.blockMode == BlockMode.DEVELOPER_MODE_ENABLED){
					resId = R.string.block_cause_adb;
				} else if (BlockerPopupService.blockMode == BlockMode.NATIV_BEFORE_INSTALATION){
					resId = R.string.block_cause_before_installation;
				} else if (BlockerPopupService.blockMode == BlockMode.HIGH_LEVEL_EXPIRED){
					resId = R.string.block_cause_high_level_expired;
				} else if ("untrusted".equals(BlockerPopupService.blockCause)){
					resId = R.string.block_cause_untrusted;
				}

				text.setId(R.id.block_page_main_text);
				text.setText(resId);
				text.setTextColor(Color.parseColor(ThemeColors.getTextColor()));
				text.setTextSize(30);
				text.setGravity(Gravity.CENTER);
				text.setPadding(20, 20, 20, 20);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 0);
				params.weight = 19;
				params.gravity = Gravity.CENTER;
				text.setLayoutParams(params);
				LinearLayout mainLayout = overlayView.findViewById(R.id.main_layout);
				mainLayout.addView(text, 0);
				mainLayout.setWeightSum(20);

				final boolean showButton = (BlockerPopupService.blockMode == BlockMode.REGULAR || BlockerPopupService.blockMode == BlockMode.NATIV_BEFORE_INSTALATION || BlockerPopupService.blockMode == BlockMode.HIGH_LEVEL_EXPIRED);
				if (showButton){
					Button okButton = overlayView.findViewById(R.id.main_button);
					okButton.setVisibility(View.VISIBLE);
					okButton.setText(R.string.button_ok);
				}


				// Id
				TextView idText = new TextView(app);
				String id = DeviceInfo.getHardwareId().substring(0, 8);
				idText.setText(id);
				idText.setTextColor(Color.parseColor("#919191"));
				idText.setTextSize(12);
				idText.setGravity(Gravity.CENTER);
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 0);
				params.weight = 1;
				params.gravity = Gravity.RIGHT;
				idText.setLayoutParams(params);
				mainLayout.addView(idText);

				if (BlockerPopupService.blockMode == BlockMode.KEYGUARD) {
					// keyguard mode shows only the main text

				} else if (BlockerPopupService.blockMode == BlockMode.PERMANENT) {
					// explain about cancel
					TextView explain = new TextView(app);
					explain.setText(R.string.block_screen_disappears);
					explain.setTextSize(15);
					explain.setGravity(Gravity.CENTER);
					mainLayout.addView(explain);
					// add the remaining time to use
					TextView counter = new TextView(app);
					counter.setId(R.id.block_page__counter_widget);
					counter.setTextColor(Color.WHITE);
					counter.setTextSize(20);
					counter.setGravity(Gravity.CENTER);
					mainLayout.addView(counter);
					// register the timer
					LockCountdownTimer timer = new LockCountdownTimer(this, 3 * 60000, 1000, counter);
					timer.start();

					// tell user where to contact
					TextView support = new TextView(app);
					support.setText(R.string.block_screen_support_email);
					support.setTextSize(15);
					support.setGravity(Gravity.CENTER);
					support.setTextColor(Color.WHITE);
					mainLayout.addView(support);

					// display help email text
					new AlertEmailThread(this, app, mainLayout).start();

				} else if (BlockerPopupService.blockMode == BlockMode.DEVELOPER_MODE_ENABLED || BlockerPopupService.startCount == maxStartCount) {

					// generate the pass code number
					generatePassCode();

					// add pass code number
					TextView codeText = new TextView(app);
					codeText.setId(R.id.block_page_password_code);
					codeText.setText(getResources().getString(R.string.block_page_code) + " : " + passCode);
					codeText.setTextColor(Color.GREEN);
					codeText.setTextSize(20);
					codeText.setGravity(Gravity.CENTER);
					mainLayout.addView(codeText);

					// add password input
					EditText pass = new EditText(app);
					pass.setId(R.id.block_page__password_input);
					pass.setHint(R.string.block_page_pass_hint);
					pass.setHintTextColor(Color.parseColor("#919191"));
					pass.setTextSize(20);
					pass.setGravity(Gravity.CENTER);
					mainLayout.addView(pass);
					pass.setOnClickListener(new ClearInputClickListener(this));

					// add submit
					Button submit = new Button(app);
					submit.setId(R.id.block_page__password_button);
					submit.setText(R.string.button_send);
					submit.setTextSize(20);
					submit.setOnClickListener(new PasswordSubmitClickListener(this));
					params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.weight = 1;
					params.gravity = Gravity.CENTER;
					submit.setLayoutParams(params);

					mainLayout.addView(submit);
				}
			}
		}
		catch (Exception e) {}
	}

	/** generate this device password code  */
	private boolean generatePassCode() {
		// start with default, then a random code
		passCode  = "884433";
		try { passCode = String.valueOf(new SecureRandom().nextInt(1000000)); }
		catch (Exception ignored) { }
		
		return true;
	}
	
	/** we try to stop ourselves here */
	public void Next(View v) {
		stopService();
	}
	
	/** send message to handler to display (toast it) */
	public void sendMessage(int resId) {
		try { handler.sendEmptyMessage(resId); }
		catch (Exception ignored) { }
	}
	
	/** no specific binder service  */
	@Override
	public IBinder onBind(Intent intent) { return null; }

	/** drop the overlay if the display changed and get the window manager */
	@Override
	public void onCreate() {
		super.onCreate();
		try
		{
			if (windowManager != null) {
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				int newDisplayId = wm.getDefaultDisplay().getDisplayId();
				int oldDisplayId = windowManager.getDefaultDisplay().getDisplayId();

				if (newDisplayId != oldDisplayId) {
					if (overlayView != null)
						windowManager.removeView(overlayView);
				}
			}

		}catch (Exception e){}
		
		// try to get the window manager
		try{ windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);	}
		catch (Exception e){}		
	}

    @Override
    public void onDestroy() {
        try {
            if (BlockerPopupService.blockMode == BlockMode.NATIV_BEFORE_INSTALATION ||
                    BlockerPopupService.blockMode == BlockMode.HIGH_LEVEL_EXPIRED){
                Intent startMain = new Intent(this, NsVpnClient.class);
                startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
            }
            else if (!passAccepted) {
                startActivity(AppsDetector.pendingIntent);
            }
        }catch (Exception ignored){}

        try{
            if (overlayView != null && BlockerPopupService.windowManager != null){
                windowManager.removeView(overlayView);
            }

            if (passAccepted) {
                passAccepted = false;
                overlayView = null;
            }

        }catch (Exception ignored){
        }finally {
            try {
                // notify the detector class that we don't have popup anymore
                AppsDetector.popupShown = false;
                // step back the last event time
                AppsDetector.instance.setLastEventTime(AppsDetector.instance.getLastEventTime() - 1);
                // set the state of ForegroundAppTracker to not locked
                ForegroundAppTracker.setLocked(false);
                // allow immediate check
                AppsDetector.lastPopupTime = 0;
                BlockerPopup.lastShownTime = SystemClock.elapsedRealtime();
                // force the detector to continue
                AppsDetector.detectorThread.interrupt();
            }catch (Exception ignore){}
        }

        super.onDestroy();
    }

	/** read the block details and show the overlay */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			// get the package name that was blocked
			blockedPackage = intent.getStringExtra("BlockedPackage");
			if (blockedPackage == null) blockedPackage = "";
			blockType = intent.getIntExtra("BlockType", 0);
			blockCause = intent.getStringExtra("BlockCause");
		} catch (Exception ignored) { }
		// set blocking mode
		BlockerPopupService.blockMode = BlockMode.REGULAR;
		// if it is installation case - switch by ourselves to the right popup
		if(blockType == 3){
			BlockerPopupService.blockMode = BlockMode.NATIV_BEFORE_INSTALATION;
		} else if(blockType == 4) {
			BlockerPopupService.blockMode = BlockMode.HIGH_LEVEL_EXPIRED;
		} else if (!PermanentBlock.isActive()){
			if (DeveloperModeMonitor.getState() == DeveloperState.IS_DEVELOPER){
				BlockerPopupService.blockMode = BlockMode.DEVELOPER_MODE_ENABLED;
			}
		} else {
			if (PermanentBlock.isRebootBlockActive())
				BlockerPopupService.blockMode = BlockMode.KEYGUARD;
			else
				BlockerPopupService.blockMode = BlockMode.PERMANENT;
		}
		BlockerPopupService.startCount++;
		passAccepted = false;
		// set the handel
		handler = new Handler(new PasswordErrorHandler(this));

        buildBlockPage();

		if (BlockerPopupService.overlayView != null) {
			try {
				// keyguard mode uses an overlay window, the rest a system alert
				layoutType = BlockerPopupService.blockMode == BlockMode.KEYGUARD
						? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
						: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				// a reused overlay may still be shown
				if (BlockerPopupService.overlayView.getParent() == null)
					windowManager.addView(BlockerPopupService.overlayView,
							new WindowManager.LayoutParams(layoutType, WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.OPAQUE));

				// mark that a popup is shown
				AppsDetector.popupShown = true;
				// save the time
				int min = (int) (SystemClock.elapsedRealtime() / 60000);
				if (BlockerPopupService.startCount == maxStartCount || BlockerPopupService.lastMinute < min) {
					BlockerPopupService.lastMinute = min;
					BlockerPopupService.startCount = 0;
				}
			} catch (Exception e) {
				// if we are not in he screen - remove the popup boolean
				AppsDetector.popupShown = false;
			}
		}
		
		return START_REDELIVER_INTENT;
	}
	
}
