package com.VelvaTra.advanced.ImageGallery;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.io.IOException;

/**
 * Shows the image passed as the NewItem extra "Path" cropped to the screen's shape (its centre, as
 * the centerCrop view shows it); "Set" makes that part the wallpaper and closes the screen.
 */
public class CropImage extends AppCompatActivity {
    ImageView crop_image;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        NewItem item = getIntent().getParcelableExtra("Path");
        bitmap = BitmapFactory.decodeFile(item.getPath());
        crop_image = (ImageView) findViewById(R.id.crop_image);
        crop_image.setImageBitmap(bitmap);
        findViewById(R.id.crop_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                // The largest centre part with the screen's width : height ratio.
                int cw = Math.min(w, h * dm.widthPixels / dm.heightPixels);
                int ch = Math.min(h, w * dm.heightPixels / dm.widthPixels);
                Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
                try {
                    WallpaperManager.getInstance(getApplicationContext()).setBitmap(cropped);
                    Toast.makeText(getApplicationContext(), "Set as Wallpaper", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }
}
