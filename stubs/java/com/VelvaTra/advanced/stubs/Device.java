// Stand-in (test code): the phone that a Robolectric run plays, see the class comment.
package com.VelvaTra.advanced.stubs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone a Robolectric run plays: mounted internal storage (32 GB, 10 GB free) and an SD card
 * (16 GB, 2 GB free) filled with the files of stubs/samples, their rows in the MediaStore stand-in
 * as the media scanner would make them, media info for songs and videos, and the storage
 * permission granted. Also waits for the app's AsyncTasks and takes screenshots.
 */
public class Device {
    /** Files of each kind that FileHome's scan counts. */
    public static final int SONGS = 4, IMAGES = 4, VIDEOS = 3, APKS = 2, DOCS = 5, ARCHIVES = 2;
    private static final long FIRST_DATE = 1714557600000L; // 1 May 2024, 10:00 UTC
    private static final File SAMPLES = new File("stubs/samples");

    /** Root of internal storage (Environment.getExternalStorageDirectory()). */
    public final File internal;
    /** Root of the SD card; the app finds it by cutting its files dir at the third slash. */
    public final File sdCard;
    private final AtomicInteger tasks = new AtomicInteger();
    private int filesPut;

    private Device(File internal, File sdCard) {
        this.internal = internal;
        this.sdCard = sdCard;
    }

    /**
     * Sets the device up; call it first in a test, before any activity is built.
     */
    public static Device start() throws IOException {
        // Both roots sit two levels deep, like /storage/1234-ABCD, so the app's cut finds the card.
        final Device device = new Device(Files.createTempDirectory(Paths.get("/tmp"), "emulated").toFile(),
                Files.createTempDirectory(Paths.get("/tmp"), "sdcard").toFile());
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteQuietly(device.internal);
                FileUtils.deleteQuietly(device.sdCard);
            }
        }));
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(device.internal.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(device.internal, 8388608, 2621440, 2621440);
        ShadowStatFs.registerStats(device.sdCard, 4194304, 524288, 524288);

        // Robolectric's context answers getExternalFilesDirs with one volume; the app context's
        // base is wrapped so that it names both, as a phone with a card does.
        final File[] filesDirs = {filesDir(device.internal), filesDir(device.sdCard)};
        ReflectionHelpers.setField(ContextWrapper.class, app, "mBase", new ContextWrapper(app.getBaseContext()) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return filesDirs.clone();
            }
        });

        // AsyncTasks still run on AsyncTask's own serial executor; this only counts the running ones.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                device.tasks.incrementAndGet();
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            device.tasks.decrementAndGet();
                        }
                    }
                });
            }
        });
        device.fill();
        return device;
    }

    private static File filesDir(File volume) {
        File dir = new File(volume, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files");
        dir.mkdirs();
        return dir;
    }

    private void fill() throws IOException {
        File art = put(internal, "Android/data/com.android.providers.media/albumthumbs/1001.jpg", "art.jpg");
        ContentValues album = new ContentValues();
        album.put(MediaStore.Audio.Albums.ALBUM, "City Lights");
        album.put(MediaStore.Audio.Albums.ARTIST, "Ana Lima");
        album.put(MediaStore.Audio.Albums.ALBUM_ART, art.getPath());
        insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album);
        song(internal, "Music/Morning Walk.mp3", "song.mp3", "Ana Lima", "City Lights", 2016, 215000);
        song(internal, "Music/Night Drive.mp3", "song.mp3", "Ana Lima", "City Lights", 2016, 187000);
        song(internal, "Music/Old Radio.ogg", "song.ogg", "The Tapes", "Static", 2012, 142000);
        song(sdCard, "Music/Rain.mp3", "song.mp3", "The Tapes", "Static", 2014, 98000);

        image(internal, "DCIM/Camera/IMG_0001.jpg", "beach.jpg", 64, 48);
        image(internal, "Pictures/Sunset.png", "sunset.png", 48, 48);
        image(internal, "Pictures/Screenshots/Screenshot_01.png", "screen.png", 40, 40);
        image(sdCard, "DCIM/Camera/IMG_2040.jpg", "hills.jpg", 64, 48);
        // a hidden folder: neither the scan nor the media scanner looks inside
        put(internal, "DCIM/.thumbnails/IMG_0001.jpg", "beach.jpg");

        video(internal, "DCIM/Camera/VID_0001.mp4", "clip.mp4", 320, 240, 12000);
        video(internal, "Movies/Holiday.3gp", "clip.3gp", 176, 144, 30000);
        video(sdCard, "Movies/Trip.mkv", "clip.mkv", 640, 360, 65000);

        put(internal, "Download/Notes.apk", "notes.apk");
        put(sdCard, "Apps/Notes-old.apk", "notes.apk");
        put(internal, "Documents/notes.txt", "notes.txt");
        put(internal, "Documents/report.pdf", "report.pdf");
        put(internal, "Documents/letter.docx", "letter.docx");
        put(internal, "Documents/slides.ppt", "slides.ppt");
        put(sdCard, "Documents/budget.xls", "budget.xls");
        put(internal, "Download/photos.zip", "photos.zip");
        put(sdCard, "Backup/old.rar", "old.rar");
    }

    /**
     * Copies a sample onto a volume; each file is dated a day after the one before.
     */
    private File put(File volume, String path, String sample) throws IOException {
        File file = new File(volume, path);
        FileUtils.copyFile(new File(SAMPLES, sample), file);
        file.setLastModified(FIRST_DATE + 86400000L * filesPut++);
        return file;
    }

    private ContentValues row(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName().substring(0, file.getName().lastIndexOf('.')));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        return values;
    }

    private void insert(Uri uri, ContentValues values) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    private void song(File volume, String path, String sample, String artist, String album, int year,
                      int duration) throws IOException {
        File file = put(volume, path, sample);
        ContentValues values = row(file);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.YEAR, year);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
    }

    private void image(File volume, String path, String sample, int width, int height) throws IOException {
        File file = put(volume, path, sample);
        ContentValues values = row(file);
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void video(File volume, String path, String sample, int width, int height, int duration)
            throws IOException {
        File file = put(volume, path, sample);
        ContentValues values = row(file);
        values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Video.Media.WIDTH, width);
        values.put(MediaStore.Video.Media.HEIGHT, height);
        values.put(MediaStore.Video.Media.DURATION, duration);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /**
     * Runs the main looper until every AsyncTask started so far (and any they start) has finished
     * and its result has been delivered.
     */
    public void settle() {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (tasks.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (tasks.get() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError(tasks.get() + " AsyncTasks still running after 20 s");
    }

    /**
     * Draws the activity's window into target/NAME.png (real pixels need
     * {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)}). A first pass starts the views' pending
     * animations (the fade-ins); the clock then moves past them before the drawn pass.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bitmap.eraseColor(0);
        decor.draw(new Canvas(bitmap));
        File out = new File("target", name + ".png");
        OutputStream os = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
        }
        return out;
    }
}
