/*
 * Renders the folder names from bucket in their order and reads each folder's video count from the
 * dir map. The row count follows the list, not the map, and clicks return through
 * RecyclerTouchListener as the row's view and position.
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
 * Lists video folders: one row per bucket name, with the number of videos in it.
 */
public class Video_adapter extends RecyclerView.Adapter<Video_adapter.VHolder> {
    private ArrayList<String> bucket;
    /**
     * Maps a folder name to its videos; only the list sizes are read here.
     */
    private Map<String, ArrayList<NewItem>> dir;

    public Video_adapter(Context context, ArrayList<String> bucket, Map<String, ArrayList<NewItem>> dir) {
        this.bucket = bucket;
        this.dir = dir;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_folder_row, parent, false);
        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        String name = bucket.get(position);
        holder.video_folder_name.setText(name);
        // Each bucket name needs an entry in dir, since size() is called on the looked-up list
        // unguarded. For example, a folder with 4 videos reads "4 Videos".
        holder.video_count.setText(dir.get(name).size() + " Videos");
    }

    public class VHolder extends RecyclerView.ViewHolder {
        TextView video_folder_name, video_count;

        private VHolder(View itemView) {
            super(itemView);
            video_folder_name = itemView.findViewById(R.id.video_folder_name);
            video_count = itemView.findViewById(R.id.video_count);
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
