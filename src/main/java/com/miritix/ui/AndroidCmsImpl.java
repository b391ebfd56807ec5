/*
 * Adapts the platform-independent Cms base class to Android by answering each of its hooks from
 * the running app. The service URL, credentials, version and site name come from CmsApp's config,
 * while JSON mapping, online state, events and background threading are handed to App and Ui.
 * CmsApp installs it with Cms.setInstance during startup.
 */
package com.miritix.ui;

import android.text.Html;

import app.EventBus;

import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.cache.AndroidRestCache;
import com.miritix.cms.Cms;
import com.miritix.rest.Cache;
import com.fasterxml.jackson.databind.ObjectMapper;

public class AndroidCmsImpl extends Cms {
    /**
     * This is its own AndroidRestCache, a separate instance from the one CmsApp sets as
     * RestService.defaultCache.
     */
    AndroidRestCache cache = new AndroidRestCache();

    @Override
    public String getSvcUrl() {
        return CmsApp.config().svcUrl();
    }

    @Override
    public String getServiceUsername() {
        return CmsApp.config().serviceUsername();
    }

    @Override
    public String getServicePassword() {
        return CmsApp.config().servicePassword();
    }

    @Override
    public String getAppVersionName() {
        return CmsApp.config().versionName();
    }

    @Override
    public ObjectMapper getJsonMapper() {
        return App.instance().getJsonMapper();
    }

    @Override
    public String getSiteName() {
        return CmsApp.config().getSiteName();
    }

    @Override
    public boolean isOnline() {
        return App.isOnline();
    }

    @Override
    public String stripHtmlTags(String s) {
        return Html.fromHtml(s).toString();
    }

    @Override
    public EventBus events() {
        return App.events();
    }

    @Override
    public void runOnBackgroundThread(Runnable runnable) {
        Ui.runOnBackgroundThread(runnable);
    }

    @Override
    public Cache getServiceCache() {
        return cache;
    }
}
