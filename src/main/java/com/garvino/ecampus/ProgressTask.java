package com.garvino.ecampus;

import android.content.Intent;
import android.os.Handler;
import android.widget.ProgressBar;

public class ProgressTask implements Runnable {
    public final Loading loading;
    public final Handler handler;
    public final ProgressBar bar;

    public ProgressTask(Loading loading,Handler handler,ProgressBar bar) {
        this.loading=loading;
        this.handler=handler;
        this.bar=bar;
    }

    @Override
    public void run() {
        // From 10, progress goes up 10 every 200 ms and reaches 100 after nine steps, about 1.8 s.
        // Login is started once, when the count reaches 100.
        while (loading.progress < 100) {
            loading.progress += 10;
            handler.post(new ProgressUpdater(this));
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(loading.progress==100)
                loading.startActivity(new Intent(loading, Login.class));
        }
    }
}
