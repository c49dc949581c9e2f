/*
 * Drives the Settings activity under Robolectric and checks its effects through shared preferences
 * and the next activity started. The theme switch stores "1" or "0" under theme and relaunches
 * Settings, which then uses the black theme. The log-out button asks in a dialog before
 * overwriting the saved student, and the about button opens About. prefs, started and idle are
 * helpers from PortalPage.
 */
package com.garvino.ecampus;

import static com.garvino.ecampus.PortalPage.idle;
import static com.garvino.ecampus.PortalPage.prefs;
import static com.garvino.ecampus.PortalPage.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theDarkThemeSwitchSavesTheThemeAndReopensSettings() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Switch dark = settings.findViewById(R.id.d_theme);
        // With no saved theme the switch starts unchecked.
        assertFalse(dark.isChecked());
        dark.setChecked(true);
        assertEquals("1", prefs().getString("theme", null));
        assertEquals(Settings.class.getName(), started(settings));

        // A fresh instance reads theme "1": it applies noAnimBlack and checks the switch, and
        // started being null shows that restoring the switch from preferences does not trigger the
        // relaunch.
        Settings darkSettings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(R.style.noAnimBlack, (int) shadowOf(darkSettings).callGetThemeResId());
        Switch darkSwitch = darkSettings.findViewById(R.id.d_theme);
        assertTrue(darkSwitch.isChecked());
        assertNull(started(darkSettings));
        darkSwitch.setChecked(false);
        assertEquals("0", prefs().getString("theme", null));
        assertEquals(Settings.class.getName(), started(darkSettings));
    }

    @Test
    public void logOutAsksFirstThenForgetsTheStudent() {
        // Seeds a logged-in student so the test can see what log-out overwrites.
        prefs().edit().putString("user", "19Z201").putString("pass", "secret").putString("name", "ASHA").commit();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.log).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog cannot be dismissed by back or an outside touch, so only its buttons decide.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Log Out of Ecampus?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Confirm", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(R.drawable.out, shadowOf(((android.widget.ImageView) dialog.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets posted main-thread work run before the preferences and the started activity are
        // read.
        idle();
        assertEquals("19Z201", prefs().getString("user", null));
        assertNull(started(settings));

        settings.findViewById(R.id.log).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming replaces user, pass and name with "-1" rather than removing them, and sends
        // the student to Login.
        idle();
        assertEquals("-1", prefs().getString("user", null));
        assertEquals("-1", prefs().getString("pass", null));
        assertEquals("-1", prefs().getString("name", null));
        assertEquals(Login.class.getName(), started(settings));
    }

    @Test
    public void aboutOpensAbout() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.about).performClick();
        assertEquals(About.class.getName(), started(settings));
    }
}
