/*
 * Shows the artist groups from FileDetails as a three-column grid and, when one is tapped, fills
 * and expands a bottom sheet with that group's art, name, year, song count and song list.
 * onCreateView builds the key list from the map, then calls initArtistBottom, which must run
 * before the song-list touch listener is attached because it is what looks up that RecyclerView.
 * The sheet view and its behavior are static so OnBack can hide the sheet from the activity, and
 * onDestroyView releases them. Tapping a song in the sheet passes its position to the hosting
 * SongHome.
 */
package com.VelvaTra.advanced.SongTotal;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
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
import com.VelvaTra.advanced.Adapter.SongArtist_adapter;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class SongArtist_fragment extends Fragment{
    View v;
    RecyclerView recycler_song_artist;
    SongArtist_adapter adapter;

    RecyclerView recycler_song_details;
    SongAdapter song_adapter;

    String TAG="SongArtist_fragment";
    /**
     * Artist keys in the map's iteration order; a grid position indexes this list, and the same
     * key then looks up that artist's songs in dir.
     */
    ArrayList<String> bucket=null;
    Map<String,ArrayList<NewItem>> dir;
    ArrayList<NewItem> data;
    FileDetails fd;
    static View bottom_sheet_album;
    ImageView album_imageView,bottom_close;
    TextView albumName,albumYear,albumSongNumber;
    static BottomSheetBehavior behavior=null;
    MediaMetadataRetriever metaRetriever;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_song_artist_fragment,container,false);
        recycler_song_artist=v.findViewById(R.id.recycler_song_artist);
        bucket=new ArrayList<String>();
        data=new ArrayList<NewItem>();
        dir=fd.getSong_artist();
        // A null map leaves bucket empty, so the grid shows no cells, while the adapter still
        // receives the null map.
        if(dir!=null){
            for (Map.Entry<String, ArrayList<NewItem>> s : dir.entrySet()) {
                String key = s.getKey();
                bucket.add(key);
            }
        }
        // Must come before the touch listener on recycler_song_details below, since that field
        // stays null until this method finds the view.
        initArtistBottom();
        adapter=new SongArtist_adapter(getContext(),bucket,dir);
        recycler_song_artist.setAdapter(adapter);
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 3);
        recycler_song_artist.setLayoutManager(llm);
        adapter.notifyDataSetChanged();
        recycler_song_artist.addOnItemTouchListener(new SongArtist_adapter.RecyclerTouchListener(getActivity(), recycler_song_artist, new SongArtist_adapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                fd.ClearDir();
                // Because bucket was filled from dir's keys, this lookup finds the tapped cell's
                // list as long as dir is the same map read in onCreateView.
                ArrayList<NewItem> dir_albumContain = dir.get(bucket.get(position));
                String Folder=bucket.get(position);
                // setAlbumDetails reads the first song for the album id and year, so the group's
                // list must hold at least one item.
                setAlbumDetails(Folder,dir_albumContain);
                bottom_sheet_album.setVisibility(View.VISIBLE);
                BottomSheetBehavior.from(bottom_sheet_album).setState(BottomSheetBehavior.STATE_EXPANDED);
                // The same list backs the sheet's SongAdapter, so a position tapped in the sheet
                // lines up with the list handed to setDir.
                fd.setDir(dir_albumContain);
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        recycler_song_details.addOnItemTouchListener(new SongAdapter.RecyclerTouchListener(getContext(), recycler_song_details, new SongAdapter.ClickListener() {
            // The host activity must be a SongHome; the cast throws otherwise.
            @Override
            public void onClick(View view, int position) {
                ((SongHome)getActivity()).PrepareToPlay(position);
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        return v;
    }

    /**
     * Looks up the sheet's views, replaces fd with a new FileDetails and binds the static sheet
     * fields to this fragment's view; the state callback only logs each transition and slide
     * offset.
     */
    public void initArtistBottom(){
        fd=new FileDetails();
        album_imageView=v.findViewById(R.id.album_imageView);
        albumName=v.findViewById(R.id.albumName);
        albumYear=v.findViewById(R.id.albumYear);
        albumSongNumber=v.findViewById(R.id.albumSongNumber);
        recycler_song_details=v.findViewById(R.id.recycler_song_details);
        bottom_close=v.findViewById(R.id.bottom_close);
        bottom_sheet_album = v.findViewById(R.id.bottom_sheet_album);
        // Overwriting the statics makes OnBack and the close button act on the sheet of the most
        // recently created view.
        behavior = BottomSheetBehavior.from(bottom_sheet_album);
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
            public void onClick(View v) {
                BottomSheetBehavior.from(bottom_sheet_album).setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

    }


    /**
     * Fills the sheet for one group: album art found through MediaStore, the group key as title,
     * the first song's year, the item count, and a vertical list over the given songs. For
     * example, a list of three songs shows "3 songs".
     */
    public void setAlbumDetails(String Folder,ArrayList<NewItem> dir_albumContain) {
        String[] projection = new String[] { MediaStore.Audio.Albums.ALBUM_ART };
        // The first song's id is its album id, so this finds that album's row.
        String selection = MediaStore.Audio.Albums._ID + " = ?";
        String[] selectionArgs = new String[] { dir_albumContain.get(0).getId() };
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, selection,
                selectionArgs, null);
        String image=null;
        // An empty cursor or a null ALBUM_ART value leaves image null, which falls back to the
        // album_default drawable.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            image=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
        }
        if (cursor != null) {
            cursor.close();
        }

        //set Album image ---->
        if (image!= null) {
            Glide.with(this).load(new File(image)).into(album_imageView);
        } else {
            album_imageView.setImageResource(R.drawable.album_default);
        }
        albumName.setText(Folder);
        String date=dir_albumContain.get(0).getAlbum_year();
        albumYear.setText(date);
        albumSongNumber.setText(dir_albumContain.size()+" songs");

        song_adapter=new SongAdapter(getActivity(),dir_albumContain);
        recycler_song_details.setAdapter(song_adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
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
        if (bottom_sheet_album == v.findViewById(R.id.bottom_sheet_album)) {
            bottom_sheet_album = null;
            behavior = null;
        }
    }

    /**
     * Returns 1 when an expanded sheet was hidden, so the caller can consume the back press, and 0
     * otherwise. A view of this fragment must exist, or bottom_sheet_album is null.
     */
    public static int OnBack() {
        int result=0;
        if(BottomSheetBehavior.from(bottom_sheet_album).getState() == BottomSheetBehavior.STATE_EXPANDED) {
            BottomSheetBehavior.from(bottom_sheet_album).setState(BottomSheetBehavior.STATE_HIDDEN);
            result=1;
        }
        return result;
    }

}
