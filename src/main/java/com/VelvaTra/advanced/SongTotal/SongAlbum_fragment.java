/*
 * Shows the albums from FileDetails.getSong_album as a two-column grid. On a tap, it opens a
 * bottom sheet with that album's art, name, year, song count and songs. onCreateView builds the
 * key list and wires the grid, binds the sheet through initAlbumBottom, and then attaches the
 * listeners. An album tap fills the sheet through setAlbumDetails and also stores that album's
 * songs in the FileDetails list. A song tap passes its position to the host SongHome's
 * PrepareToPlay. The static OnBack hides an expanded sheet on a back press.
 */
package com.VelvaTra.advanced.SongTotal;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.VelvaTra.advanced.Adapter.SongAdapter;
import com.VelvaTra.advanced.Adapter.SongAlbum_adapter;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class SongAlbum_fragment extends Fragment {
    View v;
    RecyclerView recycler_song_album,recycler_song_details;
    SongAlbum_adapter adapter;
    /**
     * Holds the album keys in the map's iteration order. A grid position indexes this list, and
     * the key found there indexes dir.
     */
    ArrayList<String> bucket=null;
    /**
     * Maps each album key to its songs, as returned by FileDetails.getSong_album.
     */
    Map<String,ArrayList<NewItem>> dir;
    FileDetails fd;
    SongAdapter song_adapter;
    /**
     * These are static so the static OnBack can reach the sheet. They hold the view from the most
     * recently created instance of this fragment, until onDestroyView clears them.
     */
    static View bottom_sheet_album;
    static BottomSheetBehavior behavior=null;
    ImageView album_imageView,bottom_close;
    TextView albumName,albumYear,albumSongNumber;
    String TAG="SongAlbum_fragment";
    String entry;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_song_album_fragment,container,false);
        fd=new FileDetails();
        recycler_song_album=v.findViewById(R.id.recycler_song_album);
        entry=getActivity().getIntent().getStringExtra("entry");

        bucket = new ArrayList<>();
        dir = fd.getSong_album();
            // The grid order follows the map's entry set, so it depends on the Map type
            // FileDetails returns.
            for (Map.Entry<String, ArrayList<NewItem>> s : dir.entrySet()) {
                String key = s.getKey();
                bucket.add(key);
            }
            adapter = new SongAlbum_adapter(getContext(), bucket, dir);
            recycler_song_album.setAdapter(adapter);
            GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
            recycler_song_album.setLayoutManager(llm);
            adapter.notifyDataSetChanged();
            // This must run before the song-list listener below, because it assigns
            // recycler_song_details, which is null until then.
            initAlbumBottom();
        recycler_song_album.addOnItemTouchListener(new SongAlbum_adapter.RecyclerTouchListener(getActivity(), recycler_song_album, new SongAlbum_adapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The shared list is cleared before anything else and set to this album's songs at
                // the end. After a tap it refers to only this album, in the same order as the
                // sheet's list.
                fd.ClearDir();
                ArrayList<NewItem> dir_albumContain=dir.get(bucket.get(position));
                    String Folder = bucket.get(position);
                    // The sheet's contents are filled before the sheet is shown and expanded.
                    setAlbumDetails(Folder,dir_albumContain);
                    bottom_sheet_album.setVisibility(View.VISIBLE);
                    // The behavior is fetched again from the static sheet view rather than read
                    // from the behavior field.
                    BottomSheetBehavior.from(bottom_sheet_album).setState(BottomSheetBehavior.STATE_EXPANDED);
                    fd.setDir(dir_albumContain);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // The position indexes the open album's list, the same list handed to FileDetails.setDir
        // on the album tap. The cast needs the host activity to be a SongHome, or it throws
        // ClassCastException.
        recycler_song_details.addOnItemTouchListener(new SongAdapter.RecyclerTouchListener(getContext(), recycler_song_details, new SongAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                ((SongHome) getActivity()).PrepareToPlay(position);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return v;
        }
    /**
     * Binds the sheet views from v, so v must already be inflated. It also stores this instance's
     * sheet and behavior in the static fields, replacing any earlier ones.
     */
    public void initAlbumBottom(){
        album_imageView=v.findViewById(R.id.album_imageView);
        albumName=v.findViewById(R.id.albumName);
        albumYear=v.findViewById(R.id.albumYear);
        albumSongNumber=v.findViewById(R.id.albumSongNumber);
        recycler_song_details=v.findViewById(R.id.recycler_song_details);
        bottom_close=v.findViewById(R.id.bottom_close);
        bottom_sheet_album=v.findViewById(R.id.bottom_sheet_album);
        behavior=BottomSheetBehavior.from(bottom_sheet_album);
        // This callback only logs state changes and slide offsets. It changes nothing.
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

       // Close moves the behavior to STATE_HIDDEN. The view's visibility is left as it was until
       // the next album tap sets it again.
       bottom_close.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               BottomSheetBehavior.from(bottom_sheet_album).setState(BottomSheetBehavior.STATE_HIDDEN);
           }
       });
    }
    /**
     * Fetches the album art using the first song's id, then fills the name, year, count and song
     * list. dir_albumContain must be non-empty, because get(0) throws on an empty list. Example: a
     * key "Live" with 3 songs shows "Live", the first song's year and "3 songs".
     */
    public void setAlbumDetails(String Folder,ArrayList<NewItem> dir_albumContain){
        final String[] projection = new String[]{MediaStore.Audio.Albums.ALBUM_ART };
        // The first song's id is its album id, so this finds that album's row.
        final String selection = MediaStore.Audio.Albums._ID + " = ?";
        final String selectionArgs[] = new String[]{dir_albumContain.get(0).getId()};
        Cursor    cursor = getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        String image = null;
        if (cursor != null) {
            // If the cursor is null or has no matching row, image stays null and the default
            // drawable is used.
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                image = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
            }
            cursor.close();
        }
           if (image != null) {
               Glide.with(this).load(new File(image)).into(album_imageView);
           } else {
               album_imageView.setImageResource(R.drawable.album_default);
           }
        albumName.setText(Folder);
        // The year comes from the first song only.
        String date=dir_albumContain.get(0).getAlbum_year();
        albumYear.setText(date);
        albumSongNumber.setText(dir_albumContain.size()+" songs");
        // Every album tap builds a new SongAdapter and a new layout manager.
        song_adapter=new SongAdapter(getActivity(),dir_albumContain);
        recycler_song_details.setAdapter(song_adapter);
        LinearLayoutManager llm=new LinearLayoutManager(getActivity());
        recycler_song_details.setLayoutManager(llm);
    }
@Override
    public void onResume() {
        super.onResume();
    }
    // The static sheet must not keep this gone view and its activity alive; a newer one stays.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Compares by identity. If another instance has since run initAlbumBottom, the fields hold
        // that instance's sheet and are left alone.
        if (bottom_sheet_album == v.findViewById(R.id.bottom_sheet_album)) {
            bottom_sheet_album = null;
            behavior = null;
        }
    }
    // Hides the album sheet if expanded; returns 1 when the back press was consumed
    public static int OnBack(){
    // For any other state, including collapsed or hidden, it returns 0 and the caller handles the
    // back press itself.
    int state=BottomSheetBehavior.STATE_EXPANDED;
        // Valid only while a view of this fragment exists. Before and after, the field is null.
        if (BottomSheetBehavior.from(bottom_sheet_album).getState()==state){
            BottomSheetBehavior.from(bottom_sheet_album).setState(BottomSheetBehavior.STATE_HIDDEN);
            return 1;
        }
    return 0;
    }
}
