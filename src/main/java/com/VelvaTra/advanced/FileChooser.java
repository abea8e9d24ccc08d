/*
 * Browses one storage volume, chosen by the "type" intent extra, as a folder list where the user
 * can open, share, copy, move, delete and search files. The main list and the copy/move picker
 * each keep a stack of folder paths, dir_listClick and dir_copylistClick, whose bottom entry is
 * the storage root. fillBaseDir, fillNew and fillCopyMoveDir rebuild the NewItem lists dir and
 * ToCopyMoveList from disk and install new adapters. A tap opens a folder or sends a file by
 * extension to the mini player, an in-app viewer or a system ACTION_VIEW; a long press starts
 * selection mode, which records items in longClickPathList for the copy, move, delete and send
 * actions until reset() clears it. Searches walk the whole root on an AsyncTask and swap the hits
 * into dir.
 */
package com.VelvaTra.advanced;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.VelvaTra.advanced.Adapter.FileArrayAdapter;
import com.VelvaTra.advanced.Adapter.FileCopyPaste_adapter;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.ImageGallery.DisplayImage;
import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.VideoGallery.VideoPlay;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

/**
 * The activity is its own click listener for every button wired in init, and onClick dispatches on
 * the view id, so a new button needs both a setOnClickListener call in init and a case in the
 * switch.
 */
