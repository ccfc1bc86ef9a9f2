/*
 * Builds the rows of a coach picker list, each with name, subtitle, description and a circular
 * icon. Each field is set only when its view exists and, except for the subtitle, when its value
 * is non-null. The icon is set only when its name resolves to a resource. Any exception while
 * binding is printed, and the row is still returned.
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

public class CoachPickerAdapter extends BaseAdapter {
	
	private ArrayList<CoachObject> data;
	private Context context;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader; 

	public CoachPickerAdapter(ArrayList<CoachObject> coaches, Context context) {
		this.data = coaches;
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(this.context);
       
    }
 
    public int getCount() {
        return data.size();
    }
 
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(int position, View convertView,ViewGroup parent) {
        View vi=convertView;
        // Inflates a new row only when no recycled view is passed in.
        if(convertView==null)
            vi = inflater.inflate(R.layout.coach_selection_list_item_layout, null); 
        
        CTextview coachName = (CTextview)vi.findViewById(R.id.mnh_coach_selection_cell_habit_name); // title
        CTextview coachTitle=(CTextview)vi.findViewById(R.id.mnh_coach_sub_title);
        TextView coachDescription = (TextView)vi.findViewById(R.id.mnh_coach_selection_cell_habit_description);
        CircularImageView thumb_image=(CircularImageView)vi.findViewById(R.id.mnh_coach_selection_cell_img); // thumb image     

        
        CoachObject coachObject = data.get(position);
        
        // The try covers all of the binding, so a failure part-way through leaves the earlier
        // fields set and the later ones untouched.
        try{
        // Setting all values in listview
        if(coachName != null && coachObject.getName()!=null)
        {
        	coachName.setCustomTypeFace();
        	coachName.setText(coachObject.getName());
        }
        if(coachDescription != null && coachObject.getCoachDescription()!=null)
        	coachDescription.setText(coachObject.getCoachDescription());
        if(thumb_image != null && coachObject.getCoachIconURL()!=null)
        {
        	int resId=CommonUtils.getResourceIDByName(coachObject.getCoachIconURL());
        	// -1 is treated as no matching resource, and the image is then left as it was.
        	if(resId!=-1)
        		thumb_image.setImageResource(resId);
        }
        // Only the view is checked here, so a null title is passed straight to setText.
        if(coachTitle!=null)
        	coachTitle.setText(coachObject.getTitle());
        
        }
        
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
        return vi;
    }
}
