/*
 * Pairs an article id with its body text, bound to the JSON members "articleId" and "body", the
 * same names Article uses for these two values.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class ArticleBody 
{
    @JsonProperty(value="articleId")
    private String _articleId;

    @JsonProperty(value="body")
    private String _body;

    public void setArticleId(String value) { _articleId = value; }
    public String getArticleId() { return _articleId; }
    public void setBody(String value) { _body = value; }
    public String getBody() { return _body; }
}
