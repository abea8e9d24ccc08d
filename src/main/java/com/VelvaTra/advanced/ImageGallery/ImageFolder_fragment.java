/*
 * Groups the device's images by media-store bucket name and shows one row per bucket; a tap opens
 * ImageFolder_fragment_main with that bucket's images. getData runs an outer query that returns
 * the bucket name of every image. The first time a name appears, it runs a second query for that
 * bucket's images and filters them the same way as the All tab. bucket keeps the names in the
 * order they are first seen, and dir maps each name to its list. The adapter reads both, so they
 * are filled before it is built. onResume rebuilds both when the shared flag is set.
 */
package com.VelvaTra.advanced.ImageGallery;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.VelvaTra.advanced.Adapter.ImageFolder_adapter;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageFolder_fragment extends Fragment {
/**
 * The list for the bucket being filled right now; getData assigns a new list on every outer row.
 */
ArrayList<NewItem> data;
/**
 * Bucket name to its accepted images; a name gets a key only once at least one of its images
 * passes the filter.
 */
Map<String,ArrayList<NewItem>> dir;
RecyclerView recycler_image;
ImageFolder_adapter adapter;
    View v;
    String TAG="ImageFolder_fragment";
    /**
     * Distinct bucket names in first-seen order; the grid position of a row is an index into this
     * list.
     */
    ArrayList<String> bucket=null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v=inflater.inflate(R.layout.fragment_image_folder_fragment, container, false);
        // Both containers must exist before getData, which only adds to them.
        bucket=new ArrayList<String>();
        dir =new HashMap<>();
        getData();
        recycler_image=v.findViewById(R.id.recycler_image_folder);
        adapter=new ImageFolder_adapter(getActivity(),bucket,dir);
        recycler_image.setAdapter(adapter);
        // One column, so each bucket takes a full row.
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 1);
        recycler_image.setLayoutManager(llm);
        adapter.notifyDataSetChanged();

        recycler_image.addOnItemTouchListener(new ImageFolder_adapter.RecyclerTouchListener(getActivity(), recycler_image, new ImageFolder_adapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Position to name to list; the list is null when none of the bucket's images
                // passed the filter.
                ArrayList<NewItem> bucketImages = dir.get(bucket.get(position));

                Intent mIntent = new Intent(getActivity(), ImageFolder_fragment_main.class);
                // putParcelableArrayListExtra requires a list of Parcelable items, so NewItem
                // implements Parcelable.
                mIntent.putParcelableArrayListExtra("ImageList", bucketImages);
                getActivity().startActivity(mIntent);

            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return v;
    }

    /**
     * Fills bucket and dir from the media store. Each distinct bucket name costs one extra query.
     */
    public void getData(){
        String[] projection = new String[]{
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };

        // The outer query asks only for the bucket name and gives no sort order, so bucket order
        // follows the provider's default row order.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,null,null, null);
        int columnIndex_Name = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        // There is one outer row per image, so a bucket with 50 images gives 50 rows here; only
        // the first of them runs the inner query, and the other 49 are found in bucket and
        // skipped.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String bucket_item=cursor.getString(columnIndex_Name);
            // For a name already seen, this new list stays empty and is never stored.
            data=new ArrayList<>();
            // Both branches run the same inner query; this branch handles only the very first
            // name, when bucket is still empty.
            if(bucket.isEmpty()){
                   // The name is added before any filtering, so a bucket whose images all fail the
                   // filter is still listed but has no key in dir.
                   bucket.add(bucket_item);
                String[] projection1 = new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.HEIGHT,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.ORIENTATION
                };
                // Within a bucket, images are listed newest date taken first.
                final String orderBy = MediaStore.Images.Media.DATE_TAKEN+" DESC";
                // The name is bound through the ? placeholder rather than pasted into the SQL.
                String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME+ " = ?";
                // Only this bucket's own images. A row without a bucket (null) matches none.
                String[] selectionArgs = new String[]{String.valueOf(bucket_item)};
                Cursor cursor1 = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection1,
                        selection,selectionArgs, orderBy);
                Log.d(TAG, "cursor1 size       " + cursor1.getCount()+"    "+bucket_item);
                if(cursor1.getCount()!=0){
                    for (int j = 0; j < cursor1.getCount(); j++) {
                        NewItem new_Item=new NewItem();
                        cursor1.moveToPosition(j);
                        String path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DATA));
                        // Filter example: "/DCIM/IMG_1.JPG" ends with ".jpg" once lowercased and
                        // passes; "/Pictures/Present.png" contains "sent" and is dropped; "a.jpeg"
                        // matches none of the three endings.
                        if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".bmp") || path.toLowerCase().endsWith(".png")) {
                            if (!path.toLowerCase().contains("android") && !path.toLowerCase().contains("sent")) {
                                new_Item.setId(cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media._ID)));
                                new_Item.setName(cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                                new_Item.setPath(path);
                                new_Item.setData(Formatter.formatFileSize(getContext(),cursor1.getLong(cursor1.getColumnIndex(MediaStore.Images.Media.SIZE))));
                                SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
                                // DateFormat.format accepts a Number as milliseconds since the
                                // epoch, so the raw long is formatted without wrapping it in a
                                // Date.
                                new_Item.setDate_create(formater.format(cursor1.getLong(cursor1.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN))));
                                // date_modified is stored in seconds
                                new_Item.setDate(formater.format(cursor1.getLong(cursor1.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000));
                                new_Item.setImage_height(cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT)));
                                new_Item.setImage_width(cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH)));
                                new_Item.setType(cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)));
                                // projection1 has no bucket column, so the album name is taken
                                // from the outer row.
                                new_Item.setAlbum_name(bucket_item);
                                data.add(new_Item);
                                // The same list is put again for each accepted image; the key is
                                // created on the first accepted image, and later puts store the
                                // same list again.
                                dir.put(bucket_item, data);
                            }
                        }

                    }

                }
                // Each inner cursor is closed before the next outer row.
                cursor1.close();
            }else{
                // contains scans the whole list, so with B buckets each outer row costs up to B
                // string comparisons.
                if (!bucket.contains(bucket_item)) {
                    bucket.add(bucket_item);
                    String[] projection1 = new String[]{
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.DATE_MODIFIED,
                            MediaStore.Images.Media.SIZE,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.HEIGHT,
                            MediaStore.Images.Media.WIDTH,
                            MediaStore.Images.Media.ORIENTATION
                    };
                    final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
                    String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
                    String[] selectionArgs = new String[]{String.valueOf(bucket_item)};
                    Cursor cursor1 = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection1,
                            selection, selectionArgs, orderBy);
                    if (cursor1.getCount() != 0) {
                        for (int k = 0; k < cursor1.getCount(); k++) {
                            NewItem new_Item=new NewItem();
                            cursor1.moveToPosition(k);
                            String path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DATA));
                            if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".bmp") || path.toLowerCase().endsWith(".png")) {
                                if (!path.toLowerCase().contains("android") && !path.toLowerCase().contains("sent")) {
                                    new_Item.setId(cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media._ID)));
                                    new_Item.setName(cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                                    new_Item.setPath(path);
                                    SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
                                    new_Item.setDate_create(formater.format(cursor1.getLong(cursor1.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN))));
                                    // date_modified is stored in seconds
                                    new_Item.setDate(formater.format(cursor1.getLong(cursor1.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000));
                                    new_Item.setData(Formatter.formatFileSize(getContext(),cursor1.getLong(cursor1.getColumnIndex(MediaStore.Images.Media.SIZE))));
                                    new_Item.setImage_height(cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT)));
                                    new_Item.setImage_width(cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH)));
                                    new_Item.setType(cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)));
                                    new_Item.setAlbum_name(bucket_item);
                                    data.add(new_Item);
                                    dir.put(bucket_item, data);
                                }
                            }
                        }
                    }
                    cursor1.close();
                }
            }
        }
        // The outer cursor is closed only after every row has been visited.
        cursor.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // As on the All tab, the shared flag set by a delete reloads the buckets and their lists.
        if(new ValidationCheckForAllImage().CheckStatus()){
            // getData skips names already in bucket, so without new containers no bucket would be
            // queried again.
            bucket=new ArrayList<String>();
            dir =new HashMap<>();
            getData();
            adapter=new ImageFolder_adapter(getActivity(),bucket,dir);
            recycler_image.setAdapter(adapter);
        }
    }
}
