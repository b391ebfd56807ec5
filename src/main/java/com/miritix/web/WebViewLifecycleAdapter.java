/*
 * Forwards pause and resume events from a SimpleLifecycle to one WebView, so the page pauses and
 * resumes with its host screen.
 */
package com.miritix.web;

import android.os.Build;
import android.webkit.WebView;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

public class WebViewLifecycleAdapter extends SimpleLifecycle {

    private final WebView webView;

    public WebViewLifecycleAdapter(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPause(UiLifecycleController controller) {
        // WebView.onPause and onResume need API 11 (Honeycomb), so on older devices both callbacks
        // do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.onPause();
    }

    @Override
    public void onResume(UiLifecycleController controller) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.onResume();
    }

}
