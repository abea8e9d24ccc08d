/*
 * Full-screen image viewer that pages through the shared FileDetails listing with a ViewPager,
 * starting at the position passed as the ImageIndex extra. One click handler drives every panel: a
 * details panel filled from MediaStore when the item lacks dimensions, an options panel, a
 * slideshow that a Timer advances every two seconds, wallpaper setting behind the SET_WALLPAPER
 * permission, sharing, and deletion confirmed through a Snackbar. All actions work on
 * ImageList.get(currentImageIndex), which swipes, slideshow steps and DisplayLayout keep current.
 * ViewGone and ViewVisible fade the panels, and the back key closes an open panel before leaving.
 */
package com.VelvaTra.advanced.ImageGallery;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.VelvaTra.advanced.Adapter.DisplayImage_adapter;
import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DisplayImage extends AppCompatActivity implements View.OnClickListener {
    String TAG = "DisplayImage";

    /**
     * Adapter over ImageList; it is notified after a deletion so the pager drops the removed page.
     */
    DisplayImage_adapter adapter;
    /**
     * Index into ImageList of the image every action applies to. In this class it changes only
     * through init, DisplayLayout and the page listener, which records the page shown.
     */
    public int currentImageIndex = 0;

    ViewPager viewpager;
    LinearLayout bottom_layout, pos_layout,all_option_layout,all_details_layout;
    ValidationCheckForAllImage vm;

    RelativeLayout  details_layout,wall_layout,sls_layout,close_layout;
    TextView album_name,current_image,total_image,sls,img_name,img_path,img_size,img_dimension,img_created;
    ImageView img_share,img_more,img_delete,details_close;

    /**
     * The same list object FileDetails holds, not a copy, so removing an entry here also removes
     * it from the shared listing.
     */
    ArrayList<NewItem> ImageList;
    /**
     * True while the slideshow runs; the sls_layout case reads it to choose between starting and
     * stopping.
     */
    public boolean slide = false;
    /**
     * Replaced with a new Timer at each slideshow start and cancelled on stop and in onDestroy.
     */
    Timer timer = null;

    /**
     * Filled only by getData with a fresh MediaStore query; it is a separate list from ImageList.
     */
    ArrayList<NewItem> dir = null;
    FileDetails fd;
    Animation fadeOut;

    //Wall Paper
    RelativeLayout crop,set_original,close_walllayout;
    final int REQUEST_WALLPAPER = 1;
    LinearLayout crop_layout;
    /**
     * Pixel size of the current image, parsed in the set_original case to compute the wallpaper
     * scale.
     */
    int width, height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_layout);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // init must run before the adapter and listeners below: it assigns every view they use,
        // ImageList and the starting index, and setting a listener on an unassigned view would
        // throw NullPointerException.
        init();
        vm = new ValidationCheckForAllImage();
        vm.SetDefault();
        viewpager = findViewById(R.id.viewpager);
        viewpager.setClipToPadding(false);

        adapter = new DisplayImage_adapter(this,ImageList);
        viewpager.setAdapter(adapter);
        // Set after setAdapter so the pager has pages to select; it opens on the index read from
        // the ImageIndex extra.
        viewpager.setCurrentItem(currentImageIndex);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Also fires when the slideshow calls setCurrentItem, so the index tracks both
                // swipes and automatic steps.
                currentImageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        img_share.setOnClickListener(this);
        img_more.setOnClickListener(this);
        img_delete.setOnClickListener(this);
        details_layout.setOnClickListener(this);
        wall_layout.setOnClickListener(this);
        sls_layout.setOnClickListener(this);
        close_layout.setOnClickListener(this);
        crop.setOnClickListener(this);
        set_original.setOnClickListener(this);
        close_walllayout.setOnClickListener(this);
        details_close.setOnClickListener(this);
    }

    public void init() {
        pos_layout = findViewById(R.id.pos_layout);
        current_image = findViewById(R.id.current_image);
        total_image = findViewById(R.id.total_image);

        bottom_layout = findViewById(R.id.bottom_layout);
        img_share = findViewById(R.id.img_share);
        img_more = findViewById(R.id.img_more);
        img_delete = findViewById(R.id.img_delete);

        all_option_layout = findViewById(R.id.all_option_layout);
        details_layout = findViewById(R.id.details_layout);
        wall_layout = findViewById(R.id.wall_layout);
        sls_layout = findViewById(R.id.sls_layout);
        close_layout = findViewById(R.id.close_layout);

        all_details_layout = findViewById(R.id.all_details_layout);
        img_name = findViewById(R.id.img_name);
        img_path = findViewById(R.id.img_path);
        img_size = findViewById(R.id.img_size);
        img_dimension = findViewById(R.id.img_dimension);
        img_created = findViewById(R.id.img_created);

        album_name = findViewById(R.id.img_album_name);
        sls = findViewById(R.id.sls);
        details_close = findViewById(R.id.details_close);

        //Wall Paper
        crop_layout = findViewById(R.id.crop_layout);
        crop = findViewById(R.id.crop);
        set_original = findViewById(R.id.set_original);
        close_walllayout = findViewById(R.id.close_walllayout);


        fd=new FileDetails();
        // Defaults to the first image when the extra is missing.
        currentImageIndex = getIntent().getIntExtra("ImageIndex", 0);
        ImageList = fd.getDir();
        // Created here so that the slideshow start and onDestroy can call cancel on it without a
        // null check.
        timer = new Timer();
        fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.details_layout:
                ViewGone(all_option_layout);
                ViewVisible(all_details_layout);
                all_details_layout.setFocusable(true);
                all_details_layout.setClickable(true);
                // Dimensions and album are looked up only when the item has no height yet; the
                // values are then stored on the item, so reopening the panel for it skips the
                // query. The row is found by matching the DATA column against the item's path.
                if(ImageList.get(currentImageIndex).getImage_height() ==null){
                    String[] projection1 = {MediaStore.Images.Media.HEIGHT,MediaStore.Images.Media.WIDTH,MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
                    String selection = MediaStore.Images.Media.DATA+" = ?";
                    String[] selectionArgs = new String[]{ImageList.get(currentImageIndex).getPath()};
                    Cursor cursor1 = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection1, selection, selectionArgs, null);
                    // A file the media store does not hold yet (no row) keeps its empty details.
                    if(cursor1.moveToFirst()){
                        ImageList.get(currentImageIndex).setImage_height(cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                        ImageList.get(currentImageIndex).setImage_width(cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                        ImageList.get(currentImageIndex).setAlbum_name( cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)) );
                    }
                    cursor1.close();
                }
                img_name.setText(ImageList.get(currentImageIndex).getName());
                img_path.setText(ImageList.get(currentImageIndex).getPath());
                // The item's data field holds the formatted size string that getData stores there.
                img_size.setText(ImageList.get(currentImageIndex).getData());
                // Height is shown first, so an item 1920 high and 1080 wide reads 1920 x 1080.
                img_dimension.setText(ImageList.get(currentImageIndex).getImage_height() + " x " + ImageList.get(currentImageIndex).getImage_width());
                img_created.setText(ImageList.get(currentImageIndex).getDate_create());

                album_name.setText(ImageList.get(currentImageIndex).getAlbum_name());
                break;
            case R.id.wall_layout:
                ViewGone(all_option_layout);
               // The wallpaper panel opens here only if permission is already granted; otherwise
               // onRequestPermissionsResult opens it once the user allows it.
               getPermission();
                break;
            case R.id.sls_layout:
                ViewGone(all_option_layout);
                // Starting hides the details and wallpaper entries so they cannot be used while
                // pages change on their own.
                if(!slide){
                    details_layout.setVisibility( View.GONE);
                    wall_layout.setVisibility( View.GONE);
                    slide=true;
                    sls.setText("Stop Slide show");
                    try {
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // The TimerTask runs on the Timer's own thread, so the page change
                                // is posted to the pager to run on the UI thread.
                                viewpager.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The count check keeps the modulo below from dividing by
                                        // zero on an empty list. The step wraps: with 5 images on
                                        // index 4, (4 + 1) % 5 = 0 returns to the first.
                                        if(viewpager.getAdapter().getCount() != 0 ){
                                            viewpager.setCurrentItem((viewpager.getCurrentItem() + 1) % viewpager.getAdapter().getCount(),false);
                                        }

                                    }
                                });
                            }
                        };

                        // A new Timer is needed for each start because a cancelled java.util.Timer
                        // cannot schedule tasks again. The one it replaces is cancelled, so that its
                        // thread ends.
                        timer.cancel();
                        timer = new Timer();
                        // First step after 2 seconds, then one every 2 seconds until cancelled.
                        timer.schedule(timerTask, 2000, 2000);

                    } catch (Exception e) {

                    }
                }else{
                    details_layout.setVisibility( View.VISIBLE);
                    wall_layout.setVisibility( View.VISIBLE);
                    slide = false;
                    sls.setText("Start Slide show");
                    if (timer != null) {
                        timer.cancel();
                    }
                    viewpager.setCurrentItem(viewpager.getCurrentItem());
                }
                break;
            case R.id.close_layout:
                ViewGone(all_option_layout);
                break;
            case R.id.details_close:
                ViewGone(all_details_layout);
                break;
            case R.id.crop:
                ViewGone(crop_layout);
                    Intent in = new Intent(DisplayImage.this, CropImage.class);
                    // The whole NewItem goes in the Path extra, so NewItem must be Parcelable or
                    // Serializable for this putExtra call to compile.
                    in.putExtra("Path", ImageList.get(currentImageIndex));
                    startActivity(in);
                break;
            case R.id.set_original:
                ViewGone(crop_layout);
                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                    // Dimensions not loaded yet (a null height) are read from the file's header.
                    if(ImageList.get(currentImageIndex).getImage_height() == null){
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(ImageList.get(currentImageIndex).getPath(), bounds);
                        ImageList.get(currentImageIndex).setImage_width(String.valueOf(bounds.outWidth));
                        ImageList.get(currentImageIndex).setImage_height(String.valueOf(bounds.outHeight));
                    }
                    // Dimensions are stored as strings; parseInt here needs them to be plain
                    // integers.
                    width = Integer.parseInt(ImageList.get(currentImageIndex).getImage_width());
                    height = Integer.parseInt(ImageList.get(currentImageIndex).getImage_height());

                // Fits the image inside a 1080 x 1920 box keeping its aspect ratio, shrinking or
                // enlarging as needed. For 4000 x 3000, min(0.27, 0.64) = 0.27 gives 1080 x 810;
                // for 540 x 960, min(2, 2) = 2 gives 1080 x 1920.
                float ratio = Math.min(
                        (float) 1080 / width,
                        (float) 1920 / height);
                int scaledWidth = Math.round(ratio * width);
                int scaledHeight = Math.round(ratio * height);

                // The full file is decoded at its own size first and then scaled to the computed
                // size with filtering.
                Bitmap newBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(ImageList.get(currentImageIndex).getPath()),
                        scaledWidth,scaledHeight,
                        true);

                if(newBitmap.getWidth() > newBitmap.getHeight()){
                    // type holds the MediaStore ORIENTATION value copied in getData, or "file" or
                    // null when there is none. Only landscape results with a non-zero orientation
                    // are rotated.
                    if(String.valueOf(ImageList.get(currentImageIndex).getType()).matches("[1-9][0-9]*")){
                        android.graphics.Matrix matrix = new android.graphics.Matrix();
                        matrix.postRotate(-90);

                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(newBitmap, newBitmap.getWidth(), newBitmap.getHeight(), true);
                        // Rotating by -90 degrees turns the landscape bitmap portrait, so 1080 x
                        // 810 becomes 810 x 1080.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                        try {
                            // If setBitmap throws IOException the trace is printed and no toast
                            // appears.
                            myWallpaperManager.setBitmap(rotatedBitmap);
                            Toast.makeText(getApplicationContext(), "Set as Wallpaper new", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{
                        try {
                            myWallpaperManager.setBitmap(newBitmap);
                            Toast.makeText(getApplicationContext(), "Set as Wallpaper", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    try {
                        myWallpaperManager.setBitmap(newBitmap);
                        Toast.makeText(getApplicationContext(), "Set as Wallpaper", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                break;
            case R.id.close_walllayout:
                ViewGone(crop_layout);
                break;
            case R.id.img_share:
                File f = new File(ImageList.get(currentImageIndex).getPath());
                // Receivers get the image through EXTRA_STREAM; Intent.setType clears any data set
                // with setData, so the type and the extra are what the chooser passes on.
                Uri uri = Uri.parse("file://"+ f);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setData(uri);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
                break;
            case R.id.img_more:
                ViewVisible(all_option_layout);
                break;
            case R.id.img_delete:

                // Nothing is deleted until the Snackbar's Confirm action is pressed while it is
                // shown.
                Snackbar.make(all_option_layout, "Please confirm to delete ", Snackbar.LENGTH_LONG)
                        .setAction("Confirm", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Columns We are interested in
                                final String[] projection = {MediaStore.Images.Media._ID};
                                // Select Only the Image Selected by User
                                String selection = MediaStore.Images.Media.DATA +" = ?";
                                // Path to Image
                                String[] selectionArgs = {ImageList.get(currentImageIndex).getPath()};
                                // Image URI
                                Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                ContentResolver contentResolver = getApplicationContext().getContentResolver();

                                // The MediaStore row is found by path; when no row matches,
                                // neither the store nor ImageList changes.
                                Cursor c = contentResolver.query( queryUri, projection, selection, selectionArgs, null);
                                if (c.moveToFirst()) {
                                    // Delete the matching media entry
                                    long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                    // The content URI is built from the row's _ID, so the delete
                                    // targets that single row.
                                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                                    contentResolver.delete(deleteUri, null, null);

                                    // currentImageIndex is an int, so this is remove(int) by
                                    // position, not remove(Object). The list changes before
                                    // notifyDataSetChanged so the adapter sees the new size.
                                    ImageList.remove(currentImageIndex);
                                    adapter.notifyDataSetChanged();
                                    vm.StatusChange();
                                    // The index of the removed image is handed on through the
                                    // static setPosition before the screen is left.
                                    ValidationCheckForAllImage.setPosition(currentImageIndex);
                                    // Closes an open panel if any; only with none open does it
                                    // finish the activity.
                                    onBackPressed();



                                }
                                c.close();
                            }
                        }).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the slideshow's timer thread, which would otherwise outlive the screen.
        timer.cancel();
    }

    /**
     * Closes the options panel or, failing that, the wallpaper panel, records the position, then
     * shows the counter and bottom bar for about 2 seconds. For position 0 in a list of 12 it
     * shows 1 and 12. The worker thread only sleeps; every view change is posted with
     * runOnUiThread.
     */
    public void DisplayLayout(int position){
        if(all_option_layout.getVisibility() == View.VISIBLE){
            ViewGone(all_option_layout);
        }else if(crop_layout.getVisibility() == View.VISIBLE ){
            ViewGone(crop_layout);
        }
        currentImageIndex = position;
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ViewVisible(pos_layout);
                        current_image.setText(String.valueOf(currentImageIndex+1));
                        total_image.setText(String.valueOf(ImageList.size()));
                        ViewVisible(bottom_layout);
                    }
                });
                try {
                    // Sleeps off the UI thread so the screen stays responsive while the bars show;
                    // an interrupt skips hiding them.
                    Thread.sleep(2000);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ViewGone(pos_layout);
                            ViewGone(bottom_layout);
                        }
                    });
                } catch (InterruptedException e) {
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Panels close in this order, one per back press; only when none is visible does the
        // activity handle the back key.
        if(all_option_layout.getVisibility() == View.VISIBLE){
           ViewGone(all_option_layout);
        }else if(all_details_layout.getVisibility() == View.VISIBLE){
            ViewGone(all_details_layout);
        }else if(crop_layout.getVisibility() == View.VISIBLE ){
            ViewGone(crop_layout);
        }else{
            super.onBackPressed();
        }

    }
    /**
     * Hides the view at once and attaches a 100 ms fade-out; the end listener clears the animation
     * so its fill-after alpha does not stay on the view when it is next shown.
     */
    public void ViewGone(final LinearLayout linearLayout){
        linearLayout.setVisibility(View.GONE);
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        // Set Animation Duration
        fadeOutAnimation.setDuration(100);
        // Keeps the Animation Set
        fadeOutAnimation.setFillAfter(true);
        Animation.AnimationListener animationListener  =  new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation)
            {
                linearLayout.clearAnimation();
            }
        };
        fadeOutAnimation.setAnimationListener(animationListener);
        linearLayout.setAnimation(fadeOutAnimation);

    }
    /**
     * Same pattern as ViewGone but makes the view visible with a 500 ms fade-in.
     */
    public void ViewVisible(final LinearLayout linearLayout){
        linearLayout.setVisibility(View.VISIBLE);
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        // Set Animation Duration
        fadeInAnimation.setDuration(500);
        // Keeps the Animation Set
        fadeInAnimation.setFillAfter(true);

        Animation.AnimationListener animationListener  =  new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation)
            {
                linearLayout.clearAnimation();
            }
        };

        fadeInAnimation.setAnimationListener(animationListener);
        linearLayout.setAnimation(fadeInAnimation);
    }


    /**
     * Queries every external image in MediaStore, newest DATE_TAKEN first, and builds one NewItem
     * per row in the activity's dir field, leaving ImageList and FileDetails untouched.
     */
    public void getData(){
                dir = new ArrayList<>();
                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,MediaStore.Images.Media.DATE_TAKEN,MediaStore.Images.Media.DATE_MODIFIED,MediaStore.Images.Media.SIZE,MediaStore.Images.Media.DISPLAY_NAME,MediaStore.Images.Media.HEIGHT,MediaStore.Images.Media.WIDTH, MediaStore.Images.ImageColumns.ORIENTATION};
                final String orderBy = MediaStore.Images.Media.DATE_TAKEN+" DESC";

                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);

                // Column indexes are looked up once before the loop instead of for each row.
                int columnIndex_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int columnIndex_Data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int columnIndex_dateTaken = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int columnIndex_dateModify = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                int  columnIndex_Size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int  columnIndex_Name = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int  columnIndex_Height = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                int  columnIndex_Width = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int columnOrientation = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);

                Log.d(TAG, "cursor size       "+cursor.getCount());
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    NewItem ni = new NewItem();

                    ni.setId(cursor.getString(columnIndex_id));
                    ni.setPath(cursor.getString(columnIndex_Data));
                    ni.setName(cursor.getString(columnIndex_Name));

                    // Dates print as day/month/four-digit year; the size goes through Formatter
                    // for a readable string that the details panel shows.
                    SimpleDateFormat formater  = new SimpleDateFormat("dd/MM/yyyy");
                    ni.setDate(formater.format(new Date(cursor.getLong(columnIndex_dateModify))));
                    ni.setDate_create(formater.format(new Date(cursor.getLong(columnIndex_dateTaken))));
                    ni.setData(Formatter.formatFileSize(this,cursor.getLong(columnIndex_Size)) );
                    ni.setImage_height(cursor.getString(columnIndex_Height));
                    ni.setImage_width(cursor.getString(columnIndex_Width));
                    ni.setType(cursor.getString(columnOrientation));
                    dir.add(ni);
                }
                cursor.close();
            }


    /**
     * With permission already granted the wallpaper panel opens at once. Otherwise the permission
     * is requested when no rationale is called for, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public void getPermission(){
        //Permission for Wallpaper
        if (ContextCompat.checkSelfPermission(this , Manifest.permission.SET_WALLPAPER) != PackageManager.PERMISSION_GRANTED)
        {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(DisplayImage.this,Manifest.permission.SET_WALLPAPER))
            {
                // The request code REQUEST_WALLPAPER must match its case in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(DisplayImage.this,new String[]{Manifest.permission.SET_WALLPAPER},REQUEST_WALLPAPER);
                Log.d(TAG, "getPermission:  1 else ");
            }
        }
        else
        {
            ViewVisible(crop_layout);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode)
        {
            case REQUEST_WALLPAPER:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before the first result is read.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {
                    ViewVisible(crop_layout);
                }else{
                    Toast.makeText(this,"Oops you just denied the permission",Toast.LENGTH_LONG).show();
                }
        }
    }
}
