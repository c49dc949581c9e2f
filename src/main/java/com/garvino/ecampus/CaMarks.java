/*
 * Shows the CA marks screen by loading two student-portal pages in WebViews. When a page finishes
 * loading, injected JavaScript passes the page's HTML to a Java bridge registered as "HTMLOUT".
 * The CA bridge checks the markup for "COURSE CODE"; when it is absent, the bridge hides the
 * spinner, text and list area and shows the "oops" image. The CA client returns to Login when the
 * page title names a login or error page, and the open-elective client shows a no-internet dialog
 * when the host lookup fails. Bridge calls arrive on a WebView thread, so their view work is
 * posted with runOnUiThread.
 */
package com.garvino.ecampus;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class CaMarks extends AppCompatActivity {
    public TableLayout marksTable1, marksTable2, marksTable3;
    public WebView caMarksWeb, oeMarksWeb;
    /**
     * Set to 1 by the CA bridge each time page HTML arrives; it is written from the bridge thread,
     * not the UI thread.
     */
    public int htmlReceived;
    public int blackColor, whiteColor, bgColor;
    public RelativeLayout loadingLayout;
    public String[] rowValues = new String[150];
    public String[] labels = new String[50];
    /**
     * Theme code from the "login" preferences; "1" selects the Dark style and the gray bar tint.
     */
    public String theme;
    public SharedPreferences prefs;

    /**
     * Selecting CA Marks does nothing but still returns true, so that item stays checked. The
     * other known items start their activity on top of this one.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem)
        {

            switch(menuItem.getItemId())
            {
                case R.id.dashboard:
                    startActivity(new Intent(CaMarks.this,Menu.class));
                    break;
                case R.id.attendance:
                    startActivity(new Intent(CaMarks.this,Attendance.class));
                    break;
                case R.id.camarks:
                    break;
                case R.id.settings:
                    startActivity(new Intent(CaMarks.this,Settings.class));
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    @Override
    public boolean onSupportNavigateUp()
    {
        // The up arrow shares the back behaviour, which opens Menu.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Back skips super, so instead of finishing, a new Menu activity is started on top.
        // onReceivedError also uses this path to leave the screen.
        Intent intent = new Intent(CaMarks.this,Menu.class);
        startActivity(intent);
    }

    @SuppressLint({"JavascriptInterface", "ResourceType"})
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        theme = prefs.getString("theme", "-1");
        // setTheme must come before super.onCreate and setContentView so the style applies to the
        // inflated views.
        if(theme.equals("1"))
        {
            setTheme(R.style.Dark);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_marks);

        // Requires the theme to provide an action bar, because the result is dereferenced
        // directly.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("CA Marks");

        BottomNavigationView bottomNav;

        bottomNav = findViewById(R.id.nav_view);

        bottomNav.getMenu().findItem(R.id.camarks).setChecked(true);
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        if(theme.equals("1"))
        {
            // Dark theme: gray tint for the bottom navigation items
            int[][] states = new int[][]
                    {
                            new int[] { -android.R.attr.state_checked },
                            new int[] { android.R.attr.state_enabled },
                    };

            // ColorStateList uses the first matching state set. Unchecked items get DKGRAY, and
            // checked items fall through to the enabled entry and get LTGRAY.
            int[] colors = new int[]{
                    Color.DKGRAY,
                    Color.LTGRAY
            };

            ColorStateList colorList = new ColorStateList(states, colors);

            bottomNav.setItemIconTintList(colorList);
            bottomNav.setItemTextColor(colorList);

        }

        whiteColor = getResources().getColor(R.color.white);
        blackColor = getResources().getColor(R.color.black);
        getResources().getColor(R.color.bgheader);
        bgColor = getResources().getColor(R.color.bg);

        marksTable1 = findViewById(R.id.catable1);
        marksTable2 = findViewById(R.id.catable2);
        marksTable3 = findViewById(R.id.catable3);
        // Converts 8dp to pixels, rounding to the nearest whole pixel. At density 1.5 this gives
        // 8*1.5+0.5 = 12.5, which the int cast truncates to 12.
        int padding = (int)((8* getResources().getDisplayMetrics().density) + 0.5F);

        getIntent();
        loadingLayout = findViewById(R.id.rlay);
        // The loading overlay starts hidden.
        loadingLayout.setVisibility(RelativeLayout.INVISIBLE);
        caMarksWeb = findViewById(R.id.weba);
        oeMarksWeb = findViewById(R.id.webb);

        //
        // Begin fetching CA Marks Data
        //

        oeMarksWeb.loadUrl("https://ecampus.psgtech.ac.in/studzone2/CaMarkView_OE.aspx");
        // JavaScript must be enabled, or the javascript: URL injected in onPageFinished cannot run
        // and call the bridge.
        caMarksWeb.getSettings().setJavaScriptEnabled(true);

        // Bridge object exposed to the CA page. Page script can call processHTML only because it
        // carries @JavascriptInterface.
        class CaMarksPageBridge {

            @JavascriptInterface
            @SuppressWarnings("unused")
            public void processHTML(final String html) {

                // processHTML runs on a WebView background thread, so view changes are posted to
                // the UI thread. htmlReceived is set right after posting, possibly before the
                // runnable has run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TableRow newtr = new TableRow(CaMarks.this);
                        TableRow.LayoutParams trParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        trParams.weight = 1;
                        newtr.setLayoutParams(trParams);

                        // Markup without "COURSE CODE" is treated as having no marks table, so the
                        // error state is shown in place of the loading views.
                        if(html.indexOf("COURSE CODE") == -1)
                        {

                            ImageView iv = findViewById(R.id.oops);
                            iv.setVisibility(ImageView.VISIBLE);
                            ProgressBar pb = findViewById(R.id.spin);
                            pb.setVisibility(ProgressBar.GONE);
                            TextView tv = findViewById(R.id.tv1);
                            tv.setVisibility(TextView.GONE);
                            LinearLayout llayout = findViewById(R.id.ll);
                            llayout.setVisibility(LinearLayout.GONE);

                            int[] coordinates = {0, 0};
                            System.out.println(coordinates[0]);
                        }
                    }
                });

                htmlReceived=1;

            }
        }


        // The name "HTMLOUT" must match window.HTMLOUT in the script injected by onPageFinished.
        caMarksWeb.addJavascriptInterface(new CaMarksPageBridge(), "HTMLOUT");

        caMarksWeb.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                String title = caMarksWeb.getTitle();
                // A login or error title means the session has ended, so Login is started.
                // Execution continues past this branch, so the extraction script is still injected
                // into that page.
                if(title.equals("Student Zone-Login")||title.equals("Error Page"))
                {
                    Toast.makeText(CaMarks.this, "Session Timed Out!! Logging in again!!!", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(CaMarks.this,Login.class));
                }

                // Hand the page's HTML to the HTMLOUT bridge
                caMarksWeb.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
            // Uses the older errorCode overload of WebViewClient, which WebView calls for failures
            // of the main page load.
            public void onReceivedError(WebView view,int errorCode,String description,String failingUrl)
            {
                // A host lookup failure is left alone here. Any other load error leaves the
                // screen through onBackPressed, which opens Menu.
                if(errorCode != WebViewClient.ERROR_HOST_LOOKUP)
                {
                    onBackPressed();
                }
            }

        });
        // The CA page load starts only after the bridge and client are registered, so its
        // onPageFinished finds both in place.
        caMarksWeb.loadUrl("https://ecampus.psgtech.ac.in/studzone2/CAMarks_View.aspx");

        //
        // Begin fetching Open Elective Marks Data
        //

        oeMarksWeb.getSettings().setJavaScriptEnabled(true);

        // Bridge for the open-elective page, registered under the same "HTMLOUT" name but on the
        // other WebView. Each WebView has its own window object, so the two registrations do not
        // collide.
        class OeMarksPageBridge {

            @JavascriptInterface
            @SuppressWarnings("unused")
            public void processHTML(final String html) {

                // Like the CA bridge, this posts its view work to the UI thread, because the call
                // comes from a WebView thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TableRow tr = new TableRow(CaMarks.this);
                        TableRow.LayoutParams trParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                        trParams.weight = 1;
                        tr.setLayoutParams(trParams);
                        html.indexOf("COURSE CODE");
                        TableRow row = new TableRow(CaMarks.this);
                        row.setLayoutParams(trParams);
                    }
                });
            }
        }


        oeMarksWeb.addJavascriptInterface(new OeMarksPageBridge(), "HTMLOUT");

        // Only host-lookup failures are handled in this client; other load errors on the
        // open-elective view are ignored.
        oeMarksWeb.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view,int errorCode,String description,String failingUrl)
            {
                // Host lookup failed, i.e. no internet connection
                if(errorCode == WebViewClient.ERROR_HOST_LOOKUP)
                {

                    // The spinner is stopped before the dialog appears, so it does not keep
                    // running behind the dialog.
                    ProgressBar pb = findViewById(R.id.spin);
                    pb.setVisibility(ProgressBar.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(CaMarks.this);

                    // Inflated with a null parent, so layout parameters on the root of the
                    // nointernet layout are not applied.
                    final View promptView = getLayoutInflater().inflate(R.layout.nointernet,null);

                    // The dialog cannot be cancelled, so it closes only through Ok, and that click
                    // then shows the oops image.
                    builder.setCancelable(false);

                    builder.setView(promptView);

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                                ImageView iv = findViewById(R.id.oops);
                                iv.setVisibility(ImageView.VISIBLE);

                        }
                    };

                    builder.setPositiveButton("Ok", dialogClickListener);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }


            }
            public void onPageFinished(WebView view, String url) {

                // After every finished page load, this sends the page markup, wrapped in literal
                // <head> tags, to OeMarksPageBridge.processHTML.
                oeMarksWeb.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });

    }
}
