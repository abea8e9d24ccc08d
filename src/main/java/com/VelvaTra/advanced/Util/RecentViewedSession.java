/*
 * Keeps recently viewed values in the RECENTVIEWED preferences file, keyed by a day string, and
 * returns those from the past week. SetRecentViewed writes one value per key and commits at once,
 * so a second value stored for the same day replaces the first. getAllKey expects every stored key
 * to parse as yyyy/MM/dd.
 */
package com.VelvaTra.advanced.Util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class RecentViewedSession {
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        Context _context;
        int PRIVATE_MODE = Context.MODE_PRIVATE;
        private static final String PREFER_NAME = "RECENTVIEWED";


        public RecentViewedSession(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void SetRecentViewed(String time,String value){
        editor.putString(time, value);
        editor.commit();
    }

    public void clearSession(){
        editor.clear();
        editor.commit();
    }
    public String getRecentViewedData(String key){
        return pref.getString(key,null);
    }

    /**
     * Builds the cutoff as the date seven days back, formatted and re-parsed so it falls at that
     * day's midnight; a key for exactly seven days ago therefore passes the >= test. A key in any
     * other format throws ParseException, and values repeated across days are kept once, in the
     * order getAll's map yields them.
     */
    public ArrayList<String> getAllKey() throws ParseException {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -7);
        Date sevenDayDate=cal.getTime();
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy/MM/dd");
        String sevenDayBeforeDate = simpleDateFormat.format(sevenDayDate);
        Date seven=simpleDateFormat.parse(sevenDayBeforeDate);
        Map<String,?> data=pref.getAll();
        ArrayList<String> all_data=new ArrayList<>();
        for (Map.Entry<String,?> s : data.entrySet()) {
            String key=s.getKey();
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            Date gotDate = format.parse(key);
            if(gotDate.compareTo(seven)>=0){
                if(all_data.isEmpty()){
                    all_data.add(s.getValue().toString());
                }else{
                    if(!all_data.contains(s.getValue().toString())){
                        all_data.add(s.getValue().toString());
                    }
                }
            }
        }
        return all_data;
    }

}
