package com.cyvifen.android.vpn;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

public class UpdateLocations extends IntentService {

	@Override
	protected void onHandleIntent(Intent intent) {
		try
		{
			Location loc = intent.getParcelableExtra("com.google.android.location.LOCATION");

			LocationTracker.storeLocation(loc);
		}
		catch (Exception e)
		{
		}
	}

	public UpdateLocations()
	{
		super("update location");
	}

	public UpdateLocations(String name) {
		super("update location");
	}
}
