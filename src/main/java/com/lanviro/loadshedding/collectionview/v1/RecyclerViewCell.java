/*
 * Cell whose views are RecyclerView view holders.
 */
package com.lanviro.loadshedding.collectionview.v1;

import android.support.v7.widget.RecyclerView;

public interface RecyclerViewCell<T extends RecyclerView.ViewHolder> extends Cell<T> {

}
