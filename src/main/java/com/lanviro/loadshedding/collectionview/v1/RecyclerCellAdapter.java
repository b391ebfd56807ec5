/*
 * Adapts a change-notifying source of Cell items to a RecyclerView. Each cell supplies its view
 * type through its reuse id, acts as the factory for holders of that type and binds the holder at
 * its position. Any change the data source reports refreshes the whole list.
 */
package com.lanviro.loadshedding.collectionview.v1;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;

import java.util.ArrayList;

public class RecyclerCellAdapter<TCell extends Cell<? extends RecyclerView.ViewHolder>> extends RecyclerView.Adapter implements OnChanged<DataSource<TCell>> {

    DataSource<TCell> dataSource;

    public RecyclerCellAdapter() {
        this(new ListDataSource<TCell>());
    }

    public RecyclerCellAdapter(ArrayList<TCell> dataSource) {
        setDataSource(new ListDataSource<TCell>(dataSource));
    }

    public RecyclerCellAdapter(DataSource<TCell> dataSource) {
        setDataSource(dataSource);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the first cell in the source whose reuse id equals viewType as the factory. Returns
        // null when no cell matches.
        for (Cell c : getDataSource()) {
            if (c.getReuseId() == viewType) {
                return (RecyclerView.ViewHolder) c.createView(parent);
            }
        }

        return null;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        @SuppressWarnings("unchecked")
        final Cell<RecyclerView.ViewHolder> cell = (Cell<RecyclerView.ViewHolder>) getDataSource().get(position);
        cell.bind(holder, position);
    }


    @Override
    public int getItemCount() {
        return dataSource.size();
    }


    /**
     * Cells that share a reuse id share holders, so each such cell must accept the others' views
     * in bind.
     */
    @Override
    public int getItemViewType(int position) {
        return dataSource.get(position).getReuseId();
    }


    /**
     * The change details are ignored; every event triggers a full refresh.
     */
    @Override
    public void onChanged(DataSource<TCell> sender, ChangeEvent change) {
        this.notifyDataSetChanged();
    }

    public DataSource<TCell> getDataSource() {
        return dataSource;
    }

    /**
     * The listener moves from the previous source to the new one, so an old source no longer
     * triggers refreshes.
     */
    public void setDataSource(DataSource<TCell> dataSource) {
        if (this.dataSource != null) this.dataSource.removeOnChangedListener(this);
        this.dataSource = dataSource;
        this.dataSource.addOnChangedListener(this);
    }

}
