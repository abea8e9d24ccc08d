/*
 * Binds each NewItem of the browser list to a file_row view. Selection is kept apart from the
 * list, in a SparseBooleanArray keyed by position. Callers change a row through
 * switchSelectedState, setSelectedState or clearSelectedState; each updates the map and calls
 * notifyItemChanged, so onBindViewHolder runs again and repaints that row's background. The
 * choice-mode flag is only stored here and handed back for callers to read. Marks belong to
 * positions, not to items, so they stay where they are if the list changes.
 */
package com.VelvaTra.advanced.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.util.ArrayList;

/**
 * Rows of the storage browser: folder or file mark, name, item count or size, and date. Keeps
 * which rows are selected and paints them with a tinted background.
 */
public class FileArrayAdapter extends RecyclerView.Adapter<FileArrayAdapter.VHolder> {
    private ArrayList<NewItem> fileList;
    /**
     * Holds true only for selected positions. Absent keys read as false, so clearing deletes the
     * key rather than storing false.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();
    private boolean isInChoiceMode;

    public FileArrayAdapter(Context context, ArrayList<NewItem> fileList) {
        this.fileList = fileList;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_row, parent, false);
        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        NewItem item = fileList.get(position);
        // Only a case-insensitive match of "dir" picks the folder mark. A null or any other type
        // gets the file mark.
        holder.file_mark.setImageResource("dir".equalsIgnoreCase(item.getType()) ? R.drawable.file_mark_dir : R.drawable.file_mark_file);
        holder.file_name.setText(item.getName());
        holder.file_data.setText(item.getData());
        holder.file_date.setText(item.getDate_create());
        // Both branches set a colour, so a recycled view never keeps the tint of the row it showed
        // before.
        holder.itemView.setBackgroundColor(isSelected(position) ? 0xFFC5CAE9 : Color.TRANSPARENT);
    }

    public boolean isSelected(int position) {
        return selected.get(position);
    }

    /**
     * For example, an unmarked position 3 becomes marked and is repainted tinted; a second call
     * deletes the mark and repaints it clear.
     */
    public void switchSelectedState(int position) {
        if (isSelected(position)) {
            clearSelectedState(position);
        } else {
            setSelectedState(position);
        }
    }

    public void setSelectedState(int position) {
        selected.put(position, true);
        notifyItemChanged(position);
    }

    public void clearSelectedState(int position) {
        selected.delete(position);
        notifyItemChanged(position);
    }

    public void setIsInChoiceMode(boolean isInChoiceMode) {
        this.isInChoiceMode = isInChoiceMode;
    }

    public boolean getIsInChoiceMode() {
        return isInChoiceMode;
    }

    public class VHolder extends RecyclerView.ViewHolder {

        ImageView file_mark;
        TextView file_name, file_data, file_date;

        private VHolder(View itemView) {
            super(itemView);
            file_mark = itemView.findViewById(R.id.file_mark);
            file_name = itemView.findViewById(R.id.file_name);
            file_data = itemView.findViewById(R.id.file_data);
            file_date = itemView.findViewById(R.id.file_date);
        }
    }

    @Override
    public int getItemCount() {
        // A null list (no SD card) shows no rows.
        return (null != fileList ? fileList.size() : 0);
    }

    public interface ClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    /**
     * Hands RowTouchListener's taps and long presses on as position-only calls.
     */
    public static class RecyclerTouchListener extends RowTouchListener {
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, final FileArrayAdapter.ClickListener clickListener) {
            super(context, recyclerView, new RowTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    clickListener.onClick(position);
                }

                @Override
                public void onLongClick(View view, int position) {
                    clickListener.onLongClick(position);
                }
            });
        }
    }
}
