/*
 * Plays the seating page for SeatingArrangement and checks the rebuilt table and course list, or
 * the oops view when the page lists no exams. open builds the activity, checks the loaded URL,
 * finishes a PortalPage titled Seating and hands the HTML to the HTMLOUT bridge.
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

import at.blogc.android.views.ExpandableTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SeatingArrangementTest {
    static final String URL = "https://ecampus.psgtech.ac.in/studzone2/EpsWfSeating.aspx";

    static SeatingArrangement open(String html) throws Exception {
        SeatingArrangement seating = Robolectric.buildActivity(SeatingArrangement.class).setup().get();
        WebView web = seating.findViewById(R.id.seatweb);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(new PortalPage(seating, "Seating"), URL);
        processHTML(web, html);
        return seating;
    }

    @Test
    public void rebuildsTheSeatingTable() throws Exception {
        // The three rows cover a course with code and name, one whose name holds an HTML entity,
        // and one with a code only.
        SeatingArrangement seating = open("<head><title>Seating</title></head><body><table>\n"
                + row("Exam Date", "Session", "Course", "Hall", "Seat")
                + row("12-01-2027", "FN", "19Z501-Networks", "J101", "23")
                + row("14-01-2027", "AN", "19Z502-Compilers &amp; Tools", "K204", "7")
                + row("16-01-2027", "FN", "19Z503", "L101", "4")
                + "</table></body>");
        // The course column keeps only the code before the hyphen, and hall and seat merge into
        // one cell, so J101 and 23 become "J101 - 23".
        assertEquals(Arrays.asList("DATE|SESSION|COURSE|HALL & SEAT", "12-01-2027|FN|19Z501|J101 - 23", "14-01-2027|AN|19Z502|K204 - 7",
                "16-01-2027|FN|19Z503|L101 - 4"), rows((TableLayout) seating.findViewById(R.id.seattable)));
        ExpandableTextView courses = seating.findViewById(R.id.seatcinfo);
        // The course list keeps each full course cell followed by a space, with the &amp; entity
        // decoded to a plain ampersand.
        assertEquals("Courses\n> 19Z501-Networks \n> 19Z502-Compilers & Tools \n> 19Z503 \n", courses.getText().toString());
        courses.performClick();
        // Advancing the looper a second lets the expand animation finish before isExpanded is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(courses.isExpanded());
        assertEquals(View.VISIBLE, seating.findViewById(R.id.seatrl).getVisibility());
        assertEquals(View.GONE, seating.findViewById(R.id.spin).getVisibility());
    }

    @Test
    public void aPageWithoutExamDatesShowsOops() throws Exception {
        // Body with no exam table.
        SeatingArrangement seating = open("<head><title>Seating</title></head><body>No exams</body>");
        assertEquals(View.VISIBLE, seating.findViewById(R.id.oops).getVisibility());
        assertEquals(View.GONE, seating.findViewById(R.id.seatrl).getVisibility());
        // The table is left empty; not even the header row is added.
        assertEquals(0, ((TableLayout) seating.findViewById(R.id.seattable)).getChildCount());
    }
}
