package com.garvino.ecampus;

import android.view.View;

/**
 * Each click calls toggle() on timingsInfoView, which CaTTParseTask assigns before attaching this.
 */
public class TimingsInfoToggle implements View.OnClickListener {

    public final CaTTParseTask task;

    public TimingsInfoToggle(CaTTParseTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {

        task.bridge.chromeClient.activity.timingsInfoView.toggle();
    }

}
