/* Stand-in for ActiveAndroid (not served): new Delete().from(C).where(sql, args...).execute(). */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
