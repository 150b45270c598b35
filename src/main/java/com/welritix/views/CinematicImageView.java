/*
 * Image view that measures its height from its width at a 16:9 ratio whenever its drawable reports
 * a positive intrinsic width, and otherwise measures like a plain ImageView.
 */
package com.welritix.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CinematicImageView extends ImageView {

    public CinematicImageView(Context context) {
        super(context);
    }

    public CinematicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CinematicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Only the size part of the spec is read, whatever its mode; for example, 1920 px
            // gives 1920 / 1.7777778 = 1080 px of height.
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            if (drawable.getIntrinsicWidth() > 0) {
                // Height follows the width at a 16:9 aspect ratio
                final int height = Math.round(width / 1.7777778F);
                setMeasuredDimension(width, height);
            } else {
                // Drawables with no intrinsic size report -1, so they take this path.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
