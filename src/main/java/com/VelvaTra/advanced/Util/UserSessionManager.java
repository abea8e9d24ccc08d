/*
 * Stores playback flags and song data in the FILEMANAGER preferences file. Each setter writes one
 * boolean under its own key and commits synchronously; the repeat and shuffle states are separate
 * keys, so setting one leaves the others as they were. Readers take a key and return false or null
 * when it is absent.
 */
package com.VelvaTra.advanced.Util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class UserSessionManager {

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREFER_NAME = "FILEMANAGER";
    private static final String IS_REPEAT_ON = "is_repeat_on";
    private static final String IS_REPEAT_OFF = "is_repeat_off";
    private static final String IS_REPEAT_ALL = "is_repeat_all";
    private static final String IS_SHUFFLE_ON = "is_suffle_on";
    private static final String IS_SHUFFLE_OFF = "is_suffle_off";

    private static final String SONGS = "songs";
    private static final String SONGS_ALL = "songs_all";


    public UserSessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void RepeatOn(Boolean condition){
        editor.putBoolean(IS_REPEAT_ON, condition);
        editor.commit();
    }

    public void RepeatOff(Boolean condition){
        editor.putBoolean(IS_REPEAT_OFF, condition);
        editor.commit();
    }

    public void RepeatAll(Boolean condition){
        editor.putBoolean(IS_REPEAT_ALL, condition);
        editor.commit();
    }

    public void ShuffleOn(Boolean condition){
        editor.putBoolean(IS_SHUFFLE_ON, condition);
        editor.commit();
    }

    public void ShuffleOff(Boolean condition){
        editor.putBoolean(IS_SHUFFLE_OFF, condition);
        editor.commit();
    }

    public void clearSession(){
        editor.clear();
        editor.commit();
    }

    /**
     * Reads any boolean key, such as is_repeat_all, returning false if it was never written.
     */
    public boolean getKeyDetails(String key){
        return pref.getBoolean(key,false);
    }

    /**
     * Returns null, not an empty set, when the key is missing.
     */
    public Set<String> getPlaylistDetails(String key){
        return pref.getStringSet(key,null);
    }


    public String getSong_all(){
        return pref.getString(SONGS_ALL,null);
    }

    /**
     * Reads the string stored under the given key, null if absent.
     */
    public String getSong_album(String key){
        return pref.getString(key,null);
    }
}
