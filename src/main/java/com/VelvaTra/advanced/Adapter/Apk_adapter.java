/*
 * Lists package archive files in a RecyclerView, one row per NewItem entry. onCreateViewHolder
 * inflates apk_details into a VHolder that finds the row's views once, and onBindViewHolder fills
 * them: the icon comes from parsing the file at the entry's path, the texts come from the entry,
 * and a tap hands the file to the system as a package to install.
 */
package com.VelvaTra.advanced.Adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.io.File;
import java.util.ArrayList;

public class Apk_adapter extends RecyclerView.Adapter<Apk_adapter.VHolder> {
    String TAG = "Apk_adapter";
    private Context context;
    private ArrayList<NewItem> ApkList;
    ContentResolver cv;

    public Apk_adapter(Context context, ArrayList<NewItem> ApkList) {

        this.ApkList = ApkList;
        this.context = context;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.apk_details, parent, false);
        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(VHolder holder, final int position) {

        String filePath=ApkList.get(position).getPath();

        // The file on disk is parsed again on every bind. The call returns null when the file
        // can't be read as a package, and then the row shows the default package icon.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if(info != null) {
            try {
                ApplicationInfo appInfo = info.applicationInfo;

                // the archive's paths must be set before its icon can be loaded
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    appInfo.sourceDir = filePath;
                    appInfo.publicSourceDir = filePath;
                }
                Drawable icon = appInfo.loadIcon(context.getPackageManager());
                // Only a BitmapDrawable can yield a Bitmap here; any other icon type makes this
                // cast throw ClassCastException, which the catch below turns into the default
                // icon.
                Bitmap bmpIcon = ((BitmapDrawable) icon).getBitmap();
                holder.apk_image.setImageBitmap(bmpIcon);

            } catch (Exception e) {
                e.printStackTrace();
                holder.apk_image.setImageResource(R.drawable.ic_default_apk);
            }
        } else {
            holder.apk_image.setImageResource(R.drawable.ic_default_apk);
        }
        holder.apk_title.setText(ApkList.get(position).getName());
        holder.apk_size.setText(ApkList.get(position).getData());
        holder.apk_date.setText(ApkList.get(position).getDate());

        // A new listener replaces the old one on each bind; it captures this bind's position and
        // looks the path up in the list again at click time.
        holder.apk_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(ApkList.get(position).getPath())), "application/vnd.android.package-archive");
                // The context passed in need not be an Activity, and starting an activity from a
                // non-Activity context requires this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });


    }

    /**
     * Holds the views of one inflated row so each bind reuses them instead of searching the layout
     * again.
     */
    public class VHolder extends RecyclerView.ViewHolder {

        RelativeLayout apk_layout;
        ImageView apk_image;
        TextView apk_title, apk_size, apk_date;

        private VHolder(View itemView) {
            super(itemView);
            apk_layout = itemView.findViewById(R.id.apk_layout);
            apk_image = itemView.findViewById(R.id.apk_image);
            apk_title = itemView.findViewById(R.id.apk_title);
            apk_size = itemView.findViewById(R.id.apk_size);
            apk_date = itemView.findViewById(R.id.apk_date);

        }

    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return (null != ApkList ? ApkList.size() : 0);
    }
}
