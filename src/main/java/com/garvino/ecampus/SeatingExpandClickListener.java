package com.garvino.ecampus;

import android.view.View;

/**
 * Calls toggle() on the activity's infoView whenever the course summary is tapped.
 */
public class SeatingExpandClickListener implements View.OnClickListener
{
    public final SeatingRowBuilder rowBuilder;
    public SeatingExpandClickListener(SeatingRowBuilder rowBuilder) {
    this.rowBuilder=rowBuilder;}
    @Override
    public void onClick(View v)
    {
        rowBuilder.bridge.arrangement.infoView.toggle();
    }
}
