package com.miritix;

import android.content.Context;
import android.content.Intent;

import app.StringUtils;

import com.miritix.app.App;

public class SocialUtils {

    /**
     * Share a title, url and/or body of text using the default chooser
     * 
     * @param context
     * @param title
     *            (The subject line of text)
     * @param url
     *            (The url to share)
     * @param body
     *            (The body of the text)
     */
    public static void shareItem(Context context, String title, String url, String body) {

        // The chooser title is fixed. The intent comes from shareIntent.
        context.startActivity(Intent.createChooser(shareIntent(title, url, body), "Share via"));
    }

    public static Intent shareIntent(String title, String url, String body) {

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");

        String msg = "";

        // The title is sent only as the subject, never in the text body.
        if (StringUtils.isNotEmpty(title)) {
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }

        if (StringUtils.isNotEmpty(body)) {
            msg += body + "\n\n";
        }

        if (StringUtils.isNotEmpty(url)) {
            msg += url;
        }

        // The text is body, then url, then the trailer. Empty parts are left out. For example,
        // body "Hi" and url "u" give "Hi\n\nu\n\nshared via " followed by the app name.
        msg += "\n\nshared via " + App.appName();

        sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);

        return sharingIntent;
    }
}
