package com.garvino.ecampus;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import b.a.k.i;

import d.d.a.c.a.a.a_2;
import d.d.a.c.a.a.b_2;
import d.d.a.c.a.a.c_2;
import d.d.a.c.a.a.e;

/**
 * Start-up screen. It runs an update check, animates a progress bar and then moves on to Login.
 */
public class Loading extends i {
    public int progress=10;
    public b_2 manager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        manager = new c_2(new e(this), this);
        c_2 management = (c_2) manager;
        management.a.a(management.b.getPackageName()).a((d.d.a.c.a.d.a_2<a_2>) result -> {
            if (result.a == 2) {
                if (result.a(1)) {
                    try {
                        c_2 updateManager = (c_2) manager;
                        // Request code 1 must match the check in onActivityResult.
                        updateManager.a(result, 1, Loading.this, 1);
                    } catch (IntentSender.SendIntentException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        //THEME INITIAL SETUP
        SharedPreferences preferences=getSharedPreferences("login",0);
        String theme=preferences.getString("theme","-1");
        // The theme has to be set before super.onCreate and setContentView to affect the layout.
        if(theme.equals("1")){
            setTheme(R.style.Dark_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        RelativeLayout kya=(RelativeLayout) findViewById(R.id.kya);
        if(theme.equals("1")) {
            kya.setBackgroundResource(R.color.coal);
        }
        ProgressBar bar = (ProgressBar) this.findViewById(R.id.p);
        Handler handler = new Handler();
        // The Handler is created on the main thread, so ProgressUpdater posts land there while the
        // counting runs on its own thread.
        Thread progressThread = new Thread(new ProgressTask(this, handler, bar));
        progressThread.start();
    }
    @Override
    public void onResume() {
        super.onResume();
        c_2 managers = (c_2) this.manager;
        // Repeats the check on every resume, acting on a different result value than onCreate.
        managers.a.a(managers.b.getPackageName()).a((d.d.a.c.a.d.a_2<a_2>) result -> {
            if (result.a == 3) {
                try {
                    c_2 updateManager = (c_2) manager;
                    updateManager.a(result, 1, Loading.this, 1);
                } catch (IntentSender.SendIntentException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Any result other than RESULT_OK, including a cancel, only shows a toast.
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "Update Failed..", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
