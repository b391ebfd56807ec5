/*
 * Maps a component returned by ComponentsService, holding its site id, name and a list of
 * ComponentItem entries. The items setter stores and the getter returns the same list object, so
 * changes made through either are shared.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Component {

    @JsonProperty("siteId")
    private Integer _siteId;

    @JsonProperty("name")
    private String _name;

    @JsonProperty("items")
    private ArrayList<ComponentItem> _items;

    public void setSiteId(Integer siteId){
        this._siteId = siteId;
    }
    public Integer getSiteId(){
        return(this._siteId);
    }

    public void setName(String name){
        this._name = name;
    }
    public String getName(){
        return(this._name);
    }

    public void setItems(ArrayList<ComponentItem> items){
        this._items = items;
    }
    public ArrayList<ComponentItem> getItems(){
        return(this._items);
    }
}
