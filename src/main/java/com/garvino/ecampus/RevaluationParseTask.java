/*
 * Turns the HTML of the revaluation result page into rows of a four-column table (SEM, COURSE
 * CODE, MARK, RESULT) inside the activity's result table. It also fills an expandable course list
 * and can add a fee notice. run() finds the table that holds "Sem/Trim" and adds a header row. It
 * then strips the tags up to that table's closing tag, leaving a flat list of text cells in
 * activity.cells. Finally it walks those cells and lays out four TextViews per row. Every view is
 * built and changed through bridge.activity, so run() needs the thread that owns that activity's
 * views.
 */
package com.garvino.ecampus;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Pairs one page's HTML with the bridge: the bridge's activity receives every view built here, and
 * its padding sizes each cell and row.
 */
public class RevaluationParseTask implements Runnable {
    public final RevaluationHtmlBridge bridge;
    public final String html;
    public RevaluationParseTask(RevaluationHtmlBridge bridge, String html) {
        this.bridge = bridge;
        this.html = html;
    }
    @Override
    public void run() {
        String suppFeeText;

        TableRow row = new TableRow(bridge.activity);
        // The header row and every data row share this one weight-1 layout.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        row.setLayoutParams(lp);

        // start is where "Sem/Trim" begins and end is where the table's closing tag begins.
        // suppfee first holds a position in the page and is later set to 0 as a grade-change flag.
        int start, end, suppfee;
        start = html.indexOf("Sem/Trim");
        LinearLayout noteLayout = bridge.activity.findViewById(R.id.ll);
        // Without "Sem/Trim" there is no result table. Every index is set to -1, so the scan
        // loop's end != -1 test skips it, count stays 0, no rows are built and the final block is
        // skipped.
        if (start == -1) {
            bridge.activity.findViewById(R.id.oops).setVisibility(View.VISIBLE);
            bridge.activity.findViewById(R.id.spin).setVisibility(View.GONE);
            bridge.activity.resultLayout.setVisibility(View.GONE);
            suppFeeText = "";
            start = end = suppfee = -1;
        } else {
            // The text between the '>' after this id and the next '<' becomes suppFeeText, the
            // value quoted in the fee notice.
            suppfee = html.indexOf("lblsuppfeesext");
            suppFeeText = "";
            if (suppfee != -1) {
                int e;
                // Example: for 'lblsuppfeesext">ABC</span>', suppfee moves to the 'A' after '>'
                // and e stops at '<', giving "ABC".
                suppfee = html.indexOf(">", suppfee) + 1;
                e = html.indexOf("<", suppfee);
                suppFeeText = html.substring(suppfee, e);
            }

            // Each header cell reuses the activity's textView field as scratch, so afterwards that
            // field refers only to the last view created.
            bridge.activity.textView = new TextView(bridge.activity);
            bridge.activity.textView.setTextColor(bridge.activity.whiteColor);
            bridge.activity.textView.setTextSize(18);
            bridge.activity.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.activity.textView.setPadding(bridge.padding, 0, 0, 0);
            bridge.activity.textView.setText("SEM");
            row.addView(bridge.activity.textView);
            bridge.activity.textView = new TextView(bridge.activity);
            bridge.activity.textView.setTextColor(bridge.activity.whiteColor);
            bridge.activity.textView.setTextSize(18);
            bridge.activity.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.activity.textView.setPadding(bridge.padding, 0, 0, 0);
            bridge.activity.textView.setText("COURSE CODE");
            row.addView(bridge.activity.textView);
            bridge.activity.textView = new TextView(bridge.activity);
            bridge.activity.textView.setTextColor(bridge.activity.whiteColor);
            bridge.activity.textView.setTextSize(18);
            bridge.activity.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.activity.textView.setPadding(bridge.padding, 0, 0, 0);
            bridge.activity.textView.setText("MARK");
            row.addView(bridge.activity.textView);
            bridge.activity.textView = new TextView(bridge.activity);
            bridge.activity.textView.setTextColor(bridge.activity.whiteColor);
            bridge.activity.textView.setTextSize(18);
            bridge.activity.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.activity.textView.setPadding(bridge.padding, 0, 0, 0);
            bridge.activity.textView.setText("RESULT");
            row.addView(bridge.activity.textView);
            row.setPadding(bridge.padding, bridge.padding, bridge.padding, bridge.padding);
            row.setBackgroundColor(bridge.activity.headerBgColor);
            row.setScrollContainer(true);
            // Index 0 puts the header above the data rows, which are inserted from index 1 through
            // recordcount.
            bridge.activity.resultTable.addView(row, 0);

            // The scan below is bounded by this table's closing tag. If that tag is missing, end
            // is -1 and no cells are read.
            end = html.indexOf("</table>", start);
        }
        System.out.println(start + " " + end);
        String element = new String();
        int i, count;
        boolean isTag;
        count = 0;
        isTag = true;
        // isTag starts true and the scan starts one character before "Sem/Trim". When that
        // character is the '>' of the enclosing tag, collection begins exactly at "Sem/Trim". Text
        // between a '>' and the next '<' builds up in element and is stored when the '<' is
        // reached.
        for (i = start - 1; i < end && end != -1; i++) {
            if (isTag && html.charAt(i) == '>') {
                isTag = false;
                continue;
            }
            if (isTag)
                continue;
            if (html.charAt(i) == '<') {
                isTag = true;
                // &nbsp; becomes a space before trim, so it is trimmed too. &amp; is decoded last,
                // so "&amp;nbsp;" stays "&nbsp;". Runs that trim to empty are dropped.
                element = element.replaceAll("&nbsp;", " ").trim().replaceAll("&amp;", "&");
                boolean done = element.startsWith("\n", 0) || element.endsWith("\n");
                if (!done && element.length() > 0) {
                    // Only cells 0 to count-1 come from this page, and every later loop stops at
                    // count.
                    bridge.activity.cells[count++] = element;
                    System.out.println(count - 1 + " <" + element + ">");
                    done = true;
                }
                if (done) {
                    isTag = true;
                    element = "";
                }
            } else
                element += html.charAt(i);
        }

        // A cell counts as a course code when it is exactly six characters and its first two
        // characters parse to 12 or more. "15AB01" counts; "11AB01" gives 11 and does not. A
        // non-numeric prefix throws and the cell is skipped. The total is only printed.
        int courseCodeCount = 0;
        for (i = 0; i < count; i++) {
            try {
                if (bridge.activity.cells[i].length() == 6 && Integer.parseInt(bridge.activity.cells[i].substring(0, 2)) >= 12)
                    courseCodeCount++;
            } catch (Exception e) {
                continue;
            }
        }

        System.out.println(courseCodeCount);

        TableRow dataRow = new TableRow(bridge.activity);
        dataRow.setLayoutParams(lp);
        // column is the next slot (0 to 3) in the row being built, and recordcount is the table
        // index for the next finished row.
        int column = 0, recordcount = 1;
        String courses = "Courses\n";
        for (i = 0; i < count; ++i) {
            // "Sem/Trim" and the four cells after it are the page's own header. i += 4 plus the
            // loop's ++i skips all five, since the header row already exists.
            if (bridge.activity.cells[i].equals("Sem/Trim")) {
                i += 4;
                continue;
            }
            bridge.activity.textView = new TextView(bridge.activity);
            bridge.activity.textView.setScrollContainer(true);
            bridge.activity.textView.setTextColor(bridge.activity.blackColor);
            // Column 3 is RESULT: "Grade Change" is shown in green and sets the flag, and any
            // other value is red.
            if (column == 3) {
                if (bridge.activity.cells[i].equals("Grade Change")) {
                    bridge.activity.textView.setText(bridge.activity.cells[i]);
                    bridge.activity.textView.setTextColor(bridge.activity.getResources().getColor(R.color.green));
                    // 0 marks a grade change, which shows the fee notice below
                    suppfee = 0;
                } else {
                    bridge.activity.textView.setText(bridge.activity.cells[i]);
                    bridge.activity.textView.setTextColor(bridge.activity.getResources().getColor(R.color.red));
                }
            } else
                bridge.activity.textView.setText(bridge.activity.cells[i]);
            // At COURSE CODE the following cell is read too and then skipped by ++i, so it never
            // gets its own column. Cells "15AB01", "Title" add "> 15AB01 - Title", and the next
            // cell goes under MARK.
            if (column == 1) {
                courses += "> " + bridge.activity.cells[i] + " - " + bridge.activity.cells[++i] + "\n";
            }
            bridge.activity.textView.setTextSize(18);
            bridge.activity.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.activity.textView.setPadding(bridge.padding, 0, 0, 0);
            dataRow.addView(bridge.activity.textView);
            column++;
            // After four views the row is added and a new one is started. Cells left over at the
            // end that fill fewer than four views are never added.
            if (column == 4) {
                dataRow.setGravity(Gravity.CENTER_HORIZONTAL);
                dataRow.setPadding(bridge.padding, bridge.padding, bridge.padding, bridge.padding);
                dataRow.setBackgroundColor(bridge.activity.bgColor);
                dataRow.setScrollContainer(true);
                bridge.activity.resultTable.addView(dataRow, recordcount++);
                dataRow = new TableRow(bridge.activity);
                dataRow.setLayoutParams(lp);
                column = 0;
                // When the row ended on the last cell, nothing follows to inspect.
                if (i == count - 1)
                    break;
                try {
                    // If the next cell is six characters starting with a number of at least 12, it
                    // is a course code with no SEM cell, so the next row gets an invisible SEM cell.
                    // Its first value then lands under COURSE CODE.
                    if (bridge.activity.cells[i + 1].length() == 6 && Integer.parseInt(bridge.activity.cells[i + 1].substring(0, 2)) >= 12) {
                        bridge.activity.textView = new TextView(bridge.activity);
                        bridge.activity.textView.setScrollContainer(true);
                        bridge.activity.textView.setVisibility(View.INVISIBLE);
                        bridge.activity.textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        bridge.activity.textView.setPadding(bridge.padding, 0, 0, 0);
                        dataRow.addView(bridge.activity.textView);
                        column = 1;
                    }
                } catch (Exception e) {
                    // A next cell that is shorter, non-numeric or absent makes the parse throw, so
                    // the next row starts at column 0 with a SEM value.
                    continue;
                }
            }
        }
        // Reached with a found table only. It swaps the spinner for the results and fills
        // infoText, which the click listener toggles.
        if (start != -1) {
            bridge.activity.findViewById(R.id.oops).setVisibility(View.GONE);
            bridge.activity.findViewById(R.id.spin).setVisibility(View.GONE);
            bridge.activity.resultLayout.setVisibility(View.VISIBLE);
            bridge.activity.infoText = bridge.activity.findViewById(R.id.rescinfo);
            bridge.activity.infoText.setText(courses);
            bridge.activity.infoText.setVisibility(View.VISIBLE);
            bridge.activity.infoText.setOnClickListener(new RevaluationExpandClickListener(this));
            bridge.activity.textView = new TextView(bridge.activity);
            bridge.activity.textView.setScrollContainer(true);
            bridge.activity.textView.setTextColor(bridge.activity.getResources().getColor(R.color.green));
            bridge.activity.textView.setTextSize(14);
            bridge.activity.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.activity.textView.setPadding(bridge.padding, 0, 0, 0);
            // suppfee is 0 only after a "Grade Change" result, because a found fee label leaves it
            // at 1 or more and a missing one leaves -1. The green note is built in every case but
            // is added only then.
            if (suppfee == 0) {
                bridge.activity.textView.setText(" Collect a part of Revaluation fee from the COE from " + suppFeeText);
                noteLayout.addView(bridge.activity.textView);
            }
        }
    }
}
