package com.miritix.widgets;

import android.view.View;

/**
 * To bind a datarecord to a view..
 * @see com.miritix.widgets.ResourceAdapterViewProxy
 */
public interface AdapterViewBinder<T> {
    /**
     * Fills an already created view with the record at the given index.
     */
    public void bindView(int index, View view, T data);
}
