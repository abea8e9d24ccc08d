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

import java.util.ArrayList;

/**
 * Rows of the copy/move destination picker: folder or file mark, name and item count or size.
 */
public class FileCopyPaste_adapter extends RecyclerView.Adapter<FileCopyPaste_adapter.VHolder> {
    private ArrayList<NewItem> fileList;

    public FileCopyPaste_adapter(Context context, ArrayList<NewItem> fileList) {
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
        holder.file_mark.setImageResource("dir".equalsIgnoreCase(item.getType()) ? R.drawable.file_mark_dir : R.drawable.file_mark_file);
        holder.file_name.setText(item.getName());
        holder.file_data.setText(item.getData());
    }

    public class VHolder extends RecyclerView.ViewHolder {

        ImageView file_mark;
        TextView file_name, file_data;

        private VHolder(View itemView) {
            super(itemView);
            file_mark = itemView.findViewById(R.id.file_mark);
            file_name = itemView.findViewById(R.id.file_name);
            file_data = itemView.findViewById(R.id.file_data);
        }
    }

    @Override
    public int getItemCount() {
        return (null != fileList ? fileList.size() : 0);
    }

    public interface ClickListener extends FileArrayAdapter.ClickListener {
    }

    public static class RecyclerTouchListener extends FileArrayAdapter.RecyclerTouchListener {
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, FileCopyPaste_adapter.ClickListener clickListener) {
            super(context, recyclerView, clickListener);
        }
    }
}
