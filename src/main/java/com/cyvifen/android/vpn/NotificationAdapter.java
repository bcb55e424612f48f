package com.cyvifen.android.vpn;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.Vector;

/**
 * Shows UserNotification's entries in ShowBlockNotifications' list: each row is the app's icon
 * with its title and the block description below it.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationItem> {
	final ShowBlockNotifications owner;

	public NotificationAdapter(Context context, ShowBlockNotifications owner, Vector<NotificationItem> items) {
		super(context, 0, items);
		this.owner = owner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationItem item = getItem(position);
		Context context = getContext();
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
				.getDisplayMetrics());
		int iconSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources()
				.getDisplayMetrics());

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		ImageView icon = new ImageView(context);
		icon.setImageDrawable(item.icon);
		row.addView(icon, new LayoutParams(iconSize, iconSize));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, 0, 0);

		TextView title = new TextView(context);
		title.setText(item.title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		texts.addView(title);

		TextView desc = new TextView(context);
		desc.setText(item.desc);
		desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		texts.addView(desc);

		row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		return row;
	}
}
