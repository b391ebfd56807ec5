/*
 * Reports a DataSource's new loading state, together with that source.
 */
package com.miritix.widgets;

import app.data.DataSource;

public interface DataSourceLoadListener {
    public void loadingChanged(boolean loading, DataSource dataSource);
}
