package com.lanviro.loadshedding.collectionview.v1;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Cell whose reuse id is its layout resource id, so cells with the same layout share recycled
 * holders.
 */
public class SimpleCell<T extends RecyclerView.ViewHolder> implements RecyclerViewCell<T> {

    final int layout;

    /**
     * Provides a distinct reuseId (from the provided {@code layout}) for the cell
     *
     * @param layout the layout which should be used to inflate the view for this cell.
     */
    public SimpleCell(int layout) {
        this.layout = layout;
    }


    @Override
    public int getReuseId() {
        return layout;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T createView(ViewGroup parent) {

        // Only a subclass that fixes T, such as extending SimpleCell<MyHolder>, exposes the holder
        // class; a plain SimpleCell falls through to SimpleHolder.
        if (getClass().getGenericSuperclass() instanceof ParameterizedType) {

            Type clz = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            if (clz instanceof Class) {
                try {
                    // The holder class needs a public constructor taking a View; if it fails, the
                    // error is printed and the basic holder is used instead.
                    return (T) (((Class) clz).getConstructor(View.class)).newInstance(
                            LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }

        // Just default to a very basic holder
        return (T) new SimpleHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void bind(T holder, int pos) {
        // May want to override this
    }

    public static class SimpleHolder extends RecyclerView.ViewHolder {

        public SimpleHolder(View view) {
            super(view);
        }

    }

}
