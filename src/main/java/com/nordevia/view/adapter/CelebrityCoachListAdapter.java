/*
 * Fills a list of coaches, one row each with name, title, description and a circular icon. A
 * recycled row is reused when the list passes one in, and all four fields are set on every call so
 * a reused row shows the current coach. The icon value is resolved to a drawable resource by name
 * through CommonUtils.
 */
package com.nordevia.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordevia.model.CoachObject;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.ImageLoader;
import com.nordevia.view.customui.CTextview;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class CelebrityCoachListAdapter extends BaseAdapter {

	private ArrayList<CoachObject> data;
	private Context context;
	/**
	 * Static, so it is shared by all instances and reassigned by each constructor.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public CelebrityCoachListAdapter(ArrayList<CoachObject> coaches,
									 Context context) {
		this.data = coaches;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(this.context);

	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position rather than the coach object.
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
					R.layout.coch_list_item_layout, null);

		CTextview coachName = (CTextview) vi.findViewById(R.id.coach_name);
		TextView coachSpecialization = (TextView) vi.findViewById(R.id.coach_specialization);
		TextView coachDescription = (TextView) vi.findViewById(R.id.coach_description);
		CircularImageView thumb_image = (CircularImageView) vi.findViewById(R.id.thumbnail); // thumb image
		

		CoachObject coachInfo = data.get(position);
	
		
		coachName.setCustomTypeFace();
		coachName.setText(coachInfo.getName());

		// The specialization line shows the coach's title.
		coachSpecialization.setText(coachInfo.getTitle());
		coachDescription.setText(coachInfo.getCoachDescription());
		
		thumb_image.setImageResource(CommonUtils.getResourceIDByName(coachInfo.getCoachIconURL()));

		return vi;
	}
}
