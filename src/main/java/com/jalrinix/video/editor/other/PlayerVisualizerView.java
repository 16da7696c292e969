package com.jalrinix.video.editor.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the bytes it is given as a waveform: one bar a pixel column, as high as the largest
 * swing of the bytes in that column's share.
 */
public class PlayerVisualizerView extends View {
    private byte[] bytes;
    private final Paint paint = new Paint();

    public PlayerVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0, 150, 136));
        paint.setStrokeWidth(1f);
    }

    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        if (bytes == null || bytes.length == 0 || width == 0)
            return;
        float mid = getHeight() / 2f;
        for (int x = 0; x < width; x++) {
            int from = (int) ((long) bytes.length * x / width), to = (int) ((long) bytes.length * (x + 1) / width);
            int max = 0;
            for (int i = from; i < Math.max(to, from + 1) && i < bytes.length; i++)
                max = Math.max(max, Math.abs((int) bytes[i]));
            float h = mid * max / 128f;
            canvas.drawLine(x, mid - h, x, mid + h, paint);
        }
    }
}
