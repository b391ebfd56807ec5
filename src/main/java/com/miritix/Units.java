package com.miritix;

import com.miritix.app.App;

/** Screen units, from the app's display metrics. */
public class Units {

    private static float density() {
        return App.instance().getResources().getDisplayMetrics().density;
    }

    /** dp to px: on a 2.0 density screen, dp(8) gives 16. */
    public static int dp(int dp) {
        // Rounded, not truncated: dp(3) at density 1.5 is 4.5, which gives 5.
        return Math.round(dp * density());
    }

    public static int pxToDp(int px) {
        // The inverse, also rounded: 45 px at density 2.0 is 22.5, which gives 23.
        return Math.round(px / density());
    }

    public static int dimen(int resId) {
        return App.instance().getResources().getDimensionPixelSize(resId);
    }

    public static int displayWidth() {
        return App.instance().getResources().getDisplayMetrics().widthPixels;
    }
}
