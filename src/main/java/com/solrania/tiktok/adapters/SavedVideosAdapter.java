package com.solrania.tiktok.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrania.tiktok.R;
import com.solrania.tiktok.models.VideoItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for saved videos. Each row shows the item's name and a Glide thumbnail loaded from its
 * file path.
 */
public final class SavedVideosAdapter extends BaseAdapter {

    private final Context context;

    private final LayoutInflater inflater;
    private ContentResolver contentResolver;
    private ArrayList<VideoItem> items;

    public SavedVideosAdapter(Context ctx, ArrayList<VideoItem> videoItems) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.items = videoItems;
        this.contentResolver = ctx.getContentResolver();
    }
    
    public void setItems(ArrayList<VideoItem> items)
    {
        this.items = items;
        
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }
    
    /**
     * Removes by equality. If nothing matches, the list is unchanged but the view is still
     * refreshed.
     */
    public void removeItem(VideoItem item)
    {
        this.items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }


    public VideoItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    /**
     * Cached in the row's tag. itemId records which VideoItem the row last displayed, so rebinding
     * the same item can skip reloading its thumbnail.
     */
    static class ViewHolder {
        TextView nameView;
        ImageView thumbnailView;
        long itemId;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        ImageView thumbnail;
        TextView text;

        // Fetched before the recycle check because its id decides whether a recycled row can be
        // returned as is.
        final VideoItem item = getItemAt(i);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem, viewGroup, false);
            holder = new ViewHolder();
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id
                    .media_thumbnail);
            holder.nameView = (TextView) convertView.findViewById(R.id
                    .media_display_name);
            // cache the holder for later use
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // View recycled, reuse ImageView as long as it is of the correct id, update file name
            if (holder.itemId == item.getId()) {
                if (!holder.nameView.getText().toString().equals(item.getName())) {
                    holder.nameView.setText(item.getName());
                }
                return convertView;
            }
        }

        // Record the new id before rebinding so the next recycle check compares against this item.
        holder.itemId = item.getId();

        // set the media display name
        text = holder.nameView;
        thumbnail = holder.thumbnailView;
        text.setText(item.getName());

        // reset the thumbnail in case it was scrolled out can came back
        thumbnail.setImageBitmap(null);

        // load the thumbnail
        Glide.with(context)
                .load(Uri.fromFile(
                        new File(item.getPath())))
                .thumbnail(0.1f)
                .into(thumbnail);
        
        return convertView;
    }
}
