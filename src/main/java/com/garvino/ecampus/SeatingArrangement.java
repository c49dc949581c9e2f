/*
 * Sets up the seating screen. It applies the saved theme, sends bottom-bar and back navigation to
 * other screens, and prepares a JavaScript-enabled WebView whose client reacts to host-lookup
 * failures and expired sessions. Its public fields are state shared with SeatingHtmlBridge and
 * SeatingRowBuilder, which read the colours, padding and layouts and write cellView, cells and
 * infoView. onCreate has to fill the colour fields and look up seatTable and seatLayout before the
 * page load starts, because the rows built from the page depend on them.
 */
package com.garvino.ecampus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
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

/**
 * Loads the seating page in a WebView, gets its HTML back through SeatingHtmlBridge, and lets SeatingRowBuilder
 * rebuild the table as native rows in seatTable.
 */
public class SeatingArrangement extends AppCompatActivity
{
    public WebView webView;
    public RelativeLayout seatLayout;
    public TableLayout seatTable;
    public ExpandableTextView infoView;
    /**
     * Scratch field: SeatingRowBuilder assigns each new cell TextView here before adding it to a
     * row, so it ends up holding the last one created.
     */
    public TextView cellView;
    /**
     * These are resolved once in onCreate from colour resources. SeatingRowBuilder uses white text
     * on the headerColor row and black text on bgColor data rows.
     */
    public int headerColor,bgColor,whiteColor,blackColor;
    public SharedPreferences preferences;
    public String theme;
    /**
     * Buffer for the text runs parsed from the page, fixed at 150 entries. SeatingRowBuilder
     * refills it from index 0 on each run and reads back only the count it wrote, so entries from
     * an earlier, longer page can remain past that count.
     */
    public String[] cells=new String[150];
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is read from the "login" preferences file. Only the value "1" selects the Dark
        // style, and the default "-1" keeps the activity's own theme.
        preferences=getSharedPreferences("login",MODE_PRIVATE);
        theme=preferences.getString("theme","-1");
        // setTheme has to come before setContentView so that the inflated layout picks up the dark
        // style.
        if(theme.equals("1"))
            setTheme(R.style.Dark);
        setContentView(R.layout.activity_seating_arrangement);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Seating Arrangements");
        BottomNavigationView navView=findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(navListener);
        if(theme.equals("1")) {
            // A ColorStateList uses the first state set that matches. An unchecked item gets
            // DKGRAY, and a checked, enabled item falls through to LTGRAY.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled}
            };
            int[] colors = new int[]{
                    Color.DKGRAY,
                    Color.LTGRAY
            };
            ColorStateList colorList = new ColorStateList(states, colors);
            navView.setItemIconTintList(colorList);
            navView.setItemTextColor(colorList);
        }
        seatLayout=findViewById(R.id.seatrl);
        setTitle("Seating Arrangements");
        whiteColor=getResources().getColor(R.color.white);
        blackColor=getResources().getColor(R.color.black);
        headerColor=getResources().getColor(R.color.bgheader);
        bgColor=getResources().getColor(R.color.bg);
        // Converts 8dp to pixels, rounded by adding 0.5 before truncation. At density 2.75 this is
        // 8*2.75+0.5=22.5, which becomes 22.
        int padding=(int)(8*getResources().getDisplayMetrics().density+0.5f);
        seatTable=findViewById(R.id.seattable);
        webView=findViewById(R.id.seatweb);
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        SeatingHtmlBridge bridge=new SeatingHtmlBridge(this,padding);
        // The bridge is exposed to page scripts as window.HTMLOUT, which is the name the script
        // injected in onPageFinished calls.
        webView.addJavascriptInterface(bridge,"HTMLOUT");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Any error other than a host that could not be resolved
                // is ignored and leaves the spinner running.
                if(errorCode==WebViewClient.ERROR_HOST_LOOKUP)
                {
                    // The spinner is hidden before the dialog because no page content will arrive
                    // after a failed lookup.
                    ProgressBar bar=findViewById(R.id.spin);
                    bar.setVisibility(View.GONE);
                    AlertDialog.Builder builder=new AlertDialog.Builder(SeatingArrangement.this);
                    View dialogView=getLayoutInflater().inflate(R.layout.nointernet,null);
                    // With cancelable off, back presses and outside taps do not close the dialog.
                    // Only Ok closes it, and that shows the oops image where the table would be.
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    final DialogInterface.OnClickListener okListener=new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ImageView oops=findViewById(R.id.oops);
                            oops.setVisibility(View.VISIBLE);
                        }
                    };
                    builder.setPositiveButton("Ok",okListener);
                    AlertDialog dialog=builder.create();
                    dialog.show();
                }
            }
            @Override
            public void onPageFinished(WebView view, String url)
            {
                String pageTitle=view.getTitle();
                // A login or error page title means the session has expired. Login is started, but
                // the script below still runs, so SeatingRowBuilder also processes this page.
                if(pageTitle.equals("Student Zone-Login")||pageTitle.equals("Error Page"))
                {
                    Toast.makeText(SeatingArrangement.this,"Session Timed Out!! Logging in again!!!",Toast.LENGTH_LONG).show();
                    Intent intent=new Intent(SeatingArrangement.this,Login.class);
                    startActivity(intent);
                }
                // Runs after every finished load, including redirects. It passes the whole
                // document's inner HTML to SeatingHtmlBridge.processHTML.
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });
        // Loading starts only after the client and the bridge are set, so onPageFinished and
        // processHTML are already in place for the first page.
        webView.loadUrl("https://ecampus.psgtech.ac.in/studzone2/EpsWfSeating.aspx");
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed()
    {
        // Back opens the Menu screen as a new activity instead of returning to whatever launched
        // this one.
        Intent intent=new Intent(this,Menu.class);
        startActivity(intent);
    }
    /**
     * Returns true for the four known item ids so the bottom bar marks that item selected. Any
     * other id returns false, and the selection stays unchanged.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener=new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId())
            {
                case R.id.dashboard:
                    startActivity(new Intent(SeatingArrangement.this,Menu.class));
                    return true;
                case R.id.camarks:
                    startActivity(new Intent(SeatingArrangement.this,CaMarks.class));
                    return true;
                case R.id.attendance:
                    startActivity(new Intent(SeatingArrangement.this,Attendance.class));
                    return true;
                case R.id.settings:
                    startActivity(new Intent(SeatingArrangement.this,Settings.class));
                    return true;
            }
            return false;
        }
    };
}
