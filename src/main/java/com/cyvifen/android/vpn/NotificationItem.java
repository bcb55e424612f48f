package com.cyvifen.android.vpn;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One entry of the blocked-app list kept by UserNotification, keyed by id (the package name). The
 * time of the last block is kept in updatedTime (NetUtils.timeMillis), which removeOldEntries reads.
 */
public class NotificationItem {
	final UserNotification owner;
	Drawable icon;
	String id;
	String title;
	CharSequence desc;
	String category;
	PendingIntent pending;
	Intent intent;
	long updatedTime;

	public NotificationItem(UserNotification owner, Drawable icon, String id, String title, CharSequence desc,
			String category, PendingIntent pending, Intent intent) {
		this.owner = owner;
		this.icon = icon;
		this.id = id;
		this.title = title;
		this.category = category;
		update(desc, pending, intent);
	}

	/**
	 * A new block of the same entry replaces its text and intents and renews its time.
	 */
	public void update(CharSequence desc, PendingIntent pending, Intent intent) {
		this.desc = desc;
		this.pending = pending;
		this.intent = intent;
		this.updatedTime = NetUtils.timeMillis();
	}
}
