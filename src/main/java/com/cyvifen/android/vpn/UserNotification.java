package com.cyvifen.android.vpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.cyvifen.android.apps.AppInfo;
import com.tom.vpn.R;

import java.util.HashMap;
import java.util.Vector;

public class UserNotification {
	private Vector<NotificationItem> notifications;
	private static UserNotification instance = null;
	private final int maxNotifications = 50;

	public static PendingIntent createPendingIntent(Context context, Intent intent, int uniqueNumber) {
		PendingIntent pending = null;
		if (intent != null) {
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pending = PendingIntent.getActivity(context, uniqueNumber, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			}
			catch (Exception e) {}
		}
		return pending;
	}

	private NotificationItem findByPackage(String id) {
		try {
			for (NotificationItem item : notifications) {
				if (item.id.equals(id)) {
					return item;
				}
			}
		}
		catch (Exception e) {}
		return null;
	}

	public static void showNotification(Context context, CharSequence tickerText, CharSequence contentTitle,
			CharSequence contentText, CharSequence bigText, Intent intent, int uniqueNumber) {
		try {
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(uniqueNumber, buildNotification(context, tickerText, contentTitle, contentText, bigText, intent,
					uniqueNumber));
		}
		catch (Exception e) {}
	}

	public static Notification buildNotification(Context context, CharSequence tickerText, CharSequence contentTitle,
			CharSequence contentText, CharSequence bigText, Intent intent, int uniqueNumber) {
		Notification notification = null;
		try {
			int smallIcon = BrandConfig.smallIconDrawable;
			Notification.Builder builder = new Notification.Builder(context).setContentTitle(contentTitle).setContentText(contentText)
				.setTicker(tickerText).setLargeIcon(BitmapFactory.decodeResource(CyviFenApplication.instance.getResources(), smallIcon))
				.setSmallIcon(smallIcon).setStyle(new Notification.BigTextStyle().bigText(bigText));
			if (intent != null) {
				builder.setContentIntent(createPendingIntent(context, intent, uniqueNumber));
			}
			notification = builder.build();
		}
		catch (Exception e) {}
		return notification;
	}

	public static UserNotification getInstance() {
		if (instance == null) {
			instance = new UserNotification();
		}
		return instance;
	}

	public UserNotification() {
		notifications = new Vector<NotificationItem>(maxNotifications);
	}

	public NotificationItem getEntry(int index) {
		NotificationItem entry = null;
		try {
			entry = notifications.get(index);
		}
		catch (Exception e) {}
		return entry;
	}

	public Vector<NotificationItem> getEntries() {
		return notifications;
	}

	public void addBlockedEntry(Context context, AppInfo appInfo, String title, String packageName, CharSequence desc,
			String category, PendingIntent pending, Intent intent) {
		try {
			NotificationItem item = findByPackage(packageName);
			if (item == null) {
				try {
					item = new NotificationItem(this, CyviFenApplication.instance.getPackageManager()
							.getApplicationIcon(packageName), packageName, title, desc,
							category, pending, intent);
					notifications.add(item);
					if (notifications.size() > maxNotifications) {
						notifications.remove(notifications.firstElement());
					}
				}
				catch (Exception e2) {}
			}
			else {
				item.update(desc, pending, intent);
			}
			// Deliver the actual event to be shown
			int smallIcon = BrandConfig.smallIconDrawable;
			RemoteViews remoteViews = new RemoteViews(CyviFenApplication.packageName, BrandConfig.blockNotificationLayout);
			remoteViews.setOnClickPendingIntent(R.id.block_notification_button_more, createPendingIntent(context,
					new Intent(context, ShowBlockNotifications.class), 10002));
			remoteViews.setTextViewText(R.id.block_notification_header, "'" + title + "' blocked");
			remoteViews.setTextViewText(R.id.block_notification_desc, desc);
			Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true).setSmallIcon(smallIcon)
				.setContent(remoteViews).setContentIntent(pending);
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(10002, builder.build());
			appInfo.lastSeen = SystemClock.elapsedRealtime();
		}
		catch (Exception e) {}
	}

	public void removeAllowedEntries(HashMap<String, AppInfo> appsData) {
		Vector<NotificationItem> itemsToRemove = new Vector<NotificationItem>();
		for (NotificationItem item : notifications) {
			AppInfo appInfo = appsData.get(item.id);
			if (appInfo != null && appInfo.getFlags() >= 1) {
				itemsToRemove.add(item);
			}
		}
		notifications.removeAll(itemsToRemove);
		cancelNotification();
	}

	public void removeTimeTableEntries() {
		Vector<NotificationItem> itemsToRemove = new Vector<NotificationItem>();
		for (NotificationItem item : notifications) {
			if (item.category.equals("time_table")) {
				itemsToRemove.add(item);
			}
		}
		notifications.removeAll(itemsToRemove);
		cancelNotification();
	}

	public void removeOldEntries() {
		try {
			long expiryTime = NetUtils.timeMillis() - 86400000L;
			Vector<NotificationItem> itemsToRemove = new Vector<NotificationItem>();
			Vector<NotificationItem> items = UserNotification.getInstance().getEntries();
			for (NotificationItem item : items) {
				if (item.updatedTime < expiryTime) {
					itemsToRemove.add(item);
				}
			}
			items.removeAll(itemsToRemove);
		}
		catch (Exception e) {}
	}

	public void cancelNotification() {
		try {
			NotificationManager nm = (NotificationManager)CyviFenApplication.instance
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(10002);
		}
		catch (Exception e) {}
	}
}
