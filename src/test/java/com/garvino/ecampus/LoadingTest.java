/*
 * Checks the Loading splash screen: a progress bar that counts to 100 before opening Login once,
 * the dark theme read from the login preferences, and in-app update handling. The first test polls
 * the real clock, since the count runs on time, and then waits longer to show that no second Login
 * starts. The update tests give Loading a FakeAppUpdateManager with a download already in
 * progress, or feed results straight into onActivityResult.
 */
package com.garvino.ecampus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    @Test
    public void countsTheBarUpAndOpensLoginOnce() throws InterruptedException {
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        ProgressBar bar = loading.findViewById(R.id.p);
        assertEquals(100, bar.getMax());
        // Polls for up to 10 seconds, idling the main looper each round so that posted progress
        // steps and the start of Login can run.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(loading).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Waiting another 600 ms and idling again gives a second start time to appear, which the
        // null check below rules out.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, bar.getProgress());
        Intent started = shadowOf(loading).getNextStartedActivity();
        assertEquals(Login.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void darkThemeTakesTheDarkStyleAndCoalBackground() {
        // Theme "1" in the login preferences selects the Dark_NoActionBar style and the coal
        // background.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("theme", "1").commit();
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        assertEquals(R.style.Dark_NoActionBar, (int) shadowOf(loading).callGetThemeResId());
        ColorDrawable background = (ColorDrawable) loading.findViewById(R.id.kya).getBackground();
        assertEquals(loading.getResources().getColor(R.color.coal), background.getColor());
    }

    @Test
    public void resumeStartsTheFlowOfAnUpdateInProgress() {
        ActivityController<Loading> controller = Robolectric.buildActivity(Loading.class).create().start();
        Loading loading = controller.get();
        List<Integer> requestCodes = new ArrayList<>();
        // Records the request code of every startUpdateFlowForResult call while still running the
        // fake's own flow.
        FakeAppUpdateManager fake = new FakeAppUpdateManager(loading) {
            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
                requestCodes.add(requestCode);
                return super.startUpdateFlowForResult(info, type, activity, requestCode);
            }
        };
        fake.setUpdateAvailable(2);
        // An immediate flow started with request code 7, then accepted, with its download started,
        // leaves the fake with an update in progress.
        fake.getAppUpdateInfo().addOnSuccessListener(info -> fake.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, loading, 7));
        shadowOf(Looper.getMainLooper()).idle();
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        // Clearing drops the 7 so that only calls made from onResume are counted.
        requestCodes.clear();

        loading.manager = fake;
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // onResume resumes the update flow exactly once, with request code 1.
        assertEquals(Arrays.asList(1), requestCodes);
    }

    @Test
    public void anUpdateResultOtherThanOkShowsUpdateFailed() {
        Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
        // Request code 1 with RESULT_OK shows no toast, while RESULT_CANCELED shows "Update
        // Failed..".
        loading.onActivityResult(1, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getLatestToast());
        loading.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("Update Failed..", ShadowToast.getTextOfLatestToast());
    }
}
