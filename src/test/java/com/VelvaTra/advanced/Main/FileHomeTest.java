/*
 * Drives the launcher and the home screen in Robolectric against a Device fixture that is started
 * before each test. The launcher's storage-permission result decides whether the home screen
 * opens. Entry "first" runs a background scan behind a loading view, while entry "second" shows
 * figures without scanning again. Helpers read text and visibility by view id, compare the storage
 * figures and the six category counts, and click home tiles by their label. Several tests reach a
 * scanned home screen through FileChooserTest.home and shape or hold the scan with
 * FileChooserTest.volumes and holdTasks.
 */
package com.VelvaTra.advanced.Main;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.VelvaTra.advanced.FileChooser;
import com.VelvaTra.advanced.FileChooserTest;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.ImageGallery.ImageHome;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.OthersAll.ApkGallery;
import com.VelvaTra.advanced.OthersAll.ArchiveGallery;
import com.VelvaTra.advanced.OthersAll.DocGallery;
import com.VelvaTra.advanced.R;
import com.VelvaTra.advanced.SongTotal.SongHome;
import com.VelvaTra.advanced.VideoGallery.VideoHome;
import com.VelvaTra.advanced.stubs.Device;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start (Launcher) and the home screen's figures, refresh and tiles. */
@RunWith(RobolectricTestRunner.class)
public class FileHomeTest {
    /**
     * Count views in the same order as the arguments of assertFigures: song, image, video, apk,
     * doc, archive.
     */
    static final int[] COUNTS = {R.id.count_song, R.id.count_image, R.id.count_video, R.id.count_apk,
            R.id.count_doc, R.id.count_archive};
    Device d;
    FileHome h;

    @Before
    public void setUp() throws Exception {
        d = Device.start();
    }

    String text(int id) {
        return ((TextView) h.findViewById(id)).getText().toString();
    }

    int shown(int id) {
        return h.findViewById(id).getVisibility();
    }

    /**
     * Checks the fixed storage lines for internal storage and the SD card and that the SD card
     * block is shown. It then checks each count as "<n> Items". counts must hold six values in the
     * order of COUNTS; fewer would throw an index error.
     */
    void assertFigures(int... counts) {
        assertEquals("10 GB / 32 GB available", text(R.id.memory_free));
        assertEquals("68.0 % used", text(R.id.used_memory_percent));
        assertEquals("2 GB / 16 GB available", text(R.id.sdmemory_free));
        assertEquals("87.0 % used", text(R.id.sdused_memory_percent));
        assertEquals(View.VISIBLE, shown(R.id.sdcard_layout));
        for (int i = 0; i < 6; i++) assertEquals(counts[i] + " Items", text(COUNTS[i]));
    }

