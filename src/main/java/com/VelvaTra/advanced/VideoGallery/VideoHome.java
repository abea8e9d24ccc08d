/*
 * Shows the video folders from FileDetails.getVideo_all in a list and, when a folder row is
 * tapped, opens a bottom sheet that lists that folder's videos. The folder keys are copied into
 * bucket, so a tapped row's position leads to a key and then to that folder's video list. The tap
 * handler also stores the chosen list through FileDetails.setDir before showing the sheet, and
 * tapping a video starts VideoPlay with only its position as the "index" extra. Back hides an
 * expanded sheet first; otherwise it returns to FileHome.
 */
package com.VelvaTra.advanced.VideoGallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.VelvaTra.advanced.Adapter.VideoFolder_adapter;
import com.VelvaTra.advanced.Adapter.Video_adapter;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.util.ArrayList;
import java.util.Map;

public class VideoHome extends AppCompatActivity {
    /**
     * recycler_video lists the folders and recycler_video_details lists the videos of the folder
     * shown in the bottom sheet.
     */
    RecyclerView recycler_video,recycler_video_details;
    Video_adapter adapter;
    VideoFolder_adapter folder_adapter;
    ImageView bottom_close;
    /**
     * dir_albumContain holds the video list of the folder tapped most recently.
     */
    ArrayList<NewItem> data, dir_albumContain;
    View bottom_sheet_video;
    BottomSheetBehavior behavior = null;
    /**
     * Folder keys in the map's iteration order; a row position in recycler_video is used as an
     * index into this list.
     */
    ArrayList<String> bucket=null;
    FileDetails fd;
    String TAG = "VideoHome";
    /**
     * Maps each folder key to its videos, as returned by FileDetails.getVideo_all.
     */
    Map<String, ArrayList<NewItem>> dir;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_home);

        fd = new FileDetails();
        recycler_video = findViewById(R.id.recycler_video);
        bucket = new ArrayList<String>();
        dir = fd.getVideo_all();
        Log.d(TAG, "onCreate: "+dir);
        // Copies only the keys. Both lists and the map are passed to the adapter, so row N shows
        // bucket.get(N).
        for (Map.Entry<String, ArrayList<NewItem>> s : dir.entrySet()) {
            String key = s.getKey();
            bucket.add(key);
        }

         //  Bottom_sheet initialization
        initAlbumBottom();


        // setting adapter in video page
        adapter = new Video_adapter(this,bucket, dir);
        recycler_video.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recycler_video.setLayoutManager(llm);
        recycler_video.addOnItemTouchListener(new Video_adapter.RecyclerTouchListener(this, recycler_video, new Video_adapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Clears the stored list first. setDir below then stores the tapped folder's list,
                // and VideoPlay reads it back through getDir.
                fd.ClearDir();
                // For example, with bucket ["A", "B"], tapping row 1 loads dir.get("B").
                dir_albumContain = dir.get(bucket.get(position));
                setAlbumDetails(dir_albumContain);
                // The sheet is made visible before it is expanded, so it can be shown again after
                // the close button has hidden it.
                bottom_sheet_video.setVisibility(View.VISIBLE);
// expand the bottom sheet to show the album's videos
                BottomSheetBehavior.from(bottom_sheet_video).setState(BottomSheetBehavior.STATE_EXPANDED);
                fd.setDir(dir_albumContain);
            }

            @Override
            public void onLongClick(View view,int position) {
            }
        }));

        // recycler_video_details is assigned inside initAlbumBottom, so that call must come before
        // this line or the listener setup throws a NullPointerException.
        recycler_video_details.addOnItemTouchListener(new VideoFolder_adapter.RecyclerTouchListener(this, recycler_video_details, new VideoFolder_adapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Intent in = new Intent(getApplicationContext(),VideoPlay.class);
                // The position indexes the list passed to setDir, which is the same list this
                // sheet's adapter was built from.
                in.putExtra("index",position);
                startActivity(in);

            }

            @Override
            public void onLongClick(View view,int position) {
            }
        }));

    }

    // Bottom_sheet initialization
    public void initAlbumBottom(){
        recycler_video_details = findViewById(R.id.recycler_video_details);
        bottom_close = findViewById(R.id.bottom_close);

        bottom_sheet_video = findViewById(R.id.bottom_sheet_video);
        // The callback only logs state changes and slide offsets; showing and hiding are done by
        // the tap handler, the close button and onBackPressed.
        behavior = BottomSheetBehavior.from(bottom_sheet_video);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_DRAGGING");
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_SETTLING");
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_EXPANDED");
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_COLLAPSED");
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        Log.i("BottomSheetCallback", "BottomSheetBehavior.STATE_HIDDEN");
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.i("BottomSheetCallback", "slideOffset: " + slideOffset);
            }
        });

        bottom_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomSheetBehavior.from(bottom_sheet_video).setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

    }

    //  Setting data in Bottom_sheet
    public void setAlbumDetails(ArrayList<NewItem> dir_albumContain){
        // A new adapter is built each time a folder is opened, replacing the previous folder's
        // rows.
        folder_adapter = new VideoFolder_adapter(this, dir_albumContain);
        recycler_video_details.setAdapter(folder_adapter);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recycler_video_details.setLayoutManager(llm);
    }

    @Override
    public void onBackPressed() {
        // Only STATE_EXPANDED is handled here. Any other sheet state opens FileHome with "entry"
        // set to "second" and finishes this screen.
        if(BottomSheetBehavior.from(bottom_sheet_video).getState()==BottomSheetBehavior.STATE_EXPANDED) {
            BottomSheetBehavior.from(bottom_sheet_video).setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        else
        {
            Intent in = new Intent(this,FileHome.class);
            in.putExtra("entry","second");
            startActivity(in);
            finish();
        }
    }

}
