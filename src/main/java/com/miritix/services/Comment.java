/*
 * Holds one article comment in both directions. ArticlesService returns lists of these from the
 * comments endpoint and sends one as the JSON body when it posts a comment. Jackson binds each
 * field through its lower-camel @JsonProperty name, and each getter and setter only reads or
 * writes its own field. childComments holds further Comment objects, and those can have their own,
 * so a single response can carry a tree of any depth.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Comment {

    @JsonProperty("id")
    private String _id;

    /**
     * creationDate is kept as a raw String. Unlike the DateUTC fields elsewhere, nothing here
     * parses it, so callers must read the text themselves.
     */
    @JsonProperty("creationDate")
    private String _creationDate;

    @JsonProperty("author")
    private String _author;

    @JsonProperty("rapUserId")
    private String _rapUserId;

    @JsonProperty("email")
    private String _email;

    @JsonProperty("body")
    private String _body;

    /**
     * rating, status, likes and dislikes are boxed Integers, so a value missing from the JSON
     * stays null. Unboxing one into an int without a null check throws NullPointerException.
     */
    @JsonProperty("rating")
    private Integer _rating;

    @JsonProperty("status")
    private Integer _status;

    /**
     * The setter stores the given list itself, not a copy, and the getter hands back that same
     * list. Adding to or removing from it therefore changes this comment's tree directly.
     */
    @JsonProperty("childComments")
    private ArrayList<Comment> _childComments;

    @JsonProperty("parentId")
    private String _parentId;

    @JsonProperty("profileType")
    private Integer _profileType;

    @JsonProperty("profilePic")
    private String _profilePic;

    @JsonProperty("profileUrl")
    private String _profileUrl;

    /**
     * Jackson reads this through CommentSourceType.fromString. It accepts a constant name in any
     * case, or a numeric code such as "5", and throws IllegalArgumentException for anything else.
     */
    @JsonProperty("source")
    private CommentSourceType _source;

    @JsonProperty("appName")
    private String _appName;

    @JsonProperty("token")
    private String _token;

    @JsonProperty("likes")
    private Integer _likes;

    @JsonProperty("dislikes")
    private Integer _dislikes;


    public void setId(String Id){
        this._id = Id;
    }
    public String getId(){
        return(this._id);
    }
    public void setCreationDate(String CreationDate){
        this._creationDate = CreationDate;
    }
    public String getCreationDate(){
        return(this._creationDate);
    }
    public void setAuthor(String Author){
        this._author = Author;
    }
    public String getAuthor(){
        return(this._author);
    }

    public void setRapUserId(String RapUserId){
        this._rapUserId = RapUserId;
    }
    public String getRapUserId(){
        return(this._rapUserId);
    }

    public void setEmail(String Email){
        this._email = Email;
    }
    public String getEmail(){
        return(this._email);
    }
    public void setBody(String Body){
        this._body = Body;
    }
    public String getBody(){
        return(this._body);
    }
    public void setRating(Integer Rating){
        this._rating = Rating;
    }
    public Integer getRating(){return(this._rating); }
    public void setStatus(Integer Status){
        this._status = Status;
    }
    public Integer getStatus(){
        return(this._status);
    }
    public void setChildComments(ArrayList<Comment> ChildComments){
        this._childComments = ChildComments;
    }
    public ArrayList<Comment> getChildComments(){
        return(this._childComments);
    }
    public void setParentId(String ParentId){
        this._parentId = ParentId;
    }
    public String getParentId(){
        return(this._parentId);
    }
    public void setProfileType(Integer ProfileType){
        this._profileType = ProfileType;
    }
    public Integer getProfileType(){
        return(this._profileType);
    }
    public void setProfilePic(String ProfilePic){
        this._profilePic = ProfilePic;
    }
    public String getProfilePic(){
        return(this._profilePic);
    }
    public void setProfileUrl(String ProfileUrl){
        this._profileUrl = ProfileUrl;
    }
    public String getProfileUrl(){
        return(this._profileUrl);
    }
    public void setSource(CommentSourceType Source){
        this._source = Source;
    }
    public CommentSourceType getSource(){
        return(this._source);
    }
    public void setAppName(String AppName){
        this._appName = AppName;
    }
    public String getAppName(){
        return(this._appName);
    }
    public void setToken(String Token){
        this._token = Token;
    }
    public String getToken(){
        return(this._token);
    }

    public void setLikes(Integer likes){
        this._likes = likes;
    }
    public Integer getLikes(){
        return(this._likes);
    }
    public void setDislikes(Integer dislikes){
        this._dislikes = dislikes;
    }
    public Integer getDislikes(){
        return(this._dislikes);
    }

}
