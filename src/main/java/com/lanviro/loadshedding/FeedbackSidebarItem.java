package com.lanviro.loadshedding;

import android.view.View;
import android.widget.AdapterView;

import com.miritix.ui.Sidebar;

/**
 * The sidebar's feedback item: a click sends the feedback e-mail, as the settings' rows do. It
 * opens no screen, so it is never checked.
 */
public class FeedbackSidebarItem extends Sidebar.SimpleItem {

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void onClick(View v, AdapterView<?> list, Sidebar sidebar) {
        super.onClick(v, list, sidebar);
        // The item's text is passed to the same click handler that the settings' rows use.
        new SettingsFrag.FeedbackClick(getText()).onClick(v);
    }
}
