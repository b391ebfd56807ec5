/*
 * Text row shown while data loads, by default the cell_loading layout with fixed text.
 */
package com.miritix.ui.sections;

import com.miritix.ui.R;

public class LoadingIcon extends StaticText {

    public LoadingIcon() {
        super(R.layout.cell_loading, R.id.text, "Loading...");
    }

    public LoadingIcon(int layout, int subView, String text, Object[] vals) {
        super(layout, subView, text, vals);
    }

}
