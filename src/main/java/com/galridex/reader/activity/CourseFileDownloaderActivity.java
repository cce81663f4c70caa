/*
 * Shows a downloadable course file: its description HTML is fetched and shown in a WebView, and a
 * button opens the download URL with ACTION_VIEW, passing session, user and organisation ids as
 * query parameters. Two background tasks run from onCreate. getFileHtml loads the description and
 * handles time-limited availability. getDiscussionCountInBackground stores a discussion total and
 * calls invalidateOptionsMenu, so onPrepareOptionsMenu redraws the count badge on the discussion
 * action. The window is marked secure and an analytics start event is logged.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseFileDownloaderActivity extends AppCompatActivity {

    private WebView mWebView;
    private Button mDownloadButton;
    private SessionUtility mPrefs;
    private String mItemId = "";
    private String mCourseId = "";
    private String mTitle = "";
    /**
     * Passed on unchanged to the discussion screen.
     */
    public boolean isSample = false;
    private boolean isCompleted = false;
    /**
     * Stays true unless the caller sends the "ALLOW_DISCUSSION" extra.
     */
    private boolean allowDiscussions = true;
    /**
     * Written on the background thread and read in onPrepareOptionsMenu after the menu is
     * invalidated. It stays 0, and the badge stays hidden, when the count is never fetched.
     */
    private int discussionCount = 0;

    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private ApplicationLevel mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set secure flag
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_course_file_downloader);

        mWebView = findViewById(R.id.description_webview);
        mDownloadButton = findViewById(R.id.download_button);
        mToolbar = findViewById(R.id.toolbar);
        mProgressBar = findViewById(R.id.progress_bar);
        setSupportActionBar(mToolbar);
        mApp = ApplicationLevel.getInstance();

        Intent intent = getIntent();
        mItemId = intent.getStringExtra("ITEM_ID");
        mCourseId = intent.getStringExtra("COURSE_ID");
        mTitle = intent.getStringExtra("ITEM_TITLE");
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        if (intent.hasExtra("ALLOW_DISCUSSION")) {
            allowDiscussions = intent.getBooleanExtra("ALLOW_DISCUSSION", true);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(mTitle);
        }

        mPrefs = SessionUtility.getInstance(this);


        // The relative article endpoint for this course and item. The progress bar stays visible
        // until the task posts its result.
        new getFileHtml().execute("v1/courses/" + mCourseId + "/articles/" + mItemId + "/get");

        // The count is fetched only for a logged-in user with a connection and with discussions
        // enabled.
        if ((mPrefs.isLoggedIn() && Utility.isInternetConnected(this)) && allowDiscussions) {
            getDiscussionCountInBackground();
        }

        // The download is handed to whatever app handles the URL. The credentials come from the
        // application singleton at click time, so they reflect the current session.
        mDownloadButton.setOnClickListener(v -> {
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setData(Uri.parse("https://learn.example/readerapi//courses/" + mCourseId + "/files/" + mItemId + "/download?authToken=" + mApp.getSessionId() + "&userId=" + mApp.getSignedInUserId() + "&orgId=" + mApp.getOrgId() + "&mobile=mobile"));
            startActivity(intent1);

        });


        // Logs a LEVEL_START event named after this screen each time it is created.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Course file downloader");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, bundle);
    }


    /**
     * Asks for one activity (limit 1, skip 0) because only the "total" field is used. The response
     * starts with Utility.NULL_STATUS_CODE, so a thrown exception falls through to the null
     * result.
     */
    private void getDiscussionCountInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
                Map<String, String> params = new HashMap<>();
                params.put("limit", "1");
                params.put("skip", "0");
                params.put("courseId", mCourseId);
                params.put("courseItemId", mItemId);
                try {
                    response = ApiClient.doGetRequest("activities/organization/" + mApp.getOrgId(), params, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        // A missing "total" gives 0, which hides the badge.
                        discussionCount = jsonObject.optInt("total", 0);
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String res) {
                super.onPostExecute(res);
                // Only a successful parse refreshes the menu. invalidateOptionsMenu leads to
                // onPrepareOptionsMenu running again.
                if (res != null && res.equalsIgnoreCase("true")) {
                    invalidateOptionsMenu();
                }

            }
        }.execute(null, null, null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The badge shows the count only when it is above zero. A total of 3 shows "3", and 0
        // hides the badge.
        if (allowDiscussions) {
            menu.findItem(R.id.discussion_action_button).setVisible(true);
            View v = menu.findItem(R.id.discussion_action_button).getActionView();
            TextView discussionCountView = v.findViewById(R.id.discussion_count);
            if (discussionCount > 0) {
                discussionCountView.setVisibility(View.VISIBLE);
                discussionCountView.setText(String.valueOf(discussionCount));
            } else {
                discussionCountView.setVisibility(View.GONE);
            }

            // The item uses a custom action view, which does not route clicks to
            // onOptionsItemSelected, so the click is handled here. The slide transition runs right
            // after the new screen starts.
            v.setOnClickListener(v1 -> {
                Intent intent = new Intent(this, CourseItemDiscussionActivity.class);
                intent.putExtra("ITEM_ID", mItemId);
                intent.putExtra("ITEM_TITLE", mTitle);
                intent.putExtra("COURSE_ID", mCourseId);
                intent.putExtra("IS_SAMPLE", isSample);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            });
        } else {
            menu.findItem(R.id.discussion_action_button).setVisible(false);
        }


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the PDF player menu with bookmark and print hidden, so only the discussion action
        // can appear.
        getMenuInflater().inflate(R.menu.course_pdf_player_menu, menu);
        MenuItem bookmarkItem = menu.findItem(R.id.bookmark);
        MenuItem printItem = menu.findItem(R.id.print_pdf);
        MenuItem discussion = menu.findItem(R.id.discussion_action_button);

        bookmarkItem.setVisible(false);
        printItem.setVisible(false);
        discussion.setVisible(allowDiscussions);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns one of "true", "not_availabe", "no_internet" or "false". The html, startDate and
     * endDate fields are filled in the background and read in onPostExecute.
     */
    private class getFileHtml extends AsyncTask<String, Void, String> {
        String html;
        String startDate;
        String endDate;

        @Override
        protected String doInBackground(String... strings) {
            // Connectivity is checked first, so no request is made while offline.
            if (Utility.isInternetConnected(CourseFileDownloaderActivity.this)) {
                ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
                HashMap<String, String> params = new HashMap<>();
                try {
                    response = ApiClient.doGetRequest(strings[0], params);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        // Only "timebased" items are checked. When "galridex:isAvailable" is
                        // absent the item counts as available.
                        if (jsonObject.has("galridex:availability") && jsonObject.getString("galridex:availability").equalsIgnoreCase("timebased")) {
                            boolean isAvailable = jsonObject.optBoolean("galridex:isAvailable", true);
                            if (!isAvailable) {
                                // A missing start or end time makes getLong throw, and the result
                                // becomes "false".
                                startDate = Utility.getDate(jsonObject.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                endDate = Utility.getDate(jsonObject.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                return "not_availabe";
                            }
                        }
                        // A missing description gives an empty page rather than an error.
                        html = jsonObject.optString("galridex:fileDescription", "");
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "false";
                    }
                }
                return "false";
            } else {
                return "no_internet";
            }
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // The spinner is hidden on every outcome before the result is handled.
            mProgressBar.setVisibility(View.GONE);
            switch (res) {
                case "true":
                    // A base URL is given so relative links and images in the description resolve
                    // against the reader API.
                    mWebView.loadDataWithBaseURL("https://learn.example/readerapi/", html, "text/html", "UTF-8", null);
                    break;
                case "not_availabe":
                    String msg = getString(R.string.item_availability_alert, startDate, endDate);
                    // OK closes both the dialog and the screen. Because the dialog is cancelable,
                    // back dismisses it and leaves the empty screen open.
                    new AlertDialog.Builder(CourseFileDownloaderActivity.this)
                            .setMessage(msg)
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            }).show();
                    break;
                case "no_internet":
                    Toast.makeText(CourseFileDownloaderActivity.this, getResources().getString(R.string.no_internet_connection2), Toast.LENGTH_SHORT).show();
                    break;
                // Covers "false", which means a non-OK status, an I/O failure or bad JSON.
                default:
                    Toast.makeText(CourseFileDownloaderActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }
}
