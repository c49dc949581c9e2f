/*
 * Checks that each screen's bottom navigation selects the tapped item and starts the matching
 * screen, ignores an item it does not know, and sends up and back to the expected parent.
 * Robolectric builds each activity, and walk taps the items in ITEMS order. After each tap, walk
 * reads the next started intent through PortalPage.started, which takes that intent off the queue,
 * so each check sees only what its own tap started.
 */
package com.garvino.ecampus;

import static com.garvino.ecampus.PortalPage.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * ITEMS and OPENED are parallel arrays: tapping the item at index i must start the activity at
     * index i, so a new tab needs an entry in both at the same position.
     */
    static final int[] ITEMS = {R.id.dashboard, R.id.attendance, R.id.camarks, R.id.settings};
    static final Class<?>[] OPENED = {Menu.class, Attendance.class, CaMarks.class, Settings.class};

    /** Taps each item of the screen's bottom navigation; the screen's own item opens nothing. */
    static void walk(AppCompatActivity screen, Class<?> own, Class<?> back) {
        BottomNavigationView nav = screen.findViewById(R.id.nav_view);
        for (int i = 0; i < ITEMS.length; i++) {
            nav.findViewById(ITEMS[i]).performClick();
            assertEquals(ITEMS[i], nav.getSelectedItemId());
            // A tap on the screen's own item must start nothing, so the expected name is null. On
            // Attendance, for example, the second tap expects null, while portal screens pass own
            // as null and expect a start for every tap.
            assertEquals(OPENED[i] == own ? null : OPENED[i].getName(), started(screen));
        }
        // Adds an item the screen was not built with, to check that tapping it neither becomes the
        // selection nor starts any screen.
        nav.getMenu().add(0, 4242, 0, "Unknown");
        nav.findViewById(4242).performClick();
        assertNotEquals(4242, nav.getSelectedItemId());
        assertEquals(null, started(screen));
        // back is null only for Menu; every other screen must reach its parent both through the up
        // arrow and through the back key, each starting one intent.
        if (back != null) {
            screen.onSupportNavigateUp();
            assertEquals(back.getName(), started(screen));
            screen.onBackPressed();
            assertEquals(back.getName(), started(screen));
        }
    }

    @Test
    public void everyScreensBottomNavigationUpAndBack() throws Exception {
        // Gives Menu a picture and caption through MenuTest's helper before Menu is built.
        MenuTest.publishPictureAndCaption("caption");
        walk(Robolectric.buildActivity(Menu.class).setup().get(), Menu.class, null);
        Class<?>[] portalScreens = {Results.class, RevaluationResult.class, CaTT.class, SemTT.class, SeatingArrangement.class, FeeStructure.class};
        for (Class<?> screen : portalScreens) {
            // Portal screens have no tab of their own, so own is null and every tap must start a
            // screen; asSubclass lets the Class<?> entries reach buildActivity's typed parameter.
            walk((AppCompatActivity) Robolectric.buildActivity(screen.asSubclass(AppCompatActivity.class)).setup().get(), null, Menu.class);
        }
        walk(Robolectric.buildActivity(CaMarks.class).setup().get(), CaMarks.class, Menu.class);
        walk(Robolectric.buildActivity(Attendance.class).setup().get(), Attendance.class, Menu.class);
        walk(Robolectric.buildActivity(Settings.class).setup().get(), Settings.class, Menu.class);
        // About is reached from Settings, so up and back lead there, and it owns no tab.
        walk(Robolectric.buildActivity(About.class).setup().get(), null, Settings.class);
    }
}
