/*
 * Binds a list of audio/video gallery items to rows showing a title, description, duration, type
 * icon, circular thumbnail and optional credits. getView inflates a new row only when no recycled
 * view is passed in. It then sets every field from the item at that position, so a reused row
 * shows the new item's values. The thumbnail value is resolved to a drawable resource ID through
 * CommonUtils.getResourceIDByName rather than being downloaded.
 */
package com.nordevia.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.model.AVGalleryItem;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.ImageLoader;
import com.nordevia.view.customui.CTextview;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class AVListAdapter extends BaseAdapter {

    private ArrayList<AVGalleryItem> data;
    private Context context;
    /**
     * Static, so it is shared by all instances and reassigned by each constructor.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;


    public AVListAdapter(ArrayList<AVGalleryItem> galleryItems, Context context) {
        this.data = galleryItems;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the gallery item, so callers that need the item must
     * index the list themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(
                    R.layout.av_gallery_item_layout, null);

        CTextview title = (CTextview) vi.findViewById(R.id.tv_gallery_item_title);
        TextView itemDesc = (TextView) vi.findViewById(R.id.tv_gallery_item_desc);
        CircularImageView thumb_image = (CircularImageView) vi.findViewById(R.id.civ_gallery_item_thumbnail); // thumb image
        CTextview duration = (CTextview) vi.findViewById(R.id.tv_gallery_item_duration); // duration
        ImageView type = (ImageView) vi.findViewById(R.id.iv_gallery_item_type);

        CTextview credits = (CTextview) vi.findViewById(R.id.tv_credits_info);

        AVGalleryItem galleryItem = data.get(position);


        title.setCustomTypeFace();
        title.setText(galleryItem.getTitle());
        itemDesc.setText(galleryItem.getDescription());
        duration.setText(galleryItem.getMediaTimeAsString());

        // Music items get music_icon_small, and every other item gets yt_icon_small.
        type.setImageResource(galleryItem.isMusic() ? R.drawable.music_icon_small : R.drawable.yt_icon_small);
        thumb_image.setImageResource(CommonUtils.getResourceIDByName(galleryItem.getPreviewImgURL()));

        String creditsStr = galleryItem.getCreditsInfo();
        // The credits line is shown only for non-null, non-empty text. VISIBLE is set explicitly
        // because a recycled row may have been hidden by an earlier item.
        if (creditsStr != null && creditsStr.length() > 0) {
            credits.setVisibility(View.VISIBLE);
            credits.setText("Credits: " + creditsStr);
        } else {
            credits.setVisibility(View.GONE);
        }

        return vi;
    }
}
