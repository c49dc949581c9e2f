package com.garvino.ecampus;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/** A WebView that plays a portal page in tests: it answers a title and records what is loaded into it. */
public class PortalPage extends WebView {
    public final String title;
    public final List<String> loaded = new ArrayList<>();

    public PortalPage(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void loadUrl(String url) {
        loaded.add(url);
    }
}
