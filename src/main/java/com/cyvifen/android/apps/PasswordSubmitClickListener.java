/*
 * On click, reads the overlay's password input, passes its text to the service's password check
 * and empties the field at once; nothing happens if the overlay has no such input.
 */
package com.cyvifen.android.apps;

import android.view.View;
import android.widget.EditText;

import com.tom.vpn.R;

class PasswordSubmitClickListener implements View.OnClickListener {
    final BlockerPopupService service;
    PasswordSubmitClickListener(BlockerPopupService who){
        service = who; 
    }
    public void onClick(View v) {
        try {
          EditText input = BlockerPopupService.overlayView.findViewById(R.id.block_page__password_input);
          if (input != null){
           service.checkPassword(String.valueOf(input.getText()));
           input.setText("");
          }
        } catch (Exception ex) {
        }
      }
    }
