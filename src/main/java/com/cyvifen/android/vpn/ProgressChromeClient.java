package com.cyvifen.android.vpn;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// this class is used to update the progress bar at the top of the screen
class ProgressChromeClient extends WebChromeClient {
	final InstallationFlow flow;
	
	ProgressChromeClient(InstallationFlow flow) {
		this.flow = flow;
	}
	
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        InstallationFlow.progressBar.setProgress(newProgress);
        // 100 means the page finished loading, so the bar is hidden. It shows again when a new
        // load reports less than 100.
        if (newProgress == 100) {
            InstallationFlow.progressBar.setVisibility(View.GONE);
        }
        else {
            InstallationFlow.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
