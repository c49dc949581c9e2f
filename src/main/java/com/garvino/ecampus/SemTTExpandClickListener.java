package com.garvino.ecampus;

import android.view.View;

/**
 * Forwards clicks on the course list to toggle() on the activity's expandableInfo.
 */
public class SemTTExpandClickListener implements View.OnClickListener {

    public final SemTTRowBuilder builder;

    public SemTTExpandClickListener(SemTTRowBuilder builder) {
        this.builder = builder;
    }
    @Override
    public void onClick(View v) {
        builder.bridge.timetable.expandableInfo.toggle();
    }
}
