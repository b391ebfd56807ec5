/*
 * Data holder for one article image: a caption and a URL plus integer height, width, position and
 * rank. Each value is bound to a capitalized JSON name through @JsonProperty on its private field.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class ArticleImage 
{
    @JsonProperty(value="Caption")
    private String _Caption;

    /**
     * The integers are boxed, so a member missing from the JSON leaves null rather than 0, and
     * nothing here checks sizes or ordering.
     */
    @JsonProperty(value="Height")
    private Integer _Height;

    @JsonProperty(value="Position")
    private Integer _Position;

    @JsonProperty(value="Rank")
    private Integer _Rank;

    @JsonProperty(value="Url")
    private String _Url;

    @JsonProperty(value="Width")
    private Integer _Width;

    public void setPosition(Integer value) { _Position = value; }
    public Integer getPosition() { return _Position; }
    public void setRank(Integer value) { _Rank = value; }
    public Integer getRank() { return _Rank; }
    public void setCaption(String value) { _Caption = value; }
    public String getCaption() { return _Caption; }
    public void setUrl(String value) { _Url = value; }
    public String getUrl() { return _Url; }
    public void setWidth(Integer value) { _Width = value; }
    public Integer getWidth() { return _Width; }
    public void setHeight(Integer value) { _Height = value; }
    public Integer getHeight() { return _Height; }
}
