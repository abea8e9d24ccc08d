/*
 * Robolectric tests that drive the storage browser as a user would. Each test makes a Device,
 * opens the home screen, taps one of its storage tiles and builds the browser from the intent that
 * tile started. Rows are found by reading the names the list has laid out, then tapped or
 * long-pressed with real touch events. The tests then check the breadcrumb, the rows, toasts,
 * snackbars, started intents and the files on disk. The tall screen in @Config matters because
 * names() only sees rows that are laid out.
 */
package com.VelvaTra.advanced;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.ImageGallery.DisplayImage;
import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.VideoGallery.VideoPlay;
import com.VelvaTra.advanced.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The storage browser, opened from the home screen's storage tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FileChooserTest {
    /**
     * Set up fresh before each test; the fields below are filled by open().
     */
    Device d;
    FileChooser c;
    RecyclerView list;
    /**
     * The breadcrumb expected at the storage root, built in open() so tests can append "Name >"
     * for each level below it.
     */
    String root;

    /** Home with entry "first", after its scan. */
    public static FileHome home(Device d) {
        // The "entry" extra tells the home screen which way it was reached; the browser sends
        // "second" when it returns there.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FileHome.class).putExtra("entry", "first");
        FileHome h = Robolectric.buildActivity(FileHome.class, in).setup().get();
        d.settle();
        return h;
    }

    /** The volumes getExternalFilesDirs names from now on, as when a card is taken out. */
    public static void volumes(final File... filesDirs) {
        // Lets a test change the storage volumes after the app has started, which
        // getExternalFilesDirs alone cannot do.
        Application app = RuntimeEnvironment.getApplication();
        // Swaps the Application's base context through reflection, so every later call on the app
        // context reaches this wrapper.
        ReflectionHelpers.setField(ContextWrapper.class, app, "mBase", new ContextWrapper(app.getBaseContext()) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                // Returns a copy each time, so code that changes the array it is given cannot
                // change what later calls see.
                return filesDirs.clone();
            }
        });
    }

    /** Keeps AsyncTasks from running until the latch it returns is counted down. */
    public static CountDownLatch holdTasks() {
        // The serial executor runs one task at a time in order, so blocking this first task keeps
        // every later AsyncTask waiting behind it.
        final CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Runnable cannot throw a checked exception, so an interrupt is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        });
        return hold;
    }

    @Before
    public void setUp() throws Exception {
        d = Device.start();
        // b.txt is made before a.txt, so the expected a.txt, b.txt order shows that the list is
        // sorted and not in creation order.
        new File(d.internal, "b.txt").createNewFile();
        new File(d.internal, "a.txt").createNewFile();
        // An empty folder, used to check that tapping it shows a toast and stays where it is.
        new File(d.internal, "Empty").mkdir();
    }

    void open(boolean sd) {
        FileHome h = home(d);
        // The tile handlers are called with a null View, so they must not use it; the browser is
        // then built from the intent the tile started.
        if (sd) h.SdCard(null); else h.Other(null);
        c = Robolectric.buildActivity(FileChooser.class, shadowOf(h).getNextStartedActivity()).setup().get();
        list = c.findViewById(R.id.recycler_file);
        root = "tmp >" + (sd ? d.sdCard : d.internal).getName() + " >";
    }

    static List<String> names(RecyclerView rv) {
        // Runs pending main-thread work first, so the rows read below match the latest data.
        shadowOf(getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        // Only children the RecyclerView has laid out are counted, so rows below the screen would
        // be missing.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(text(rv.getChildAt(i), R.id.file_name));
        }
        return out;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View row(RecyclerView rv, String name) {
        // names() runs twice when the row is missing, once for the index and once more for the
        // failure message.
        int i = names(rv).indexOf(name);
        assertTrue(name + " not in " + names(rv), i >= 0);
        return rv.getChildAt(i);
    }

    /** A real tap (or long press) on the row named name. */
    static void touch(RecyclerView rv, String name, boolean longPress) {
        View v = row(rv, name);
        // The tap lands in the middle of the row, so the list's own touch handling picks the row,
        // as it would on a device.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the finger down for one simulated second lets the long-press timeout fire before
        // the finger lifts.
        if (longPress) shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Drains the main looper so any click handlers, toasts and started activities are in place
        // before the caller checks them.
        shadowOf(getMainLooper()).idle();
    }

    void tap(String... names) {
        for (String n : names) touch(list, n, false);
    }

    void press(String name) {
        touch(list, name, true);
    }

    void click(int id) {
        // performClick calls the listener even when the view is disabled, so tests also use it to
        // reach the handler's own checks.
        c.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    int shown(int id) {
        return c.findViewById(id).getVisibility();
    }

    String crumb() {
        return text(c.getWindow().getDecorView(), R.id.file_path_display);
    }

    Intent next() {
        // Removes and returns the oldest started intent, or null when nothing was started.
        return shadowOf(c).getNextStartedActivity();
    }

    int icon(int id) {
        // Gives the drawable's resource id, so the play and pause icons can be compared by id.
        return shadowOf(((ImageView) c.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    void assertView(Intent i, File f, String type) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.fromFile(f), i.getData());
        assertEquals(type, i.getType());
    }

    @Test
    public void browsesInternalStorage() {
        open(false);
        assertEquals(root, crumb());
        // Folders come first, then files; both groups are in alphabetical order.
        assertEquals(Arrays.asList("Android", "DCIM", "Documents", "Download", "Empty", "Movies", "Music",
                "Pictures", "a.txt", "b.txt"), names(list));
        // An empty folder shows a toast and the breadcrumb stays at the root.
        tap("Empty");
        assertEquals("This is an empty folder", ShadowToast.getTextOfLatestToast());
        assertEquals(root, crumb());
        tap("Music");
        assertEquals(root + "Music >", crumb());
        assertEquals(Arrays.asList("Morning Walk.mp3", "Night Drive.mp3", "Old Radio.ogg"), names(list));
        // Back inside a subfolder goes up one level and lists the root's ten rows again.
        c.onBackPressed();
        assertEquals(root, crumb());
        assertEquals(10, names(list).size());
        // Back at the root goes to the home screen with entry "second" and finishes the browser.
        c.onBackPressed();
        Intent i = next();
        assertEquals(FileHome.class.getName(), i.getComponent().getClassName());
        assertEquals("second", i.getStringExtra("entry"));
        assertTrue(c.isFinishing());
    }

    @Test
    public void browsesSdCard() {
        open(true);
        assertEquals(root, crumb());
        // The SD card root gets its own rows and its own crumb, built from d.sdCard in open().
        assertEquals(Arrays.asList("Android", "Apps", "Backup", "DCIM", "Documents", "Movies", "Music"), names(list));
        tap("Backup");
        assertEquals(root + "Backup >", crumb());
        assertEquals(Arrays.asList("old.rar"), names(list));
    }

    @Test
    public void sdCardTakenOutGoesBackHome() {
        // Taken before volumes() swaps the context, while both volumes are still listed.
        File internalFiles = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0];
        FileHome h = home(d);
        // Set after the home screen has been built but before the SD tile is tapped, so only the
        // browser sees that the card is gone.
        volumes(internalFiles);
        h.SdCard(null);
        c = Robolectric.buildActivity(FileChooser.class, shadowOf(h).getNextStartedActivity()).setup().get();
        assertEquals("No SD card found", ShadowToast.getTextOfLatestToast());
        Intent i = next();
        assertEquals(FileHome.class.getName(), i.getComponent().getClassName());
        assertEquals("second", i.getStringExtra("entry"));
        assertTrue(c.isFinishing());
    }

    @Test
    public void playsSongInMiniPlayer() {
        open(false);
        tap("Music", "Morning Walk.mp3");
        assertEquals(View.VISIBLE, shown(R.id.music_layout));
        assertEquals("Morning Walk.mp3", text(c.getWindow().getDecorView(), R.id.file_song_name));
        // The browser's own MediaPlayer field, reached through its shadow to check its source and
        // state.
        ShadowMediaPlayer p = shadowOf(c.mp);
        assertEquals(DataSource.toDataSource(new File(d.internal, "Music/Morning Walk.mp3").getPath()), p.getDataSource());
        // The shadow player does not prepare by itself, so the prepared callback is fired here by
        // hand, and only then does playback start.
        p.invokePreparedListener(); // the device's prepared event
        assertTrue(c.mp.isPlaying());
        // The button shows pause while playing and play while paused; each click toggles both
        // playback and the icon.
        assertEquals(R.drawable.ic_pause, icon(R.id.filesong_play_pause));
        click(R.id.filesong_play_pause);
        assertFalse(c.mp.isPlaying());
        assertEquals(R.drawable.ic_play, icon(R.id.filesong_play_pause));
        click(R.id.filesong_play_pause);
        assertTrue(c.mp.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(R.id.filesong_play_pause));
        // Back hides the mini player and stops playback.
        c.onBackPressed();
        assertEquals(View.GONE, shown(R.id.music_layout));
        assertEquals(ShadowMediaPlayer.State.STOPPED, p.getState());
    }

    @Test
    public void opensFilesByType() throws Exception {
        // Added so every row of the viewer table below has a real file to tap.
        new File(d.internal, "Documents/sheet.xls").createNewFile();
        open(false);
        tap("Pictures", "Sunset.png");
        Intent i = next();
        assertEquals(DisplayImage.class.getName(), i.getComponent().getClassName());
        // An image opens the image viewer at index 0, with FileDetails holding just that file as
        // its only entry.
        assertEquals(0, i.getIntExtra("ImageIndex", -1));
        assertEquals(new File(d.internal, "Pictures/Sunset.png").getPath(), new FileDetails().getDir().get(0).getPath());
        // Back returns to the storage root, so the next tap starts from the same place.
        c.onBackPressed();
        tap("Movies", "Holiday.3gp");
        i = next();
        assertEquals(VideoPlay.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("index", -1));
        assertEquals(new File(d.internal, "Movies/Holiday.3gp").getPath(), new FileDetails().getDir().get(0).getPath());
        c.onBackPressed();
        // Each row is folder, file and the MIME type the ACTION_VIEW intent must carry.
        String[][] viewers = {{"Download", "Notes.apk", "application/vnd.android.package-archive"},
                {"Download", "photos.zip", "application/zip"},
                {"Documents", "report.pdf", "application/pdf"}, {"Documents", "letter.docx", "application/msword"},
                {"Documents", "slides.ppt", "application/vnd.ms-powerpoint"},
                {"Documents", "sheet.xls", "application/vnd.ms-excel"}, {"Documents", "notes.txt", "text/plain"}};
        for (String[] v : viewers) {
            tap(v[0], v[1]);
            assertView(next(), new File(d.internal, v[0] + "/" + v[1]), v[2]);
            c.onBackPressed();
        }
    }

    @Test
    public void offersOpenWithForOtherFiles() throws Exception {
        // A type the viewer table does not know, so tapping it opens the "open with" panel
        // instead.
        File f = new File(d.internal, "Documents/data.csv");
        f.createNewFile();
        open(false);
        tap("Documents");
        int[] choices = {R.id.open_text_layout, R.id.open_image_layout, R.id.open_audio_layout, R.id.open_video_layout};
        String[] types = {"text/*", "image/*", "audio/*", "video/*"};
        // The panel closes after each choice, so the file is tapped again at the start of every
        // round.
        for (int k = 0; k < 4; k++) {
            tap("data.csv");
            assertEquals(View.VISIBLE, shown(R.id.unknown_click__layout));
            click(choices[k]);
            assertView(next(), f, types[k]);
            assertEquals(View.GONE, shown(R.id.unknown_click__layout));
        }
    }

    int tint(String name) {
        // Reads the row's background colour; 0 means the row is not marked.
        return ((ColorDrawable) row(list, name).getBackground()).getColor();
    }

    String count() {
        return text(c.getWindow().getDecorView(), R.id.file_select_no);
    }

    @Test
    public void selectsRows() {
        open(false);
        tap("Documents");
        // A long press starts selection mode with the pressed row as its first item.
        press("notes.txt");
        assertEquals(View.VISIBLE, shown(R.id.longclicktop_layout));
        assertEquals(View.VISIBLE, shown(R.id.longclickbottom_layout));
        assertEquals("1", count());
        int on = tint("notes.txt");
        assertNotEquals(0, on);
        // While selecting, a tap adds a row and marks it with the same colour.
        tap("report.pdf");
        assertEquals("2", count());
        assertEquals(on, tint("report.pdf"));
        // Tapping a selected row removes it and clears its colour.
        tap("notes.txt");
        assertEquals("1", count());
        assertEquals(0, tint("notes.txt"));
        // Selects all four rows in Documents, and the button's label changes to "Clear All".
        click(R.id.file_select_all);
        assertEquals("4", count());
        assertEquals("Clear All", text(c.getWindow().getDecorView(), R.id.file_select_all));
        for (String n : names(list)) assertEquals(on, tint(n));
        // A second click clears every row, leaves selection mode and restores the label.
        click(R.id.file_select_all);
        assertEquals(View.GONE, shown(R.id.longclicktop_layout));
        assertEquals("Select All", text(c.getWindow().getDecorView(), R.id.file_select_all));
        for (String n : names(list)) assertEquals(0, tint(n));
        // After selection mode ends, a tap leaves the row unmarked.
        tap("notes.txt");
        assertEquals(0, tint("notes.txt"));
        press("letter.docx");
        // Closing selection mode clears the marks, so the next tap opens the file again.
        click(R.id.file_close);
        assertEquals(View.GONE, shown(R.id.longclickbottom_layout));
        assertEquals(0, tint("letter.docx"));
        tap("letter.docx"); // out of selection a tap opens again
        assertEquals("application/msword", next().getType());
    }

    @Test
    public void sendsSelectedFiles() {
        open(false);
        // The long press and the tap select both root files, and send puts them in one
        // ACTION_SEND_MULTIPLE intent.
        press("a.txt");
        tap("b.txt");
        click(R.id.file_send);
        Intent i = next();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, i.getAction());
        assertEquals("*/*", i.getType());
        // Compared as sets, so the order of the streams does not matter.
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(new File(d.internal, "a.txt")),
                Uri.fromFile(new File(d.internal, "b.txt")))), new HashSet<>(i.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
        // Adding a directory disables send.
        tap("Download");
        assertFalse(c.findViewById(R.id.file_send).isEnabled());
        // Clicking send anyway still reaches the handler, which shows a toast and starts nothing.
        click(R.id.file_send);
        assertEquals("Cannot send directories", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void copiesAndMovesIntoPickedFolder() {
        open(false);
        press("a.txt");
        // Copy swaps the main listing for a folder picker.
        click(R.id.file_copy);
        assertEquals(View.VISIBLE, shown(R.id.copy_move_layout));
        assertEquals(View.GONE, shown(R.id.main_dir_layout));
        RecyclerView picker = c.findViewById(R.id.recycler_copymove);
        // A tap in the picker goes into that folder; the picker then lists Download's contents.
        touch(picker, "Download", false);
        assertEquals(Arrays.asList("Notes.apk", "photos.zip"), names(picker));
        // OK copies into the folder the picker is showing, keeps the source and brings the main
        // listing back.
        click(R.id.ok_copymove);
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(d.internal, "Download/a.txt").exists());
        assertTrue(new File(d.internal, "a.txt").exists());
        assertEquals(View.VISIBLE, shown(R.id.main_dir_layout));
        // Move uses the same picker but removes the source and its row from the listing.
        press("a.txt");
        click(R.id.file_move);
        touch(picker, "Music", false);
        click(R.id.ok_move);
        assertEquals("Moved", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(d.internal, "Music/a.txt").exists());
        assertFalse(new File(d.internal, "a.txt").exists());
        assertFalse(names(list).contains("a.txt"));
        // With a folder selected, copy shows only the copy controls and keeps the move panel
        // hidden.
        press("Music");
        click(R.id.file_copy);
        assertEquals(View.GONE, shown(R.id.move_layout));
    }

    void confirmDelete(File kept) {
        // Delete asks first through a snackbar, and nothing is removed until its action is
        // clicked.
        click(R.id.file_delete);
        assertEquals("Please confirm to delete", text(c.getWindow().getDecorView(), android.support.design.R.id.snackbar_text).trim());
        // Checks that the file is still on disk while the confirmation is showing.
        assertTrue(kept.exists());
        click(android.support.design.R.id.snackbar_action);
    }

    @Test
    public void deletesAfterConfirm() {
        open(false);
        press("a.txt");
        tap("b.txt");
        confirmDelete(new File(d.internal, "a.txt"));
        assertEquals("2 files deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(d.internal, "a.txt").exists());
        assertFalse(new File(d.internal, "b.txt").exists());
        // The root's ten rows lose the two deleted files, leaving eight.
        assertEquals(8, names(list).size());
        assertEquals(View.GONE, shown(R.id.longclicktop_layout));
    }

    void newFolder(String name) {
        click(R.id.new_folder);
        // The newest dialog is the one the new-folder button just opened.
        android.app.Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.folder_name)).setText(name);
        dlg.findViewById(R.id.ok).performClick();
        shadowOf(getMainLooper()).idle();
        // A valid name closes the dialog once the folder has been made.
        assertFalse(dlg.isShowing());
    }

    @Test
    public void makesNewFolder() {
        open(false);
        tap("Music");
        newFolder("Live");
        assertTrue(new File(d.internal, "Music/Live").isDirectory());
        // A new folder's row says "Empty", not an item count.
        assertEquals("Empty", text(row(list, "Live"), R.id.file_data));
        // A second folder with the same name shows a snackbar, and the list stays at the three
        // songs plus Live.
        newFolder("Live");
        assertEquals("File is already exists", text(c.getWindow().getDecorView(), android.support.design.R.id.snackbar_text).trim());
        assertEquals(4, names(list).size());
    }

    @Test
    public void searchesStorage() {
        open(false);
        click(R.id.search);
        assertEquals(View.VISIBLE, shown(R.id.search_layout));
        SearchView sv = c.findViewById(R.id.search_text);
        // The query runs over the whole storage, not just the folder on screen, so it finds
        // Sunset.png inside Pictures.
        sv.setQuery("sunset", true);
        d.settle();
        assertEquals(Arrays.asList("Sunset.png"), names(list));
        // With no match, the not-found view replaces the list.
        sv.setQuery("nowhere", true);
        d.settle();
        assertEquals(View.VISIBLE, shown(R.id.search_result_notfound));
        assertEquals(View.GONE, shown(R.id.recycler_file));
        // Back closes the search bar and lists the root's ten rows again.
        c.onBackPressed();
        assertEquals(View.GONE, shown(R.id.search_layout));
        assertEquals(10, names(list).size());
    }

    @Test
    public void backDuringSearchKeepsTheFolderListed() {
        open(false);
        // Keeps the search task waiting, so back can be pressed before it has run.
        CountDownLatch hold = holdTasks();
        click(R.id.search);
        ((SearchView) c.findViewById(R.id.search_text)).setQuery("sunset", true);
        c.onBackPressed(); // while the search still runs
        // Lets the held search run after back; its result must not replace the folder listing.
        hold.countDown();
        d.settle();
        assertEquals(root, crumb());
        assertEquals(Arrays.asList("Android", "DCIM", "Documents", "Download", "Empty", "Movies", "Music",
                "Pictures", "a.txt", "b.txt"), names(list));
    }

    @Test
    public void searchBarKeepsRowsAndIgnoresCase() {
        open(false);
        click(R.id.search);
        // Opening the search bar without a query still lets rows be tapped to browse.
        tap("Documents"); // before any query, the listed rows still open
        assertEquals(root + "Documents >", crumb());
        SearchView sv = c.findViewById(R.id.search_text);
        // Upper and lower case find the same file.
        for (String q : new String[]{"Sunset", "SUNSET"}) {
            sv.setQuery(q, true);
            d.settle();
            assertEquals(Arrays.asList("Sunset.png"), names(list));
        }
    }

    @Test
    public void afterCopyListingCrumbAndStackAgree() {
        open(false);
        // The copy is made from inside Documents with two files selected.
        tap("Documents");
        press("notes.txt");
        tap("report.pdf");
        click(R.id.file_copy);
        touch(c.findViewById(R.id.recycler_copymove), "Download", false);
        click(R.id.ok_copymove);
        // After the copy, the browser shows the root: the crumb, the ten rows and the back stack
        // all agree on it.
        assertEquals(root, crumb());
        assertEquals(10, names(list).size());
        // The new folder is made in the root the listing shows.
        newFolder("Fresh");
        assertTrue(new File(d.internal, "Fresh").isDirectory());
        assertTrue(names(list).contains("Fresh"));
        // One back now leaves the browser, so no Documents level is left on the stack.
        c.onBackPressed();
        assertTrue(c.isFinishing());
    }

    @Test
    public void cancelledPickerCopiesWhereItShows() {
        open(false);
        RecyclerView picker = c.findViewById(R.id.recycler_copymove);
        tap("Documents");
        press("notes.txt");
        click(R.id.file_copy);
        // The picker is moved into Download and then cancelled.
        touch(picker, "Download", false);
        click(R.id.cancel_copy);
        c.onBackPressed(); // ends the selection
        c.onBackPressed(); // out of Documents
        // Selecting and copying again opens the picker at the storage root, not at the Download
        // folder left from before.
        tap("Documents");
        press("notes.txt");
        click(R.id.file_copy);
        assertTrue(names(picker).contains("Download")); // the storage root
        // OK copies to the root the picker shows, so the file lands there and not in Download.
        click(R.id.ok_copymove);
        assertTrue(new File(d.internal, "notes.txt").exists());
        assertFalse(new File(d.internal, "Download/notes.txt").exists());
    }

    @Test
    public void listsFoldersFirstWithLabels() throws Exception {
        File mix = new File(d.internal, "Mix");
        // Each path gets its parent folders first; the dot entries check that hidden files and
        // folders are left out.
        for (String n : new String[]{"zed/z.txt", "Alpha/x.txt", "Alpha/y.txt", ".cache/c.txt", ".nomedia", "a.txt"}) {
            new File(mix, n).getParentFile().mkdirs();
            new File(mix, n).createNewFile();
        }
        new File(mix, "Void").mkdir();
        File b = new File(mix, "b.txt");
        // Three bytes, so the size label can be checked as "3 B".
        org.apache.commons.io.FileUtils.writeStringToFile(b, "abc", "UTF-8");
        // A fixed modification time, so the date column can be checked against a known string.
        b.setLastModified(1714557600000L);
        open(false);
        tap("Mix");
        // Folders come first in order that ignores case (Alpha, Void, zed), then files; hidden
        // entries are not shown.
        assertEquals(Arrays.asList("Alpha", "Void", "zed", "a.txt", "b.txt"), names(list));
        // A folder's row counts its entries, and says "Empty" when it has none.
        assertEquals("2 items", text(row(list, "Alpha"), R.id.file_data));
        assertEquals("Empty", text(row(list, "Void"), R.id.file_data));
        assertEquals("3 B", text(row(list, "b.txt"), R.id.file_data));
        assertEquals("01/05/2024", text(row(list, "b.txt"), R.id.file_date));
    }

    @Test
    public void sendFollowsSelectedKinds() {
        open(false);
        // A long press on a folder shows a toast.
        press("Download");
        assertEquals("this is a dir", ShadowToast.getTextOfLatestToast());
        // These presses toggle the folder in and out while a.txt stays selected, and send is
        // enabled only while no folder is selected.
        press("Download");
        assertTrue(c.findViewById(R.id.file_send).isEnabled());
        press("Download");
        tap("a.txt");
        assertFalse(c.findViewById(R.id.file_send).isEnabled());
        tap("Download");
        assertTrue(c.findViewById(R.id.file_send).isEnabled());
        // Only the file goes into the send intent.
        click(R.id.file_send);
        assertEquals(Arrays.asList(Uri.fromFile(new File(d.internal, "a.txt"))),
                next().<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void copiesMovesAndDeletesFolders() {
        open(false);
        RecyclerView picker = c.findViewById(R.id.recycler_copymove);
        // Copying a folder copies its whole tree into Download and leaves the original in place.
        press("Music");
        click(R.id.file_copy);
        touch(picker, "Download", false);
        click(R.id.ok_copymove);
        assertTrue(new File(d.internal, "Download/Music/Old Radio.ogg").exists());
        assertTrue(new File(d.internal, "Music/Old Radio.ogg").exists());
        press("Pictures");
        click(R.id.file_move);
        touch(picker, "Download", false);
        // Back while the picker is open goes up a level in the picker, not in the main listing.
        c.onBackPressed();
        touch(picker, "Movies", false);
        click(R.id.ok_move);
        // Move carries the whole tree, including the Screenshots subfolder, and removes the source
        // folder.
        assertTrue(new File(d.internal, "Movies/Pictures/Screenshots/Screenshot_01.png").exists());
        assertFalse(new File(d.internal, "Pictures").exists());
        // A folder and a file deleted together give a toast that counts each kind.
        press("Download");
        tap("b.txt");
        confirmDelete(new File(d.internal, "Download"));
        assertEquals("1 file and 1 directory deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(d.internal, "Download").exists());
        assertFalse(new File(d.internal, "b.txt").exists());
    }
}
