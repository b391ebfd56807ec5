/*
 * Maps a Stage to the short text and the color used to display it.
 */
package com.lanviro.loadshedding;

import android.graphics.Color;

import com.miritix.services.Stage;

public class LoadSheddingUtils {

    /**
     * A null stage is shown as None; any stage the switch does not list keeps "-".
     */
    public static String getStageDisplay(Stage stage) {
        if (stage == null) {
            stage = Stage.None;
        }

        String s = "-";
        switch (stage) {
            case None:
                // None gets the bulb string rather than a number.
                String bulb = "\uD83D\uDCA1";
                s = bulb;
                break;
            case One:
                s = "1";
                break;
            case Two:
                s = "2";
                break;
            case Three:
                s = "3";
                break;
            case Four:
                s = "4";
                break;
        }
        return s;
    }

    /**
     * None keeps the first color value, while One through Four all get the second. Unlike
     * getStageDisplay, a null stage is not mapped to None, so switching on it throws
     * NullPointerException.
     */
    public static int getStageColor(Stage stage) {
        int color = Color.parseColor("#7ac943");
        switch (stage) {
            case None:
                color = Color.parseColor("#7ac943");
                break;
            case One:
                color = Color.parseColor("#FF00E1FE");
                break;
            case Two:
                color = Color.parseColor("#FF00E1FE");
                break;
            case Three:
            case Four:
                color = Color.parseColor("#FF00E1FE");
                break;
        }
        return color;
    }

}
