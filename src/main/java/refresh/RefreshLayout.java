package refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container whose content can be moved down by an offset, as a pull to refresh does.
 */
public class RefreshLayout extends FrameLayout {

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the content (the first child) down by offset pixels, at once or animated.
     */
    public void scrollToOffset(int offset, boolean immediate) {
        // Only the first child moves; with no child the call does nothing.
        View content = getChildAt(0);
        if (content != null && immediate) {
            // The offset is absolute, not added to the current translation.
            content.setTranslationY(offset);
        } else if (content != null) {
            // A new animate() call on the same property replaces one that is still running.
            content.animate().translationY(offset);
        }
    }
}
