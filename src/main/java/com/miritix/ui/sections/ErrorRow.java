/*
 * Text row for failures, by default the cell_error layout with fixed text.
 */
package com.miritix.ui.sections;

import com.miritix.ui.R;

public class ErrorRow extends StaticText {

    public ErrorRow() {
        super(R.layout.cell_error, R.id.text, "Error...");
    }

    public ErrorRow(int layout, int subView, String text, Object[] vals) {
        super(layout, subView, text, vals);
    }
}
