/*
 * Carries one article between JSON and Java. Each private field is bound to a lower-camel JSON
 * member by @JsonProperty and is exposed through a plain getter and setter. Nested members are
 * bound through AdSettings, ArticleSponsor, ArticleImage and RelatedArticle. Numbers are boxed
 * Integers, so a member missing from the JSON stays null instead of 0.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

@SuppressWarnings("unused")
public class Article 
{
    @JsonProperty(value="accreditationLogoURL")
    private String _accreditationLogoURL;

    @JsonProperty(value="adSettings")
    private AdSettings _adSettings;

    /**
     * This is null when the member is absent and empty when the JSON holds [], so callers must
     * handle both cases.
     */
    @JsonProperty(value="aggregationLabels")
    private ArrayList<String> _aggregationLabels;

    @JsonProperty(value="articleId")
    private String _articleId;

    @JsonProperty(value="articleSponsor")
    private ArticleSponsor _articleSponsor;

    @JsonProperty(value="articleURL")
    private String _articleURL;

    @JsonProperty(value="author")
    private String _author;

    @JsonProperty(value="avatarUrl")
    private String _avatarUrl;

    @JsonProperty(value="body")
    private String _body;

    /**
     * Kept apart from categoryBreadCrumbs below, and nothing here derives one from the other, so
     * the two can disagree.
     */
    @JsonProperty(value="categoryBreadCrumb")
    private String _categoryBreadCrumb;

    @JsonProperty(value="categoryBreadCrumbs")
    private ArrayList<String> _categoryBreadCrumbs;

    /**
     * The comment count and status are stored as given, and nothing here checks that they agree or
     * fall in any range.
     */
    @JsonProperty(value="commentCount")
    private Integer _commentCount;

    @JsonProperty(value="commentStatus")
    private Integer _commentStatus;

    /**
     * Date strings are stored unparsed, so their format is whatever the JSON carries.
     */
    @JsonProperty(value="displayDate")
    private String _displayDate;

    @JsonProperty(value="displayName")
    private String _displayName;

    /**
     * Bound from a JSON object with string values: for example, {"color":"red"} gives a map with
     * one entry keyed "color".
     */
    @JsonProperty(value="extendedProperties")
    private HashMap<String, String> _extendedProperties;

    /**
     * Elements are bound through ArticleImage, whose JSON names are capitalized, unlike the names
     * in this class.
     */
    @JsonProperty(value="images")
    private ArrayList<ArticleImage> _images;

    /**
     * Maps each key to a list of strings: for example, {"tags":["a","b"]} gives one entry holding
     * a two-element list.
     */
    @JsonProperty(value="keywords")
    private HashMap<String, ArrayList<String>> _keywords;

    /**
     * The four metaArticle members are independent nullable values, and nothing here requires them
     * to be set together.
     */
    @JsonProperty(value="metaArticleAssociatedArticleType")
    private Integer _metaArticleAssociatedArticleType;

    /**
     * Jackson parses this from a UUID string, and a malformed string fails the deserialization of
     * the whole article.
     */
    @JsonProperty(value="metaArticleAssociatedId")
    private UUID _metaArticleAssociatedId;

    @JsonProperty(value="metaArticleAssociatedURL")
    private String _metaArticleAssociatedURL;

    @JsonProperty(value="metaArticleAssociationType")
    private Integer _metaArticleAssociationType;

    @JsonProperty(value="mobileURL")
    private String _mobileURL;

    @JsonProperty(value="publishedDate")
    private String _publishedDate;

    /**
     * Elements are bound through RelatedArticle.
     */
    @JsonProperty(value="relatedArticleLinks")
    private ArrayList<RelatedArticle> _relatedArticleLinks;

    @JsonProperty(value="siteId")
    private Integer _siteId;

    @JsonProperty(value="source")
    private String _source;

    @JsonProperty(value="synopsis")
    private String _synopsis;

    @JsonProperty(value="thumbnailURL")
    private String _thumbnailURL;

    @JsonProperty(value="title")
    private String _title;

    /**
     * An integer code whose values this class does not interpret.
     */
    @JsonProperty(value="type")
    private Integer _type;

    @JsonProperty(value="userId")
    private String _userId;

    @JsonProperty(value="userName")
    private String _userName;

    @JsonProperty(value="videoURL")
    private String _videoURL;

    /**
     * Setters store the passed object as is, with no null check or copy, so a list or map set here
     * stays shared with the caller and later changes to it show through.
     */
    public void setType(Integer value) { _type = value; }
    public Integer getType() { return _type; }
    public void setArticleId(String value) { _articleId = value; }
    public String getArticleId() { return _articleId; }
    public void setTitle(String value) { _title = value; }
    public String getTitle() { return _title; }
    public void setAuthor(String value) { _author = value; }
    public String getAuthor() { return _author; }
    public void setPublishedDate(String value) { _publishedDate = value; }
    public String getPublishedDate() { return _publishedDate; }
    public void setSynopsis(String value) { _synopsis = value; }
    public String getSynopsis() { return _synopsis; }
    public void setSource(String value) { _source = value; }
    public String getSource() { return _source; }
    public void setBody(String value) { _body = value; }
    public String getBody() { return _body; }
    public void setSiteId(Integer value) { _siteId = value; }
    public Integer getSiteId() { return _siteId; }
    public void setThumbnailURL(String value) { _thumbnailURL = value; }
    public String getThumbnailURL() { return _thumbnailURL; }
    public void setArticleURL(String value) { _articleURL = value; }
    public String getArticleURL() { return _articleURL; }
    public void setMobileURL(String value) { _mobileURL = value; }
    public String getMobileURL() { return _mobileURL; }
    public void setImages(ArrayList<ArticleImage> value) { _images = value; }
    public ArrayList<ArticleImage> getImages() { return _images; }
    public void setKeywords(HashMap<String, ArrayList<String>> value) { _keywords = value; }
    public HashMap<String, ArrayList<String>> getKeywords() { return _keywords; }
    public void setUserId(String value) { _userId = value; }
    public String getUserId() { return _userId; }
    public void setCommentStatus(Integer value) { _commentStatus = value; }
    public Integer getCommentStatus() { return _commentStatus; }
    public void setCommentCount(Integer value) { _commentCount = value; }
    public Integer getCommentCount() { return _commentCount; }
    public void setExtendedProperties(HashMap<String, String> value) { _extendedProperties = value; }
    public HashMap<String, String> getExtendedProperties() { return _extendedProperties; }
    public void setRelatedArticleLinks(ArrayList<RelatedArticle> value) { _relatedArticleLinks = value; }
    public ArrayList<RelatedArticle> getRelatedArticleLinks() { return _relatedArticleLinks; }
    public void setMetaArticleAssociationType(Integer value) { _metaArticleAssociationType = value; }
    public Integer getMetaArticleAssociationType() { return _metaArticleAssociationType; }
    public void setMetaArticleAssociatedURL(String value) { _metaArticleAssociatedURL = value; }
    public String getMetaArticleAssociatedURL() { return _metaArticleAssociatedURL; }
    public void setMetaArticleAssociatedArticleType(Integer value) { _metaArticleAssociatedArticleType = value; }
    public Integer getMetaArticleAssociatedArticleType() { return _metaArticleAssociatedArticleType; }
    public void setMetaArticleAssociatedId(UUID value) { _metaArticleAssociatedId = value; }
    public UUID getMetaArticleAssociatedId() { return _metaArticleAssociatedId; }
    public void setDisplayDate(String value) { _displayDate = value; }
    public String getDisplayDate() { return _displayDate; }
    public void setDisplayName(String value) { _displayName = value; }
    public String getDisplayName() { return _displayName; }
    public void setUserName(String value) { _userName = value; }
    public String getUserName() { return _userName; }
    public void setAvatarUrl(String value) { _avatarUrl = value; }
    public String getAvatarUrl() { return _avatarUrl; }
    public void setAccreditationLogoURL(String value) { _accreditationLogoURL = value; }
    public String getAccreditationLogoURL() { return _accreditationLogoURL; }
    public void setCategoryBreadCrumb(String value) { _categoryBreadCrumb = value; }
    public String getCategoryBreadCrumb() { return _categoryBreadCrumb; }
    public void setAggregationLabels(ArrayList<String> value) { _aggregationLabels = value; }
    public ArrayList<String> getAggregationLabels() { return _aggregationLabels; }
    public void setCategoryBreadCrumbs(ArrayList<String> value) { _categoryBreadCrumbs = value; }
    public ArrayList<String> getCategoryBreadCrumbs() { return _categoryBreadCrumbs; }
    public void setVideoURL(String value) { _videoURL = value; }
    public String getVideoURL() { return _videoURL; }
    /**
     * AdSettings and ArticleSponsor are nested objects, and when their members are absent these
     * fields stay null rather than holding empty instances.
     */
    public void setAdSettings(AdSettings value) { _adSettings = value;}
    public AdSettings getAdSettings() { return _adSettings; }
    public void setArticleSponsor(ArticleSponsor value) { _articleSponsor = value; }
    public ArticleSponsor getArticleSponsor() { return _articleSponsor; }
}
