package com.miritix.widgets;

import android.view.View;

/**
 * Used by various adapters to create and bind views to data without creating a complete custom adapter
 *
 * @see com.miritix.widgets.DataSourceAdapter
 */
public interface AdapterViewProxy<T> {
    /**
     * Called only when there is no recycled view; binding happens separately in bindView.
     */
    public View createView(int index, T data);

    public void bindView(int index, View view, T data);

}
