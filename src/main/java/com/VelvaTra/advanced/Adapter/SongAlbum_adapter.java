/*
 * Renders the album names in bucket order and looks up each one's songs in dir. For each cell it
 * runs a MediaStore album query with the first song's id to find the art path. It then loads that
 * file with Glide, or falls back to album_default. The query runs on every bind, on the thread
 * that binds.
 */
package com.VelvaTra.advanced.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Album grid: one cell per album with its art (or the default album image), name and song count.
 */
public class SongAlbum_adapter extends RecyclerView.Adapter<SongAlbum_adapter.VHolder> {
    private Context context;
    private ArrayList<String> bucket;
    private Map<String, ArrayList<NewItem>> dir;

    public SongAlbum_adapter(Context context, ArrayList<String> bucket, Map<String, ArrayList<NewItem>> dir) {
        this.context = context;
        this.bucket = bucket;
        this.dir = dir;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_album_cell, parent, false);
        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        String name = bucket.get(position);
        // Each name in bucket needs a non-empty list in dir, since size() and get(0) below are
        // read unguarded.
        ArrayList<NewItem> songs = dir.get(name);
        holder.song_title.setText(name);
        // For example, an album with 3 songs reads "3 songs".
        holder.song_sub.setText(songs.size() + " songs");

        // The art path is read from the album row of the first song's album id.
        String image = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                new String[]{songs.get(0).getId()}, null);
        // A null cursor, an empty result or a null art column each leave image null, which leads
        // to the default picture.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                image = cursor.getString(0);
            }
            // Closed on every non-null path, whether or not a row was found.
            cursor.close();
        }
        if (image != null) {
            Glide.with(context).load(new File(image)).into(holder.song_image);
        } else {
            // Set on each bind, so a recycled cell does not keep the art of its earlier album.
            holder.song_image.setImageResource(R.drawable.album_default);
        }
    }

    public class VHolder extends RecyclerView.ViewHolder {

        ImageView song_image;
        TextView song_title, song_sub;

        private VHolder(View itemView) {
            super(itemView);
            song_image = itemView.findViewById(R.id.song_image);
            song_title = itemView.findViewById(R.id.song_title);
            song_sub = itemView.findViewById(R.id.song_sub);
        }
    }

    @Override
    public int getItemCount() {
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
