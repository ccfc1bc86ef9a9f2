/*
 * Shows a swipeable tutorial of image slides with a row of dot indicators, a Next/Start button and
 * a Skip button. onCreate connects the pager to an inner FragmentStatePagerAdapter, which builds
 * one image fragment per entry of resIds, and then builds the dots. The pager calls onPageSelected
 * on each page change, and that method repaints the dots and relabels the forward button. The
 * length of resIds sets the adapter count, the number of dots and the index checked as the last
 * page. Opening the activity records the tutorial as shown in local storage, whether or not the
 * user reaches the end.
 */
package com.nordevia.view.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordevia.nuhabits.R;
import com.nordevia.utils.LocalStorage;
import com.nordevia.view.customui.CButton;
import com.nordevia.view.customui.ImageSlideFragment;

public class TutorialActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    ViewPager mPager = null;
    TutorialViewsPagerAdapter mPagerAdapter = null;
    /**
     * Slide images in display order. Its length of 5 gives 5 pages and 5 dots, and makes index 4
     * the last page.
     */
    int[] resIds = new int[]{R.drawable.wlcome,
            R.drawable.slide_1_annoted,
            R.drawable.slide_2_annoted,
            R.drawable.slide_3_annoted,
            R.drawable.slide_4_annoted};

    /**
     * Sized to the slide count here. setupViewPagerDots replaces it with a fresh array and fills
     * it with views, and until then its entries are null.
     */
    ImageView[] pageIndicatorDots = new ImageView[resIds.length];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        mPager = (ViewPager) findViewById(R.id.tutorial_pager);
        mPagerAdapter = new TutorialViewsPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // The activity itself listens for page changes, so the dots and the button label stay in
        // step with swipes as well as with button presses.
        mPager.setOnPageChangeListener(this);

        CButton moveNextButton = (CButton) findViewById(R.id.btn_tutorial_got_it);

        if (moveNextButton != null) {
            moveNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example with 5 slides: at index 4 the press finishes the activity, and at
                    // index 2 it moves the pager to index 3, which triggers onPageSelected.
                    int currentPosition = mPager.getCurrentItem();
                    if (currentPosition == resIds.length - 1) {
                        finish();
                    } else {
                        mPager.setCurrentItem(++currentPosition);
                    }
                }
            });
        }

        CButton skipButton = (CButton) findViewById(R.id.btn_tutorial_skip);

        if (skipButton != null) {
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // Recorded as soon as the tutorial opens, so it counts as seen however the user leaves it.
        LocalStorage.getInstance(this).setTutorialShown("TRUE");


        // Must run after setAdapter, because the number of dots comes from the adapter's count.
        setupViewPagerDots();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int i;
        // Resets every dot to the unselected image, then highlights only the dot at the selected
        // position.
        for (i = 0; i < resIds.length; i++) {
            pageIndicatorDots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        pageIndicatorDots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        // On the last slide the forward button reads Start, and its click then finishes the
        // activity. On any other slide it reads Next.
        CButton nextStartButton = (CButton) findViewById(R.id.btn_tutorial_got_it);
        if (position == resIds.length - 1) {
            nextStartButton.setText("Start");
        } else {
            nextStartButton.setText("Next");
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Supplies the slide fragments on demand. FragmentStatePagerAdapter may destroy off-screen
     * fragments and ask for them again, so getItem returns a new fragment on each call.
     */
    private class TutorialViewsPagerAdapter extends FragmentStatePagerAdapter {
        public TutorialViewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ImageSlideFragment slideFragment = new ImageSlideFragment();
            slideFragment.setParentViewPager((ViewPager) findViewById(R.id.pager));
            // The position indexes resIds directly, which is valid because getCount returns that
            // array's length.
            slideFragment.setSlideResourceId(resIds[position]);
            return slideFragment;
        }

        @Override
        public int getCount() {
            return resIds.length;
        }

    }

    private void setupViewPagerDots() {

        // One dot per page, each added to the viewPagerCountDots layout with 4-pixel left and
        // right margins.
        int dotsCount = mPagerAdapter.getCount();
        pageIndicatorDots = new ImageView[dotsCount];
        LinearLayout pageIndicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);


        for (int i = 0; i < dotsCount; i++) {
            pageIndicatorDots[i] = new ImageView(this);
            pageIndicatorDots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);

            pageIndicator.addView(pageIndicatorDots[i], params);
        }

        // The pager opens on page 0, so the first dot starts highlighted.
        pageIndicatorDots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }
}
