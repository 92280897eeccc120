/*
 * Reads the camera's current torch state from its LiveData; the value may be null.
 */
package app.util;

import androidx.camera.core.Camera;

public abstract class CameraTorch {
    public static Object getTorchState(Camera camera) {
        return camera.getCameraInfo().getTorchState().getValue();
    }
}
