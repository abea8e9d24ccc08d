/*
 * Robolectric tests that drive the video gallery from the file home screen. Each test starts with
 * a fresh Device and a VideoHome launched from FileHome. Folder rows are tapped to open a bottom
 * sheet of videos, and a video row is tapped to launch VideoPlay. The tests then check the
 * ShadowVideoView state, the seek bar, the volume dialog, back navigation and time formatting. The
 * touch helpers send real MotionEvents and then idle the main looper, so any click work the views
 * post has run before the assertions.
 */
package com.VelvaTra.advanced.VideoGallery;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.VelvaTra.advanced.FileChooserTest;
import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.R;
import com.VelvaTra.advanced.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed 360x640 dp screen gives the views concrete sizes, which tap and drag need to work out
 * touch coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoTest {
    Device d;
    VideoHome home;
    /**
     * play and playing are set only by openVideo, so they stay null in tests that never open a
     * video.
     */
    VideoPlay play;
    ActivityController<VideoPlay> playing;

    @Before
    public void openVideos() throws Exception {
        d = Device.start();
        // Runs before every test, so each test starts from a freshly scanned home with no sheet
        // open.
        openHome();
    }

    /** Home with entry "first", after its scan, then its video tile. */
    void openHome() {
        FileHome fh = FileChooserTest.home(d);
        fh.Video(null);
        // setup drives the activity through create, start and resume, and the idle that follows
        // runs the main-looper tasks queued during that launch.
        home = Robolectric.buildActivity(VideoHome.class, shadowOf(fh).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    static String text(View v, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the attached children, so a row scrolled off screen is not found. The first
     * child whose text matches wins.
     */
    static View row(RecyclerView rv, int id, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i), id).equals(name)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    static void touch(View v, float x0, float x1, float y) {
        // All three events share the down time t. The move is sent only when the finger travels,
        // so a tap is just down and up at the same point.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        if (x1 != x0) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    static void tap(RecyclerView rv, View r) {
        // r's left and top are relative to its parent rv, so these give the row's centre in rv's
        // coordinates. For example, left 0 and width 360 give x = 180.
        touch(rv, r.getLeft() + r.getWidth() / 2f, r.getLeft() + r.getWidth() / 2f, r.getTop() + r.getHeight() / 2f);
    }

    /**
     * The drag starts mid-bar and ends at fraction `to` of the track between the paddings. With
     * width 300 and paddings of 20, to = 0.9 ends at 20 + 260 × 0.9 = 254.
     */
    static void drag(SeekBar s, float to) {
        int l = s.getPaddingLeft();
        touch(s, s.getWidth() / 2f, l + (s.getWidth() - l - s.getPaddingRight()) * to, s.getHeight() / 2f);
    }

    RecyclerView sheetRows(String folder) {
        RecyclerView rv = home.findViewById(R.id.recycler_video);
        tap(rv, row(rv, R.id.video_folder_name, folder));
        // The details list is looked up only after the tap, once the sheet for that folder has
        // been filled.
        return home.findViewById(R.id.recycler_video_details);
    }

    ShadowVideoView openVideo(String folder, String name) {
        RecyclerView rv = sheetRows(folder);
        tap(rv, row(rv, R.id.video_name, name));
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlay.class.getName(), in.getComponent().getClassName());
        // The controller is kept so a test can later drive the player's lifecycle, as
        // seekBarPollingEndsWithTheScreen does.
        playing = Robolectric.buildActivity(VideoPlay.class, in).setup();
        play = playing.get();
        return shadowOf(vv());
    }

    VideoView vv() {
        return play.findViewById(R.id.video_view);
    }

    void click(int id) {
        play.findViewById(id).performClick();
    }

    void assertShows(ShadowVideoView v, File f, int state) {
        assertEquals(f.getName(), text(play.getWindow().getDecorView(), R.id.video_play_name));
        assertEquals(f.getPath(), v.getVideoURIString());
        assertEquals(state, v.getCurrentVideoState());
    }

    int icon() {
        // Tells play from pause by the resource the button background was inflated from.
        return shadowOf(play.findViewById(R.id.btnPlay).getBackground()).getCreatedFromResId();
    }

    @Test
    public void folderRowsCountVideos() {
        RecyclerView rv = home.findViewById(R.id.recycler_video);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("1 Videos", text(row(rv, R.id.video_folder_name, "Camera"), R.id.video_count));
        assertEquals("2 Videos", text(row(rv, R.id.video_folder_name, "Movies"), R.id.video_count));
    }

    @Test
    public void folderWhoseNameEndsAnothersKeepsItsOwnVideos() {
        ContentValues v = new ContentValues();
        // "Camera" is a suffix of "OldCamera", so a match on the end of the path would pull this
        // video into the Camera folder.
        v.put(MediaStore.Video.Media.DATA, new File(d.internal, "DCIM/OldCamera/VID_9.mp4").getPath());
        home.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        // Reopens home so that a new scan picks up the inserted row.
        openHome();
        RecyclerView rv = home.findViewById(R.id.recycler_video);
        assertEquals("1 Videos", text(row(rv, R.id.video_folder_name, "Camera"), R.id.video_count));
        assertEquals("1 Videos", text(row(rv, R.id.video_folder_name, "OldCamera"), R.id.video_count));
    }

    @Test
    public void folderOpensSheetWithItsVideos() {
        View sheet = home.findViewById(R.id.bottom_sheet_video);
        // The sheet stays gone until a folder is tapped.
        assertEquals(View.GONE, sheet.getVisibility());
        RecyclerView rv = sheetRows("Movies");
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        assertEquals(2, rv.getAdapter().getItemCount());
        // Movies mixes Trip.mkv on the SD card with Holiday.3gp on internal storage (see
        // nextAndPrevious), so folders are grouped by name across storage roots.
        File trip = new File(d.sdCard, "Movies/Trip.mkv");
        View r = row(rv, R.id.video_name, "Trip.mkv");
        assertEquals("01:05", text(r, R.id.video_duration));
        // Builds the expected text with the same Formatter, so the check holds whatever units and
        // locale formatting apply.
        assertEquals(Formatter.formatFileSize(home, trip.length()), text(r, R.id.video_size));
        assertEquals("00:30", text(row(rv, R.id.video_name, "Holiday.3gp"), R.id.video_duration));
    }

    @Test
    public void videoOpensPlayer() {
        ShadowVideoView v = openVideo("Movies", "Trip.mkv");
        // Trip.mkv comes second in the Movies list, after Holiday.3gp, which is why its index is
        // 1.
        assertEquals(1, play.getIntent().getIntExtra("index", -1));
        assertShows(v, new File(d.sdCard, "Movies/Trip.mkv"), ShadowVideoView.START);
        assertTrue(vv().isPlaying());
    }

    @Test
    public void playPause() {
        ShadowVideoView v = openVideo("Camera", "VID_0001.mp4");
        assertEquals(R.drawable.ic_pause, icon());
        vv().seekTo(4000);
        click(R.id.btnPlay);
        assertFalse(vv().isPlaying());
        assertEquals(R.drawable.ic_play, icon());
        // Seeking to 0 while paused is undone on resume: the player returns to the 4000 ms it held
        // when paused.
        vv().seekTo(0);
        click(R.id.btnPlay);
        assertTrue(vv().isPlaying());
        assertEquals(4000, vv().getCurrentPosition());
        assertEquals(R.drawable.ic_pause, icon());
    }

    @Test
    public void nextAndPrevious() {
        ShadowVideoView v = openVideo("Movies", "Holiday.3gp");
        // Holiday.3gp is first, so next moves to Trip.mkv and previous comes back, with no toast
        // at either step.
        click(R.id.btnNext);
        assertShows(v, new File(d.sdCard, "Movies/Trip.mkv"), ShadowVideoView.START);
        click(R.id.btnPrev);
        assertShows(v, new File(d.internal, "Movies/Holiday.3gp"), ShadowVideoView.START);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void endsOfListPauseAndSay() {
        // Camera holds a single video, so next and previous both hit an end of the list.
        ShadowVideoView v = openVideo("Camera", "VID_0001.mp4");
        File f = new File(d.internal, "DCIM/Camera/VID_0001.mp4");
        vv().seekTo(4000);
        click(R.id.btnNext);
        assertEquals("No more video to play", ShadowToast.getTextOfLatestToast());
        // At the end the same file stays loaded, paused, with the play icon showing.
        assertShows(v, f, ShadowVideoView.PAUSE);
        assertEquals(R.drawable.ic_play, icon());
        // Resuming after the end-of-list pause keeps the 4000 ms position.
        click(R.id.btnPlay);
        assertEquals(4000, vv().getCurrentPosition());
        click(R.id.btnPrev);
        assertEquals("This is the first video you are watching", ShadowToast.getTextOfLatestToast());
        assertShows(v, f, ShadowVideoView.PAUSE);
        assertEquals(R.drawable.ic_play, icon());
    }

    @Test
    public void draggingSeekBarSeeks() {
        ShadowVideoView v = openVideo("Camera", "VID_0001.mp4");
        SeekBar s = play.findViewById(R.id.VideoseekBar);
        drag(s, 0.9f);
        // 90% of the track should land well past half of the maximum, and the video position must
        // follow the bar.
        assertTrue(s.getProgress() > s.getMax() / 2);
        assertEquals(s.getProgress(), vv().getCurrentPosition());
    }

    @Test
    public void preparedVideoStartsSeekBar() throws Exception {
        ShadowVideoView v = openVideo("Camera", "VID_0001.mp4");
        v.setDuration(12000);
        // Calls the prepared listener by hand with a 12000 ms duration, since the shadow does not
        // prepare any media.
        v.getOnPreparedListener().onPrepared(null);
        vv().seekTo(12001); // at the end, so the polling thread stops
        // The join is bounded at 5 s, so a thread that keeps polling fails the assertion instead
        // of hanging the test.
        play.seekBarThread.join(5000);
        assertFalse(play.seekBarThread.isAlive());
        // Runs the UI updates the polling thread posted before the max and total time are read.
        shadowOf(getMainLooper()).idle();
        SeekBar s = play.findViewById(R.id.VideoseekBar);
        assertEquals(12000, s.getMax());
        assertEquals("00:00:12", text(play.getWindow().getDecorView(), R.id.total_time));
        drag(s, 0.9f);
        assertTrue(vv().getCurrentPosition() > 10000);
    }

    @Test
    public void seekBarPollingEndsWithTheScreen() throws Exception {
        ShadowVideoView v = openVideo("Camera", "VID_0001.mp4");
        v.setDuration(12000);
        v.getOnPreparedListener().onPrepared(null);
        playing.pause().stop().destroy();
        play.seekBarThread.join(5000);
        // The liveness is captured before the seekTo below, so that cleanup cannot hide a thread
        // that outlived the activity.
        boolean polling = play.seekBarThread.isAlive();
        vv().seekTo(12001); // ends a thread still polling, so that a failure leaves none running
        assertFalse(polling);
    }

    @Test
    public void volumeDialogSetsMusicVolume() {
        openVideo("Camera", "VID_0001.mp4");
        AudioManager am = (AudioManager) play.getSystemService(AudioManager.class);
        // The bar's range comes from the music stream's maximum as reported by AudioManager.
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        click(R.id.btnSound);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Lets the dialog finish showing so its seek bar is laid out before the drag.
        shadowOf(getMainLooper()).idle();
        SeekBar s = dialog.findViewById(R.id.VideoseekBar_volume);
        assertEquals(max, s.getMax());
        assertEquals(am.getStreamVolume(AudioManager.STREAM_MUSIC), s.getProgress());
        drag(s, 0.2f);
        assertEquals(s.getProgress(), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Dragging to 20% must give a volume above 0 and below half the maximum.
        assertTrue(s.getProgress() > 0 && s.getProgress() < max / 2);
        View mute = dialog.findViewById(R.id.mute);
        mute.performClick();
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_mute_on, shadowOf(mute.getBackground()).getCreatedFromResId());
        mute.performClick();
        // Unmuting restores half the maximum, not the level that was set before muting.
        assertEquals(max / 2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_mute, shadowOf(mute.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backHidesSheetThenGoesHome() {
        View sheet = home.findViewById(R.id.bottom_sheet_video);
        sheetRows("Camera");
        home.onBackPressed();
        // Gives the sheet's hide 500 ms on the main looper before its state is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(sheet).getState());
        // The first back press only closes the sheet and starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals(FileHome.class.getName(), in.getComponent().getClassName());
        // Leaving the gallery returns to FileHome with entry "second", and the gallery finishes.
        assertEquals("second", in.getStringExtra("entry"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void calculateTimeFormats() {
        // calculateTime is called on an instance that was never set up, so it must not depend on
        // the activity lifecycle.
        VideoPlay p = new VideoPlay();
        // Under one second the result is empty rather than "00:00:00".
        assertEquals("", p.calculateTime(999).toString());
        assertEquals("00:00:07", p.calculateTime(7000).toString());
        assertEquals("00:01:00", p.calculateTime(60000).toString());
        assertEquals("01:00:00", p.calculateTime(3600000).toString());
        // 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, so "01:02:05".
        assertEquals("01:02:05", p.calculateTime(3725000).toString());
    }
}
