/*
 * Describes one item of a Component as Jackson binds it from JSON by each @JsonProperty name.
 * secondLevelItems holds further ComponentItem objects that carry the same field, so the type
 * allows nesting of any depth. Every accessor only stores or returns its field.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ComponentItem {

    @JsonProperty("componentId")
    private String _componentId;

    @JsonProperty("itemId")
    private String _itemId;

    /**
     * rank is a boxed Integer and stays null when the JSON omits it. Nothing in this class sorts
     * items by rank.
     */
    @JsonProperty("rank")
    private Integer _rank;

    @JsonProperty("name")
    private String _name;

    @JsonProperty("description")
    private String _description;

    @JsonProperty("text")
    private String _text;

    @JsonProperty("url")
    private String _url;

    /**
     * property1 and property2 are generic string slots. This class gives them no fixed meaning and
     * does not parse them.
     */
    @JsonProperty("property1")
    private String _property1;

    @JsonProperty("property2")
    private String _property2;

    /**
     * cdnUrl is kept apart from url, and both are stored exactly as received, with no checking or
     * joining of URLs.
     */
    @JsonProperty("cdnUrl")
    private String _cdnUrl;

    @JsonProperty("secondLevelItems")
    private ArrayList<ComponentItem> _secondLevelItems;

    public void setCdnUrl(String cdnUrl){
        this._cdnUrl = cdnUrl;
    }
    public String getCdnUrl(){
        return(this._cdnUrl);
    }

    public void setComponentId(String componentId){
        this._componentId = componentId;
    }
    public String getComponentId(){
        return(this._componentId);
    }

    public void setDescription(String description){
        this._description = description;
    }
    public String getDescription(){
        return(this._description);
    }

    public void setItemId(String itemId){
        this._itemId = itemId;
    }
    public String getItemId(){
        return(this._itemId);
    }

    public void setName(String name){
        this._name = name;
    }
    public String getName(){
        return(this._name);
    }

    public void setProperty1(String property1){
        this._property1 = property1;
    }
    public String getProperty1(){
        return(this._property1);
    }

    public void setProperty2(String property2){
        this._property2 = property2;
    }
    public String getProperty2(){
        return(this._property2);
    }

    public void setRank(Integer rank){
        this._rank = rank;
    }
    public Integer getRank(){
        return(this._rank);
    }

    public void setText(String text){
        this._text = text;
    }
    public String getText(){
        return(this._text);
    }

    public void setUrl(String url){
        this._url = url;
    }
    public String getUrl(){
        return(this._url);
    }

    /**
     * Stores the passed list reference itself. Later changes to that list, or to the list returned
     * by getSecondLevelItems, show up in this item.
     */
    public void setSecondLevelItems(ArrayList<ComponentItem> secondLevelItems){
        this._secondLevelItems = secondLevelItems;
    }
    public ArrayList<ComponentItem> getSecondLevelItems(){
        return(this._secondLevelItems);
    }

}
