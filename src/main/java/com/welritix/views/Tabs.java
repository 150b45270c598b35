/*
 * Enum of tab setups for a SmartTabLayout screen, each with title and layout resources; tabs()
 * gives the tab title strings.
 */
package com.welritix.views;

import com.welritix.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public enum Tabs {

    DISTRIBUTE_EVENLY(R.string.tab_title_distribute_evenly, R.layout.tab_distribute_evenly) {
        @Override
        public int[] tabs() {
            return tab2();
        }
    };

    public final int titleResId;
    public final int layoutResId;

    Tabs(int titleResId, int layoutResId) {
        this.titleResId = titleResId;
        this.layoutResId = layoutResId;
    }

    /**
     * Builds a new array on each call, so callers can change it.
     */
    public static int[] tab2() {
        return new int[]{
                R.string.tab_1,
                R.string.tab_2
        };
    }

    public int[] tabs() {
        return tab2();
    }

    public void setup(SmartTabLayout layout) {
    }


}
