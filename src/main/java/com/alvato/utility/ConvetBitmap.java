package com.alvato.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Crops a picture to a circle for the round profile picture.
 */
public class ConvetBitmap {

    /**
     * Takes the centred square of the picture and returns it as a circle on a transparent
     * background. For example, 400x300 gives a 300x300 bitmap.
     */
    public static Bitmap Mytransform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        return result;
    }
}
