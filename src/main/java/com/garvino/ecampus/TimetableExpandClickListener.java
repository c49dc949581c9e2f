package com.garvino.ecampus;

import android.view.View;

/**
 * Forwards clicks on the course list to c() on the activity's expandableInfo.
 */
public class ExpandClickListener implements View.OnClickListener {

    public final TimetableRowBuilder builder;

    public ExpandClickListener(TimetableRowBuilder builder) {
        this.builder = builder;
    }
    @Override
    public void onClick(View v) {
        builder.bridge.timetable.expandableInfo.c();
    }
}
