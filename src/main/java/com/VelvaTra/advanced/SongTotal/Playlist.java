/*
 * Lists saved playlist songs. It reads names from the song table of DbManager's database and
 * resolves each one by exact display name in the device's audio store, keeping only the names
 * still found. onCreateView creates the database helper, runs DisplayPlayList to fill dir, shows
 * either the list or the empty message, and hands dir to Playlist_adapter in a single-column grid.
 * emptyList only switches the empty message on.
 */
package com.VelvaTra.advanced.SongTotal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.VelvaTra.advanced.Adapter.Playlist_adapter;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;
import com.VelvaTra.advanced.Util.DbManager;

import java.util.ArrayList;

public class Playlist extends Fragment {
    String TAG="Playlist";
     /**
      * This is null until DisplayPlayList runs, and each run replaces it with a new list.
      */
     ArrayList<NewItem> dir;
    View v;
    RecyclerView recycler_playlist;
    Playlist_adapter adapter;
    DbManager db;
    TextView empty_layout;
    /**
     * Holds the trimmed song names in the order the cursor returns them. Duplicates are kept, and
     * each one is looked up separately.
     */
    ArrayList<String> playlist_id;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         v=inflater.inflate(R.layout.playlist_fragment,container,false);
         // The helper must exist before DisplayPlayList, because that method opens a readable
         // database from it.
         db=new DbManager(getActivity());
         recycler_playlist=v.findViewById(R.id.recycler_playlist);
         empty_layout=v.findViewById(R.id.empty_layout);
         // This must run before the emptiness check below, because dir is null until it does.
         DisplayPlayList();
        if (dir.isEmpty()){
            recycler_playlist.setVisibility(View.GONE);
            empty_layout.setVisibility(View.VISIBLE); }
        else {
            recycler_playlist.setVisibility(View.VISIBLE);
            empty_layout.setVisibility(View.GONE);
        }
        // The adapter receives the fragment itself as well as the list.
        adapter = new Playlist_adapter(getActivity(), dir,this);
         recycler_playlist.setAdapter(adapter);
         // A grid with a span of 1 lays the items out in a single column.
         GridLayoutManager llm = new GridLayoutManager(getActivity(), 1);
         recycler_playlist.setLayoutManager(llm);
         adapter.notifyDataSetChanged();
         // Both callbacks are empty, so this listener does nothing on a tap or a long press.
         recycler_playlist.addOnItemTouchListener(new Playlist_adapter.RecyclerTouchListener(getActivity(), recycler_playlist, new Playlist_adapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

         return v;
    }
    /**
     * Builds dir in two passes. Example: the rows "a.mp3 " and "b.mp3" give the names "a.mp3" and
     * "b.mp3". If only b.mp3 is still on the device, dir ends up with one item.
     */
    public void DisplayPlayList(){
        dir=new ArrayList<>();
        playlist_id=new ArrayList<>();
        SQLiteDatabase db1 = db.getReadableDatabase();
        // The query asks only for song_name, with no filter or ordering, so every row is read.
        Cursor cursor1 = db1.query("song", new String[]{"song_name"}, null, null,null, null, null, null);
        if (cursor1!=null){
        // Rows are walked by absolute position. A null song_name would throw at trim().
        for (int i=0;i<cursor1.getCount();i++){ cursor1.moveToPosition(i);
        String name=cursor1.getString(cursor1.getColumnIndexOrThrow("song_name")).trim();
             playlist_id.add(name);
             }
        cursor1.close();
        }
        // With no saved names, dir stays empty and no audio-store query runs.
        if (playlist_id.size()>0){
        for (int j=0;j<playlist_id.size();j++){
            String name = playlist_id.get(j);
            final String[] projection = new String[]{MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DATA,
                     MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DISPLAY_NAME};

            final String selection = MediaStore.Audio.Media.DISPLAY_NAME + " = ?";

            // An exact match: "song.mp3" does not match "my_song.mp3".
            final String selectionArgs[] = new String[]{name};
            // Each name gets its own query against the external audio collection.
            Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            int columnIndex_id = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int columnIndex_Data = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int columnIndex_Year = cursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
            int columnIndex_Size = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int columnIndex_Name = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int columnIndex_Artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            // Only the first matching row is used, so each saved name adds at most one item to
            // dir; a name whose file is gone adds none.
            if (cursor.moveToPosition(0)) {
                NewItem ni = new NewItem();
                // The item's id holds the album id, not the track id.
                ni.setId(cursor.getString(columnIndex_id));
                ni.setPath(cursor.getString(columnIndex_Data));
                ni.setName(cursor.getString(columnIndex_Name));
                ni.setArtist_name(cursor.getString(columnIndex_Artist));
                ni.setAlbum_year(cursor.getString(columnIndex_Year));
                // The raw byte count becomes a readable size string, which is stored as the item's
                // data.
                ni.setData(Formatter.formatFileSize(getActivity(), cursor.getLong(columnIndex_Size)));
                dir.add(ni);
            }
             cursor.close();

             }

        }

    }
    /**
     * This only shows the message. It does not hide the list or change dir.
     */
    public void emptyList(){
        empty_layout.setVisibility(View.VISIBLE);
    }
}
