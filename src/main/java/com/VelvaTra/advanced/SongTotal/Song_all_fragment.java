/*
 * Lists every song from FileDetails in a vertical RecyclerView and starts playback through the
 * hosting SongHome on tap. The list is read once when the view is created; each tap first hands
 * that same list to fd.setDir so the tapped position lines up with it, then calls PrepareToPlay.
 * The host activity must be a SongHome, or the cast throws.
 */
package com.VelvaTra.advanced.SongTotal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.VelvaTra.advanced.Adapter.SongAdapter;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;
import com.VelvaTra.advanced.Util.UserSessionManager;

import java.util.ArrayList;

public class Song_all_fragment extends Fragment {
    View v;
    RecyclerView recycler_song;
    SongAdapter adapter;
    UserSessionManager usm;
    FileDetails fd;
    ArrayList<NewItem> songlist=null;
    String TAG="Song_all_fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_song_all,container,false);
        usm=new UserSessionManager(getActivity());
        recycler_song=v.findViewById(R.id.recycler_song);

        fd=new FileDetails();
        // songlist is whatever getSong_all returns at this moment, null included, and the adapter
        // and later setDir calls all use this one reference.
        songlist=fd.getSong_all();
        adapter=new SongAdapter(getContext(),songlist);
        recycler_song.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recycler_song.setLayoutManager(llm);

        recycler_song.addOnItemTouchListener(new SongAdapter.RecyclerTouchListener(getContext(), recycler_song, new SongAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                fd.setDir(songlist);
                ((SongHome)getActivity()).PrepareToPlay(position);
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
