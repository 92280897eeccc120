/*
 * Listener that, on imageView's first global layout, has Picasso load imageUrl sized to the view's
 * width and height, fitted inside them.
 */
package app.guide;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class ToothOneImageLoader implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ImageView imageView;
    public final String imageUrl;

    public ToothOneImageLoader(ImageView imageView, String imageUrl) {
        this.imageView = imageView;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onGlobalLayout() {
        // Unregisters before loading, so later layout passes do not start another download of the
        // same image.
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        RequestCreator requestCreator = Picasso.get()
                .load(imageUrl);
        int width = imageView.getWidth();
        PicassoResizer.resizeToView(imageView, requestCreator, width)
                .into(imageView);
    }
}
