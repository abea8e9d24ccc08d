/*
 * Hosts the gallery as two swipeable tabs, All and Folder, with a TabLayout that follows the
 * ViewPager. Back starts FileHome and closes this screen instead of returning to the previous one.
 */
package com.VelvaTra.advanced.ImageGallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.VelvaTra.advanced.Global.FileDetails;
import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageHome extends AppCompatActivity {
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    TabLayout tab_layout;
    ArrayList<NewItem> dir_all;
    ArrayList<NewItem> folder_image;
    ArrayList<String> folder_name;
    Map<String,ArrayList<NewItem>> folder_data;
    FileDetails fd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_home);
        mViewPager=findViewById(R.id.container);
        // The pager gets its adapter before the TabLayout is linked to it, so the tab titles come
        // from getPageTitle.
        setViewPager(mViewPager);
        tab_layout=findViewById(R.id.tab_layout);
        tab_layout.setupWithViewPager(mViewPager);
        fd=new FileDetails();

    }
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * fm_list and fm_name are parallel lists: the same index gives a page's fragment and its
         * title, and addFragment keeps them in step.
         */
        public List<Fragment> fm_list = new ArrayList<Fragment>();
        public List<String> fm_name = new ArrayList<String>();
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its fragment manager has no fragment
            // for that position yet.
            return fm_list.get(position);
        }

        @Override
        public int getCount() {
            return fm_list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fm_name.get(position);
        }

        public void addFragment(Fragment fm, String title) {

            fm_list.add(fm);
            fm_name.add(title);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // The order of adding sets the tab index: 0 is All and 1 is Folder.
        mSectionsPagerAdapter.addFragment(new ImageAll_fragment(),"All");
        mSectionsPagerAdapter.addFragment(new ImageFolder_fragment(),"Folder");
        viewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // FileHome is started with "entry" set to "second", and finish() removes this activity
        // from the back stack.
        Intent in=new Intent(this,FileHome.class);
        in.putExtra("entry","second");
        startActivity(in);
        finish();
    }
}
