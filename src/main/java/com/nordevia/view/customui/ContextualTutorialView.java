/*
 * Shows a full-screen dialog with a single image resource and a button that dismisses it. Calling
 * show() records in preferences that this image was shown, under "TUTO_OVERLAY_" plus the resource
 * id. hasShownScreenAlready reads that flag.
 */
package com.nordevia.view.customui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;

public class ContextualTutorialView {

	Dialog dialog = null;
	/**
	 * Static so the static check can reach storage; each constructor overwrites it with its own
	 * context.
	 */
	private static Context context = null;
	private int resId = 0;
	private static final String TAG = "CtxTV";

	public ContextualTutorialView(Context context, final int resId) {
		ContextualTutorialView.context = context;
		this.resId = resId;
		dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.contextual_tutorial_view_layout);
		ImageView tutorialImg = (ImageView)dialog.findViewById(R.id.iv_context_tutorial_img);
		if(tutorialImg != null) {
			tutorialImg.setImageResource(resId);
		}
		Button btnGotIt = (Button)dialog.findViewById(R.id.btn_tutorial_got_it);
		if(btnGotIt != null) {
			btnGotIt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * Uses the context saved by the latest constructor, so an instance must be created before this
	 * is called.
	 */
	public static boolean hasShownScreenAlready(int resId) {
        String key = "TUTO_OVERLAY_" + resId;
        return CommonStorage.getInstance(context).getBooleanPreference(key);
    }
	
	/**
	 * The flag is set as soon as the dialog appears, before the user taps the button.
	 */
	public void show() {
		if(dialog != null) {
			dialog.show();
			CommonStorage.getInstance(context).setBoolPreference("TUTO_OVERLAY_" + resId, true);
		}
	}
}
