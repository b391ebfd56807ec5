package com.miritix.widgets;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.miritix.BitmapUtils;
import com.miritix.Units;
import com.miritix.app.App;
import com.squareup.picasso.Callback;

/**
 * Creates textual icons from strings, usefull in contacts like adapters where you dont have an
 * image but do have an name and an optional image <br/><br/>
 * <p/>
 * This class can be used both stand alone and as callback after an failed downloads with picasso
 * <br/><br/>
 * <p/>
 * I total should work this way: <br/>
 * <pre>Picasso.with(this).load(contact.getImage()).into(view, new TextIcon(view, contact.getName()));</pre>
 * Where contact has an image and a name: (Picasso= {@link com.squareup.picasso.Picasso})
 */
public class TextIcon implements Callback {

    /**
     * Fallback size, in dp converted to pixels, for an icon drawn before the view is measured.
     */
    private static final int DEFAULT_WIDTH = Units.dp(60);
    private static final int DEFAULT_HEIGHT = Units.dp(60);
    /**
     * Defaults are a green background with white text.
     */
    private int bgColor = Color.GREEN;
    private int textColor = Color.WHITE;
    private String text;
    private View view;
    private int width;
    private int height;

    public TextIcon(View v, String text) {
        this.view = v;
        this.setText(text);
    }

    @SuppressLint("NewApi")
    public void onError() {
        // Any failure drawing the icon is logged and swallowed, so a failed image load never
        // crashes the caller.
        try {
            // An ImageView gets the icon as its image; any other view gets it as its background.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(BitmapUtils.createTextIcon(this.getText(), this.getBgColor(), this.getTextColor(), this.getWidth(), getHeight()));
            } else {
                // setBackground exists only from Jelly Bean on; older versions use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    view.setBackground(new BitmapDrawable(BitmapUtils.createTextIcon(this.getText(), this.getBgColor(), this.getTextColor(), this.getWidth(), getHeight())));
                else
                    view.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.createTextIcon(this.getText(), this.getBgColor(), this.getTextColor(), this.getWidth(), getHeight())));
            }
        } catch (Exception e) {
            App.log().error(this, e);
        }

    }

    /**
     * A successful load already shows the picture, so nothing is done.
     */
    @Override
    public void onSuccess() {

    }

    public int getHeight() {
        // Size order: an explicit positive size first, then the measured size, then the default.
        // Example: no height set and a view measured at 0 gives DEFAULT_HEIGHT.
        if (height > 0) return height;
        return view != null && view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() : DEFAULT_HEIGHT;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        if (width > 0) return width;
        return view != null && view.getMeasuredWidth() > 0 ? view.getMeasuredWidth() : DEFAULT_WIDTH;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
