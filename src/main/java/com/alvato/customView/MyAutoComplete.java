/*
 * An AutoCompleteTextView that loads a typeface from the app's assets and applies it. The two
 * constructors that take an AttributeSet read the asset path from the first CustomEditText
 * styleable attribute; code can also call the public String overload directly.
 */
package com.alvato.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.alvato.R;

/**
 * MyAutoComplete extends AutoCompleteTextView set the custom font
 * along the customView set to the AutoCompleteTextView.
 */
public class MyAutoComplete extends android.widget.AutoCompleteTextView {

    /**
     * Last typeface loaded; stays null until a load succeeds.
     */
    private Typeface tf = null;
    private String customFont ;

    /**
     * Built from code with no attributes, so no custom font is applied here.
     */
    public MyAutoComplete(Context context) {
        super(context);
    }

    public MyAutoComplete(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomFontTextView(context, attrs);
    }

    public MyAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFontTextView(context, attrs);
    }

    /**
     * If createFromAsset throws for the given path, the current typeface is kept and false is
     * returned; otherwise the loaded font is applied and true is returned.
     */
    public boolean setCustomFontTextView(Context ctx, String asset) {
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            return false;
        }

        setTypeface(tf);
        return true;
    }
    private void setCustomFontTextView (Context ctx, AttributeSet attrs)
    {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        // Index 0 is the first attribute in CustomEditText; getString gives null when the layout
        // leaves it unset.
        customFont= ta.getString(0);
        setCustomFontTextView(ctx, customFont);
        // The TypedArray goes back to the pool, so it must not be read after this line.
        ta.recycle();
    }

}
