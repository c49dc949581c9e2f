/*
 * Receives the page HTML from JavaScript on a background thread and posts a CaTTParseTask to the
 * UI thread to build the views.
 */
package com.garvino.ecampus;

import android.webkit.JavascriptInterface;

public class CaTTHtmlBridge {

    public final CaTTChromeClient chromeClient;

    public CaTTHtmlBridge(CaTTChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }


    @SuppressWarnings("unused")
    @JavascriptInterface
    public void processHTML(final String html) {

        chromeClient.activity.runOnUiThread(new CaTTParseTask(this, html));

    }
}
