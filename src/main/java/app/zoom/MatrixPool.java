/*
 * Pools android Matrix objects; a recycled matrix is reset to identity when acquired again,
 * otherwise a new one is created.
 */
package app.zoom;

import android.graphics.Matrix;

public final class MatrixPool extends ObjectPool {

    @Override
    public final Object reset(Object obj) {
        Matrix matrix = (Matrix) obj;
        matrix.reset();
        return matrix;
    }

    @Override
    public final Object create() {
        return new Matrix();
    }
}
