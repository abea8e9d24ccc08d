/*
 * Counts the device's files by kind, shows used and free space for internal storage and an SD
 * card, and opens a gallery screen for each kind of file. When the intent's entry extra is
 * "first", onCreate queues FileScanOperation, whose start() walks the storage trees through
 * scanDirectory and addAllFiles, raising counters and storing lists in fd. It then queues
 * SongFetchOperation, whose four MediaStore queries store songs, albums, artists and video folders
 * in fd. For any other entry value, the root, SD root and counts are read back from fd's getters
 * and no scan runs. The memory methods leave KiB strings in total_size and available_size, which
 * their callers parse right after each call, and the media methods share data, dir and bucket as
 * scratch fields.
 */
package com.VelvaTra.advanced.Main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.VelvaTra.advanced.FileChooser;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.ImageGallery.ImageHome;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.OthersAll.ApkGallery;
import com.VelvaTra.advanced.OthersAll.ArchiveGallery;
import com.VelvaTra.advanced.OthersAll.DocGallery;
import com.VelvaTra.advanced.R;
import com.VelvaTra.advanced.SongTotal.SongHome;
import com.VelvaTra.advanced.VideoGallery.VideoHome;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FileHome extends AppCompatActivity {
    RelativeLayout activity_file_home;
    Toolbar toolbar;
    RelativeLayout mProgress;
    TextView count_song, count_image,
            count_apk,
            count_doc,
            count_archive, count_video;
    /**
     * Root of internal shared storage. start() or fd sets it, and the memory figures are computed
     * from it.
     */
    private File currentDir;
    RelativeLayout sdcard_layout;
    RelativeLayout home_layout, main_layout;
    TextView memory_free, sdmemory_free;
    /**
     * total_size and available_size hold the most recent StatFs result in KiB as decimal strings,
     * written as a side effect of the two memory methods. The new_ and sd_new_ strings hold the
     * readable labels those methods return.
     */
    String total_size, new_available_size,
            new_total_size,sd_new_available_size,
            sd_new_total_size,entry,
            available_size;
    ProgressBar memorySeekbar,sdMemorySeekbar;
    /**
     * Loading panel, shown while the first scan runs and faded out in
     * FileScanOperation.onPostExecute.
     */
    RelativeLayout load_view;
    FileDetails fd;
    /**
     * Share of the volume in use, from 0 to 100, computed as a double and floored before it is
     * shown.
     */
    double used_memory,sd_used_memory;
    TextView used_memory_percent,sdused_memory_percent;
    /**
     * Stays null when start() finds no second storage volume. A null value hides sdcard_layout.
     */
    private File SdcardDir = null;
    String TAG = "FileHome";
    /**
     * Maps an album name, artist name or video folder name to its items. Each media method
     * replaces it with a new map before filling it.
     */
    Map<String, ArrayList<NewItem>> dir;
/**
 * Item list currently being built. It is reassigned to a new list rather than cleared, so lists
 * already handed to fd keep their contents.
 */
ArrayList<NewItem> data;
    ArrayList<NewItem> dir_all;
    Map<String, ArrayList<NewItem>> folder_data;
    ArrayList<NewItem> folder_image;
    ArrayList<String> folder_name;
    /**
     * These lists grow by one NewItem for each matching file during the scan, and the same list
     * object is passed to fd after every add.
     */
    ArrayList<NewItem> arc_dir = null;
    ArrayList<NewItem> doc_dir = null;
    ArrayList<NewItem> apk_dir = null;
    /**
     * The counters start at zero and only addAllFiles raises them, so one call of start() yields
     * the totals for both volumes together.
     */
    int count_musicFile = 0;
    int count_imageFile = 0;
    int count_otherFile = 0;
    int count_apkFile = 0;
    int count_docFile = 0;
    int count_arcFile = 0;
    int count_videoFile = 0;
    /**
     * Names whose tracks or videos the current media method has already fetched, checked with
     * contains before another inner query is made.
     */
    ArrayList<String> bucket = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_home);
        home_layout = findViewById(R.id.home_layout);
        main_layout = findViewById(R.id.main_layout);
        Log.d(TAG, "onCreate:   ");
        // init binds every view and creates fd and the item lists, so it must run before either
        // branch below touches them.
        init();
        entry = getIntent().getStringExtra("entry");
        // The comparison ignores case, so "First" also starts a scan. Any other value takes the
        // branch that reads stored results from fd.
        if (entry.equalsIgnoreCase("first")) {
            load_view.setVisibility(View.VISIBLE);
            // Both tasks go through AsyncTask.execute, which runs tasks one at a time in
            // submission order. The media queries therefore start only after the file scan in
            // FileScanOperation has finished. SongRefreshOperation joins the same queue, which keeps
            // the tasks from touching data, dir and bucket at the same time.
            new FileScanOperation().execute("");
            new SongFetchOperation().execute("");
        } else {
         // Nothing is scanned on this path. The root, SD root and counts come from fd's getters
         // instead.
         currentDir = fd.getInternalfile();
            activity_file_home.setVisibility(View.VISIBLE);
            //memory
            new_total_size = getTotalExternalMemorySize(currentDir);
            new_available_size = getAvailableExternalMemorySize(currentDir);
            memory_free.setText(new_available_size + " / " + new_total_size + " available");
            // The bar works in KiB because ProgressBar takes an int, and a byte count above
            // 2147483647 would make parseInt throw on any volume larger than 2 GiB.
            memorySeekbar.setMax(Integer.parseInt(total_size));
            memorySeekbar.setProgress((Integer.parseInt(total_size) - Integer.parseInt(available_size)));
            // Example: total 67108864 KiB and available 16777216 KiB give 50331648 used. Dividing
            // by the total gives 0.75, which becomes 75.0. The int difference is widened to
            // double, so the division keeps its fraction.
            used_memory = Integer.parseInt(total_size) - Integer.parseInt(available_size);
            used_memory = used_memory / Integer.parseInt(total_size);
            used_memory = used_memory * 100;
            // The test is strictly greater than 75, so exactly 75 % keeps the default colour.
            if (used_memory > 75) {
                memorySeekbar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            }
            // Flooring comes after the colour test, so 75.6 turns the bar red yet shows as "75.0 %
            // used". The double concatenation always keeps the ".0".
            used_memory = Math.floor(used_memory);
            used_memory_percent.setText(used_memory + " % used");

               //  get total count of file in phone
            count_musicFile = fd.getCount_music();
            count_imageFile = fd.getCount_image();
            count_apkFile = fd.getCount_apk();
            count_docFile = fd.getCount_doc();
            count_arcFile = fd.getCount_arc();
            count_videoFile = fd.getCount_video();

            count_song.setText(count_musicFile + " Items");
            count_image.setText(count_imageFile + " Items");
            count_apk.setText(count_apkFile + " Items");
            count_doc.setText(count_docFile + " Items");
            count_archive.setText(count_arcFile + " Items");
            count_video.setText(count_videoFile + " Items");

            SdcardDir = fd.getSdcardFile();
            if (SdcardDir != null) {
                //sdcard memory
                sd_new_total_size = getTotalExternalMemorySize(SdcardDir);
                sd_new_available_size = getAvailableExternalMemorySize(SdcardDir);
                sdmemory_free.setText(sd_new_available_size + " / " + sd_new_total_size + " available");
                sdMemorySeekbar.setMax(Integer.parseInt(total_size));
                sdMemorySeekbar.setProgress((Integer.parseInt(total_size) - Integer.parseInt(available_size)));
                sd_used_memory = Integer.parseInt(total_size) - Integer.parseInt(available_size);
                sd_used_memory = sd_used_memory / Integer.parseInt(total_size);
                sd_used_memory = sd_used_memory * 100;
                if (sd_used_memory > 75) {
                    sdMemorySeekbar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                }
                sd_used_memory = Math.floor(sd_used_memory);
                sdused_memory_percent.setText(sd_used_memory + " % used");


            }else
            {
                // Without a card the whole SD panel is removed from layout, not just left blank.
                sdcard_layout.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Runs on the background thread of FileScanOperation. It finds the SD volume root, then scans
     * internal storage and the card one after the other, adding to the same counters.
     */
    public void start() {
        // getExternalFilesDirs returns one app-specific directory per storage volume, and the
        // first entry is the primary shared storage.
        File[] Dirs = ContextCompat.getExternalFilesDirs(getApplicationContext(), null);

        // Index 1 is the SD card; the entry is missing without a card and null while it is unavailable.
        if (Dirs.length > 1 && Dirs[1] != null) {
            // Keeps the path up to its third slash, which is the volume root. Example:
            // "/storage/1A2B-3C4D/Android/data/app/files" gives firstOpen 0 and ends the substring
            // just after "1A2B-3C4D", yielding "/storage/1A2B-3C4D/".
            String pathSD = Dirs[1].toString();

            int firstOpen = pathSD.indexOf("/");
            int second = pathSD.indexOf("/", firstOpen + 1);
            int thirdOpen = pathSD.indexOf("/", second + 1);
            String filename = pathSD.substring(firstOpen, (thirdOpen + 1));
            SdcardDir = new File(filename);
        }
        // Internal storage is scanned only when it is mounted. The SD scan below depends only on
        // SdcardDir having been set.
        currentDir = Environment.getExternalStorageDirectory();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Scan internal storage

            fd.setInternalfile(currentDir);
            scanDirectory(currentDir);
        }
        if (SdcardDir != null) {

            fd.setSdcardFile(SdcardDir);
            scanDirectory(SdcardDir);
        }
    }

    /**
     * Binds views, creates empty item lists and a fresh FileDetails, and installs the toolbar.
     * Every call replaces fd, so values stored earlier through this activity's fd are not carried
     * over.
     */
    public void init() {
        load_view = findViewById(R.id.load_view);
        activity_file_home = findViewById(R.id.activity_file_home);
        count_song = findViewById(R.id.count_song);
        count_image = findViewById(R.id.count_image);
        count_apk = findViewById(R.id.count_apk);
        count_doc = findViewById(R.id.count_doc);
        count_archive = findViewById(R.id.count_archive);
        count_video = findViewById(R.id.count_video);
        //memory
        memory_free = findViewById(R.id.memory_free);
        memorySeekbar = findViewById(R.id.MemorySeekbar);
        used_memory_percent = findViewById(R.id.used_memory_percent);
        arc_dir = new ArrayList<NewItem>();
        doc_dir = new ArrayList<NewItem>();
        apk_dir = new ArrayList<NewItem>();
        fd = new FileDetails();
        sdcard_layout = findViewById(R.id.sdcard_layout);
        sdmemory_free = findViewById(R.id.sdmemory_free);
        sdMemorySeekbar = findViewById(R.id.sdMemorySeekbar);
        sdused_memory_percent = findViewById(R.id.sdused_memory_percent);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("File Manager");
        toolbar.setTitleTextColor(Color.WHITE);
        // Making the toolbar the action bar is what lets onCreateOptionsMenu place the refresh
        // item on it.
        setSupportActionBar(toolbar);
        mProgress=findViewById(R.id.refresh_progressbar);
    }

    /**
     * Depth-first walk that hands every regular file to addAllFiles. A directory whose name starts
     * with "." is skipped together with its whole subtree. listFiles returns null for an
     * unreadable directory, and such directories are passed over.
     */
    private void scanDirectory(File directory) {
        if (directory != null && !directory.getName().startsWith(".")) {
            File[] listFiles = directory.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File file : listFiles) {
                    if (file.isDirectory()) {
                        scanDirectory(file);
                    } else {
                        addAllFiles(file);
                    }
                }
            }
        }
    }

    /**
     * Each group below is tested on its own, so one file can raise several counters. For example,
     * "/Music/song.mp3.zip" counts as audio because the audio test looks for a substring, and it
     * also counts as an archive.
     */
    public void addAllFiles(File file) {
        // Raised for every file, whatever its kind.
        count_otherFile++;
        // Audio is matched anywhere in the lower-cased full path, while the other groups test how
        // the name or path ends.
        if (file.getPath().toLowerCase().contains(".aac") ||
                file.getPath().toLowerCase().contains(".flac") ||
                file.getPath().toLowerCase().contains(".m4a") ||
                file.getPath().toLowerCase().contains(".mp3")

                ||
                file.getPath().toLowerCase().contains(".ogg") ||
                file.getPath().toLowerCase().contains(".wav")
                ) {
            count_musicFile++;
            // fd is updated after each increment, so it always holds the running total.
            fd.setCount_music(count_musicFile);
        }
// Images must end in .jpg, .bmp or .png, and the lower-cased path must not contain "android" or
// "sent" anywhere. A file under "/Pictures/Sent/" or in any "Android" folder is therefore left
// out.
if ((file.getPath().toLowerCase().endsWith(".jpg") ||
        file.getPath().toLowerCase().endsWith(".bmp") ||
                file.getPath().toLowerCase().endsWith(".png"))
        &&
                !file.getPath().toLowerCase().contains("android") &&
                        !file.getPath().toLowerCase().contains("sent")){
    count_imageFile++;
    fd.setCount_image(count_imageFile);
}

        if (file.getPath().toLowerCase().endsWith(".apk")) {
            count_apkFile++;
            fd.setCount_apk(count_apkFile);
            // Only APKs, documents and archives get item lists. Audio, images and videos are only
            // counted here.
            addApkToList(file);
        }
        // Document and archive tests use the file name, so folder names play no part in matching
        // them.
        if (file.getName().toLowerCase().endsWith(".txt") ||
                file.getName().toLowerCase().endsWith(".doc") ||
                file.getName().toLowerCase().endsWith(".docx") ||
                file.getName().toLowerCase().endsWith(".pdf") ||

                file.getName().toLowerCase().endsWith(".ppt") ||
                file.getName().toLowerCase().endsWith(".pptx") ||

                file.getName().toLowerCase().endsWith(".xls") ||
                file.getName().toLowerCase().endsWith(".xlsx") ) {
            count_docFile++;
            fd.setCount_doc(count_docFile);
            addDocToList(file);
        }
        if (file.getName().toLowerCase().endsWith(".7z") ||
                file.getName().toLowerCase().endsWith(".rar") ||
                file.getName().toLowerCase().endsWith(".zip")) {
            count_arcFile++;
            fd.setCount_arc(count_arcFile);
            addArcToList(file);
        }
        if (file.getName().toLowerCase().endsWith(".3gp") ||
                file.getName().toLowerCase().endsWith(".mkv") ||
                file.getName().toLowerCase().endsWith(".mp4") ||

                file.getName().toLowerCase().endsWith(".webm") ||
                file.getName().toLowerCase().endsWith(".wmv")
                ) {
            // Videos are counted only, and their item lists come from getVideoData instead.
            count_videoFile++;
            fd.setCount_video(count_videoFile);

        }
    }

    /**
     * Builds one list item holding the path, the name, a size label from Formatter.formatFileSize
     * and the last-modified date as dd/MM/yyyy. A file that has vanished reports lastModified 0,
     * which formats as the epoch date.
     */
    private void addApkToList(File file) {

        NewItem ni = new NewItem();
        ni.setPath(file.getPath());
        ni.setName(file.getName());

        ni.setData(Formatter.formatFileSize(this, file.length()));
        ni.setDate(new SimpleDateFormat("dd/MM/yyyy").format(new Date(file.lastModified())));
        apk_dir.add(ni);

        fd.setApk_dir(apk_dir);
    }

    /**
     * Builds the same kind of item as addApkToList, but into doc_dir, and passes that list to fd.
     */
    private void addDocToList(File file) {

        NewItem ni = new NewItem();
        ni.setPath(file.getPath());
        ni.setName(file.getName());

        ni.setData(Formatter.formatFileSize(this, file.length()));
        ni.setDate(new SimpleDateFormat("dd/MM/yyyy").format(new Date(file.lastModified())));
        doc_dir.add(ni);

        fd.setDoc_dir(doc_dir);
    }

    /**
     * Builds the same kind of item as addApkToList, but into arc_dir, and passes that list to fd.
     */
    private void addArcToList(File file) {

        NewItem ni = new NewItem();
        ni.setPath(file.getPath());
        ni.setName(file.getName());

        ni.setData(Formatter.formatFileSize(this, file.length()));
        ni.setDate(new SimpleDateFormat("dd/MM/yyyy").format(new Date(file.lastModified())));
        arc_dir.add(ni);

        fd.setArc_dir(arc_dir);
    }

    /**
     * Opens SongHome only when the scan counted at least one audio file, forwarding the entry
     * extra. finish() removes this screen, so going back from SongHome does not return here.
     */
    public void Mpthree(View v) {
        if (count_musicFile > 0) {
            Intent in = new Intent(FileHome.this, SongHome.class);
            in.putExtra("entry", entry);
            startActivity(in);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "You have no mp3 file to view", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same count-then-open pattern for images, without forwarding the entry extra.
     */
    public void Image(View v) {
        if (count_imageFile > 0) {
            Intent in = new Intent(FileHome.this, ImageHome.class);
            startActivity(in);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "You have no image file to view", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the folder browser with no count check. The "type" extra selects internal storage, and
     * SdCard passes "sdcard" instead.
     */
    public void Other(View v) {
        Intent in = new Intent(FileHome.this, FileChooser.class);
        in.putExtra("type", "internal");
        startActivity(in);
        finish();
    }

    public void SdCard(View v) {
        Intent in = new Intent(FileHome.this, FileChooser.class);
        in.putExtra("type", "sdcard");
        startActivity(in);
        finish();
    }

    /**
     * Each of the gallery handlers below opens its screen only when its counter is above zero, and
     * shows a toast otherwise.
     */
    public void Apk(View v) {
        if (count_apkFile > 0) {
            Intent in = new Intent(FileHome.this, ApkGallery.class);
            startActivity(in);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "You have no apk file to view", Toast.LENGTH_SHORT).show();
        }
    }

    public void Documents(View v) {
        if (count_docFile > 0) {
            Intent in = new Intent(FileHome.this, DocGallery.class);
            startActivity(in);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "You have no documents to view to view", Toast.LENGTH_SHORT).show();
        }
    }

    public void Archive(View v) {

        if (count_arcFile > 0) {
            Intent in = new Intent(FileHome.this, ArchiveGallery.class);
            startActivity(in);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "You have no archive file to view", Toast.LENGTH_SHORT).show();
        }
    }

    public void Video(View v) {
        if (count_videoFile > 0) {
            Intent in = new Intent(FileHome.this, VideoHome.class);
            startActivity(in);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "You have no video file to view", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros: 1.5 gives "1.5" and 2.0 gives
     * "2".
     */
    public static String floatForm(double d) {
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Uses 1024-based steps and picks the largest unit that does not exceed the size. For example,
     * 1536 gives "1.5 KB" and 68719476736 gives "64 GB". Any size below 1024, including 0 and
     * negatives, is shown in bytes.
     */
    public static String bytesToHuman(long size) {
        long Kb = 1 * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        if (size < Kb) return floatForm(size) + " byte";
        if (size >= Kb && size < Mb) return floatForm((double) size / Kb) + " KB";
        if (size >= Mb && size < Gb) return floatForm((double) size / Mb) + " MB";
        if (size >= Gb && size < Tb) return floatForm((double) size / Gb) + " GB";
        if (size >= Tb && size < Pb) return floatForm((double) size / Tb) + " TB";
        if (size >= Pb && size < Eb) return floatForm((double) size / Pb) + " PB";
        if (size >= Eb) return floatForm((double) size / Eb) + " EB";

        return "???";
    }

    /**
     * Total size of the volume holding the given path, from block size times block count, both as
     * long so the product cannot overflow int. Example: 4096 × 16777216 = 68719476736 bytes, so
     * total_size becomes "67108864" and the method returns "64 GB".
     */
    public String getTotalExternalMemorySize(File currentDir) {
        StatFs stat = new StatFs(currentDir.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        total_size = Long.toString(totalBlocks * blockSize / 1024);
        return bytesToHuman(totalBlocks * blockSize);
    }

    /**
     * Counts only the blocks open to ordinary apps, as StatFs.getAvailableBlocks does. Integer
     * division to KiB drops any remainder below 1024 bytes before the value reaches
     * available_size.
     */
    public String getAvailableExternalMemorySize(File currentDir) {
        StatFs stat = new StatFs(currentDir.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        available_size = Long.toString(availableBlocks * blockSize / 1024);
        return bytesToHuman(availableBlocks * blockSize);
    }


    /**
     * Removes the view from layout and attaches a 500 ms fade to zero alpha. fillAfter holds the
     * last frame, and the end listener clears the animation from the view.
     */
    public void ViewGone(final RelativeLayout relativeLayout) {
        relativeLayout.setVisibility(View.GONE);
        final AlphaAnimation fadeoutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeoutAnimation.setDuration(500);
        fadeoutAnimation.setFillAfter(true);
        fadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relativeLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }
        });
        relativeLayout.setAnimation(fadeoutAnimation);
    }

    /**
     * Mirror of ViewGone: the view becomes VISIBLE and fades from zero to full alpha over 500 ms.
     */
    public void ViewVisible(final RelativeLayout relativeLayout) {
        relativeLayout.setVisibility(View.VISIBLE);
        final AlphaAnimation fadeinAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeinAnimation.setDuration(500);
        fadeinAnimation.setFillAfter(true);
        fadeinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relativeLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }
        });
        relativeLayout.setAnimation(fadeinAnimation);
    }


    /**
     * finishAffinity closes this activity and those below it in the task with the same affinity,
     * so back leaves the app instead of returning to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    /**
     * Reads every audio row sorted by display name, keeps rows whose path contains one of seven
     * extensions (including .mp4, unlike the file scan), and passes the resulting list to fd as
     * the full song list.
     */
    public void getAllData()
    {
        data = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME};
        String orderBy = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null,
                null, orderBy);
        // Column indices are looked up once, outside the loop, and reused for every row.
        int columnIndex_id = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
        int columnIndex_Data = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        int columnIndex_Year = cursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
        int columnIndex_Size = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
        int columnIndex_Name = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
        int columnIndex_Artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            NewItem ni = new NewItem();
            String path = cursor.getString(columnIndex_Data);

            if ( path.toLowerCase().contains(".aac") ||
                    path.toLowerCase().contains(".flac") ||
                    path.toLowerCase().contains(".m4a") ||
                    path.toLowerCase().contains(".mp3") ||

                    path.toLowerCase().contains(".mp4") ||
                    path.toLowerCase().contains(".ogg")||
                    path.toLowerCase().contains(".wav")
                    ) {
                ni.setId(cursor.getString(columnIndex_id));
                ni.setPath(cursor.getString(columnIndex_Data));
                ni.setName(cursor.getString(columnIndex_Name));
                ni.setArtist_name(cursor.getString(columnIndex_Artist));
                ni.setAlbum_year(cursor.getString(columnIndex_Year));
                ni.setData(Formatter.formatFileSize(this,
                        cursor.getLong(columnIndex_Size)));
                data.add(ni);
            }

        }
