/*
 * Checks FeeStructure, which loads the fees page into feeweb and the payment status page into
 * makeFeeWebView, then rebuilds their HTML into a fee table, a note and a status line. open loads
 * the fees page, finishes it and then delivers HTML through processHTML, which is the order the
 * screen needs. The fees HTML has two tables: the first lists heads and amounts and ends in a
 * "TOTAL :" row, and the second lists collection dates, followed by a script tag.
 */
package com.garvino.ecampus;

import static com.garvino.ecampus.PortalPage.processHTML;
import static com.garvino.ecampus.PortalPage.row;
import static com.garvino.ecampus.PortalPage.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeeStructureTest {
    static final String FEES = "https://ecampus.psgtech.ac.in/studzone2/AttWfFeesView.aspx";
    static final String STATUS = "https://ecampus.psgtech.ac.in/studzone2/attwfmakefee.aspx";

    static FeeStructure open(String html) throws Exception {
        FeeStructure fee = Robolectric.buildActivity(FeeStructure.class).setup().get();
        WebView web = fee.findViewById(R.id.feeweb);
        assertEquals(FEES, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(new PortalPage(fee, "Fees"), FEES);
        processHTML(web, html);
        return fee;
    }

    @Test
    public void rebuildsTheFeeTableWithTotalAndPaymentNote() throws Exception {
        FeeStructure fee = open("<head><title>Fees</title></head><body><table>\n"
                + row("HEAD", "AMOUNT") + row("Tuition Fee", "10000") + row("Hostel &amp; Mess", "2500") + row("TOTAL : 12500")
                + "</table><table>\n"
                + row("Fee Collection", "from", "02-01-2027") + row("Last Date", ":", "15-01-2027") + row("Fine", ":", "100 a day")
                + "</table><script>var x;</script></body>");
        // The HEAD header becomes FEE and &amp; is unescaped. "TOTAL : 12500" is split at the
        // colon into TOTAL and " 12500", which keeps its leading space.
        assertEquals(Arrays.asList("FEE|AMOUNT", "Tuition Fee|10000", "Hostel & Mess|2500", "TOTAL| 12500"),
                rows((TableLayout) fee.findViewById(R.id.feetable)));
        // Each second-table row is joined into one line with padding after the label, and a fixed
        // payment note follows after a blank line.
        assertEquals("Fee Collection from 02-01-2027\nLast Date        : 15-01-2027\nFine              : 100 a day"
                        + "\n\nDD : The Principal, PSG College of Technology\nPayable : Coimbatore",
                ((TextView) fee.findViewById(R.id.feecinfo)).getText().toString());
        assertEquals(View.VISIBLE, fee.findViewById(R.id.feerl).getVisibility());
        assertEquals(View.GONE, fee.findViewById(R.id.spin).getVisibility());
    }

    @Test
    public void aPageWithMoreCellsThanTheArrayHoldsKeepsThemAll() throws Exception {
        String fees = "";
        // 80 fee rows plus the header and the total give 82 table rows, with the total last at
        // index 81, so no rows are lost however many the page has.
        for (int fee = 0; fee < 80; fee++) {
            fees += row("Fee " + fee, "100");
        }
        FeeStructure fee = open("<head><title>Fees</title></head><body><table>\n" + row("HEAD", "AMOUNT") + fees + row("TOTAL : 8000")
                + "</table><script></script></body>");
        TableLayout table = fee.findViewById(R.id.feetable);
        assertEquals(82, table.getChildCount());
        assertEquals("TOTAL| 8000", rows(table).get(81));
    }

    @Test
    public void aPageWithoutFeesShowsOops() throws Exception {
        // Without a fees table, oops shows, feerl is hidden and no rows are added.
        FeeStructure fee = open("<head><title>Fees</title></head><body>Nothing due<script></script></body>");
        assertEquals(View.VISIBLE, fee.findViewById(R.id.oops).getVisibility());
        assertEquals(View.GONE, fee.findViewById(R.id.feerl).getVisibility());
        assertEquals(0, ((TableLayout) fee.findViewById(R.id.feetable)).getChildCount());
    }

    @Test
    public void theStatusPageGivesThePaymentStatus() throws Exception {
        FeeStructure fee = Robolectric.buildActivity(FeeStructure.class).setup().get();
        assertEquals(STATUS, shadowOf(fee.makeFeeWebView).getLastLoadedUrl());
        shadowOf(fee.makeFeeWebView).getWebViewClient().onPageFinished(new PortalPage(fee, "Make Fee"), STATUS);
        // Only the Status row of the TbStudInfo table reaches feestatus, written as "STATUS :
        // PAID".
        processHTML(fee.makeFeeWebView, "<head><title>Make Fee</title></head><body><table id=\"TbStudInfo\">"
                + row("Name", ":", "ASHA K") + row("Status", ":", "PAID") + "</table></body>");
        assertEquals("STATUS : PAID", ((TextView) fee.findViewById(R.id.feestatus)).getText().toString());
    }
}
