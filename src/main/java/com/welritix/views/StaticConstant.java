package com.welritix.views;

import com.welritix.R;

/**
 * Styleable arrays that the custom views read.
 */
public final class StaticConstant {

    /**
     * Same array object as R.styleable.SpacingTextView, so attribute indexes stay those of R.
     */
    public static final class styleable {
        public static final int[] SpacingTextView = R.styleable.SpacingTextView;
    }
}
