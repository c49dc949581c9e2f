package com.garvino.ecampus;

import android.view.View;

public class ExpandClickListener implements View.OnClickListener {
    public final RevaluationParseTask parent;
    public ExpandClickListener(RevaluationParseTask parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(View v) {
        // Tapping the course list calls toggle() on the activity's infoText.
        parent.bridge.activity.infoText.toggle();
    }
}
