/*
 * Runs the first-launch walkthrough: a ViewPager of five slides, a row of page dots and Skip/Next
 * buttons, all sized from the parallel resource arrays. When the saved flag says the intro was
 * already dismissed, onCreate jumps straight to MenuActivity instead. The pager adapter builds
 * each page from the arrays at its position, the page listener redraws the dots and relabels the
 * buttons, and either Skip or Next on the last slide clears the flag and hands over to the menu.
 */
package com.galnenix.pomtask.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galnenix.pomtask.MenuActivity;
import com.galnenix.pomtask.R;
import com.galnenix.pomtask.utils.UserPreferences;

public class IntroSlider extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout layout_dots;
    private TextView[] dots;
    private ViewPagerAdapter viewPagerAdapter;
    private Button next;
    private Button skip;

    /**
     * The four slide arrays are read by the same index; slide_background's length sets the page
     * count, dot count and last-page test, so the others must hold at least as many entries.
     */
    private int[] slide_background = {
            R.color.screen1,
            R.color.screen2,
            R.color.screen3,
            R.color.screen4,
            R.color.screen5
    };

    private int[] slide_image = {
            R.drawable.icon,
            R.drawable.ic_list,
            R.drawable.ic_schedule_white,
            R.drawable.ic_free_breakfast,
            R.drawable.ic_golf_course
    };

    private int[] slide_title = {
            R.string.app_name,
            R.string.slide_title_two,
            R.string.slide_title_three,
            R.string.slide_title_four,
            R.string.slide_title_five
    };

    private int[] slide_description = {
            R.string.slide_desc_one,
            R.string.slide_desc_two,
            R.string.slide_desc_three,
            R.string.slide_desc_four,
            R.string.slide_desc_five
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once the intro has been left, a launch goes straight to the menu.
        if (!UserPreferences.getInstance(getApplicationContext()).getShowIntro()) {
            startActivity(new Intent(this, MenuActivity.class));
            // finish() keeps Back from returning here, and the return skips inflating a layout for
            // an activity that is already leaving.
            finish();
            return;
        }
        setContentView(R.layout.activity_intro_slider);
        viewPager = findViewById(R.id.view_pager);
        layout_dots = findViewById(R.id.layout_dots);
        next = findViewById(R.id.btn_next);
        skip = findViewById(R.id.btn_skip);

        // Paints the dots for page 0 up front; the listener below only redraws them when a page
        // change is reported.
        addBottonsDot(0);

        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // guardar la preferencia del slider o el tutorial
                UserPreferences.getInstance(getApplicationContext()).setShowIntro(false);
                startActivity(new Intent(IntroSlider.this, MenuActivity.class));
                finish();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index of the page after the visible one: from index 3 it is 4 and the pager
                // advances; from index 4 it is 5, equal to the length, so the intro ends.
                int current = viewPager.getCurrentItem() + 1;
                if (current < slide_background.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    // guardar la preferencia del slider o el tutorial
                    UserPreferences.getInstance(getApplicationContext()).setShowIntro(false);
                    // Same exit as Skip: the flag is cleared first so the next launch bypasses the
                    // intro.
                    startActivity(new Intent(IntroSlider.this, MenuActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * Rebuilds the whole dot row on each call: clears the layout, adds one bullet per slide in the
     * dark colour, then recolours the one at current, which must be a valid slide index.
     */
    private void addBottonsDot(int current) {
        dots = new TextView[slide_background.length];
        layout_dots.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dot_dark_screen1));
            layout_dots.addView(dots[i]);
        }

        // Guards the index when the slide arrays are empty.
        if (dots.length > 0) {
            dots[current].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.dot_light_screen1));
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            addBottonsDot(position);
            // On the last slide Next is relabelled to proceed and Skip is hidden, since Next now
            // ends the intro; any other page restores both.
            if (position == slide_background.length - 1) {
                next.setText(R.string.slide_button_PROCEED);
                skip.setVisibility(View.GONE);
            } else {
                next.setText(R.string.slide_button_NEXT);
                skip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Builds pages on demand; the view returned by instantiateItem is itself the page key, which
     * is why isViewFromObject compares by identity and destroyItem casts it back to a View to
     * remove it.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching, then added to the container explicitly below, as
            // PagerAdapter expects instantiateItem to do itself.
            View view = layoutInflater.inflate(R.layout.slide_layout, container, false);

            RelativeLayout background = view.findViewById(R.id.slide_background);
            ImageView slideImageView = view.findViewById(R.id.slide_image);
            TextView slideTitleText = view.findViewById(R.id.slide_title);
            TextView slideDescriptionText = view.findViewById(R.id.slide_description);

            // Each page takes the colour, image, title and description stored at the same
            // position.
            background.setBackgroundColor(ContextCompat.getColor(IntroSlider.this, slide_background[position]));
            slideImageView.setImageResource(slide_image[position]);
            slideTitleText.setText(slide_title[position]);
            slideDescriptionText.setText(slide_description[position]);

            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return slide_background.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
