/*
 * Shows the dashboard reached after login: a picture and caption read from Firebase, tiles and
 * bottom-navigation items that open other screens, and a greeting with the student's name.
 * onCreate reads the theme before inflating, starts a shimmer placeholder and wires the click
 * listeners. If no name is stored, a WebView loads the portal's menu page, and each finished load
 * passes the page HTML to the HTMLOUT interface. processHTML then cuts out the name and stores it.
 * An "Error Page" title sends the user back to Login, and back must be pressed twice within two
 * seconds to leave.
 */
package com.garvino.ecampus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Menu extends AppCompatActivity {
    public SharedPreferences prefs;
    public String studentName, theme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses the same "login" preferences as Login. Theme "1" selects the dark style, set before
        // super.onCreate so it applies.
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        theme = prefs.getString("theme", "-1");
        if (theme.equals("1"))
            setTheme(R.style.Dark);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        final ShimmerFrameLayout shimmerLayout = findViewById(R.id.shimmer_view_container);
        shimmerLayout.startShimmer();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Each change to the "link" node reloads the circular picture from the URL stored there.
        database.getReference().child("link").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                final ImageView imageView = findViewById(R.id.person);

                String imageUrl = snapshot.getValue().toString();
                Glide.with(Menu.this).load(imageUrl).apply(RequestOptions.circleCropTransform()).into(imageView);

                FirebaseDatabase captionDatabase = FirebaseDatabase.getInstance();
                // The caption is listened to only after the link value has arrived, so the shimmer
                // keeps running until both are loaded.
                captionDatabase.getReference().child("caption").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot captionSnapshot) {
                        final TextView captionView = findViewById(R.id.caption);
                        String caption = captionSnapshot.getValue().toString();

                        captionView.setText(caption);
                        shimmerLayout.stopShimmer();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        final BottomNavigationView bottomNavigationView = findViewById(R.id.nav_view);

        bottomNavigationView.setOnNavigationItemSelectedListener(navListener);
        if (theme.equals("1")) {
            // ColorStateList uses the first state that matches. Unchecked items therefore get
            // DKGRAY, and any other enabled item, that is the checked one, gets LTGRAY.
            final int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled}
            };

            final int[] colors = new int[]{
                    Color.DKGRAY,
                    Color.LTGRAY
            };

            final ColorStateList colorStateList = new ColorStateList(states, colors);
            bottomNavigationView.setItemIconTintList(colorStateList);
            bottomNavigationView.setItemTextColor(colorStateList);
        }

        // The dark theme hides the action bar and recolors the top card.
        if (theme.equals("1")) {
            final CardView cardView = findViewById(R.id.top);
            getSupportActionBar().hide();
            cardView.setCardBackgroundColor(getResources().getColor(R.color.menu));
        }

        // Each tile starts its screen as a new activity on top of this one.
        findViewById(R.id.two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Menu.this, Results.class));

            }
        });

        findViewById(R.id.six).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Menu.this, RevaluationResult.class));
            }
        });

        findViewById(R.id.four).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Menu.this, CaTT.class));
            }
        });

        findViewById(R.id.five).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Menu.this, SemTT.class));
            }
        });

        findViewById(R.id.three).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Menu.this, SeatingArrangement.class));
            }
        });

        findViewById(R.id.seven).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Menu.this, FeeStructure.class));
            }
        });
        // A stored name skips the portal fetch entirely; "-1" means no name has been stored yet.
        studentName = prefs.getString("name", "-1");
        final TextView nameView = findViewById(R.id.peyar);
        if (studentName.equals("-1")) {
            final WebView webView = findViewById(R.id.www);
            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Images are not needed to read the name, so they are not loaded.
            webSettings.setLoadsImagesAutomatically(false);

            String url = "https://ecampus.psgtech.ac.in/studzone2/AttWfStudMenu.aspx";
            webView.loadUrl(url);

            // Registered as "HTMLOUT", the name that the script in onPageFinished calls with the
            // page's HTML.
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void processHTML(final String html) {
                    // JavaScript interface methods are called off the UI thread, so the view
                    // update is posted to it.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            int labelIndex;

                            // The name is the text after the first '>' that follows the label id,
                            // up to the next '('. For example, Title1_LblStaffName">A B (123)
                            // gives "A B " with its trailing space.
                            labelIndex = html.indexOf("Title1_LblStaffName");

                            if (labelIndex != -1) {
                                int nameStart = html.indexOf(">", labelIndex);
                                int nameEnd = html.indexOf("(", nameStart);
                                studentName = html.substring(nameStart + 1, nameEnd);
                            } else
                                studentName = "3 Point \"o\"";
                            nameView.setText(studentName + "!!");

                            // The fallback is not kept, so the next start asks the portal again.
                            if (labelIndex != -1) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("name", studentName);
                                editor.commit();
                            }
                        }
                    });
                }
            }, "HTMLOUT");

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {

                    // An "Error Page" title is treated as an expired session, and Login is started
                    // on top of this activity.
                    if ("Error Page".equals(webView.getTitle())) {
                        Toast.makeText(Menu.this, "Session Timed Out!! Logging in again!!!", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(Menu.this, Login.class));
                    }

                    // Runs after every finished load, the error page included, so processHTML sees
                    // each page and falls back when the label is absent.
                    webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // On a failed host lookup the spinner hides and a no-internet dialog appears;
                    // its Ok reveals the "oops" view.
                    if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        ProgressBar progressBar;
                        progressBar = findViewById(R.id.spin);
                        progressBar.setVisibility(View.GONE);
                        AlertDialog.Builder builder = new AlertDialog.Builder(Menu.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.nointernet, null);
                        builder.setCancelable(false);
                        builder.setView(dialogView);
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                findViewById(R.id.oops).setVisibility(View.VISIBLE);
                            }
                        };
                        builder.setPositiveButton("Ok", okListener);
                        builder.create().show();
                    }
                }
            });
        } else
            nameView.setText(studentName + "!!");
    }

    public boolean backPressedOnce = false;

    /**
     * Dashboard is the current screen, so it only reports the selection as handled. Unknown items
     * return false and are not shown as selected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.dashboard:
                            break;
                        case R.id.camarks:
                            startActivity(new Intent(Menu.this, CaMarks.class));
                            break;
                        case R.id.attendance:
                            startActivity(new Intent(Menu.this, Attendance.class));
                            break;

                        case R.id.settings:
                            startActivity(new Intent(Menu.this, Settings.class));
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            };

    @Override
    public void onBackPressed() {

        if (backPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if (!backPressedOnce) {
            Toast.makeText(Menu.this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        }

        // Same two-press exit as in Login: the first press only warns, and the flag clears again
        // after 2000 ms.
        backPressedOnce = true;
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }
}
