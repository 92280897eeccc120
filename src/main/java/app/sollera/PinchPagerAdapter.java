/*
 * Supplies a ViewPager with imageCount pages, each a new PinchZoomImageView. Picasso fills pages
 * from the activity's imageList, and each destroyed page is released and removed from the
 * container.
 */
package app.sollera;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.cyvizo.pet.activity.menu1.SolleRaImageActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import app.zoom.PinchZoomImageView;

public final class PinchPagerAdapter
        extends PagerAdapter {

    public final SolleRaImageActivity activity;


    public PinchPagerAdapter(SolleRaImageActivity a) {
        activity = a;
    }


    @Override
    public int getCount() {
        return activity.imageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PinchZoomImageView image = new PinchZoomImageView(this.activity);

        // Only the first four pages get an image loaded
        if (position == 0) {
            // The NO_CACHE policies make Picasso skip both the memory cache and the HTTP disk
            // cache, so each visit fetches the image again; imageList must hold an entry for this
            // index.
            Picasso.get().load(activity.imageList.get(0))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(image);
        } else if (position == 1) {
            Picasso.get().load(activity.imageList.get(1))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(image);
        } else if (position == 2) {
            Picasso.get().load(activity.imageList.get(2))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(image);
        } else if (position == 3) {
            Picasso.get().load(activity.imageList.get(3))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(image);
        }
        // The ViewPager shows only views added to the container.
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PinchZoomImageView image = (PinchZoomImageView) object;
        // Releases the view before it leaves the container; a page scrolled back in gets a new
        // view.
        image.release();
        container.removeView(image);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }
}
