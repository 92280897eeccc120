/*
 * Holds the shared matrix and rect pools and reads the x and y scale entries of a matrix.
 */
package app.zoom;

import android.graphics.Matrix;

public abstract class MatrixUtils {

    /**
     * Returns the MSCALE_X and MSCALE_Y entries; a null matrix gives {0, 0}.
     */
    public static float[] getScale(Matrix matrix) {
        if (matrix != null) {
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            return new float[]{matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSCALE_Y]};
        } else {
            return new float[2];
        }
    }

    public static final MatrixPool matrixPool = new MatrixPool();
    public static final RectPool rectPool = new RectPool();
}
