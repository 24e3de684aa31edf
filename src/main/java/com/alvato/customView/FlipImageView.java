package com.alvato.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvato.R;

/**
 * ImageView with two faces: its src, and the flipDrawable attribute when flipped. A tap flips it
 * (unless another click listener replaces that); a flip turns the view about its vertical axis
 * when animated, or swaps the picture at once when not.
 */
public class FlipImageView extends ImageView implements View.OnClickListener {

    private static final long HALF_FLIP_MS = 150;

    public interface OnFlipListener {
        void onClick(FlipImageView flipImageView);

        void onFlipStart(FlipImageView flipImageView);

        void onFlipEnd(FlipImageView flipImageView);
    }

    private Drawable frontDrawable;
    private Drawable flippedDrawable;
    private boolean flipped;
    private boolean animated = true;
    private OnFlipListener onFlipListener;

    public FlipImageView(Context context) {
        this(context, null);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlipImageView);
        flippedDrawable = ta.getDrawable(R.styleable.FlipImageView_flipDrawable);
        ta.recycle();
        frontDrawable = getDrawable();
        setOnClickListener(this);
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * Does nothing when the view already shows that face.
     */
    public void setFlipped(boolean flipped) {
        if (this.flipped == flipped) {
            return;
        }
        this.flipped = flipped;
        if (onFlipListener != null) {
            onFlipListener.onFlipStart(this);
        }
        animate().cancel();
        if (!animated) {
            setRotationY(0);
            showFace();
            flipEnded();
            return;
        }
        // The first half turns the view edge-on, where the picture is swapped; the second half
        // turns the new face back.
        animate().rotationY(90).setDuration(HALF_FLIP_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                showFace();
                setRotationY(-90);
                animate().rotationY(0).setDuration(HALF_FLIP_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        flipEnded();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (onFlipListener != null) {
            onFlipListener.onClick(this);
        }
        setFlipped(!flipped);
    }

    private void showFace() {
        setImageDrawable(flipped ? flippedDrawable : frontDrawable);
    }

    private void flipEnded() {
        if (onFlipListener != null) {
            onFlipListener.onFlipEnd(this);
        }
    }
}
