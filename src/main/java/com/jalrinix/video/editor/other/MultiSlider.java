/*
 * Draws a horizontal track with two circular thumbs and a coloured span between them, mapping
 * integer values on the scale from mScaleMin to mScaleMax to x positions inset by the thumb
 * radius. The values stay ordered: Thumb.setValue clamps between a scale end and the other thumb,
 * and clampThumbs applies the same bounds again after a scale change. A touch down chooses the
 * nearer thumb, which then follows the finger through moves until up or cancel. The listener hears
 * only changes that remain after clamping.
 */
package com.jalrinix.video.editor.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range slider with two thumbs on one scale; thumb 0 never passes thumb 1. A touch drags the
 * nearer thumb and reports each new value.
 */
public class MultiSlider extends View {

    /**
     * Called only from the touch handler, after a drag has really changed a thumb's value;
     * setValue called from outside does not notify.
     */
    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {
        private int value;

        public int getValue() {
            return value;
        }

        /**
         * Thumb 0 is held between the scale minimum and thumb 1's value, and thumb 1 between thumb
         * 0's value and the scale maximum; for example, with scale 0..100 and thumb 1 at 60,
         * setValue(80) on thumb 0 stores 60.
         */
        public void setValue(int value) {
            int i = this == thumbs[0] ? 0 : 1;
            int low = i == 0 ? mScaleMin : thumbs[0].value, high = i == 0 ? thumbs[1].value : mScaleMax;
            this.value = Math.max(low, Math.min(high, value));
            invalidate();
        }
    }

    private final Thumb[] thumbs = {new Thumb(), new Thumb()};
    /**
     * dragged is the index of the thumb under the finger, or -1 while no drag is in progress.
     */
    private int mScaleMin = 0, mScaleMax = 100, dragged = -1;
    private OnThumbValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * context.getResources().getDisplayMetrics().density;
        // Both thumbs start at 0, so thumb 1 is moved to the top of the default scale and the span
        // covers the whole range.
        thumbs[1].value = mScaleMax;
    }

    public Thumb getThumb(int i) {
        return thumbs[i];
    }

    /**
     * A minimum above the maximum is cut down to the maximum, so the scale never inverts.
     */
    public void setmScaleMin(int min) {
        mScaleMin = Math.min(min, mScaleMax);
        clampThumbs();
    }

    /**
     * A second thumb that sits at the end of the scale stays at its new end.
     */
    public void setmScaleMax(int max) {
        boolean atEnd = thumbs[1].value == mScaleMax;
        mScaleMax = Math.max(max, mScaleMin);
        if (atEnd)
            thumbs[1].value = mScaleMax;
        clampThumbs();
    }

    private void clampThumbs() {
        // Thumb 0 is clamped first so that thumb 1 can then be held at or above it.
        thumbs[0].value = Math.max(mScaleMin, Math.min(mScaleMax, thumbs[0].value));
        thumbs[1].value = Math.max(thumbs[0].value, Math.min(mScaleMax, thumbs[1].value));
        invalidate();
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a value to a thumb's centre x over the width minus one radius at each end; with width
     * 220 px, radius 10 px and scale 0..100, value 25 gives 10 + 200 × 25 / 100 = 60. A scale of
     * zero length puts every value at the left end.
     */
    private float xOf(int value) {
        float w = getWidth() - 2 * radius;
        return radius + (mScaleMax == mScaleMin ? 0 : w * (value - mScaleMin) / (mScaleMax - mScaleMin));
    }

    /**
     * Inverse of xOf, rounded to the nearest integer: x = 60 in the same example gives round(50 /
     * 200 × 100) = 25. Touches past either end give values outside the scale, which setValue
     * clamps. The width is kept at 1 or more so a very narrow view does not divide by zero.
     */
    private int valueOf(float x) {
        float w = Math.max(1, getWidth() - 2 * radius);
        return mScaleMin + Math.round((x - radius) / w * (mScaleMax - mScaleMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; the wanted height is three thumb radii, which the
        // height spec may override.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawLine(xOf(thumbs[0].value), y, xOf(thumbs[1].value), y, paint);
        for (Thumb t : thumbs)
            canvas.drawCircle(xOf(t.value), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float d0 = Math.abs(event.getX() - xOf(thumbs[0].value)), d1 = Math.abs(event.getX() - xOf(thumbs[1].value));
                // On a tie the thumb on the side of the touch moves, so two thumbs at one end can part.
                dragged = d0 < d1 || (d0 == d1 && event.getX() < xOf(thumbs[0].value)) ? 0 : 1;
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: the touched thumb moves to the touch point at once
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    Thumb t = thumbs[dragged];
                    int old = t.value;
                    t.setValue(valueOf(event.getX()));
                    // The value is compared with the old one so that a move which clamps to the
                    // same spot does not notify.
                    if (t.value != old && listener != null)
                        listener.onValueChanged(this, t, dragged, t.value);
                }
                // Returning true keeps the later move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
