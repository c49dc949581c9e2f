/*
 * Splash screen that checks for an app update and then moves on to Login. onCreate asks the update
 * manager for update info and starts an immediate update flow when one is available and allowed.
 * It also applies the saved theme and starts a ProgressTask thread, which advances the progress
 * bar through a main-thread Handler. onResume restarts an immediate update that is already in
 * progress, and onActivityResult handles request code 1, which both flows use.
 */
package com.garvino.ecampus;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class Loading extends AppCompatActivity {
    public int progress=10;
    public AppUpdateManager manager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept in a field because onResume also queries it.
        manager = AppUpdateManagerFactory.create(this);
        manager.getAppUpdateInfo().addOnSuccessListener(result -> {
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Only immediate updates are started; an update that allows only flexible installs
                // is ignored.
                if (result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        manager.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, Loading.this, 1);
                    } catch (IntentSender.SendIntentException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        //THEME INITIAL SETUP
        SharedPreferences preferences=getSharedPreferences("login",MODE_PRIVATE);
        String theme=preferences.getString("theme","-1");
        // Applied before super.onCreate and setContentView so the layout inflates with the dark
        // style.
        if(theme.equals("1")){
            setTheme(R.style.Dark_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        RelativeLayout loadingLayout=findViewById(R.id.kya);
        if(theme.equals("1")) {
            loadingLayout.setBackgroundResource(R.color.coal);
        }
        ProgressBar bar = this.findViewById(R.id.p);
        // Created on the main thread, so the runnables ProgressTask posts to it run there and can
        // touch the bar.
        Handler handler = new Handler();
        Thread progressThread = new Thread(new ProgressTask(this, handler, bar));
        progressThread.start();
    }
    @Override
    public void onResume() {
        super.onResume();
        manager.getAppUpdateInfo().addOnSuccessListener(result -> {
            // Brings back the full-screen update if the user left it while it was installing.
            if (result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    manager.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, Loading.this, 1);
                } catch (IntentSender.SendIntentException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Any result other than OK, including a cancel, shows a failure toast.
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "Update Failed..", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
