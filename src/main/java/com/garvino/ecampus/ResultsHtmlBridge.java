package com.garvino.ecampus;

import android.webkit.JavascriptInterface;

/**
 * Exposed to page JavaScript as HTMLOUT. Holds the activity and the cell padding in pixels.
 */
public class ResultsHtmlBridge {
    public final Results resultsActivity;
    public final int padding;

    public ResultsHtmlBridge(Results context, int paddingPx) {
        resultsActivity = context;
        padding = paddingPx;
    }

    /* Called from the page's JavaScript with the HTML of the loaded page */
    @JavascriptInterface
    public void processHTML(final String html) {
        /* The result table is built on the UI thread */
        resultsActivity.runOnUiThread(new ResultsParseTask(this, html));
    }
}
