package gesture;

/**
 * Marks what a GestureManager keeps for its view; it declares no callbacks.
 */
public interface GestureListener {
}
