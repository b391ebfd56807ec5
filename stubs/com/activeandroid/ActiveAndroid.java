/*
 * Stand-in for ActiveAndroid (not served): a small working replacement over android.database.sqlite.
 * initialize opens the app's database; tables are made from the @Table/@Column classes on first use.
 */
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {

    public static synchronized void initialize(Context context) {
        Cache.initialize(context);
    }

    public static synchronized void dispose() {
        Cache.dispose();
    }
}
