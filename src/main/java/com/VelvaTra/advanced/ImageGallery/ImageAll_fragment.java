/*
 * Shows every image in the device media store in a three-column grid, newest by date taken first,
 * and opens DisplayImage at the tapped position. getData fills dir with one NewItem per accepted
 * row, and onCreateView builds the adapter from dir, so getData has to run first. A tap passes the
 * list to fd and sends only the position in the intent. onResume reloads the list and the adapter
 * when the shared ValidationCheckForAllImage flag is set.
 */
package com.VelvaTra.advanced.ImageGallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.VelvaTra.advanced.Adapter.ImageAll_adapter;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ImageAll_fragment extends Fragment {
/**
 * The images shown in the grid and passed to fd on a tap; getData assigns a new list to this field
 * on each run instead of emptying the old one, and onResume then gives that new list to a new
 * adapter.
 */
ArrayList<NewItem> dir=null;
    ArrayList<NewItem> mData;
    FileDetails fd;
    ArrayList<String> RawmDataSection;
    ArrayList<String> mDataSection;
    ImageAll_adapter adapter;
    RecyclerView recycler_image;
    View v;
    String TAG="ImageAll_fragment";
    private File currentDir;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v=inflater.inflate(R.layout.fragment_image_all, container, false);
        fd=new FileDetails();
        recycler_image=v.findViewById(R.id.recycler_image);
        RawmDataSection = new ArrayList<String>();
        mDataSection = new ArrayList<String>();
        mData = new ArrayList<NewItem>();
        // The adapter on the next line is given dir, which stays null until getData has assigned
        // it, so this call must come before the adapter is built.
        getData();
        adapter=new ImageAll_adapter(getContext(),dir);
        recycler_image.setAdapter(adapter);
        // Three columns, so grid position 4 is the second cell of the second row, and it is still
        // index 4 in dir.
        GridLayoutManager llm = new GridLayoutManager(getContext(), 3);
        recycler_image.setLayoutManager(llm);

        recycler_image.addOnItemTouchListener(new ImageAll_adapter.RecyclerTouchListener(getContext(), recycler_image, new ImageAll_adapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Only the position goes into the intent; DisplayImage reaches the list through
                // fd, which is set just before launch.
                fd.setDir(dir);
                Intent mIntent = new Intent(getContext(), DisplayImage.class);
                mIntent.putExtra("ImageIndex",position);
                getContext().startActivity(mIntent);
            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return v;
    }

    /**
     * Rebuilds dir from the media store. Only .jpg, .bmp and .png paths are kept, in any case, so
     * .JPG passes but .jpeg does not. Any path containing "android" or "sent" anywhere, in any
     * case, is skipped, as is a row without a path.
     */
    public void getData(){
        // fd is emptied before the requery, so it does not keep entries from an earlier load.
        fd.ClearDir();
        dir=new ArrayList<NewItem>();
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        // Newest date taken first; this is the order of dir and of the grid.
        final String orderBy = MediaStore.Images.Media.DATE_TAKEN+" DESC";
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);

        int columnIndex_id = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
        int columnIndex_Data = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        int columnIndex_dateTaken = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
        int columnIndex_dateModify = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
        int columnIndex_Size = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
        int columnIndex_Name = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
        int columnIndex_Height = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
        int columnIndex_Width = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
        int columnIndex_Orientation = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
        int columnIndex_album_name = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        // Rows are read by position, and a row that fails the filters adds nothing, so dir can be
        // shorter than the cursor's row count.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
        NewItem ni=new NewItem();
        String path=cursor.getString(columnIndex_Data);
           if(path != null && (path.toLowerCase().endsWith(".jpg")||path.toLowerCase().endsWith(".bmp")||path.toLowerCase().endsWith(".png")))
           {
               if(!path.toLowerCase().contains("android") && !path.toLowerCase().contains("sent")){
                   ni.setId(cursor.getString(columnIndex_id));
                   ni.setPath(cursor.getString(columnIndex_Data));
                   ni.setName(cursor.getString(columnIndex_Name));
                   // Both dates use day/month/year, for example 05/03/2021.
                   SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
                   // date_modified is stored in seconds
                   ni.setDate(formater.format(new java.sql.Date(cursor.getLong(columnIndex_dateModify) * 1000)));
                   // DATE_TAKEN is already in milliseconds, so unlike the modified date above it
                   // is not multiplied by 1000.
                   ni.setDate_create(formater.format(new java.sql.Date(cursor.getLong(columnIndex_dateTaken))));
                   // SIZE is a byte count, turned into a short readable size string for the
                   // context's locale.
                   ni.setData(Formatter.formatFileSize(getContext(),cursor.getLong(columnIndex_Size)));
                   ni.setImage_height(cursor.getString(columnIndex_Height));
                   ni.setImage_width(cursor.getString(columnIndex_Width));
                   // The orientation column is stored in the item's type field.
                   ni.setType(cursor.getString(columnIndex_Orientation));
                   ni.setAlbum_name(cursor.getString(columnIndex_album_name));
                   dir.add(ni);
               }
           }
        }
        cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        ValidationCheckForAllImage vm=new ValidationCheckForAllImage();
        // The flag is static and is not reset here, so it stays set on later resumes until
        // SetDefault runs, which ImageFolder_fragment_main does in onCreate.
        if(vm.CheckStatus()){
            getData();
            adapter=new ImageAll_adapter(getContext(),dir);
            recycler_image.setAdapter(adapter);
        }
    }
}
