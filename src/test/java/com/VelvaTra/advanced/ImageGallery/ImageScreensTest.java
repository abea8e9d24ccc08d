/*
 * Robolectric tests for the image screens: the gallery home with its All and folder tabs, the
 * full-screen viewer, the wallpaper panel and the crop screen. Each test starts a Device with
 * sample images in the media store, taps items with real touch events and follows each started
 * intent by building the next activity from it. Results are checked on screen, in the list
 * FileDetails holds, in the media store, and in the wallpaper bitmap the WallpaperManager shadow
 * records. Native graphics mode is on, so bitmaps keep real pixels and sizes.
 */
package com.VelvaTra.advanced.ImageGallery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.VelvaTra.advanced.FileChooser;
import com.VelvaTra.advanced.FileChooserTest;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;
import com.VelvaTra.advanced.stubs.Device;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses a 360 x 640 dp screen, which sets the shape the crop test expects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ImageScreensTest {
    /** The four sample images, newest first (as the All tab lists them). */
    private static final List<String> ALL = Arrays.asList("IMG_2040.jpg", "Screenshot_01.png", "Sunset.png", "IMG_0001.jpg");
    /**
     * Started fresh for each test; its internal and SD card roots hold the sample images.
     */
    private Device d;
    private Application app;

    @Before
    public void setUp() throws Exception {
        d = Device.start();
        app = RuntimeEnvironment.getApplication();
        // Called before each test, after the Device has started.
        new ValidationCheckForAllImage().SetDefault();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private ImageHome home() {
        ImageHome h = Robolectric.buildActivity(ImageHome.class).setup().get();
        idle();
        return h;
    }

    /** A real tap on the item at pos; returns the screen it starts. */
    private Intent tap(RecyclerView rv, int pos) {
        // Needs the item to be laid out; the view holder is null for a position that is not on
        // screen.
        View v = rv.findViewHolderForAdapterPosition(pos).itemView;
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifts 50 ms after the finger goes down, short of a long press, so the item takes it as a
        // tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // Read from the Application shadow, so an activity started by any screen is returned.
        return shadowOf(app).getNextStartedActivity();
    }

    private static List<String> names(List<NewItem> items) {
        List<String> names = new ArrayList<>();
        for (NewItem i : items) {
            names.add(i.getName());
        }
        return names;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Folder tab rows as "name count". */
    private static List<String> folders(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        // Walks every adapter position, so every folder row must be laid out for its view holder
        // to exist.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View r = rv.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) r.findViewById(R.id.image_folder_name)).getText() + " "
                    + ((TextView) r.findViewById(R.id.image_folder_count)).getText());
        }
        return rows;
    }

    /**
     * Tab 1 is the folder tab.
     */
    private RecyclerView folderTab(ImageHome h) {
        ((TabLayout) h.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        return h.findViewById(R.id.recycler_image_folder);
    }

    /** Opens DisplayImage by tapping the All tab's image at index. */
    private DisplayImage display(int index) {
        // Also checks that the viewer is told which image was tapped.
        Intent in = tap((RecyclerView) home().findViewById(R.id.recycler_image), index);
        assertEquals(index, in.getIntExtra("ImageIndex", -1));
        DisplayImage di = Robolectric.buildActivity(DisplayImage.class, in).setup().get();
        idle();
        return di;
    }

    private void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
            idle();
        }
    }

    /** Opens the wallpaper panel on the oldest image (IMG_0001, 64 x 48). */
    private DisplayImage wallPanel() {
        // Index 3 in ALL is IMG_0001.jpg, the oldest image.
        DisplayImage di = display(3);
        // Permission is granted first, so the panel's actions can set the wallpaper.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER);
        click(di, R.id.img_more, R.id.wall_layout);
        assertTrue(shown(di, R.id.crop_layout));
        return di;
    }

    private Bitmap wallpaper() {
        // The bitmap the WallpaperManager shadow stored for the system wallpaper.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
        // Polls up to 400 times, 10 ms apart (about 4 s), draining the main looper each round so
        // timers and posts can run.
        for (int i = 0; i < 400 && !c.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more, so a timeout fails the test.
        assertTrue(c.call());
    }

    @Test
    public void allTabShowsImagesNewestFirst() {
        RecyclerView grid = home().findViewById(R.id.recycler_image);
        // One grid cell for each sample image.
        assertEquals(Device.IMAGES, grid.getAdapter().getItemCount());
        // Tapping stores the whole list in FileDetails, newest first.
        tap(grid, 0);
        assertEquals(ALL, names(new FileDetails().getDir()));
    }

    @Test
    public void folderTabListsBucketsAndOpensOne() {
        RecyclerView rv = folderTab(home());
        // One row per folder, each showing that folder's image count.
        assertEquals(Arrays.asList("Camera 2 Images", "Pictures 1 Images", "Screenshots 1 Images"), folders(rv));
        // Opening a folder passes only its images, newest first.
        Intent in = tap(rv, 0);
        assertEquals(Arrays.asList("IMG_2040.jpg", "IMG_0001.jpg"), names(in.<NewItem>getParcelableArrayListExtra("ImageList")));
        Activity grid = Robolectric.buildActivity(ImageFolder_fragment_main.class, in).setup().get();
        assertEquals(2, ((RecyclerView) grid.findViewById(R.id.recycler_image_folder_main)).getAdapter().getItemCount());
    }

    @Test
    public void tapOpensImageAndPageTapShowsPosition() throws Exception {
        // Opens at index 2, Sunset.png.
        final DisplayImage di = display(2);
        ViewPager vp = di.findViewById(R.id.viewpager);
        assertEquals(2, vp.getCurrentItem());
        // A tap on the page shows the position overlay and the bottom bar after a delay, so the
        // test waits for them.
        vp.getChildAt(0).performClick();
        waitFor(() -> shown(di, R.id.pos_layout));
        // The position is 1-based: the third of four.
        assertEquals("3", text(di, R.id.current_image));
        assertEquals("4", text(di, R.id.total_image));
        assertTrue(shown(di, R.id.bottom_layout));
    }

    @Test
    public void detailsShowTheImagesFacts() {
        DisplayImage di = display(3);
        click(di, R.id.img_more);
        assertTrue(shown(di, R.id.all_option_layout));
        click(di, R.id.details_layout);
        assertTrue(shown(di, R.id.all_details_layout));
        File f = new File(d.internal, "DCIM/Camera/IMG_0001.jpg");
        // The expected dimension string, path, size, date in dd/MM/yyyy and album name for the
        // oldest image, compared in one list.
        assertEquals(Arrays.asList("IMG_0001.jpg", f.getPath(), Formatter.formatFileSize(app, f.length()), "48 x 64",
                new SimpleDateFormat("dd/MM/yyyy").format(new Date(f.lastModified())), "Camera"),
                Arrays.asList(text(di, R.id.img_name), text(di, R.id.img_path), text(di, R.id.img_size),
                        text(di, R.id.img_dimension), text(di, R.id.img_created), text(di, R.id.img_album_name)));
    }

    @Test
    public void swipeMovesTheImageActedOn() {
        // Opened at 1; the pager is moved to 2 after the options panel is open.
        DisplayImage di = display(1);
        click(di, R.id.img_more);
        ((ViewPager) di.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        click(di, R.id.details_layout);
        // The details follow the current page, not the image the viewer opened on.
        assertEquals("Sunset.png", text(di, R.id.img_name));
    }

    @Test
    public void slideshowAdvancesAndWrapsThenStops() throws Exception {
        // Starts on the last image, so the next step of the slideshow has to wrap to index 0.
        DisplayImage di = display(3);
        final ViewPager vp = di.findViewById(R.id.viewpager);
        click(di, R.id.img_more, R.id.sls_layout);
        assertEquals("Stop Slide show", text(di, R.id.sls));
        // The label switches to "Stop Slide show" and the pager reaches index 0.
        waitFor(() -> vp.getCurrentItem() == 0);
        click(di, R.id.img_more, R.id.sls_layout);
        assertEquals("Start Slide show", text(di, R.id.sls));
        // Waits long enough for another step; the pager must stay at 0 once the slideshow is
        // stopped.
        Thread.sleep(2200);
        idle();
        assertEquals(0, vp.getCurrentItem());
    }

    private static long timerThreads() {
        long n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" followed by a number.
            if (t.isAlive() && t.getName().startsWith("Timer-")) n++;
        }
        return n;
    }

    @Test
    public void slideshowTimerEndsWithTheScreen() throws Exception {
        // Counted before the screen opens, so timer threads left by other tests do not count.
        final long before = timerThreads();
        Intent in = tap((RecyclerView) home().findViewById(R.id.recycler_image), 0);
        ActivityController<DisplayImage> ctl = Robolectric.buildActivity(DisplayImage.class, in).setup();
        click(ctl.get(), R.id.img_more, R.id.sls_layout);
        // Destroying the screen must end its slideshow timer thread.
        ctl.pause().stop().destroy();
        waitFor(() -> timerThreads() == before);
    }

    @Test
    public void shareSendsTheFileThroughAChooser() {
        // Index 1 is Screenshot_01.png, whose file uri must be the shared stream.
        DisplayImage di = display(1);
        click(di, R.id.img_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File(d.internal, "Pictures/Screenshots/Screenshot_01.png")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setOriginalSetsTheWholeImageScaled() {
        // The oldest sample is 64 x 48.
        DisplayImage di = wallPanel();
        click(di, R.id.set_original);
        assertEquals("Set as Wallpaper", ShadowToast.getTextOfLatestToast());
        // Scaled to 1080 wide with the 4:3 shape kept: 1080 x 48 / 64 = 810.
        assertEquals(Arrays.asList(1080, 810), Arrays.asList(wallpaper().getWidth(), wallpaper().getHeight()));
    }

    /** An image the media store does not hold yet, opened from the storage browser: no dimensions, type "file". */
    @Test
    public void browserImageWithoutMediaRowShowsDetailsAndSetsWallpaper() throws Exception {
        // Copied straight to disk, so the media store has no row for it.
        FileUtils.copyFile(new File("stubs/samples/beach.jpg"), new File(d.internal, "Wide.jpg"));
        FileHome h = FileChooserTest.home(d);
        h.Other(null);
        FileChooser c = Robolectric.buildActivity(FileChooser.class, shadowOf(h).getNextStartedActivity()).setup().get();
        RecyclerView list = c.findViewById(R.id.recycler_file);
        // Wide.jpg sorts after a.txt and b.txt because case is ignored, so it is the last row of
        // the root.
        Intent in = tap(list, list.getAdapter().getItemCount() - 1);
        DisplayImage di = Robolectric.buildActivity(DisplayImage.class, in).setup().get();
        click(di, R.id.img_more, R.id.details_layout);
        assertEquals("Wide.jpg", text(di, R.id.img_name));
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER);
        click(di, R.id.details_close, R.id.img_more, R.id.wall_layout, R.id.set_original);
        assertEquals("Set as Wallpaper", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1080, 810), Arrays.asList(wallpaper().getWidth(), wallpaper().getHeight()));
    }

    @Test
    public void cropSetsTheCentreInTheScreensShape() throws Exception {
        // Each pixel encodes its own place: red is x * 4 and green is y * 5, so the crop's
        // position can be read from its corners.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                b.setPixel(x, y, Color.rgb(x * 4, y * 5, 0));
            }
        }
        // Written as PNG, which is lossless, so the pixels read back exactly even though the file
        // is named .jpg.
        try (FileOutputStream out = new FileOutputStream(new File(d.internal, "DCIM/Camera/IMG_0001.jpg"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DisplayImage di = wallPanel();
        click(di, R.id.crop);
        Intent in = shadowOf(app).getNextStartedActivity();
        assertEquals("IMG_0001.jpg", in.<NewItem>getParcelableExtra("Path").getName());
        CropImage crop = Robolectric.buildActivity(CropImage.class, in).setup().get();
        click(crop, R.id.crop_set);
        assertEquals("Set as Wallpaper", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
        Bitmap wall = wallpaper();
        // 360 x 640 screen: the 27 x 48 part from x = 18 of the 64 x 48 image
        assertEquals(Arrays.asList(27, 48), Arrays.asList(wall.getWidth(), wall.getHeight()));
        // The top-left pixel comes from x = 18, y = 0: the 27-wide strip is centred, (64 - 27) / 2
        // = 18.5, rounded down to 18.
        assertEquals(Color.rgb(18 * 4, 0, 0), wall.getPixel(0, 0));
        // The bottom-right pixel is x = 18 + 26 = 44, y = 47.
        assertEquals(Color.rgb(44 * 4, 47 * 5, 0), wall.getPixel(26, 47));
    }

    @Test
    public void deleteFromFolderGridRemovesExactlyThatImage() {
        // Row 0 of the folder tab is Camera, whose newest image, IMG_2040.jpg, is on the SD card.
        RecyclerView rv = folderTab(home());
        ActivityController<ImageFolder_fragment_main> ctl =
                Robolectric.buildActivity(ImageFolder_fragment_main.class, tap(rv, 0)).setup();
        idle();
        RecyclerView grid = ctl.get().findViewById(R.id.recycler_image_folder_main);
        DisplayImage di = Robolectric.buildActivity(DisplayImage.class, tap(grid, 0)).setup().get();
        // The folder grid is stopped, as it would be under the viewer, so resuming it later must
        // reload.
        ctl.pause().stop();
        click(di, R.id.img_delete);
        String path = new File(d.sdCard, "DCIM/Camera/IMG_2040.jpg").getPath();
        // The media row stays while the snackbar waits for confirmation.
        assertEquals(1, rows(path));
        // Confirming removes the media store row and closes the viewer.
        click(di, android.support.design.R.id.snackbar_action);
        assertEquals(0, rows(path));
        assertTrue(di.isFinishing());
        // On resume the grid reloads, lists only IMG_0001.jpg and puts it in FileDetails.
        ctl.restart().resume();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(Arrays.asList("IMG_0001.jpg"), names(new FileDetails().getDir()));
    }

    @Test
    public void folderTabReloadsAfterDelete() {
        ActivityController<ImageHome> ctl = Robolectric.buildActivity(ImageHome.class).setup();
        idle();
        Intent in = tap((RecyclerView) ctl.get().findViewById(R.id.recycler_image), 0);
        DisplayImage di = Robolectric.buildActivity(DisplayImage.class, in).setup().get();
        // The home screen is stopped while the viewer deletes, then resumed.
        ctl.pause().stop();
        click(di, R.id.img_delete, android.support.design.R.id.snackbar_action);
        ctl.restart().resume();
        RecyclerView rv = folderTab(ctl.get());
        // The Camera count drops from 2 to 1 once the home screen reloads.
        assertEquals(Arrays.asList("Camera 1 Images", "Pictures 1 Images", "Screenshots 1 Images"), folders(rv));
        assertEquals(Arrays.asList("IMG_0001.jpg"), names(tap(rv, 0).<NewItem>getParcelableArrayListExtra("ImageList")));
    }

    /** Folder rows only for what the media store holds; both tabs keep .jpg/.bmp/.png paths without "android"/"sent". */
    @Test
    public void pathFiltersAndBucketGrouping() {
        // Thirty days after a fixed time, with 1000 ms taken off before each insert, so these rows
        // are newer than the samples and stay in the order they were inserted.
        long t = 1714557600000L + 30 * 86400000L;
        // Only Holiday.JPG, map.bmp and IMG_9.jpg pass: present.png is dropped because its path
        // contains "sent", and .jpeg and .gif do not match.
        for (String p : new String[]{"Pictures/Holiday.JPG", "Pictures/scan.jpeg", "Pictures/anim.gif",
                "Pictures/present.png", "Pictures/map.bmp", "WhatsApp/Sent/IMG-1.jpg", "Android/media/wa.png",
                "Pictures/OldCamera/IMG_9.jpg"}) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, new File(d.internal, p).getPath());
            // The subtraction happens before the value is stored, so the first row is 1000 ms
            // below the start time.
            v.put(MediaStore.Images.Media.DATE_TAKEN, t -= 1000);
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        ImageHome h = home();
        tap((RecyclerView) h.findViewById(R.id.recycler_image), 0);
        // The three new rows are newest, so they come before the samples.
        List<String> all = new ArrayList<>(Arrays.asList("Holiday.JPG", "map.bmp", "IMG_9.jpg"));
        all.addAll(ALL);
        assertEquals(all, names(new FileDetails().getDir()));
        RecyclerView rv = folderTab(h);
        // Buckets are taken from every row the store holds, but the counts come from the filtered
        // images, so Sent and media show 0.
        assertEquals(Arrays.asList("Camera 2 Images", "Pictures 3 Images", "Screenshots 1 Images", "Sent 0 Images",
                "media 0 Images", "OldCamera 1 Images"), folders(rv));
        // Row 3 is the Sent folder, which opens with no images.
        Activity empty = Robolectric.buildActivity(ImageFolder_fragment_main.class, tap(rv, 3)).setup().get();
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recycler_image_folder_main)).getAdapter().getItemCount());
    }

    @Test
    public void rowWithoutPathIsSkipped() {
        // A row with a date but no DATA path, which the gallery must skip.
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATE_TAKEN, 1714557600000L);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        ImageHome h = home();
        assertEquals(Device.IMAGES, ((RecyclerView) h.findViewById(R.id.recycler_image)).getAdapter().getItemCount());
    }

    private int rows(String path) {
        // Counts the media store rows whose DATA column equals the path exactly.
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
