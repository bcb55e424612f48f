package com.cyvifen.android.apps;

import android.view.View;
import android.widget.EditText;

import com.tom.vpn.R;

class PasswordSubmitClickListener implements View.OnClickListener {
    final BlockerPopupService s;
    PasswordSubmitClickListener(BlockerPopupService who){
        s = who; 
    }
    public void onClick(View v) {
        try {
          EditText t = (EditText)BlockerPopupService.overlayView.findViewById(R.id.block_page__password_input);
          if (t != null){
           s.checkPassword(String.valueOf(t.getText()));
           // The field is cleared once checkPassword returns, so the typed text does not stay on
           // screen.
           t.setText("");
          }
        } catch (Exception ex) {
        }
      }
    }
