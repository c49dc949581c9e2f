package com.garvino.ecampus;

import android.webkit.JavascriptInterface;

public class HtmlBridge
{
    public final SeatingArrangement arrangement;
    public final int padding;
    public HtmlBridge(SeatingArrangement arrangement,int padding)
    {
        this.arrangement=arrangement;
        this.padding=padding;
    }
    @JavascriptInterface
    public void processHTML(final String html) {
        arrangement.runOnUiThread(new RowBuilder(this, html));
    }
}
