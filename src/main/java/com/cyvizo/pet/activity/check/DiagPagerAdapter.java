/*
 * Builds the pages of a ViewPager from the activity's eyeDataList. Each page is inflated from one
 * of two layouts, chosen by the activity's isDeviceWidth check, and is filled from the JSONArray
 * at its position with an HTML title, two captions and one or two images loaded by Picasso, then
 * added to the container. Each page also stores its two loading dot views in the activity's dotOn
 * and dotOff arrays at its position, where the page-change listener later finds and animates them.
 * Both arrays must have at least pageCount slots, and eyeDataList must hold a JSONArray for every
 * position.
 */
package com.cyvizo.pet.activity.check;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.cyvizo.pet.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

public final class DiagPagerAdapter extends PagerAdapter {
    public final int pageCount;
    public final LayoutInflater inflater;
    public final EyeCameraActivity activity;

    public DiagPagerAdapter(EyeCameraActivity cameraActivity, int pageCount, LayoutInflater inflater) {
        this.activity = cameraActivity;
        this.pageCount = pageCount;
        this.inflater = inflater;
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        // Each page object is its own inflated root view, so identity comparison matches a page to
        // the object instantiateItem returned.
        return view == o;
    }

    @Override
    public final int getCount() {
        return pageCount;
    }

    @NonNull
    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view;
        if (activity.isDeviceWidth()) {
            view = inflater.inflate(R.layout.row_error_diagpopup, null);
        } else {
            view = inflater.inflate(R.layout.row_error_diagpopup_s, null);
        }
        TextView diagTitleText = view.findViewById(R.id.no_diagnosis_title);


        ImageView imgView1 = view.findViewById(R.id.row_error_imageview1);
        TextView txtView1 = view.findViewById(R.id.row_error_text1);

        ImageView imgView2 = view.findViewById(R.id.row_error_imageview2);
        TextView txtView2 = view.findViewById(R.id.row_error_text2);
        // The dots are stored by page position so that later page-change callbacks can reach the
        // selected page's dots; a position past the end of either array throws here.
        activity.dotOn[position] = view.findViewById(R.id.image_f_row_loading);
        activity.dotOff[position] = view.findViewById(R.id.image_s_row_loading);

        try {
            // Array layout as read here: index 2 holds the HTML title, 3 and 5 the two captions, 4
            // the first image URL and, only when the array has seven or more entries, index 6 the
            // second image URL.
            diagTitleText.setText(Html.fromHtml(((JSONArray) activity.eyeDataList.get(position)).getString(2), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

            txtView1.setText(((JSONArray) activity.eyeDataList.get(position)).getString(3));
            Picasso.get().load(((JSONArray) activity.eyeDataList.get(position)).getString(4)).fit().centerCrop().into(imgView1);

            txtView2.setText(((JSONArray) activity.eyeDataList.get(position)).getString(5));
            String lang = ((JSONArray) activity.eyeDataList.get(position)).getString(0);
            // An array with exactly six entries leaves the second image view empty, so the page
            // shows one picture under both captions.
            if (((JSONArray) activity.eyeDataList.get(position)).length() >= 7) {
                Picasso.get().load(((JSONArray) activity.eyeDataList.get(position)).getString(6)).fit().centerCrop().into(imgView2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only page 0 starts its dot animation here, because the first page is shown without a
        // page selection; the other pages get the same timing from the page-change listener.
        if (position == 0) {
            // The dots fade in with alpha2 after 500 ms and are hidden after 3200 ms, so they show
            // for about 2.7 seconds. The isFinishing checks skip the view work once the activity
            // is closing.
            activity.handler.postDelayed(() -> {
                if (DiagPagerAdapter.this.activity.isFinishing()) {
                    return;
                }
                Animation alpAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.alpha2);

                activity.dotOn[position].startAnimation(alpAnim);
                activity.dotOn[position].setVisibility(View.VISIBLE);
                activity.dotOff[position].startAnimation(alpAnim);
                activity.dotOff[position].setVisibility(View.VISIBLE);
            }, 500);
            activity.handler.postDelayed(() -> {
                if (DiagPagerAdapter.this.activity.isFinishing()) {
                    return;
                }
                activity.dotOn[position].setVisibility(View.GONE);
                activity.dotOn[position].clearAnimation();
                activity.dotOff[position].setVisibility(View.GONE);
                activity.dotOff[position].clearAnimation();
            }, 3200);
        }

        // The view must be attached here, because ViewPager only shows what instantiateItem adds
        // to the container.
        container.addView(view);

        return view;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }

    @Override
    public final void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }
}
