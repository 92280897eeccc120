package gesture;

/**
 * Where a drag started and where the finger is now, in the view's y pixels.
 */
public final class DragState {
    /**
     * Both fields start at 0 until a drag assigns them.
     */
    public float start;
    public float current;
}
