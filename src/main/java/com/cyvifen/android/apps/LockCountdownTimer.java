/*
 * Countdown shown on the block overlay. Each tick shows the time left as minutes and seconds, and
 * at the end the password counts as accepted and the permanent block is switched off.
 */
package com.cyvifen.android.apps;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.cyvifen.android.vpn.PermanentBlock;

class LockCountdownTimer extends CountDownTimer {
    final BlockerPopupService service;
    final TextView overlayCounterTextView;
    LockCountdownTimer(BlockerPopupService who,long millisInFuture, long countDownInterval,TextView countDownView){
      super(millisInFuture, countDownInterval);
      service = who;
      overlayCounterTextView=countDownView;
    }
    public void onFinish() {
      BlockerPopupService.passAccepted = true;
      PermanentBlock.setPermanentBlock(false,false);
    }
    public void onTick(long millisUntilFinished) {
        // For example, 125500 ms left gives 125 s, shown as "2:05"; minutes wrap at 60, so hours
        // are not shown.
        long remainedSec = millisUntilFinished / 1000;
        long remainedSecI = remainedSec % 60;
        long remainedMin = remainedSec / 60 %60;
        overlayCounterTextView.setText(String.format("%d:%02d", remainedMin, remainedSecI));
    }
  }
