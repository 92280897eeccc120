/*
 * Loads one fixed image into an image view with Picasso, once, after the view is first laid out.
 */
package app.guide;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class SkinImageLoader1 implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ImageView imageView;

    public SkinImageLoader1(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed before loading so that later layout passes don't start another
        // request for the same view.
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        RequestCreator creator = Picasso.get().load("https://media.guide-host.example/resource/images/check_guide/skin_01.png");
        PicassoResizer.resizeToView(imageView, creator, imageView.getWidth()).into(imageView);
    }
}
