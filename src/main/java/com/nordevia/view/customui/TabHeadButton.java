/*
 * A tab header widget that inflates a layout with an image and a text label into itself, then lets
 * callers set the label's text and colour and set the image from a resource, a bitmap or the
 * stored user profile. Each setter looks up its child view by id at call time and does nothing if
 * the layout lacks it. The profile path reads the user details as JSON from CommonStorage. It then
 * shows a remote image through Picasso, a placeholder drawable, or a cropped file from the app's
 * private files directory.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nordevia.model.HabitObject;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.LocalStorage;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONObject;

public class TabHeadButton extends LinearLayout {

	private View baseView;
	private HabitObject habitObject;

	public TabHeadButton(Context context) {
		this(context, null);
	}

	public TabHeadButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a root and attachToRoot true, inflate adds the layout's children straight under
		// this LinearLayout and returns the root, so baseView is this view itself.
		baseView = inflater.inflate(R.layout.tab_head_button_layout,
				this, true);
	}

	public View getView() {
		return baseView;
	}

	public void setText(String text) {
		CTextview textview = (CTextview) this
				.findViewById(R.id.tab_head_text);
		if (textview != null) {
			textview.setText(text);
		}
	}

	public void setImageResId(int resId) {
		RoundedImageView imageView = (RoundedImageView) this
				.findViewById(R.id.tab_head_img);
		if (imageView != null) {
			imageView.setImageResource(resId);
		}
	}

	public void setProfileImage(Context context) {
		RoundedImageView profilePic = (RoundedImageView) this
				.findViewById(R.id.tab_head_img);
		if (profilePic != null) {
			try {
				// If URL Img or Image Stored in local
				String userStr = CommonStorage.getInstance(context)
						.getUserDetails();
				JSONObject userDetails = new JSONObject(userStr);

				// optString gives an empty string for a missing key, so a record without
				// "img_type" skips this branch and goes to the local-file branch below.
				if (userDetails.optString("img_type").equals("default")) {
					if (userDetails.has("image")) {
						// Picasso loads the URL asynchronously, resizes both sides to
						// profile_pic_size and centre-crops. The placeholder is shown while
						// loading and again if loading fails.
						Picasso.with(context)
								.load(userDetails.optString("image"))
								.placeholder(R.drawable.person_place_holder)
								.error(R.drawable.person_place_holder)
								.resizeDimen(R.dimen.profile_pic_size,
										R.dimen.profile_pic_size)
								.centerCrop().into(profilePic);

					} else {
						// With no "image" key, the placeholder itself goes through Picasso so it
						// gets the same sizing and cropping as a remote picture.
						Picasso.with(context)
								.load(R.drawable.person_place_holder)
								.placeholder(R.drawable.person_place_holder)
								.error(R.drawable.person_place_holder)
								.resizeDimen(R.dimen.profile_pic_size,
										R.dimen.profile_pic_size)
								.centerCrop().into(profilePic);

					}

				} else {
					// IF Image saved in local
					if (LocalStorage.getInstance(context)
							.getProfilePicture() != null
							&& userDetails.optString("img_type").equals(
									"custom")) {
						// LocalStorage only decides whether to read a file here; the bitmap always
						// comes from "test.jpg" in the private files directory. If "img_type" is
						// neither "default" nor "custom", the image view is left unchanged.
						File croppedImageFile = new File(context.getFilesDir(),
								"test.jpg");
						profilePic.setImageBitmap(BitmapFactory
								.decodeFile(croppedImageFile
										.getAbsolutePath()));
					}

				}
			} catch (Exception ex) {
				// Any failure, such as user details that do not parse as JSON, is printed and
				// leaves the current image in place.
				ex.printStackTrace();
			}
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		RoundedImageView imageView = (RoundedImageView) this
				.findViewById(R.id.tab_head_img);
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void setTextColor(int color) {
		CTextview tview = (CTextview) this
				.findViewById(R.id.tab_head_text);
		if (tview != null) {
			tview.setTextColor(color);
		}
	}
}
