/*
 * Exercises the music screen end to end: a home scan of the Device fixture, then the song tile,
 * then taps, clicks and looper time that play the part of a user and of songs running out. The
 * screen keeps its player, current index, song list and repeat and shuffle flags in statics on
 * SongHome, and its album and artist sheets in statics on the fragments. reset therefore clears
 * these statics before and after each test and interrupts the player's polling threads. Time moves
 * only through idle, which advances the main looper clock; a song ends once the clock passes its
 * duration. The playlist lives in the DbManager "song" table and recently played songs in the
 * "RECENTVIEWED" preferences, and tests seed both directly.
 */
package com.VelvaTra.advanced.SongTotal;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.R;
import com.VelvaTra.advanced.Util.DbManager;
import com.VelvaTra.advanced.stubs.Device;
import com.VelvaTra.advanced.stubs.MediaStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music screen (issue 7), reached from the home screen's song tile after its media scan.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SongHomeTest {
    private Device d;
    private ActivityController<SongHome> c;
    private SongHome s;

    @Before
    public void setUp() throws Exception {
        // Clears statics an earlier test class may have left before the fixture starts.
        reset();
        d = Device.start();
        // fewer frames while sheets slide: each slide step of the player sheet re-queries recently played
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
    }

    /** Statics back to a fresh process; mp null and an interrupt end the player's polling threads. */
    @After
    public void reset() throws Exception {
        // Every non-final static of these four classes goes back to false, 0 or null. Only boolean
        // and int are mapped to primitive defaults; every other field type is given null.
        for (Class<?> c : new Class<?>[]{SongHome.class, FileDetails.class, SongAlbum_fragment.class, SongArtist_fragment.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
        // Restores what the sweep cannot express: repeat off as the default mode, and an empty
        // list rather than null for shuffle draws.
        SongHome.repeat_off = true;
        SongHome.random_list = new ArrayList<>();
        // This runs after mp has been nulled above, so each interrupted thread finds no player to
        // keep polling.
        for (Thread t : playerThreads()) {
            t.interrupt();
        }
    }

    /** Live threads running the player's nested code: its polling threads. */
    private static List<Thread> playerThreads() {
        // A thread counts when any frame of its stack belongs to a nested class of SongHome. The
        // break adds each thread only once.
        List<Thread> found = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith(SongHome.class.getName() + "$")) {
                    found.add(t.getKey());
                    break;
                }
            }
        }
        return found;
    }

    private void open() throws Exception {
        // The scan must settle before Mpthree, the song tile's handler, can start the music screen
        // with the songs found.
        FileHome home = Robolectric.buildActivity(FileHome.class, new Intent().putExtra("entry", "first")).setup().get();
        d.settle();
        home.Mpthree(null);
        // The controller is kept so tests can pause, resume or recreate the same screen.
        c = Robolectric.buildActivity(SongHome.class, shadowOf(home).getNextStartedActivity()).setup();
        s = c.get();
        // idle(0) runs what setup posted without moving the clock.
        idle(0);
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs each task that falls due in that span, song
        // completion included. With 0 it only runs tasks already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MediaPlayer mp() {
        // mp and currentSongIndex are private statics, so they are read by reflection.
        return ReflectionHelpers.getStaticField(SongHome.class, "mp");
    }

    private static int index() {
        return ReflectionHelpers.<Integer>getStaticField(SongHome.class, "currentSongIndex");
    }

    private <T extends View> T v(int id) {
        return s.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void click(int id) {
        v(id).performClick();
        // A second of looper time after each click lets posted work and sheet animations finish.
        idle(1000);
    }

    private void tab(int i) {
        ((TabLayout) v(R.id.tab_layout_song)).getTabAt(i).select();
        idle(1000);
    }

    /**
     * Reads only attached rows, in on-screen order.
     */
    private static List<String> titles(RecyclerView rv) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            t.add(((TextView) rv.getChildAt(i).findViewById(R.id.song_title)).getText().toString());
        }
        return t;
    }

    /** A finger's tap on the row or cell titled title. */
    private static void tap(RecyclerView rv, String title) {
        // A touch down and up at the row's centre is sent through the RecyclerView, the way a
        // finger would arrive. Child bounds are relative to the list, and so are the coordinates.
        // A title not shown gives index -1, and getChildAt then returns null.
        View c = rv.getChildAt(titles(rv).indexOf(title));
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    private void play(String title) {
        tap((RecyclerView) v(R.id.recycler_song), title);
    }

    private static TextView sheetText(View sheet, int id) {
        return sheet.findViewById(id);
    }

    private static View notification() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 0 is inflated from its RemoteViews, so its text can be read and
        // its buttons clicked as ordinary views.
        return shadowOf(nm).getNotification(0).contentView.apply(app, null);
    }

    private static String notified() {
        View n = notification();
        return sheetText(n, R.id.notification_song_name).getText() + "/" + sheetText(n, R.id.notification_artist_name).getText();
    }

    private static void seedRecent(int daysAgo, String song) {
        // Each key is a play time as text, and its value is the song's file name.
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("RECENTVIEWED", 0);
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, -daysAgo);
        // The pattern keeps whole seconds on a 12-hour clock, so two plays in the same second
        // share a key and only the later name survives. daysAgo moves the key back from now; for
        // example, 8 puts it a day beyond a week.
        p.edit().putString(new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(when.getTime()), song).commit();
    }

    private List<String> recentRows() {
        // Opens the player sheet, then the recently played sheet. The rows are sorted because
        // their order is not what is tested.
        click(R.id.bottom_sheet_image);
        click(R.id.button_open_rcv);
        List<String> rows = titles((RecyclerView) v(R.id.recycler_rcv));
        Collections.sort(rows);
        return rows;
    }

    private static int playlistRows() {
        // Counts playlist rows straight from the database, regardless of what the screen shows.
        return (int) android.database.DatabaseUtils.queryNumEntries(
                new DbManager(RuntimeEnvironment.getApplication()).getReadableDatabase(), "song");
    }

    @Test
    public void songTileOpensFourTabsWithAlbumAndArtistSheets() throws Exception {
        open();
        TabLayout tabs = v(R.id.tab_layout_song);
        assertEquals("All Album Artist Play list", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        // The all-songs list shows the four fixture songs from both volumes, in title order.
        assertEquals(Arrays.asList("Morning Walk.mp3", "Night Drive.mp3", "Old Radio.ogg", "Rain.mp3"),
                titles((RecyclerView) v(R.id.recycler_song)));

        tab(1);
        RecyclerView albums = v(R.id.recycler_song_album);
        // Two albums cover the four songs. Tapping one must expand its sheet with name, year and
        // song count.
        assertEquals(2, albums.getAdapter().getItemCount());
        tap(albums, "city lights");
        View sheet = SongAlbum_fragment.bottom_sheet_album;
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        assertEquals("city lights 2016 2 songs", sheetText(sheet, R.id.albumName).getText() + " "
                + sheetText(sheet, R.id.albumYear).getText() + " " + sheetText(sheet, R.id.albumSongNumber).getText());
        assertEquals(Arrays.asList("Morning Walk.mp3", "Night Drive.mp3"),
                titles((RecyclerView) sheet.findViewById(R.id.recycler_song_details)));

        tab(2);
        // The registered media provider is wrapped so that each cursor it returns during the
        // artist tap is recorded.
        final ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        final List<Cursor> queried = new ArrayList<>();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreStandIn() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                Cursor cursor = media.query(uri, projection, selection, args, order);
                queried.add(cursor);
                return cursor;
            }
        });
        tap((RecyclerView) v(R.id.recycler_song_artist), "The Tapes");
        // The artist tap must query the media store exactly once and must already have closed that
        // cursor.
        assertEquals(1, queried.size());
        assertTrue(queried.get(0).isClosed());
        sheet = SongArtist_fragment.bottom_sheet_album;
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        assertEquals("The Tapes 2012 2 songs", sheetText(sheet, R.id.albumName).getText() + " "
                + sheetText(sheet, R.id.albumYear).getText() + " " + sheetText(sheet, R.id.albumSongNumber).getText());
        RecyclerView songs = sheet.findViewById(R.id.recycler_song_details);
        assertEquals(Arrays.asList("Old Radio.ogg", "Rain.mp3"), titles(songs));
        // A song tapped in the artist sheet plays in the main player.
        tap(songs, "Rain.mp3");
        assertEquals("Rain", text(R.id.songTitle));
        assertTrue(mp().isPlaying());
    }

    @Test
    public void tappedSongPlaysInThePlayerSheet() throws Exception {
        open();
        play("Night Drive.mp3");
        assertEquals(View.VISIBLE, v(R.id.bottom_sheet).getVisibility());
        assertTrue(mp().isPlaying());
        // 3:07 is the 187000 ms duration in minutes and seconds. The expanded and collapsed views
        // must show the same title and artist.
        assertEquals("Night Drive Ana Lima 3:07 Night Drive Ana Lima", text(R.id.songTitle) + " " + text(R.id.composer)
                + " " + text(R.id.total_time) + " " + text(R.id.collapse_song_name) + " " + text(R.id.collapse_artist_name));

        click(R.id.bottom_sheet_image);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(v(R.id.bottom_sheet)).getState());
        assertEquals(View.VISIBLE, v(R.id.expand_layout).getVisibility());
        click(R.id.btnPlay);
        assertFalse(mp().isPlaying());
        click(R.id.collapse_play_pause);
        assertTrue(mp().isPlaying());

        // The list runs Morning Walk, Night Drive, Old Radio, Rain. Prev from index 1 goes to 0,
        // prev from 0 wraps to 3, and next from 3 wraps back to 0.
        click(R.id.btnPrev);
        assertEquals("Morning Walk", text(R.id.songTitle));
        click(R.id.btnPrev);
        assertEquals("Rain", text(R.id.songTitle));
        click(R.id.btnNext);
        assertEquals("Morning Walk", text(R.id.songTitle));
        assertTrue(mp().isPlaying());

        click(R.id.mute);
        // Mute zeroes both channel volumes, and a second click restores both to 1.
        assertEquals(0f, shadowOf(mp()).getLeftVolume() + shadowOf(mp()).getRightVolume(), 0);
        click(R.id.mute);
        assertEquals(1f, shadowOf(mp()).getLeftVolume(), 0);
        assertEquals(1f, shadowOf(mp()).getRightVolume(), 0);
        SeekBar volume = v(R.id.VolumeseekBar);
        // The volume bar sets the music stream's volume, and at 0 it also silences the player
        // itself.
        volume.setProgress(5);
        AudioManager am = (AudioManager) s.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.setProgress(0);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0f, shadowOf(mp()).getLeftVolume(), 0);

        SeekBar seek = v(R.id.SongseekBar);
        // The listener is called with fromUser true, as a drag would call it; setProgress alone
        // would pass false. The seek must land at 60000 ms.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 60000, true);
        idle(0);
        assertEquals(60000, mp().getCurrentPosition());

        click(R.id.share);
        // Share goes through a chooser, so the send intent is read from its EXTRA_INTENT and must
        // carry the playing file's Uri.
        Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertEquals(Uri.fromFile(new File(d.internal, "Music/Morning Walk.mp3")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(R.id.bottom_sheet_image_close);
        assertEquals(View.VISIBLE, v(R.id.collapse_layout).getVisibility());
    }

    @Test
    public void repeatCycleChangesWhatFollowsAndIsRestored() throws Exception {
        open();
        play("Old Radio.ogg");
        // Repeat cycles off, one, all, off. Under repeat_one the same song starts again once the
        // clock passes its end.
        click(R.id.repeat);
        assertTrue(SongHome.repeat_one);
        idle(142000);
        assertEquals("Old Radio", text(R.id.songTitle));
        assertTrue(mp().isPlaying());
        click(R.id.repeat);
        assertTrue(SongHome.repeat_all);
        // Under repeat_all, next moves to Rain, the last song, and Rain's end wraps to the first
        // song.
        click(R.id.btnNext);
        idle(98000);
        assertEquals("Morning Walk", text(R.id.songTitle));
        assertTrue(mp().isPlaying());
        click(R.id.repeat);
        assertTrue(SongHome.repeat_off);
        // With repeat off, prev wraps from the first song to Rain, and Rain's end leaves nothing
        // playing.
        click(R.id.btnPrev);
        idle(98000);
        assertEquals("Rain", text(R.id.songTitle));
        assertFalse(mp().isPlaying());
        // Two more clicks select repeat_all. With shuffle on, these choices must survive reset,
        // which clears every static, so the reopened screen has to restore them from stored
        // settings.
        click(R.id.repeat);
        click(R.id.repeat);
        click(R.id.shuffle);
        assertTrue(SongHome.shuffle_on);

        reset();
        open();
        play("Night Drive.mp3");
        assertTrue(SongHome.shuffle_on && SongHome.repeat_all && !SongHome.repeat_off && !SongHome.repeat_one);
    }

    @Test
    public void addedSongIsListedInPlayListUntilRemoved() throws Exception {
        open();
        play("Night Drive.mp3");
        // The second add finds the song already in the table, so one row remains.
        click(R.id.add_playlist);
        assertEquals("Song added to playlist", ShadowToast.getTextOfLatestToast());
        click(R.id.add_playlist);
        assertEquals("Alread added to the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, playlistRows());

        tab(3);
        RecyclerView list = v(R.id.recycler_playlist);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, v(R.id.empty_layout).getVisibility());
        assertEquals(Collections.singletonList("Night Drive.mp3"), titles(list));
        // Removal empties the list, shows the empty view and deletes the database row. Rain is
        // added afterwards to show that adding still works.
        list.getChildAt(0).findViewById(R.id.playlist_remove).performClick();
        idle(1000);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, v(R.id.empty_layout).getVisibility());
        assertEquals(0, playlistRows());
        tab(0);
        play("Rain.mp3");
        click(R.id.add_playlist);
        assertEquals("Song added to playlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recentlyPlayedListsPlaysAndClears() throws Exception {
        // Seeded one and two days back, so both fall inside the kept range alongside the song
        // played now.
        seedRecent(1, "Old Radio.ogg");
        seedRecent(2, "Morning Walk.mp3");
        open();
        play("Rain.mp3");
        assertEquals(Arrays.asList("Morning Walk.mp3", "Old Radio.ogg", "Rain.mp3"), recentRows());
        assertEquals(View.VISIBLE, v(R.id.bottom_sheet_rcv).getVisibility());
        assertEquals("Close", text(R.id.button_open_rcv));
        RecyclerView rcv = v(R.id.recycler_rcv);
        tap(rcv, "Old Radio.ogg");
        assertEquals("Old Radio", text(R.id.songTitle));
        // Play all starts from the first row as the list shows it. That row's file name without
        // its extension is the expected title.
        String first = titles(rcv).get(0);
        click(R.id.play_all_rcv);
        assertEquals(first.split("\\.")[0], text(R.id.songTitle));
        assertTrue(mp().isPlaying());

        // Clearing empties the list and the preferences, hides the player sheet and stops the
        // player.
        click(R.id.clear_all_rcv);
        assertEquals(0, rcv.getAdapter().getItemCount());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("RECENTVIEWED", 0).getAll().isEmpty());
        assertEquals(View.GONE, v(R.id.bottom_sheet).getVisibility());
        assertEquals(State.STOPPED, shadowOf(mp()).getState());
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsDriveThePlayer() throws Exception {
        open();
        play("Night Drive.mp3");
        assertEquals("Night Drive/Ana Lima", notified());
        // Every button click is followed by idle(0) so the posted handling runs before the check.
        // The notification is inflated again each time to read its current state.
        notification().findViewById(R.id.notificationn_Play).performClick();
        idle(0);
        assertFalse(mp().isPlaying());
        notification().findViewById(R.id.notificationn_Play).performClick();
        idle(0);
        assertTrue(mp().isPlaying());
        // Next from Night Drive goes to Old Radio, and the notification is rebuilt with Old
        // Radio's details.
        notification().findViewById(R.id.notificationn_Next).performClick();
        idle(0);
        assertEquals("Old Radio", text(R.id.songTitle));
        assertEquals("Old Radio/The Tapes", notified());
        notification().findViewById(R.id.notificationn_Prev).performClick();
        idle(0);
        assertEquals("Night Drive", text(R.id.songTitle));
        assertTrue(mp().isPlaying());
    }

    @Test
    public void callPausesTheSongAndItsEndResumesUnlessPausedByHand() throws Exception {
        open();
        play("Night Drive.mp3");
        idle(10000);
        TelephonyManager tm = (TelephonyManager) s.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses the song after 10 s of play. The position is kept, and the return to idle
        // resumes from exactly that point.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(5000);
        assertFalse(mp().isPlaying());
        int at = mp().getCurrentPosition();
        assertTrue(at >= 10000);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        assertTrue(mp().isPlaying());
        assertEquals(at, mp().getCurrentPosition());

        // An answered call pauses the song the same way.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle(0);
        assertFalse(mp().isPlaying());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        assertTrue(mp().isPlaying());

        // After a pause by hand, the end of a call must not start playback.
        click(R.id.btnPlay);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(0);
        assertFalse(mp().isPlaying());
    }

    @Test
    public void backHidesAnOpenSheetThenStopsAndGoesHome() throws Exception {
        open();
        play("Night Drive.mp3");
        tab(2);
        // While a detail sheet is open, back only hides it, and the song keeps playing.
        tap((RecyclerView) v(R.id.recycler_song_artist), "Ana Lima");
        s.onBackPressed();
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(SongArtist_fragment.bottom_sheet_album).getState());
        tab(1);
        tap((RecyclerView) v(R.id.recycler_song_album), "static");
        s.onBackPressed();
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(SongAlbum_fragment.bottom_sheet_album).getState());
        assertFalse(s.isFinishing());
        assertTrue(mp().isPlaying());

        // With no sheet open, back stops the player, finishes the screen and reopens home as a
        // second entry. Entering the music screen again must not resume playback.
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertEquals(State.STOPPED, shadowOf(mp()).getState());
        Intent home = shadowOf(s).getNextStartedActivity();
        assertEquals(FileHome.class.getName(), home.getComponent().getClassName());
        assertEquals("second", home.getStringExtra("entry"));
        FileHome again = Robolectric.buildActivity(FileHome.class, home).setup().get();
        again.Mpthree(null);
        s = Robolectric.buildActivity(SongHome.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertFalse(mp().isPlaying());
    }

    @Test
    public void songEndFollowsRepeatAndShuffle() throws Exception {
        open();
        play("Night Drive.mp3");
        // 187000 ms is the whole 3:07 of Night Drive, so its end moves on to the next song, Old
        // Radio.
        idle(187000);
        assertEquals("Old Radio", text(R.id.songTitle));
        assertTrue(mp().isPlaying());

        SongHome.shuffle_on = SongHome.repeat_all = true;
        SongHome.repeat_off = false;
        play("Rain.mp3");
        idle(98000);
        assertTrue(mp().isPlaying());
        // With shuffle and repeat all the next song is random, so the title is checked against
        // whatever index the player chose.
        assertEquals(SongHome.songlist.get(index()).getName().split("\\.")[0], text(R.id.songTitle));

        // shuffle without repeat: every song plays once, in any order, then the queue ends
        SongHome.repeat_all = false;
        SongHome.repeat_off = true;
        play("Rain.mp3");
        List<String> heard = new ArrayList<>();
        // Each pass records the title and idles 100 ms past the current song's end. The cap of 8
        // stops a queue that never ends.
        while (mp().isPlaying() && heard.size() < 8) {
            heard.add(text(R.id.songTitle));
            idle(mp().getDuration() - mp().getCurrentPosition() + 100);
        }
        Collections.sort(heard);
        assertEquals(Arrays.asList("Morning Walk", "Night Drive", "Old Radio", "Rain"), heard);
        assertFalse(mp().isPlaying());
        // 200 draws with an empty list must include both index 0 and index 3. A draw outside 0 to
        // 3 would throw on the four-slot array.
        SongHome.random_list = new ArrayList<>();
        boolean[] drawn = new boolean[4];
        for (int i = 0; i < 200; i++) {
            drawn[SongHome.GenerateRandom()] = true;
        }
        assertTrue(drawn[0] && drawn[3]);
    }

    @Test
    public void nextAndPreviousWrapEvenWithShuffleAndStopOnAnEmptyQueue() throws Exception {
        open();
        play("Rain.mp3");
        SongHome.shuffle_on = true;
        // Shuffle does not change the wrap: next from index 3 gives 0, and previous from 0 gives
        // 3.
        SongHome.nextSong();
        assertEquals("Morning Walk", text(R.id.songTitle));
        assertEquals(0, index());
        SongHome.previousSong();
        assertEquals("Rain", text(R.id.songTitle));
        assertEquals(3, index());
        SongHome.nextSong();
        SongHome.shuffle_on = false;
        // After next returns to index 0 and shuffle is turned off, next moves in order to index 1.
        SongHome.nextSong();
        assertEquals("Night Drive", text(R.id.songTitle));

        // An emptied queue makes next show a toast and stop the player.
        SongHome.songlist.clear();
        SongHome.nextSong();
        assertEquals("No more songs in the queue!", ShadowToast.getTextOfLatestToast());
        assertEquals(State.STOPPED, shadowOf(mp()).getState());
    }

    private static void addRow(String name) {
        ContentValues row = new ContentValues();
        row.put("song_name", name);
        new DbManager(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("song", null, row);
    }

    @Test
    public void wrapShowsThePlayingSongsDetails() throws Exception {
        // The playlist already holds Rain when the screen opens.
        addRow("Rain.mp3");
        open();
        play("Morning Walk.mp3");
        // Prev wraps from the first song to Rain. Both the notification and the playlist check
        // must follow the song the wrap reached.
        click(R.id.btnPrev);
        assertEquals("Rain/The Tapes", notified());
        click(R.id.add_playlist);
        assertEquals("Alread added to the playlist", ShadowToast.getTextOfLatestToast());
        click(R.id.btnNext);
        assertEquals("Morning Walk/Ana Lima", notified());
        click(R.id.add_playlist);
        assertEquals("Song added to playlist", ShadowToast.getTextOfLatestToast());
    }

    private void removeFromPlayList(String title) {
        tab(3);
        RecyclerView list = v(R.id.recycler_playlist);
        // A title that is not listed gives index -1, and getChildAt then returns null.
        list.getChildAt(titles(list).indexOf(title)).findViewById(R.id.playlist_remove).performClick();
        idle(1000);
    }

    @Test
    public void removedSongCanBeAddedAgainAtOnce() throws Exception {
        addRow("Rain.mp3");
        addRow("Night Drive.mp3");
        open();
        removeFromPlayList("Rain.mp3"); // before any song has played
        // One of the two seeded rows is left.
        assertEquals(1, playlistRows());
        tab(0);
        play("Night Drive.mp3");
        // Removing the playing song and adding it straight back must succeed rather than report it
        // as already added.
        removeFromPlayList("Night Drive.mp3");
        click(R.id.add_playlist);
        assertEquals("Song added to playlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recentlyPlayedKeepsEverySongOfAVisit() throws Exception {
        open();
        // Every play of one visit must be recorded, not only the last.
        for (String song : new String[]{"Night Drive.mp3", "Old Radio.ogg", "Rain.mp3"}) {
            play(song);
            Thread.sleep(1000); // keys are to the second
        }
        assertEquals(Arrays.asList("Night Drive.mp3", "Old Radio.ogg", "Rain.mp3"), recentRows());
    }

    @Test
    public void playlistCheckMatchesTrimmedNamesWhateverTheirCase() throws Exception {
        ContentValues row = new ContentValues();
        // The row is stored padded and in another case. The check trims and ignores case, so Night
        // Drive counts as already present.
        row.put("song_name", " night drive.MP3 ");
        new DbManager(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("song", null, row);
        open();
        play("Morning Walk.mp3");
        click(R.id.btnNext);
        click(R.id.add_playlist);
        assertEquals("Alread added to the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, playlistRows());
        // Morning Walk is not in the table, so adding it goes through and makes a second row.
        click(R.id.btnPrev);
        click(R.id.add_playlist);
        assertEquals("Song added to playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(2, playlistRows());
    }

    @Test
    public void recentlyPlayedKeepsTheLastSevenDaysOnce() throws Exception {
        // A song seven days back is kept and one eight days back is dropped. Old Radio's two
        // entries must show as a single row.
        seedRecent(7, "Night Drive.mp3");
        seedRecent(8, "Morning Walk.mp3");
        seedRecent(2, "Old Radio.ogg");
        seedRecent(1, "Old Radio.ogg");
        open();
        play("Rain.mp3");
        assertEquals(Arrays.asList("Night Drive.mp3", "Old Radio.ogg", "Rain.mp3"), recentRows());
    }

    @Test
    public void songChangeReleasesTheOldPlayerAndEndsItsPolling() throws Exception {
        open();
        play("Night Drive.mp3");
        MediaPlayer playing = mp();
        click(R.id.btnNext);
        click(R.id.btnPlay);
        MediaPlayer paused = mp();
        click(R.id.btnNext);
        // Both the player left playing and the one left paused must be released once the song
        // changes.
        assertEquals(State.END, shadowOf(playing).getState());
        assertEquals(State.END, shadowOf(paused).getState());
        // the ended songs' polling threads stop; only the playing song's one stays
        for (int i = 0; i < 200 && playerThreads().size() != 1; i++) {
            // Waits up to 200 rounds of 50 ms, 10 s in all, because the interrupted threads stop
            // on their own schedule.
            Thread.sleep(50);
        }
        assertEquals(1, playerThreads().size());
    }

    @Test
    public void unreadableSongClaimsNoPlaybackAndLeavesNothingToPlayAll() throws Exception {
        File rain = new File(d.sdCard, "Music/Rain.mp3");
        // Preparing Rain's file now throws an IOException in the shadow player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(rain.getPath()), new IOException("unreadable"));
        open();
        play("Rain.mp3");
        // Pausing and resuming must not start the song that failed.
        c.pause().resume(); // leaving the screen and coming back
        assertFalse(mp().isPlaying());
        click(R.id.bottom_sheet_image);
        click(R.id.button_open_rcv);
        // A song that failed to load is not recorded as played, so play all has nothing to start.
        assertEquals(0, ((RecyclerView) v(R.id.recycler_rcv)).getAdapter().getItemCount());
        click(R.id.play_all_rcv);
        assertFalse(mp().isPlaying());
    }

    @Test
    public void songsWhoseFilesAreGoneAreLeftOutOfPlayListAndRecentlyPlayed() throws Exception {
        // Gone.mp3 has no file on either volume. It is dropped from both lists even though it has
        // a playlist row and a recent entry.
        addRow("Gone.mp3");
        addRow("Rain.mp3");
        seedRecent(1, "Gone.mp3");
        open();
        tab(3);
        assertEquals(Collections.singletonList("Rain.mp3"), titles((RecyclerView) v(R.id.recycler_playlist)));
        tab(0);
        play("Night Drive.mp3");
        assertEquals(Collections.singletonList("Night Drive.mp3"), recentRows());
    }

    @Test
    public void screenCreatedAgainLeavesNoOldCallListenerOrPlayer() throws Exception {
        open();
        play("Night Drive.mp3");
        MediaPlayer playing = mp();
        // Recreating the screen must release the old player.
        c.recreate(); // e.g. the phone is turned
        assertEquals(State.END, shadowOf(playing).getState());
        TelephonyManager tm = (TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow's listener lookup is not public, so it is called by reflection for call-state
        // listeners.
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(tm), "getListenersForFlags",
                ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        int count = 0;
        for (Object listener : listeners) {
            count++;
        }
        // Only the new screen's call listener may remain registered.
        assertEquals(1, count);
    }
}
