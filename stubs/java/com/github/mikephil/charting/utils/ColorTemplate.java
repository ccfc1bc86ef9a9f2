// Stand-in for MPAndroidChart's ColorTemplate: the app's all-blue bar colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {
    public static final int[] NUHABITS_ALL_BLUE = {Color.rgb(33, 150, 243), Color.rgb(25, 118, 210), Color.rgb(100, 181, 246)};

    private ColorTemplate() {
    }
}
