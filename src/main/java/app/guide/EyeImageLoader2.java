/*
 * A one-shot global layout listener that fetches the image at the given URL with Picasso into the
 * given view after that view is laid out.
 */
package app.guide;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class EyeImageLoader2 implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ImageView imageView;
    public final String url;

    public EyeImageLoader2(ImageView imageView, String url) {
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering keeps this to a single request, because otherwise each layout change would
        // issue another one.
        imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        RequestCreator creator = Picasso.get().load(url);
        PicassoResizer.resizeToView(imageView, creator, imageView.getWidth()).into(imageView);
    }
}
