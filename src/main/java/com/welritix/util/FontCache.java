/*
 * Static cache of typefaces, keyed by file name under assets/fonts, so each font is read from
 * assets once per process and reused by later calls. The map is never cleared.
 */
package com.welritix.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each face from assets/fonts once and keeps it.
 */
public class FontCache {

    private static final Map<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = fontCache.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            fontCache.put(fontName, typeface);
        }
        return typeface;
    }
}
