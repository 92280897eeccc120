/*
 * Sizes a Picasso request to the given width and the view's height, fitting the image inside both.
 */
package app.guide;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

public abstract class PicassoResizer {
    public static RequestCreator resizeToView(ImageView imageView, RequestCreator requestCreator, int width) {
        return requestCreator.resize(width, imageView.getHeight())
                .centerInside();
    }
}
