/*
 * ViewPager adapter with pageCount pages. Each page is inflated from one of two layouts, chosen by
 * the activity's device width. The page's row of skinItems fills its title, two texts and one or
 * two images, and Picasso loads the images from their URLs. Each page also stores its two dot
 * views in the activity's arrays at the page's position. Pages are added to the container when
 * created and removed when destroyed, so the adapter holds no views of its own.
 */
package com.cyvizo.pet.activity.check;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.cyvizo.pet.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.AnimationActivity;

/**
 * One page per part the skin diagnosis asks to retake (skinItems), as DiagPagerAdapter does for
 * the eye check. Each page's dots go into pageDotsOn and pageDotsOff for SkinPageChangeListener.
 */
public final class ResultPagerAdapter extends PagerAdapter {
    public final int pageCount;
    public final LayoutInflater inflater;
    public final SkinCameraActivity activity;

    public ResultPagerAdapter(SkinCameraActivity cameraActivity, int pageCount, LayoutInflater inflater) {
        this.activity = cameraActivity;
        this.pageCount = pageCount;
        this.inflater = inflater;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself, so a page matches its key only by
        // identity.
        return view == o;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Wide devices get the full layout and the others the small "_s" variant; there is no
        // parent, so the container.addView below attaches it.
        View view = inflater.inflate(activity.isDeviceWidth() ? R.layout.row_error_diagpopup : R.layout.row_error_diagpopup_s, null);
        // pageDotsOn and pageDotsOff must have at least pageCount slots, or this store throws
        // ArrayIndexOutOfBoundsException.
        activity.pageDotsOn[position] = view.findViewById(R.id.image_f_row_loading);
        activity.pageDotsOff[position] = view.findViewById(R.id.image_s_row_loading);
        try {
            // Index 2 holds the HTML title, 3 and 4 the first text and image, 5 the second text and
            // the optional 6 the second image.
            JSONArray item = (JSONArray) activity.skinItems.get(position);
            AnimationActivity.setHtmlText(view.findViewById(R.id.no_diagnosis_title), item.getString(2));
            ((TextView) view.findViewById(R.id.row_error_text1)).setText(item.getString(3));
            Picasso.get().load(item.getString(4)).fit().centerCrop().into((ImageView) view.findViewById(R.id.row_error_imageview1));
            ((TextView) view.findViewById(R.id.row_error_text2)).setText(item.getString(5));
            // Only a row of seven or more entries has index 6; a six-entry row leaves the second
            // image view empty.
            if (item.length() >= 7) {
                Picasso.get().load(item.getString(6)).fit().centerCrop().into((ImageView) view.findViewById(R.id.row_error_imageview2));
            }
        } catch (JSONException e) {
            // On a short or mistyped row, the fields set before the failing read stay and the page
            // is still added.
            e.printStackTrace();
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
