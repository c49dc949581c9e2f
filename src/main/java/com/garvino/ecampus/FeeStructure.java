/*
 * Shows the student's fee details by loading two portal pages in WebViews and scraping their HTML.
 * onCreate applies the saved theme, sets up the bottom navigation, and reads the colors and
 * padding. It then loads the fee view page in the visible WebView; when that page finishes,
 * injected JavaScript hands the whole document to FeeTableBridge, which builds the table through
 * FeeTableBuilder. A second WebView, created in code and not added to the layout, loads another
 * page, and an inline bridge parses that page for a status line. Either page opens Login when its
 * title shows an expired session. The colors, table, layout and cells fields are shared with
 * FeeTableBuilder, and all of them are set before either page is requested.
 */
package com.garvino.ecampus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class FeeStructure extends AppCompatActivity {
    public RelativeLayout feeLayout;
    public WebView feeWebView, makeFeeWebView;
    public TextView statusView;
    public TableLayout feeTable;
    /**
     * cells holds the text fragments FeeTableBuilder extracts, in page order; it starts with 150
     * slots and the builder grows it when it is full. theme is "1" for dark and any other value
     * for light.
     */
    public String cells[] = new String[150], theme;
    /**
     * Resolved in onCreate and read by FeeTableBuilder: white for the header labels, the header
     * color for the header row and the total text, black for body text, and the background color
     * for body and total rows.
     */
    public int whiteColor, blackColor, headerColor, backgroundColor;
    public SharedPreferences preferences;
    @Override
    public boolean onSupportNavigateUp(){
        // Sends the action bar up arrow through onBackPressed, so both lead to the Menu activity.
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed(){
        // Opens Menu instead of the default back behaviour; super.onBackPressed is not called, so
        // this activity is not finished here.
        startActivity(new Intent(FeeStructure.this, Menu.class));
    }

    // Dashboard
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Intent intent = null;
            switch (item.getItemId()) {
                case R.id.dashboard:
                    intent = new Intent(FeeStructure.this, Menu.class);
                    break;
                case R.id.attendance:
                    intent = new Intent(FeeStructure.this, Attendance.class);
                    break;
                case R.id.camarks:
                    intent = new Intent(FeeStructure.this, CaMarks.class);
                    break;
                case R.id.settings:
                    intent = new Intent(FeeStructure.this, Settings.class);
                    break;
                default:
                    // Returning false for an unknown id leaves the selection unchanged; each known
                    // id starts its activity and returns true, so that item shows as selected.
                    return false;
            }
            startActivity(intent);
            return true;
        }
    };

    @Override
    public void onCreate (Bundle savedInstanceState) {
        //Setting theme
        preferences=getSharedPreferences("login",MODE_PRIVATE);
        // A missing preference reads as "-1", so only a stored "1" selects the dark theme.
        theme=preferences.getString("theme","-1");
        // setTheme runs before setContentView so the inflated views pick up the dark style.
        if (theme.equals("1"))
            setTheme(R.style.Dark);
        setContentView(R.layout.activity_fee_structure);
        super.onCreate(savedInstanceState);
        // Create back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Fee Structure");
        // Create dashboard
        BottomNavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setOnNavigationItemSelectedListener(navListener);
        if (theme.equals("1")) {
            // ColorStateList uses the first spec that matches, so unchecked items get dark gray
            // and the checked, enabled item gets light gray.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled}
            };
            int[] colors = new int[]{
                    Color.DKGRAY,
                    Color.LTGRAY
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            navigationView.setItemIconTintList(colorStateList);
            navigationView.setItemTextColor(colorStateList);
        }
        whiteColor = getResources().getColor(R.color.white);
        blackColor = getResources().getColor(R.color.black);
        headerColor = getResources().getColor(R.color.bgheader);
        backgroundColor = getResources().getColor(R.color.bg);
        feeTable = findViewById(R.id.feetable);
        feeLayout = findViewById(R.id.feerl);
        final float scale = getResources().getDisplayMetrics().density;
        // 8 dp converted to pixels and rounded to the nearest pixel; with density 2.75, 8 * 2.75 +
        // 0.5 = 22.5, which casts to 22.
        final int padding = (int) (8 * scale + 0.5f);
        setTitle("FeeStructure");
        feeWebView = findViewById(R.id.feeweb);
        feeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                // These titles mean the portal session has ended, so Login is opened. The HTML is
                // still sent to the bridge, and a page without a fee header makes FeeTableBuilder
                // show the oops view.
                if (title.equals("Student Zone-Login") || title.equals("Error Page")) {
                    Toast.makeText(FeeStructure.this, "Session Timed Out!! Logging in again!!!", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(FeeStructure.this, Login.class));
                }
                // Sends the page's markup, wrapped in head tags, to the interface registered as
                // HTMLOUT; this runs after every finished load in this WebView.
                feeWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}
        });
        feeWebView.getSettings().setJavaScriptEnabled(true);
        // Methods marked @JavascriptInterface are called on a WebView background thread, so the
        // bridge passes the work to the UI thread.
        feeWebView.addJavascriptInterface(new FeeTableBridge(this,padding), "HTMLOUT");
        feeWebView.loadUrl("https://ecampus.psgtech.ac.in/studzone2/AttWfFeesView.aspx");
        // Used only to fetch a page for parsing; its content is never shown.
        makeFeeWebView = new WebView(this);
        makeFeeWebView.loadUrl("https://ecampus.psgtech.ac.in/studzone2/attwfmakefee.aspx");
        makeFeeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                switch (errorCode) {
                    // Only a host lookup failure is handled: the spinner is hidden and a
                    // non-cancelable dialog appears whose OK button reveals the oops view. Other
                    // error codes do nothing.
                    case WebViewClient.ERROR_HOST_LOOKUP:
                        findViewById(R.id.spin).setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(FeeStructure.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView=inflater.inflate(R.layout.nointernet,null);
                        builder.setCancelable(false);
                        builder.setView(dialogView);
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                findViewById(R.id.oops).setVisibility(View.VISIBLE);
                            }
                        };
                        builder.setPositiveButton("Ok", okListener);
                        builder.create().show();
                        break;
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                if (title.equals("Student Zone-Login") || title.equals("Error Page")) {
                    Toast.makeText(FeeStructure.this, "Session Timed Out!! Logging in again!!!", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(FeeStructure.this, Login.class));
                }
                makeFeeWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });
        makeFeeWebView.getSettings().setJavaScriptEnabled(true);
        // Each WebView keeps its own interfaces, so this HTMLOUT is separate from the
        // FeeTableBridge registered on feeWebView.
        makeFeeWebView.addJavascriptInterface(new Object(){
            @JavascriptInterface
            @SuppressWarnings("unused")
            public void processHTML(final String html) {
                // Runs on a background thread, so all parsing and view updates are posted to the
                // UI thread.
                FeeStructure.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The status text runs from the first "Status" after "TbStudInfo" up to
                        // the next "table". If either marker is missing, statusHtml stays empty and
                        // nothing is collected.
                        int statusIndex = html.indexOf("TbStudInfo"),k = 1, j = 0;
                        String status[] = {"Status ", "", "", ""}, statusHtml = "";
                        if (statusIndex != -1) {
                            statusIndex = html.indexOf("Status", statusIndex);
                            int i, statEndIndex = html.indexOf("table", statusIndex);
                            if (statusIndex != -1 && statEndIndex != -1) {
                                statusHtml = html.substring(statusIndex, statEndIndex);
                            }
                            // Collects the text between each '>' and the next '<'. Only ":", "0"
                            // or fragments of 3 or more characters are kept, after &nbsp; becomes
                            // a space.
                            for (i = 0; i < statusHtml.length(); i++) {
                                if (statusHtml.charAt(i) == '>') {
                                    int nextTag = statusHtml.indexOf('<', i);
                                    // The check i + 1 != nextTag skips empty text between adjacent
                                    // tags, as in "><".
                                    if (nextTag != -1 && i + 1 != nextTag) {
                                        String text = (statusHtml.substring(i + 1, nextTag)).replaceAll("&nbsp;"," ").trim();
                                        if (text.equals(":") || text.equals("0") || text.length() >= 3) {
                                            // k starts at 1, so the first kept fragment gets a
                                            // trailing space and the second closes status[0]. For
                                            // example "Status " + ":" + " " + "PAID" gives "Status
                                            // : PAID".
                                            if (k == 2) {
                                                status[j] += text;
                                                j++;
                                                k = 0;
                                            } else {
                                                status[j] += text + " ";
                                                k += 1;
                                            }
                                        }
                                        // Stops after the first entry, so status[1] to status[3]
                                        // stay empty.
                                        if (j == 1) {
                                            break;
                                        }
                                    }
                                }
                            }
                            // Only status[0] is shown; it is trimmed and upper-cased, so "Status :
                            // Paid" becomes "STATUS : PAID".
                            status[0] = status[0].trim();
                            status[3] = status[3].trim();
                            status[0] = status[0].toUpperCase();
                            // FeeTableBuilder also uses statusView as a working reference, so the
                            // value of this field depends on which page was parsed last.
                            statusView = findViewById(R.id.feestatus);
                            statusView.setText(status[0]);
                            System.out.println(status[0]);
                            System.out.println(status[1]);
                            System.out.println(status[2]);
                            System.out.println(status[3]);
                        }
                    }
                });
            }
        }, "HTMLOUT");
    }
}
