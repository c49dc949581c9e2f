/*
 * Results works as a chain of calls. onCreate loads the results page, and each onPageFinished
 * injects JavaScript that passes the page HTML to the "HTMLOUT" bridge. The bridge posts a
 * ResultsParseTask to the UI thread; that task fills the table, gpa, courseText and totalCredits
 * and then shows the save button. calccgpa needs gpa to be set by that task: while gpa is still
 * null, gpa.equals throws, and the catch shows "Invalid input!". The save button checks the
 * storage permission, draws the table with captureView, frames it with saveImage and fades a flash
 * panel.
 */
package com.garvino.ecampus;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.blogc.android.views.ExpandableTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Loads the results page into a WebView and rebuilds its result table natively through ResultsHtmlBridge
 * and ResultsParseTask. It also offers a CGPA calculator and saves the table as an image.
 * ResultsParseTask writes the public fields directly.
 */
public class Results extends AppCompatActivity {
    /**
     * Used for Toasts and permission checks; it points at this activity because the initializer
     * runs when the instance is created.
     */
    public Context context = this;
    /**
     * The "login" preference file; onCreate reads only its "theme" key from it.
     */
    public SharedPreferences preferences;
    public String theme;
    public WebView webView;
    /**
     * gpa stays null until ResultsParseTask runs, then holds a number cut to at most 4 characters
     * or "Nil". courseText serves as the parser's text buffer, then holds the "Courses" list that
     * saveImage prints under the table.
     */
    public String gpa, courseText;
    public TableLayout resultTable;
    public RelativeLayout resultLayout;
    /**
     * A scratch reference: each new cell TextView is assigned here before being added to a row,
     * and at the end it is pointed at the gpa view.
     */
    public TextView cellView;
    /**
     * totalCredits and totalGrades are summed by ResultsParseTask. calccgpa uses totalCredits as the
     * weight of the current gpa.
     */
    public int totalCredits = 0, totalGrades = 0, headerTextColor, rowTextColor, headerBackgroundColor, rowBackgroundColor;
    /**
     * ResultsParseTask fills this in page order, one non-empty text piece per slot, up to 150 slots.
     */
    public String[] cells = new String[150];
    /**
     * The course list view, which ResultsToggleClickListener expands and collapses.
     */
    public ExpandableTextView infoView;
    public Activity activity = this;
    public String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The bitmap has exactly the height and width the caller passes, and whatever the view draws
     * outside that area is clipped. The save button passes the size of the scroll view's child.
     */
    private Bitmap captureView(View v, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Drawable bgDrawable = v.getBackground();
        // A new ARGB_8888 bitmap is fully transparent, so white is painted when the view has no
        // background of its own.
        if (bgDrawable != null)
            bgDrawable.draw(c);
        else
            c.drawColor(Color.WHITE);
        v.draw(c);
        return bitmap;
    }

