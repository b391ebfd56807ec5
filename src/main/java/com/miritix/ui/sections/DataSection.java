package com.miritix.ui.sections;

import android.content.Context;

import app.data.ChangeEvent;
import app.data.DataSource;

import com.miritix.app.App;

/**
 * Data section is a SectionAdapter that updates with data.
 * It shows a loading item while loading, a no-data item when empty and an error row if it encounters an error.
 */
public class DataSection extends SectionAdapter {

    private String noResultsText = "No Data Available";

    public DataSection(Context context) {
        super(context);
    }

    @Override
    public void onChanged(DataSource<Section> sender, ChangeEvent change) {
        // An empty source is replaced with a single no-data row, and that update re-enters here
        // with size one.
        if (getDataSource().size() == 0) {
            getDataSource().update(new Section[]{new NoData(getNoResultsText())});
        } else {
            super.onChanged(sender, change);
        }
    }

    public void load() {
        App.log().debug(this, "load");
        // The list is edited directly and the change event is fired by hand, so the loading row
        // replaces all current rows.
        getDataSource().data().clear();
        getDataSource().data().add(new LoadingIcon());
        getDataSource().fireChanged(ChangeEvent.UPDATE);
    }

    public void onError(Throwable e) {
        App.log().error(this, e);
        // All rows are dropped so only the error row shows.
        getDataSource().data().clear();
        getDataSource().data().add(new ErrorRow());
        getDataSource().fireChanged(ChangeEvent.UPDATE);
    }

    public String getNoResultsText() {
        return noResultsText;
    }

    public void setNoResultsText(String noResultsText) {
        this.noResultsText = noResultsText;
    }
}
