package com.dallalix.teldatro.widgets;

import android.graphics.Bitmap;

/**
 * One entry of FlipShareView: its title, title colour, background colour and icon.
 */
public class ShareItem {

    public String title;

    public int titleColor;

    public int bgColor;

    public Bitmap icon;

    public ShareItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }
}
