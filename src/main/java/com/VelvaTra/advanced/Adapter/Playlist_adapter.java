/*
 * Binds songList to playlist_row views and wires each row's remove control at bind time. A removal
 * runs in a fixed order. It deletes the matching rows from the song table, drops the item from the
 * in-memory list and notifies the RecyclerView. It then tells the Playlist fragment if the list
 * became empty, and finally asks SongHome to recheck its playlist state. The list is shared with
 * the caller and shrinks in place.
 */
package com.VelvaTra.advanced.Adapter;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;
import com.VelvaTra.advanced.SongTotal.Playlist;
import com.VelvaTra.advanced.SongTotal.SongHome;
import com.VelvaTra.advanced.Util.DbManager;

import java.util.ArrayList;

/**
 * Playlist rows: song name and artist, and a remove control that deletes the song from the
 * "song" table and from the list. Removing the last row tells the Playlist fragment.
 */
public class Playlist_adapter extends RecyclerView.Adapter<Playlist_adapter.VHolder> {
    private Activity activity;
    private ArrayList<NewItem> songList;
    /**
     * Receives emptyList() once the last row is removed.
     */
    private Playlist playlist;

    public Playlist_adapter(Activity activity, ArrayList<NewItem> songList, Playlist playlist) {
        this.activity = activity;
        this.songList = songList;
        this.playlist = playlist;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_row, parent, false);
        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(final VHolder holder, int position) {
        holder.song_title.setText(songList.get(position).getName());
        holder.song_sub.setText(songList.get(position).getArtist_name());

        holder.playlist_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than taken from the bound position. After earlier
                // removals, notifyItemRemoved shifts rows without rebinding them, so the bound
                // position may be stale.
                int pos = holder.getAdapterPosition();
                SQLiteDatabase db1 = new DbManager(activity).getWritableDatabase();
                // Matches on the trimmed name, so every row in the table with that song_name is
                // deleted, not only one.
                db1.delete("song", "song_name=?", new String[]{songList.get(pos).getName().trim()});
                db1.close();
                // Removed only after the delete, because the delete reads the name from this item.
                songList.remove(pos);
                notifyItemRemoved(pos);
                if (songList.isEmpty()) {
                    playlist.emptyList();
                }
                // The player's add icon follows the table again, once a song is loaded.
                if (SongHome.playatleastOneSong) {
                    SongHome.CheckPlayListStatus();
                }
            }
        });
    }

    public class VHolder extends RecyclerView.ViewHolder {

        TextView song_title, song_sub, playlist_remove;

        private VHolder(View itemView) {
            super(itemView);
            song_title = itemView.findViewById(R.id.song_title);
            song_sub = itemView.findViewById(R.id.song_sub);
            playlist_remove = itemView.findViewById(R.id.playlist_remove);
        }
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    public interface ClickListener extends RowTouchListener.ClickListener {
    }

    public static class RecyclerTouchListener extends RowTouchListener {
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
            super(context, recyclerView, clickListener);
        }
    }
}
