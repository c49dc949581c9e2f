/*
 * Takes page HTML from JavaScript and hands it, with the activity and padding, to a
 * SeatingRowBuilder.
 */
package com.garvino.ecampus;

import android.webkit.JavascriptInterface;

public class SeatingHtmlBridge
{
    public final SeatingArrangement arrangement;
    public final int padding;
    public SeatingHtmlBridge(SeatingArrangement arrangement,int padding)
    {
        this.arrangement=arrangement;
        this.padding=padding;
    }
    @JavascriptInterface
    public void processHTML(final String html) {
        // The builder adds views, so it is posted to the UI thread.
        arrangement.runOnUiThread(new SeatingRowBuilder(this, html));
    }
}
