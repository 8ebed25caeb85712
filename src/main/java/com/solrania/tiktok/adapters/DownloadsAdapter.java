package com.solrania.tiktok.adapters;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.ActivityHelper;
import com.solrania.tiktok.R;
import com.solrania.tiktok.models.DownloadItem;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

/**
 * Adapter for the in-progress download rows. Each row's cancel button removes the entry both from
 * this list and from the system DownloadManager.
 */
public class DownloadsAdapter extends BaseAdapter{

    ArrayList<DownloadItem> items;
    LayoutInflater inflater;
    DownloadManager downloadManager;
    Activity activity;
    
    
    public DownloadsAdapter(ArrayList<DownloadItem> items, Activity activity) {
        this.items = items;
        inflater=LayoutInflater.from(activity);
        downloadManager = (DownloadManager) activity
                .getApplicationContext().getSystemService(
                        Context.DOWNLOAD_SERVICE);
        this.activity = activity;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The row id is the DownloadManager download id, so the same value serves as the adapter
        // id and is what gets cancelled.
        return items.get(position).getId();
    }
    
    public void setItems(ArrayList<DownloadItem> items)
    {
        this.items = items;
        
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Only views tagged -100 were inflated here. Any other recycled view is discarded and a
        // fresh row is inflated.
        if (view == null || view.getTag() == null || (int) view.getTag() != -100) {
            view = inflater.inflate(R.layout.downloads_listview_item,viewGroup,false);
        }

        view.setTag(-100);
        final DownloadItem item = (DownloadItem) getItem(position);
        ((TextView)view.findViewById(R.id.video_name_textView)).setText(item.getName());
        view.findViewById(R.id.cancel_download_imagebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Removes the item this row was bound to, wherever it now sits. If removal or
                    // cancelling throws, the list is still redrawn and the error is logged.
                    items.remove(item);
                    downloadManager.remove(item.getId());
                    notifyDataSetChanged();
                }catch (Exception e)
                {
                    notifyDataSetChanged();
                    Crashlytics.logException(e);
                }
                
                ActivityHelper.onInteraction(activity);
            }
        });


        return  view;
    }
    
    
}
