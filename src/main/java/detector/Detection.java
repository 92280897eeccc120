package detector;

import android.graphics.RectF;

/**
 * One box of a detection model: its class label, score and location.
 */
public final class Detection {
    public final String label;
    /**
     * Boxed, so the sort in DetectionModel unboxes it and a null score there would throw.
     */
    public final Float confidence;
    /**
     * DetectionModel fills this as left, top, right, bottom in 0..1 of the frame.
     */
    public final RectF location;

    public Detection(String label, Float confidence, RectF location) {
        this.label = label;
        this.confidence = confidence;
        this.location = location;
    }
}
