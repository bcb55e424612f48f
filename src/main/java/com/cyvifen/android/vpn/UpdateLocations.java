package com.cyvifen.android.vpn;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

public class UpdateLocations extends IntentService {

	@Override
	protected void onHandleIntent(Intent intent) {
		try
		{
			com.google.android.gms.location.d locationApi = com.google.android.gms.location.h.b;
			Location loc = (Location) intent.getParcelableExtra("com.google.android.location.LOCATION");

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
