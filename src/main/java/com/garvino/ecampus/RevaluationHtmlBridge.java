package com.garvino.ecampus;

import android.webkit.JavascriptInterface;

public class HtmlBridge {
    public final RevaluationResult activity;
    public final int padding;
    public HtmlBridge(RevaluationResult activity, int padding) {
        this.activity = activity;
        this.padding = padding;
    }
    @JavascriptInterface
    public void processHTML(String html) {
        HtmlParseTask htmlParseTask = new HtmlParseTask(this, html);
        activity.runOnUiThread(htmlParseTask);
    }
}
