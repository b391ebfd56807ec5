/*
 * Holds a replaceable global Api that names the view listing a keyword's articles and builds its
 * arguments. The default uses KeywordSearchView with the group and keyword set and ignores the
 * selected article.
 */
package com.miritix.ui.articles;

import android.os.Bundle;

import com.miritix.services.Article;

public class KeywordSettings {

    public interface Api {
        Class listingViewClass();

        Bundle listingViewArgs(String group, String keyword, Article selectedArticle);
    }

    static Api _instance = new Api() {

        @Override
        public Class listingViewClass() {
            return KeywordSearchView.class;
        }

        @Override
        public Bundle listingViewArgs(String group, String keyword, Article a) {
            return new KeywordSearchView.Builder()
                    .group(group)
                    .keyword(keyword)
                    .bundle();
        }
    };

    public static Api instance() {
        return _instance;
    }

    /**
     * Replaces the global choice for every later caller of instance().
     */
    public static void setInstance(Api api) {
        _instance=api;
    }

}
