/*
 * Crops a bitmap to a circle: a filled circle is drawn on a square transparent canvas, then the
 * bitmap's centred square is drawn over it.
 */
package com.obvovan.vid_add.other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class RoundImage {

    /**
     * The largest centred circle of the bitmap, transparent outside it.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the source only where the circle already set alpha, so the circle must be
        // drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Example: a 400×300 bitmap gives size 300, left 50 and top 0, so its middle 300×300
        // square is used.
        int left = (bitmap.getWidth() - size) / 2, top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
