/*
 * Renders the bucket list in its own order and looks up each name in the dir map to get that
 * bucket's images. The list sets the row count, while the map only supplies counts and thumbnails,
 * so a name missing from the map still gets a row. Clicks come back through RecyclerTouchListener
 * as the row's view and position.
 */
package com.VelvaTra.advanced.Adapter;

import android.content.Context;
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
 * Lists image buckets: one row per bucket name, with its first image and the number of images.
 */
public class ImageFolder_adapter extends RecyclerView.Adapter<ImageFolder_adapter.VHolder> {
    private Context context;
    private ArrayList<String> bucket;
    private Map<String, ArrayList<NewItem>> dir;

    public ImageFolder_adapter(Context context, ArrayList<String> bucket, Map<String, ArrayList<NewItem>> dir) {
        this.context = context;
        this.bucket = bucket;
        this.dir = dir;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_folder_row, parent, false);
        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        String name = bucket.get(position);
        // null when no image of the bucket passed ImageFolder_fragment's filters
        ArrayList<NewItem> images = dir.get(name);
        holder.image_folder_name.setText(name);
        // For example, a bucket with 12 images reads "12 Images" and shows the first image as its
        // thumbnail. A name with no map entry reads "0 Images".
        holder.image_folder_count.setText((images == null ? 0 : images.size()) + " Images");
        if (images == null) {
            // Clears any earlier request on the recycled view, so it does not keep another
            // bucket's thumbnail.
            Glide.clear(holder.image_folder_thumb);
        } else {
            // A list in the map must hold at least one image, since get(0) is read unguarded.
            Glide.with(context).load(new File(images.get(0).getPath())).into(holder.image_folder_thumb);
        }
    }

    public class VHolder extends RecyclerView.ViewHolder {
        ImageView image_folder_thumb;
        TextView image_folder_name, image_folder_count;

        private VHolder(View itemView) {
            super(itemView);
            image_folder_thumb = itemView.findViewById(R.id.image_folder_thumb);
            image_folder_name = itemView.findViewById(R.id.image_folder_name);
            image_folder_count = itemView.findViewById(R.id.image_folder_count);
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
