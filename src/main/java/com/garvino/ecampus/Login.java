/*
 * Signs a student into a web portal by driving a WebView: saved or typed credentials are injected
 * into the portal's login form with JavaScript, and reaching the page titled "Students Menu" saves
 * them and opens Menu. onCreate reads the "login" preferences and applies the theme. When both
 * user and pass are stored, it starts loadLoginPage right away, and the button does the same with
 * typed values. loadLoginPage attaches a WebViewClient whose onPageFinished moves loginStep
 * forward across loads, and a WebChromeClient that shows portal alerts as dialogs and resets
 * loginStep. Back must be pressed twice within two seconds to leave to the home screen.
 */
package com.garvino.ecampus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;

public class Login extends AppCompatActivity {

    public EditText usernameField, passwordField;
    public String username, password, pageTitle, theme;
    /**
     * Progress through the form filling in onPageFinished. It is 0 before the first page, 1 after
     * the HTML request, 2 and 3 after the user and password are set, and 4 after the submit click.
     * onJsAlert puts it back to 0.
     */
    public int loginStep = 0;
    public Button loginButton;
    public WebView webView;
    public ProgressBar progressBar;
    public Intent menuIntent;
    public SharedPreferences prefs;
    public CheckBox showPasswordBox;
    /**
     * Set once the filling block has run for a login page, so a later load of the login page is
     * not filled again. The button clears it for a new attempt.
     */
    public Boolean loginSubmitted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Write a value to the "check" node of the database
        FirebaseDatabase.getInstance().getReference("check").setValue("Robin");
        // Credentials and theme share the "login" preferences, with "-1" as the marker for a
        // missing value.
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        username = prefs.getString("user", "-1");
        password = prefs.getString("pass", "-1");
        theme = prefs.getString("theme", "-1");

        // The theme must be set before super.onCreate and setContentView for the style to reach
        // the inflated layout.
        if (theme.equals("1"))
            setTheme(R.style.noAnimBlack);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginButton = findViewById(R.id.button);
        showPasswordBox = findViewById(R.id.showpwd);
        usernameField = findViewById(R.id.editText);
        passwordField = findViewById(R.id.editText2);

        if (theme.equals("1")) {
            getSupportActionBar().hide();
            RelativeLayout loginLayout = findViewById(R.id.content_login);
            loginLayout.setBackgroundResource(R.drawable.login_b);
        }

        getIntent();
        // Built once here and started each time the menu page is reached.
        menuIntent = new Intent(Login.this, Menu.class);

        // With both values saved, the fields are filled for display and the portal is loaded
        // without waiting for the button.
        if (!username.equals("-1") && !password.equals("-1")) {
            progressBar = findViewById(R.id.progressBar2);
            progressBar.setVisibility(View.VISIBLE);
            usernameField.setText(username);
            passwordField.setText(password);
            loadLoginPage();
        }
        // The button also takes new credentials when the portal rejects the saved ones.
        {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    username = usernameField.getText().toString();
                    password = passwordField.getText().toString();
                    // Cleared so the login-page block in onPageFinished may run again with the
                    // values just typed.
                    loginSubmitted = false;

                    // If either field is empty, only a toast appears and nothing is loaded.
                    if (username.length() == 0 || password.length() == 0)
                        Toast.makeText(Login.this, "Invalid Input!!!", Toast.LENGTH_SHORT).show();
                    else {
                        progressBar = findViewById(R.id.progressBar2);
                        progressBar.setVisibility(View.VISIBLE);
                        loadLoginPage();
                    }
                }
            });
        }

        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                passwordField.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the ones added before quotes are not doubled again. For
        // example, a'b\c becomes a'b\\c and then a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Loads the portal's login page and attaches the clients that drive the rest of the login. The
     * TryAgain button calls it again, which replaces both clients with fresh ones.
     */
    public void loadLoginPage() {
        webView = findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("https://ecampus.psgtech.ac.in/studzone2/");
        System.out.println(webView.getUrl());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // Only a failed host lookup gets the no-internet dialog; other load errors pass
                // without notice.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.nointernet, null);
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    DialogInterface.OnClickListener tryAgainListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            loadLoginPage();                        }
                    };
                    builder.setPositiveButton("TryAgain", tryAgainListener);
                    DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Exit sends the user to the home screen instead of finishing this
                            // activity.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    };
                    builder.setNegativeButton("Exit", exitListener);

                    builder.create().show();
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Each finished load is classified by its title, which decides the branches below.
                pageTitle = view.getTitle();

                if (loginStep == 0) {
                    loginStep++;
                    // On the first finished load the page's HTML is passed to a JavaScript
                    // interface named HTMLOUT. loginStep moves to 1 so the filling below can start
                    // in the same call.
                    webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
                // The three ifs run in one pass, because each raises loginStep to the value the
                // next one checks. Starting from 1, the call sets the user id, sets the password
                // and clicks the submit element, leaving loginStep at 4.
                if (pageTitle.equals("Student Zone-Login") && !loginSubmitted) {
                    if (loginStep == 1) {
                        loginStep++;
                        // The user name is escaped so a quote in it cannot end the single-quoted
                        // script string.
                        webView.loadUrl("javascript:document.getElementById('txtusercheck').setAttribute('value','" + escapeJs(username) + "')");
                    }
                    if (loginStep == 2) {
                        loginStep++;
                        webView.loadUrl("javascript:document.getElementById('txtpwdcheck').setAttribute('value','" + escapeJs(password) + "')");
                    }
                    if (loginStep == 3) {
                        loginStep++;
                        webView.loadUrl("javascript:document.getElementById('abcd3').click()");

                    }
                    loginSubmitted = true;
                }

                // Credentials are saved, overwriting earlier ones, only once the menu page is
                // reached, and then Menu opens.
                if (pageTitle.equals("Students Menu")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("user", username);
                    editor.putString("pass", password);
                    editor.commit();
                    startActivity(menuIntent);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is kept inside this WebView so the title checks above see each
                // page.
                view.loadUrl(url);
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // A portal alert ends the current attempt. loginStep returns to 0, the spinner
                // hides, and the message appears in the app's own dialog.
                loginStep = 0;
                super.onJsAlert(view, url, message, result);
                progressBar = findViewById(R.id.progressBar2);
                progressBar.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setMessage(message);
                builder.setCancelable(false);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                builder.setPositiveButton("Ok", okListener);
                builder.create().show();
                // Cancelling the result and returning true stops the WebView from showing its own
                // alert.
                result.cancel();
                return true;
            }
        });

    }

    /**
     * True for two seconds after a back press; a second press in that window leaves to the home
     * screen.
     */
    public boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {


        if (backPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if (!backPressedOnce) {
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
        }

        backPressedOnce = true;
        // Clears the flag 2000 ms after this press, which ends the window for the second press.
        new Handler().postDelayed(new Runnable() {


            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

}
