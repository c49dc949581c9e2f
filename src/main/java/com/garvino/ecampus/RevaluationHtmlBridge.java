/*
 * Takes page HTML from JavaScript and hands it, with the activity and padding, to a
 * RevaluationParseTask.
 */
package com.garvino.ecampus;

import android.webkit.JavascriptInterface;

public class RevaluationHtmlBridge {
    public final RevaluationResult activity;
    public final int padding;
    public RevaluationHtmlBridge(RevaluationResult activity, int padding) {
        this.activity = activity;
        this.padding = padding;
    }
    @JavascriptInterface
    public void processHTML(String html) {
        // The task builds views, so it is posted to the UI thread.
        activity.runOnUiThread(new RevaluationParseTask(this, html));
    }
}
