/*
 * Loads the e-campus semester timetable page in a WebView and rebuilds its contents as a native
 * table. When a page finishes loading, the WebViewClient injects JavaScript that passes the page's
 * HTML to SemTTHtmlBridge under the name HTMLOUT. The bridge hands that HTML to SemTTRowBuilder on
 * the UI thread. The builder writes into this activity's public fields (cells, textView, the
 * colors, timetableLayout, semesterLayout, expandableInfo), so onCreate sets them up before it
 * starts the page load as its last step. The bottom navigation bar and the back and up actions
 * lead to the other screens.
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
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.blogc.android.views.ExpandableTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class SemTT extends AppCompatActivity {
    public WebView webView;
    /**
     * SemTTRowBuilder reuses this as a handle to whichever cell view it is building at the moment,
     * so it has no lasting meaning.
     */
    public TextView textView;
    /**
     * SemTTRowBuilder fills this scratch buffer with the text cells parsed from the page, in page
     * order. The parsed timetable must fit within its 150 slots.
     */
    public String[] cells=new String[150];
    /**
     * onCreate sets these from color resources: white for header text, black for body text, and
     * the background colors for the header row and the body rows.
     */
    public int headerColor,rowColor,blackColor,whiteColor;
    public TableLayout timetableLayout;
    public RelativeLayout semesterLayout;
    public ExpandableTextView expandableInfo;
    public SharedPreferences prefs;
    /**
     * Theme preference read from the "login" preferences. "1" selects the dark look, and "-1" is
     * the default when nothing is stored.
     */
    public String theme;
    /**
     * Each known item starts its activity and returns true, so the item shows as selected. Any
     * other id returns false.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener=new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Intent intent;
            switch (item.getItemId())
            {
                case R.id.dashboard:
                    intent=new Intent(SemTT.this,Menu.class);
                    startActivity(intent);
                    return true;
                case R.id.attendance:
                    intent = new Intent(SemTT.this, Attendance.class);
                    startActivity(intent);
                    return true;
                case R.id.camarks:
                    intent=new Intent(SemTT.this,CaMarks.class);
                    startActivity(intent);
                    return true;
                case R.id.settings:
                    intent = new Intent(SemTT.this, Settings.class);
                    startActivity(intent);
                    return true;
            }
            return false;
        }
    };

    @Override
    public boolean onSupportNavigateUp()
    {
        // The up arrow goes through onBackPressed, so both lead to Menu.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed(){
        // Starts Menu as a new activity. super.onBackPressed is not called, so the back key does
        // not finish this activity.
        Intent intent=new Intent(SemTT.this,Menu.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        prefs=getSharedPreferences("login",MODE_PRIVATE);
        theme=prefs.getString("theme","-1");
        // setTheme must run before the views are inflated, or the dark style would not reach them.
        if(theme.equals("1"))
        {
            //If dark theme
            setTheme(R.style.Dark);
        }

        setContentView(R.layout.activity_sem_tt);

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Sem Timetable");

        BottomNavigationView bottomNavView=findViewById(R.id.nav_view);
        bottomNavView.setOnNavigationItemSelectedListener(navListener);

        // Under the dark theme, states are matched in order. The first entry gives every unchecked
        // item dark gray, and the second gives the remaining enabled, checked items light gray.
        if(theme.equals("1"))
        {
            //If theme is night theme
            int states[][] = {{-android.R.attr.state_checked}, {android.R.attr.state_enabled}};
            int colors[] = {Color.DKGRAY, Color.LTGRAY};
            ColorStateList cls=new ColorStateList(states,colors);
            bottomNavView.setItemIconTintList(cls);
            bottomNavView.setItemTextColor(cls);
        }

        semesterLayout=findViewById(R.id.semrl);

        SemTT.this.setTitle("Semester Time Table");


        whiteColor=this.getResources().getColor(R.color.white);
        blackColor=this.getResources().getColor(R.color.black);
        headerColor=this.getResources().getColor(R.color.bgheader);
        rowColor=this.getResources().getColor(R.color.bg);
        // Converts 8dp to pixels, rounded to the nearest whole pixel. For example, density 2.0
        // gives 16.5, which becomes 16. Through the bridge, every cell and row uses this value.
        final int padding=(int)(8 * this.getResources().getDisplayMetrics().density + 0.5f );

        timetableLayout = findViewById(R.id.semtable);

        webView = findViewById(R.id.semweb);
        // JavaScript must be on, or the javascript: URL injected in onPageFinished would not run
        // and the bridge would never be called.
        webView.getSettings().setJavaScriptEnabled(true);

        // Exposes the bridge to page scripts as window.HTMLOUT. This name must match the one used
        // in the injected script.
        webView.addJavascriptInterface(new SemTTHtmlBridge(this, padding), "HTMLOUT");


        WebViewClient client = new WebViewClient(){
            // Only a failed host lookup hides the spinner and shows
            // the dialog; other error codes do nothing here.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                // Handle error
                if(errorCode==WebViewClient.ERROR_HOST_LOOKUP) {
                    SemTT.this.findViewById(R.id.spin).setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SemTT.this);
                    LayoutInflater inflater = SemTT.this.getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.nointernet, null);
                    // Not cancelable
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On Ok, the placeholder image takes the place of the timetable. The
                            // spinner was already hidden above.
                            ImageView oops = SemTT.this.findViewById(R.id.oops);
                            oops.setVisibility(View.VISIBLE);
                        }


                    };
                    // Positive button text and listener
                    builder.setPositiveButton("Ok", listener);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                String title=view.getTitle();
                // A login page or error page title means the session has ended, so the user is
                // sent to Login. The HTML is still passed on below; the builder then finds no
                // "Sem/Trim" in it and shows the placeholder.
                if(title.equals("Student Zone-Login") || title.equals("Error Page"))
                {
                    Toast.makeText(SemTT.this, "Session Timed Out!! Logging in again!!!", Toast.LENGTH_LONG).show();
                    Intent intent=new Intent(SemTT.this,Login.class);
                    SemTT.this.startActivity(intent);
                }
                // Passes the html element's inner markup, wrapped after '<head>', to processHTML.
                // That call runs off the UI thread, so the bridge posts the parsing back to the UI
                // thread.
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        };

        webView.setWebViewClient(client);
        // The client is set above, before this first load, so the callbacks for this page reach
        // it.
        webView.loadUrl("https://ecampus.psgtech.ac.in/studzone2/FrmEpsTimetable.aspx");
    }
}
