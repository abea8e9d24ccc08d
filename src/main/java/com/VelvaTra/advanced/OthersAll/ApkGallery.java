/*
 * Shows the list returned by FileDetails.getApk_dir in a vertical RecyclerView. onCreate reads
 * that list once, gives it to Apk_adapter with the application context, and then attaches a
 * LinearLayoutManager. Back opens FileHome with the extra entry set to "second" and then finishes
 * this activity.
 */
package com.VelvaTra.advanced.OthersAll;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.VelvaTra.advanced.Adapter.Apk_adapter;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.util.ArrayList;

public class ApkGallery extends AppCompatActivity {
    RecyclerView recycler_apk;
    ArrayList<NewItem> dir;
    Apk_adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_gallery);
        FileDetails fd=new FileDetails();
        // The list is read once here and is not read again while the activity lives.
        dir=fd.getApk_dir();
        recycler_apk=findViewById(R.id.recycler_apk);
        adapter=new Apk_adapter(getApplicationContext(),dir);
        recycler_apk.setAdapter(adapter);
        LinearLayoutManager llm=new LinearLayoutManager(this);
        recycler_apk.setLayoutManager(llm);
    }
    @Override
    public void onBackPressed() {
        // No intent flags are set here, unlike DocGallery, so FileHome starts on top of the
        // current task.
        Intent in=new Intent(this,FileHome.class);
        in.putExtra("entry","second");
        startActivity(in);
        finish();
    }


}
