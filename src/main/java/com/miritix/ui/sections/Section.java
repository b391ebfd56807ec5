/*
 * Contract for one block of rows in a composite list: a section reports its row count and layout
 * ids, builds views by local position, and tracks its parent, global start offset, visibility and
 * change listeners.
 */
package com.miritix.ui.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.data.OnChanged;

public interface Section {
    int getLayoutType(int localPos);

    int[] getLayoutTypes();

    View getView(LayoutInflater inflater, int localPos, View recycled, ViewGroup parent);

    int size();

    void buildLayoutIndex();

    void removeOnChangedListener(OnChanged listener);

    void addOnChangedListener(OnChanged listener);

    void setVisible(boolean visible);

    void fireChanged();

    void silence(boolean b);

    void propagateChange();

    Section getParent();

    void setParent(Section section);

    int getGlobalStart();

    void setGlobalStart(int globalStart);

    boolean isVisible();
}
