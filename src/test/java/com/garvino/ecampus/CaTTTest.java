/*
 * Checks that CaTT rebuilds the test timetable page into a course table and two expandable text
 * blocks, one for course titles and one for slot timings, and shows oops when the page lacks them.
 * open drives the WebView in the order the screen needs: load, progress 60 with no HTMLOUT
 * interface yet, progress 100, then onPageFinished, after which processHTML can deliver the page.
 * PAGE is built with row, so its first table holds the course rows and its second the six slot
 * timings.
 */
package com.garvino.ecampus;

import static com.garvino.ecampus.PortalPage.processHTML;
import static com.garvino.ecampus.PortalPage.row;
import static com.garvino.ecampus.PortalPage.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TableLayout;

import at.blogc.android.views.ExpandableTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaTTTest {
    static final String URL = "https://ecampus.psgtech.ac.in/studzone2/FrmEpsTestTimetable.aspx";
    static final String[] TIMINGS = {"A1: 08:30 AM - 09:40 AM", "A2: 10:00 AM - 11:10 AM", "B1: 11:30 AM - 12:40 PM",
            "B2: 01:40 PM - 02:50 PM", "F1: 03:10 PM - 04:20 PM", "F2: 05:20 PM - 06:30 PM"};

    static final String PAGE = "<head><title>Test Timetable</title></head><body><h3>Programme : BE CSE</h3><table>\n"
            + row("Sem", "Course Code", "Course Title", "Test Date", "Slot")
            + row("5", "19Z501", "Networks", "12-01-2027", "A1")
            + row("5", "19Z502", "Compilers", "13-01-2027", "B2")
            + "</table><table>\n" + row(TIMINGS) + "</table></body>";

    /** Opens CaTT and lets a page titled title finish loading. */
    static CaTT open(String title) {
        CaTT catt = Robolectric.buildActivity(CaTT.class).setup().get();
        WebView web = catt.findViewById(R.id.caweb);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(new PortalPage(catt, title), 60);
        // At 60 percent the HTMLOUT interface is not registered yet, so no HTML can come back
        // before loading ends.
        assertNull(shadowOf(web).getJavascriptInterface("HTMLOUT"));
        chrome.onProgressChanged(new PortalPage(catt, title), 100);
        shadowOf(web).getWebViewClient().onPageFinished(new PortalPage(catt, title), URL);
        return catt;
    }

    @Test
    public void rebuildsTheTestTimetableWithCoursesAndTimings() throws Exception {
        CaTT catt = open("Test Timetable");
        WebView web = catt.findViewById(R.id.caweb);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        processHTML(web, PAGE);
        // The Course Title column is dropped and Test Date becomes DATE. The headers are
        // upper-cased, and each course row keeps its sem, code, date and slot.
        assertEquals(Arrays.asList("SEM|COURSE CODE|DATE|SLOT", "5|19Z501|12-01-2027|A1", "5|19Z502|13-01-2027|B2"),
                rows((TableLayout) catt.findViewById(R.id.catable)));
        ExpandableTextView courses = catt.findViewById(R.id.cacinfo);
        ExpandableTextView timings = catt.findViewById(R.id.cacinfo1);
        // Course titles go to the courses block as one "> code - title" line each, so two courses
        // give a heading plus two lines, each ending in a newline.
        assertEquals("Courses\n> 19Z501 - Networks\n> 19Z502 - Compilers\n", courses.getText().toString());
        assertEquals("Timings\n> " + String.join("\n> ", TIMINGS) + "\n", timings.getText().toString());
        courses.performClick();
        timings.performClick();
        // Advancing the main looper by a second lets the expand animations finish before
        // isExpanded is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(courses.isExpanded());
        assertTrue(timings.isExpanded());
        assertEquals(View.VISIBLE, catt.findViewById(R.id.carl).getVisibility());
        assertEquals(View.GONE, catt.findViewById(R.id.spin).getVisibility());
    }

    @Test
    public void theFirstStudentsMenuLoadShowsOops() {
        CaTT catt = open("Students Menu");
        // On a first load titled Students Menu, the interface stays unregistered, oops shows and
        // loadState stays 0.
        assertNull(shadowOf((WebView) catt.findViewById(R.id.caweb)).getJavascriptInterface("HTMLOUT"));
        assertEquals(View.VISIBLE, catt.findViewById(R.id.oops).getVisibility());
        assertEquals(View.GONE, catt.findViewById(R.id.spin).getVisibility());
        assertEquals(0, catt.loadState);
    }

    @Test
    public void aPageWithoutSemOrTheLastTimingShowsOops() throws Exception {
        // The second body is PAGE cut just before "F2:", so it keeps the Sem rows but lacks the
        // last timing. Both this body and "No tests" must give oops and an empty table.
        for (String body : new String[]{"No tests", PAGE.substring(PAGE.indexOf("<body>"), PAGE.indexOf("F2:"))}) {
            CaTT catt = open("Test Timetable");
            processHTML(catt.findViewById(R.id.caweb), "<head><title>Test Timetable</title></head>" + body);
            assertEquals(View.VISIBLE, catt.findViewById(R.id.oops).getVisibility());
            assertEquals(View.GONE, catt.findViewById(R.id.carl).getVisibility());
            assertEquals(0, ((TableLayout) catt.findViewById(R.id.catable)).getChildCount());
            assertEquals(View.GONE, catt.findViewById(R.id.spin).getVisibility());
        }
    }
}
