/*
 * Receives page HTML from JavaScript and runs a FeeTableBuilder with it on the activity's UI
 * thread, passing the pixel padding along.
 */
package com.garvino.ecampus;

import android.webkit.JavascriptInterface;

public class FeeTableBridge {
    public final FeeStructure feeStructure;
    public final int padding;
    public FeeTableBridge(FeeStructure feeStructure,int padding) {this.feeStructure=feeStructure;this.padding=padding;}
    @JavascriptInterface
    public void processHTML(final String html) {
        feeStructure.runOnUiThread(new FeeTableBuilder(this,html));
    }
}
