/*
 * Button row with no click listener, whose layout is switched to cell_text_btn.
 */
package com.miritix.ui.sections;

import com.miritix.ui.R;

public class NoData extends Btn {

    public NoData() {
        this("No Data Available");
    }

    public NoData(String text) {
        super(null, text);
        this.layout = R.layout.cell_text_btn;
    }


}
