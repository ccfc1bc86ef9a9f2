/*
 * Adapts a list of life areas to grid cells or list rows, each showing an image and a title. The
 * layout is chosen once by the type passed in. getView builds a new view on every call, ignoring
 * any recycled one, and stores a holder as its tag. It has no click handling.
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

import java.util.ArrayList;
import java.util.List;

public class GridItemAdapter extends BaseAdapter {

    private List<LifeAreaObject> objects = new ArrayList<LifeAreaObject>();
    private LayoutInflater layoutInflater;
    /**
     * Compared with Constants.GRID_VIEW in getView: that value gives the grid cell layout, and any
     * other value gives the row layout.
     */
    private int type = 1;

    public GridItemAdapter(Context context, List<LifeAreaObject> objects, int type) {
        this.objects = objects;
        this.type = type;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The holder and the view are created anew on each call, so a passed-in view is never
        // reused.
        ViewHolder viewHolder = new ViewHolder();
        if (this.type == Constants.GRID_VIEW) {
            view = layoutInflater.inflate(R.layout.custom_grid_item, null);
        } else {
            view = layoutInflater.inflate(R.layout.custom_row_item, null);
        }
        viewHolder.ivlogo = (ImageView) view.findViewById(R.id.ivlogo);
        viewHolder.tvtitle = (TextView) view.findViewById(R.id.tvtitle);
        view.setTag(viewHolder);

        LifeAreaObject lifeArea = objects.get(i);
        // The image is set as the view's background rather than its source drawable, so it is
        // stretched to the ImageView's bounds.
        viewHolder.ivlogo.setBackgroundResource(lifeArea.image_id);
        viewHolder.tvtitle.setText(lifeArea.title);
        return view;
    }

    protected class ViewHolder {
        private ImageView ivlogo;
        private TextView tvtitle;

    }
}
