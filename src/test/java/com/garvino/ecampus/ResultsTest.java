/*
 * Plays the results page for the Results screen and checks what it builds: a table of semester,
 * code, credits and grade, a GPA weighted by credits, a collapsible course list, a CGPA calculator
 * and saving the table as an image. Every test starts from open, which builds the activity and
 * checks the loaded URL. open then finishes a PortalPage titled Results and hands HTML to the
 * HTMLOUT bridge. The save tests also use Robolectric's permission shadow and native graphics
 * mode.
 */
package com.garvino.ecampus;

import static com.garvino.ecampus.PortalPage.idle;
import static com.garvino.ecampus.PortalPage.processHTML;
import static com.garvino.ecampus.PortalPage.row;
import static com.garvino.ecampus.PortalPage.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    /**
     * The screen must have loaded exactly this address; open asserts it before faking the page.
     */
    static final String URL = "https://ecampus.psgtech.ac.in/studzone2/FrmEpsStudResult.aspx";
    /**
     * Header row in the portal's column order, placed above the course rows of every page this
     * test builds.
     */
    static final String HEADER = row("Sem/Trim", "Course Code", "Course Title", "Credits", "Grade", "Result");

    /**
     * Wraps the given course rows in a minimal titled document after HEADER, so tests only write
     * course rows.
     */
    static String page(String rows) {
        return "<head><title>Results</title></head><body><table>\n" + HEADER + rows + "</table></body>";
    }

    /**
     * Three passed courses of 4, 3 and 4 credits with grade points 9, 8 and 10, each grade cell
     * having four spaces between points and letter; (9*4 + 8*3 + 10*4) / 11 = 100/11, shown below
     * as 9.09.
     */
    static final String PASSED = page(row("1", "19Z101", "Calculus", "4", "9    A", "PASS")
            + row("", "19Z102", "Physics", "3", "8    B", "PASS")
            + row("2", "19Z201", "Algebra", "4", "10    O", "PASS"));

    /** Opens Results and plays the portal: the page loads, finishes and hands its HTML to HTMLOUT. */
    static Results open(String html) throws Exception {
        Results results = Robolectric.buildActivity(Results.class).setup().get();
        WebView web = results.findViewById(R.id.resweb);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // The page is reported finished before its HTML reaches the bridge, the same order the
        // portal would produce.
        shadowOf(web).getWebViewClient().onPageFinished(new PortalPage(results, "Results"), URL);
        processHTML(web, html);
        return results;
    }

    static String text(Results results, int id) {
        return ((TextView) results.findViewById(id)).getText().toString();
    }

    @Test
    public void rebuildsTheResultTableWithGpaAndCourses() throws Exception {
        Results results = open(PASSED);
        TableLayout table = results.findViewById(R.id.restable);
        // The header is renamed, the title column is dropped, and the four spaces in each grade
        // cell become two, so "9    A" shows as "9  A"; the second row's empty semester stays
        // empty.
        assertEquals(Arrays.asList("SEM|COURSE CODE|CREDIT|MARK", "1|19Z101|4|9  A", "|19Z102|3|8  B", "2|19Z201|4|10  O"), rows(table));
        // The empty semester cell is hidden rather than removed, so the row still has four cells.
        assertEquals(View.INVISIBLE, ((TableRow) table.getChildAt(2)).getChildAt(0).getVisibility());
        assertEquals(results.getResources().getColor(R.color.green), ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(3)).getCurrentTextColor());
        assertEquals("9.09", text(results, R.id.gpa));
        ExpandableTextView info = results.findViewById(R.id.rescinfo);
        assertEquals("Courses\n> 19Z101 - Calculus\n> 19Z102 - Physics\n> 19Z201 - Algebra\n", info.getText().toString());
        info.performClick();
        // Expanding animates, so the main looper is advanced a second to let it finish before
        // isExpanded is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(info.isExpanded());
        assertEquals(View.VISIBLE, results.findViewById(R.id.resrl).getVisibility());
        assertEquals(View.VISIBLE, results.findViewById(R.id.save).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.spin).getVisibility());
    }

    @Test
    public void aFailOrAbsenceShowsRedRaAndNoGpa() throws Exception {
        // An F grade and an absence both show as RA in red, and with a course not cleared the GPA
        // reads Nil.
        Results results = open(page(row("1", "19Z101", "Calculus", "4", "0    F", "RA")
                + row("", "19Z102", "Physics", "3", "Absent", "RA")));
        TableLayout table = results.findViewById(R.id.restable);
        assertEquals(Arrays.asList("SEM|COURSE CODE|CREDIT|MARK", "1|19Z101|4|RA", "|19Z102|3|RA"), rows(table));
        assertEquals(results.getResources().getColor(R.color.red), ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(3)).getCurrentTextColor());
        assertEquals("Nil", text(results, R.id.gpa));
    }

    @Test
    public void aPageWithoutResultsShowsOops() throws Exception {
        // Body with no result table at all.
        Results results = open("<head><title>Results</title></head><body>No results</body>");
        assertEquals(View.VISIBLE, results.findViewById(R.id.oops).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.spin).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.resrl).getVisibility());
    }

    /**
     * Fills both inputs, finds the button by its text in the window's view tree, clicks it and
     * returns the text of the CGPA view.
     */
    static String calculate(Results results, String cgpa, String credits) {
        ((EditText) results.findViewById(R.id.ecgpa)).setText(cgpa);
        ((EditText) results.findViewById(R.id.creditearn)).setText(credits);
        ArrayList<View> buttons = new ArrayList<>();
        results.getWindow().getDecorView().findViewsWithText(buttons, "Calculate CGPA", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        return text(results, R.id.cgpa);
    }

    @Test
    public void theCgpaCalculatorWeighsThePagesGpaByItsCredits() throws Exception {
        Results results = open(PASSED);
        // Worked: (8.0*20 + 100) / (20 + 11) = 260/31, about 8.387, shown as 8.38, so the digits
        // past the second place are cut rather than rounded.
        assertEquals("8.38", calculate(results, "8.0", "20"));
        assertEquals(results.getResources().getColor(R.color.red), ((TextView) results.findViewById(R.id.cgpa)).getCurrentTextColor());
        // Both 5.5 and 10.5 are refused, one below and one above the range the calculator accepts.
        assertEquals("Invalid input!", calculate(results, "5.5", "20"));
        assertEquals("Invalid input!", calculate(results, "10.5", "20"));

        // With no GPA on the page, the calculator answers Nil instead of a CGPA.
        Results failed = open(page(row("1", "19Z101", "Calculus", "4", "0    F", "RA")));
        assertEquals("Nil", calculate(failed, "8.0", "20"));
    }

    @Test
    public void saveAsksForStorageFirstAndADenialIsToldOf() throws Exception {
        Results results = open(PASSED);
        results.findViewById(R.id.save).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(results).getLastRequestedPermission();
        // The request uses code 1, and feeding a denial back under that code must produce the
        // toast.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        results.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied. You cannot save the image.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheTableAsAnImageAndFlashes() throws Exception {
        // Granting the permission first lets the save go ahead without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Results results = open(PASSED);
        // Advancing the looper lets layout run, so the table has a non-zero size to draw.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TableLayout table = results.findViewById(R.id.restable);
        assertTrue(table.getWidth() > 0 && table.getHeight() > 0);
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is JVM-wide, so it is pinned only for the save and restored in
        // finally to keep other tests on the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            results.findViewById(R.id.save).performClick();
        } finally {
            TimeZone.setDefault(zone);
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Ecampus");
        File[] saved = folder.listFiles();
        // One save must leave exactly one file in the Ecampus folder under Pictures, and it must
        // not be a hidden dot-file.
        assertEquals(1, saved.length);
        assertFalse(saved[0].getName().startsWith("."));
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The decoded image must be larger than the table in both width and height.
        assertTrue(image.getWidth() > table.getWidth());
        assertTrue(image.getHeight() > table.getHeight());
        View flash = results.findViewById(R.id.pnlFlash);
        assertTrue(flash.getAnimation() instanceof AlphaAnimation);

        // A folder that cannot be written: the user is told and there is no flash.
        saved[0].delete();
        // Replacing the folder with a plain file of the same name makes the next save unable to
        // write.
        folder.delete();
        assertTrue(folder.createNewFile());
        // The earlier flash is cleared, so a null animation afterwards shows that this failed save
        // did not flash.
        flash.clearAnimation();
        results.findViewById(R.id.save).performClick();
        assertEquals("Could not save the image.", ShadowToast.getTextOfLatestToast());
        assertNull(flash.getAnimation());
    }
}
