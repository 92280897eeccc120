/*
 * Listener that loads imageUrl into imageView with Picasso after the first global layout, sized to
 * the view's width and height and fitted inside.
 */
package app.guide;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class EyeImageLoaderD implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ImageView imageView;
    public final String imageUrl;

    public EyeImageLoaderD(ImageView imageView, String imageUrl) {
        this.imageView = imageView;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onGlobalLayout() {
        // Taken off the observer first, so the load happens once instead of on every layout pass.
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        RequestCreator requestCreator = Picasso.get()
                .load(imageUrl);
        int width = imageView.getWidth();
        PicassoResizer.resizeToView(imageView, requestCreator, width)
                .into(imageView);
    }
}
