package gesture;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture state of one view: its listeners and the drag in progress.
 */
public final class GestureManager {
    public final List<GestureListener> listeners = new ArrayList<>();
    /**
     * Null until something assigns it; nothing here creates one.
     */
    public DragState dragState;

    public void addListener(GestureListener listener) {
        // Duplicates and null are kept; ArrayList checks neither.
        listeners.add(listener);
    }
}
