package com.cyvifen.android.apps;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

class ClearInputClickListener implements View.OnClickListener {
    final BlockerPopupService s;
    ClearInputClickListener(BlockerPopupService who){
        s = who; 
    }
    public void onClick(View v) {
        try {
          // The listener must be attached to the EditText itself, since any other view fails the
          // cast. The color goes back to white after the red error text.
          EditText t = (EditText)v;
          t.setText("");
          t.setTextColor(Color.WHITE);
        } catch (Exception ex) {
        }
      }
    }
