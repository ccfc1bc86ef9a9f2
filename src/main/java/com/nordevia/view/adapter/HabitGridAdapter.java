package com.nordevia.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordevia.model.HabitObject;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;

import java.io.FileInputStream;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class HabitGridAdapter extends BaseDynamicGridAdapter{
    public HabitGridAdapter(Context context, List<?> items, int columnCount) {
        // The items and column count go to BaseDynamicGridAdapter, which supplies getItem and
        // getContext to this class.
        super(context, items, columnCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HabitViewHolder holder;
        // A new cell gets a holder stored as its tag, and a recycled cell reuses its holder, so
        // setTag and getTag must stay paired.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.mnh_habit_grid_item, null);
            holder = new HabitViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HabitViewHolder) convertView.getTag();
        }

        HabitObject habitObject = (HabitObject) getItem(position);
        holder.build(habitObject);
        return convertView;
    }

    private class HabitViewHolder {
        private TextView titleText;

        private ImageView image;
        private ProgressBar progressBar;
        private View baseView;

        private HabitViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.item_title);
            image = (ImageView) view.findViewById(R.id.mnh_habit_cell_img);
            baseView = view;

        }

        void build(HabitObject habitObject) {

            titleText.setText(habitObject.getName());
            String iconName = habitObject.getIconName();

            if(iconName.startsWith("file://")) {
                try {
                    // custom habit images are kept in the app's private files
                    String fileName = iconName.replace("file://","");

                    FileInputStream in = getContext().openFileInput(fileName);
                    // If opening or decoding throws, the error is printed and the image keeps
                    // whatever it showed before.
                    Drawable icon = Drawable.createFromStream(in, "habitimg.png");
                    in.close();
                    image.setImageDrawable(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                int resId = CommonUtils.getResourceIDByName(iconName);
                // -1 is treated as no matching resource, and the image is left unchanged.
                if (resId != -1) {
                    image.setImageResource(resId);
                }
            }

            // Set on every bind, so the habit points at the cell that currently shows it.
            habitObject.setViewReference(baseView);

        }
    }
}
