/*
 * Contract for rendering an article to HTML, delivered through a callback. It takes template
 * variables and has switches for caching templates and showing images.
 */
package com.taldato.articletemplates;

import app.Callback;

import com.miritix.services.Article;

import java.util.Map;

public interface TemplateManager {

    public void setCacheTemplates(boolean cacheTemplates);

    public boolean isCacheTemplates();

    public void setShowImages(boolean showImages);

    public boolean isShowImages();

    public void getHtmlForArticle(Article article, Callback<TemplateResult> cb, Map<String, Object> vars);


}
