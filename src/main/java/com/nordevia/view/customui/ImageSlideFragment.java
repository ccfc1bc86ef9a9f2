/*
 * Shows one image slide inside a fragment; the host must call setSlideResourceId before the view
 * is created, because onCreateView reads that drawable id once and puts it into the slide's image
 * view.
 */
package com.nordevia.view.customui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordevia.nuhabits.R;

public class ImageSlideFragment extends Fragment {

    private ViewPager parentViewPager = null;
    private ViewGroup rootView = null;
    /**
     * Zero until setSlideResourceId is called; changing it later does not update a view that
     * already exists.
     */
    private int slideResourceId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.slide_image_view_fragment, container, false);
        ImageView slideImage = (ImageView)rootView.findViewById(R.id.slide_image_view);
        if(slideImage != null) {
            // An invalid resource id throws here; the exception is logged and the slide is left
            // without an image instead of failing view creation.
            try {
                slideImage.setImageResource(slideResourceId);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return rootView;
    }

    public void setParentViewPager(ViewPager viewPager) {
        parentViewPager = viewPager;
    }

    public void setSlideResourceId(int resourceId) {
        slideResourceId = resourceId;
    }

}
