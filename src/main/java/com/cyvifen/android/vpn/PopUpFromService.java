package com.cyvifen.android.vpn;

import android.content.Intent;
import android.os.Bundle;

public class PopUpFromService extends HiddenActivity {
	int permissionRequestCode = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try 
		{
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == permissionRequestCode)
			{
				if (resultCode == RESULT_CANCELED)
				{
					startActivityForResult(NsVpnService.permissionIntent, permissionRequestCode);
					PrimaryServerClient.sendLog("user refused giving permission to use VPN fd by pressing CANCEL");
				}
				else
				{
					if (resultCode == RESULT_OK)
					{
						NsVpnService.permissionGranted = true;
						try { 
							 
							VpnLoop.loopThread.interrupt(); 
							
						} catch (Exception ex) {}
						try { 
							NsVpnService.tunnelThread.interrupt(); 
							
						} catch (Exception ex) {}
						
						PrimaryServerClient.sendLog("user gave permission to use VPN fd");

					}
					finish();
				}
			}
		}
		catch (Exception ex)
		{
			
		}
	}
	
	@Override
	public void onBackPressed()
	{
		try 
		{
			PrimaryServerClient.sendLog("user refused giving permission to use VPN fd by pressing BACK");
		}
		catch (Exception ex)
		{
		
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try 
		{
			super.onCreate(savedInstanceState);
			if (NsVpnService.permissionIntent != null)
				startActivityForResult(NsVpnService.permissionIntent, permissionRequestCode);
		}
		catch (Exception ex)
		{
		}
	}
}
