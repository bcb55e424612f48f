/*
 * On any click, sends the user to the home screen through the application instance.
 */
package com.cyvifen.android.apps;

import android.view.View;

import com.cyvifen.android.vpn.CyviFenApplication;

class PopupCloseClickListener  implements View.OnClickListener {
  final BlockerPopup activity;
  PopupCloseClickListener(BlockerPopup who){
    activity = who; 
  }
  public void onClick(View v) {
      CyviFenApplication.instance.startHomeScreen();
  }
}