// Later methods assign new lists to data rather than clearing it, so the list handed to fd here
// keeps its contents.
fd.setSong_all(data);
        cursor.close();

    }

    /**
     * The outer query returns one album name per track, so a name repeats once for each of its
     * tracks. Each name gets an inner query for its tracks, and the kept tracks are stored in dir
     * under the lower-cased name.
     */
    public void getAlbumData() {

        bucket = new ArrayList<>();
        dir = new HashMap<>();

        String[] projection = {
                MediaStore.Audio.AudioColumns.ALBUM};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null,
                null, null);
        int columnIndex_Name = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            // Lower-casing merges names that differ only in letter case, such as "Hits" and
            // "HITS", into one key.
            String bucket_item=cursor.getString(columnIndex_Name).toLowerCase();

            // A new list for each outer row. dir.put with an existing key replaces the list stored
            // earlier for that key.
            data = new ArrayList<>();
            // This branch runs while no name is recorded yet, that is, until the first inner query
            // keeps at least one track.
            if (bucket.isEmpty() ) {
                String[] projection1 = {
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.AudioColumns.ALBUM_ID};
                // LIKE with the key alone matches the album's own name, so "hits" does not pull in
                // tracks from "greatest hits". A "%" or "_" inside a name still acts as a wildcard.
                // SQLite's LIKE ignores ASCII case, which suits the lower-cased key.
                String selection = MediaStore.Audio.Media.ALBUM + "  LIKE ?";
                String[] selectionArgs = new String[]{bucket_item};
                Cursor cursor1 = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection1, selection,
                        selectionArgs, null);
                if (cursor1.getCount()!=0)
                {
                    for (int j = 0; j < cursor1.getCount(); j++) {
                        NewItem new_Item = new NewItem();
                        cursor1.moveToPosition(j);
                        String path=cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA));
                        // The same extension filter as getAllData, so album lists hold only tracks
                        // that the full song list would also hold.
                        if ( path.toLowerCase().contains(".aac") ||
                                path.toLowerCase().contains(".flac") ||
                                path.toLowerCase().contains(".m4a") ||
                                path.toLowerCase().contains(".mp3") ||

                                path.toLowerCase().contains(".mp4") ||
                                path.toLowerCase().contains(".ogg")||
                                path.toLowerCase().contains(".wav")
                                ) {
                            new_Item.setPath(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA)));
                            new_Item.setData(Formatter.formatFileSize(this,
                                    cursor1.getLong(cursor1.getColumnIndex(MediaStore.Audio.Media.SIZE))));
                            new_Item.setId(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)));
                            new_Item.setName(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                            new_Item.setAlbum_year(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.YEAR)));
                            new_Item.setArtist_name(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                            bucket.add(bucket_item);
                            data.add(new_Item);
                            // Putting the same list on every pass leaves the key mapped to the
                            // list that holds all of the album's kept tracks.
                            dir.put(bucket_item, data);
                        }

                    }
                }
                cursor1.close();
            }
           else if (!bucket.contains(bucket_item))
            {
                String[] projection1 = {
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.AudioColumns.ALBUM_ID};
                String selection = MediaStore.Audio.Media.ALBUM + "  LIKE ?";
                String[] selectionArgs = new String[]{bucket_item};
                Cursor cursor1 = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection1, selection,
                        selectionArgs, null);
                if (cursor1.getCount()!=0)
                {

                    for (int j = 0; j < cursor1.getCount(); j++) {
                        NewItem new_Item = new NewItem();
                        cursor1.moveToPosition(j);
                        String path=cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA));
                        if ( path.toLowerCase().contains(".aac") ||
                                path.toLowerCase().contains(".flac") ||
                                path.toLowerCase().contains(".m4a") ||
                                path.toLowerCase().contains(".mp3") ||

                                path.toLowerCase().contains(".mp4") ||
                                path.toLowerCase().contains(".ogg")||
                                path.toLowerCase().contains(".wav")
                                ) {
                            new_Item.setPath(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA)));
                            new_Item.setData(Formatter.formatFileSize(this,
                                    cursor1.getLong(cursor1.getColumnIndex(MediaStore.Audio.Media.SIZE))));
                            new_Item.setId(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)));
                            new_Item.setName(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                            new_Item.setAlbum_year(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.YEAR)));
                            new_Item.setArtist_name(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ARTIST)));

                            data.add(new_Item);
                            dir.put(bucket_item, data);
                        }

                    }
                }
                cursor1.close();



        }


        }
      // The map goes to fd after the loop, so fd sees only the finished grouping.
      fd.setSong_album(dir);
        cursor.close();
    }

    /**
     * Same shape as getAlbumData, keyed by artist name. Unlike that method, the key keeps the case
     * MediaStore returns, and each artist's tracks are ordered by YEAR ascending.
     */
    public void getArtistData() {

        bucket = new ArrayList<>();
        dir = new HashMap<>();

        String[] projection = {
                MediaStore.Audio.AudioColumns.ARTIST};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null,
                null, null);
        int columnIndex_Name = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String bucket_item=cursor.getString(columnIndex_Name);

            data = new ArrayList<>();
            if (bucket.isEmpty() ) {
                String[] projection1 = {
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.YEAR,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.AudioColumns.ALBUM_ID};
                String orderBy = MediaStore.Audio.Media.YEAR + " ASC";
                // The artist name is bound as a LIKE argument, so the name alone forms the whole
                // pattern.
                String selection = MediaStore.Audio.Media.ARTIST + "  LIKE ?";
                String[] selectionArgs = new String[]{bucket_item};
                Cursor cursor1 = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection1, selection,
                        selectionArgs, orderBy);
                if (cursor1.getCount()!=0)
                {
                    for (int j = 0; j < cursor1.getCount(); j++) {
                        NewItem new_Item = new NewItem();
                        cursor1.moveToPosition(j);
                        String path=cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA));
                        if ( path.toLowerCase().contains(".aac") ||
                                path.toLowerCase().contains(".flac") ||
                                path.toLowerCase().contains(".m4a") ||
                                path.toLowerCase().contains(".mp3") ||

                                path.toLowerCase().contains(".mp4") ||
                                path.toLowerCase().contains(".ogg")||
                                path.toLowerCase().contains(".wav")
                                ) {
                            new_Item.setPath(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA)));
                            new_Item.setData(Formatter.formatFileSize(this,
                                    cursor1.getLong(cursor1.getColumnIndex(MediaStore.Audio.Media.SIZE))));
                            new_Item.setId(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)));
                            new_Item.setName(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                            new_Item.setAlbum_year(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.YEAR)));
                            new_Item.setArtist_name(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                            // bucket.add runs once for each kept track on this branch. Later
                            // membership checks give the same result whether a name appears once
                            // or several times.
                            bucket.add(bucket_item);
                            data.add(new_Item);
                            dir.put(bucket_item, data);
                        }

                    }
                }
                cursor1.close();
            }
            else if (!bucket.contains(bucket_item))
            {
                String[] projection1 = {
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.YEAR,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DISPLAY_NAME,MediaStore.Audio.AudioColumns.ALBUM_ID};
                String orderBy = MediaStore.Audio.Media.YEAR + " ASC";
                String selection = MediaStore.Audio.Media.ARTIST + "  LIKE ?";
                String[] selectionArgs = new String[]{bucket_item};
                Cursor cursor1 = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection1, selection,
                        selectionArgs, orderBy);
                if (cursor1.getCount()!=0)
                {

                    for (int j = 0; j < cursor1.getCount(); j++) {
                        NewItem new_Item = new NewItem();
                        cursor1.moveToPosition(j);
                        String path=cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA));
                        if ( path.toLowerCase().contains(".aac") ||
                                path.toLowerCase().contains(".flac") ||
                                path.toLowerCase().contains(".m4a") ||
                                path.toLowerCase().contains(".mp3") ||

                                path.toLowerCase().contains(".mp4") ||
                                path.toLowerCase().contains(".ogg")||
                                path.toLowerCase().contains(".wav")
                                ) {
                            new_Item.setPath(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DATA)));
                            new_Item.setData(Formatter.formatFileSize(this,
                                    cursor1.getLong(cursor1.getColumnIndex(MediaStore.Audio.Media.SIZE))));
                            new_Item.setId(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)));
                            new_Item.setName(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                            new_Item.setAlbum_year(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.YEAR)));
                            new_Item.setArtist_name(cursor1.getString(cursor1.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                            // The guard keeps this branch from adding the name more than once.
                            if (!bucket.contains(bucket_item))
                                bucket.add(bucket_item);
                            data.add(new_Item);
                            dir.put(bucket_item, data);
                        }

                    }
                }
                cursor1.close();



            }


        }
        // The map is handed to fd once the loop ends.
        fd.setSong_artist(dir);
        cursor.close();
    }

    /**
     * Groups videos by their folder name from BUCKET_DISPLAY_NAME. Each name is added to bucket
     * before its inner query, so every folder is queried once however many rows repeat it.
     */
    public void getVideoData() {

        bucket = new ArrayList<>();
        dir = new HashMap<>();

        String[] projection = {
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null,
                null, null);
        int columnIndex_Name = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String bucket_item=cursor.getString(columnIndex_Name);
            data = new ArrayList<>();
                if (bucket.isEmpty()) {
                    // The name is recorded before querying, so a later row from a folder with no
                    // matching videos is still skipped.
                    bucket.add(bucket_item);
                    String[] projection1 = {
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media.DATE_MODIFIED,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.DURATION};
                    // Only this bucket's own videos. A row without a bucket (null) matches none.
                    String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
                    String[] selectionArgs = new String[]{String.valueOf(bucket_item)};
                    Cursor cursor1 = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection1, selection,
                            selectionArgs, null);

                    if (cursor1.getCount() != 0) {
                        for (int j = 0; j < cursor1.getCount(); j++) {
                            NewItem new_Item = new NewItem();
                            cursor1.moveToPosition(j);
                            String path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media.DATA));
                            new_Item.setId(cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media._ID)));
                            new_Item.setName(cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                            new_Item.setPath(path);
                            new_Item.setData(Formatter.formatFileSize(this,
                                    cursor1.getLong(cursor1.getColumnIndex(MediaStore.Video.Media.SIZE))));
                            // A new formatter for each row turns the second-based dates, once
                            // multiplied to milliseconds, into dd/MM/yyyy strings.
                            SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");

                            // MediaStore dates are in seconds
                            new_Item.setDate_create(formater.format(new Date(cursor1.getLong(cursor1.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)) * 1000L)));
                            new_Item.setDate(formater.format(new Date(cursor1.getLong(cursor1.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)) * 1000L)));


                            // Height and width are read as strings. Duration is read as a long and
                            // kept as MediaStore gives it, in milliseconds.
                            new_Item.setImage_height(cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                            new_Item.setImage_width(cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                            new_Item.setVideo_duration(cursor1.getLong(cursor1.getColumnIndex(MediaStore.Video.Media.DURATION)));
                            data.add(new_Item);
                            dir.put(bucket_item, data);
                        }
                    }
                    cursor1.close();
                }
             else if (!bucket.contains(bucket_item))
                {
                    // Same steps as the branch above, for each later folder name not yet in
                    // bucket.
                    bucket.add(bucket_item);
                    String[] projection1 = {
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media.DATE_MODIFIED,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.DURATION};
                    String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
                    String[] selectionArgs = new String[]{String.valueOf(bucket_item)};
                    Cursor cursor1 = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection1, selection,
                            selectionArgs, null);

                    if (cursor1.getCount() != 0) {
                        for (int j = 0; j < cursor1.getCount(); j++) {
                            NewItem new_Item = new NewItem();
                            cursor1.moveToPosition(j);
                            String path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media.DATA));
                            new_Item.setId(cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media._ID)));
                            new_Item.setName(cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                            new_Item.setPath(path);
                            SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
                            new_Item.setDate_create(formater.format(new Date(cursor1.getLong(cursor1.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)) * 1000L)));
                            new_Item.setDate(formater.format(new Date(cursor1.getLong(cursor1.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)) * 1000L)));
                            new_Item.setData(Formatter.formatFileSize(this,
                                    cursor1.getLong(cursor1.getColumnIndex(MediaStore.Video.Media.SIZE))));
                            new_Item.setImage_height(cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                            new_Item.setImage_width(cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                            new_Item.setVideo_duration(cursor1.getLong(cursor1.getColumnIndex(MediaStore.Video.Media.DURATION)));
                            data.add(new_Item);
                            dir.put(bucket_item, data);
                        }
                    }
                    cursor1.close();
                }


        }
        // The folder-to-videos map becomes the video data that fd hands out.
        fd.setVideo_all(dir);
        cursor.close();
    }
    /**
     * Adds menu_home to the toolbar. Returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh rebuilds only the MediaStore data in fd. File counts, lists and memory figures
        // from the scan stay as they were.
        if (item.getItemId() == R.id.action_refresh) {

            mProgress.setVisibility(View.VISIBLE);
            new SongRefreshOperation().execute("");
        }
        // The refresh item is not reported as handled, so the call falls through to the superclass
        // result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The four media queries run in this order on one background thread, so the shared data, dir
     * and bucket fields are never written by two of them at once.
     */
    private class SongRefreshOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            getAllData();
            getAlbumData();
            getArtistData();
            getVideoData();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread once all four queries have returned, hiding the progress view
            // that onOptionsItemSelected showed.
            mProgress.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),"Directory has been updated",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Loads the same media data on first entry as SongRefreshOperation. It shows nothing on
     * completion, because FileScanOperation has already swapped the loading panel for the content.
     */
    private class SongFetchOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            getAllData();
            getAlbumData();
            getArtistData();
            getVideoData();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    private class FileScanOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // start() runs off the UI thread. The counters and SdcardDir it writes are read in
            // onPostExecute, which runs only after it returns.
            start();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // The loading panel fades out and the content fades in, both over 500 ms.
            ViewGone(load_view);
            ViewVisible(activity_file_home);
            // Memory is measured here on the UI thread, after start() has fixed currentDir, and is
            // shown the same way as in onCreate.
            new_total_size = getTotalExternalMemorySize(currentDir);
            new_available_size = getAvailableExternalMemorySize(currentDir);
            memory_free.setText(new_available_size + " / " + new_total_size + " available");
            memorySeekbar.setMax(Integer.parseInt(total_size));
            memorySeekbar.setProgress((Integer.parseInt(total_size) - Integer.parseInt(available_size)));
            used_memory = Integer.parseInt(total_size) - Integer.parseInt(available_size);
            used_memory = used_memory / Integer.parseInt(total_size);
            used_memory = used_memory * 100;
            if (used_memory > 75) {
                memorySeekbar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            }
            used_memory = Math.floor(used_memory);
            used_memory_percent.setText(used_memory + " % used");
            // Each label shows the total for both volumes, because both scans raised the same
            // counters.
            count_song.setText(count_musicFile + " Items");
            count_image.setText(count_imageFile + " Items");
            count_apk.setText(count_apkFile + " Items");
            count_doc.setText(count_docFile + " Items");
            count_archive.setText(count_arcFile + " Items");
            count_video.setText(count_videoFile + " Items");


            // SdcardDir is non-null only when start() found a second volume. That is also the only
            // case in which the card was scanned.
            if (SdcardDir != null) {
                sd_new_total_size = getTotalExternalMemorySize(SdcardDir);
                sd_new_available_size = getAvailableExternalMemorySize(SdcardDir);
                sdmemory_free.setText(sd_new_available_size + " / " + sd_new_total_size + " available");
                // As in onCreate, these values come from the two SdcardDir calls just above.
                sdMemorySeekbar.setMax(Integer.parseInt(total_size));
                sdMemorySeekbar.setProgress((Integer.parseInt(total_size) - Integer.parseInt(available_size)));
                sd_used_memory = Integer.parseInt(total_size) - Integer.parseInt(available_size);
                sd_used_memory = sd_used_memory / Integer.parseInt(total_size);
                sd_used_memory = sd_used_memory * 100;
                if (sd_used_memory > 75) {
                    sdMemorySeekbar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                }
                sd_used_memory = Math.floor(sd_used_memory);
                sdused_memory_percent.setText(sd_used_memory + " % used");
            } else {
                // Without a card the SD panel is removed from layout, the same as on the path that
                // reads from fd.
                sdcard_layout.setVisibility(View.GONE);

            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }


    }
}
