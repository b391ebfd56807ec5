package com.miritix.ui.sections;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.miritix.app.App;
import com.miritix.ui.R;

public class StaticText extends SimpleSection {

    protected String text;
    protected Object[] vals;

    public StaticText(int layout, String text, Object... vals) {
        // This constructor stores text directly, so null is kept and becomes empty only at bind
        // time.
        super(layout, -1);
        this.text = text;
        this.vals = vals;
    }

    public StaticText(int layout, int subView, String text, Object... vals) {
        super(layout, subView);
        // setText fires change while building; no listeners exist yet, so nothing is notified.
        setText(text);
        this.vals = vals;
    }

    @Override
    public void bindView(int index, View view) {
        String txt;
        if (vals != null && vals.length > 0 && this.getText() != null) {
            // Text is used as a format pattern only when arguments exist, so a literal percent
            // sign is fine without them; null text has nothing to format and becomes empty below.
            txt = String.format(this.getText(), vals);
        } else {
            txt = this.getText();
        }
        View target = view;
        if (!(view instanceof TextView)) {
            // fall back to a default text child if the bound view is not a TextView:
            View v = view.findViewById(R.id.text);
            if (v != null && v instanceof TextView) {
                target = v;
            }
        }
        if (target instanceof TextView) {
            if (txt == null) {
                txt = "";
            }
            TextView tv = (TextView) target;
            // Text is skipped on a view that has no layout params.
            if (tv.getLayoutParams() == null) {
                App.log().warn(this, "bind failed - layout params null... text not set: %s", txt);
            } else {
                // Treated as HTML only when a closing tag appears after the first character.
                if (txt.indexOf("</") > 0) {
                    tv.setText(Html.fromHtml(txt));
                } else {
                    tv.setText(txt);
                }
            }
        } else {
            App.log().warn(this, "bind failed: %s was not an instance of %s", view.getClass().getName(), TextView.class.getName());
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null is stored as empty text and change is fired.
        this.text = text == null ? "" : text;
        fireChanged();
    }
}
