package com.cyvifen.android.design;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cyvifen.android.vpn.CyviFenApplication;

public class BitmapLoader {

    /**
     * Returns null on null data or any exception. Bytes that don't decode give a drawable with no
     * bitmap, not null.
     */
    public static Drawable toDrawable(byte[] data) {
        BitmapDrawable bmpDrawable = null;
        try {
            bmpDrawable = new BitmapDrawable(CyviFenApplication.instance.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
        }
        catch (Exception e) {
        }
        return bmpDrawable;
    }

    /**
     * Returns null on null or undecodable data.
     */
    public static Bitmap toBitmap(byte[] data) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (Exception e) {
        }
        return bmp;
    }

}
