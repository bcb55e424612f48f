/*
 * Handler callback that writes the string resource whose id arrives in the message's what field
 * into the overlay's password input, in red; returning false lets the handler's own processing run
 * as well.
 */
package com.cyvifen.android.apps;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.tom.vpn.R;

class PasswordErrorHandler implements Handler.Callback {
    final BlockerPopupService service;
    PasswordErrorHandler(BlockerPopupService who){
      service = who;
    }
    public boolean handleMessage(Message msg) {
        
        try {
          EditText input = BlockerPopupService.overlayView.findViewById(R.id.block_page__password_input);
          input.setText(msg.what);
          input.setTextColor(Color.RED);
        } catch (Exception ex) {
        }
       return false;
      }
    }