    /**
     * Puts the table image on a white canvas with 100px margins and a red title at y 50. The image
     * goes at (100, 90) and the comment lines start 60px below it. Returns false when the file
     * could not be written.
     */
    public boolean saveImage(Bitmap image, String comments) {
        Date date = new Date();
        // Each comment line reserves 50px below a 20px base, so the three lines "Courses", "> A -
        // B" and "> C - D" give a height of 170. Trailing empty pieces from split are dropped.
        String[] lines = comments.split("\n");
        int height = 20;
        for (String line : lines)
            height += 50;
        CharSequence name = DateFormat.format("dd-MM-yyyy HH:mm:ss", date);
        // The file name is the Date.toString() text up to "GMT". When that text has no "GMT",
        // the date and time in name are used.
        int gmtIndex = date.toString().indexOf("GMT");
        String fileName = name.toString();
        if (gmtIndex != -1)
            fileName = date.toString().substring(0, gmtIndex);
        // An existing file with the same name is overwritten, because FileOutputStream truncates
        // it.
        String imageUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Ecampus/" + fileName + ".jpeg";
        File file = new File(imageUrl);
        // Creates the Pictures/Ecampus folder so that FileOutputStream can create the file inside
        // it.
        if (!file.exists()) new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/Ecampus/").mkdirs();
        // Adds 100px of margin on each side and 100px for the title band. An 800x600 table with 3
        // comment lines gives a 1000x870 image.
        Bitmap framed = Bitmap.createBitmap(image.getWidth() + 200, image.getHeight() + height + 100, image.getConfig());

        Canvas canvas = new Canvas(framed);
        canvas.drawColor(Color.WHITE);
        // For an 800px wide table, centerX is (800 + 150) / 2 = 475, and the title is drawn
        // starting at x 405.
        int centerX = (image.getWidth() + 150) / 2;
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTextSize(45);
        canvas.drawText("RESULTS", centerX - 70, 50, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(25);
        canvas.drawBitmap(image, 100, 90, null);

        // The comment lines start at 90 + image height + 60. For a 600px table the first line sits
        // at y 750.
        int lineY = image.getHeight() + 150;
        for (String line : lines) {
            canvas.drawText(line, 100, lineY, paint);
            // Moves down one text line of the current 25px paint plus 10px of spacing.
            lineY = (int) (lineY + paint.descent() - paint.ascent() + 10);
        }
        // On IOException the user is told, and no media scan is requested.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 keeps JPEG compression loss at its lowest.
            framed.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // Asks the media scanner to index the new file so that gallery apps can list it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{imageUrl}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (IOException ex) {
            Toast.makeText(context, "Could not save the image.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Request code 1 is the one the save button uses. A grant only returns: because
     * requestPermissions answers asynchronously, the first tap does not save, and the user has to
     * tap save again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(context, "Permission Denied. You cannot save the image.", Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Weights the current gpa by totalCredits and the entered CGPA by the entered credits.
     * Example: gpa 8.00 over 20 credits and 7.5 over 100 give (160 + 750) / 120 = 7.583, shown as
     * "7.58". A parse error shows "Invalid input!".
     */
    public void calccgpa(View vw) {
        try {
            // An empty or non-numeric field makes parseDouble throw NumberFormatException, which
            // the catch turns into "Invalid input!".
            double enterCgpa = Double.parseDouble(((EditText) findViewById(R.id.ecgpa)).getText().toString());
            EditText creditField = findViewById(R.id.creditearn);
            double creditearn = Double.parseDouble(creditField.getText().toString());
            double equiv = enterCgpa * creditearn;
            // When gpa is "Nil", the shown result becomes "Nil" below, whatever the fields hold.
            double total = ((gpa.equals("Nil") ? 0 : Double.parseDouble(gpa)) * totalCredits) + equiv;
            double allCredits = creditearn + totalCredits;
            // With no credits on either side, 0/0 gives NaN, and an entered CGPA inside the range
            // shows "NaN".
            double cgpa = total / allCredits;
            TextView view = findViewById(R.id.cgpa);
            String cgpaText = "";
            if (!gpa.equals("Nil")) {
                // An entered CGPA outside 6.0 to 10.0 is rejected. For example, 5.9 shows "Invalid
                // input!".
                if (creditField.getText().toString().isEmpty() || enterCgpa > 10.0 || enterCgpa < 6.0) cgpaText = "Invalid input!";
                else {
                    cgpaText = String.valueOf(cgpa);
                    // Cuts the text rather than rounding it, so 7.589 shows "7.58" and 8.0 stays
                    // "8.0".
                    if (cgpaText.length() >= 4) cgpaText = cgpaText.substring(0, 4);
                }
            } else cgpaText = "Nil";
            view.setText(cgpaText);
            view.setTextColor(getResources().getColor(R.color.red));
        } catch (Exception e) {
            ((TextView) findViewById(R.id.cgpa)).setText("Invalid input!");
            ((TextView) findViewById(R.id.cgpa)).setTextColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Both the back key and the up arrow (through onSupportNavigateUp) open Menu instead of
     * running the default back handling.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Menu.class);
        startActivity(intent);
    }

    /**
     * Each known item id opens its activity; any other id returns false, so that item is not shown
     * as selected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Intent intent = null;
            switch (item.getItemId()) {
                case R.id.dashboard:
                    intent = new Intent(Results.this, Menu.class);
                    break;
                case R.id.attendance:
                    intent = new Intent(Results.this, Attendance.class);
                    break;
                case R.id.camarks:
                    intent = new Intent(Results.this, CaMarks.class);
                    break;
                case R.id.settings:
                    intent = new Intent(Results.this, Settings.class);
                    break;
                default:
                    return false;
            }
            startActivity(intent);
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferences = getSharedPreferences("login", MODE_PRIVATE);
        theme = preferences.getString("theme", "-1");
        // The dark style is applied before setContentView so that the inflated layout uses it.
        if (theme.equals("1")) setTheme(R.style.Dark);
        // These four colours are read once here; ResultsParseTask styles every header and data
        // cell with them.
        headerTextColor = getResources().getColor(R.color.white);
        rowTextColor = getResources().getColor(R.color.black);
        headerBackgroundColor = getResources().getColor(R.color.bgheader);
        rowBackgroundColor = getResources().getColor(R.color.bg);
        setContentView(R.layout.activity_results);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Results");
        Button save = findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permission requests exist only from API 23 (M); below that, the
                // permission is granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, storagePermission) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, storagePermission);
                        // ask for the storage permission with request code 1
                        String[] permissions = {storagePermission};
                        ActivityCompat.requestPermissions(activity, permissions, 1);
                    }
                }
                // This is checked again because requestPermissions returns at once. On API 23 and
                // later, the first tap without the permission ends here without saving.
                if (ContextCompat.checkSelfPermission(context, storagePermission) == PackageManager.PERMISSION_GRANTED) {
                    HorizontalScrollView scrollView = findViewById(R.id.reshorizontalView);
                    // Sized from the scroll view's first child, the table, so the bitmap covers
                    // the whole table width rather than the visible area.
                    Bitmap bitmap = captureView(scrollView, scrollView.getChildAt(0).getHeight(), scrollView.getChildAt(0).getWidth());
                    // The save button is shown only after ResultsParseTask found a table, so
                    // courseText holds the course list by then.
                    // No flash when the image could not be saved.
                    if (!saveImage(bitmap, courseText)) return;
                    final FrameLayout flFlash = findViewById(R.id.pnlFlash);
                    // The flash panel is visible while it fades from opaque to clear over 250ms,
                    // then it is hidden again.
                    AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
                    fade.setDuration(250);
                    fade.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            flFlash.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            flFlash.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    flFlash.startAnimation(fade);
                }
            }
        });
        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(navListener);
        if (theme.equals("1")) {
            // The first matching state wins: unchecked items are tinted dark grey, and enabled
            // items, which includes the checked one, light grey.
            int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled}};
            int[] colors = new int[]{Color.DKGRAY, Color.LTGRAY};
            ColorStateList navList = new ColorStateList(states, colors);
            navView.setItemIconTintList(navList);
            navView.setItemTextColor(navList);
        }
        resultTable = findViewById(R.id.restable);
        resultLayout = findViewById(R.id.resrl);
        // Converts 8dp to pixels, rounded to nearest. At density 2.0 this gives 16.5, which
        // truncates to 16.
        int padding = (int) ((8 * getResources().getDisplayMetrics().density) + 0.5f);
        setTitle("RESULTS");
        webView = findViewById(R.id.resweb);
        // JavaScript must be on both for the javascript: URL in onPageFinished and for calls into
        // the HTMLOUT interface.
        webView.getSettings().setJavaScriptEnabled(true);
        // The name "HTMLOUT" must match window.HTMLOUT in the injected script.
        webView.addJavascriptInterface(new ResultsHtmlBridge(this, padding), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Other errors get no dialog.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            Results.this);
                    LayoutInflater i = getLayoutInflater();
                    View v = i.inflate(R.layout.nointernet, null);
                    builder.setView(v);
                    builder.setCancelable(false);
                    // "Ok" button that shows the error image
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The error image is revealed only after the user dismisses the
                            // non-cancelable dialog.
                            ImageView view = findViewById(R.id.oops);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // Hides the loading spinner, because no page will arrive to be parsed.
                    ProgressBar pb = findViewById(R.id.spin);
                    pb.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                String title = view.getTitle();
                // The login page or the error page in place of the results means the session
                // expired, so Login is started. The HTML is still passed to the bridge below.
                boolean sessionEnded = title.equals("Student Zone-Login");
                sessionEnded |= title.equals("Error Page");
                if (sessionEnded) {
                    Toast.makeText(Results.this, "Session Timed Out!! Logging in again!!!", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Results.this, Login.class);
                    startActivity(i);
                }
                // Sends the whole html element's inner HTML, wrapped in '<head>' and '</head>', to
                // ResultsHtmlBridge.processHTML. ResultsParseTask searches that string for
                // "Sem/Trim".
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        });
        // Loading this page starts the chain onPageFinished, then processHTML, then
        // ResultsParseTask.
        webView.loadUrl("https://ecampus.psgtech.ac.in/studzone2/FrmEpsStudResult.aspx");
    } // End of OnCreate
}
