/*
 * Drives the SemTT activity under Robolectric: open builds it, checks the WebView's first load,
 * fires page-finished and feeds test markup through processHTML. The tests then check the rebuilt
 * table, the course list and which containers show, both with and without a table.
 */
package com.garvino.ecampus;

import static com.garvino.ecampus.PortalPage.processHTML;
import static com.garvino.ecampus.PortalPage.row;
import static com.garvino.ecampus.PortalPage.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;

import at.blogc.android.views.ExpandableTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SemTTTest {
    static final String URL = "https://ecampus.psgtech.ac.in/studzone2/FrmEpsTimetable.aspx";

    /**
     * The steps follow the page's own order: setup must already have loaded the timetable URL, and
     * onPageFinished is fired before the markup is supplied.
     */
    static SemTT open(String html) throws Exception {
        SemTT semtt = Robolectric.buildActivity(SemTT.class).setup().get();
        WebView web = semtt.findViewById(R.id.semweb);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(new PortalPage(semtt, "Timetable"), URL);
        processHTML(web, html);
        return semtt;
    }

    @Test
    public void rebuildsTheSemesterTimetable() throws Exception {
        SemTT semtt = open("<head><title>Timetable</title></head><body><table>\n"
                + row("Sem/Trim", "Course Code", "Course Title", "Exam Date", "Session")
                + row("5", "19Z501", "Networks", "12-01-2027", "FORENOON")
                + row("", "19Z502", "Compilers", "14-01-2027", "AFTERNOON")
                + "</table></body>");
        TableLayout table = semtt.findViewById(R.id.semtable);
        // The Course Title column is dropped, headers are uppercased with Exam Date shortened to
        // DATE, FORENOON becomes FN and AFTERNOON AN, so the row 5, 19Z501, 12-01-2027, FORENOON
        // gives 5|19Z501|12-01-2027|FN.
        assertEquals(Arrays.asList("SEM|COURSE CODE|DATE|SESSION", "5|19Z501|12-01-2027|FN", "|19Z502|14-01-2027|AN"), rows(table));
        // Child 2 is the second data row after the header; its blank Sem cell is kept but hidden.
        assertEquals(View.INVISIBLE, ((TableRow) table.getChildAt(2)).getChildAt(0).getVisibility());
        ExpandableTextView courses = semtt.findViewById(R.id.semcinfo);
        assertEquals("Courses\n> 19Z501 - Networks\n> 19Z502 - Compilers\n", courses.getText().toString());
        courses.performClick();
        // Runs a second of main-looper time so the expand started by the click can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(courses.isExpanded());
        assertEquals(View.VISIBLE, semtt.findViewById(R.id.semrl).getVisibility());
        assertEquals(View.GONE, semtt.findViewById(R.id.spin).getVisibility());
    }

    @Test
    public void aPageWithoutTheTableShowsOops() throws Exception {
        // A page with the right title but no table shows the oops view, hides the results layout
        // and adds no rows.
        SemTT semtt = open("<head><title>Timetable</title></head><body>Not published</body>");
        assertEquals(View.VISIBLE, semtt.findViewById(R.id.oops).getVisibility());
        assertEquals(View.GONE, semtt.findViewById(R.id.semrl).getVisibility());
        assertEquals(0, ((TableLayout) semtt.findViewById(R.id.semtable)).getChildCount());
    }
}
