/*
 * Checks that tapping each contact picture in About starts a view intent for mail, Instagram and
 * WhatsApp, and what changes when an intent has no activity to handle it. The helper tap clicks a
 * view and then pops the next started activity from the shadow. The second test turns on
 * Robolectric's activity checking and registers only a browser that handles http view intents.
 */
package com.garvino.ecampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Returns null when the click started nothing. getNextStartedActivity removes the intent it
     * returns, so each tap sees only its own intent and never an earlier one.
     */
    static Intent tap(About about, int id) {
        about.findViewById(id).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void thePicturesOpenMailInstagramAndWhatsApp() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        Intent mail = tap(about, R.id.gmail);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:team@contact.example", mail.getDataString());
        Intent insta = tap(about, R.id.insta);
        // Without activity checking, the Instagram intent is pinned to the app package and uses
        // the _u/ profile path.
        assertEquals("com.instagram.android", insta.getPackage());
        assertEquals("http://instagram.com/_u/example_profile", insta.getDataString());
        Intent whats = tap(about, R.id.whats);
        assertEquals(Intent.ACTION_VIEW, whats.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=910000000000", whats.getDataString());
    }

    @Test
    public void withoutTheAppsOnlyTheBrowsersInstagramAddressOpens() {
        // With checkActivities(true), an intent that no registered activity handles is not
        // recorded as started, so mail and WhatsApp give null below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, http);

        About about = Robolectric.buildActivity(About.class).setup().get();
        assertNull(tap(about, R.id.gmail));
        Intent insta = tap(about, R.id.insta);
        // The fallback Instagram intent carries no package and uses the plain profile path, which
        // the registered browser's http filter accepts.
        assertNull(insta.getPackage());
        assertEquals("http://instagram.com/example_profile", insta.getDataString());
        assertNull(tap(about, R.id.whats));
    }
}
