/*
 * Shows the waiting, joinable, live or ended state of one scheduled live class and takes the user
 * into it. The launch intent supplies the item, course, timing and meeting data, and onCreate
 * picks a screen state from isStreamEnded, timeToLive, isLive and isZoomNative. Depending on that
 * state it counts down with LiveClassTimer, polls the class status every five seconds through
 * startLiveVideo, or shows the join button. startLiveVideo writes fresh server values into the
 * same fields and then re-runs a similar state choice, so the intent and the poll share one set of
 * mutable fields. Joining goes through startZoomMeeting: the native route initializes the Zoom SDK
 * and joins in onZoomSDKInitializeResult, while the other route opens the decoded join URL in a
 * browser.
 */
package com.galridex.reader.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.galridex.learn.reader.R;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.GlideApp;
import com.galridex.reader.utility.GlideRequests;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Implements the SDK init listener so that initialize(this, this, params) reports its result back
 * to this activity.
 */
public class ZoomLiveClassActivity extends AppCompatActivity implements ZoomSDKInitializeListener {

    /**
     * Bundle keys for the four values onSaveInstanceState keeps; onCreate reads them after the
     * intent extras, so a saved value replaces the launch extra.
     */
    private static final String KEY_TIME_TO_LIVE = "time_to_live";
    private static final String KEY_IS_LIVE = "is_live";
    private static final String KEY_IS_NATIVE_ZOOM = "is_native_zoom";
    private static final String KEY_IS_STREAM_ENDED = "is_stream_ended";
    private TextView mTimerTextview;
    private TextView mTimerLabel;
    private TextView mPassword;
    private TextView mPreMessageTextView;
    private Button mJoinButton;
    private GlideRequests mGlideRequests;
    private LinearLayout timerView;
    private CountDownTimer countDownTimer;
    private String mMeetingPassword;
    /**
     * Encoded SDK credentials, set from the intent only in the live native branch of onCreate or
     * from the top level of the status response, and decoded just before initialization.
     */
    private String mSdkKey;
    private String mSdkSecret;
    /**
     * Seconds until the class starts; it is multiplied by 1000 for the countdown and lowered by
     * one on every tick, so a saved copy reflects the time already spent.
     */
    private long timeToLive = 0;
    boolean isLive = false;
    boolean isZoomNative;
    boolean isStreamEnded=false;
    private String mMeetingId;
    private String streamUrl;
    private String startDate;
    private CourseDecryptManager mCourseDecryptManager;
    private ZoomSDK mZoomSDK;
    private String mItemId = "";
    private String mItemTitle = "";
    private String mCourseId = "";
    private String preLiveMessage;
    private String postLiveMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_live_class);
        // Keeps the display on while the user waits and marks the window secure, so the system
        // blocks screenshots and non-secure screen capture of it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        mTimerTextview = findViewById(R.id.timer_text);
        mPreMessageTextView = findViewById(R.id.message_text);
        mTimerLabel = findViewById(R.id.timer_label);
        timerView = findViewById(R.id.timer_view);
        mPassword = findViewById(R.id.zoom_password_label);
        mJoinButton = findViewById(R.id.join_meeting_button);
        ImageView cover = findViewById(R.id.thumbnail);
        Intent intent = getIntent();
        mItemId = intent.getStringExtra("ITEM_ID");
        mCourseId = intent.getStringExtra("COURSE_ID");
        mItemTitle = intent.getStringExtra("ITEM_TITLE");
        timeToLive = intent.getLongExtra("TIME_TO_LIVE", 0);
        preLiveMessage = intent.getStringExtra("PRE_LIVE_MESSAGE");
        postLiveMessage = intent.getStringExtra("POST_LIVE_MESSAGE");
        startDate = intent.getStringExtra("START_DATE");
        isLive = intent.getBooleanExtra("IS_LIVE", false);
        isZoomNative = intent.getBooleanExtra("IS_ZOOM_NATIVE", false);
        isStreamEnded = intent.getBooleanExtra("IS_STREAM_ENDED", false);
        streamUrl = intent.getStringExtra("URL");
        mMeetingId = intent.getStringExtra("ZOOM_MEETING_ID");
        mMeetingPassword = intent.getStringExtra("ZOOM_PASSWORD");
        mGlideRequests = GlideApp.with(this);
        // The cover image is keyed by the item id; on a load error the bundled course cover
        // drawable is shown instead, with a cross-fade.
        mGlideRequests.load("https://cdn.example/readerapi/videos/" + mItemId + "/cover")
                .error(R.drawable.bg_course_cover)
                .transition(DrawableTransitionOptions.withCrossFade()).into(cover);
        mJoinButton.setOnClickListener(v -> startZoomMeeting());
        // Restored values replace the intent extras read above; all other fields, such as messages
        // and meeting details, come back from the intent as it was launched.
        if (savedInstanceState != null) {
            isLive = savedInstanceState.getBoolean(KEY_IS_LIVE);
            isZoomNative = savedInstanceState.getBoolean(KEY_IS_NATIVE_ZOOM);
            isStreamEnded = savedInstanceState.getBoolean(KEY_IS_STREAM_ENDED);
            timeToLive = savedInstanceState.getLong(KEY_TIME_TO_LIVE);
        }

        // The branches run in priority order: an ended stream wins over any remaining time, and
        // remaining time wins over the live and native flags.
        if(isStreamEnded)
        {
            timerView.setVisibility(View.VISIBLE);
            mTimerTextview.setVisibility(View.GONE);
            mJoinButton.setVisibility(View.GONE);
            mPassword.setVisibility(View.GONE);
            // An empty post-class message falls back to the stock label; otherwise the server's
            // own text fills the message view.
            if(postLiveMessage.isEmpty())
            {
                mTimerLabel.setText(getString(R.string.post_live_class_message));
                mTimerLabel.setVisibility(View.VISIBLE);
            }else
            {
                mPreMessageTextView.setText(postLiveMessage);
            }

        }else if (timeToLive > 0) {
            mJoinButton.setVisibility(View.GONE);
            mPassword.setVisibility(View.GONE);
            timerView.setVisibility(View.VISIBLE);
            mTimerLabel.setVisibility(View.VISIBLE);
            mPreMessageTextView.setVisibility(View.VISIBLE);
            // timeToLive is in seconds, so this test means more than one day (86400). For example,
            // 90000 shows the start-date label with no countdown, while 3600 starts a ticking
            // 01h:00m:00s countdown.
            if (timeToLive > 24 * 60 * 60) {
                mTimerLabel.setText(getString(R.string.live_class_timer_label, startDate));
                mTimerTextview.setVisibility(View.GONE);
            } else {
                mTimerLabel.setText(getString(R.string.time_to_go_live));
                mTimerTextview.setVisibility(View.VISIBLE);
                startGoLiveTimer();
            }
            mPreMessageTextView.setText(preLiveMessage);
        } else {
            // With no remaining time, the screen depends on the live and native flags, and three
            // of the four paths end in a five-second status poll.
            if (isLive && isZoomNative) {
                mSdkKey = intent.getStringExtra("KEY");
                mSdkSecret = intent.getStringExtra("SECRET");
                mCourseDecryptManager = new CourseDecryptManager();
                mJoinButton.setVisibility(View.GONE);
                // Credentials missing from the intent are fetched by polling, because the status
                // response carries sdkkey and sdksecret at its top level.
                if (mSdkKey == null || mSdkKey.length() <= 0) {
                    new Handler().postDelayed(this::startLiveVideo, 5000);
                }else {
                    startZoomMeeting();
                }
            } else if (isZoomNative && timeToLive == 0) {
                timerView.setVisibility(View.VISIBLE);
                mTimerTextview.setVisibility(View.GONE);
                mJoinButton.setVisibility(View.GONE);
                mPassword.setVisibility(View.GONE);
                mTimerLabel.setText(getString(R.string.pre_live_class_message));
                mTimerLabel.setVisibility(View.VISIBLE);
                mPreMessageTextView.setText(preLiveMessage);
                new Handler().postDelayed(this::startLiveVideo, 5000);
            } else if (timeToLive == 0) {
                timerView.setVisibility(View.GONE);
                mTimerLabel.setVisibility(View.GONE);
                mTimerTextview.setVisibility(View.GONE);
                mPreMessageTextView.setVisibility(View.GONE);

                // The password line appears only for the browser route with a non-empty password;
                // the native route passes the password to the SDK instead.
                if (mMeetingPassword == null || mMeetingPassword.isEmpty()) {
                    mPassword.setVisibility(View.GONE);
                } else {
                    if (isZoomNative) {
                        mPassword.setVisibility(View.GONE);
                    } else {
                        mPassword.setText("Meeting password: " + mMeetingPassword);
                        mPassword.setVisibility(View.VISIBLE);
                    }
                }
                mJoinButton.setVisibility(View.VISIBLE);
            } else {
                timerView.setVisibility(View.VISIBLE);
                mTimerTextview.setVisibility(View.GONE);
                mJoinButton.setVisibility(View.GONE);
                mPassword.setVisibility(View.GONE);
                mTimerLabel.setText(getString(R.string.pre_live_class_message));
                mTimerLabel.setVisibility(View.VISIBLE);
                mPreMessageTextView.setText(preLiveMessage);
                new Handler().postDelayed(this::startLiveVideo, 5000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated screen starts its own countdown from the saved time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_TIME_TO_LIVE, timeToLive);
        outState.putBoolean(KEY_IS_LIVE, isLive);
        outState.putBoolean(KEY_IS_NATIVE_ZOOM, isZoomNative);
        outState.putBoolean(KEY_IS_STREAM_ENDED, isStreamEnded);
    }

    public void startZoomMeeting() {
        // Native joining is asynchronous: initialize only starts the SDK, and the meeting is
        // joined later in onZoomSDKInitializeResult, which uses the mCourseDecryptManager ensured
        // here.
        if (isZoomNative) {
            // Static fields hand the course id, the item id and the watermark settings to
            // ZoomNativeActivity before the SDK is started.
            ZoomNativeActivity.mCourseId = mCourseId;
            ZoomNativeActivity.mItemId = mItemId;
            ZoomNativeActivity.allowWaterMark = true;
            ZoomNativeActivity.isSample = false;

            ZoomSDKInitParams params = new ZoomSDKInitParams();
            // Created lazily because onCreate builds the decoder only in the live native branch,
            // while the join button and the poll can reach this method from other states.
            if (mCourseDecryptManager == null) {
                mCourseDecryptManager = new CourseDecryptManager();
            }
            String sdkKey = mCourseDecryptManager.decode(mSdkKey);
            String secret = mCourseDecryptManager.decode(mSdkSecret);
            params.appKey = sdkKey;
            params.appSecret = secret;
            mZoomSDK = ZoomSDK.getInstance();
            mZoomSDK.initialize(this, this, params);

        } else {
            // The browser route decodes the stored join URL and opens it as a view intent, first
            // pinned to one browser package.
            CourseDecryptManager decryptManager = new CourseDecryptManager();
            String decodedUrl = decryptManager.decode(streamUrl);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodedUrl));
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setPackage("com.android.chrome");

            try {
                startActivity(sendIntent);//checks chrome availability
            } catch (ActivityNotFoundException ex) {
                //chrome not found, let the system pick a browser
                sendIntent.setPackage(null);
                // With the package cleared, any app that handles the URL may open it.
                startActivity(sendIntent);
            }
        }
    }

    private void startGoLiveTimer() {
        // The duration in milliseconds comes from the seconds count, with a tick every 1000 ms;
        // for example, 300 seconds gives a 300000 ms timer.
        countDownTimer = new LiveClassTimer(timeToLive * 1000, 1000);
        countDownTimer.start();
    }

    @Override
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        // Any non-success result ends here with no message, and the screen stays as it is.
        if (errorCode == ZoomError.ZOOM_ERROR_SUCCESS) {

            Toast.makeText(this, "Starting class.", Toast.LENGTH_SHORT).show();
            MeetingService meetingService = mZoomSDK.getMeetingService();
            // A null meeting service also leaves the screen unchanged.
            if (meetingService != null) {
                JoinMeetingOptions options = new JoinMeetingOptions();
                // The options turn off driving mode, invites and phone dial-in for the joined
                // meeting.
                options.no_driving_mode = true;
                options.no_invite = true;
                options.no_dial_in_via_phone = true;
                options.meeting_views_options = 96;
                JoinMeetingParams params = new JoinMeetingParams();
                // The display name is the user's stored first-name field from the session.
                params.displayName = SessionUtility.getInstance(this).getUserInfoByStringKey("fname");
                params.meetingNo = mMeetingId;
                // The password is passed through decode before joining, but the browser
                // path shows mMeetingPassword as it is.
                params.password = mCourseDecryptManager.decode(mMeetingPassword);
                meetingService.joinMeetingWithParams(this, params, options);
                // The activity closes once the join request is sent, so it is not left under the
                // meeting in the back stack.
                finish();
            }
        }
    }

    @Override
    public void onZoomAuthIdentityExpired() {

    }

    /**
     * Runs one status request in the background and applies the result on the main thread. The
     * waiting states reschedule this method every five seconds, so polling continues until the
     * class is live, ended or joinable, an error stops it, or the activity is gone.
     */
    private void startLiveVideo() {

        AsyncTask<Void, Void, String> mAsyncTask = new AsyncTask<Void, Void, String>() {
            // Filled from the response's error field, with the pre-live message string as the
            // default, and shown as the waiting label.
            String errorMessage;

            @Override
            protected String doInBackground(Void... params) {
                // With no connection the request is skipped and the no_internet marker is
                // returned, which only shows a toast and does not reschedule.
                if (Utility.isInternetConnected(ZoomLiveClassActivity.this)) {
                    Map<String, String> mGetDataParams = new HashMap<String, String>();
                    ServiceResponse mLiveStatusResponse;
                    try {
                        // Request or network failures return the false marker, which shows a
                        // generic error toast and stops polling.
                        mLiveStatusResponse = ApiClient.doGetRequest("v1/courses/" + mCourseId + "/liveclasses/" + mItemId + "/get", mGetDataParams, true);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return "false";
                    } catch (IOException e) {
                        e.printStackTrace();
                        return "false";
                    }
                                /* Checking response */
                    if ((mLiveStatusResponse.getResponse()).equals("Auth token do not match")) {
                        return "Auth token do not match";
                    } else if (mLiveStatusResponse.getStatusCode() == 200) {
                        String status = "false";
                        try {
                            JSONObject jsonObject = new JSONObject(mLiveStatusResponse.getResponse());
                            // A missing resource object throws JSONException, so the method
                            // returns false.
                            JSONObject galridexResource = jsonObject.getJSONObject("galridex:resource");
                            // secondsTillLive and the SDK credentials come from the top-level
                            // object; everything else comes from "galridex:resource". A missing
                            // secondsTillLive becomes 0, which leads to the join or waiting
                            // branches.
                            timeToLive = jsonObject.optLong("secondsTillLive", 0);
                            preLiveMessage = galridexResource.optString("galridex:preClassMessage", "");
                            postLiveMessage = galridexResource.optString("galridex:postClassMessage", "");
                            isLive = galridexResource.optBoolean("galridex:isLive", false);
                            errorMessage = galridexResource.optString("error", getResources().getString(R.string.pre_live_class_message));
                            isStreamEnded=galridexResource.optBoolean("galridex:streamEnded",false);
                            // Only the zoom type refreshes the browser join URL and meeting
                            // details. spayeezoom switches the screen to the native route and
                            // takes its SDK credentials from the top-level object. Any other type
                            // keeps the previous meeting fields.
                            String type = galridexResource.optString("galridex:type", "");
                            if (type.equalsIgnoreCase("zoom")) {
                                streamUrl = galridexResource.optString("galridex:zoomJoinUrl", "");
                                mMeetingId = galridexResource.optString("galridex:zoomMeetingId", "");
                                mMeetingPassword = galridexResource.optString("galridex:zoomPassword", "");
                                status = "true";
                            }else if(type.equalsIgnoreCase("spayeezoom"))
                            {
                                isZoomNative=true;
                                mSdkKey=jsonObject.optString("sdkkey","");
                                mSdkSecret=jsonObject.optString("sdksecret","");
                                mMeetingId = galridexResource.optString("galridex:zoomMeetingId", "");
                                mMeetingPassword = galridexResource.optString("galridex:zoomPassword", "");

                            }
                            // Any parsed body reports true whatever its type, so onPostExecute
                            // re-evaluates the state from the freshly written fields.
                            status = "true";
                        } catch (JSONException e) {
                            status = "false";
                            e.printStackTrace();
                        }
                        return status;
                    } else {
                        return "false";
                    }
                } else {
                    return "no_internet";
                }
            }

            protected void onPostExecute(String message) {
                super.onPostExecute(message);
                // Skips UI updates and further polls once the activity is finishing or destroyed
                // (as by a rotation), since the task may complete after the user has left.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The marker strings from doInBackground choose the outcome; only true updates the
                // screen, and only the waiting states below post another poll.
                if (message.equals("Auth token do not match")) {
                    // An auth mismatch sends the user to login and closes this screen.
                    cancel(true);
                    Utility.startLoginActivity(ZoomLiveClassActivity.this);
                    finish();
                } else if (message.equals("false")) {
                    Toast.makeText(ZoomLiveClassActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                } else if (message.equals("no_internet")) {
                    Toast.makeText(ZoomLiveClassActivity.this, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                } else if (message.equals("true")) {
                    // The order differs from onCreate: live native joining is checked before the
                    // ended flag, and a positive secondsTillLive falls into the last waiting
                    // branch, which polls again instead of starting the countdown.
                    if (isLive&&isZoomNative) {
                        if (mSdkKey == null || mSdkKey.length() <= 0) {
                            new Handler().postDelayed(() -> startLiveVideo(), 5000);
                        } else {
                            startZoomMeeting();
                        }
                    }
                    else if(isStreamEnded)
                    {
                        // Sets the static refresh flag on CourseTocActivity2, as is also done when
                        // the class becomes joinable and when the countdown finishes.
                        CourseTocActivity2.sRefreshItemFlag = true;
                        timerView.setVisibility(View.VISIBLE);
                        mJoinButton.setVisibility(View.GONE);
                        mPassword.setVisibility(View.GONE);
                        mTimerTextview.setVisibility(View.GONE);
                        if(postLiveMessage.isEmpty())
                        {
                            mTimerLabel.setText(getString(R.string.post_live_class_message));
                            mTimerLabel.setVisibility(View.VISIBLE);
                        }else
                        {
                            mPreMessageTextView.setText(postLiveMessage);
                        }

                    }
                    else {
                        if (isZoomNative && timeToLive == 0) {
                            timerView.setVisibility(View.VISIBLE);
                            mTimerTextview.setVisibility(View.GONE);
                            mJoinButton.setVisibility(View.GONE);
                            mPassword.setVisibility(View.GONE);
                            // errorMessage is usually non-empty because of its default, but an
                            // empty error field from the server falls back to the stock label
                            // here.
                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                mTimerLabel.setText(errorMessage);
                            } else {
                                mTimerLabel.setText(getResources().getString(R.string.pre_live_class_message));
                            }
                            mTimerLabel.setVisibility(View.VISIBLE);
                            mPreMessageTextView.setText(preLiveMessage);
                            new Handler().postDelayed(() -> startLiveVideo(), 5000);
                        } else if (timeToLive == 0) {
                            CourseTocActivity2.sRefreshItemFlag = true;
                            timerView.setVisibility(View.GONE);
                            mTimerLabel.setVisibility(View.GONE);
                            mTimerTextview.setVisibility(View.GONE);
                            mPreMessageTextView.setVisibility(View.GONE);

                            if (mMeetingPassword == null || mMeetingPassword.isEmpty()) {
                                mPassword.setVisibility(View.GONE);
                            } else {
                                if (isZoomNative) {
                                    mPassword.setVisibility(View.GONE);
                                } else {
                                    mPassword.setText("Meeting password: " + mMeetingPassword);
                                    mPassword.setVisibility(View.VISIBLE);
                                }
                            }
                            mJoinButton.setVisibility(View.VISIBLE);
                        } else {
                            timerView.setVisibility(View.VISIBLE);
                            mTimerTextview.setVisibility(View.GONE);
                            mJoinButton.setVisibility(View.GONE);
                            mPassword.setVisibility(View.GONE);
                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                mTimerLabel.setText(errorMessage);
                            } else {
                                mTimerLabel.setText(getResources().getString(R.string.pre_live_class_message));
                            }
                            mTimerLabel.setVisibility(View.VISIBLE);
                            mPreMessageTextView.setText(preLiveMessage);
                            new Handler().postDelayed(() -> startLiveVideo(), 5000);
                        }
                    }
                }
            }
        };
        // The three nulls fill the unused Void parameters; the work runs on AsyncTask's default
        // executor.
        mAsyncTask.execute(null, null, null);
    }

    /**
     * Drives the visible countdown and, when it finishes, hands over to a status poll.
     */
    private class LiveClassTimer extends CountDownTimer {
        LiveClassTimer(long millisDuration, long secondsInterval) {
            super(millisDuration, secondsInterval);
        }

        public void onTick(long millisUntilFinished) {
            // Splits the remaining milliseconds into two-digit parts; for 3725000 ms, seconds are
            // 3725 % 60 = 5, minutes 62 % 60 = 2 and hours 1, shown as 01h:02m:05s.
            int seconds = (int) ((millisUntilFinished / 1000) % 60);
            String strSeconds = "" + seconds;
            int minutes = (int) (millisUntilFinished / (1000 * 60) % 60);
            String strMinutes = "" + minutes;
            int hours = (int) (millisUntilFinished / (1000 * 60 * 60) % 24);
            String strHours = "" + hours;
            if (seconds < 10) {
                strSeconds = "0" + seconds;
            }
            if (minutes < 10) {
                strMinutes = "0" + minutes;
            }
            // Hours are taken modulo 24, and the countdown is started only when timeToLive is at
            // most 86400 seconds.
            if (hours == 0) {
                strHours = "00";
            } else if (hours < 10) {
                strHours = "0" + hours;
            }
            // Keeps timeToLive in step with the display so that onSaveInstanceState stores the
            // remaining seconds.
            timeToLive--;
            mTimerTextview.setText(strHours + "h:" + strMinutes + "m:" + strSeconds + "s");
        }

        /**
         * Hides the countdown and polls at once; the response decides whether the join button, the
         * live meeting or another wait follows.
         */
        public void onFinish() {
            CourseTocActivity2.sRefreshItemFlag = true;
            mTimerLabel.setVisibility(View.GONE);
            mTimerTextview.setVisibility(View.GONE);
            mPreMessageTextView.setVisibility(View.VISIBLE);

            startLiveVideo();


        }
    }
}
