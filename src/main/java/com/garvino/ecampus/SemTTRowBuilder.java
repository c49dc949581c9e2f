/*
 * Turns the timetable page's HTML into rows of the activity's TableLayout, running on the UI
 * thread. It finds the "Sem/Trim" text, adds a fixed header row, and scans up to the next
 * </table>, storing each run of text between tags in SemTT.cells. A second pass lays the cells out
 * four to a row: semester, course code, date and session. It shortens session names and collects a
 * code-to-title list for the expandable info view. If the marker is absent, it shows only the
 * placeholder image.
 */
package com.garvino.ecampus;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public class SemTTRowBuilder implements Runnable {

    public final SemTTHtmlBridge bridge;
    public final String html;

    public SemTTRowBuilder(SemTTHtmlBridge bridge, String html) {
        this.bridge = bridge;
        this.html = html;
    }
    @Override
    public void run() {

        TableRow tableRow= new TableRow(bridge.timetable);
        TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT,1);
        tableRow.setLayoutParams(params);


        int left,right;
        // Start of the timetable text. A value of -1 means the page holds no timetable, for
        // example a login page.
        left = html.indexOf("Sem/Trim");
        // Determine the index where </table> begins
        if(left==-1)
        {
            ImageView oops=bridge.timetable.findViewById(R.id.oops);
            oops.setVisibility(View.VISIBLE);
            bridge.timetable.findViewById(R.id.spin).setVisibility(View.GONE);
            bridge.timetable.semesterLayout.setVisibility(View.GONE);
            // With right at -1 the scan loop does nothing. cellcount then stays 0, so the layout
            // loop adds no rows either.
            right = -1;
        }
        else {

            bridge.timetable.textView = new TextView(bridge.timetable);
            bridge.timetable.textView.setTextColor(bridge.timetable.whiteColor);
            bridge.timetable.textView.setTextSize(18);
            bridge.timetable.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.timetable.textView.setPadding(bridge.padding, 0, 0, 0);
            bridge.timetable.textView.setText("SEM");
            tableRow.addView(bridge.timetable.textView);

            bridge.timetable.textView = new TextView(bridge.timetable);
            bridge.timetable.textView.setTextColor(bridge.timetable.whiteColor);
            bridge.timetable.textView.setTextSize(18);
            bridge.timetable.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.timetable.textView.setPadding(bridge.padding, 0, 0, 0);
            bridge.timetable.textView.setText("COURSE CODE");
            tableRow.addView(bridge.timetable.textView);

            bridge.timetable.textView = new TextView(bridge.timetable);
            bridge.timetable.textView.setTextColor(bridge.timetable.whiteColor);
            bridge.timetable.textView.setTextSize(18);
            bridge.timetable.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.timetable.textView.setPadding(bridge.padding, 0, 0, 0);
            bridge.timetable.textView.setText("DATE");
            tableRow.addView(bridge.timetable.textView);

            bridge.timetable.textView = new TextView(bridge.timetable);
            bridge.timetable.textView.setTextColor(bridge.timetable.whiteColor);
            bridge.timetable.textView.setTextSize(18);
            bridge.timetable.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.timetable.textView.setPadding(bridge.padding, 0, 0, 0);
            bridge.timetable.textView.setText("SESSION");
            tableRow.addView(bridge.timetable.textView);

            tableRow.setPadding(bridge.padding, bridge.padding, bridge.padding, bridge.padding);
            tableRow.setBackgroundColor(bridge.timetable.headerColor);
            tableRow.setScrollContainer(true);
            // The header row goes at index 0. Data rows are inserted from index 1 onward through
            // rowcnt.
            bridge.timetable.timetableLayout.addView(tableRow, 0);
            // The scan ends at the first </table> after the marker. If there is none, right is -1
            // and nothing is parsed.
            right=html.indexOf("</table>",left);
        }

        System.out.println(left + " " + right);
        String cell="";
        boolean flag=true;
        int cellcount=0,j;

        // Collect the text found between the tags of the timetable
        for (int i = left - 1; i < right && right!=-1; i++) {
            if(flag && html.charAt(i)=='>')
            {
                flag=false;
            }
            else if(!flag) {
                if (html.charAt(i) == '<') {
                    // Each run of text between '>' and '<' is trimmed and unescaped, so "<td> A
                    // &amp; B </td>" yields "A & B". Whitespace-only runs are dropped.
                    cell =cell.trim().replaceAll("&nbsp;"," ");
                    cell =cell.replaceAll("&amp;","&");
                    flag=cell.startsWith("\n", 0) || cell.endsWith("\n");
                    if(flag==false && cell.length()>0) {
                        bridge.timetable.cells[cellcount] = cell;
                        cellcount++;
                        System.out.println((cellcount - 1) + " <" + cell + ">");
                    }
                    cell="";
                    flag=true;
                } else {
                    cell+=html.charAt(i);
                }
            }
        }

        // Counts cells that are at least 6 characters long and whose first two characters parse to
        // 12 or more. For example, "19Z301" gives 19 and counts. A cell such as "FORENOON" throws
        // on parsing, and the empty catch skips it. The count is only printed.
        int courseCodeCount=0;
        for(j=0;j<cellcount;j++){
            try{
                if(bridge.timetable.cells[j].length()>=6 && Integer.parseInt(bridge.timetable.cells[j].substring(0,2))>=12)
                    courseCodeCount++;
            }
            catch(Exception e){}
        }
        System.out.println(courseCodeCount);
        tableRow= new TableRow(bridge.timetable);
        tableRow.setLayoutParams(params);
        // Gets one line per course in the form "> code - title". This text fills the expandable
        // info view.
        String courses="Courses\n";
        // Next insert position in timetableLayout, just after the header row at 0.
        int rowcnt=1;
        int column=0;
        for(j=0;j<cellcount;j++)
        {
            // Skips "Sem/Trim" and the four header cells after it, since j+4 plus the loop's j++
            // moves five cells on. This also drops any header repeated inside the table.
            if(bridge.timetable.cells[j].equals("Sem/Trim")){
                j=j+4;
                continue;
            }
            bridge.timetable.textView = new TextView(bridge.timetable);
            bridge.timetable.textView.setScrollContainer(true);
            bridge.timetable.textView.setTextColor(bridge.timetable.blackColor);
            if(bridge.timetable.cells[j].equals("FORENOON"))
                bridge.timetable.textView.setText("FN");
            else if(bridge.timetable.cells[j].equals("AFTERNOON"))
                bridge.timetable.textView.setText("AN");
            else{
                // In the third column, the cell after the course code holds its title. The title
                // already went into the courses list, so it is skipped and the next cell is shown.
                // For example, cells S, C, T, D, FORENOON produce the row S | C | D | FN and the
                // line "> C - T".
                if(column==2){
                    j +=1;
                }
                bridge.timetable.textView.setText(bridge.timetable.cells[j]);
            }
            column++;
            // column has just moved from 1 to 2, so cells[j] is the course code and cells[j+1] is
            // its title.
            if(column==2){
                courses += "> " + bridge.timetable.cells[j] + " - " +  bridge.timetable.cells[j+1] + "\n";
            }
            bridge.timetable.textView.setTextSize(18);
            bridge.timetable.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.timetable.textView.setPadding(bridge.padding, 0, 0, 0);
            tableRow.addView(bridge.timetable.textView);
            //column 4 - new row
            if (column == 4) {
                // Inserts the finished row at rowcnt, then starts a new row with the same layout
                // params.
                tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
                tableRow.setPadding(bridge.padding, bridge.padding, bridge.padding, bridge.padding);
                tableRow.setBackgroundColor(bridge.timetable.rowColor);
                tableRow.setScrollContainer(true);
                bridge.timetable.timetableLayout.addView(tableRow, rowcnt);
                tableRow = new TableRow(bridge.timetable);
                tableRow.setLayoutParams(params);
                rowcnt++;
                column = 0;

                try {
                    // If the next cell looks like a course code (exactly 6 characters, first two
                    // digits 12 or more) rather than a semester, the new row shares the semester
                    // above. An invisible spacer fills the SEM column and counting resumes at
                    // column 1. The j check keeps j+1 in range, and if parsing fails the new row
                    // simply starts at column 0.
                    if (j != cellcount - 1 && bridge.timetable.cells[j + 1].length() == 6 && Integer.parseInt(bridge.timetable.cells[j + 1].substring(0, 2)) >= 12) {
                        System.out.println("in");
                        bridge.timetable.textView = new TextView(bridge.timetable);
                        bridge.timetable.textView.setScrollContainer(true);
                        bridge.timetable.textView.setVisibility(View.INVISIBLE);
                        bridge.timetable.textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        bridge.timetable.textView.setPadding(bridge.padding, 0, 0, 0);
                        tableRow.addView(bridge.timetable.textView);
                        column = 1;
                    }
                } catch (Exception e) {
                }

            }
        }
        // Only when a timetable was found: hide the spinner, show the layout, and fill the
        // expandable course list. Clicks on the list toggle it through SemTTExpandClickListener.
        if(left != -1) {
            bridge.timetable.findViewById(R.id.spin).setVisibility(View.GONE);
            bridge.timetable.semesterLayout.setVisibility(View.VISIBLE);
            // Looked up here and stored on the activity so that SemTTExpandClickListener can reach
            // it through the bridge.
            bridge.timetable.expandableInfo=bridge.timetable.findViewById(R.id.semcinfo);
            bridge.timetable.expandableInfo.setText(courses);
            bridge.timetable.expandableInfo.setVisibility(View.VISIBLE);
            bridge.timetable.expandableInfo.setOnClickListener(new SemTTExpandClickListener(this));
        }
    }
}
