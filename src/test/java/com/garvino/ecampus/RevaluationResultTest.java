/*
 * Plays the revaluation page for RevaluationResult and checks the rebuilt table, the result
 * colours, the course list and the note on collecting the fee. open works as in ResultsTest: it
 * checks the loaded URL, finishes a PortalPage titled Revaluation and hands the HTML to HTMLOUT.
 * FEE is a span that page places before the table, and the screen copies that span's text into the
 * fee note.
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
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import at.blogc.android.views.ExpandableTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RevaluationResultTest {
    static final String URL = "https://ecampus.psgtech.ac.in/studzone2/FrmEpsRevalStudResult.aspx";
    /**
     * Span with id lblsuppfeesext; its text appears word for word at the end of the fee note.
     */
    static final String FEE = "<span id=\"lblsuppfeesext\">20-12-2026 to 24-12-2026</span>";

    /**
     * before goes ahead of the table, so a test can include or leave out the fee span; this header
     * has five columns and no credits.
     */
    static String page(String before, String rows) {
        return "<head><title>Revaluation</title></head><body>" + before + "<table>\n"
                + row("Sem/Trim", "Course Code", "Course Title", "Mark", "Result") + rows + "</table></body>";
    }

    static RevaluationResult open(String html) throws Exception {
        RevaluationResult result = Robolectric.buildActivity(RevaluationResult.class).setup().get();
        WebView web = result.findViewById(R.id.resweb);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(new PortalPage(result, "Revaluation"), URL);
        processHTML(web, html);
        return result;
    }

    @Test
    public void rebuildsTheTableAndTellsWhereToCollectTheFee() throws Exception {
        RevaluationResult result = open(page(FEE, row("5", "19Z501", "Networks", "B", "Grade Change")
                + row("", "19Z502", "Compilers", "C", "No Change")));
        TableLayout table = result.findViewById(R.id.restable);
        // The title column is dropped, leaving semester, code, mark and result, and the empty
        // semester of the second course stays empty.
        assertEquals(Arrays.asList("SEM|COURSE CODE|MARK|RESULT", "5|19Z501|B|Grade Change", "|19Z502|C|No Change"), rows(table));
        assertEquals(View.INVISIBLE, ((TableRow) table.getChildAt(2)).getChildAt(0).getVisibility());
        // A Grade Change result is green and a No Change result red.
        assertEquals(result.getResources().getColor(R.color.green), ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(3)).getCurrentTextColor());
        assertEquals(result.getResources().getColor(R.color.red), ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(3)).getCurrentTextColor());
        ExpandableTextView info = result.findViewById(R.id.rescinfo);
        assertEquals("Courses\n> 19Z501 - Networks\n> 19Z502 - Compilers\n", info.getText().toString());
        info.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(info.isExpanded());
        LinearLayout notes = result.findViewById(R.id.ll);
        // The note begins with a space and ends with the span's text unchanged.
        assertEquals(" Collect a part of Revaluation fee from the COE from 20-12-2026 to 24-12-2026", ((TextView) notes.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.resrl).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.spin).getVisibility());
    }

    @Test
    public void withoutAGradeChangeThereIsNoFeeNote() throws Exception {
        RevaluationResult result = open(page(FEE, row("5", "19Z501", "Networks", "B", "No Change")));
        // The fee span is present but no course changed grade, so no note is added; the note
        // depends on a Grade Change result, not on the span alone.
        assertEquals(0, ((LinearLayout) result.findViewById(R.id.ll)).getChildCount());
    }

    @Test
    public void aPageWithoutResultsShowsOops() throws Exception {
        // Body with no table: oops shows and the result layout stays hidden.
        RevaluationResult result = open("<head><title>Revaluation</title></head><body>None</body>");
        assertEquals(View.VISIBLE, result.findViewById(R.id.oops).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.spin).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.resrl).getVisibility());
    }
}
