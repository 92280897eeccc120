package detector;

import android.graphics.RectF;

/**
 * One pose detection: its index, class title, score and box.
 */
public final class Recognition {
    public final String id;
    public final String title;
    /**
     * A primitive float, unlike Detection's boxed score, so it can never be null.
     */
    public final float confidence;
    public final RectF location;

    public Recognition(String id, String title, float confidence, RectF location) {
        this.id = id;
        this.title = title;
        this.confidence = confidence;
        this.location = location;
    }
}
