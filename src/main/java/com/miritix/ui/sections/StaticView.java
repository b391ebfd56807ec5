/*
 * Section that inflates a fixed layout and binds nothing into it.
 */
package com.miritix.ui.sections;

import android.view.View;

public class StaticView extends SimpleSection {
    public StaticView(int layout) {
        super(layout, -1);
    }

    @Override
    public void bindView(int index, View view) {
        // static layout, nothing to bind
    }
}
