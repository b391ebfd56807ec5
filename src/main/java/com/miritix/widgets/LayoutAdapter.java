/*
 * Renders every row of a DataSource straight into a fixed ViewGroup instead of a scrolling list,
 * and rebuilds all the children whenever the source reports a change. Views come from the
 * inherited createView and bindView, and a click on a child is mapped back to its row by the
 * child's position in the layout.
 */
package com.miritix.widgets;

import android.view.View;
import android.view.ViewGroup;

import app.data.ChangeEvent;
import app.data.DataSource;

/**
 * To bind your datarecords to a static layout.
 */
public class LayoutAdapter<T> extends DataSourceAdapter<T> implements View.OnClickListener {
    private ViewGroup layout;
    private boolean itemClickEnabled = true;
    private OnItemClick itemClickListener;

    public LayoutAdapter(ViewGroup layout) {
        super(layout.getContext());
        this.layout = layout;
    }

    public LayoutAdapter(ViewGroup layout, int layoutRes) {
        super(layout.getContext(), layoutRes);
        this.layout = layout;
    }

    @Override
    public void onChanged(DataSource<T> sender, ChangeEvent change) {
        super.onChanged(sender, change);
        // Each change drops and rebuilds every child, so no view is reused and child index equals
        // row index, which onClick relies on.
        layout.removeAllViews();
        for (int i = 0; i < getDataSource().size(); i++) {
            View v = createView(i, getDataSource().get(i));
            bindView(i, v, getDataSource().get(i));
            // The listener is set only while building, so changing itemClickEnabled affects
            // existing children only through the check in onClick.
            if (itemClickEnabled) v.setOnClickListener(this);
            layout.addView(v);
        }
    }

    public boolean isItemClickEnabled() {
        return itemClickEnabled;
    }

    public void setItemClickEnabled(boolean itemClickEnabled) {
        this.itemClickEnabled = itemClickEnabled;
    }

    @Override
    public void onClick(View view) {
        if (getItemClickListener() != null && itemClickEnabled) {
            int index = layout.indexOfChild(view);
            // indexOfChild returns -1 for a view that is not a child, and a view added by other
            // code may have no matching row.
            if (index > -1 && index < getDataSource().size()) {
                getItemClickListener().onItemClick(this, index, view, getDataSource().get(index));
            }
        }
    }

    public OnItemClick getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static interface OnItemClick {
        public void onItemClick(LayoutAdapter adapter, int index, View view, Object data);
    }
}
