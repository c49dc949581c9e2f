/*
 * Builds the results table from page HTML on the UI thread, where ResultsHtmlBridge posts it. run
 * scans the text from "Sem/Trim" to the next "</table>" with a two-state tag/text scanner, storing
 * each non-empty text piece in the activity's cells array. It then walks those cells as rows of
 * SEM, code, credit and mark, adding rows below a header row and summing grade points times
 * credits. At the end it writes gpa and the course list into the activity, fills the gpa and
 * course views and shows the save button. All results go straight into the Results fields, not
 * into return values.
 */
package com.garvino.ecampus;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

public class ResultsParseTask implements Runnable {
    public final ResultsHtmlBridge bridge;
    public final String html;

    public ResultsParseTask(ResultsHtmlBridge bridge, String html) {
        this.bridge = bridge;
        this.html = html;
    }

    @Override
    public void run() {
        // Shows the results layout and hides the spinner first; the no-table branch below hides
        // the layout again.
        bridge.resultsActivity.resultLayout.setVisibility(View.VISIBLE);
        ProgressBar pb = bridge.resultsActivity.findViewById(R.id.spin);
        pb.setVisibility(View.GONE);
        // inTag is the scanner state: 1 inside a tag, 0 in text between tags.
        int start = 0, end = 0, inTag = 1;
        TableRow row = new TableRow(bridge.resultsActivity);
        // Weight 1 lets the rows share the table width.
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
        row.setLayoutParams(rowParams);
        // Without "Sem/Trim" there is no results table. The error image replaces the layout, and
        // end = -1 skips both loops.
        start = html.indexOf("Sem/Trim");
        if (start == -1) {
            ImageView view = bridge.resultsActivity.findViewById(R.id.oops);
            view.setVisibility(View.VISIBLE);
            ProgressBar pb1 = bridge.resultsActivity.findViewById(R.id.spin);
            pb1.setVisibility(View.GONE);
            bridge.resultsActivity.resultLayout.setVisibility(View.GONE);
            end = -1;
        } else {
            // The four header cells share the data cells' size, gravity and left padding, but use
            // the header text colour.
            bridge.resultsActivity.cellView = new TextView(bridge.resultsActivity);
            bridge.resultsActivity.cellView.setTextColor(bridge.resultsActivity.headerTextColor);
            bridge.resultsActivity.cellView.setTextSize(18);
            bridge.resultsActivity.cellView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.resultsActivity.cellView.setPadding(bridge.padding, 0, 0, 0);
            bridge.resultsActivity.cellView.setText("SEM");
            row.addView(bridge.resultsActivity.cellView);
            bridge.resultsActivity.cellView = new TextView(bridge.resultsActivity);
            bridge.resultsActivity.cellView.setTextColor(bridge.resultsActivity.headerTextColor);
            bridge.resultsActivity.cellView.setTextSize(18);
            bridge.resultsActivity.cellView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.resultsActivity.cellView.setPadding(bridge.padding, 0, 0, 0);
            bridge.resultsActivity.cellView.setText("COURSE CODE");
            row.addView(bridge.resultsActivity.cellView);
            bridge.resultsActivity.cellView = new TextView(bridge.resultsActivity);
            bridge.resultsActivity.cellView.setTextColor(bridge.resultsActivity.headerTextColor);
            bridge.resultsActivity.cellView.setTextSize(18);
            bridge.resultsActivity.cellView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.resultsActivity.cellView.setPadding(bridge.padding, 0, 0, 0);
            bridge.resultsActivity.cellView.setText("CREDIT");
            row.addView(bridge.resultsActivity.cellView);
            bridge.resultsActivity.cellView = new TextView(bridge.resultsActivity);
            bridge.resultsActivity.cellView.setTextColor(bridge.resultsActivity.headerTextColor);
            bridge.resultsActivity.cellView.setTextSize(18);
            bridge.resultsActivity.cellView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.resultsActivity.cellView.setPadding(bridge.padding, 0, 0, 0);
            bridge.resultsActivity.cellView.setText("MARK");
            row.addView(bridge.resultsActivity.cellView);
            row.setPadding(bridge.padding, bridge.padding, bridge.padding, bridge.padding);
            row.setBackgroundColor(bridge.resultsActivity.headerBackgroundColor);
            row.setScrollContainer(true);
            // Index 0 keeps the header above the data rows, which are inserted at rowCount + 1.
            bridge.resultsActivity.resultTable.addView(row, 0);
            // The scan stops at the first "</table>" after "Sem/Trim". If there is none, end is
            // -1, nothing is collected, and with totalCredits still 0 the gpa text becomes "NaN"
            // from 0/0.
            end = html.indexOf("</table>", start);
        }
        System.out.println(start+" "+end);
        // Starting at start - 1 with inTag = 1 lets the '>' just before "Sem/Trim" switch to text
        // mode when the text directly follows a tag. "Sem/Trim" then becomes the first cell.
        int cellCount = 0, i = start - 1;
        boolean newline = false;
        bridge.resultsActivity.courseText = "";
        // collect the non-empty text between tags of the result table into cells
        while ((i < end) && (end != -1)) {
            if (inTag == 1) {
                // In tag mode, characters are ignored up to the next '>'.
                if (html.charAt(i) == '>') {
                    inTag = 0;
                }
            } else if (inTag == 0) {
                // A '<' closes the current text piece. For example, "<td> 4 </td>" yields "4", and
                // "<td>&nbsp;</td>" yields nothing.
                if (html.charAt(i) == '<') {
                    newline = false;
                    inTag = 1;
                    // &nbsp; is replaced before trimming, so text made only of &nbsp; ends up
                    // empty and is dropped.
                    bridge.resultsActivity.courseText = bridge.resultsActivity.courseText.replaceAll("&nbsp;", " ");
                    bridge.resultsActivity.courseText = bridge.resultsActivity.courseText.trim();
                    bridge.resultsActivity.courseText = bridge.resultsActivity.courseText.replaceAll("&amp;", "&");
                    if (bridge.resultsActivity.courseText.startsWith("\n", 0) || (bridge.resultsActivity.courseText.endsWith("\n")))
                        newline = true;
                    if ((newline == false) && (bridge.resultsActivity.courseText.length() > 0)) {
                        // cells has 150 slots, so a table with more than 150 non-empty pieces
                        // throws ArrayIndexOutOfBoundsException here.
                        bridge.resultsActivity.cells[cellCount] = bridge.resultsActivity.courseText;
                        System.out.println(cellCount + " <" + bridge.resultsActivity.courseText + ">");
                        cellCount++;
                    }
                    bridge.resultsActivity.courseText = "";
                } else {
                    // Text characters are appended one by one to courseText, which acts as the
                    // buffer until the next '<'.
                    bridge.resultsActivity.courseText = bridge.resultsActivity.courseText + html.charAt(i);
                }
            }
            i++;
        }
        // From here on, courseText is the course list shown in the info view and printed by
        // saveImage.
        bridge.resultsActivity.courseText = "Courses\n";

        // Counts cells that are six characters long and start with a number of 12 or more, such as
        // "19AB12". Cells like "Absent" throw and are skipped; the count is only printed.
        int courseCodeCount = 0;
        for (int h = 0; h < cellCount; h++) {
            try {
                if ((bridge.resultsActivity.cells[h].length() == 6) && (Integer.parseInt(bridge.resultsActivity.cells[h].substring(0, 2)) >= 12))
                    courseCodeCount++;
            } catch (Exception e) {
            }
        }
        System.out.println(courseCodeCount);
        // total is the sum of grade points times credits. failed turns -1 on any fail or absence,
        // and rowCount is the number of data rows added.
        double total = 0;
        int column = 0, failed = 0, rowCount = 0;
        TableRow tr = new TableRow(bridge.resultsActivity);
        tr.setLayoutParams(rowParams);
        i = 0;
        column = 0;
        while (i < cellCount) {
            // i += 5 plus the i++ at the loop's end moves past "Sem/Trim" and the five cells after
            // it.
            if (bridge.resultsActivity.cells[i].equals("Sem/Trim")) i += 5;
            else {
                bridge.resultsActivity.cellView = new TextView(bridge.resultsActivity);
                bridge.resultsActivity.cellView.setScrollContainer(true);
                bridge.resultsActivity.cellView.setTextColor(bridge.resultsActivity.rowTextColor);
                // column is 0 SEM, 1 code, 2 credit, 3 mark. The credit therefore sits in
                // the cell just before the mark.
                if (column == 3) {
                    int grades = 0, credits = 0;
                    // "Absent" and "Completed" carry no grade points, so they add no credits
                    // either.
                    if (bridge.resultsActivity.cells[i].equals("Absent") || bridge.resultsActivity.cells[i].equals("Completed"))
                        grades = 0;
                    else {
                        System.out.println(bridge.resultsActivity.cells[i]);
                        try {
                            // Grade points are the text before the first space, so "9    A" gives
                            // 9. Credits are added only when there are points, so a Completed
                            // course or an unreadable mark stays out of the average.
                            grades = Integer.parseInt(bridge.resultsActivity.cells[i].substring(0, bridge.resultsActivity.cells[i].indexOf(" ")));
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // cells[i - 1] is the credit cell, because column 2 is always the cell
                        // just before the mark.
                        credits = grades > 0 ? Integer.parseInt(bridge.resultsActivity.cells[i - 1]) : 0;
                    } catch (Exception e) {
                    }
                    bridge.resultsActivity.totalCredits += credits;
                    bridge.resultsActivity.totalGrades += grades;
                    // For "9    A" with credit "4", grades is 9, credits is 4 and total grows by
                    // 36.
                    total += grades * credits;
                    // A fail or absence shows a red "RA" and sets failed, which turns gpa into
                    // "Nil".
                    if (bridge.resultsActivity.cells[i].equals("0    F") || bridge.resultsActivity.cells[i].equals("Absent")) {
                        bridge.resultsActivity.cellView.setText("RA");
                        bridge.resultsActivity.cellView.setTextColor(bridge.resultsActivity.getResources().getColor(R.color.red));
                        failed = -1;
                    } else {
                        // replace pairs spaces from the left without overlap, so "9    A" with
                        // four spaces shows as "9  A".
                        bridge.resultsActivity.cellView.setText(bridge.resultsActivity.cells[i].replace("  ", " "));
                        bridge.resultsActivity.cellView.setTextColor(bridge.resultsActivity.getResources().getColor(R.color.green));
                    }
                } else {
                    bridge.resultsActivity.cellView.setText(bridge.resultsActivity.cells[i]);
                }
                if (column == 1) {
                    // ++i takes the cell right after the code into the course list only. That cell
                    // is not shown, so the credit column reads the cell after it. Cells "1",
                    // "19AB12", "X", "4", "9    A" give the row 1 | 19AB12 | 4 | 9 A and the line
                    // "> 19AB12 - X".
                    bridge.resultsActivity.courseText += "> " + bridge.resultsActivity.cells[i] + " - " + bridge.resultsActivity.cells[++i] + "\n";
                }
                bridge.resultsActivity.cellView.setTextSize(18);
                bridge.resultsActivity.cellView.setGravity(Gravity.CENTER_HORIZONTAL);
                bridge.resultsActivity.cellView.setPadding(bridge.padding, 0, 0, 0);
                tr.addView(bridge.resultsActivity.cellView);
                column++;
                // After four columns the row is finished and inserted below the header and the
                // earlier rows.
                if (column == 4) {
                    tr.setGravity(Gravity.CENTER_HORIZONTAL);
                    tr.setPadding(bridge.padding, bridge.padding, bridge.padding, bridge.padding);
                    tr.setBackgroundColor(bridge.resultsActivity.rowBackgroundColor);
                    tr.setScrollContainer(true);
                    bridge.resultsActivity.resultTable.addView(tr, rowCount + 1);
                    rowCount++;
                    // This i++, together with the one at the loop's end, skips the single cell
                    // that follows each mark.
                    i++;
                    tr = new TableRow(bridge.resultsActivity);
                    tr.setLayoutParams(rowParams);
                    column = 0;
                    // When i is cellCount-1, cells[i + 1] would lie past the collected cells.
                    if (i != (cellCount - 1)) {
                        try {
                            // A six-character cell starting with a number of 12 or more is taken
                            // as a course code. The next row then lacks a SEM cell, so an
                            // invisible placeholder fills the SEM column and column starts at 1.
                            if ((bridge.resultsActivity.cells[i + 1].length() == 6) && (Integer.parseInt(bridge.resultsActivity.cells[i + 1].substring(0, 2)) >= 12)) {
                                bridge.resultsActivity.cellView = new TextView(bridge.resultsActivity);
                                bridge.resultsActivity.cellView.setScrollContainer(true);
                                bridge.resultsActivity.cellView.setVisibility(View.INVISIBLE);
                                bridge.resultsActivity.cellView.setGravity(Gravity.CENTER_HORIZONTAL);
                                bridge.resultsActivity.cellView.setPadding(bridge.padding, 0, 0, 0);
                                tr.addView(bridge.resultsActivity.cellView);
                                // Starting at 1 makes the next cell fill the course code column.
                                column = 1;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            i++;
        }
        // start is -1 only when the page had no "Sem/Trim"; the no-table branch then already
        // showed the error image.
        if (start != -1) {
            bridge.resultsActivity.resultLayout.setVisibility(View.VISIBLE);
            if (failed == -1) bridge.resultsActivity.gpa = "Nil";
            else {
                // Cut to 4 characters, not rounded: total 313 over 40 credits gives 7.825, shown
                // as "7.82".
                bridge.resultsActivity.gpa = String.valueOf(total / bridge.resultsActivity.totalCredits);
                if (bridge.resultsActivity.gpa.length() >= 4) bridge.resultsActivity.gpa = bridge.resultsActivity.gpa.substring(0, 4);
            }
            // cellView is reused to point at the layout's gpa view.
            bridge.resultsActivity.cellView = bridge.resultsActivity.findViewById(R.id.gpa);
            bridge.resultsActivity.cellView.setScrollContainer(true);
            bridge.resultsActivity.cellView.setText(bridge.resultsActivity.gpa);
            bridge.resultsActivity.infoView = bridge.resultsActivity.findViewById(R.id.rescinfo);
            bridge.resultsActivity.infoView.setText(bridge.resultsActivity.courseText);
            // Tapping the course list expands or collapses it.
            bridge.resultsActivity.infoView.setOnClickListener(new ResultsToggleClickListener(this));
            Button save = bridge.resultsActivity.findViewById(R.id.save);
            // The save button appears only here, after courseText holds the course list that
            // saveImage prints.
            save.setVisibility(View.VISIBLE);
            System.out.println(bridge.resultsActivity.courseText);
        }
    }
}
