/*
 * Sends the typed password to the primary server as an "is_pass_correct" request on its own
 * thread. A ready reply whose "data" field is exactly "1" unlocks the blocker. Any other result,
 * including a request that never became ready, sends the wrong-password message to the service. An
 * exception ends the thread without sending any message.
 */
package com.cyvifen.android.apps;

import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetRequest;
import com.cyvifen.android.vpn.PrimaryServerClient;
import com.tom.vpn.R;

import java.util.Objects;

//This thread checks the typed password with the server
class PasswordCheckThread extends Thread {
 final BlockerPopupService service;
 final String password;
 PasswordCheckThread(BlockerPopupService who, String name, String typedPass){
     super(name);
     service = who ; 
     password =typedPass;
 }
  
 public void run() {
    try {
     NetRequest request = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore),"is_pass_correct", password);
     PrimaryServerClient.sendRequestWithRetries(request);
     if (request.ready){
           String data =PrimaryServerClient.findParam("data", request.publicFields); 
           if ((data.length()!=0)&&(data.equals("1"))){
             BlockerPopupService.unlock();
             return;
           }
     }
     //Password not correct 
     service.sendMessage(R.string.block_page_pass_wrong);
    } catch (Exception ex) {
   }
  }
}
