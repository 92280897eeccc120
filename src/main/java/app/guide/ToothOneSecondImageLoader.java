/*
 * Listener that waits for imageView to be laid out, then loads imageUrl through Picasso at the
 * view's width and height, fitted inside.
 */
package app.guide;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class ToothOneSecondImageLoader implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ImageView imageView;
    public final String imageUrl;

    public ToothOneSecondImageLoader(ImageView imageView, String imageUrl) {
        this.imageView = imageView;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed first, so the image is requested once rather than on every subsequent layout
        // pass.
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        RequestCreator requestCreator = Picasso.get()
                .load(imageUrl);
        int width = imageView.getWidth();
        PicassoResizer.resizeToView(imageView, requestCreator, width)
                .into(imageView);
    }
}
