/*
 * Makes a w by h text icon bitmap on a solid colour, by wrapping the colour in a ColorDrawable and
 * passing it to ArticleMenuBuilder.createTextIcon.
 */
package com.miritix;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.miritix.ui.articles.ArticleMenuBuilder;

public class BitmapUtils {

    public static Bitmap createTextIcon(String text, int bgColor, int textColor, int w, int h) {
        return ArticleMenuBuilder.createTextIcon(text, new ColorDrawable(bgColor), textColor, w, h);
    }
}
