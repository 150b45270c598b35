package com.welritix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class LetterSpacingTextView extends TextView {

    /**
     * Holds the caller's unspaced text, which getText returns instead of the spaced version on
     * screen. It has no initializer, which would run after super() stored the XML text.
     */
    private CharSequence text;
    private boolean initialized;
    private float letterSpacing;

    public LetterSpacingTextView(Context context) {
        super(context);
        initialized = true;
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }
    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    // Puts a filler character between the letters and scales them horizontally to imitate letter spacing
    private void applySpacedText() {
        SpannableString spannableString;
        StringBuilder builder = new StringBuilder();
        for (int n = 0; n < text.length(); n++) {
            builder.append ("" + text.charAt(n));
            if (n+1 < text.length ()) {
                builder.append ("\u00A0");
            }
        }
        spannableString = new SpannableString (builder.toString());
        if (builder.toString().length () > 1) {
            for (int n = 1; n < builder.toString().length (); n+=2) {
                // The scale factor is (letterSpacing + 1) / 10. Example: a spacing of 9 gives 1.0,
                // and the default 0 gives 0.1.
                spannableString.setSpan (new ScaleXSpan((letterSpacing+1)/10), n , n+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(spannableString, BufferType.SPANNABLE);
    }
    /**
     * Both branches set initialized to true. Only after that do setText and setLetterSpacing build
     * spaced text, so the text that super() sets while fields are unset is shown as it is.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (!isInEditMode()) {
            // The spacing is read from index 0 of the styled attributes. The TypedArray is
            // recycled straight after that single read.
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, StaticConstant.styleable.SpacingTextView);
            initialized = true;
            letterSpacing = typedArray.getFloat(0, 0);
            typedArray.recycle();
            return;
        }
        initialized = true;
        letterSpacing = attrs.getAttributeFloatValue(0, 0);
    }
    public float getLetterSpacing() {
        return letterSpacing;
    }
    @Override
    public CharSequence getText() {
        return text;
    }
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        // Empty or null text is left alone, because there is nothing to space.
        if (!TextUtils.isEmpty(text) && initialized) {
            applySpacedText ();
        }
    }
    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        // A spacing of zero or less shows the text unchanged, with the given buffer type.
        if (letterSpacing > 0 && initialized) {
            applySpacedText ();
        } else {
            super.setText(text, type);
        }
    }
}
