/*
 * Shows the list returned by FileDetails.getDoc_dir in a vertical RecyclerView, through
 * Doc_adapter. onCreate reads the list, logs its size, binds the adapter and sets a linear layout
 * manager. Back opens FileHome as the root of a fresh task, passing the extra entry set to
 * "second", and then finishes this activity.
 */
package com.VelvaTra.advanced.OthersAll;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.VelvaTra.advanced.Adapter.Doc_adapter;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.util.ArrayList;

public class DocGallery extends AppCompatActivity {
    String TAG="DocGallery";
    ArrayList<NewItem> dir;
    RecyclerView recycler_doc;
    Doc_adapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_gallery);
        FileDetails fd=new FileDetails();
        // This is read once per onCreate. The log below needs it to be non-null.
        dir=fd.getDoc_dir();
        Log.d(TAG, "onCreate: "+"    sizze     "+dir.size() );
        recycler_doc=findViewById(R.id.recycler_doc);
        // The adapter gets the application context, while the layout manager gets the activity.
        adapter=new Doc_adapter(getApplicationContext(),dir);
        recycler_doc.setAdapter(adapter);
        LinearLayoutManager llm=new LinearLayoutManager(this);
        recycler_doc.setLayoutManager(llm);
    }
    @Override
    public void onBackPressed() {
        Intent in=new Intent(this,FileHome.class);
        // setFlags replaces any flags already on the intent rather than adding to them. The clear-task
        // flag takes effect only together with the new-task flag. The entry extra is set separately
        // below.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        in.putExtra("entry","second");
        startActivity(in);
        // finish() runs after startActivity. The new task starts FileHome, and finish() also ends
        // this instance directly.
        finish();
}

}
