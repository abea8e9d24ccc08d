/*
 * Binds each NewItem of songList to a song_row view, filling song_title from the name and song_sub
 * from the artist name. Clicks reach callers through RecyclerTouchListener with the row's view and
 * position.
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

/**
 * Lists songs, one row each with the song name and its artist.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.VHolder> {
    /**
     * Read on every bind, so changes to the caller's list show once the RecyclerView is told of
     * them.
     */
    private ArrayList<NewItem> songList;

    public SongAdapter(Context context, ArrayList<NewItem> songList) {
        this.songList = songList;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_row, parent, false);
        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        // A null name or artist shows as empty text, because TextView takes a null text as empty.
        holder.song_title.setText(songList.get(position).getName());
        holder.song_sub.setText(songList.get(position).getArtist_name());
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
        // No songs gives a null list, which shows no rows.
        return (null != songList ? songList.size() : 0);
    }

    /**
     * Adds no methods; onClick and onLongClick come from RowTouchListener.ClickListener.
     */
    public interface ClickListener extends RowTouchListener.ClickListener {
    }

    public static class RecyclerTouchListener extends RowTouchListener {
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
            super(context, recyclerView, clickListener);
        }
    }
}
