/*
 * Binds the grid to a NewItem list. Each cell's image_thumb gets a Glide load of a File built from
 * the item's path, started again on every bind so a recycled cell shows its new item. Taps and
 * long presses reach the caller through the nested RecyclerTouchListener, which passes on
 * RowTouchListener's view and position unchanged.
 */
package com.VelvaTra.advanced.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Image grid: one cell per item, showing the thumbnail of its path.
 */
public class ImageAll_adapter extends RecyclerView.Adapter<ImageAll_adapter.VHolder> {
    /**
     * Kept for Glide.with; the inflater uses the parent's context instead.
     */
    private Context context;
    private ArrayList<NewItem> ImageList;

    public ImageAll_adapter(Context context, ArrayList<NewItem> ImageList) {
        this.ImageList = ImageList;
        this.context = context;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_cell, parent, false);
        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        // The File constructor throws on a null path, so every item in the list needs one.
        Glide.with(context).load(new File(ImageList.get(position).getPath())).into(holder.image_thumb);
    }

    public class VHolder extends RecyclerView.ViewHolder {
        ImageView image_thumb;

        private VHolder(View itemView) {
            super(itemView);
            image_thumb = itemView.findViewById(R.id.image_thumb);
        }
    }

    @Override
    public int getItemCount() {
        // A bucket with no listed image hands in a null list: no cells.
        return (null != ImageList ? ImageList.size() : 0);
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
