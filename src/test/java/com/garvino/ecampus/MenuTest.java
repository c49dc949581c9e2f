/*
 * Checks Menu: the picture and caption it reads from the database, and the student name it reads
 * from the portal once and then caches. It also covers the session-timeout and no-internet paths,
 * the cards that open each screen, pressing back twice and the dark theme. Before each test, setUp
 * writes a red PNG to a temporary file and stores its file URI under link and a caption under
 * caption. The name test relies on prefs keeping the name between two Menu instances.
 */
package com.garvino.ecampus;

import static com.garvino.ecampus.PortalPage.idle;
import static com.garvino.ecampus.PortalPage.prefs;
import static com.garvino.ecampus.PortalPage.processHTML;
import static com.garvino.ecampus.PortalPage.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** Sets the picture and caption as the site's owner would; the picture is a file this test writes. */
    static void publishPictureAndCaption(String caption) throws Exception {
        // A 40 by 40 solid red square makes the circle crop easy to check: the corner becomes
        // transparent while the centre stays red.
        File file = File.createTempFile("person", ".png");
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FirebaseDatabase.getInstance().getReference("link").setValue(file.toURI().toString());
        FirebaseDatabase.getInstance().getReference("caption").setValue(caption);
    }

    @Before
    public void setUp() throws Exception {
        publishPictureAndCaption("Exams start Monday");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsThePictureCircleCroppedAndTheCaption() throws Exception {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        ImageView person = menu.findViewById(R.id.person);
        long end = System.currentTimeMillis() + 10000;
        // The picture arrives asynchronously, so the test idles and polls for up to 10 seconds
        // until a drawable is set.
        while (person.getDrawable() == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        Bitmap shown = ((BitmapDrawable) person.getDrawable()).getBitmap();
        assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals("Exams start Monday", ((TextView) menu.findViewById(R.id.caption)).getText().toString());
        // Once the picture is shown, the shimmer placeholder is no longer running.
        assertFalse(((ShimmerFrameLayout) menu.findViewById(R.id.shimmer_view_container)).isShimmerStarted());
    }

    @Test
    public void readsTheStudentsNameFromThePortalOnce() throws Exception {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        WebView www = menu.findViewById(R.id.www);
        assertEquals("https://ecampus.psgtech.ac.in/studzone2/AttWfStudMenu.aspx", shadowOf(www).getLastLoadedUrl());
        // The name is the span's text before the bracket. It is shown with "!!" appended and saved
        // under name in prefs.
        processHTML(www, "<head><span id=\"Title1_LblStaffName\" class=\"x\">ASHA K(19Z201)</span></head>");
        assertEquals("ASHA K!!", ((TextView) menu.findViewById(R.id.peyar)).getText().toString());
        assertEquals("ASHA K", prefs().getString("name", null));

        Menu again = Robolectric.buildActivity(Menu.class).setup().get();
        assertEquals("ASHA K!!", ((TextView) again.findViewById(R.id.peyar)).getText().toString());
        // With a name already saved, a new Menu shows it and never loads the portal page.
        assertNull(shadowOf((WebView) again.findViewById(R.id.www)).getLastLoadedUrl());
    }

    @Test
    public void aPageWithoutTheNameGivesTheFallback() throws Exception {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        processHTML(menu.findViewById(R.id.www), "<head><title>Students Menu</title></head>");
        // Without the name span, the greeting falls back to a fixed text.
        assertEquals("3 Point \"o\"!!", ((TextView) menu.findViewById(R.id.peyar)).getText().toString());
    }

    @Test
    public void anErrorPageLogsInAgain() {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        WebView www = menu.findViewById(R.id.www);
        // After Error Page is loaded, finishing the page shows the session timeout toast and
        // starts Login.
        www.loadUrl("Error Page");
        shadowOf(www).getWebViewClient().onPageFinished(www, "https://ecampus.psgtech.ac.in/studzone2/AttWfStudMenu.aspx");
        assertEquals("Session Timed Out!! Logging in again!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), started(menu));
    }

    @Test
    public void cardsOpenTheirScreens() {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        // Cards two to seven map in order to the six screens. started pops each intent, so every
        // click is checked on its own.
        int[] cards = {R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven};
        Class<?>[] screens = {Results.class, SeatingArrangement.class, CaTT.class, SemTT.class, RevaluationResult.class, FeeStructure.class};
        for (int i = 0; i < cards.length; i++) {
            menu.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), started(menu));
        }
    }

    @Test
    public void noInternetHidesTheSpinnerAndShowsTheDialog() {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        WebView www = menu.findViewById(R.id.www);
        shadowOf(www).getWebViewClient().onReceivedError(www, -2, "host", "https://ecampus.psgtech.ac.in/");
        assertEquals(View.GONE, menu.findViewById(R.id.spin).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // Pressing the dialog's positive button and idling leaves oops visible.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.oops).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsGoesHome() {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        menu.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertNull(started(menu));
        menu.onBackPressed();
        assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void darkThemeHidesTheActionBarAndColoursTheTopCard() {
        // Theme "1" hides the action bar and gives the top card the menu colour.
        prefs().edit().putString("theme", "1").commit();
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        assertFalse(menu.getSupportActionBar().isShowing());
        CardView top = menu.findViewById(R.id.top);
        assertEquals(menu.getResources().getColor(R.color.menu), top.getCardBackgroundColor().getDefaultColor());
    }
}
