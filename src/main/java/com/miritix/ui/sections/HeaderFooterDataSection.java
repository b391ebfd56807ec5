/*
 * Adapter that holds up to three child sections, header, data and footer, and rebuilds its item
 * list from them in that order on every change. Each setter stores the new section only when it
 * differs from the current one, then fires a change on the data source. onChanged skips null slots
 * before handing on to SectionAdapter's indexing.
 */
package com.miritix.ui.sections;

import android.content.Context;

import app.data.ChangeEvent;
import app.data.DataSource;

import java.util.List;

public class HeaderFooterDataSection extends SectionAdapter {
    Section header;
    Section footer;
    Section dataSection;

    public HeaderFooterDataSection(Context context) {
        super(context);
    }

    public HeaderFooterDataSection setHeader(Section s) {
        if (header != s) {
            header = s;
            // The event carries position 0 for the header, while setFooter sends -1.
            getDataSource().fireChanged(new ChangeEvent.ItemUpdate(s, 0));
        }
        return this;
    }

    public HeaderFooterDataSection setFooter(Section s) {
        if (footer != s) {
            footer = s;
            getDataSource().fireChanged(new ChangeEvent.ItemUpdate(s, -1));
        }
        return this;
    }

    public HeaderFooterDataSection setData(Section d) {
        if (dataSection != d) {
            dataSection = d;
            getDataSource().fireChanged(ChangeEvent.UPDATE);
        }
        return this;
    }

    public Section dataSection() {
        return dataSection;
    }

    public Section header() {
        return header;
    }

    public Section footer() {
        return footer;
    }

    @Override
    public void onChanged(DataSource<Section> sender, ChangeEvent change) {

        // The list is cleared and refilled on each change, so sections put into the data source
        // any other way are dropped here.
        List<Section> items = getDataSource().data();
        items.clear();

        if (header != null) {
            items.add(header);
        }

        if (dataSection != null) {
            items.add(dataSection);
        }

        if (footer != null) {
            items.add(footer);
        }

        getDataSource().data().retainAll(items);

        super.onChanged(sender, change);
    }

}
