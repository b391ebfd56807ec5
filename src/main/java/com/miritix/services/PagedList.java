/*
 * Generic paged result holding the items of one page and TotalUnPaged, the count before paging.
 * Jackson fills both from capitalised JSON keys, and the accessors store and return the same
 * references.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PagedList<T> {
    public void setTotalUnPaged(Integer TotalUnPaged) {
        this._TotalUnPaged = TotalUnPaged;
    }

    public Integer getTotalUnPaged() {
        return this._TotalUnPaged;
    }

    public void setItems(ArrayList<T> Items) {
        this._Items = Items;
    }

    public ArrayList<T> getItems() {
        return this._Items;
    }

    @JsonProperty("TotalUnPaged")
    private Integer _TotalUnPaged;
    @JsonProperty("Items")
    private ArrayList<T> _Items;
}
