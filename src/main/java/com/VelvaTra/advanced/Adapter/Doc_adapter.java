/*
 * Lists document files in a RecyclerView, one row per NewItem entry. onBindViewHolder picks an
 * icon by testing the lower-cased file name against a fixed sequence of extensions and fills the
 * text fields from the entry. It then attaches a tap handler that runs the same sequence again to
 * choose the MIME type for an ACTION_VIEW intent on the file. If no app accepts the intent, the
 * handler opens a store search, and if that also has no handler it shows a toast. Icon and MIME
 * type come from the same tests in the same order, so a row's icon matches how it will be opened.
 */
package com.VelvaTra.advanced.Adapter;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class Doc_adapter extends RecyclerView.Adapter<Doc_adapter.VHolder> {
    String TAG = "Doc_adapter";
    private Context context;
    /**
     * Held by reference, so the caller's list decides the row count and the contents of every row.
     */
    private ArrayList<NewItem> DocList;
    ContentResolver cv;

    public Doc_adapter(Context context, ArrayList<NewItem> DocList) {

        this.DocList = DocList;
        this.context = context;
    }

    @Override
    public VHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doc_details, parent, false);
        return new VHolder(view);
    }

    @Override
    public void onBindViewHolder(VHolder holder, final int position) {
       Log.d(TAG, "onBindViewHolder:    name"+DocList.get(position).getName());

         // The tests use contains, not endsWith, so an extension anywhere in the name matches, and
         // the first test that matches wins: "report.pdf.txt" gets the PDF icon because the .pdf
         // test comes before .txt.
         if(DocList.get(position).getName().toLowerCase().contains(".pdf")){

            holder.doc_image.setImageResource(R.drawable.ic_pdf);
        }else if(DocList.get(position).getName().toLowerCase().contains(".doc")||DocList.get(position).getName().toLowerCase().contains(".docx")){

             holder.doc_image.setImageResource(R.drawable.ic_docx);
        }else if(DocList.get(position).getName().toLowerCase().contains(".ppt")||DocList.get(position).getName().toLowerCase().contains(".pptx")){

             holder.doc_image.setImageResource(R.drawable.ic_ppt);
        }else if(DocList.get(position).getName().toLowerCase().contains(".xls")||DocList.get(position).getName().toLowerCase().contains(".xlsx")){

             holder.doc_image.setImageResource(R.drawable.ic_xls);
        }else if(DocList.get(position).getName().toLowerCase().contains(".txt")){

             holder.doc_image.setImageResource(R.drawable.ic_txt);
        }

        // No else precedes this: when no extension matches, the image view is left as it is,
        // keeping whatever it showed before this bind.
        holder.doc_title.setText(DocList.get(position).getName());
        holder.doc_size.setText(DocList.get(position).getData());
        holder.doc_date.setText(DocList.get(position).getDate());

        // The listener is replaced on each bind and reads the entry at the captured position when
        // tapped, so it follows the list's contents at that moment.
        holder.doc_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same order of tests as the icon choice; a name that matches none of them makes
                // the tap do nothing.
                if(DocList.get(position).getName().toLowerCase().contains(".pdf")){
                    Log.d(TAG, "onClick: enter          pdf");
                    Intent docOpenintent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
                    docOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    docOpenintent.setDataAndType(Uri.fromFile(new File(DocList.get(position).getPath())), "application/pdf");
                    try {
                        // startActivity throws ActivityNotFoundException when no app handles this
                        // type, which sends the user to a store search instead.
                        context.startActivity(docOpenintent);
                    }
                    catch (ActivityNotFoundException e) {
                        // Each branch repeats this fallback with the same search query.
                        Uri uri = Uri.parse("market://search?q=WPS Office");
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        }
                    }
                }else if(DocList.get(position).getName().toLowerCase().contains(".doc")||DocList.get(position).getName().toLowerCase().contains(".docx")){
                    Log.d(TAG, "onClick: enter          doc");
                    Intent docOpenintent = new Intent(Intent.ACTION_VIEW);
                    docOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Both .doc and .docx names are sent as application/msword, since they share
                    // this branch.
                    docOpenintent.setDataAndType(Uri.fromFile(new File(DocList.get(position).getPath())), "application/msword");
                    try {
                        context.startActivity(docOpenintent);
                    }
                    catch (ActivityNotFoundException e) {
                        Uri uri = Uri.parse("market://search?q=WPS Office");
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        }
                    }


                }else if(DocList.get(position).getName().toLowerCase().contains(".ppt")||DocList.get(position).getName().toLowerCase().contains(".pptx")){
                    Log.d(TAG, "onClick: enter          ppt");
                    Intent docOpenintent = new Intent(Intent.ACTION_VIEW);
                    docOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // For example, "Slides.PPTX" lower-cases to "slides.pptx", contains .ppt, and
                    // is sent as application/vnd.ms-powerpoint.
                    docOpenintent.setDataAndType(Uri.fromFile(new File(DocList.get(position).getPath())), "application/vnd.ms-powerpoint");
                    try {
                        context.startActivity(docOpenintent);
                    }
                    catch (ActivityNotFoundException e) {
                        Uri uri = Uri.parse("market://search?q=WPS Office");
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        }
                    }

                }else if(DocList.get(position).getName().toLowerCase().contains(".xls")||DocList.get(position).getName().toLowerCase().contains(".xlsx")){
                    Log.d(TAG, "onClick: enter          xls");
                    Intent docOpenintent = new Intent(Intent.ACTION_VIEW);
                    docOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // For example, "Budget.XLSX" matches here through .xls and is opened as
                    // application/vnd.ms-excel.
                    docOpenintent.setDataAndType(Uri.fromFile(new File(DocList.get(position).getPath())), "application/vnd.ms-excel");
                    try {
                        context.startActivity(docOpenintent);
                    }
                    catch (ActivityNotFoundException e) {
                        Uri uri = Uri.parse("market://search?q=WPS Office");
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        }
                    }

                }else if(DocList.get(position).getName().toLowerCase().contains(".txt")){
                    Log.d(TAG, "onClick: enter          txt");
                    Intent docOpenintent = new Intent(Intent.ACTION_VIEW);
                    docOpenintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Plain text gets the same store-search fallback as the other types.
                    docOpenintent.setDataAndType(Uri.fromFile(new File(DocList.get(position).getPath())), "text/plain");
                    try {
                        context.startActivity(docOpenintent);
                    }
                    catch (ActivityNotFoundException e) {
                        Uri uri = Uri.parse("market://search?q=WPS Office");
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                        }
                    }

                }


            }
        });


    }

    /**
     * Caches the row's layout, icon and three text views, found once per inflated row.
     */
    public class VHolder extends RecyclerView.ViewHolder {

        RelativeLayout doc_layout;
        ImageView doc_image;
        TextView doc_title, doc_size, doc_date;

        /**
         * Each findViewById runs once here; if an id is missing from doc_details the field stays
         * null and the first setText or setImageResource on it throws.
         */
        private VHolder(View itemView) {
            super(itemView);
            doc_layout=itemView.findViewById(R.id.doc_layout);
            doc_image=itemView.findViewById(R.id.doc_image);
            doc_title=itemView.findViewById(R.id.doc_title);
            doc_size=itemView.findViewById(R.id.doc_size);
            doc_date=itemView.findViewById(R.id.doc_date);



        }

    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (null != DocList ? DocList.size() : 0);
    }
}
