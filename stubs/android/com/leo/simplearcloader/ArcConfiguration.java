// Replacement for the simplearcloader library: the look of a SimpleArcDialog (its colours).
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {

    private int[] colors = new int[0];

    public ArcConfiguration(Context context) {
    }

    /** Colour values (ARGB); the dialog's spinner takes the first. */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int[] getColors() {
        return colors;
    }
}
