/*
 * Draws a filled pie-slice overlay that starts at the top of a square area and sweeps clockwise by
 * the value in percentage. Every constructor runs initPaint, which creates the paint and the
 * reusable rectangle that onDraw needs, and setPercentage stores a new value and asks for a
 * redraw.
 */
package com.cyvizo.pet.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PercentView extends View {
    public Paint paint;
    public RectF bounds;
    public float percentage = 0;

    public PercentView(Context context) {
        super(context);
        initPaint();
    }

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getWidth();
        // The square uses the width for both sides, so the slice stays circular even when the view
        // is taller than it is wide.
        bounds.set(0,0,size,size);
        if (percentage != 0) {
            // A start angle of 270 degrees points straight up, and the value is used directly as
            // sweep degrees, so 90 fills the top-right quarter; useCenter true closes the slice
            // through the centre.
            canvas.drawArc(bounds, 360*0.75f, percentage, true, paint);
        }
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
        // invalidate only schedules onDraw, so repeated calls within one frame give a single
        // redraw.
        invalidate();
    }
    public final void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#59ffffff")); // Change the color as needed
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        bounds = new RectF();
    }
}
