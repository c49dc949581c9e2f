package com.garvino.ecampus;

import android.view.View;

/**
 * Each click calls toggle() on timingsInfoView, which HtmlParseTask assigns before attaching this.
 */
public class TimingsInfoToggle implements View.OnClickListener {

    public final HtmlParseTask task;

    public TimingsInfoToggle(HtmlParseTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {

        task.bridge.chromeClient.activity.timingsInfoView.toggle();
    }

}
