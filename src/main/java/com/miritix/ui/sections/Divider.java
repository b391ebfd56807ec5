/*
 * Row whose line child gets a background color, black until setColor. Both constructors pass -1 as
 * the sub view, so bindView receives the whole inflated layout.
 */
package com.miritix.ui.sections;

import android.graphics.Color;
import android.view.View;

import com.miritix.ui.R;
import com.miritix.ui.articles.ViewBinder;

public class Divider extends SimpleSection {
    private int color = Color.BLACK;

    public Divider() {
        super(R.layout.cell_divider, -1);
    }

    public Divider(int layout) {
        super(layout, -1);
    }

    @Override
    public void bindView(int index, View view) {
        new ViewBinder(view).bgColor(R.id.line, color);
    }

    public int getColor() { return color; }

    public Divider setColor(int color) {
        this.color = color;
        return this;
    }
}
