package com.nordevia.view.customui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with the light font asset set in all three constructors, so the font applies however
 * the view is created.
 */
public class CTextview extends TextView {

	private Context c;

	public CTextview(Context c) {
		super(c);
		this.c = c;
		Typeface tfs = Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Light.otf");
		setTypeface(tfs);
	}

	public CTextview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		c = context;
		Typeface tfs = Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Light.otf");
		setTypeface(tfs);

	}

	public CTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		c = context;
		Typeface tfs = Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Light.otf");
		setTypeface(tfs);

	}
	/**
	 * Replaces the light font with the bold one. It works at any time after construction, because
	 * every constructor sets c.
	 */
	public void setCustomTypeFace()
	{
		Typeface tfs = Typeface.createFromAsset(c.getAssets(),
				"fonts/HelveticaNeue-Bold.ttf");
		setTypeface(tfs);
	}
	
}
