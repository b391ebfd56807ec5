/*
 * Draws a filled circle behind the TextView's text and, when enabled, a clockwise arc from the top
 * whose sweep is the elapsed percentage. Each setter stores its value and invalidates so that
 * onDraw repaints, and onMeasure makes the view square so the circle is round.
 */
package com.lanviro.loadshedding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView with a circle behind its text, and optionally an arc round it for the elapsed part
 * of the slot.
 */
public class CircularTextView extends TextView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Space in pixels between the view edge and the circle; a third of it is also the indicator's
     * stroke width.
     */
    private int circlePadding;
    private int percentage;
    private boolean shouldDrawIndicator;

    public CircularTextView(Context context) {
        this(context, null);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        circlePaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCirclePadding(int padding) {
        circlePadding = padding;
        invalidate();
    }

    public void setCircleColor(int circleColor, int textColor) {
        circlePaint.setColor(circleColor);
        // The arc shares the circle colour and differs only in stroke width.
        indicatorPaint.setColor(circleColor);
        setTextColor(textColor);
        invalidate();
    }

    /**
     * Returns the live paint, so a caller that changes its style or stroke width changes what
     * onDraw draws.
     */
    public Paint getCirclePaint() {
        return circlePaint;
    }

    /** The elapsed part of the slot, 0 to 100, that the indicator arc shows. */
    public void setPercentage(int elapsedPercent) {
        // Clamped, e.g. 130 becomes 100 and -5 becomes 0, so the sweep stays within 0 to 360
        // degrees.
        percentage = Math.max(0, Math.min(100, elapsedPercent));
        invalidate();
    }

    public void setShouldDrawIndicator(boolean draw) {
        shouldDrawIndicator = draw;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squares the view on its larger side, e.g. a 80x120 measure becomes 120x120, and the
        // centre gravity keeps the text in the middle.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half of a stroke lies outside its path, so a stroked circle paint adds half the stroke
        // width to the inset to stay inside the view, while a fill adds nothing.
        float stroke = circlePaint.getStyle() == Paint.Style.FILL ? 0 : circlePaint.getStrokeWidth();
        float inset = circlePadding / 2f + stroke / 2f;
        // E.g. a 120 px view with padding 12 and a fill gives bounds from 6 to 114.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, circlePaint);
        if (shouldDrawIndicator) {
            // With padding 12 the ring is 4 px wide. Its bounds are inset by 2, so the stroke
            // spans 0 to 4 px from the edge, outside the circle, which starts at 6.
            float ring = circlePadding / 3f;
            indicatorPaint.setStrokeWidth(ring);
            bounds.set(ring / 2, ring / 2, getWidth() - ring / 2, getHeight() - ring / 2);
            // -90 degrees is twelve o'clock, and each percent is 3.6 degrees, so 25 sweeps 90
            // degrees; useCenter false draws only the arc, not a wedge.
            canvas.drawArc(bounds, -90, 360f * percentage / 100f, false, indicatorPaint);
        }
        // The text is drawn last, so it lies over the circle and the arc.
        super.onDraw(canvas);
    }
}