public class FileChooser extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to the folder just tapped, in either the main list or the picker, right before that list
     * is refilled from it.
     */
    private File currentDir;
    /**
     * A new adapter is created on every refill and every search result, so any selection state
     * held in it lasts only until the next fill.
     */
    private FileArrayAdapter adapter;
    FileCopyPaste_adapter copyAdapter;
    /**
     * Items the main list shows. Positions reported by the touch listeners and the keys of
     * longClickPathList index into it, so it must not change while a selection is pending. Fills
     * replace it with a new list instead of clearing it.
     */
    ArrayList<NewItem> dir;
    /**
     * Items of the folder the copy/move picker shows. fillBaseDir fills it together with dir, and
     * fillCopyMoveDir replaces it on its own.
     */
    ArrayList<NewItem> ToCopyMoveList;
    /**
     * The item last tapped outside selection mode. playSong and the open-as buttons of the
     * unknown-file panel read its path, so it has to be set before either runs.
     */
    NewItem new_item;
    RecyclerView recycler_file, recycler_copymove;
    RelativeLayout longclicktop_layout, music_layout, copy_move_layout,
            search_progress,
            open_text_layout, open_image_layout, open_audio_layout, open_video_layout;
    ImageView file_close, file_send, file_copy, file_move,
            file_delete, home, search, new_folder,
            filesong_play_pause, file_song_image;
    TextView file_select_all, file_select_no, file_song_name, file_path_display, search_result_notfound;
    LinearLayout longclickbottom_layout, copy_layout, move_layout;
    Button cancel_copy, ok_copymove, ok_move, cancel_move;
    FileDetails fd;
    MediaPlayer mp;
    /**
     * memory_type comes from the intent; concat_path holds the breadcrumb text most recently built
     * for file_path_display.
     */
    String memory_type, concat_path;
    MediaMetadataRetriever metaRetriever;
    /**
     * Root of the browsed volume, set once in onCreate and used again by reset and by the search
     * walk.
     */
    private File memory_dir = null;
    private String memory_path = null;
    /**
     * Folder stack of the main list. Index 0 is the root, the last entry is the folder on screen,
     * and new folders are created in that last entry.
     */
    ArrayList<String> dir_listClick = new ArrayList<>();
    /**
     * Selected items keyed by their position in dir. A ConcurrentHashMap lets the loops below
     * remove entries while iterating entrySet without a ConcurrentModificationException.
     */
    ConcurrentHashMap<Integer, NewItem> longClickPathList;
    /**
     * True while selection mode is on; taps then toggle selection instead of opening items.
     */
    boolean longClick = false;
    public static String TAG = "FileChooser";
    SearchView search_text;
    RelativeLayout main_dir_layout;
    /**
     * Folder stack of the copy/move picker. Its last entry is the destination that ok_copymove and
     * ok_move use.
     */
    ArrayList<String> dir_copylistClick = new ArrayList<>();
    /**
     * Filled by the delete confirmation to choose the wording of its result toast.
     */
    int count_file = 0, count_folder = 0;
    LinearLayout unknown_click__layout;
    RelativeLayout close_unknown_layut, search_layout;
    /**
     * Set by addAllFiles during the walk and read by onPostExecute to choose between showing hits
     * and the not-found view.
     */
    boolean search_found = false;
    /**
     * Hits of the running search. Only the search thread adds to it; onPostExecute hands it to dir
     * on the UI thread.
     */
    ArrayList<NewItem> search_dir;
    /**
     * The search whose results may still be shown. Each submit replaces it, and leaving the search
     * clears it.
     */
    SearchOperation search_task;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_chooser);
        // init must run first, because the branches below read memory_type and nearly every view
        // field.
        init();
        //get Storage directory
        if (memory_type.equalsIgnoreCase("internal")) {
            // For internal storage the root is the primary external storage directory.
            memory_path = String.valueOf(Environment.getExternalStorageDirectory());
            memory_dir = new File(memory_path);
            fillBaseDir(memory_dir);
            // Both stacks start with the root as their only entry, which onBackPressed and reset
            // treat as the bottom that is never popped.
            dir_copylistClick.add(memory_path);
            dir_listClick.add(memory_path);
            // Breadcrumb: the path is split on slashes, and every segment after the first is
            // appended with " >". For "/storage/emulated/0" the segments after the leading empty
            // one are storage, emulated and 0, giving "storage >emulated >0 >".
            String[] memory_path_list_split = memory_path.split("\\/");
            concat_path = memory_path_list_split[0];
            for (int i = 1; i < memory_path_list_split.length; i++) {
                concat_path = concat_path + memory_path_list_split[i] + " >";
            }
            file_path_display.setText(concat_path);
        } else {
            File[] Dirs = ContextCompat.getExternalFilesDirs(getApplicationContext(), null);
            // Index 0 of getExternalFilesDirs is the primary volume. An entry at index 1 exists
            // only when a secondary volume is present, and is null while it is unavailable; without
            // one there is nothing to browse, so this screen goes back to FileHome.
            if (Dirs.length > 1 && Dirs[1] != null) {
                //second dir denotes the second memory location
                String pathSD = Dirs[1].toString();
                // Keeps the path up to and including its third slash, which is the volume root.
                // For "/storage/1A2B-3C4D/Android/data/app/files", firstOpen is 0, the second
                // slash is at 8 and the third at 18, so memory_path becomes "/storage/1A2B-3C4D/".
                int firstOpen = pathSD.indexOf("/");
                int thirdOpen = pathSD.indexOf("/", pathSD.indexOf("/", (firstOpen + 1)) + 1);
                memory_path = pathSD.substring(firstOpen, thirdOpen + 1);
                memory_dir = new File(memory_path);
                fillBaseDir(memory_dir);
                dir_copylistClick.add(memory_path);
                dir_listClick.add(memory_path);
                String[] memory_path_list_split = memory_path.split("\\/");
                concat_path = memory_path_list_split[0];
                for (int i = 1; i < memory_path_list_split.length; i++) {
                    concat_path = concat_path + memory_path_list_split[i] + " >";
                }
                file_path_display.setText(concat_path);
            } else {
                // Without a secondary volume the screen shows a toast, opens FileHome with entry
                // "second" and finishes itself.
                Toast.makeText(getApplicationContext(), "No SD card found", Toast.LENGTH_SHORT).show();
                Intent in = new Intent(this, FileHome.class);
                in.putExtra("entry", "second");
                startActivity(in);
                finish();
            }
        }

        // Replaces the adapter that fillBaseDir already installed, over the same dir list.
        adapter = new FileArrayAdapter(FileChooser.this, dir);
        recycler_file.setAdapter(adapter);
        LinearLayoutManager lm = new LinearLayoutManager(FileChooser.this);
        recycler_file.setLayoutManager(lm);

        //on item click on file list

        recycler_file.addOnItemTouchListener(new FileArrayAdapter.RecyclerTouchListener(FileChooser.this, recycler_file,
                new FileArrayAdapter.ClickListener() {
                    @Override
                    public void onClick(final int position) {
                        // In selection mode a tap toggles the item instead of opening it.
                        if (longClick) {
                            if (adapter.isSelected(position)) {
                                adapter.switchSelectedState(position);
                                // Deselect path: the entry is removed, then the send button is
                                // recomputed from the remaining items. file_type only grows, so
                                // once a folder has been seen the button stays disabled. The final
                                // state is therefore disabled exactly when some remaining
                                // selection is a folder.
                                for (Map.Entry<Integer, NewItem> key : longClickPathList.entrySet()) {
                                    int s = key.getKey();
                                    if (s == position) {
                                        longClickPathList.remove(s);
                                        ArrayList<String> file_type = new ArrayList<String>();
                                        for (Map.Entry<Integer, NewItem> selected : longClickPathList.entrySet()) {
                                            file_type.add(selected.getValue().getType());
                                            if (file_type.contains("dir")) {
                                                file_send.setBackground(getResources().getDrawable(R.drawable.ic_senddisable));
                                                file_send.setEnabled(false);

                                            } else {
                                                file_send.setBackground(getResources().getDrawable(R.drawable.ic_send));
                                                file_send.setEnabled(true);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Selecting a folder disables send. Selecting a file leaves the
                                // button as it is, so a folder selected earlier keeps it disabled.
                                adapter.switchSelectedState(position);
                                longClickPathList.put(position, dir.get(position));
                                if (dir.get(position).getType().equalsIgnoreCase("dir")) {
                                    file_send.setBackground(getResources().getDrawable(R.drawable.ic_senddisable));
                                    file_send.setEnabled(false);
                                }
                            }
                            longclickbottom_layout.setVisibility(View.VISIBLE);
                            longclicktop_layout.setVisibility(View.VISIBLE);
                            file_select_no.setText(String.valueOf(longClickPathList.size()));
                            // When the last item is deselected, selection mode ends and the send
                            // button is restored.
                            if (longClickPathList.size() == 0) {
                                longClick = false;
                                longclickbottom_layout.setVisibility(View.GONE);
                                longclicktop_layout.setVisibility(View.GONE);
                                file_send.setBackground(getResources().getDrawable(R.drawable.ic_send));
                                file_send.setEnabled(true);
                            }

                        } else {
                            // Outside selection mode the tapped item is remembered for playSong
                            // and the unknown-file panel.
                            new_item = dir.get(position);
                            if (new_item.getType().equalsIgnoreCase("dir")) {
                                // "Empty" was stored by the fill when the folder listed no
                                // entries, or its listing failed. Such a folder is not opened, and
                                // the count is only as fresh as the last fill.
                                if (new_item.getData().equalsIgnoreCase("Empty")) {
                                    Toast.makeText(getApplicationContext(), "This is an empty folder", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Pushing the path before refilling lets back pop to the
                                    // parent. The breadcrumb is then rebuilt from the new path the
                                    // same way as in onCreate.
                                    dir_listClick.add(new_item.getPath());
                                    currentDir = new File(new_item.getPath());
                                    String[] memory_path_list_split = new_item.getPath().split("\\/");
                                    concat_path = memory_path_list_split[0];
                                    for (int i = 1; i < memory_path_list_split.length; i++) {
                                        concat_path = concat_path + memory_path_list_split[i] + " >";
                                    }
                                    file_path_display.setText(concat_path);
                                    fillNew(currentDir);
                                }

                            } else {
                                // Audio is checked first and with contains on the whole path,
                                // unlike the endsWith tests below. So "/x/a.mp3.bak" also plays,
                                // and so does any file inside a folder whose path contains one of
                                // these extensions.
                                if (new_item.getPath().toLowerCase().contains(".aac")
                                        || new_item.getPath().toLowerCase().contains(".flac")
                                        || new_item.getPath().toLowerCase().contains(".m4a")
                                        || new_item.getPath().toLowerCase().contains(".mp3")
                                        || new_item.getPath().toLowerCase().contains(".ogg")
                                        || new_item.getPath().toLowerCase().contains(".wav")) {
                                    playSong();

                                } else if (new_item.getPath().toLowerCase().endsWith(".jpg")
                                        || new_item.getPath().toLowerCase().endsWith(".bmp")
                                        || new_item.getPath().toLowerCase().endsWith(".png")) {
                                    // A single-item list is handed to fd.setDir, and DisplayImage
                                    // is opened at index 0 of it.
                                    ArrayList<NewItem> image_dir = new ArrayList<NewItem>();
                                    image_dir.add(new_item);
                                    fd.setDir(image_dir);

                                    Intent mIntent = new Intent(getApplicationContext(), DisplayImage.class);
                                    mIntent.putExtra("ImageIndex", 0);
                                    startActivity(mIntent);

                                } else if (new_item.getPath().toLowerCase().endsWith(".3gp")
                                        || new_item.getPath().toLowerCase().endsWith(".mkv")
                                        || new_item.getPath().toLowerCase().endsWith(".mp4")
                                        || new_item.getPath().toLowerCase().endsWith(".webm")) {
                                    // Same hand-over as for images: a one-item list through fd,
                                    // opened by VideoPlay at index 0.
                                    ArrayList<NewItem> video_dir = new ArrayList<NewItem>();
                                    video_dir.add(new_item);
                                    fd.setDir(video_dir);

                                    //to open video in the video player
                                    Intent in = new Intent(getApplicationContext(), VideoPlay.class);
                                    in.putExtra("index", 0);
                                    startActivity(in);
                                } else if (new_item.getPath().toLowerCase().endsWith(".apk")) {

                                    //to open the APK files
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // Passes a file Uri with the package-archive MIME type so the
                                    // system installer can handle it.
                                    intent.setDataAndType(Uri.fromFile(new File(new_item.getPath())), "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else if (new_item.getName().toLowerCase().endsWith(".txt")
                                        || new_item.getName().toLowerCase().endsWith(".doc")
                                        || new_item.getName().toLowerCase().endsWith(".docx")
                                        || new_item.getName().toLowerCase().endsWith(".pdf")
                                        || new_item.getName().toLowerCase().endsWith(".ppt")
                                        || new_item.getName().toLowerCase().endsWith(".pptx")
                                        || new_item.getName().toLowerCase().endsWith(".xls")
                                        || new_item.getName().toLowerCase().endsWith(".xlsx")) {

                                    //to open different types of doc files
                                    if (new_item.getName().toLowerCase().contains(".pdf")) {
                                        Intent docOpenintent = new Intent(Intent.ACTION_VIEW);
                                        docOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        docOpenintent.setDataAndType(Uri.fromFile(new File(new_item.getPath())), "application/pdf");
                                        // If no installed app handles the MIME type, a store
                                        // search Uri is opened instead. If nothing handles that
                                        // either, a toast is shown.
                                        try {
                                            startActivity(docOpenintent);
                                        } catch (ActivityNotFoundException e) {
                                            Uri uri = Uri.parse("market://search?q=WPS Office");
                                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                            myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                startActivity(myAppLinkToMarket);
                                            } catch (ActivityNotFoundException ex) {
                                                Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } else if (new_item.getName().toLowerCase().contains(".doc") || new_item.getName().toLowerCase().contains(".docx")) {

                                        Intent docOpenintent = new Intent(Intent.ACTION_VIEW);
                                        docOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        docOpenintent.setDataAndType(Uri.fromFile(new File(new_item.getPath())), "application/msword");
                                        try {
                                            startActivity(docOpenintent);
                                        } catch (ActivityNotFoundException e) {
                                            Uri uri = Uri.parse("market://search?q=WPS Office");
                                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                            myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                startActivity(myAppLinkToMarket);
                                            } catch (ActivityNotFoundException ex) {
                                                Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } else if (new_item.getName().toLowerCase().contains(".ppt") || new_item.getName().toLowerCase().contains(".pptx")) {
                                        Intent docOpenintent = new Intent(Intent.ACTION_VIEW);
                                        docOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        docOpenintent.setDataAndType(Uri.fromFile(new File(new_item.getPath())), "application/vnd.ms-powerpoint");
                                        try {
                                            startActivity(docOpenintent);
                                        } catch (ActivityNotFoundException e) {
                                            Uri uri = Uri.parse("market://search?q=WPS Office");
                                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                            myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                startActivity(myAppLinkToMarket);
                                            } catch (ActivityNotFoundException ex) {
                                                Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } else if (new_item.getName().toLowerCase().contains(".xls") || new_item.getName().toLowerCase().contains(".xlsx")) {
                                        Intent docOpenintent = new Intent(Intent.ACTION_VIEW);
                                        docOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        docOpenintent.setDataAndType(Uri.fromFile(new File(new_item.getPath())), "application/vnd.ms-excel");
                                        try {
                                            startActivity(docOpenintent);
                                        } catch (ActivityNotFoundException e) {
                                            Uri uri = Uri.parse("market://search?q=WPS Office");
                                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                            myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                startActivity(myAppLinkToMarket);
                                            } catch (ActivityNotFoundException ex) {
                                                Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } else if (new_item.getName().toLowerCase().contains(".txt")) {
                                        Intent docOpenintent = new Intent(Intent.ACTION_VIEW);
                                        docOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        docOpenintent.setDataAndType(Uri.fromFile(new File(new_item.getPath())), "text/plain");
                                        try {
                                            startActivity(docOpenintent);
                                        } catch (ActivityNotFoundException e) {
                                            Uri uri = Uri.parse("market://search?q=WPS Office");
                                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                            myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                startActivity(myAppLinkToMarket);
                                            } catch (ActivityNotFoundException ex) {
                                                Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                } else if (new_item.getName().toLowerCase().endsWith(".7z")
                                        || new_item.getName().toLowerCase().endsWith(".rar")
                                        || new_item.getName().toLowerCase().endsWith(".zip")) {
                                    // to open 7z, rar, zip files
                                    Intent arcOpenintent = new Intent(Intent.ACTION_VIEW);
                                    arcOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    arcOpenintent.setDataAndType(Uri.fromFile(new File(new_item.getPath())), new_item.getName().toLowerCase().endsWith(".zip") ? "application/zip"
                                            : new_item.getName().toLowerCase().endsWith(".rar") ? "application/x-rar-compressed" : "application/x-7z-compressed");
                                    try {
                                        startActivity(arcOpenintent);
                                    } catch (ActivityNotFoundException e) {
                                        Uri uri = Uri.parse("market://search?q=RAR");
                                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            startActivity(myAppLinkToMarket);
                                        } catch (ActivityNotFoundException ex) {
                                            Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } else {
                                    // Any other extension shows the panel whose buttons, handled
                                    // in onClick, open new_item as text, image, audio or video.
                                    unknown_click__layout.setVisibility(View.VISIBLE);

                                }
                            }
                        }
                    }

                    @Override
                    public void onLongClick(final int position) {
                        // A long press turns on selection mode, then toggles the item the same way
                        // as a tap in selection mode, with an extra toast when a folder is
                        // selected.
                        longClick = true;
                        if (adapter.isSelected(position)) {
                            adapter.switchSelectedState(position);
                            for (Map.Entry<Integer, NewItem> key : longClickPathList.entrySet()) {
                                int s = key.getKey();
                                if (s == position) {
                                    longClickPathList.remove(s);
                                    ArrayList<String> file_type = new ArrayList<String>();
                                    for (Map.Entry<Integer, NewItem> selected : longClickPathList.entrySet()) {
                                        file_type.add(selected.getValue().getType());
                                        if (file_type.contains("dir")) {
                                            file_send.setBackground(getResources().getDrawable(R.drawable.ic_senddisable));
                                            file_send.setEnabled(false);

                                        } else {
                                            file_send.setBackground(getResources().getDrawable(R.drawable.ic_send));
                                            file_send.setEnabled(true);
                                        }
                                    }
                                }
                            }
                        } else {
                            adapter.switchSelectedState(position);
                            longClickPathList.put(position, dir.get(position));
                            if (dir.get(position).getType().equalsIgnoreCase("dir")) {
                                file_send.setBackground(getResources().getDrawable(R.drawable.ic_senddisable));
                                file_send.setEnabled(false);
                                Toast.makeText(getApplicationContext(), "this is a dir", Toast.LENGTH_SHORT).show();
                            }
                        }
                        longclickbottom_layout.setVisibility(View.VISIBLE);
                        longclicktop_layout.setVisibility(View.VISIBLE);
                        file_select_no.setText(String.valueOf(longClickPathList.size()));
                        if (longClickPathList.size() == 0) {
                            longClick = false;
                            longclickbottom_layout.setVisibility(View.GONE);
                            longclicktop_layout.setVisibility(View.GONE);
                            file_send.setBackground(getResources().getDrawable(R.drawable.ic_send));
                            file_send.setEnabled(true);
                        }
                    }


                }));

        //on item click on copy paste list
        recycler_copymove.addOnItemTouchListener(new FileCopyPaste_adapter.RecyclerTouchListener(FileChooser.this, recycler_copymove,
                new FileCopyPaste_adapter.ClickListener() {
                    @Override
                    public void onClick(final int position) {

                        // Only folders can be opened in the picker. Each one is pushed on
                        // dir_copylistClick, which makes it the copy/move destination, and the
                        // picker is refilled from it.
                        if (ToCopyMoveList.get(position).getType().equalsIgnoreCase("dir")) {
                            dir_copylistClick.add(ToCopyMoveList.get(position).getPath());
                            currentDir = new File(ToCopyMoveList.get(position).getPath());
                            fillCopyMoveDir(currentDir);
                        } else {
                            Toast.makeText(getApplicationContext(), "folder click", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLongClick(final int position) {
                    }
                }));
    }

    /**
     * Binds every view and listener and creates the media objects. memory_type stays null if the
     * intent has no "type" extra.
     */
    public void init() {

        // getting the selected storage type
        memory_type = getIntent().getStringExtra("type");

        //main directory view
        main_dir_layout = findViewById(R.id.main_dir_layout);
        ////recycler view used for FOLDER view
        recycler_file = findViewById(R.id.recycler_file);

        // fd is the object through which the image and video branches pass their one-item lists.
        fd = new FileDetails();
        //music player layout
        music_layout = findViewById(R.id.music_layout);
        metaRetriever = new MediaMetadataRetriever();
        // The first player is created here; playSong releases it and makes new ones as needed.
        mp = new MediaPlayer();
        file_song_image = findViewById(R.id.file_song_image);
        file_song_name = findViewById(R.id.file_song_name);
        filesong_play_pause = findViewById(R.id.filesong_play_pause);
        filesong_play_pause.setOnClickListener(this);

        //longclick list
        longClickPathList = new ConcurrentHashMap<Integer, NewItem>();

        //long click viewer
        longclicktop_layout = findViewById(R.id.longclicktop_layout);
        file_close = findViewById(R.id.file_close);
        file_select_no = findViewById(R.id.file_select_no);
        file_select_all = findViewById(R.id.file_select_all);
        longclickbottom_layout = findViewById(R.id.longclickbottom_layout);
        file_send = findViewById(R.id.file_send);
        file_copy = findViewById(R.id.file_copy);
        file_move = findViewById(R.id.file_move);
        file_delete = findViewById(R.id.file_delete);
        file_select_all.setOnClickListener(this);
        file_close.setOnClickListener(this);
        file_send.setOnClickListener(this);
        file_copy.setOnClickListener(this);
        file_move.setOnClickListener(this);
        file_delete.setOnClickListener(this);

        //copy paste view
        copy_move_layout = findViewById(R.id.copy_move_layout);
        recycler_copymove = findViewById(R.id.recycler_copymove);
        copy_layout = findViewById(R.id.copy_layout);
        cancel_copy = findViewById(R.id.cancel_copy);
        ok_copymove = findViewById(R.id.ok_copymove);
        move_layout = findViewById(R.id.move_layout);
        cancel_move = findViewById(R.id.cancel_move);
        ok_move = findViewById(R.id.ok_move);
        cancel_copy.setOnClickListener(this);
        ok_copymove.setOnClickListener(this);
        cancel_move.setOnClickListener(this);
        ok_move.setOnClickListener(this);

        file_path_display = findViewById(R.id.file_path_display);
        new_folder = findViewById(R.id.new_folder);
        home = findViewById(R.id.home);
        search = findViewById(R.id.search);
        search_layout = findViewById(R.id.search_layout);
        search_progress = findViewById(R.id.search_progress);
        search_result_notfound = findViewById(R.id.search_result_notfound);
        new_folder.setOnClickListener(this);
        home.setOnClickListener(this);
        search.setOnClickListener(this);

        //view used for unknown extenstion file
        unknown_click__layout = findViewById(R.id.unknown_click__layout);
        open_text_layout = findViewById(R.id.open_text_layout);
        open_image_layout = findViewById(R.id.open_image_layout);
        open_audio_layout = findViewById(R.id.open_audio_layout);
        open_video_layout = findViewById(R.id.open_video_layout);
        close_unknown_layut = findViewById(R.id.close_unknown_layut);

        open_text_layout.setOnClickListener(this);
        open_image_layout.setOnClickListener(this);
        open_audio_layout.setOnClickListener(this);
        open_video_layout.setOnClickListener(this);
        close_unknown_layut.setOnClickListener(this);
    }

    //to play the songs
    public void playSong() {
        music_layout.setVisibility(View.VISIBLE);
        // Making the overlay clickable and focusable stops touches from reaching the list under
        // it.
        music_layout.setClickable(true);
        music_layout.setFocusable(true);

        try {
            // A player that is currently playing is reset and reused for the new file. Otherwise the
            // old player is released and a new MediaPlayer replaces the field.
            if (mp.isPlaying()) {
                // reset() returns the player to its idle state, so setDataSource can be called
                // again on the same instance.
                mp.reset();
                mp.setDataSource(new_item.getPath());
                mp.prepare();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        mp.start();
                    }
                });
            } else {
                mp.release();
                mp = new MediaPlayer();
                mp.setDataSource(new_item.getPath());
                // prepare() is synchronous and throws IOException for an unreadable file, which
                // the catch below prints.
                mp.prepare();
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        mp.start();
                    }
                });
            }

            // setSelected(true) is what lets a marquee-style TextView scroll a long name.
            file_song_name.setText(new_item.getName());
            file_song_name.setSelected(true);

            // Using MediaMetaDataRetriever to get song information
            metaRetriever.setDataSource(new_item.getPath());

            //Get Audio Images
            byte[] art = metaRetriever.getEmbeddedPicture();
            // Files without embedded art show the default album image.
            if (art == null) {
                file_song_image.setImageResource(R.drawable.album_default);
            } else {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // BitmapFactory treats an inSampleSize below 1 as 1, so the art is decoded at full
                // size.
                opt.inSampleSize = 0;
                Bitmap songImage = BitmapFactory.decodeByteArray(art, 0, art.length, opt);
                file_song_image.setImageBitmap(songImage);

            }
            // The button shows pause because a track was just loaded; the play/pause case in
            // onClick flips it later.
            filesong_play_pause.setImageResource(R.drawable.ic_pause);

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });


        } catch (IOException e) {
            // On an IOException the steps after the failing call are skipped, while the overlay
            // stays visible.
            e.printStackTrace();
        }
    }

    //for primary storage list view
    private void fillBaseDir(File f) {

        // listFiles returns null for a folder that cannot be read, so the list then stays empty.
        File[] dirs = f.listFiles();
        List<File> directoryListing = new ArrayList<File>();
        if (dirs != null) {
            directoryListing.addAll(Arrays.asList(dirs));
            // Two sorts: by name, then folders first. Collections.sort is stable, so the second
            // keeps name order within folders and within files. For folders "docs", "Music" and
            // files "b.txt", "a.png" the result is Music, docs, a.png, b.txt, since the name
            // compare puts upper case first.
            Collections.sort(directoryListing, new SortFileName());
            Collections.sort(directoryListing, new SortFolder());
        }

        dir = new ArrayList<NewItem>();
        // Unlike fillNew, this also resets the picker list and its stack, so the copy/move picker
        // opens at the storage root and copies or moves into the folder it shows.
        ToCopyMoveList = new ArrayList<NewItem>();
        // Trims the picker stack back to just the root.
        if (dir_copylistClick.size() > 1) {
            dir_copylistClick.subList(1, dir_copylistClick.size()).clear();
        }
        try {
            for (File ff : directoryListing) {
                // java.sql.Date extends java.util.Date, so SimpleDateFormat formats it like any
                // date, here as day/month/year.
                Date lastModDate = new Date(ff.lastModified());
                SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
                String date_create = formater.format(lastModDate);
                // Names starting with a dot are hidden in all three fills.
                if (!ff.getName().startsWith(".")) {
                    if (ff.isDirectory()) {

                        // The count includes hidden entries, so a folder holding only dot-files
                        // shows a number, not "Empty".
                        File[] fbuf = ff.listFiles();
                        int buf = 0;
                        if (fbuf != null) {
                            buf = fbuf.length;
                        }
                        String num_item = String.valueOf(buf);
                        if (buf == 0) {
                            num_item = "Empty";
                        } else {
                            num_item = num_item + " items";
                        }
                        NewItem ni = new NewItem();
                        ni.setName(ff.getName());
                        ni.setData(num_item);
                        ni.setDate_create(date_create);
                        ni.setPath(ff.getAbsolutePath());
                        ni.setType("dir");
                        dir.add(ni);
                        ToCopyMoveList.add(ni);
                    } else {

                        NewItem ni = new NewItem();
                        ni.setName(ff.getName());
                        // Formatter.formatFileSize gives a short size string with a unit for the
                        // current locale.
                        ni.setData(android.text.format.Formatter.formatFileSize(this, ff.length()));
                        ni.setDate_create(date_create);
                        ni.setPath(ff.getAbsolutePath());
                        ni.setType("file");
                        dir.add(ni);
                        ToCopyMoveList.add(ni);

                    }
                }
            }
        } catch (Exception e) {

        }


        // A new adapter means no item shows as selected after the fill.
        adapter = new FileArrayAdapter(FileChooser.this, dir);
        recycler_file.setAdapter(adapter);
        LinearLayoutManager lm = new LinearLayoutManager(FileChooser.this);
        recycler_file.setLayoutManager(lm);

    }


    /**
     * Same listing rules as fillBaseDir, but only dir and the main adapter change; the picker list
     * and its stack stay as they are.
     */
    private void fillNew(File f) {
        File[] dirs = f.listFiles();
        List<File> directoryListing = new ArrayList<File>();
        if (dirs != null) {
            directoryListing.addAll(Arrays.asList(dirs));
            Collections.sort(directoryListing, new SortFileName());
            Collections.sort(directoryListing, new SortFolder());
        }

        dir = new ArrayList<NewItem>();
        try {
            for (File ff : directoryListing) {
                Date lastModDate = new Date(ff.lastModified());
                SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
                String date_create = formater.format(lastModDate);
                if (!ff.getName().startsWith(".")) {
                    if (ff.isDirectory()) {

                        File[] fbuf = ff.listFiles();
                        int buf = 0;
                        if (fbuf != null) {
                            buf = fbuf.length;
                        }
                        String num_item = String.valueOf(buf);
                        if (buf == 0) {
                            num_item = "Empty";
                        } else {
                            num_item = num_item + " items";
                        }
                        NewItem ni = new NewItem();
                        ni.setName(ff.getName());
                        ni.setData(num_item);
                        ni.setDate_create(date_create);
                        ni.setPath(ff.getAbsolutePath());
                        ni.setType("dir");
                        dir.add(ni);
                    } else {

                        NewItem ni = new NewItem();
                        ni.setName(ff.getName());
                        ni.setData(android.text.format.Formatter.formatFileSize(this, ff.length()));
                        ni.setDate_create(date_create);
                        ni.setPath(ff.getAbsolutePath());
                        ni.setType("file");
                        dir.add(ni);

                    }
                }
            }
        } catch (Exception e) {

        }


        adapter = new FileArrayAdapter(FileChooser.this, dir);
        recycler_file.setAdapter(adapter);
        LinearLayoutManager lm = new LinearLayoutManager(FileChooser.this);
        recycler_file.setLayoutManager(lm);

    }

    //for copy paste list view
    private void fillCopyMoveDir(File f) {

        File[] dirs = f.listFiles();
        List<File> directoryListing = new ArrayList<File>();
        if (dirs != null) {
            directoryListing.addAll(Arrays.asList(dirs));
            Collections.sort(directoryListing, new SortFileName());
            Collections.sort(directoryListing, new SortFolder());
        }
        ToCopyMoveList = new ArrayList<NewItem>();
        try {
            for (File ff : directoryListing) {
                Date lastModDate = new Date(ff.lastModified());
                SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
                String date_create = formater.format(lastModDate);
                if (!ff.getName().startsWith(".")) {
                    if (ff.isDirectory()) {

                        File[] fbuf = ff.listFiles();
                        int buf = 0;
                        if (fbuf != null) {
                            buf = fbuf.length;
                        }
                        String num_item = String.valueOf(buf);
                        if (buf == 0) {
                            num_item = "Empty";
                        } else {
                            num_item = num_item + " items";
                        }
                        NewItem ni = new NewItem();
                        ni.setName(ff.getName());
                        ni.setData(num_item);
                        ni.setDate_create(date_create);
                        ni.setPath(ff.getAbsolutePath());
                        ni.setType("dir");
                        ToCopyMoveList.add(ni);
                    } else {

                        NewItem ni = new NewItem();
                        ni.setName(ff.getName());
                        ni.setData(android.text.format.Formatter.formatFileSize(this, ff.length()));
                        ni.setDate_create(date_create);
                        ni.setPath(ff.getAbsolutePath());
                        ni.setType("file");
                        ToCopyMoveList.add(ni);

                    }
                }
            }
        } catch (Exception e) {

        }


        copyAdapter = new FileCopyPaste_adapter(FileChooser.this, ToCopyMoveList);
        recycler_copymove.setAdapter(copyAdapter);
        LinearLayoutManager lm = new LinearLayoutManager(FileChooser.this);
        recycler_copymove.setLayoutManager(lm);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home:
                // Home opens FileHome without finishing this screen, unlike the final back press.
                Intent in = new Intent(this, FileHome.class);
                in.putExtra("entry", "second");
                startActivity(in);
                break;
            case R.id.search:
                DoSearch();
                break;
            case R.id.new_folder:
                // Non-cancelable dialog: only its own ok or cancel button closes it.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.create_folder_dialog);
                dialog.setCancelable(false);
                Button ok = dialog.findViewById(R.id.ok);
                Button cancel = dialog.findViewById(R.id.cancel);
                final EditText folder_name = dialog.findViewById(R.id.folder_name);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The folder is created in the last entry of dir_listClick, the folder on
                        // screen. Because mkdirs creates every missing parent, a name containing
                        // slashes gives nested folders.
                        File myDirectory = new File(dir_listClick.get(dir_listClick.size() - 1), folder_name.getText().toString().trim());
                        Log.d(TAG, "onClick:     new folder   " + folder_name.getText().toString().trim());
                        if (!myDirectory.exists()) {
                            myDirectory.mkdirs();
                            dialog.dismiss();
                            // Refills with fillNew even at the root, so the picker list keeps
                            // whatever it held before.
                            fillNew(new File(dir_listClick.get(dir_listClick.size() - 1)));
                        } else {
                            Snackbar snackbar = Snackbar.make(main_dir_layout, "File is already exists ", Snackbar.LENGTH_LONG);
                            snackbar.show();
                            dialog.dismiss();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            case R.id.file_close:
                // Clears the adapter's marks one key at a time. Removing while iterating is
                // allowed by ConcurrentHashMap.
                for (Map.Entry<Integer, NewItem> selected : longClickPathList.entrySet()) {
                    int key = selected.getKey();
                    adapter.clearSelectedState(key);
                    longClickPathList.remove(key);
                }
                adapter.setIsInChoiceMode(false);
                file_send.setBackground(getResources().getDrawable(R.drawable.ic_send));
                file_send.setEnabled(true);
                file_select_all.setText("Select All");
                longclickbottom_layout.setVisibility(View.GONE);
                longclicktop_layout.setVisibility(View.GONE);
                longClick = false;
                break;
            case R.id.file_select_all:
                // Toggles on the adapter's choice-mode flag. Select all disables send even when
                // every item is a file, and keys 0 to size-1 match dir positions.
                if (!adapter.getIsInChoiceMode()) {
                    for (int i = 0; i < dir.size(); i++) {
                        adapter.setSelectedState(i);
                        longClickPathList.put(i, dir.get(i));
                    }
                    adapter.setIsInChoiceMode(true);
                    file_send.setBackground(getResources().getDrawable(R.drawable.ic_senddisable));
                    file_send.setEnabled(false);
                    file_select_all.setText("Clear All");
                    file_select_no.setText("" + dir.size());
                } else {
                    // Clear all removes the same range of keys and leaves selection mode.
                    for (int i = 0; i < dir.size(); i++) {
                        adapter.clearSelectedState(i);
                        longClickPathList.remove(i);
                    }
                    adapter.setIsInChoiceMode(false);
                    file_send.setBackground(getResources().getDrawable(R.drawable.ic_send));
                    file_send.setEnabled(true);
                    file_select_all.setText("Select All");
                    longclickbottom_layout.setVisibility(View.GONE);
                    longclicktop_layout.setVisibility(View.GONE);
                    longClick = false;
                }
                break;

            case R.id.file_send:
                // The button is disabled while a folder is selected, so this check mostly protects
                // against a click arriving on a disabled view.
                if (file_send.isEnabled()) {

                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    for (Map.Entry<Integer, NewItem> selected : longClickPathList.entrySet()) {
                        NewItem file = selected.getValue();
                        File f = new File(file.getPath());
                        Uri uri = Uri.parse("file://" + f);
                        uris.add(uri);
                    }

                    Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    // ACTION_SEND_MULTIPLE with a wildcard type lets any share target accept the
                    // mixed list.
                    sendIntent.setType("*/*");
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    startActivity(sendIntent);
                } else {
                    Toast.makeText(this, "Cannot send directories", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.file_copy:
                // The picker opens over the current ToCopyMoveList: the root after fillBaseDir or
                // reset, or the folder where the picker was last left.
                main_dir_layout.setVisibility(View.GONE);
                copy_move_layout.setVisibility(View.VISIBLE);
                copy_layout.setVisibility(View.VISIBLE);
                copyAdapter = new FileCopyPaste_adapter(FileChooser.this, ToCopyMoveList);
                recycler_copymove.setAdapter(copyAdapter);
                LinearLayoutManager lm = new LinearLayoutManager(FileChooser.this);
                recycler_copymove.setLayoutManager(lm);
                break;
            case R.id.file_move:
                main_dir_layout.setVisibility(View.GONE);
                copy_move_layout.setVisibility(View.VISIBLE);
                move_layout.setVisibility(View.VISIBLE);
                copyAdapter = new FileCopyPaste_adapter(FileChooser.this, ToCopyMoveList);
                recycler_copymove.setAdapter(copyAdapter);
                LinearLayoutManager lm1 = new LinearLayoutManager(FileChooser.this);
                recycler_copymove.setLayoutManager(lm1);
                break;
            case R.id.file_delete:
                // Nothing is deleted unless the snackbar's Confirm action is pressed before it
                // times out.
                Snackbar.make(main_dir_layout, "Please confirm to delete ", Snackbar.LENGTH_LONG)
                        .setAction("Confirm", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                count_file = 0;
                                count_folder = 0;
                                boolean deleted = true;
                                for (Map.Entry<Integer, NewItem> selected : longClickPathList.entrySet()) {
                                    NewItem newItem = selected.getValue();
                                    if (newItem.getType().equalsIgnoreCase("dir")) {
                                        count_folder++;
                                    } else {
                                        count_file++;
                                    }
                                    String deletePath = newItem.getPath();
                                    File deleteFile = new File(deletePath);
                                    // FileUtils.deleteQuietly removes folders with their contents
                                    // and returns false instead of throwing. A path that no longer
                                    // exists is skipped but still counted.
                                    if (deleteFile.exists() && !FileUtils.deleteQuietly(deleteFile)) {
                                        deleted = false;
                                    }
                                }
                                // Message branches: a failed delete, then only files, only
                                // directories, exactly one of each, or any other mix.
                                if (!deleted) {
                                    Toast.makeText(getApplicationContext(), "Delete failed", Toast.LENGTH_SHORT).show();
                                } else if (count_file > 0 && count_folder == 0) {
                                    if (count_file == 1) {
                                        Toast.makeText(getApplicationContext(), count_file + " file deleted", Toast.LENGTH_SHORT).show();
                                    } else if (count_file > 1) {
                                        Toast.makeText(getApplicationContext(), count_file + " files deleted", Toast.LENGTH_SHORT).show();
                                    }

                                } else if (count_folder > 0 && count_file == 0) {
                                    if (count_folder == 1) {
                                        Toast.makeText(getApplicationContext(), count_folder + " directory deleted", Toast.LENGTH_SHORT).show();
                                    } else if (count_folder > 1) {
                                        Toast.makeText(getApplicationContext(), count_folder + " directories deleted", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (count_folder == 1 && count_file == 1) {
                                    Toast.makeText(getApplicationContext(), count_file + " file and " + count_folder + " directory deleted", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), count_file + " files and " + count_folder + " directories deleted", Toast.LENGTH_SHORT).show();
                                }
                                // reset takes the screen back to the root and clears the
                                // selection, so the deleted items are gone from the list.
                                reset();
                            }
                        }).show();

                break;

            case R.id.open_text_layout:
                // Forces new_item open with a wildcard text type. The panel is hidden afterwards
                // whether or not an app opened it.
                Intent Openintent = new Intent(Intent.ACTION_VIEW);
                Openintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Openintent.setDataAndType(Uri.fromFile(new File(new_item.getPath())), "text/*");
                try {
                    startActivity(Openintent);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("market://search?q=WPS Office");
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
                unknown_click__layout.setVisibility(View.GONE);
                break;
            case R.id.open_image_layout:
                // Same as the text button with an image wildcard type.
                Intent ImageOpenintent = new Intent(Intent.ACTION_VIEW);
                ImageOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ImageOpenintent.setDataAndType(Uri.fromFile(new File(new_item.getPath())), "image/*");
                try {
                    startActivity(ImageOpenintent);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("market://search?q=WPS Office");
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
                unknown_click__layout.setVisibility(View.GONE);
                break;
            case R.id.open_audio_layout:
                // Same with an audio wildcard type, handing the file to an outside player instead
                // of the mini player.
                Intent AudioOpenintent = new Intent(Intent.ACTION_VIEW);
                AudioOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AudioOpenintent.setDataAndType(Uri.fromFile(new File(new_item.getPath())), "audio/*");
                try {
                    startActivity(AudioOpenintent);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("market://search?q=WPS Office");
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
                unknown_click__layout.setVisibility(View.GONE);
                break;
            case R.id.open_video_layout:
                // Same with a video wildcard type.
                Intent VideoOpenintent = new Intent(Intent.ACTION_VIEW);
                VideoOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VideoOpenintent.setDataAndType(Uri.fromFile(new File(new_item.getPath())), "video/*");
                try {
                    startActivity(VideoOpenintent);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("market://search?q=WPS Office");
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
                unknown_click__layout.setVisibility(View.GONE);
                break;

            case R.id.close_unknown_layut:
                unknown_click__layout.setVisibility(View.GONE);
                break;

            case R.id.cancel_copy:
                // Cancel hides the picker but leaves its stack and list, so the next copy or move
                // resumes in the same folder.
                copy_move_layout.setVisibility(View.GONE);
                copy_layout.setVisibility(View.GONE);
                main_dir_layout.setVisibility(View.VISIBLE);
                break;

            case R.id.ok_copymove:
                Log.d(TAG, "onClick:     copy   dest   bfr    " + dir_copylistClick);
                // The destination is the top of the picker stack, which is the storage root if the
                // user never opened a folder in the picker.
                String destinationPath = dir_copylistClick.get(dir_copylistClick.size() - 1);
                Log.d(TAG, "onClick:     copy   dest   original     " + dir_copylistClick);
                File destination = new File(destinationPath);
                boolean copied = true;
                for (Map.Entry<Integer, NewItem> entry : longClickPathList.entrySet()) {
                    NewItem newItem = entry.getValue();
                    String sourcePath = newItem.getPath();
                    File source = new File(sourcePath);
                    try {
                        if (newItem.getType().equalsIgnoreCase("dir")) {
                            // copyDirectoryToDirectory creates a folder of the source's name
                            // inside the destination; copyFileToDirectory keeps the file name.
                            FileUtils.copyDirectoryToDirectory(source, destination);
                        } else {
                            FileUtils.copyFileToDirectory(source, destination);
                        }
                    } catch (IOException e) {
                        // A failing item is logged and the loop goes on. The toast then reports
                        // the failure instead of "Copied".
                        e.printStackTrace();
                        copied = false;
                    }
                }
                Toast.makeText(getApplicationContext(), copied ? "Copied" : "Copy failed", Toast.LENGTH_SHORT).show();
                reset();
                break;

            case R.id.cancel_move:
                copy_move_layout.setVisibility(View.GONE);
                move_layout.setVisibility(View.GONE);
                main_dir_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.ok_move:
                Log.d(TAG, "onClick:        move    bfr    " + dir_copylistClick);
                String destinationPathmove = dir_copylistClick.get(dir_copylistClick.size() - 1);
                File destinationmove = new File(destinationPathmove);
                Log.d(TAG, "onClick:        move    original    " + dir_copylistClick);
                boolean moved = true;
                for (Map.Entry<Integer, NewItem> entry : longClickPathList.entrySet()) {
                    NewItem newItem = entry.getValue();
                    String sourcePath = newItem.getPath();
                    File source = new File(sourcePath);
                    try {
                        if (newItem.getType().equalsIgnoreCase("dir")) {
                            // The true flag makes the move create the destination folder if it is
                            // missing. A same-named folder already in the destination raises
                            // FileExistsException, an IOException, which is caught like any other
                            // failure.
                            FileUtils.moveDirectoryToDirectory(source, destinationmove, true);
                        } else {
                            FileUtils.moveFileToDirectory(source, destinationmove, true);
                        }
                    } catch (IOException e) {
                        // As with copy, a failing item is logged, the rest are still moved, and
                        // the failure is shown instead of "Moved".
                        e.printStackTrace();
                        moved = false;
                    }
                }
                Toast.makeText(getApplicationContext(), moved ? "Moved" : "Move failed", Toast.LENGTH_SHORT).show();
                // reset refills from the root, so moved items disappear from the list.
                reset();
                break;
            case R.id.filesong_play_pause:
                // Toggles playback of the current player and swaps the icon to show the opposite
                // action.
                if (mp.isPlaying()) {
                    if (mp != null) {
                        mp.pause();
                        filesong_play_pause.setImageResource(R.drawable.ic_play);
                    }
                } else {
                    if (mp != null) {
                        mp.start();
                        filesong_play_pause.setImageResource(R.drawable.ic_pause);
                    }
                }
                break;

            default:
                break;
        }
    }

    //to reset file entries after copy move and delete operation
    public void reset() {
        // A new map instead of clear(); fillBaseDir below also replaces the adapter, so its marks
        // are dropped too.
        longClickPathList = new ConcurrentHashMap<Integer, NewItem>();
        // The picker stack and the main stack go back to just the storage root, with its breadcrumb.
        dir_copylistClick.clear();
        dir_copylistClick.add(memory_path);
        dir_listClick.clear();
        dir_listClick.add(memory_path);
        String[] memory_path_list_split = memory_path.split("\\/");
        concat_path = memory_path_list_split[0];
        for (int i = 1; i < memory_path_list_split.length; i++) {
            concat_path = concat_path + memory_path_list_split[i] + " >";
        }
        file_path_display.setText(concat_path);
        copy_move_layout.setVisibility(View.GONE);
        copy_layout.setVisibility(View.GONE);
        move_layout.setVisibility(View.GONE);
        main_dir_layout.setVisibility(View.VISIBLE);
        // fillBaseDir rebuilds both dir and ToCopyMoveList, so the next copy or move starts at the
        // root.
        fillBaseDir(memory_dir);


        file_send.setBackground(getResources().getDrawable(R.drawable.ic_send));
        file_send.setEnabled(true);
        file_select_all.setText("Select All");
        longclickbottom_layout.setVisibility(View.GONE);
        longclicktop_layout.setVisibility(View.GONE);
        longClick = false;
    }


    @Override
    protected void onDestroy() {
        // The mini player goes with the screen.
        mp.release();
        super.onDestroy();
    }

    //on back press
    @Override
    public void onBackPressed() {
        if (unknown_click__layout.getVisibility() == View.VISIBLE) {
            unknown_click__layout.setVisibility(View.GONE);
        } else if (search_layout.getVisibility() == View.VISIBLE) {
            // Clearing search_task makes a search still running drop its results when it finishes.
            search_task = null;
            search_progress.setVisibility(View.GONE);
            search_result_notfound.setVisibility(View.GONE);
            search_layout.setVisibility(View.GONE);
            recycler_file.setVisibility(View.VISIBLE);
            // Restores the folder on top of the stack. The root goes through fillBaseDir, which
            // also resets the picker.
            if (dir_listClick.size() > 1) {
                fillNew(new File(dir_listClick.get(dir_listClick.size() - 1)));

                String[] memory_path_list_split = dir_listClick.get(dir_listClick.size() - 1).split("\\/");
                concat_path = memory_path_list_split[0];
                for (int i = 1; i < memory_path_list_split.length; i++) {
                    concat_path = concat_path + memory_path_list_split[i] + " >";
                }
                file_path_display.setText(concat_path);
            } else {
                fillBaseDir(new File(dir_listClick.get(0)));

                String[] memory_path_list_split = dir_listClick.get(0).split("\\/");
                concat_path = memory_path_list_split[0];
                for (int i = 1; i < memory_path_list_split.length; i++) {
                    concat_path = concat_path + memory_path_list_split[i] + " >";
                }
                file_path_display.setText(concat_path);
            }
        } else if (copy_move_layout.getVisibility() == View.VISIBLE) {

            Log.d(TAG, "onBackPressed:    size1    " + dir_copylistClick);
            // Picker pop. With [root, root/A, root/A/B], back drops B and shows root/A; with
            // [root, root/A] it shows root. With only the root left, the picker closes instead.
            if (dir_copylistClick.size() > 1) {
                dir_copylistClick.remove(dir_copylistClick.size() - 1);
                Log.d(TAG, "onClick:        size2    " + dir_copylistClick);
                if (dir_copylistClick.size() > 1) {
                    fillCopyMoveDir(new File(dir_copylistClick.get(dir_copylistClick.size() - 1)));
                } else {
                    fillCopyMoveDir(new File(dir_copylistClick.get(0)));
                }

            } else {
                copy_move_layout.setVisibility(View.GONE);
                copy_layout.setVisibility(View.GONE);
                move_layout.setVisibility(View.GONE);
                main_dir_layout.setVisibility(View.VISIBLE);
            }
        } else if (longClick) {
            for (Map.Entry<Integer, NewItem> selected : longClickPathList.entrySet()) {
                int key = selected.getKey();
                adapter.clearSelectedState(key);
                longClickPathList.remove(key);
            }
            adapter.setIsInChoiceMode(false);
            file_send.setBackground(getResources().getDrawable(R.drawable.ic_send));
            file_send.setEnabled(true);
            file_select_all.setText("Select All");
            longclickbottom_layout.setVisibility(View.GONE);
            longclicktop_layout.setVisibility(View.GONE);
            longClick = false;
        } else if (music_layout.getVisibility() == View.VISIBLE) {
            // The player is only stopped here. playSong later finds it not playing, releases it
            // and creates a new one.
            if (mp.isPlaying()) {
                mp.stop();
            }
            music_layout.setVisibility(View.GONE);
        } else if (dir_listClick.size() > 1) {
            // Main-list pop, following the same rule as the picker: the new top is shown, with
            // fillBaseDir used once only the root remains.
            dir_listClick.remove(dir_listClick.size() - 1);
            if (dir_listClick.size() > 1) {
                fillNew(new File(dir_listClick.get(dir_listClick.size() - 1)));

                String[] memory_path_list_split = dir_listClick.get(dir_listClick.size() - 1).split("\\/");
                concat_path = memory_path_list_split[0];
                for (int i = 1; i < memory_path_list_split.length; i++) {
                    concat_path = concat_path + memory_path_list_split[i] + " >";
                }
                file_path_display.setText(concat_path);
            } else {
                fillBaseDir(new File(dir_listClick.get(0)));

                String[] memory_path_list_split = dir_listClick.get(0).split("\\/");
                concat_path = memory_path_list_split[0];
                for (int i = 1; i < memory_path_list_split.length; i++) {
                    concat_path = concat_path + memory_path_list_split[i] + " >";
                }
                file_path_display.setText(concat_path);
            }
        } else {
            // At the root with nothing open, back goes to FileHome and finishes this screen.
            Intent in = new Intent(this, FileHome.class);
            in.putExtra("entry", "second");
            startActivity(in);
            finish();
        }

    }

    //to implement search functionality
    public void DoSearch() {
        // Each call shows the search bar and sets new listeners, which replace those set by
        // earlier calls.
        search_layout.setVisibility(View.VISIBLE);
        search_text = findViewById(R.id.search_text);
        search_text.setQueryHint("Search ");
        search_text.setIconifiedByDefault(true);
        search_text.bringToFront();
        search_text.setClickable(true);
        search_text.setOnSearchClickListener(new SearchView.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_result_notfound.setVisibility(View.GONE);
            }
        });
        search_text.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The list is hidden and the progress shown until onPostExecute of the latest task
                // runs.
                recycler_file.setVisibility(View.GONE);
                search_progress.setVisibility(View.VISIBLE);
                search_result_notfound.setVisibility(View.GONE);
                // Each submit starts a new background task. Only the latest one's results replace
                // dir, and only if the search is still open when it finishes.
                search_task = new SearchOperation();
                search_task.execute(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not filter; only a submit starts a search.
                return true;
            }
        });
        search_text.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view undoes it exactly as back does: the pending result is
                // dropped and the current folder is shown again.
                search_task = null;
                search_progress.setVisibility(View.GONE);
                search_result_notfound.setVisibility(View.GONE);
                search_layout.setVisibility(View.GONE);
                recycler_file.setVisibility(View.VISIBLE);
                if (dir_listClick.size() > 1) {
                    fillNew(new File(dir_listClick.get(dir_listClick.size() - 1)));
                    String[] memory_path_list_split = dir_listClick.get(dir_listClick.size() - 1).split("\\/");
                    concat_path = memory_path_list_split[0];
                    for (int i = 1; i < memory_path_list_split.length; i++) {
                        concat_path = concat_path + memory_path_list_split[i] + " >";
                    }
                    file_path_display.setText(concat_path);
                } else {
                    fillBaseDir(new File(dir_listClick.get(0)));
                    String[] memory_path_list_split = dir_listClick.get(0).split("\\/");
                    concat_path = memory_path_list_split[0];
                    for (int i = 1; i < memory_path_list_split.length; i++) {
                        concat_path = concat_path + memory_path_list_split[i] + " >";
                    }
                    file_path_display.setText(concat_path);
                }
                return true;
            }
        });
    }

    //for searching
    private void searchDirectory(File directory, String search) {
        Log.d(TAG, "searchDirectory:    eneter   " + search + directory);
        if (directory != null && !directory.getName().startsWith(".")) { // hidden directories are skipped
            File[] listFiles = directory.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File file : listFiles) {
                    if (file.isDirectory()) {                      // recursive case
                        searchDirectory(file, search);
                    } else {                                      // base case
                        addAllFiles(file, search);
                    }
                }
            }
        }
    }


    /**
     * Walks the whole storage root off the UI thread, then swaps in the results on the UI thread
     * in onPostExecute. search_dir and search_found are shared fields written here; dir is
     * assigned only in onPostExecute.
     */
    private class SearchOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Each walk starts a new list. execute uses the default serial executor, so a later
            // submit's walk begins only after the earlier one has finished.
            search_dir = new ArrayList<NewItem>();
            // The whole root is searched, whatever folder is on screen.
            searchDirectory(memory_dir, params[0]);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // A task replaced by a later submit, or cancelled by closing the search, leaves the
            // screen alone.
            if (this != search_task) {
                return;
            }
            // search_found holds the value addAllFiles last computed during the walk.
            if (search_found) {
                search_progress.setVisibility(View.GONE);
                recycler_file.setVisibility(View.VISIBLE);
                // From here taps and selections index the hits. Their paths are absolute, so
                // opening them works as in a normal listing.
                dir = search_dir;
                // This adapter is built with the application context, while the fills pass the
                // activity.
                adapter = new FileArrayAdapter(getApplicationContext(), dir);
                recycler_file.setAdapter(adapter);
                LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
                recycler_file.setLayoutManager(lm);
            } else {
                search_progress.setVisibility(View.GONE);
                search_result_notfound.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }


    /**
     * Adds the file when its lowercased full path contains the lowercased query. A match in any parent folder
     * name therefore adds every file under that folder. Results are typed "file", so folders never
     * appear as hits.
     */
    public void addAllFiles(File file, String search) {

        Log.d(TAG, "addAllFiles:    enter");
        // Both sides are lowercased. For query "Mus" and path "/storage/emulated/0/Music/a.mp3",
        // the path contains "mus", so the file is added.
        if (file.getPath().toLowerCase().contains(search.toLowerCase())) {
            Log.d(TAG, "addAllFiles:    enter   " + file.getPath());
            Date lastModDate = new Date(file.lastModified());
            SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
            String date_create = formater.format(lastModDate);
            NewItem ni = new NewItem();
            ni.setName(file.getName());
            ni.setData(android.text.format.Formatter.formatFileSize(this, file.length()));
            ni.setDate_create(date_create);
            ni.setPath(file.getAbsolutePath());
            ni.setType("file");
            search_dir.add(ni);
        }
        // Recomputed after every file. Once search_dir holds a hit, the flag stays true for the
        // rest of the walk.
        if (search_dir.size() > 0) {
            search_found = true;
        } else {
            search_found = false;
        }

    }

    /**
     * Folders sort before files, and two items of the same kind compare equal, so a stable sort
     * keeps their earlier name order.
     */
    public class SortFolder implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            return (f1.isDirectory() == f2.isDirectory() ? 0 : f1.isDirectory() && !f2.isDirectory() ? -1 : 1);
        }
    }

    /**
     * String.compareTo compares char values, so upper-case names come before lower-case ones:
     * "Zeta" sorts before "alpha".
     */
    public class SortFileName implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            return f1.getName().compareTo(f2.getName());
        }
    }
}
