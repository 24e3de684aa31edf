package com.alvato.utility;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Draws up to four drawables in one, as a cluster icon: one fills the bounds, two take the left
 * and right halves, three take the left half and the right quarters, four take the quarters. Each
 * is drawn centred in its part and clipped to it.
 */
public class MultiDrawable extends Drawable {

    private final List<Drawable> drawables;

    public MultiDrawable(List<Drawable> drawables) {
        this.drawables = drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        int count = Math.min(4, drawables.size());
        Rect bounds = getBounds();
        int midX = bounds.centerX();
        int midY = bounds.centerY();
        for (int i = 0; i < count; i++) {
            Rect part;
            if (count == 1) {
                part = new Rect(bounds);
            } else if (i == 0 && count < 4) {
                part = new Rect(bounds.left, bounds.top, midX, bounds.bottom);
            } else if (count == 2) {
                part = new Rect(midX, bounds.top, bounds.right, bounds.bottom);
            } else {
                // Quarters 0 to 3 in reading order; with three, the second and third take 1 and 3.
                int quarter = count == 3 ? 2 * i - 1 : i;
                part = new Rect(quarter % 2 == 0 ? bounds.left : midX, quarter < 2 ? bounds.top : midY,
                        quarter % 2 == 0 ? midX : bounds.right, quarter < 2 ? midY : bounds.bottom);
            }
            Drawable drawable = drawables.get(i);
            Rect own = drawable.getBounds();
            canvas.save();
            canvas.clipRect(part);
            canvas.translate(part.centerX() - own.centerX(), part.centerY() - own.centerY());
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
