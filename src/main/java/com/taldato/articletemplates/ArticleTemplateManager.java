/*
 * Static entry point for rendering article HTML. It holds one shared TemplateManager, a Mustache
 * one unless init replaces it, plus global settings. It fills in default template variables before
 * delegating. setShowImages acts on the current manager, so call init first or the setting stays
 * on the old manager.
 */
package com.taldato.articletemplates;

import app.Callback;

import com.miritix.services.Article;
import com.taldato.articletemplates.mustache.MustacheTemplateManager;

import java.util.HashMap;
import java.util.Map;

public class ArticleTemplateManager {

    public static String rootAdZone = "/8900/24.com/Mobile-App-Android-News24/";

    public static String advertisingID = "";

    public static boolean useAnimations = true;

    static TemplateManager manager = new MustacheTemplateManager();

    public static void setShowImages(boolean showImages) {
        manager.setShowImages(showImages);
    }

    public static boolean isShowImages() {
        return manager.isShowImages();
    }


    public static void init(TemplateManager impl) {
        manager = impl;
    }

    public static void getHtmlForArticle(Article article, Callback<TemplateResult> cb, Map<String, Object> vars) {

        // Values the caller set take priority. Missing defaults are written into the caller's own
        // map, so this call changes that map.
        if (vars == null) vars = new HashMap<String, Object>();


        if (!vars.containsKey("rootAdZone")) {
            vars.put("rootAdZone", rootAdZone);
        }

        if (!vars.containsKey("useAnimations")) {
            vars.put("useAnimations", useAnimations);
        }

        if (!vars.containsKey("isAndroid")){
            vars.put("isAndroid", true);
        }

        if (!vars.containsKey("deviceAdvertID")){
            vars.put("deviceAdvertID", advertisingID);
        }


        manager.getHtmlForArticle(article, cb, vars);
    }


}
