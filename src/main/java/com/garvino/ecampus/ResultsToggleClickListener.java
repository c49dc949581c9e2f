package com.garvino.ecampus;

import android.view.View;

/**
 * Set on the course list view by ResultsParseTask and reaches it through the task's bridge.
 */
public class ResultsToggleClickListener implements View.OnClickListener {
    public final ResultsParseTask task;
    public ResultsToggleClickListener(ResultsParseTask task){this.task = task;}
    @Override
    public void onClick(View v) {
        task.bridge.resultsActivity.infoView.toggle();
    }
}
