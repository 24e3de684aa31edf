package com.alvato.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.alvato.R;

/**
 * EditText in the font named by the CustomEditText styleable's first attribute (an asset path), as
 * MyAutoComplete does. A missing or unreadable font keeps the default typeface.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        String customFont = ta.getString(0);
        ta.recycle();
        try {
            setTypeface(Typeface.createFromAsset(ctx.getAssets(), customFont));
        } catch (Exception e) {
            // keeps the default typeface
        }
    }
}
