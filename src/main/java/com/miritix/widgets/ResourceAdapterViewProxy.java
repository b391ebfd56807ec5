package com.miritix.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miritix.app.App;

/**
 * The adapter view proxy holds an inflater and resource id, when an view is needed it inflates it's resource id,
 * and passes it on to it's AdapterViewBinder the bindView method.
 *
 * @see com.miritix.widgets.DataSourceAdapter
 */
public class ResourceAdapterViewProxy<T> implements AdapterViewProxy<T> {

    /**
     * Layout resource inflated for every new row.
     */
    private int layout;
    private Context context;
    private LayoutInflater inflater;
    private AdapterViewBinder<T> binder;

    public ResourceAdapterViewProxy(Context context, int layout) {
        this.context = context;
        // The inflater is fixed here, so setContext later does not change what inflates views.
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
    }

    public ResourceAdapterViewProxy(Context context, int layout, AdapterViewBinder<T> binder) {
        this(context, layout);
        this.binder = binder;
    }

    @Override
    public View createView(int index, T data) {
        // No parent is passed, so root layout params from the resource are dropped.
        return inflater.inflate(layout, null);
    }

    /**
     * {@inheritDoc}
     * Calls AdapterViewBinder.bindView if one has been provided to the constructor, otherwise expects a textview and sets it's text to the data
     */
    @Override
    public void bindView(int index, View view, T data) {
        if (binder != null) {
            binder.bindView(index, view, data);
        } else {
            if (view instanceof TextView) {
                ((TextView) view).setText(data + "");
            } else {
                // Non-TextView views are left unbound; only a warning is logged.
                App.log().warn(this, "could not bind view... %s to %s", view.getClass().getName(), data);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public AdapterViewBinder<T> getBinder() {
        return binder;
    }

    public void setBinder(AdapterViewBinder<T> binder) {
        this.binder = binder;
    }
}
