/*
 * Lists archive files in a RecyclerView, one row per NewItem entry, each with a fixed archive icon
 * and the entry's name, size text and date. A tap asks another app to open the file with a MIME
 * type chosen from its name. When no app can, it opens a store search instead, with a toast as the
 * last resort.
 */
package com.VelvaTra.advanced.Adapter;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;

import java.io.File;
import java.util.ArrayList;

public class Archive_adapter extends RecyclerView.Adapter<Archive_adapter.VHolder> {
    String TAG = "Archive_adapter";
    private Context context;
    private ArrayList<NewItem> ArcList;
    ContentResolver cv;

    public Archive_adapter(Context context, ArrayList<NewItem> ArcList) {

        this.ArcList = ArcList;
        this.context = context;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.archive_details, parent, false);
        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(VHolder holder, final int position) {

        // Every row gets the same icon whatever the archive type.
        holder.arc_image.setImageResource(R.drawable.ic_rar);
        holder.arc_title.setText(ArcList.get(position).getName());
        holder.arc_size.setText(ArcList.get(position).getData());
        holder.arc_date.setText(ArcList.get(position).getDate());

        // The listener is replaced on each bind and reads the entry at the captured position when
        // tapped.
        holder.arc_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent arcOpenintent = new Intent(Intent.ACTION_VIEW);
                // Needed because the context may not be an Activity.
                arcOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The name is lower-cased before the suffix tests, and anything that is neither
                // .zip nor .rar is sent as 7z: "Backup.ZIP" becomes application/zip, while
                // "data.tar" or a name without a suffix gets application/x-7z-compressed.
                arcOpenintent.setDataAndType(Uri.fromFile(new File(ArcList.get(position).getPath())), ArcList.get(position).getName().toLowerCase().endsWith(".zip") ? "application/zip"
                        : ArcList.get(position).getName().toLowerCase().endsWith(".rar") ? "application/x-rar-compressed" : "application/x-7z-compressed");
                // startActivity throws ActivityNotFoundException when no installed app accepts
                // this intent and type, which leads to the store search below.
                try {
                    context.startActivity(arcOpenintent);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("market://search?q=RAR");
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }


            }
        });


    }

    /**
     * Caches the row's layout, icon and three text views, found once per inflated row.
     */
    public class VHolder extends RecyclerView.ViewHolder {

        RelativeLayout arc_layout;
        ImageView arc_image;
        TextView arc_title, arc_size, arc_date;

        private VHolder(View itemView) {
            super(itemView);
            arc_layout=itemView.findViewById(R.id.arc_layout);
            arc_image=itemView.findViewById(R.id.arc_image);
            arc_title=itemView.findViewById(R.id.arc_title);
            arc_size=itemView.findViewById(R.id.arc_size);
            arc_date=itemView.findViewById(R.id.arc_date);



        }

    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (null != ArcList ? ArcList.size() : 0);
    }
}