    /**
     * Runs one permission round trip. The launcher must have asked for write access to storage and
     * started the system request screen. The given result is then fed back, and the launcher must
     * be finishing either way. Whatever it started next is returned, or null if it started
     * nothing.
     */
    Intent launch(int result) {
        Launcher l = Robolectric.buildActivity(Launcher.class).setup().get();
        ShadowActivity.PermissionsRequest r = shadowOf(l).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, r.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(l).getNextStartedActivity().getAction());
        l.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{result});
        assertTrue(l.isFinishing());
        return shadowOf(l).getNextStartedActivity();
    }

    @Test
    public void launcherAsksForStorage() {
        // With the permission denied up front, the launcher has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A refusal starts nothing and only shows a toast. The grant below opens the home screen
        // marked as a first entry.
        assertNull(launch(PackageManager.PERMISSION_DENIED));
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
        Intent in = launch(PackageManager.PERMISSION_GRANTED);
        assertEquals(FileHome.class.getName(), in.getComponent().getClassName());
        assertEquals("first", in.getStringExtra("entry"));
    }

    @Test
    public void firstEntryScansAndShowsFigures() throws Exception {
        // The latch keeps the scan from finishing, so the loading view can be seen before the
        // content. countDown releases it, and settle lets the results reach the screen.
        CountDownLatch hold = FileChooserTest.holdTasks();
        Launcher l = Robolectric.buildActivity(Launcher.class).setup().get();
        h = Robolectric.buildActivity(FileHome.class, shadowOf(l).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, shown(R.id.load_view));
        assertEquals(View.GONE, shown(R.id.activity_file_home));
        hold.countDown();
        d.settle();
        assertEquals(View.GONE, shown(R.id.load_view));
        assertEquals(View.VISIBLE, shown(R.id.activity_file_home));
        assertFigures(Device.SONGS, Device.IMAGES, Device.VIDEOS, Device.APKS, Device.DOCS, Device.ARCHIVES);
    }

    @Test
    public void unavailableSdCardIsLeftOut() {
        // Only an internal volume is reported, with null for the SD card. The SD card block must
        // be hidden while the internal figures still show.
        FileChooserTest.volumes(RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0], null);
        h = FileChooserTest.home(d);
        assertEquals(View.VISIBLE, shown(R.id.activity_file_home));
        assertEquals("10 GB / 32 GB available", text(R.id.memory_free));
        assertEquals(View.GONE, shown(R.id.sdcard_layout));
    }

    @Test
    public void homeButtonShowsSavedFiguresWithoutScan() throws Exception {
        h = FileChooserTest.home(d);
        // Other opens the file browser. The file created afterwards would raise the song count if
        // home scanned again, so unchanged counts show that the earlier figures were reused.
        h.Other(null);
        FileChooser c = Robolectric.buildActivity(FileChooser.class, shadowOf(h).getNextStartedActivity()).setup().get();
        new File(d.internal, "Music/New.mp3").createNewFile();
        c.findViewById(R.id.home).performClick();
        Intent in = shadowOf(c).getNextStartedActivity();
        // The browser's home button reopens home as a second entry. That entry must show content
        // at once, with no loading view.
        assertEquals("second", in.getStringExtra("entry"));
        h = Robolectric.buildActivity(FileHome.class, in).setup().get();
        assertEquals(View.VISIBLE, shown(R.id.activity_file_home));
        assertEquals(View.GONE, shown(R.id.load_view));
        assertFigures(Device.SONGS, Device.IMAGES, Device.VIDEOS, Device.APKS, Device.DOCS, Device.ARCHIVES);
    }

    @Test
    public void refreshRebuildsMediaLists() {
        h = FileChooserTest.home(d);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATA, new File(d.internal, "Music/Fresh.mp3").getPath());
        v.put(MediaStore.Audio.Media.ARTIST, "Ana Lima");
        v.put(MediaStore.Audio.Media.ALBUM, "Fresh");
        // The new song is only inserted into the media store. Refresh must pick it up, which
        // raises the list by one and adds an album key in lower case.
        h.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        shadowOf(h).clickMenuItem(R.id.action_refresh);
        // The progress bar shows while the refresh runs. It is hidden, and a toast is shown, once
        // settle lets the refresh finish.
        assertEquals(View.VISIBLE, shown(R.id.refresh_progressbar));
        d.settle();
        assertEquals(View.GONE, shown(R.id.refresh_progressbar));
        assertEquals("Directory has been updated", ShadowToast.getTextOfLatestToast());
        ArrayList<String> songs = new ArrayList<>();
        for (NewItem s : FileDetails.getSong_all()) songs.add(s.getName());
        assertTrue(songs.toString(), songs.contains("Fresh.mp3"));
        assertEquals(Device.SONGS + 1, songs.size());
        assertTrue(FileDetails.getSong_album().containsKey("fresh"));
    }

    /** Clicks the home tile labelled label. */
    void tile(String label) {
        ArrayList<View> out = new ArrayList<>();
        // Clicks the parent of the first view showing the label, taken as the tile itself. If
        // nothing matches, get(0) throws. Idling the main looper then runs whatever the click
        // posted.
        h.findViewById(R.id.activity_file_home).findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) out.get(0).getParent()).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tilesOpenTheirScreens() {
        h = FileChooserTest.home(d);
        // Each label is paired with the screen its tile must start. Both storage tiles open the
        // file browser and are told apart by the "type" extra.
        Object[][] tiles = {{"Music", SongHome.class}, {"Images", ImageHome.class}, {"Videos", VideoHome.class},
                {"Apps", ApkGallery.class}, {"Documents", DocGallery.class}, {"Archives", ArchiveGallery.class},
                {"Internal storage", FileChooser.class}, {"SD card", FileChooser.class}};
        for (Object[] t : tiles) {
            tile((String) t[0]);
            Intent in = shadowOf(h).getNextStartedActivity();
            assertEquals(((Class<?>) t[1]).getName(), in.getComponent().getClassName());
            // Only the music tile is checked for an entry marker, "first".
            if (t[0].equals("Music")) assertEquals("first", in.getStringExtra("entry"));
            if (t[1] == FileChooser.class) assertEquals(t[0].equals("SD card") ? "sdcard" : "internal", in.getStringExtra("type"));
        }
        // Home must be finishing by the end, so at least one tile closes it when starting its
        // screen.
        assertTrue(h.isFinishing());
    }

    @Test
    public void emptyCategoriesShowToasts() throws Exception {
        // Emptying both storage roots leaves every category at zero. Each tile must then toast
        // instead of starting a screen.
        FileUtils.cleanDirectory(d.internal);
        FileUtils.cleanDirectory(d.sdCard);
        h = FileChooserTest.home(d);
        String[][] tiles = {{"Music", "You have no mp3 file to view"}, {"Images", "You have no image file to view"},
                {"Videos", "You have no video file to view"}, {"Apps", "You have no apk file to view"},
                {"Documents", "You have no documents to view to view"}, {"Archives", "You have no archive file to view"}};
        for (String[] t : tiles) {
            tile(t[0]);
            assertEquals(t[1], ShadowToast.getTextOfLatestToast());
        }
        // No tile started anything, and home stays open.
        assertNull(shadowOf(h).getNextStartedActivity());
        assertFalse(h.isFinishing());
        assertEquals("0 Items", text(R.id.count_song));
    }

    @Test
    public void scanCountsEachKindByExtension() throws Exception {
        // Traced by kind. a.AAC, b.flac, c.m4a and d.wav add 4 songs, upper case included. e.bmp
        // adds 1 image. j.webm and k.WMV add 2 videos. l.apk adds 1 app. f.doc, g.pptx and h.xlsx
        // add 3 documents. i.7z and report.pdf.zip add 2 archives, the latter counted by its last
        // extension. m.bin matches nothing, and both files under .hidden go uncounted.
        String[] extra = {"a.AAC", "b.flac", "c.m4a", "d.wav", "e.bmp", "f.doc", "g.pptx", "h.xlsx", "i.7z",
                "report.pdf.zip", "j.webm", "k.WMV", "l.apk", "m.bin", ".hidden/n.mp3", ".hidden/o.jpg"};
        for (String n : extra) FileUtils.touch(new File(d.internal, "Extra/" + n));
        h = FileChooserTest.home(d);
        assertFigures(Device.SONGS + 4, Device.IMAGES + 1, Device.VIDEOS + 2, Device.APKS + 1, Device.DOCS + 3,
                Device.ARCHIVES + 2);
    }
}
