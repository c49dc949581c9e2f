/*
 * Builds the timetable views from one page's HTML on the UI thread. It finds the text between the
 * first "Sem" after "Programme" and the last slot timing, and strips tags to collect the non-empty
 * texts into the activity's cells array. All but the last six cells become four-column rows and a
 * course list, and the last six become a timings list. When the markers are missing, it shows the
 * oops image and hides the content instead.
 */
package com.garvino.ecampus;

import android.view.Gravity;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

public class CaTTParseTask implements Runnable {

    public final CaTTHtmlBridge bridge;
    public final String html;

    public CaTTParseTask(CaTTHtmlBridge bridge, String html) {
        this.bridge = bridge;
        this.html = html;
    }

    @Override
    public void run() {

        TableRow row;
        TableRow.LayoutParams params;

        // Header row; params, with weight 1, are reused for every row built below.
        row = new TableRow(bridge.chromeClient.activity);
        params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
        row.setLayoutParams(params);

        // the timetable starts at the first "Sem" after "Programme"
        int i = html.indexOf("Programme");
        // If "Programme" is missing, i is -1 and indexOf treats that as 0, so the search for "Sem"
        // starts at the top of the page.
        i = html.indexOf("Sem", i);
        int j;

        // No "Sem", or no last timing entry after it, means no timetable. The oops image is shown
        // and j is left at -1, so no cells are read and cellCount stays 0.
        if(i==-1 || html.indexOf("F2: 05:20 PM - 06:30 PM",i)==-1)
        {
            bridge.chromeClient.activity.findViewById(R.id.spin).setVisibility(View.GONE);
            bridge.chromeClient.activity.contentLayout.setVisibility(View.GONE);
            bridge.chromeClient.activity.findViewById(R.id.oops).setVisibility(View.VISIBLE);
            j=-1;
        }

        else
        {
            // These four fixed cells form the header row; the page's own "Sem" heading cells are
            // skipped in the row loop.
            bridge.chromeClient.activity.currentCell = new TextView(bridge.chromeClient.activity);
            bridge.chromeClient.activity.currentCell.setTextColor(bridge.chromeClient.activity.colorWhite);
            bridge.chromeClient.activity.currentCell.setTextSize(18);
            bridge.chromeClient.activity.currentCell.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.chromeClient.activity.currentCell.setPadding(bridge.chromeClient.padding, 0, 0, 0);
            bridge.chromeClient.activity.currentCell.setText("SEM");
            row.addView(bridge.chromeClient.activity.currentCell);

            bridge.chromeClient.activity.currentCell = new TextView(bridge.chromeClient.activity);
            bridge.chromeClient.activity.currentCell.setTextColor(bridge.chromeClient.activity.colorWhite);
            bridge.chromeClient.activity.currentCell.setTextSize(18);
            bridge.chromeClient.activity.currentCell.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.chromeClient.activity.currentCell.setPadding(bridge.chromeClient.padding, 0, 0, 0);
            bridge.chromeClient.activity.currentCell.setText("COURSE CODE");
            row.addView(bridge.chromeClient.activity.currentCell);

            bridge.chromeClient.activity.currentCell = new TextView(bridge.chromeClient.activity);
            bridge.chromeClient.activity.currentCell.setTextColor(bridge.chromeClient.activity.colorWhite);
            bridge.chromeClient.activity.currentCell.setTextSize(18);
            bridge.chromeClient.activity.currentCell.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.chromeClient.activity.currentCell.setPadding(bridge.chromeClient.padding, 0, 0, 0);
            bridge.chromeClient.activity.currentCell.setText("DATE");
            row.addView(bridge.chromeClient.activity.currentCell);

            bridge.chromeClient.activity.currentCell = new TextView(bridge.chromeClient.activity);
            bridge.chromeClient.activity.currentCell.setTextColor(bridge.chromeClient.activity.colorWhite);
            bridge.chromeClient.activity.currentCell.setTextSize(18);
            bridge.chromeClient.activity.currentCell.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.chromeClient.activity.currentCell.setPadding(bridge.chromeClient.padding, 0, 0, 0);
            bridge.chromeClient.activity.currentCell.setText("SLOT");
            row.addView(bridge.chromeClient.activity.currentCell);

            row.setPadding(bridge.chromeClient.padding, bridge.chromeClient.padding, bridge.chromeClient.padding, bridge.chromeClient.padding);
            row.setBackgroundColor(bridge.chromeClient.activity.headerColor);
            row.setScrollContainer(true);
            // Index 0 keeps the header above the course rows, which are inserted from index 1.
            bridge.chromeClient.activity.timetable.addView(row, 0);

            // end of the last timing entry
            j=html.indexOf("F2: 05:20 PM - 06:30 PM",i)+25;
        }

        System.out.println(i+" "+j);

        boolean inTag=true;
        String text=new String();

        // Starting one character before "Sem" lets the '>' that precedes it end the skip, so "Sem"
        // becomes cell 0. When nothing was found, i is -1 and k is -2, which is below j, so the
        // j!=-1 check is what stops the loop.
        int k=i-1,cellCount=0;

        // collect the non-empty text between tags into cells
        while(k<j&&j!=-1)
        {

            // While inTag is true, characters are skipped up to the next '>'. After it, they
            // are gathered until the next '<' closes the cell.
            if(inTag&&html.charAt(k)=='>')
            {
                inTag=false;
            }

            else if(!inTag)
            {

                if(html.charAt(k)=='<')
                {

                    // &nbsp; is replaced before trimming, so cells made only of spaces become
                    // empty and are dropped.
                    text=text.replaceAll("&nbsp;"," ").trim().replaceAll("&amp;", "&");

                    boolean newline=false;
                    if(text.startsWith("\n", 0) || text.endsWith("\n")) {
                        newline = true;
                    }

                    if(!newline)
                    {
                        if(text.length()!=0)
                        {

                            bridge.chromeClient.activity.cells[cellCount] = text;
                            // cellCount is both the number stored so far and the next free index;
                            // the print logs the cell and advances it.
                            System.out.println(cellCount++ +" <"+text+">");

                        }
                    }

                    // After a '<' the scanner skips again until the tag's '>'; a '<' met while
                    // skipping is ignored, and a '>' met while gathering is kept as text.
                    inTag=true;
                    text="";
                }

                else
                {
                    text += html.charAt(k);
                }

            }

            k++;
        }

        // Counts six-character cells whose first two characters parse to 12 or more; "AB1234"
        // throws in parseInt and is passed over by the empty catch. The count is only printed.
        int courseCodeCount=0;

        for(int m = 0; m<(cellCount); m++){

            String s=bridge.chromeClient.activity.cells[m];

            try {
                if (s.length()==6&&Integer.parseInt(s.substring(0,2))>=12) {
                    courseCodeCount++;
                }

            } catch(Exception ignored){}
        }

        System.out.println(courseCodeCount);

        row = new TableRow(bridge.chromeClient.activity);
        row.setLayoutParams(params);
        // i is reused as the next insert position, just below the header.
        i=1;

        int column=0;
        // Gains one line per course row, from the column-1 cell and the cell stepped over before
        // column 2.
        String courses="Courses\n";

        // all but the last six cells are course rows of four columns
        for(k=0;k<cellCount-6;k++) {

            // The "Sem" cell and the four after it are skipped: k+=4 plus the loop's k++ moves
            // past five cells. With cellCount 0 the bound is -6, so nothing runs.
            if(bridge.chromeClient.activity.cells[k].equals("Sem")) {
                k+=4;
                continue;
            }

            bridge.chromeClient.activity.currentCell = new TextView(bridge.chromeClient.activity);
            bridge.chromeClient.activity.currentCell.setScrollContainer(true);
            bridge.chromeClient.activity.currentCell.setTextColor(bridge.chromeClient.activity.colorBlack);

            // Each course row uses five cells: for a,b,c,d,e the row shows a, b, d, e, because
            // column 2 first steps past c, and courses gains "> b - c".
            if(column==2) {
                k++;
            }

            bridge.chromeClient.activity.currentCell.setText(bridge.chromeClient.activity.cells[k]);

            if(column==1) {
                courses+="> "+bridge.chromeClient.activity.cells[k]+" - ";
            }
            else if(column==2) {
                courses+=bridge.chromeClient.activity.cells[k-1]+"\n";
            }

            bridge.chromeClient.activity.currentCell.setTextSize(18);
            bridge.chromeClient.activity.currentCell.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.chromeClient.activity.currentCell.setPadding(bridge.chromeClient.padding, 0, 0, 0);
            row.addView(bridge.chromeClient.activity.currentCell);

            // The post-increment compares the old value, so a row is finished on its fourth cell
            // and column restarts at 0; a row still short of four cells when the loop ends is
            // never added.
            if (column++ == 3)
            {
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                row.setPadding(bridge.chromeClient.padding, bridge.chromeClient.padding, bridge.chromeClient.padding, bridge.chromeClient.padding);
                row.setBackgroundColor(bridge.chromeClient.activity.bgColor);

                row.setScrollContainer(true);
                bridge.chromeClient.activity.timetable.addView(row, i++);
                column=0;

                row = new TableRow(bridge.chromeClient.activity);
                row.setLayoutParams(params);
            }

        }

        // Skipped when no timetable was found, so the timings and info views are left untouched.
        if(j!=-1) {

            // the last six cells hold the slot timings
            String timings="Timings\n";

            // Each of the last six cells becomes one "> " line.
            for(int x=cellCount-6;x<cellCount;x++) { timings+="> "+bridge.chromeClient.activity.cells[x]+"\n"; }

            bridge.chromeClient.activity.findViewById(R.id.spin).setVisibility(View.GONE);

            bridge.chromeClient.activity.courseInfoView=bridge.chromeClient.activity.findViewById(R.id.cacinfo);
            bridge.chromeClient.activity.courseInfoView.setText(courses);
            bridge.chromeClient.activity.courseInfoView.setVisibility(View.VISIBLE);
            // The listener reaches courseInfoView through this task on every click, so the view is
            // assigned first.
            bridge.chromeClient.activity.courseInfoView.setOnClickListener(new CourseInfoToggle(this));

            // The cells already hold "&nbsp;&nbsp;&nbsp;&nbsp; " as five spaces.
            timings = timings.replace("     ", "\n");
            bridge.chromeClient.activity.timingsInfoView=bridge.chromeClient.activity.findViewById(R.id.cacinfo1);
            bridge.chromeClient.activity.timingsInfoView.setText(timings);
            bridge.chromeClient.activity.timingsInfoView.setVisibility(View.VISIBLE);
            bridge.chromeClient.activity.timingsInfoView.setOnClickListener(new TimingsInfoToggle(this));

            // Shown last, after both info views are filled.
            bridge.chromeClient.activity.contentLayout.setVisibility(View.VISIBLE);

        }
    }
}
