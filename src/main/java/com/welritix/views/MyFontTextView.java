/*
 * Text view that swaps its typeface for a Roboto font picked from the android:textStyle value in
 * its XML attributes. Each constructor passes the attributes to applyCustomFont, which reads the
 * style flag, maps it to a font file through selectTypeface, and applies the Typeface that
 * FontCache returns.
 */
package com.welritix.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.welritix.util.FontCache;

public class MyFontTextView extends AppCompatTextView {

    /**
     * Only this namespace is searched for textStyle, so a textStyle given under any other prefix
     * is not read.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";


    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs must not be null, since applyCustomFont reads from it directly.
        applyCustomFont(context, attrs);
    }

    public MyFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {

        //Read text style from textview
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

        //Assign custom font based on the text style 
        Typeface customFont = selectTypeface(context, textStyle);

        setTypeface(customFont);
    }

    private Typeface selectTypeface(Context context, int textStyle) {
        switch (textStyle) {
            case Typeface.BOLD: // bold
                return FontCache.getTypeface("Roboto-Bold.ttf", context);

            // Italic maps to the light italic file, not a regular-weight italic.
            case Typeface.ITALIC: // italic
                return FontCache.getTypeface("Roboto-LightItalic.ttf", context);

            case Typeface.BOLD_ITALIC: // bold italic
                return FontCache.getTypeface("Roboto-BoldItalic.ttf", context);

            case Typeface.NORMAL: // regular
            // Any other value, or a missing attribute (read as NORMAL), gets the regular font.
            default:
                return FontCache.getTypeface("Roboto-Regular.ttf", context);
        }
    }

}
