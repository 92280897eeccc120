/*
 * Listener that, once imageView has been laid out, loads imageUrl through Picasso, resized to the
 * view's width and height and fitted inside them.
 */
package app.guide;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class EyeImageLoaderC implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ImageView imageView;
    public final String imageUrl;

    public EyeImageLoaderC(ImageView imageView, String imageUrl) {
        this.imageView = imageView;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onGlobalLayout() {
        // Unregisters before loading, so that further layout passes do not trigger the download
        // again.
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        RequestCreator requestCreator = Picasso.get()
                .load(imageUrl);
        int width = imageView.getWidth();
        PicassoResizer.resizeToView(imageView, requestCreator, width)
                .into(imageView);
    }
}
