// Stand-in (test code): the system media provider, see the class comment.
package com.VelvaTra.advanced.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the system MediaStore (authority "media") in Robolectric runs: audio media, audio
 * albums, images and video, each a table in an in-memory SQLite database. As the system provider
 * does, an insert derives the display name and bucket from _data and the audio album_id from the
 * album name, and a delete also removes the rows' files.
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final String[] TABLES = {"audio", "albums", "images", "video"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String MEDIA = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
            + " _display_name TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER";
    private static final String VISUAL = ", datetaken INTEGER, width INTEGER, height INTEGER,"
            + " bucket_id TEXT, bucket_display_name TEXT";

    static {
        String[] paths = {"audio/media", "audio/albums", "images/media", "video/media"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + paths[i], i * 2);
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + paths[i] + "/#", i * 2 + 1);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so every run starts with empty tables, unlike the
        // system media provider, which keeps its rows on disk across restarts.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (" + MEDIA + ", duration INTEGER, artist TEXT, album TEXT,"
                + " album_id INTEGER, year INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, artist TEXT,"
                + " album_art TEXT)");
        db.execSQL("CREATE TABLE images (" + MEDIA + VISUAL + ", orientation INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE video (" + MEDIA + VISUAL + ", duration INTEGER)");
        return true;
    }

    private int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static String where(int code, String selection) {
        if (code % 2 == 0) {
            return selection;
        }
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] args(int code, Uri uri, String[] selectionArgs) {
        if (code % 2 == 0) {
            return selectionArgs;
        }
        List<String> all = new ArrayList<>();
        if (selectionArgs != null) {
            all.addAll(Arrays.asList(selectionArgs));
        }
        all.add(uri.getLastPathSegment());
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        return db.query(TABLES[code / 2], projection, where(code, selection), args(code, uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = TABLES[match(uri) / 2];
        ContentValues row = new ContentValues(values);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null) {
            File file = new File(data);
            if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            }
            if (!table.equals("audio") && !row.containsKey("bucket_display_name")) {
                row.put("bucket_display_name", file.getParentFile().getName());
                row.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
            }
        }
        if (table.equals("audio") && !row.containsKey("album_id") && row.containsKey("album")) {
            row.put("album_id", albumId(row.getAsString("album"), row.getAsString("artist")));
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, row));
    }

    /**
     * The album's row, made on its first song as the media scanner makes it.
     */
    private long albumId(String album, String artist) {
        Cursor c = db.query("albums", new String[]{"_id"}, "album = ?", new String[]{album}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("album", album);
        values.put("artist", artist);
        return db.insert("albums", null, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        String table = TABLES[code / 2];
        String where = where(code, selection);
        String[] args = args(code, uri, selectionArgs);
        List<String> files = new ArrayList<>();
        if (!table.equals("albums")) {
            Cursor c = db.query(table, new String[]{"_data"}, where, args, null, null, null);
            while (c.moveToNext()) {
                files.add(c.getString(0));
            }
            c.close();
        }
        int count = db.delete(table, where, args);
        for (String path : files) {
            if (path != null) {
                new File(path).delete();
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        return db.update(TABLES[code / 2], values, where(code, selection), args(code, uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives no MIME type for any URI, unlike the system media provider, which
        // returns a MIME type for its media URIs.
        return null;
    }
}
