package com.cyvifen.android.vpn;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tom.vpn.R;

public class ShowBlockNotifications extends ListActivity {
	ArrayAdapter<NotificationItem> adapter;

	private void refreshNotifications() {
		adapter = new NotificationAdapter(this, this, UserNotification.getInstance().getEntries());
		setListAdapter(adapter);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			HiddenActivity.registerActivity(this);

			setContentView(BrandConfig.blockedAppsLayout);
			BrandConfig.applyHeaderImage(findViewById(R.id.main_header)); 

			refreshNotifications();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			UserNotification n = UserNotification.getInstance();
			NotificationItem ni = n.getEntry(position);
			startActivity(ni.intent);
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshNotifications();
	}
}
