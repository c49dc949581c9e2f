/*
 * Receives page HTML from JavaScript through HTMLOUT.processHTML. Because these calls arrive off
 * the UI thread, it posts a SemTTRowBuilder onto the activity's UI thread.
 */
package com.garvino.ecampus;

import android.webkit.JavascriptInterface;

public class SemTTHtmlBridge {
    public final SemTT timetable;
    public final int padding;

    public SemTTHtmlBridge(SemTT timetable, int padding) {
        this.timetable = timetable;
        this.padding = padding;
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void processHTML(final String html) {
        timetable.runOnUiThread(new SemTTRowBuilder(this, html));
    }
}
