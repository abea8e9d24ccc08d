/*
 * Renders the artist names from bucket in their order and reads each one's song count from the dir
 * map. It reuses the song_row layout, putting the artist in song_title and the count in song_sub.
 * Clicks come back through RecyclerTouchListener as the row's view and position.
 */
package com.VelvaTra.advanced.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Artist grid: one cell per artist with its name and song count.
 */
public class SongArtist_adapter extends RecyclerView.Adapter<SongArtist_adapter.VHolder> {
    private ArrayList<String> bucket;
    private Map<String, ArrayList<NewItem>> dir;

    public SongArtist_adapter(Context context, ArrayList<String> bucket, Map<String, ArrayList<NewItem>> dir) {
        this.bucket = bucket;
        this.dir = dir;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_row, parent, false);
        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        String name = bucket.get(position);
        holder.song_title.setText(name);
        // Every name in bucket needs an entry in dir, since size() is called on the looked-up list
        // unguarded. For example, an artist with 7 songs reads "7 songs".
        holder.song_sub.setText(dir.get(name).size() + " songs");
    }

    public class VHolder extends RecyclerView.ViewHolder {

        TextView song_title, song_sub;

        private VHolder(View itemView) {
            super(itemView);
            song_title = itemView.findViewById(R.id.song_title);
            song_sub = itemView.findViewById(R.id.song_sub);
        }
    }

    @Override
    public int getItemCount() {
        // Counts names, not songs, so a dir entry that is missing from bucket gets no cell.
        return bucket.size();
    }

    public interface ClickListener extends RowTouchListener.ClickListener {
    }

    public static class RecyclerTouchListener extends RowTouchListener {
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
            super(context, recyclerView, clickListener);
        }
    }
}
