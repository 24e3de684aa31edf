package com.alvato.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * RatingBar that only shows a centre's rating; the user can't change it by touch.
 */
public class CustomRatingBar extends RatingBar {

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsIndicator(true);
    }
}
