/*
 * List item that creates and binds its own view and names its view type.
 */
package com.lanviro.loadshedding.collectionview.v1;

import android.view.ViewGroup;

@SuppressWarnings("rawtypes")
public interface Cell<TView> {

    public int getReuseId();

    public void bind(TView view, int pos);

    public TView createView(ViewGroup parent);

}
