/*
 * Text row whose bound view also gets the given click listener; the sub view id means both text
 * and listener go on the btn child.
 */
package com.miritix.ui.sections;

import android.view.View;

import com.miritix.ui.R;

public class Btn extends StaticText {

    protected View.OnClickListener listener;

    public Btn(View.OnClickListener listener, String text, Object... args) {
        super(R.layout.cell_btn, R.id.btn, text, args);
        this.listener = listener;
    }

    @Override
    public void bindView(int index, View view) {
        super.bindView(index, view);
        view.setOnClickListener(listener);
    }
}
