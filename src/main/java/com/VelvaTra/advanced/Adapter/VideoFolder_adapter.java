/*
 * Binds each NewItem of one folder's video list to a video_file_row view and hands taps back
 * through RecyclerTouchListener with the row's view and position. The size column shows the item's
 * data text as it is, with no formatting here.
 */
package com.VelvaTra.advanced.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.util.ArrayList;

/**
 * Lists the videos of one folder: name, duration (from milliseconds) and size text.
 */
public class VideoFolder_adapter extends RecyclerView.Adapter<VideoFolder_adapter.VHolder> {
    private ArrayList<NewItem> videoList;

    public VideoFolder_adapter(Context context, ArrayList<NewItem> videoList) {
        this.videoList = videoList;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_file_row, parent, false);
        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(VHolder holder, int position) {
        NewItem item = videoList.get(position);
        holder.video_name.setText(item.getName());
        // getVideo_duration is in milliseconds, while formatElapsedTime takes seconds, and the
        // integer division drops the remainder. For example, 125999 ms becomes 125 s and shows as
        // "02:05", while 3725000 ms shows as "1:02:05".
        holder.video_duration.setText(DateUtils.formatElapsedTime(item.getVideo_duration() / 1000));
        holder.video_size.setText(item.getData());
    }

    public class VHolder extends RecyclerView.ViewHolder {
        TextView video_name, video_duration, video_size;

        private VHolder(View itemView) {
            super(itemView);
            video_name = itemView.findViewById(R.id.video_name);
            video_duration = itemView.findViewById(R.id.video_duration);
            video_size = itemView.findViewById(R.id.video_size);
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list must not be null.
        return videoList.size();
    }

    public interface ClickListener extends RowTouchListener.ClickListener {
    }

    public static class RecyclerTouchListener extends RowTouchListener {
        public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
            super(context, recyclerView, clickListener);
        }
    }
}
