package com.alvato.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alvato.R;

/**
 * TextView in the font named by the CustomEditText styleable's first attribute (an asset path), as
 * MyAutoComplete does. A missing or unreadable font keeps the default typeface.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(this, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(this, attrs);
    }

    /** Sets the view's font from its CustomEditText attributes; CustomEditText shares it. */
    static void setCustomFont(TextView view, AttributeSet attrs) {
        TypedArray ta = view.getContext().obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        String customFont = ta.getString(0);
        ta.recycle();
        try {
            view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), customFont));
        } catch (Exception e) {
            // keeps the default typeface
        }
    }
}
