// Stand-in for the SmartTabLayout library, which no registry here serves: a plain horizontal
// LinearLayout, since the app calls none of its members.
package com.tanzdevs.smarttablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SmartTabLayout extends LinearLayout {

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
