/*
 * Shows the list returned by FileDetails.getArc_dir in a vertical RecyclerView, through
 * Archive_adapter. It reuses the document gallery layout. Back opens FileHome with the extra entry
 * set to "second" and then finishes this activity.
 */
package com.VelvaTra.advanced.OthersAll;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.VelvaTra.advanced.Adapter.Archive_adapter;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.util.ArrayList;

public class ArchiveGallery extends AppCompatActivity {
    String TAG="ArchiveGallery";
    ArrayList<NewItem> dir;
    RecyclerView recycler_arc;
    Archive_adapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is the same as DocGallery's, which is why the list below is found by the
        // recycler_doc id.
        setContentView(R.layout.activity_doc_gallery);
        FileDetails fd=new FileDetails();
        dir=fd.getArc_dir();
        // dir.size() is called before the adapter exists, so getArc_dir must return a non-null
        // list, even when there are no entries.
        Log.d(TAG, "onCreate: "+"    sizze     "+dir.size() );
        recycler_arc=findViewById(R.id.recycler_doc);
        adapter=new Archive_adapter(getApplicationContext(),dir);
        recycler_arc.setAdapter(adapter);
        LinearLayoutManager llm=new LinearLayoutManager(this);
        recycler_arc.setLayoutManager(llm);
    }
    @Override
    public void onBackPressed() {
        // As in ApkGallery, no flags are set, so FileHome is pushed onto the current task.
        Intent in=new Intent(this,FileHome.class);
        in.putExtra("entry","second");
        startActivity(in);
        finish();
    }
}
