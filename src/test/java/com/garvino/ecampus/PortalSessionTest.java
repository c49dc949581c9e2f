/*
 * Checks two failure paths that every portal screen shares. A finished page titled as the portal's
 * login or error page makes the screen show a toast and start Login. A load error makes it hide
 * the spinner and show a dialog that cannot be cancelled, whose OK button reveals the oops view.
 * Each screen is built with Robolectric, its WebViewClient is called directly through the shadow,
 * and PortalPage supplies the page title.
 */
package com.garvino.ecampus;

import static com.garvino.ecampus.PortalPage.idle;
import static com.garvino.ecampus.PortalPage.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What every portal screen does when the session has ended or the portal cannot be reached. */
@RunWith(RobolectricTestRunner.class)
public class PortalSessionTest {

    /**
     * setup() runs the activity through create, start, resume and visible, so its views and web
     * views exist before a test drives them.
     */
    static <T extends AppCompatActivity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Both titles are tried on the same screen in turn; started() takes the Login intent off the
     * queue, so the second title's check cannot pass on the first one's intent.
     */
    static void logsInAgain(AppCompatActivity screen, WebView web) {
        for (String title : new String[]{"Student Zone-Login", "Error Page"}) {
            PortalPage page = new PortalPage(screen, title);
            // CaMarks also gets the fake page in its caMarksWeb field before the callback fires.
            if (screen instanceof CaMarks) {
                ((CaMarks) screen).caMarksWeb = page;
            }
            shadowOf(web).getWebViewClient().onPageFinished(page, "https://ecampus.psgtech.ac.in/studzone2/");
            // The screen's simple name is the assertion message, so a failure shows which screen
            // broke.
            assertEquals(screen.getClass().getSimpleName(), "Session Timed Out!! Logging in again!!!", ShadowToast.getTextOfLatestToast());
            assertEquals(screen.getClass().getSimpleName(), Login.class.getName(), started(screen));
        }
    }

    static void tellsOfNoInternet(AppCompatActivity screen, WebView web) {
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP, the failure reported when the host
        // name cannot be resolved.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host", "https://ecampus.psgtech.ac.in/studzone2/");
        assertEquals(View.GONE, screen.findViewById(R.id.spin).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog cannot be dismissed by cancelling, so its button is the only way out, and
        // oops must still be hidden until that button is pressed.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, screen.findViewById(R.id.oops).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets whatever the click posted run before oops is checked.
        idle();
        assertEquals(screen.getClass().getSimpleName(), View.VISIBLE, screen.findViewById(R.id.oops).getVisibility());
    }

    @Test
    public void aLoginOrErrorPageLogsInAgain() {
        Results results = open(Results.class);
        logsInAgain(results, results.findViewById(R.id.resweb));
        RevaluationResult revaluation = open(RevaluationResult.class);
        logsInAgain(revaluation, revaluation.findViewById(R.id.resweb));
        CaTT catt = open(CaTT.class);
        logsInAgain(catt, catt.findViewById(R.id.caweb));
        SemTT semtt = open(SemTT.class);
        logsInAgain(semtt, semtt.findViewById(R.id.semweb));
        SeatingArrangement seating = open(SeatingArrangement.class);
        logsInAgain(seating, seating.findViewById(R.id.seatweb));
        FeeStructure fee = open(FeeStructure.class);
        logsInAgain(fee, fee.findViewById(R.id.feeweb));
        // FeeStructure has a second web view, makeFeeWebView, which must also send the user back
        // to Login.
        logsInAgain(fee, fee.makeFeeWebView);
        CaMarks marks = open(CaMarks.class);
        // For CaMarks this test drives weba, while the no-internet test drives webb.
        logsInAgain(marks, marks.findViewById(R.id.weba));
        Attendance attendance = open(Attendance.class);
        logsInAgain(attendance, attendance.findViewById(R.id.attweb));
    }

    @Test
    public void noInternetShowsAFixedDialogWhoseOkShowsOops() {
        Results results = open(Results.class);
        tellsOfNoInternet(results, results.findViewById(R.id.resweb));
        RevaluationResult revaluation = open(RevaluationResult.class);
        tellsOfNoInternet(revaluation, revaluation.findViewById(R.id.resweb));
        CaTT catt = open(CaTT.class);
        tellsOfNoInternet(catt, catt.findViewById(R.id.caweb));
        SemTT semtt = open(SemTT.class);
        tellsOfNoInternet(semtt, semtt.findViewById(R.id.semweb));
        SeatingArrangement seating = open(SeatingArrangement.class);
        tellsOfNoInternet(seating, seating.findViewById(R.id.seatweb));
        FeeStructure fee = open(FeeStructure.class);
        // For FeeStructure the no-internet check goes through makeFeeWebView rather than the
        // layout's feeweb.
        tellsOfNoInternet(fee, fee.makeFeeWebView);
        CaMarks marks = open(CaMarks.class);
        tellsOfNoInternet(marks, marks.findViewById(R.id.webb));
        Attendance attendance = open(Attendance.class);
        tellsOfNoInternet(attendance, attendance.findViewById(R.id.attweb));
    }
}
