/*
 * Lists saved notification texts in a RecyclerView, one platform single-line row per entry of the
 * stored JSON array. The array is parsed once in the constructor, so later changes in storage
 * appear only in a newly built adapter. Every holder forwards its taps to the one static click
 * listener shared by all instances.
 */
package com.nordevia.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevia.utils.LocalStorage;
import com.nordevia.view.interfaces.OnNotificationItemClickListener;

import org.json.JSONArray;

/**
 * The stored notifications (LocalStorage NOTIFICATIONS, a JSON array), one text row each. A tap on
 * a row goes to the static listener click, which the screen showing the list sets.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Static and shared by every adapter. It must be set before any row is tapped, because onClick
     * calls it without a null check.
     */
    public static OnNotificationItemClickListener click;
    /**
     * Starts as an empty array, so a failed parse in the constructor leaves zero rows rather than
     * a null array.
     */
    private JSONArray notifications = new JSONArray();

    public NotificationAdapter(Context context) {
        try {
            notifications = new JSONArray(LocalStorage.getInstance(context).getNotifications());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    /**
     * optString returns an empty string for an index with no value instead of throwing.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(notifications.optString(position));
    }

    @Override
    public int getItemCount() {
        return notifications.length();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Each holder registers itself once as its row's click listener. The listener receives the
         * tapped view, not its position.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            click.onNotificationClick(v);
        }
    }
}
