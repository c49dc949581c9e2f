/*
 * Checks CaMarks, which loads the marks page into weba and the electives page into webb, then uses
 * the returned HTML to choose between showing tables and the oops view. processHTML delivers HTML
 * to a WebView as if the page script had sent it. The first test feeds electives, then a marks
 * page with course codes, then one without, and checks that only the last shows oops and leaves
 * all three tables empty. The second test checks which load errors send the user back to Menu.
 */
package com.garvino.ecampus;

import static com.garvino.ecampus.PortalPage.processHTML;
import static com.garvino.ecampus.PortalPage.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaMarksTest {
    static final String MARKS = "https://ecampus.psgtech.ac.in/studzone2/CAMarks_View.aspx";
    static final String ELECTIVES = "https://ecampus.psgtech.ac.in/studzone2/CaMarkView_OE.aspx";
    static final String PAGE = "<head><title>CA Marks</title></head><body><table><tr><td>COURSE CODE</td></tr></table></body>";

    @Test
    public void onlyAMarksPageWithoutCourseCodesShowsOops() throws Exception {
        CaMarks marks = Robolectric.buildActivity(CaMarks.class).setup().get();
        WebView weba = marks.findViewById(R.id.weba);
        WebView webb = marks.findViewById(R.id.webb);
        assertEquals(MARKS, shadowOf(weba).getLastLoadedUrl());
        assertEquals(ELECTIVES, shadowOf(webb).getLastLoadedUrl());

        // Electives alone leave the spinner showing, so the screen keeps waiting for the marks
        // page.
        processHTML(webb, PAGE);
        assertEquals(View.GONE, marks.findViewById(R.id.oops).getVisibility());
        assertEquals(View.VISIBLE, marks.findViewById(R.id.spin).getVisibility());

        // A marks page containing COURSE CODE shows the ll container and keeps oops hidden.
        processHTML(weba, PAGE);
        assertEquals(View.GONE, marks.findViewById(R.id.oops).getVisibility());
        assertEquals(View.VISIBLE, marks.findViewById(R.id.ll).getVisibility());

        processHTML(weba, "<head><title>CA Marks</title></head><body>No marks</body>");
        assertEquals(View.VISIBLE, marks.findViewById(R.id.oops).getVisibility());
        assertEquals(View.GONE, marks.findViewById(R.id.spin).getVisibility());
        assertEquals(View.GONE, marks.findViewById(R.id.tv1).getVisibility());
        assertEquals(View.GONE, marks.findViewById(R.id.ll).getVisibility());
        // htmlReceived reads 1 after three deliveries, so the counter does not go up on every
        // call.
        assertEquals(1, marks.htmlReceived);
        for (int table : new int[]{R.id.catable1, R.id.catable2, R.id.catable3}) {
            assertEquals(0, ((TableLayout) marks.findViewById(table)).getChildCount());
        }
    }

    @Test
    public void aLoadErrorOtherThanNoInternetGoesBackToMenu() {
        CaMarks marks = Robolectric.buildActivity(CaMarks.class).setup().get();
        WebView weba = marks.findViewById(R.id.weba);
        // An error of -2 with a host description starts nothing, while -8 with a timeout
        // description starts Menu.
        shadowOf(weba).getWebViewClient().onReceivedError(weba, -2, "host", MARKS);
        assertNull(started(marks));
        shadowOf(weba).getWebViewClient().onReceivedError(weba, -8, "timeout", MARKS);
        assertEquals(Menu.class.getName(), started(marks));
    }
}
