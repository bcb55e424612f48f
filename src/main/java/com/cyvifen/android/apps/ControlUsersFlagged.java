/*
 * Timetable that copies its current slot value to AppKeys.currentValue each time the slot is
 * updated. It also marks the table as special when a successfully parsed string contains a 1 or a
 * 2.
 */
package com.cyvifen.android.apps;

public class ControlUsersFlagged extends Timetable {
    public boolean special =false;
    ControlUsersFlagged(String name){
        super(name);
    } 
    void updateSlot(){
        super.updateSlot();
        
        try {
            AppKeys.currentValue = slots.get(currentSlot);
        } catch (Exception ex) {
        }
    }
    boolean setFromString(final String tt,boolean clear){ 
        try {
            if (super.setFromString(tt, clear)){
                special = tt.contains("1") || tt.contains("2");
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
      }
}
