package com.VelvaTra.advanced.SongTotal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the playback notification's previous, play and next buttons and hands each to the
 * player in SongHome.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SongHome.NOTIFY_PREVIOUS.equals(action)) {
            SongHome.previousSong();
        } else if (SongHome.NOTIFY_PLAY.equals(action)) {
            SongHome.play();
        } else if (SongHome.NOTIFY_NEXT.equals(action)) {
            SongHome.nextSong();
        }
    }
}
