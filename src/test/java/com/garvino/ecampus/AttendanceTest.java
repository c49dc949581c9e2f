/*
 * Checks that Attendance loads the attendance page in a visible WebView with JavaScript enabled
 * and the spinner showing. It then checks that the WebViewClient's onPageFinished hides the
 * spinner without opening another screen.
 */
package com.garvino.ecampus;

import static com.garvino.ecampus.PortalPage.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    static final String PAGE = "https://ecampus.psgtech.ac.in/studzone2/AttWfPercView.aspx";

    @Test
    public void showsTheAttendancePageAndHidesTheSpinnerWhenItFinishes() {
        Attendance attendance = Robolectric.buildActivity(Attendance.class).setup().get();
        WebView web = attendance.findViewById(R.id.attweb);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, attendance.findViewById(R.id.spin).getVisibility());
        // The client is called directly, so the test decides when the page counts as finished and
        // which title the page reports.
        shadowOf(web).getWebViewClient().onPageFinished(new PortalPage(attendance, "Attendance"), PAGE);
        assertEquals(View.GONE, attendance.findViewById(R.id.spin).getVisibility());
        assertNull(started(attendance));
    }
}
