/*
 * Checks Login, which signs into the portal through a WebView by running JavaScript that fills in
 * the form and clicks its button, then opens Menu. typeAndPress builds the screen, types the
 * credentials and presses the button. finishPage sets login.webView to a PortalPage and finishes
 * it, so the page title decides which step runs. Other tests cover saved credentials, the portal's
 * alert, the no-internet dialog, the show-password box, pressing back twice and the value onCreate
 * writes under check.
 */
package com.garvino.ecampus;

import static com.garvino.ecampus.PortalPage.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String PORTAL = "https://ecampus.psgtech.ac.in/studzone2/";

    static Login typeAndPress(String user, String pass) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editText)).setText(user);
        ((EditText) login.findViewById(R.id.editText2)).setText(pass);
        login.findViewById(R.id.button).performClick();
        return login;
    }

    static WebView web(Login login) {
        return login.findViewById(R.id.web);
    }

    /**
     * login.webView is set first so the client acts on this PortalPage, whose loaded list collects
     * the URLs it is given.
     */
    static void finishPage(Login login, PortalPage page) {
        login.webView = page;
        shadowOf(web(login)).getWebViewClient().onPageFinished(page, PORTAL);
    }

    @Test
    public void logsInWithTypedCredentialsAndOpensMenu() {
        // The password contains a quote and a backslash so that escaping can be checked.
        Login login = typeAndPress("19Z201", "pa'ss\\");
        assertEquals(View.VISIBLE, login.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(PORTAL, shadowOf(web(login)).getLastLoadedUrl());

        PortalPage loginPage = new PortalPage(login, "Student Zone-Login");
        finishPage(login, loginPage);
        finishPage(login, loginPage);
        // Across two finishes of the login page, the scripts run in this order: send the page HTML
        // through HTMLOUT, set the user, set the password, click abcd3. The quote and backslash
        // come out escaped, so they stay inside the JavaScript string literal.
        assertEquals(Arrays.asList(
                "javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');",
                "javascript:document.getElementById('txtusercheck').setAttribute('value','19Z201')",
                "javascript:document.getElementById('txtpwdcheck').setAttribute('value','pa\\'ss\\\\')",
                "javascript:document.getElementById('abcd3').click()"), loginPage.loaded);

        // A page titled Students Menu saves the typed user and password in prefs and opens Menu.
        finishPage(login, new PortalPage(login, "Students Menu"));
        assertEquals("19Z201", prefs().getString("user", null));
        assertEquals("pa'ss\\", prefs().getString("pass", null));
        assertEquals(Menu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutLoadingThePortal() {
        // An empty password shows "Invalid Input!!!" and never loads the portal.
        Login login = typeAndPress("19Z201", "");
        assertEquals("Invalid Input!!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web(login)).getLastLoadedUrl());
    }

    @Test
    public void savedCredentialsLogInWithoutAPress() {
        prefs().edit().putString("user", "19Z201").putString("pass", "secret").commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("19Z201", ((EditText) login.findViewById(R.id.editText)).getText().toString());
        assertEquals("secret", ((EditText) login.findViewById(R.id.editText2)).getText().toString());
        assertEquals(PORTAL, shadowOf(web(login)).getLastLoadedUrl());

        // After the portal rejects the saved password, a new password typed and pressed replaces
        // login.password and shows the spinner again.
        shadowOf(web(login)).getWebChromeClient().onJsAlert(web(login), PORTAL, "Invalid Password", new JsResult(r -> { }));
        ((EditText) login.findViewById(R.id.editText2)).setText("new secret");
        login.findViewById(R.id.button).performClick();
        assertEquals("new secret", login.password);
        assertEquals(View.VISIBLE, login.findViewById(R.id.progressBar2).getVisibility());
    }

    @Test
    public void thePortalsAlertHidesTheSpinnerAndShowsItsMessage() {
        Login login = typeAndPress("19Z201", "wrong");
        finishPage(login, new PortalPage(login, "Student Zone-Login"));
        JsResult result = new JsResult(r -> { });
        // The alert result is cancelled, loginStep goes back to 0, the spinner is hidden, and the
        // message appears in a non-cancelable dialog with an Ok button.
        shadowOf(web(login)).getWebChromeClient().onJsAlert(web(login), PORTAL, "Invalid Password", result);
        assertEquals(0, login.loginStep);
        assertTrue(shadowOf(result).wasCancelled());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar2).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid Password", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void noInternetOffersTryAgainAndExit() {
        Login login = typeAndPress("19Z201", "secret");
        // Loading about:blank first means the later portal address as last URL can only come from
        // the Try Again reload.
        web(login).loadUrl("about:blank");
        shadowOf(web(login)).getWebViewClient().onReceivedError(web(login), -2, "host", PORTAL);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PORTAL, shadowOf(web(login)).getLastLoadedUrl());

        // A second error shows the dialog again, and its Exit button sends a home-category intent.
        shadowOf(web(login)).getWebViewClient().onReceivedError(web(login), -2, "host", PORTAL);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void showPasswordTogglesAndBackTwiceGoesHome() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText password = login.findViewById(R.id.editText2);
        CheckBox show = login.findViewById(R.id.showpwd);
        show.setChecked(true);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        show.setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The first back press only shows a toast; the second sends a home intent.
        login.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        login.onBackPressed();
        assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void onCreateWritesRobinAtCheck() {
        Robolectric.buildActivity(Login.class).setup();
        Object[] value = new Object[1];
        // Listening on check after setup reads back the value onCreate wrote there.
        FirebaseDatabase.getInstance().getReference("check").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Robin", value[0]);
    }
}
