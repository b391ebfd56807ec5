/*
 * Plain data holder for one gallery entry. Jackson fills the six annotated fields from lower-case
 * JSON keys, and the getters and setters pass values through unchanged. MultimediaService returns
 * these items inside an EntityList page.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GalleryItem {
    public void setId(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public void setUrl(String url) {
        _url = url;
    }

    public String getUrl() {
        return _url;
    }

    public void setCaption(String caption) {
        _caption = caption;
    }

    public String getCaption() {
        return _caption;
    }

    public void setBlurb(String blurb) {
        _blurb = blurb;
    }

    public String getBlurb() {
        return _blurb;
    }

    public void setThumbnail(String thumbnail) {
        _thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return _thumbnail;
    }

    public void setSize(Integer size) {
        _size = size;
    }

    public Integer getSize() {
        return _size;
    }

    @JsonProperty("id")
    private String _id;
    @JsonProperty("url")
    private String _url;
    @JsonProperty("caption")
    private String _caption;
    @JsonProperty("blurb")
    private String _blurb;
    @JsonProperty("thumbnail")
    private String _thumbnail;
    /**
     * Boxed Integer, so a missing or null size in the payload stays null. Unboxing it to int would
     * throw.
     */
    @JsonProperty("size")
    private Integer _size;
}
