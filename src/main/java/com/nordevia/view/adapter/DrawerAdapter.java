/*
 * Feeds a RecyclerView navigation drawer: position 0 is a header with the user's name and profile
 * picture, and the following positions are menu titles. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Item positions
 * are shifted down by one to index the titles array. Menu clicks go to the static click listener,
 * which all instances share, so it must be set before a menu row is tapped. The header picture is
 * loaded from dpUrl through Picasso when imgType is "default", or from a file in app storage when
 * it is "custom" and a profile picture is stored.
 */
package com.nordevia.view.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevia.nuhabits.R;
import com.nordevia.utils.LocalStorage;
import com.nordevia.view.interfaces.OnDrawerItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {

    /**
     * There are two view types: the header at position 0, and an item at every other position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Profile picture URL, used only when imgType is "default". An empty value shows the
     * placeholder instead.
     */
    String dpUrl;
    String name;
    /**
     * Expected to be "default" or "custom", and any other value leaves the picture unset. It must
     * be non-null, because equals is called on it when the header is bound.
     */
    String imgType;

    Context context;

    String mNavTitles[];
    public static OnDrawerItemClickListener click; //interface through which item clicks are handled





    public DrawerAdapter(Context context, String[] titles ,String dpUrl ,String name ,String imgType ) {
        this.mNavTitles = titles;
        this.context=context;
        this.dpUrl=dpUrl;
        this.name=name;
        this.imgType=imgType;
    }


    @Override
    public DrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than the two defined, and getItemViewType returns
        // only those two.
        DrawerAdapter.ViewHolder viewHolder=null;

        if (viewType == TYPE_ITEM) {
            //Inflating single item layout
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_item, parent, false);
            viewHolder = new DrawerAdapter.ViewHolder(v, viewType);
        }else if (viewType == TYPE_HEADER) {
            //Inflating header layout
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_header, parent, false);
            viewHolder = new DrawerAdapter.ViewHolder(v, viewType);
        }



        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {




        // holderId is TYPE_ITEM for menu rows and TYPE_HEADER for the header, as the ViewHolder constructor sets it.
        if (holder.holderId ==TYPE_ITEM) {

            // The listener is reattached on every bind so that it captures the position currently
            // bound to this holder.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Subtracts the header so the listener receives the title index. For example,
                    // tapping position 3 reports 2, which is mNavTitles[2].
                    click.onDrawerItemClick(position - 1);

                }
            });
            holder.drawerItem.setText(mNavTitles[position - 1]);


        }else {
            if(holder.nameTv!=null)
            holder.nameTv.setText(name);
            if(imgType.equals("default") && holder.profilePic!=null) {
                if (!dpUrl.isEmpty()) {
                    // Picasso loads the URL, resizes the result to the drawer_header_icon
                    // dimension and center-crops it. The placeholder also covers loading and
                    // failure.
                    Picasso.with(context).load(dpUrl)
                            .placeholder(R.drawable.person_place_holder)         //preview image
                            .error(R.drawable.person_place_holder)               // error if url not available
                            .resizeDimen(R.dimen.drawer_header_icon, R.dimen.drawer_header_icon)

                            .centerCrop()
                            .into(holder.profilePic);
                } else {
                    // With an empty URL the placeholder drawable goes through the same resize and
                    // crop, so both branches produce an image of the same size.
                    Picasso.with(context).load(R.drawable.person_place_holder)
                            .placeholder(R.drawable.person_place_holder)         //preview image
                            .error(R.drawable.person_place_holder)
                            .resizeDimen(R.dimen.drawer_header_icon, R.dimen.drawer_header_icon)

                            .centerCrop()
                            .into(holder.profilePic);
                }

            }else if(LocalStorage.getInstance(context).getProfilePicture() !=null && imgType.equals("custom")) {
                // When a profile picture is stored, the image comes from test.jpg in the app's
                // files directory. decodeFile returns null if the file can't be decoded, which
                // clears the image.
                File croppedImageFile = new File(context.getFilesDir(), "test.jpg");
                if(holder.profilePic!=null)
                    holder.profilePic.setImageBitmap(BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath()));

            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. For example, 5 titles give 6 rows: the header at 0 and the
        // titles at 1 to 5.
        return mNavTitles.length+1;

    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Holds the views of either layout. Only the fields for its own type are looked up, and the
     * others stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView drawerItem;
        RelativeLayout item;

        RoundedImageView profilePic;
        TextView nameTv;

        int holderId;

        public ViewHolder(View itemView, int viewType) {                 // Creating ViewHolder constructor with View and viewType As a parameter
            super(itemView);


            if (viewType == TYPE_ITEM) {
                item=(RelativeLayout) itemView.findViewById(R.id.item);
                drawerItem = (TextView) itemView.findViewById(R.id.drawer_option); //options or item text
                holderId = TYPE_ITEM;
            } else {
                holderId = TYPE_HEADER;
                profilePic=(RoundedImageView) itemView.findViewById(R.id.profile_pic);
                nameTv=(TextView) itemView.findViewById(R.id.name);
            }
        }
    }
}
