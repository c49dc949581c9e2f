/*
 * Settings screen that switches the dark theme, logs out, and opens the About screen. onCreate
 * reads the theme from the "login" preferences before the views are built. Flipping the switch
 * writes "1" or "0" there and starts a new Settings screen so the new theme takes effect. Logging
 * out asks for confirmation, then overwrites the stored user, pass and name with "-1" and opens
 * Login. A bottom navigation bar, with Settings marked as checked, leads to the other screens.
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
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Settings extends AppCompatActivity {
    public SharedPreferences prefs;
    public String theme;
    public BottomNavigationView.OnNavigationItemSelectedListener navListener= new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Intent intent;
            switch (item.getItemId())
            {
                case R.id.dashboard:
                    intent=new Intent(Settings.this,Menu.class);
                    startActivity(intent);
                    return true;
                case R.id.attendance:
                    intent = new Intent(Settings.this, Attendance.class);
                    startActivity(intent);
                    return true;
                case R.id.camarks:
                    intent=new Intent(Settings.this,CaMarks.class);
                    startActivity(intent);
                    return true;
                // Already on Settings, so it returns true to keep the item selected without
                // starting anything.
                case R.id.settings:
                    return true;
            }
            // Ids not handled above are refused, and the selection does not change.
            return false;
        }
    };

    @Override
    public boolean onSupportNavigateUp(){
        // The up arrow goes through onBackPressed, so both actions lead to Menu.
        onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed(){
        // Starts Menu without calling super, so the back key does not finish this screen.
        Intent intent=new Intent(Settings.this,Menu.class);
        startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        prefs=getSharedPreferences("login",MODE_PRIVATE);
        theme=prefs.getString("theme","-1");
        // The style must be set before super.onCreate and before inflation, so every view takes
        // the dark look.
        if(theme.equals("1"))
        {
            //If dark theme
            setTheme(R.style.noAnimBlack);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Settings");

        Switch themeSwitch=findViewById(R.id.d_theme);
        // The switch is set before its listener is attached below. Restoring the saved state
        // therefore does not fire the listener and restart the screen.
        if(theme.equals("1"))
        {
            //If dark theme
            themeSwitch.setChecked(true);
        }
        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                //Create Shared Preferences
                prefs=getSharedPreferences("login",MODE_PRIVATE);
                // The editor works on the same "login" preferences that onCreate reads the theme
                // from.
                SharedPreferences.Editor editor=prefs.edit();
                if(isChecked)
                {
                    //If theme switch is chosen
                    editor.putString("theme","1");
                    // commit finishes writing before it returns, so the new Settings screen reads
                    // "1" in its onCreate.
                    editor.commit();
                    // The theme is applied only in onCreate, so a new instance is started to show
                    // it. finish is not called, so this instance stays underneath.
                    Intent intent = new Intent(getApplicationContext(), Settings.class);
                    startActivity(intent);
                }
                else
                {
                    //If theme switch is not chosen
                    editor.putString("theme","0");
                    // Writes "0" rather than removing the key. Any value other than "1" means the
                    // light look.
                    editor.commit();
                    Intent intent = new Intent(getApplicationContext(), Settings.class);
                    startActivity(intent);

                }
            }
        });

        BottomNavigationView bottomNavView=findViewById(R.id.nav_view);
        // Marks Settings as the current item before the listener is attached.
        bottomNavView.getMenu().findItem(R.id.settings).setChecked(true);
        bottomNavView.setOnNavigationItemSelectedListener(navListener);

        // Under the dark theme, unchecked items are tinted dark gray and checked, enabled items
        // light gray, because the states are matched in order.
        if(theme.equals("1"))
        {
            //If theme is night theme
            int states[][] = {{-android.R.attr.state_checked}, {android.R.attr.state_enabled}};
            int colors[] = {Color.DKGRAY, Color.LTGRAY};
            ColorStateList cls=new ColorStateList(states,colors);
            bottomNavView.setItemIconTintList(cls);
            bottomNavView.setItemTextColor(cls);
        }

        TextView logout=findViewById(R.id.log);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be dismissed by tapping outside it or pressing back. Only its
                // two buttons close it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
                // Not cancelable, with icon, title and message
                builder.setCancelable(false);
                builder.setIcon(R.drawable.out);
                builder.setTitle("Confirm");
                builder.setMessage("Log Out of Ecampus?");
                DialogInterface.OnClickListener logoutListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sharedPreferences = Settings.this.getSharedPreferences("login", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The values are overwritten with "-1" rather than removed from the
                        // preferences.
                        editor.putString("user", "-1");
                        editor.putString("pass", "-1");
                        editor.putString("name", "-1");

                        // commit completes the write before Login starts.
                        editor.commit();

                        Intent intent = new Intent(Settings.this, Login.class);
                        startActivity(intent);
                    }
                };
                // Does nothing itself. Pressing the button still closes the dialog, as AlertDialog
                // buttons do.
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
                // Positive and negative buttons
                builder.setPositiveButton("LogOut", logoutListener);
                builder.setNegativeButton("Cancel", cancelListener);
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        TextView about=findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Settings.this,About.class);
                startActivity(intent);
            }
        });

        // Under the dark theme, these two text entries are set to white.
        if(theme.equals("1")){
            about.setTextColor(getResources().getColor(R.color.white));
            logout.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
