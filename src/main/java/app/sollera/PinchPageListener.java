/*
 * Keeps the activity's nowPosition equal to the selected ViewPager page and refreshes its counter
 * text; scroll events are ignored.
 */
package app.sollera;

import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.cyvizo.pet.activity.menu1.SolleRaImageActivity;

public final class PinchPageListener
        implements OnPageChangeListener {

    public final SolleRaImageActivity activity;


    public PinchPageListener(SolleRaImageActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.nowPosition = position;
        // Position is zero-based, so page 2 of five shows as 3/5.
        activity.countText.setText((activity.nowPosition + 1) + "/" + activity.imageCount);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
