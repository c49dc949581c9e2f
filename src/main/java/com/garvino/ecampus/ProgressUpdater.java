/*
 * Runs on the main thread through the task's Handler and copies the shared progress count onto the
 * bar.
 */
package com.garvino.ecampus;

public class ProgressUpdater implements Runnable {
    public final ProgressTask task;

    public ProgressUpdater(ProgressTask task) {
        this.task=task;
    }

    @Override
    public void run() {
        task.bar.setProgress(task.loading.progress);
    }
}
