/*
 * Keeps settings as key/value text rows in one table of a SQLite file at schema version 2. Reads
 * fall back to a Setting's default, and writes replace a key by deleting it and then inserting.
 * Every database exception is swallowed, so a failed read gives the default and a failed write
 * changes nothing further.
 */
package com.cyvifen.android.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class SettingsDatabase extends SQLiteOpenHelper
{
    public SettingsDatabase(Context context) {
        super(context, "settings.db", null, 2);
    }

    /**
     * Any exception, missing row, null or empty stored value yields the default. An empty string
     * therefore never overrides a default: with "" stored under "UpdateVia", this returns
     * "Google".
     */
    public String getSetting(Setting setting) {
        String returnValue = "";

        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("settings");

            // The limit of "1" matters because the table has no unique key, so a key could have
            // several rows and only one is read.
            Cursor cursor = queryBuilder.query(getReadableDatabase(),
                    new String[]{"setting_val"}, "setting_key = ?",
                    new String[]{setting.key}, null, null, null, "1");

            if (cursor.moveToFirst()) {
                returnValue = cursor.getString(0);
            } else {
                returnValue = "";
            }

        } catch (Exception e) {

        }

        //value from database got priodence over default value
        if (returnValue != null && returnValue.length() > 0)
            return returnValue;

        return setting.defaultValue;
    }

    public void removeSetting(String key) {
        try {
            getWritableDatabase().delete("settings", "setting_key=?", new String[]{key});
        } catch (Exception e) {
        }
    }

    public void saveSetting(String key, String value) {

        try {

            // Deleting first keeps at most one row per key. Without it, repeated saves would pile
            // up rows for the same key.
            removeSetting(key);

            ContentValues values = new ContentValues();
            values.put("setting_key", key);
            values.put("setting_val", value);
            getWritableDatabase().insert("settings", null, values);

        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or unique constraint on setting_key, so uniqueness depends on saveSetting
        // deleting first.
        db.execSQL("CREATE TABLE if not exists settings (setting_key TEXT, setting_val TEXT);");
    }

    /**
     * An upgrade leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
