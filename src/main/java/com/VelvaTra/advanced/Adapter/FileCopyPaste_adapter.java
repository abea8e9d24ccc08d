package com.VelvaTra.advanced.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.VelvaTra.advanced.Model.NewItem;

import java.util.ArrayList;

/**
 * Rows of the copy/move destination picker: the browser's rows (mark, name, item count or size),
 * with no selection.
 */
public class FileCopyPaste_adapter extends FileArrayAdapter {

    public FileCopyPaste_adapter(Context context, ArrayList<NewItem> fileList) {
        super(context, fileList);
    }

    public interface ClickListener extends FileArrayAdapter.ClickListener {
    }

    public static class RecyclerTouchListener extends FileArrayAdapter.RecyclerTouchListener {
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, FileCopyPaste_adapter.ClickListener clickListener) {
            super(context, recyclerView, clickListener);
        }
    }
}
