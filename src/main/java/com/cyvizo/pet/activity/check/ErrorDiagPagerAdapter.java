/*
 * Builds one pager page for each index below count. Each page is inflated from one of two row
 * layouts, depending on device width, and is filled from the entry at the same index in
 * activity.toothEntries. Each page's two loading-dot views are also stored into the activity's
 * dotFirstViews and dotSecondViews arrays at that index. Only page 0 schedules the dot animation,
 * and it does so on the activity's handler. The pages are bare Views, with no separate key
 * objects.
 */
package com.cyvizo.pet.activity.check;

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

import app.util.AnimationActivity;

import org.json.JSONException;

/**
 * ToothCameraActivity의 분석 실패 안내 팝업에 쓰이는 ViewPager 어댑터이다.
 * toothEntries의 각 항목에서 제목, 안내 문구, 예시 이미지를 채운 Layout을 Inflate하여 추가하고,
 * 첫 페이지에서는 로딩 점 애니메이션을 잠시 보여준다.
 */
public final class ErrorDiagPagerAdapter extends PagerAdapter {

    public final ToothCameraActivity activity;
    /**
     * Returned by getCount. toothEntries, dotFirstViews and dotSecondViews must each hold at least
     * this many entries, or instantiateItem fails for the last positions.
     */
    public final int count;
    public final LayoutInflater inflater;

    public ErrorDiagPagerAdapter(ToothCameraActivity activity, int count, LayoutInflater inflater) {
        super();
        this.activity = activity;
        this.count = count;
        this.inflater = inflater;
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated view itself as the page object, so identity
        // comparison is enough to match them.
        return view == object;
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    }

    @NonNull
    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        // When isDeviceWidth is false, the row_error_diagpopup_s variant of the row is used.
        if (activity.isDeviceWidth()) {
            view = inflater.inflate(R.layout.row_error_diagpopup, null);
        } else {
            view = inflater.inflate(R.layout.row_error_diagpopup_s, null);
        }
        ImageView image1, image2;
        TextView noEyeTitle, text1, text2;
        noEyeTitle = view.findViewById(R.id.no_diagnosis_title);
        image1 = view.findViewById(R.id.row_error_imageview1);
        text1 = view.findViewById(R.id.row_error_text1);
        image2 = view.findViewById(R.id.row_error_imageview2);
        text2 = view.findViewById(R.id.row_error_text2);

        // Each position writes its own slot in these arrays, so the delayed runnables below read
        // the views of this exact page.
        activity.dotFirstViews[position] = view.findViewById(R.id.image_f_row_loading);
        activity.dotSecondViews[position] = view.findViewById(R.id.image_s_row_loading);

        // Entries are read by index: 2 is the title, set as HTML; 3 and 5 are plain texts; 4 and 6
        // are image URLs that Picasso loads with fit and centerCrop. If a getString throws, the
        // fields after it keep their layout defaults.
        try {
            AnimationActivity.setHtmlText(noEyeTitle, activity.toothEntries.get(position).getString(2));
            text1.setText(activity.toothEntries.get(position).getString(3));
            Picasso.get().load(activity.toothEntries.get(position).getString(4)).fit().centerCrop().into(image1);
            text2.setText(activity.toothEntries.get(position).getString(5));
            Picasso.get().load(activity.toothEntries.get(position).getString(6)).fit().centerCrop().into(image2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dots fade in 500 ms after page 0 is built and are hidden again at 3200 ms, so they
        // show for about 2.7 s. Both runnables do nothing once the activity is finishing. One
        // Animation instance drives both dots.
        if (position == 0) {
            activity.handler.postDelayed(()->{
                if (activity.isFinishing()) return;
                Animation alphaAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.alpha2);
                activity.dotFirstViews[position].startAnimation(alphaAnimation);
                activity.dotFirstViews[position].setVisibility(View.VISIBLE);
                activity.dotSecondViews[position].startAnimation(alphaAnimation);
                activity.dotSecondViews[position].setVisibility(View.VISIBLE);
            }, 500);
            activity.handler.postDelayed(()->{
                if (activity.isFinishing()) return;
                activity.dotFirstViews[position].setVisibility(View.GONE);
                activity.dotFirstViews[position].clearAnimation();
                activity.dotSecondViews[position].setVisibility(View.GONE);
                activity.dotSecondViews[position].clearAnimation();
            }, 3200);
        }

        // The page is attached to the container before it is returned, as PagerAdapter expects.
        container.addView(view);
        return view;
    }
}
