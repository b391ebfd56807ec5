package com.miritix.widgets;

import android.view.View;

/**
 * To write some kind of basic layout to a single view.
 * A viewproxy is more restrictive than an AdapterViewProxy.
 */
public interface ViewProxy<T> {
    /**
     * currentSize is passed through as given; how it is used is up to the implementation.
     */
    public View getView(T data, int currentSize);
}
