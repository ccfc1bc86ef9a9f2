/*
 * Shows life areas as grid cells or list rows, each with an image and a title, chosen by the type
 * given at construction. A click on a row reports the area's title, this adapter's groupId and the
 * row position. One listener can therefore tell several adapters apart by groupId.
 */
package com.nordevia.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.model.LifeAreaObject;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.Constants;
import com.nordevia.view.interfaces.DashboardHabitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicks go through the static habitClickListener, which all instances share. It must be set before any row
 * is tapped, or the click throws.
 */
public class DashboardAdapter extends BaseAdapter {

    private List<LifeAreaObject> objects = new ArrayList<LifeAreaObject>();
    private LayoutInflater layoutInflater;
    /**
     * Compared with Constants.GRID_VIEW: that value selects the grid cell layout, and any other
     * value selects the row layout.
     */
    private int type = 1;
    int groupId=0;
    public static DashboardHabitListener habitClickListener;

    public DashboardAdapter(Context context, List<LifeAreaObject> objects, int type, int groupId) {
        this.objects = objects;
        this.type = type;
        this.groupId = groupId;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public LifeAreaObject getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new view and holder are made on every call and the passed-in view is discarded, so no
        // row is recycled.
        ViewHolder viewHolder = new ViewHolder();
        if (this.type == Constants.GRID_VIEW) {
            view = layoutInflater.inflate(R.layout.custom_grid_item, null);
        } else {
            view = layoutInflater.inflate(R.layout.custom_row_item, null);
        }
        viewHolder.ivlogo = (ImageView) view.findViewById(R.id.ivlogo);
        viewHolder.tvtitle = (TextView) view.findViewById(R.id.tvtitle);
        view.setTag(viewHolder);

        // Declared final so the click listener captures this row's area, and the position
        // parameter is final for the same reason.
        final LifeAreaObject lifeArea = objects.get(position);
        // image_id is applied as the background resource, not the image source.
        viewHolder.ivlogo.setBackgroundResource(lifeArea.image_id);
        viewHolder.tvtitle.setText(lifeArea.title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                habitClickListener.onHabitClick(lifeArea.title,groupId,position);

            }
        });
        return view;
    }

    protected class ViewHolder {
        private ImageView ivlogo;
        private TextView tvtitle;

    }
}
