/*
 * Turns the seating page's HTML into rows of the activity's seatTable and fills the course
 * summary. It finds the "Exam Date" header and scans character by character up to the next closing
 * table tag. Each non-empty text run between tags is collected into the activity's cells array. It
 * then adds a white-on-header title row at index 0 and walks the cells in groups of five, building
 * one data row per exam from index 1 onward. Because it creates and attaches views, run must
 * execute on the UI thread.
 */
package com.garvino.ecampus;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

public class SeatingRowBuilder implements Runnable
{
    public final SeatingHtmlBridge bridge;
    public final String html;
    public SeatingRowBuilder(SeatingHtmlBridge bridge,String html)
    {
        this.bridge=bridge;this.html=html;
    }
    @Override
    public void run()
    {
        TableRow row=new TableRow(bridge.arrangement);
        // These layout params are shared by the header row and every data row.
        TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT,1);
        row.setLayoutParams(params);
        // The scan is anchored on the literal header text. A page without it takes the branch that
        // shows the oops image, and that page gets no rows or summary.
        int begin=html.indexOf("Exam Date");
        int end=0;
        if(begin==-1)
        {
            ImageView oops=bridge.arrangement.findViewById(R.id.oops);
            oops.setVisibility(View.VISIBLE);
            // end=-1 marks the no-table case for both the scan loop and the summary step at the
            // end.
            end=-1;
        }
        else
        {
            // The scan stops at the first closing table tag after the header. If none is found,
            // end is -1 and the no-table path below is taken, but the header row is still added.
            end=html.indexOf("</table>",begin);
            bridge.arrangement.cellView=new TextView(bridge.arrangement);
            bridge.arrangement.cellView.setTextColor(bridge.arrangement.whiteColor);
            bridge.arrangement.cellView.setTextSize(18);
            bridge.arrangement.cellView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.arrangement.cellView.setPadding(bridge.padding,0,0,0);
            bridge.arrangement.cellView.setText("DATE");
            row.addView(bridge.arrangement.cellView);

            bridge.arrangement.cellView=new TextView(bridge.arrangement);
            bridge.arrangement.cellView.setTextColor(bridge.arrangement.whiteColor);
            bridge.arrangement.cellView.setTextSize(18);
            bridge.arrangement.cellView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.arrangement.cellView.setPadding(bridge.padding,0,0,0);
            bridge.arrangement.cellView.setText("SESSION");
            row.addView(bridge.arrangement.cellView);

            bridge.arrangement.cellView=new TextView(bridge.arrangement);
            bridge.arrangement.cellView.setTextColor(bridge.arrangement.whiteColor);
            bridge.arrangement.cellView.setTextSize(18);
            bridge.arrangement.cellView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.arrangement.cellView.setPadding(bridge.padding,0,0,0);
            bridge.arrangement.cellView.setText("COURSE");
            row.addView(bridge.arrangement.cellView);

            bridge.arrangement.cellView=new TextView(bridge.arrangement);
            bridge.arrangement.cellView.setTextColor(bridge.arrangement.whiteColor);
            bridge.arrangement.cellView.setTextSize(18);
            bridge.arrangement.cellView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.arrangement.cellView.setPadding(bridge.padding,0,0,0);
            bridge.arrangement.cellView.setText("HALL & SEAT");
            row.addView(bridge.arrangement.cellView);

            row.setPadding(bridge.padding,bridge.padding,bridge.padding,bridge.padding);
            row.setBackgroundColor(bridge.arrangement.headerColor);
            row.setScrollContainer(true);
            // Index 0 keeps this header above the data rows, which are inserted from index 1.
            bridge.arrangement.seatTable.addView(row,0);
        }
        System.out.println(begin+" "+end);
        //The following code assumes that the table of seating arrangement will have all its values as text
        int i,j;
        // Starting one character before the header text puts the scan on the '>' that closes the
        // enclosing tag, so "Exam Date" becomes cells[0]. If that character is not '>', the scan
        // skips ahead to the next '>' and the first cell is lost.
        i=begin;i--;
        j=0;
        // inTag is true inside a tag. Text between '>' and the next '<' collects in str.
        boolean inTag=true;
        String str="";
        for(;i<end;i++)
        {
            // This break is needed because with begin at -1 the index starts at -2. That is below
            // end, so without the break charAt(-2) would throw.
            if(end==-1) break;
            if(inTag&&html.charAt(i)=='>')
            {
                inTag=false;
            }
            else
            {
                if(inTag==false)
                {
                    if(html.charAt(i)=='<')
                    {
                        // For example, a run of "\n   " between two tags trims to empty and is
                        // dropped, while " A &amp; B " becomes "A & B".
                        str=str.trim();
                        str=str.replaceAll("&amp;","&");
                        // Only non-empty text runs become cells, with &amp; turned back into &
                        // first.
                        if(!str.startsWith("\n",0)&&!str.endsWith("\n")&&str.length()>0)
                        {
                            bridge.arrangement.cells[j++]=str;
                            System.out.println((j-1)+"  "+str+"  ");
                        }
                        str="";
                        inTag=true;
                    }
                    else
                        str=str+html.charAt(i);
                }
            }
        }
        int courseCodeCount=0;
        for(i=0;i<j;i++)
        {
            try
            {
                if(!(bridge.arrangement.cells[i].length()<6))
                {
                    if(Integer.parseInt(bridge.arrangement.cells[i].substring(0,2))>=12)
                        courseCodeCount++;
                }
            }
            catch(Exception e)
            {
            }
        }
        System.out.println(courseCodeCount);
        TableRow tr=new TableRow(bridge.arrangement);
        tr.setLayoutParams(params);
        // i now serves as the insertion index for data rows, starting at 1 below the header.
        i=1;
        // cellTotal keeps the number of cells written. j is reused as the column index 0..3 within
        // the current row.
        int cellTotal=j;
        j=0;
        String subjects="Courses\n";
        for(int cellcount=0;cellcount<cellTotal;cellcount++)
        {
            // The table's own header cells are skipped: "Exam Date" plus the next four cells,
            // because the loop's increment adds one more after the += 4.
            if(bridge.arrangement.cells[cellcount].equals("Exam Date"))
            {
                cellcount+=4;
                continue;
            }
            bridge.arrangement.cellView=new TextView(bridge.arrangement);
            bridge.arrangement.cellView.setScrollContainer(true);
            bridge.arrangement.cellView.setTextColor(bridge.arrangement.blackColor);
            // Column 3 consumes two cells and joins them as "x - y" under HALL & SEAT. Each data
            // row therefore takes five cells: date, session, course, and that pair.
            if(j==3)
                bridge.arrangement.cellView.setText(bridge.arrangement.cells[cellcount++]+" - "+bridge.arrangement.cells[cellcount]);
            else
                bridge.arrangement.cellView.setText(j==2?bridge.arrangement.cells[cellcount].split("-",2)[0]:bridge.arrangement.cells[cellcount]);
            // The summary still gets the full course text, for example "> ABC-Some Name \n".
            if(j==2) subjects=subjects+"> "+bridge.arrangement.cells[cellcount]+" \n";
            j++;
            bridge.arrangement.cellView.setTextSize(18);
            bridge.arrangement.cellView.setGravity(Gravity.CENTER_HORIZONTAL);
            bridge.arrangement.cellView.setPadding(bridge.padding,0,0,0);
            tr.addView(bridge.arrangement.cellView);
            // A row is added only once it holds four views, so leftover cells at the end that do
            // not fill a row are not shown.
            if(j==4)
            {
                j=0;
                tr.setGravity(Gravity.CENTER_HORIZONTAL);
                tr.setPadding(bridge.padding,bridge.padding,bridge.padding,bridge.padding);
                tr.setBackgroundColor(bridge.arrangement.bgColor);
                tr.setScrollContainer(true);
                bridge.arrangement.seatTable.addView(tr,i++);
                // A fresh TableRow replaces tr because the added one now belongs to the table and
                // cannot take more cells for the next exam.
                tr=new TableRow(bridge.arrangement);
                tr.setLayoutParams(params);
            }
        }
        ProgressBar bar=bridge.arrangement.findViewById(R.id.spin);
        // The spinner is hidden on both paths, whether or not a table was found.
        bar.setVisibility(View.GONE);
        // The summary is filled only when a table was found. infoView is looked up here before the
        // click listener is attached, because SeatingExpandClickListener reaches infoView through
        // this builder's bridge.
        if(end!=-1)
        {
            bridge.arrangement.seatLayout.setVisibility(View.VISIBLE);
            bridge.arrangement.infoView=bridge.arrangement.findViewById(R.id.seatcinfo);
            bridge.arrangement.infoView.setText(subjects);
            bridge.arrangement.infoView.setVisibility(View.VISIBLE);
            bridge.arrangement.infoView.setOnClickListener(new SeatingExpandClickListener(this));
        }
    }
}
