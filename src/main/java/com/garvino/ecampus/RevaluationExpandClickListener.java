package com.garvino.ecampus;

import android.view.View;

public class RevaluationExpandClickListener implements View.OnClickListener {
    public final RevaluationParseTask parent;
    public RevaluationExpandClickListener(RevaluationParseTask parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(View v) {
        // Tapping the course list calls toggle() on the activity's infoText.
        parent.bridge.activity.infoText.toggle();
    }
}
