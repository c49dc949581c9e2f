package com.garvino.ecampus;

import android.view.View;

/**
 * Each click calls toggle() on courseInfoView, which HtmlParseTask assigns before attaching this.
 */
public class CourseInfoToggle implements View.OnClickListener {

    public final HtmlParseTask task;

    public CourseInfoToggle(HtmlParseTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {

        task.bridge.chromeClient.activity.courseInfoView.toggle();
    }

}
