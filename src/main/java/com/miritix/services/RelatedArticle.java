/*
 * Data holder for one related-article summary. Jackson fills the seven annotated fields from
 * lower-camel-case JSON keys. The getters and setters pass values through unchanged.
 * RelatedArticleService returns lists of these.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RelatedArticle {
	public void setType(Integer type) {
		_type = type;
	}

	public Integer getType() {
		return _type;
	}
    public void setSynopsis(String synopsis) {
        _synopsis = synopsis;
    }

    public String getSynopsis() {
        return _synopsis;
    }

    public void setThumbnailURL(String thumbnailURL) {
        _thumbnailURL = thumbnailURL;
    }

    public String getThumbnailURL() {
        return _thumbnailURL;
    }

    public void setArticleId(String articleId) {
        _articleId = articleId;
    }

    public String getArticleId() {
        return _articleId;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getTitle() {
        return _title;
    }

    public void setPublishedDate(String publishedDate) {
        _publishedDate = publishedDate;
    }

    public String getPublishedDate() {
        return _publishedDate;
    }

    public void setSiteName(String siteName) {
        _siteName = siteName;
    }

    public String getSiteName() {
        return _siteName;
    }

    /**
     * Numeric type code kept as received. No mapping to named values happens in this class.
     */
    @JsonProperty("type")
    private Integer _type;
    @JsonProperty("thumbnailURL")
	private String _thumbnailURL;
    @JsonProperty("title")
	private String _title;
    @JsonProperty("siteName")
	private String _siteName;
    @JsonProperty("synopsis")
	private String _synopsis;
    /**
     * Kept as a raw string, so any date parsing happens in the caller.
     */
    @JsonProperty("publishedDate")
	private String _publishedDate;
    /**
     * Held as a String, unlike the UUID ids in the live-update classes, so no format check happens
     * when it is read.
     */
    @JsonProperty("articleId")
	private String _articleId;
}
