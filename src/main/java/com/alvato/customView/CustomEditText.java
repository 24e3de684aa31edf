package com.alvato.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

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
        CustomTextView.setCustomFont(this, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomTextView.setCustomFont(this, attrs);
    }
}
