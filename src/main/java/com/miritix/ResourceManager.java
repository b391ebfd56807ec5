package com.miritix;

import com.miritix.app.App;

public class ResourceManager {

    public static boolean isImageResource(String url) {

        return url != null && url.startsWith("drawable://");
    }

    public static int getImageResource(String url) {

        if (url != null && url.startsWith("drawable://")) {

            return App.resByName("drawable", url.replace("drawable://", ""));

        } else {

            return 0;
        }
    }
}
