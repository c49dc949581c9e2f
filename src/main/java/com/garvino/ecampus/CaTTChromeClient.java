/*
 * Watches page progress. When a page completes, a "Students Menu" title hides the spinner and
 * shows the oops image only while loadState is still 1. Any other title enables JavaScript and
 * registers a new CaTTHtmlBridge under HTMLOUT for CaTT's javascript: call.
 */
package com.garvino.ecampus;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CaTTChromeClient extends WebChromeClient {

    public final CaTT activity;
    public final int padding;

    public CaTTChromeClient(CaTT activity, int padding) {
        this.activity = activity;
        this.padding = padding;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        if (newProgress == 100) {

            if (view.getTitle().equals("Students Menu"))
            {
                if(activity.loadState!=0)
                {
                    activity.findViewById(R.id.oops).setVisibility(View.VISIBLE);
                }

                activity.loadState=0;

                activity.findViewById(R.id.spin).setVisibility(View.GONE);
            }

            else {
                activity.webView.getSettings().setJavaScriptEnabled(true);
                // A new bridge is added on every completed load, and reusing the name replaces the
                // previous object.
                activity.webView.addJavascriptInterface(new CaTTHtmlBridge(this), "HTMLOUT");
            }

        }
    }
}
