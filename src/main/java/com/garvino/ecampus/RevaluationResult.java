/*
 * Shows revaluation results by loading the result page in a WebView. After each page finishes
 * loading, JavaScript passes the page HTML to the RevaluationHtmlBridge registered as "HTMLOUT",
 * which is built with this activity and a pixel padding. Its public fields (colours, result views,
 * the scratch textView and cells) are the shared state that RevaluationParseTask reads and writes
 * while building the table. A "theme" value in the "login" preferences picks dark styling before
 * the layout is inflated, and bottom navigation and back both open other screens.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.blogc.android.views.ExpandableTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class RevaluationResult extends AppCompatActivity {

    public SharedPreferences prefs;
    public WebView webView;

    public String theme;
    /**
     * Resolved once in onCreate and read by the parse task to colour header cells, data cells and
     * row backgrounds.
     */
    public int whiteColor, blackColor, bgColor, headerBgColor;
    public ExpandableTextView infoText;

    public RelativeLayout resultLayout;
    public TableLayout resultTable;
    /**
     * Scratch slot: each new cell view is stored here before it is added to a row, so it only ever
     * refers to the last view built.
     */
    public TextView textView;

    /**
     * Text cells parsed from the page in document order; filled by RevaluationParseTask, with a fixed
     * capacity of 150.
     */
    public String[] cells = new String[150];

    /**
     * Each of the four known items starts its screen with a new Intent and reports the selection
     * handled. Any other id returns false.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Intent intent;
            switch (item.getItemId()) {
                case R.id.dashboard:
                    intent = new Intent(RevaluationResult.this, Menu.class);
                    startActivity(intent);
                    return true;
                case R.id.attendance:
                    intent = new Intent(RevaluationResult.this, Attendance.class);
                    startActivity(intent);
                    return true;
                case R.id.camarks:
                    intent = new Intent(RevaluationResult.this, CaMarks.class);
                    startActivity(intent);
                    return true;
                case R.id.settings:
                    intent = new Intent(RevaluationResult.this, Settings.class);
                    startActivity(intent);
                    return true;
            }
            return false;
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Back starts Menu as a new activity instead of finishing this one. onSupportNavigateUp calls
     * this, so the action bar's up arrow does the same.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Menu.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        // An unset theme reads as "-1", and only "1" selects Dark. setTheme runs before
        // setContentView so the layout inflates with that theme.
        theme = prefs.getString("theme", "-1");
        if (theme.equals("1"))
            setTheme(R.style.Dark);
        whiteColor = getResources().getColor(R.color.white);
        blackColor = getResources().getColor(R.color.black);
        headerBgColor = getResources().getColor(R.color.bgheader);
        bgColor = getResources().getColor(R.color.bg);
        setContentView(R.layout.activity_revaluation_result);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Revaluation Results");

        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(navigationListener);
        if (theme.equals("1")) {
            // The first matching state wins: unchecked items get DKGRAY and checked, enabled items
            // get LTGRAY.
            ColorStateList csl = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_enabled}
                    },
                    new int[]{
                            Color.DKGRAY,
                            Color.LTGRAY
                    }
            );
            navView.setItemIconTintList(csl);
            navView.setItemTextColor(csl);
        }
        resultTable = findViewById(R.id.restable);
        resultLayout = findViewById(R.id.resrl);
        final float scale = this.getResources().getDisplayMetrics().density;
        // Converts 8dp to pixels, rounded to nearest. At density 2.0 this is 16.5, giving 16; at
        // 1.5 it is 12.5, giving 12.
        final int padding = (int) (8 * scale + 0.5f);
        setTitle("RevaluationResult");
        webView = findViewById(R.id.resweb);
        // JavaScript is needed for the javascript: URL in onPageFinished to run and to reach the
        // HTMLOUT interface.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new RevaluationHtmlBridge(this, padding), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a host that could not be resolved shows the dialog.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RevaluationResult.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.nointernet, null);
                    builder.setCancelable(false);
                    builder.setView(dialogLayout);
                    // OK only reveals the error image; the spinner is hidden as soon as the dialog
                    // is shown.
                    final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ImageView oops = findViewById(R.id.oops);
                            oops.setVisibility(View.VISIBLE);
                        }
                    };
                    builder.setPositiveButton("Ok", okListener);
                    builder.create().show();
                    ProgressBar spinner = findViewById(R.id.spin);
                    spinner.setVisibility(View.GONE);
                }
            }

            // A login page or error page title means the session ended, so Login is started. The
            // HTML is still handed over afterwards, and a page without "Sem/Trim" makes the parse
            // task show the error image.
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                if (title.equals("Student Zone-Login") || title.equals("Error Page")) {
                    Toast.makeText(RevaluationResult.this, "Session Timed Out!! Logging in again!!!", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(RevaluationResult.this, Login.class);
                    startActivity(intent);
                }
                // Hands the whole document to RevaluationHtmlBridge.processHTML after every page load. The
                // parse only looks for "Sem/Trim", so the '<head>' prefix does not change it.
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });
        String url = "https://ecampus.psgtech.ac.in/studzone2/FrmEpsRevalStudResult.aspx";
        webView.loadUrl(url);
    }
}
