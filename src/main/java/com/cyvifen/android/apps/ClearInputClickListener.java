/*
 * Click handler that casts the clicked view to an edit field, empties it and sets its text to
 * white; a view of another type throws and is silently ignored.
 */
package com.cyvifen.android.apps;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

class ClearInputClickListener implements View.OnClickListener {
    final BlockerPopupService service;
    ClearInputClickListener(BlockerPopupService who){
        service = who; 
    }
    public void onClick(View v) {
        try {
          EditText input = (EditText)v;
          input.setText("");
          input.setTextColor(Color.WHITE);
        } catch (Exception ex) {
        }
      }
    }
