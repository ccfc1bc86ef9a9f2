/*
 * Each click goes to one of three places: the social buttons call LaunchActivity, and the two form
 * buttons turn the parent pager. The pager is only known after setParentViewPager is called.
 */
package com.nordevia.view.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;

//Landing page (page 0) of the launch pager: moves the pager on to sign up (page 1) or sign in
//(page 2), or signs up with Facebook or Google through LaunchActivity.
public class LaunchViewFragment extends Fragment implements View.OnClickListener {

    /**
     * While this is null, the sign-up and sign-in buttons do nothing; the social buttons still
     * work.
     */
    private ViewPager parentViewPager = null;

    public LaunchViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.launch_view_fragment, container, false);
        rootView.findViewById(R.id.lvf_signup).setOnClickListener(this);
        rootView.findViewById(R.id.lvf_signin).setOnClickListener(this);
        rootView.findViewById(R.id.lvf_facebook).setOnClickListener(this);
        rootView.findViewById(R.id.lvf_google).setOnClickListener(this);
        return rootView;
    }

    public void setParentViewPager(ViewPager parentViewPager) {
        this.parentViewPager = parentViewPager;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the hosting activity to be a LaunchActivity.
        if (v.getId() == R.id.lvf_facebook) {
            CommonUtils.trackEvent("Launch", "Landing", "FB Sign Up");
            ((LaunchActivity) getActivity()).doFaceBookAuthentication("signup");
        } else if (v.getId() == R.id.lvf_google) {
            CommonUtils.trackEvent("Launch", "Landing", "Google Sign Up");
            ((LaunchActivity) getActivity()).doGoogleAuthentication("signup");
        } else if (parentViewPager != null) {
            // Only the sign-up and sign-in buttons reach this branch, so every id other than
            // sign-up turns the pager to page 2.
            parentViewPager.setCurrentItem(v.getId() == R.id.lvf_signup ? 1 : 2);
        }
    }
}
