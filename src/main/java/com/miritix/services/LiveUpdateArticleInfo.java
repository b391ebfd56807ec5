/*
 * Data holder for one live-update post on an article. Jackson maps capitalised JSON keys onto the
 * annotated fields. The getters and setters only store and return values, with no parsing,
 * validation or defaults. Every field is a reference type, so any key absent from the payload
 * reads back as null.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class LiveUpdateArticleInfo {
    @JsonProperty("PostId")
    private Integer _PostId;
    /**
     * Typed as UUID, so Jackson must turn the JSON string into a UUID. A value that is not in UUID
     * form fails deserialization instead of arriving as text.
     */
    @JsonProperty("CmsArticleId")
    private UUID _CmsArticleId;
    /**
     * Kept as the raw string from the payload. No date parsing happens here, so any time-zone or
     * format handling is left to the caller.
     */
    @JsonProperty("PostedOn")
    private String _PostedOn;
    /**
     * Numeric code passed through as received. Unlike Stage, no enum here maps these integers to
     * named values.
     */
    @JsonProperty("State")
    private Integer _State;
    @JsonProperty("PostedText")
    private String _PostedText;
    @JsonProperty("RelatedUrl")
    private String _RelatedUrl;
    @JsonProperty("LargeRepositoryItemCdnUrl")
    private String _LargeRepositoryItemCdnUrl;
    @JsonProperty("SmallRepositoryItemCdnUrl")
    private String _SmallRepositoryItemCdnUrl;
    @JsonProperty("EmbedUrl")
    private String _EmbedUrl;
    @JsonProperty("EmbedType")
    private Integer _EmbedType;
    @JsonProperty("EventType")
    private Integer _EventType;
    /**
     * Markup is stored verbatim as received and is not altered by this class.
     */
    @JsonProperty("EmbedHtml")
    private String _EmbedHtml;
    @JsonProperty("RelatedText")
    private String _RelatedText;

public void setPostId(Integer PostId) {
    this._PostId = PostId;
}

public Integer getPostId() {
    return this._PostId;
}

public void setCmsArticleId(UUID CmsArticleId) {
    this._CmsArticleId = CmsArticleId;
}

public UUID getCmsArticleId() {
    return this._CmsArticleId;
}

public void setPostedOn(String PostedOn) {
    this._PostedOn = PostedOn;
}

public String getPostedOn() {
    return this._PostedOn;
}

public void setState(Integer State) {
    this._State = State;
}

public Integer getState() {
    return this._State;
}

public void setPostedText(String PostedText) {
    this._PostedText = PostedText;
}

public String getPostedText() {
    return this._PostedText;
}

public void setRelatedUrl(String RelatedUrl) {
    this._RelatedUrl = RelatedUrl;
}

public String getRelatedUrl() {
    return this._RelatedUrl;
}

public void setLargeRepositoryItemCdnUrl(String LargeRepositoryItemCdnUrl) {
    this._LargeRepositoryItemCdnUrl = LargeRepositoryItemCdnUrl;
}

public String getLargeRepositoryItemCdnUrl() {
    return this._LargeRepositoryItemCdnUrl;
}

public void setSmallRepositoryItemCdnUrl(String SmallRepositoryItemCdnUrl) {
    this._SmallRepositoryItemCdnUrl = SmallRepositoryItemCdnUrl;
}

public String getSmallRepositoryItemCdnUrl() {
    return this._SmallRepositoryItemCdnUrl;
}

public void setEmbedUrl(String EmbedUrl) {
    this._EmbedUrl = EmbedUrl;
}

public String getEmbedUrl() {
    return this._EmbedUrl;
}

public void setEmbedType(Integer EmbedType) {
    this._EmbedType = EmbedType;
}

public Integer getEmbedType() {
    return this._EmbedType;
}

public void setEventType(Integer EventType) {
    this._EventType = EventType;
}

public Integer getEventType() {
    return this._EventType;
}

public void setEmbedHtml(String EmbedHtml) {
    this._EmbedHtml = EmbedHtml;
}

public String getEmbedHtml() {
    return this._EmbedHtml;
}

public void setRelatedText(String RelatedText) {
    this._RelatedText = RelatedText;
}

public String getRelatedText() {
    return this._RelatedText;
}
}
