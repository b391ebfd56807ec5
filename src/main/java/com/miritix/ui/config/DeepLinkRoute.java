/*
 * Route that either launches another installed app or falls back to the web view behaviour of
 * WebViewRoute. route checks through PackageManager whether appPackage is installed; if so it
 * fires that package's launch intent and returns true without calling the base route, so
 * currentArgs, title and icon stay as they were. hasUi repeats the install check on its own, so it
 * reports a screen only when the web view path would be taken. openStore is a separate helper that
 * opens a store listing for a package.
 */
package com.miritix.ui.config;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.TransientRoute;

/**
 * extends webview. Checks to see if a platform package is installed.
 * <p/>
 * If it is it will navigated to or open the package.
 * <p/>
 * if not it will open the specified page in webview
 */
public class DeepLinkRoute extends WebViewRoute implements TransientRoute {

    public static final String ROUTE = "deeplink";
    String appPackage;

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    @Override
    public boolean route(NavigationController controller, String route, Bundle args) throws Exception {
        boolean result;
        // Uses the application context from App.instance(), not the controller.
        if (isPackageInstalled(appPackage, App.instance())) {
            openPackage(appPackage, App.instance());
            result = true;
        } else {
            result = super.route(controller, route, args);
        }
        return result;
    }

    public static void openPackage(String appPackage, Context context) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(appPackage);
        // Adds the launcher category to the package's launch intent before starting it.
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);

    }

    public static boolean isPackageInstalled(String pkg, Context context) {
        boolean installed = false;
        // An empty package name counts as not installed and no query is made.
        if (!StringUtils.isEmpty(pkg)) {
            PackageManager pm = context.getPackageManager();
            try {
                // Only the presence of the package matters; NameNotFoundException means it is not
                // installed.
                pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore
            }
        }
        return installed;

    }

    @Override
    public boolean hasUi() {
        // show ui if package is not installed
        return !isPackageInstalled(appPackage, App.instance());
    }

    public static void openStore(String pkg, Context context) {
        try {
            // Tries the market: scheme first; if no activity handles it, opens the web store page
            // for the same package id.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));

        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));

        }
    }
}
