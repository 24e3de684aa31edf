/*
 * onTouchEvent turns each touch x into a fraction of the track. It picks a thumb on ACTION_DOWN
 * and keeps moving that one for the rest of the gesture. onDraw maps the stored fractions back to
 * x through toX. Reported values are those fractions times MAX_VALUE, rounded.
 */
package com.alvato.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvato.R;

/**
 * A horizontal range bar with two thumbs, for a price range from 0 to MAX_VALUE. Dragging moves
 * the thumb nearer the touch, which can't pass the other one, and reports both values.
 */
public class SeekBarWithTwoThumb extends View {

    /**
     * Fraction 1 reports 10000; example: a thumb at 0.25 reports 2500.
     */
    private static final int MAX_VALUE = 10000;

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int Thumb1Value, int Thumb2Value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12dp in pixels; it also sets the line width, a third of it, and the height asked for in
     * onMeasure, twice it.
     */
    private final float thumbRadius;
    // Thumb positions as fractions of the track, thumb 1 on the left.
    private float thumb1 = 0f;
    private float thumb2 = 1f;
    private boolean movingThumb1;
    private SeekBarChangeListener seekBarChangeListener;

    public SeekBarWithTwoThumb(Context context) {
        this(context, null);
    }

    public SeekBarWithTwoThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(thumbRadius / 3);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener seekBarChangeListener) {
        this.seekBarChangeListener = seekBarChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the layout; height asks for one thumb diameter, which resolveSize may
        // still change to fit the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (2 * thumbRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float x1 = toX(thumb1);
        float x2 = toX(thumb2);
        paint.setColor(Color.LTGRAY);
        // The grey full track is drawn first, then the accent segment between the thumbs over it,
        // then both thumbs.
        canvas.drawLine(toX(0), y, toX(1), y, paint);
        paint.setColor(getResources().getColor(R.color.colorAccent));
        canvas.drawLine(x1, y, x2, y, paint);
        canvas.drawCircle(x1, y, thumbRadius, paint);
        canvas.drawCircle(x2, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inset by one radius on each side so the thumbs stay inside the view. Example: width
        // 300px, radius 30px, touch at x=150 gives (150-30)/240 = 0.5; touches past either end
        // clamp to 0 or 1.
        float fraction = Math.max(0f, Math.min(1f, (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius)));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // When both thumbs sit together, a touch to their left takes thumb 1.
            movingThumb1 = Math.abs(fraction - thumb1) < Math.abs(fraction - thumb2)
                    || (thumb1 == thumb2 && fraction < thumb1);
        }
        // Each thumb stops at the other, so thumb1 never exceeds thumb2; the thumbs can meet but
        // not cross.
        if (movingThumb1) {
            thumb1 = Math.min(fraction, thumb2);
        } else {
            thumb2 = Math.max(fraction, thumb1);
        }
        invalidate();
        if (seekBarChangeListener != null) {
            // Called on every touch event, moves and the final up included, even when neither
            // value changed.
            seekBarChangeListener.SeekBarValueChanged(Math.round(thumb1 * MAX_VALUE), Math.round(thumb2 * MAX_VALUE));
        }
        return true;
    }

    /**
     * Inverse of the mapping in onTouchEvent: fraction 0 sits one radius from the left edge, and
     * fraction 1 one radius from the right.
     */
    private float toX(float fraction) {
        return thumbRadius + fraction * (getWidth() - 2 * thumbRadius);
    }
}
