/*
 * Text row whose text and line children share one color, black unless setColor changes it. The
 * two-argument constructor uses cell_header_underline with sub view -1, so the whole layout is
 * bound and the text child is found by id.
 */
package com.miritix.ui.sections;

import android.graphics.Color;
import android.view.View;

import com.miritix.ui.R;
import com.miritix.ui.articles.ViewBinder;

public class HeaderUnderline extends StaticText {

    private int color = Color.BLACK;

    public HeaderUnderline(int layout, int subView, String text, Object... vals) {
        super(layout, subView, text, vals);
    }

    public HeaderUnderline(String text, Object... vals) {
        super(R.layout.cell_header_underline, text, vals);
    }

    public HeaderUnderline(int layout, String text, Object... vals) {
        super(layout, text, vals);
    }

    @Override
    public void bindView(int index, View view) {
        super.bindView(index, view);
        new ViewBinder(view)
                .textColor(R.id.text, color)
                .bgColor(R.id.line, color);
    }

    public int getColor() { return color; }

    public HeaderUnderline setColor(int color) {
        this.color = color;
        return this;
    }
}
