/*
 * Backs a ViewPager with one ImageView per NewItem, built on demand in instantiateItem and removed
 * again in destroyItem. The list and the DisplayImage activity are kept as given. getCount reads
 * the list's size on each call, so the list must not be null.
 */
package com.VelvaTra.advanced.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.VelvaTra.advanced.ImageGallery.DisplayImage;
import com.VelvaTra.advanced.Model.NewItem;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * DisplayImage's pages: one full-screen image per item. A tap on a page calls
 * DisplayImage.DisplayLayout with that page's position.
 */
public class DisplayImage_adapter extends PagerAdapter {
    /**
     * Serves both as the context for each page's ImageView and as the target of page taps.
     */
    private DisplayImage activity;
    private ArrayList<NewItem> ImageList;

    public DisplayImage_adapter(DisplayImage activity, ArrayList<NewItem> ImageList) {
        this.activity = activity;
        this.ImageList = ImageList;
    }

    @Override
    public int getCount() {
        return ImageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Each page gets a fresh view. The page object handed back to ViewPager is this view
        // itself, which is why isViewFromObject can compare by identity.
        ImageView image = new ImageView(activity);
        Glide.with(activity).load(new File(ImageList.get(position).getPath())).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter captured when this page was built, so a tap
                // reports the page the view was made for.
                activity.DisplayLayout(position);
            }
        });
        // ViewPager's default layout params fill the pager.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
