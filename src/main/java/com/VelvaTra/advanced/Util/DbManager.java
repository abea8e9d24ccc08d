/*
 * Opens the playlist database at version 1 and, the first time it is created, makes a single table
 * for saved song names.
 */
package com.VelvaTra.advanced.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The playlist database: one table "song" holding the saved song names.
 */
public class DbManager extends SQLiteOpenHelper {

    public DbManager(Context context) {
        super(context, "playlist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The one text column has no key or unique rule, so the same song name can be stored more
        // than once.
        db.execSQL("CREATE TABLE song (song_name TEXT)");
    }

    /**
     * Empty, so moving to a later version number leaves the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
