/*
 * Pools RectF objects; a recycled rect is set empty, with all coordinates zero, before being
 * handed out again.
 */
package app.zoom;

import android.graphics.RectF;

public final class RectPool extends ObjectPool {

    @Override
    public final Object reset(Object object) {
        RectF rectF = (RectF) object;
        rectF.setEmpty();
        return rectF;
    }

    @Override
    public final Object create() {
        return new RectF();
    }
}
