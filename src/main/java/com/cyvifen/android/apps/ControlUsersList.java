/*
 * Timetable of control users, loaded from storage when it is built. A successful parse or a reload
 * makes the detector update its checker, and getCount reads the slot for the current time.
 */
package com.cyvifen.android.apps;

public class ControlUsersList extends Timetable{
    ControlUsersList(){
        super("ControlUsers"); 
        load();
    } 
    public boolean setFromString(final String tt,boolean clear){
        try {
            if (super.setFromString(tt, clear)){
                AppsDetector.instance.updateChecker();
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
      }
    
    int getCount(){
        return slots.get(computeSlot());
    }
    //Reload and apply rules again 
    void reload(){
      super.updateSlot();
      if (AppsDetector.instance!=null)
       AppsDetector.instance.updateChecker(); 
     }
}
