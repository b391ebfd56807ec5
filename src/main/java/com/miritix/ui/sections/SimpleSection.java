/*
 * Single-layout section: one layout id is both its only layout type and the view it inflates. bind
 * narrows to the subView child when subView is zero or more, or else binds the whole row, and then
 * calls bindView.
 */
package com.miritix.ui.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SimpleSection extends BaseSection {
    protected int layout;

    protected int subView;

    public int layout() { return layout; }

    public SimpleSection(int layout, int subView) {
        this.layout = layout;
        this.subView = subView;
    }

    @Override
    public void bind(int index, View v) {
        if (subView > -1) {
            bindView(index, v.findViewById(subView));
        } else {
            bindView(index, v);
        }
    }

    public void bindView(int index, View view) {

    }

    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(this.layout(), parent, false);
    }

    @Override
    public int[] getLayoutTypes() {
        return new int[]{layout};
    }

    @Override
    public int getLayoutType(int localPos) {
        return layout;
    }

}
