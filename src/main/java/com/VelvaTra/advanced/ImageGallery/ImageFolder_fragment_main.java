/*
 * Shows one bucket's images, received in the launching intent, in a three-column grid and opens
 * DisplayImage at the tapped position. onCreate empties fd, stores this list in it and clears the
 * shared flag. onResume builds a new adapter only if the flag was set while this screen was away.
 */
package com.VelvaTra.advanced.ImageGallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.VelvaTra.advanced.Adapter.ImageAll_adapter;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.util.ArrayList;

public class ImageFolder_fragment_main extends AppCompatActivity {
RecyclerView recycler_image_folder_main;
    ImageAll_adapter adapter;
    /**
     * Read from the "ImageList" extra; it is null if the intent has no such extra.
     */
    ArrayList<NewItem> dir=null;
    FileDetails fd;
    ValidationCheckForAllImage vm;
String TAG="ImageFolder_fragt_main";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_folder_fragment_main);
        fd=new FileDetails();
        // fd is emptied before this list is stored, so it holds only this bucket.
        fd.ClearDir();
        recycler_image_folder_main=this.findViewById(R.id.recycler_image_folder_main);
        Intent intent=getIntent();
        dir = intent.getParcelableArrayListExtra("ImageList");
        fd.setDir(dir);
        vm=new ValidationCheckForAllImage();
        // This clears the static flag that every instance shares, so it is also cleared for the
        // All and Folder tabs, which read it without resetting it.
        vm.SetDefault();
        adapter=new ImageAll_adapter(getApplicationContext(),dir);
        recycler_image_folder_main.setAdapter(adapter);
        GridLayoutManager llm = new GridLayoutManager(getApplicationContext(), 3);
        recycler_image_folder_main.setLayoutManager(llm);
        recycler_image_folder_main.addOnItemTouchListener(new ImageAll_adapter.RecyclerTouchListener(ImageFolder_fragment_main.this, recycler_image_folder_main, new ImageAll_adapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Unlike the All tab, no setDir happens here, because fd got this bucket's list in
                // onCreate; the position counts within this bucket.
                Intent mIntent = new Intent(getApplicationContext(), DisplayImage.class);
                mIntent.putExtra("ImageIndex",position);
                startActivity(mIntent);
            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        if(vm.CheckStatus()){
            // DisplayImage has already removed the deleted image from this same list (fd's dir).
            adapter=new ImageAll_adapter(getApplicationContext(),dir);
            recycler_image_folder_main.setAdapter(adapter);
        }
    }
}
