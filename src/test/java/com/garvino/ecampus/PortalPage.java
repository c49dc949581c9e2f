package com.garvino.ecampus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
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

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class name of the next activity that the activity started, or null. */
    public static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Hands HTML to the web view's HTMLOUT bridge, as the injected script would, and runs what it posts. */
    public static void processHTML(WebView web, String html) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("HTMLOUT");
        Method method = bridge.getClass().getMethod("processHTML", String.class);
        method.setAccessible(true);
        method.invoke(bridge, html);
        idle();
    }

    /** A table row of the portal's markup. */
    public static String row(String... cells) {
        StringBuilder row = new StringBuilder("<tr>");
        for (String cell : cells) {
            row.append("<td>").append(cell).append("</td>");
        }
        return row.append("</tr>\n").toString();
    }

    /** The table's rows, each as its cells' texts joined with '|'. */
    public static List<String> rows(TableLayout table) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            StringBuilder text = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                text.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
