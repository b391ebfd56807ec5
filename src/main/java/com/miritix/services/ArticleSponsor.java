/*
 * Four strings describing an article's sponsor (title, image URL, sponsor link and text), bound to
 * lower-camel JSON names. Article reaches this class through its "articleSponsor" member.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class ArticleSponsor
{
    @JsonProperty(value="title")
    private String _title;

    @JsonProperty(value="imageUrl")
    private String _imageUrl;

    @JsonProperty(value="sponsorUrl")
    private String _sponsorUrl;

    @JsonProperty(value="sponsorText")
    private String _sponsorText;

    public void setTitle(String value) { _title = value; }
    public String getTitle() { return _title; }
    public void setImageUrl(String value) { _imageUrl = value; }
    public String getImageUrl() { return _imageUrl; }
    public void setSponsorUrl(String value) { _sponsorUrl = value; }
    public String getSponsorUrl() { return _sponsorUrl; }
    public void setSponsorText(String value) { _sponsorText = value; }
    public String getSponsorText() { return _sponsorText; }
}
