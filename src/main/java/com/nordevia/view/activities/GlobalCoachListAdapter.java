/*
 * Renders each CoachObject in the supplied list as one row of a list view, showing its name,
 * title, description and an icon looked up by resource name. Tapping a row's description shows or
 * hides that row's email option, and tapping the email option opens a SEND intent whose subject
 * includes the coach's name. Rows are recycled through convertView, so getView rebinds every field
 * and listener on each call.
 */
package com.nordevia.view.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevia.model.CoachObject;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.ImageLoader;
import com.nordevia.view.customui.CTextview;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class GlobalCoachListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CoachObject> data;
    /**
     * The field is static, so each constructor call replaces the inflater that every instance of
     * this adapter uses.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public GlobalCoachListAdapter(ArrayList<CoachObject> coaches, Context context) {
        data = coaches;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(context);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the coach, so callers must index the coach list
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A new row is inflated only when there is no recycled view. All the fields below are set
        // on each call, so a recycled row shows the coach now at this position.
        if (convertView == null)
            vi = inflater.inflate(R.layout.coch_list_item_layout, null); // Item Layout
        CTextview coachName = (CTextview) vi.findViewById(R.id.coach_name);
        TextView coachSpecialization = (TextView) vi.findViewById(R.id.coach_specialization);
        TextView coachDescription = (TextView) vi.findViewById(R.id.coach_description);
        CircularImageView thumb_image = (CircularImageView) vi.findViewById(R.id.thumbnail);

        // Setting all values in listview
        final CoachObject coachInfo = data.get(position);
        coachName.setCustomTypeFace();
        coachName.setText(coachInfo.getName());
        coachSpecialization.setText(coachInfo.getTitle());
        coachDescription.setText(coachInfo.getCoachDescription());
        // getCoachIconURL is treated as a drawable resource name and turned into a resource id,
        // not fetched over the network.
        thumb_image.setImageResource(CommonUtils.getResourceIDByName(coachInfo.getCoachIconURL()));

        // The listener is set again on every bind and captures the final coachInfo, so a recycled
        // row emails about its current coach.
        final RelativeLayout relativeLayout = (RelativeLayout) vi.findViewById(R.id.coach_option_email);
        if(relativeLayout != null) {
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "nuhabits "+coachInfo.getName());
                    context.startActivity(emailIntent);
                }
            });
        }

        // This looks up the same id as coachDescription, this time as a CTextview, to attach the
        // toggle.
        CTextview coach_description = (CTextview)vi.findViewById(R.id.coach_description);
        if(coach_description != null){
            coach_description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the captured row's visibility each tap, so it alternates
                    // between VISIBLE and GONE.
                    if(relativeLayout.getVisibility() == View.GONE){
                        relativeLayout.setVisibility(View.VISIBLE);
                    }else{
                        relativeLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
        return vi;
    }
}
