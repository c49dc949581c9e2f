package com.garvino.ecampus;

import android.view.View;

/**
 * Each click calls toggle() on courseInfoView, which CaTTParseTask assigns before attaching this.
 */
public class CourseInfoToggle implements View.OnClickListener {

    public final CaTTParseTask task;

    public CourseInfoToggle(CaTTParseTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {

        task.bridge.chromeClient.activity.courseInfoView.toggle();
    }

}
