/*
 * Turns the fee page's HTML into rows of the activity's fee table, running on the UI thread. It
 * finds the fee header and collects each non-blank text run between tags, from there up to the
 * next "script", into the activity's cells array. It then lays the cells out two per row below a
 * FEE/AMOUNT header row and ends with a TOTAL row. The cells after the body are searched for a fee
 * collection note, which is shown in a separate view. When no header is found, it shows the oops
 * view and hides the fee layout instead.
 */
package com.garvino.ecampus;

import android.view.Gravity;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;

public class FeeTableBuilder implements Runnable {
    public final FeeTableBridge bridge;
    public final String html;

    public FeeTableBuilder(FeeTableBridge bridge,String html) {
        this.bridge=bridge;
        this.html=html;
    }
    @Override
    public void run() {
        TableRow row = new TableRow(this.bridge.feeStructure);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        row.setLayoutParams(params);
        // The first choice is a text node that is exactly "HEAD". j and k mark the note block,
        // from its id to the first "AMOUNT".
        int i = html.indexOf(">HEAD<");
        int j = html.indexOf("id=\"TbOpenNote\""), k = html.indexOf("AMOUNT");
        if(i==-1) {
            // Look for a HEAD that is not inside the note block
            do {
                // Starting from i = -1, each search begins one past the last hit and skips hits
                // inside the note block. For example, with the note at 500, AMOUNT at 900, and
                // HEAD at 700 and 1200, the HEAD at 1200 is taken.
                i = html.indexOf("HEAD",i + 1);
            }while(i!=-1 && (i > j && i < k));
        }
        final int headIndex = i;
        // Without a header the table is replaced by the oops view. Setting j = -1 keeps the scan
        // below from running, so k ends at 0 and no rows are built.
        if(i==-1) {
            this.bridge.feeStructure.findViewById(R.id.oops).setVisibility(View.VISIBLE);
            this.bridge.feeStructure.findViewById(R.id.spin).setVisibility(View.GONE);
            this.bridge.feeStructure.feeLayout.setVisibility(View.GONE);
            j=-1;
        } else {
            // Header row with two white labels, inserted at index 0 so that later rows, added at j
            // + 1, stay below it.
            this.bridge.feeStructure.statusView = new TextView(this.bridge.feeStructure);
            this.bridge.feeStructure.statusView.setTextColor(this.bridge.feeStructure.whiteColor);
            this.bridge.feeStructure.statusView.setTextSize(16);
            this.bridge.feeStructure.statusView.setGravity(Gravity.CENTER_HORIZONTAL);
            this.bridge.feeStructure.statusView.setPadding(this.bridge.padding, 0, 0, 0);
            this.bridge.feeStructure.statusView.setText("FEE");
            row.addView(this.bridge.feeStructure.statusView);
            this.bridge.feeStructure.statusView = new TextView(this.bridge.feeStructure);
            this.bridge.feeStructure.statusView.setTextColor(this.bridge.feeStructure.whiteColor);
            this.bridge.feeStructure.statusView.setTextSize(16);
            this.bridge.feeStructure.statusView.setGravity(Gravity.CENTER_HORIZONTAL);
            this.bridge.feeStructure.statusView.setPadding(this.bridge.padding, 0, 0, 0);
            this.bridge.feeStructure.statusView.setText("AMOUNT");
            row.addView(this.bridge.feeStructure.statusView);
            row.setPadding(this.bridge.padding, this.bridge.padding, this.bridge.padding, this.bridge.padding);
            row.setBackgroundColor(this.bridge.feeStructure.headerColor);
            row.setScrollContainer(true);
            this.bridge.feeStructure.feeTable.addView(row, 0);
            // The scan ends at the first "script" after the header; if none follows, j is -1 and
            // no cells are collected.
            j = html.indexOf("script", i);
            try {
                k = html.indexOf("<span id=\"Title1_LblDate\" class=\"GenFont\" style=\"color:Cyan;\">");
                String sdate = html.substring(k, html.indexOf("</span>"));
            } catch (Exception e) {}
        }
        System.out.println(i + " " + j);
        String cellText = new String();
        // From here on, k counts the cells stored.
        k = 0;
        int openDiv = 1, blank;
        // Starts one character before the header so a '>' right before it is seen. openDiv is 1
        // inside a tag and 0 in text. cells doubles in size whenever it is full.
        for(i=i-1;i<j && j!=-1;i++) {if (openDiv == 1 && html.charAt(i) == '>') {
            openDiv = 0;
        }else if(openDiv==0){
            if(html.charAt(i)=='<'){openDiv=1;
                // Each non-blank run becomes the next cell. For example ">Tuition&nbsp;&amp; Fee<"
                // is stored as "Tuition & Fee".
                cellText = cellText.replaceAll("&nbsp;"," ");
                cellText = cellText.replaceAll("\n","").trim();
                String invalid = "\n";
                if(cellText.isEmpty() || cellText.startsWith(invalid)){blank=1;}
                else{blank=0;}
                if(blank==0&&cellText.length()>0){
                    cellText=cellText.replaceAll("&amp;","&");
                    if(k==this.bridge.feeStructure.cells.length) this.bridge.feeStructure.cells=Arrays.copyOf(this.bridge.feeStructure.cells,2*k);
                    this.bridge.feeStructure.cells[k]=cellText;
                    k++;
                    System.out.println(k-1+" <"+cellText+">");
                }
                openDiv=1;cellText="";
            }else{
                cellText+=html.charAt(i);
            }
        }
        }
        // Second pass: openDiv now counts the cells in the current row, and j counts the body rows
        // already inserted.
        row = new TableRow(this.bridge.feeStructure);
        row.setLayoutParams(params);
        openDiv = 0;
        for(i=j=0;i<k;i++) {
            // A "TOTAL : " cell closes the table. substring(7) keeps everything from the space
            // after the colon, so "TOTAL : 52000" shows " 52000". If one cell is still pending,
            // the TOTAL labels join its row.
            if (this.bridge.feeStructure.cells[i].startsWith("TOTAL : ")) {
                this.bridge.feeStructure.statusView = new TextView(this.bridge.feeStructure);
                this.bridge.feeStructure.statusView.setScrollContainer(true);
                this.bridge.feeStructure.statusView.setTextColor(this.bridge.feeStructure.headerColor);
                this.bridge.feeStructure.statusView.setText("TOTAL");
                this.bridge.feeStructure.statusView.setTextSize(16);
                this.bridge.feeStructure.statusView.setGravity(Gravity.CENTER_HORIZONTAL);
                this.bridge.feeStructure.statusView.setPadding(this.bridge.padding, 0, 0, 0);
                row.addView(this.bridge.feeStructure.statusView);
                this.bridge.feeStructure.statusView = new TextView(this.bridge.feeStructure);
                this.bridge.feeStructure.statusView.setScrollContainer(true);
                this.bridge.feeStructure.statusView.setTextColor(this.bridge.feeStructure.headerColor);
                this.bridge.feeStructure.statusView.setText(this.bridge.feeStructure.cells[i].substring(7));
                this.bridge.feeStructure.statusView.setTextSize(16);
                this.bridge.feeStructure.statusView.setGravity(Gravity.CENTER_HORIZONTAL);
                this.bridge.feeStructure.statusView.setPadding(this.bridge.padding, 0, 0, 0);
                row.addView(this.bridge.feeStructure.statusView);
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                row.setPadding(this.bridge.padding, this.bridge.padding, this.bridge.padding, this.bridge.padding);
                row.setBackgroundColor(this.bridge.feeStructure.backgroundColor);
                row.setScrollContainer(true);
                this.bridge.feeStructure.feeTable.addView(row, j + 1);
                break;
            } else if (this.bridge.feeStructure.cells[i].equals("HEAD")) {
                // Skip the header cells
                i++;
            } else {
                this.bridge.feeStructure.statusView = new TextView(this.bridge.feeStructure);
                this.bridge.feeStructure.statusView.setScrollContainer(true);
                this.bridge.feeStructure.statusView.setTextColor(this.bridge.feeStructure.blackColor);
                this.bridge.feeStructure.statusView.setText(this.bridge.feeStructure.cells[i]);
                this.bridge.feeStructure.statusView.setTextSize(16);
                this.bridge.feeStructure.statusView.setGravity(Gravity.CENTER_HORIZONTAL);
                this.bridge.feeStructure.statusView.setPadding(this.bridge.padding, 0, 0, 0);
                row.addView(this.bridge.feeStructure.statusView);
                // Every two cells, a name and its amount, make one row, inserted right after the
                // previous body row.
                openDiv++;
                if (openDiv == 2) {
                    openDiv = 0;
                    row.setGravity(Gravity.CENTER_HORIZONTAL);
                    row.setPadding(this.bridge.padding, this.bridge.padding, this.bridge.padding, this.bridge.padding);
                    row.setBackgroundColor(this.bridge.feeStructure.backgroundColor);
                    row.setScrollContainer(true);
                    this.bridge.feeStructure.feeTable.addView(row, j + 1);
                    j++;
                    row = new TableRow(this.bridge.feeStructure);
                    row.setLayoutParams(params);
                }
            }
        }
        if (headIndex != -1) {
            this.bridge.feeStructure.findViewById(R.id.spin).setVisibility(View.GONE);
            this.bridge.feeStructure.feeLayout.setVisibility(View.VISIBLE);
            // statusView now points at the note view in the layout.
            this.bridge.feeStructure.statusView = this.bridge.feeStructure.findViewById(R.id.feecinfo);
            // Searches from j+1 for "Fee Collection" and builds the payment note from that cell
            // and the eight after it. If any of those cells is missing, the view keeps its text.
            for (i = j + 1; i < k; i++) {
                if (this.bridge.feeStructure.cells[i].startsWith("Fee Collection")) {
                    break;
                }
            }
            // Needs cells i to i + 8. They are written three per line with space padding, followed
            // by two fixed payee lines.
            if (i + 8 < k && this.bridge.feeStructure.cells[i].startsWith("Fee")) {
                try {
                    String noteStart = this.bridge.feeStructure.cells[i] + " " + this.bridge.feeStructure.cells[i + 1] + " " + this.bridge.feeStructure.cells[i + 2] + "\n";
                    String noteMiddle = noteStart + this.bridge.feeStructure.cells[i + 3] + "        " + this.bridge.feeStructure.cells[i + 4] + " " + this.bridge.feeStructure.cells[i + 5] + "\n";
                    String note = noteMiddle + this.bridge.feeStructure.cells[i + 6] + "              " + this.bridge.feeStructure.cells[i + 7] + " " + this.bridge.feeStructure.cells[i + 8] + "\n\nDD : The Principal, PSG College of Technology\nPayable : Coimbatore";
                    this.bridge.feeStructure.statusView.setText(note);
                } catch (Exception e) {}
            }
        }
    }
}
