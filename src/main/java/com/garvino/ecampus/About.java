/*
 * Shows the About screen, with a bottom navigation bar and three image buttons that open contact
 * channels through ACTION_VIEW intents. onCreate reads the "theme" value from the "login"
 * preferences before it calls super.onCreate. setTheme only takes effect when applied before the
 * views are inflated. The same value later decides whether the navigation bar gets a gray tint.
 * The navigation listener and the back handling both start new activities instead of finishing
 * this one, so each move pushes another activity onto the task.
 */
package com.garvino.ecampus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class About extends AppCompatActivity
{

    /**
     * Theme code read from preferences; "1" selects the Dark style and the gray bar tint, while
     * the default "-1" keeps the normal theme.
     */
    public String theme;

    /**
     * Maps each bottom-bar item to the activity it opens, starting a fresh instance without
     * finishing this screen. Returning true lets the bar mark the tapped item as selected; unknown
     * ids return false, so the selection stays unchanged.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem)
        {

            switch(menuItem.getItemId())
            {
                case R.id.dashboard:
                        startActivity(new Intent(About.this,Menu.class));
                    break;
                case R.id.attendance:
                    startActivity(new Intent(About.this,Attendance.class));
                    break;
                case R.id.camarks:
                    startActivity(new Intent(About.this,CaMarks.class));
                    break;
                case R.id.settings:
                    startActivity(new Intent(About.this,Settings.class));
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
        // The action-bar up arrow reuses the back behaviour, so both lead to Settings.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Back does not call super, so this screen stays on the stack and a new Settings activity
        // is started on top of it instead of returning to the previous screen.
        Intent intent = new Intent(About.this,Settings.class);
        startActivity(intent);
    }

    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The "login" preferences file holds the stored theme, and MODE_PRIVATE keeps it private
        // to the app.
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        theme = prefs.getString("theme", "-1");
        // This has to run before super.onCreate and setContentView so that the chosen style
        // applies to the inflated views.
        if(theme.equals("1"))
        {
            setTheme(R.style.Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Requires the active theme to provide an action bar, since the result is dereferenced
        // directly.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("About");

        BottomNavigationView bottomNav;

        bottomNav = findViewById(R.id.nav_view);

        // Marks Settings as the checked item, because this screen belongs to that section of the
        // bar.
        bottomNav.getMenu().findItem(R.id.settings).setChecked(true);
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        if(theme.equals("1"))
        {
            // Dark theme: gray tint for the bottom navigation items
            int[][] states = new int[][]
                    {
                            new int[] { -android.R.attr.state_checked },
                            new int[] { android.R.attr.state_enabled },
                    };

            // ColorStateList uses the first state set that matches. Unchecked items get DKGRAY,
            // and checked items fall through to the enabled entry and get LTGRAY.
            int[] colors = new int[]{
                    Color.DKGRAY,
                    Color.LTGRAY
            };

            ColorStateList colorList = new ColorStateList(states, colors);

            bottomNav.setItemIconTintList(colorList);
            bottomNav.setItemTextColor(colorList);
        }

        ImageView mail = findViewById(R.id.gmail);
        mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Any failure, such as no mail app being installed, is swallowed, so the tap
                    // simply does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:team@contact.example"));
                    startActivity(intent);
                }catch(Exception e)
                {}
            }
        });


        ImageView insta = findViewById(R.id.insta);
        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPackage limits this intent to the Instagram app; if that app is missing,
                // ActivityNotFoundException leads to the plain profile link being opened by any
                // viewer.
                Uri uri = Uri.parse("http://instagram.com/_u/example_profile");
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

                instagramIntent.setPackage("com.instagram.android");

                // Fall back to the browser when the Instagram app is not installed
                try {
                    startActivity(instagramIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/example_profile")));
                }

            }
        });


        ImageView whats = findViewById(R.id.whats);
        whats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Exceptions are ignored, so the tap has no effect when nothing can handle the
                    // link.
                    Intent whatsapp = new Intent(Intent.ACTION_VIEW);
                    whatsapp.setData(Uri.parse("https://api.whatsapp.com/send?phone=910000000000"));
                    startActivity(whatsapp);
                }catch (Exception e)
                {

                }
            }
        });

    }

}
