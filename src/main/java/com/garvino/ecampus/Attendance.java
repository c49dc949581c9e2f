/*
 * Shows the attendance page in a WebView under a bottom navigation bar, using the theme saved in
 * the "login" preferences. onCreate applies that theme, wires the navigation listener and a
 * WebViewClient, and only then loads the page. When a load finishes, the client hides the spinner
 * and opens Login if the page title shows a login or error page. A failed host lookup instead
 * shows a dialog whose Ok button reveals the oops image. Back and Up both start Menu.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Shows the portal's attendance page as it is, in a visible WebView.
 */
public class Attendance extends AppCompatActivity {
    public SharedPreferences prefs;
    public String theme;
    public WebView webView;

    /**
     * The attendance item starts nothing because this screen is already showing, but it returns
     * true so the item stays selected. Unknown ids return false, so the selection does not change.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.dashboard:
                    startActivity(new Intent(Attendance.this, Menu.class));
                    break;
                case R.id.attendance:
                    break;
                case R.id.camarks:
                    startActivity(new Intent(Attendance.this, CaMarks.class));
                    break;
                case R.id.settings:
                    startActivity(new Intent(Attendance.this, Settings.class));
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(Attendance.this, Menu.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the layout
        // inflates with the dark style. A missing value defaults to "-1", so only the value "1"
        // selects the dark theme.
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        theme = prefs.getString("theme", "-1");
        if (theme.equals("1"))
            setTheme(R.style.Dark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Attendance");

        BottomNavigationView bottomNav = findViewById(R.id.nav_view);
        bottomNav.getMenu().findItem(R.id.attendance).setChecked(true);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        if (theme.equals("1")) {
            // A ColorStateList uses the first state that matches. Unchecked items match the first
            // state and get dark gray, and checked items fall through to the enabled state and get
            // light gray.
            int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled}};
            int[] colors = new int[]{Color.DKGRAY, Color.LTGRAY};
            ColorStateList colorList = new ColorStateList(states, colors);
            bottomNav.setItemIconTintList(colorList);
            bottomNav.setItemTextColor(colorList);
        }

        webView = findViewById(R.id.attweb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.spin).setVisibility(View.GONE);
                String title = view.getTitle();
                // These titles mean the portal session has ended, so Login is started to sign in
                // again. The spinner is hidden before this check on every finished load.
                if (title.equals("Student Zone-Login") || title.equals("Error Page")) {
                    Toast.makeText(Attendance.this, "Session Timed Out!! Logging in again!!!", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(Attendance.this, Login.class));
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a host lookup failure is handled here. Any other error code leaves the page
                // as the WebView renders it.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    findViewById(R.id.spin).setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Attendance.this);
                    // The dialog cannot be cancelled, so it closes only through Ok, and pressing
                    // Ok is the only way the oops image becomes visible.
                    builder.setCancelable(false);
                    builder.setView(getLayoutInflater().inflate(R.layout.nointernet, null));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            findViewById(R.id.oops).setVisibility(View.VISIBLE);
                        }
                    });
                    builder.create().show();
                }
            }
        });
        webView.loadUrl("https://ecampus.psgtech.ac.in/studzone2/AttWfPercView.aspx");
    }
}
