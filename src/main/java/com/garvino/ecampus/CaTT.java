/*
 * Shows the CA test timetable by scraping a web page. onCreate applies the saved theme, wires the
 * bottom navigation and loads the timetable page into a WebView. When a page finishes, the
 * WebViewClient starts Login if the title marks a login or error page, and in every case then runs
 * a javascript: URL that passes the document's HTML to the object registered as HTMLOUT.
 * CaTTChromeClient enables JavaScript and registers that object, and CaTTParseTask builds table
 * rows and two expandable info views from the HTML, using the colors, padding and view fields held
 * here. Back and Up both open Menu.
 */
package com.garvino.ecampus;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import at.blogc.android.views.ExpandableTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Timetable screen. It loads the test timetable page in a WebView, then CaTTChromeClient,
 * CaTTHtmlBridge and CaTTParseTask fill the table and info views from the page's HTML.
 */
public class CaTT extends AppCompatActivity {

    /**
     * Opened under the name "login"; its "theme" key holds "1" for the dark theme, and "-1" is
     * used when the key is absent.
     */
    public SharedPreferences prefs;
    public String theme;

    /**
     * Resolved once in onCreate; CaTTParseTask uses white for header text, black for body text,
     * headerColor for the header row and bgColor for course rows.
     */
    public int colorWhite, colorBlack, headerColor, bgColor;
    public TableLayout timetable;
    /**
     * Scratch reference that CaTTParseTask points at each TextView it builds, just before adding
     * it to a row.
     */
    public TextView currentCell;
    /**
     * Hidden by CaTTParseTask when no timetable is found, and shown only after both info views are
     * filled.
     */
    public RelativeLayout contentLayout;
    /**
     * Found and filled by CaTTParseTask; its click listeners toggle these views, so both are
     * assigned before the listeners are set.
     */
    public ExpandableTextView courseInfoView;
    public ExpandableTextView timingsInfoView;

    /**
     * Text cells scraped from the page, in page order. CaTTParseTask fills them from index 0 and
     * throws once a page yields more than 150.
     */
    public String cells[]=new String[150];

    /**
     * Read by CaTTChromeClient, which enables JavaScript and registers the bridge on this same
     * view.
     */
    public WebView webView;

    /**
     * Stays 1 until CaTTChromeClient first sees the "Students Menu" page, and is 0 after
     * that.
     */
    public int loadState = 1;

    /**
     * Each known item opens its screen and returns true so the item is shown as selected; any
     * other id returns false and leaves the selection unchanged.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            Intent intent;
            switch (menuItem.getItemId())
            {
                case R.id.dashboard:
                    intent = new Intent(CaTT.this, Menu.class);
                    startActivity(intent);
                    return true;
                case R.id.camarks:
                    intent = new Intent(CaTT.this, CaMarks.class);
                    startActivity(intent);
                    return true;
                case R.id.attendance:
                    intent = new Intent(CaTT.this, Attendance.class);
                    startActivity(intent);
                    return true;
                case R.id.settings:
                    intent = new Intent(CaTT.this, Settings.class);
                    startActivity(intent);
                    return true;
            }
            return false;
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the action bar reuses the Back handling, so it also opens Menu.
        onBackPressed();
        return true;
    }

    /**
     * Neither super nor finish() is called, so Back opens Menu instead of closing this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CaTT.this, Menu.class);
        startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme must be set before setContentView inflates the layout, otherwise the Dark
        // style would not reach the inflated views.
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        theme=prefs.getString("theme","-1");

        if(theme.equals("1")) {
            setTheme(R.style.Dark);
        }

        setContentView(R.layout.activity_ca_tt);
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("CA Timetable");

        Resources res=getResources();
        colorWhite=res.getColor(R.color.white);
        colorBlack=res.getColor(R.color.black);

        headerColor=res.getColor(R.color.bgheader);
        bgColor=res.getColor(R.color.bg);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(navListener);
        if(theme.equals("1")) {
            // States are matched in order: an unchecked item takes the first entry, dark gray; any
            // other enabled item, which here means the checked one, takes light gray.
            int iconStates[][] = new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_enabled}};
            int iconColors[] = new int[]{Color.DKGRAY, Color.LTGRAY};
            ColorStateList colorStateList = new ColorStateList(iconStates, iconColors);
            navView.setItemIconTintList(colorStateList);
            navView.setItemTextColor(colorStateList);
        }

        timetable=findViewById(R.id.catable);
        contentLayout=findViewById(R.id.carl);

        // 8dp in pixels
        int padding=(int)(getResources().getDisplayMetrics().density*8+0.5f);

        getIntent();

        webView=findViewById(R.id.caweb);
        webView.loadUrl("https://ecampus.psgtech.ac.in/studzone2/FrmEpsTestTimetable.aspx");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Only a failed host lookup is handled; any other error code is ignored here.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {

                    findViewById(R.id.spin).setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(CaTT.this);

                    View dialogView = getLayoutInflater().inflate(R.layout.nointernet, null);
                    // Not cancelable, so the dialog closes only through Ok, and that is what
                    // reveals the oops image.
                    builder.setCancelable(false);
                    builder.setView(dialogView);

                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            findViewById(R.id.oops).setVisibility(View.VISIBLE);

                        }
                    };

                    builder.setPositiveButton("Ok", okListener);

                    builder.create().show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                String title = view.getTitle();
                // Both titles mean no timetable data; Login is started, but the HTML hand-off
                // below still runs for this page.
                if (title.equals("Student Zone-Login") || title.equals("Error Page"))
                {
                    Toast.makeText(CaTT.this, "Session Timed Out!! Logging in again!!!", Toast.LENGTH_LONG).show();

                    Intent intent=new Intent(CaTT.this,Login.class);
                    startActivity(intent);
                }

                // hand the page's HTML to the HTMLOUT bridge
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

            }
        });

        // Set after the load has started. The javascript: call in onPageFinished only works once
        // this client has enabled JavaScript and registered HTMLOUT, which it does when a page
        // other than "Students Menu" completes.
        webView.setWebChromeClient(new CaTTChromeClient(this, padding));

    }

}
