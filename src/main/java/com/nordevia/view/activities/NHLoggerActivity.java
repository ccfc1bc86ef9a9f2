/*
 * Shows the app's log file in a scrolling text view, newest lines first, one page of at most 200
 * lines at a time. onCreate hides both action bars, wires the search, refresh, email and copy
 * buttons, and loads the whole log once with no filter. Search and refresh clear the cached
 * logFileLines, so loadFilteredLogMessages rereads the file from NHLogger.getLoggerPath() using
 * the search text as a filter. The email button instead attaches the file named by the launching
 * intent's "loggerPath" extra. Two special search strings reset stored preferences instead of
 * searching.
 */
package com.nordevia.view.activities;

import android.app.ActionBar;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBarActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.NHLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class NHLoggerActivity extends ActionBarActivity {

    private static final String LOG_TAG = "MBLOGGER";
    /**
     * Upper bound on how many lines one call of loadFilteredLogMessages appends to the view.
     */
    private int LINES_PER_PAGE = 200;
    private int pageStartIdx = 0;
    /**
     * Counts the lines kept in logFileLines by the last read, and is reset to zero before each
     * reread.
     */
    private int totalNumberOfLines = 0;
    /**
     * Set from the launch intent's "loggerPath" extra and used only by the email button; the text
     * on screen is read from NHLogger.getLoggerPath() instead.
     */
    private String loggerFilePath = null;
    /**
     * Cache of the lines that passed the last filter, oldest first. Null means the next load must
     * reread the file, which is why search and refresh set it to null before loading.
     */
    private ArrayList<String> logFileLines = null;
    String searchTerm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        final Intent launchIntent = getIntent();
        if (launchIntent != null) {
            loggerFilePath = launchIntent.getStringExtra("loggerPath");
        }

        android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        setContentView(R.layout.activity_mblogger);
        final TextView logView = (TextView) findViewById(R.id.mbl_tv_logmsg);
        if (logView != null) {
            // A null filter keeps every line, and -1 starts the page at the newest line.
            loadFilteredLogMessages(null, logView, -1);
            logView.setMovementMethod(new ScrollingMovementMethod());
        }

        final EditText searchField = (EditText) findViewById(R.id.mbl_et_search);
        if (searchField != null) {
            searchTerm = searchField.getText().toString();
        }

        final ImageButton btnSearch = (ImageButton) findViewById(R.id.mbl_ib_search);
        if (btnSearch != null) {

            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Click handlers already run on the UI thread, where runOnUiThread executes
                    // the Runnable at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String searchText = searchField.getText().toString();
                            // The match ignores case, so "###clrfit" also works. It resets the
                            // stored Fit install choice to "NONE" and its popup time to 0 instead
                            // of searching.
                            if (searchText.equalsIgnoreCase("###CLRFIT")) {
                                CommonStorage.getInstance(NHLoggerActivity.this).setFitInstallUserChoice("NONE");
                                CommonStorage.getInstance(NHLoggerActivity.this).setFitInstallPopupDisplayTime(0L);
                                Toast.makeText(NHLoggerActivity.this, "Cleared Fit user choices...", Toast.LENGTH_SHORT).show();
                            }
                            else if (searchText.equalsIgnoreCase("###CLRTUT")) {
                                // Sets this tutorial-overlay preference back to false so the
                                // overlay counts as not shown. The key has to match the one
                                // written where the overlay is recorded.
                                CommonStorage.getInstance(NHLoggerActivity.this).setBoolPreference("TUTO_OVERLAY_2130837766", false);
                                Toast.makeText(NHLoggerActivity.this, "Cleared Tutorial shown prefs...", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // Dropping the cache forces a reread so the new filter applies.
                                // The filter match is case-sensitive, and an empty search keeps
                                // every line because indexOf of an empty string is 0.
                                logFileLines = null;
                                loadFilteredLogMessages(searchText, logView, -1);

                            }
                        }
                    });
                }
            });

        }

        Button refresh = (Button) findViewById(R.id.mbl_btn_refresh);
        if(refresh != null) {
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String searchText = searchField.getText().toString();
                    // Rereads the file with the current search text, so lines written since the
                    // last load appear.
                    logFileLines = null;
                    loadFilteredLogMessages(searchText, logView, -1);

                }
            });
        }


            ImageButton btnEmail = (ImageButton) findViewById(R.id.btn_email);
            if (btnEmail != null) {

                btnEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("text/html");
                        String privacyNote = "<b>" +

                                "Privacy Note: This app will not (and will not allow any third party to) use the this debug Service to track, collect or upload any data that personally identifies you as an individual (such as a name, email address or billing information), or other data which can be reasonably linked to such information." +
                                "However, this app may capture the values those are required for debugging purposes and include in this email." +
                                " You may glance through the contents below and by sending this email we consider you agreed to share the information with us." +
                                "</b>";

                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@wellness-app.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Nuhabits " + CommonUtils.getApplicationVersionName(NHLoggerActivity.this) + " " + CommonUtils.getDeviceName() + " " + CommonUtils.getOSVAndBuildVersion());
                        try {

                            Uri intentUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intentUri = FileProvider.getUriForFile(NHLoggerActivity.this, getPackageName() + ".fileprovider", new File(loggerFilePath));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                intentUri = Uri.fromFile(new File(loggerFilePath));
                            }


                            // This check only logs the size; the Uri is attached whether or not
                            // the file exists.
                            File file = new File(loggerFilePath);
                            if (file.exists()) {

                                long length = file.length();


                                Log.v("", "Length " + length);
                            }


                            Toast.makeText(NHLoggerActivity.this, "Intent URI is " + intentUri, Toast.LENGTH_SHORT).show();
                            intent.putExtra(Intent.EXTRA_STREAM, intentUri);
                            intent.putExtra(Intent.EXTRA_TEXT, privacyNote);
                            startActivity(intent);
                        } catch (Exception ex) {
                            Toast.makeText(NHLoggerActivity.this, "Error while launching email activity :" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }

                    }
                });

            Button btnCopyLog = (Button) findViewById(R.id.btn_copy_log);
            if (btnCopyLog != null) {
                btnCopyLog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip =
                                    ClipData.newPlainText("log", logView.getText().toString());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(NHLoggerActivity.this, "Copied to clipboard.", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            Toast.makeText(NHLoggerActivity.this, "Couldnt copy to clipboard.", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();

                        }
                    }
                });
            }
            }

    }


    /**
     * Fills textView with up to LINES_PER_PAGE lines from logFileLines, walking backwards from
     * index pageStartIdx so newer lines come first; -1 means start at the last line. The file is
     * read only when logFileLines is null, keeping the lines that contain filter, or every line
     * when filter is null. Any read error is printed and leaves the view empty or partly filled.
     */
    private void loadFilteredLogMessages(String filter, TextView textView, int pageStartIdx)   {
        File newestFile = new File(NHLogger.getLoggerPath());
        Log.v(LOG_TAG, "newest log file found is :" + newestFile);
        textView.setText("");
        int numberOfLines = pageStartIdx;
        if (newestFile != null) {
            String sCurrentLine;
            BufferedReader br = null;
            try {
                int lineCount;
                if(logFileLines==null) {
                    totalNumberOfLines=0;
                    br = new BufferedReader(new FileReader(newestFile));
                    if (br != null) {
                        logFileLines= new ArrayList<String>();

                        while ((sCurrentLine = br.readLine()) != null) {
                            if(filter!=null) {
                                if (sCurrentLine.indexOf(filter) != -1) {
                                    logFileLines.add(sCurrentLine);
                                    totalNumberOfLines++;
                                }
                            }
                            else {
                                logFileLines.add(sCurrentLine);
                                totalNumberOfLines++;
                            }

                        }
                        br.close();

                    }
                }

                // With 350 cached lines the start becomes index 349. The loop appends indices 349
                // down to 150 and breaks at 149, once 200 lines are shown. With no lines the start
                // is -1 and the view stays empty.
                if(numberOfLines== -1) {
                    numberOfLines = logFileLines.size()-1;
                }
                lineCount=numberOfLines;
                // Show the newest lines first, one page at most
                while(numberOfLines>=0) {
                    sCurrentLine = logFileLines.get(numberOfLines);
                    // lineCount minus numberOfLines is the number of lines already appended, so
                    // the loop stops after exactly LINES_PER_PAGE of them.
                    if (lineCount-numberOfLines>= LINES_PER_PAGE)
                        break;
                     textView.append("\n" + sCurrentLine);
                    numberOfLines--;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
