/*
 * Request body for CommentsService.CommentAction, sent as JSON with each field under its
 * @JsonProperty key. Callers fill in only the fields an action needs. The accessors just store and
 * return values, so nothing here checks that a field is set or that action holds a meaningful
 * string.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CommentParam {

    @JsonProperty("id")
    private String _id;

    @JsonProperty("rapUserId")
    private String _rapUserId;

    @JsonProperty("parentId")
    private String _parentId;

    /**
     * The JSON key is all lower case, "decrementlikes", while breadCrumb uses camel case. The key
     * on the wire comes from the annotation, not from the field name.
     */
    @JsonProperty("decrementlikes")
    private Boolean _decrementlikes;

    @JsonProperty("token")
    private String _token;

    @JsonProperty("action")
    private String _action;

    /**
     * site and breadCrumb are single strings. This differs from the article list calls in
     * ArticlesService, which split a breadcrumb into separate cat1 to cat5 path segments.
     */
    @JsonProperty("site")
    private String _site;

    @JsonProperty("breadCrumb")
    private String _breadCrumb;

    public void setId(String Id){
        this._id = Id;
    }
    public String getId(){
        return(this._id);
    }

    public void setRapUserId(String RapUserId){
        this._rapUserId = RapUserId;
    }
    public String getRapUserId(){
        return(this._rapUserId);
    }

    public void setParentId(String ParentId){
        this._parentId = ParentId;
    }
    public String getParentId(){
        return(this._parentId);
    }

    public void setDecrementlikes(Boolean decrementlikes){
        this._decrementlikes = decrementlikes;
    }
    public Boolean getDecrementlikes(){
        return(this._decrementlikes);
    }

    public void setToken(String Token){
        this._token = Token;
    }
    public String getToken(){
        return(this._token);
    }

    public void setAction(String Action){
        this._action = Action;
    }
    public String getAction(){
        return(this._action);
    }

    public void setSite(String Site){
        this._site = Site;
    }
    public String getSite(){
        return(this._site);
    }

    public void setBreadCrumb(String BreadCrumb){
        this._breadCrumb = BreadCrumb;
    }
    public String getBreadCrumb(){
        return(this._breadCrumb);
    }

}
