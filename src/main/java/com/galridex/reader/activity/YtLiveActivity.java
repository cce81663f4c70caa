/*
 * Plays one embedded YouTube video in a WebView beside a chat panel, shows a moving watermark, and
 * reports watch time for a course item. onCreate reads the launching intent, wraps an iframe
 * player with raw-resource script and style into an HTML page, and loads it. The page calls back
 * through VideoPlayerJSInterFace to toggle the loading views and to start or stop the timers.
 * While the timers run, one task reports 15 seconds of watch time every 15 seconds and another
 * moves the watermark. Layout follows orientation and the chat flags, and typed messages go to the
 * ChatFragment in R.id.chat_frame.
 */
package com.galridex.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.fragments.ChatFragment;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.utility.GlideApp;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the ChatFragment's listener, so the fragment can block the input or hide chat, and as
 * the click handler for the send button and the collapsed chat button.
 */
public class YtLiveActivity extends AppCompatActivity implements ChatFragment.ChatListener, View.OnClickListener {

    private SessionUtility mPrefs;

    private WebView mWebView;
    private FrameLayout mPlayerContainer;
    private LinearLayout mProgressContainer;
    private ImageView mBackArrow;
    private ImageView mLogo;
    private boolean isCourse = false;
    private boolean isCourseOffline = false;
    private String mItemId = "";
    private String mVideoId = "";
    private String mCourseId = "";
    Timer timer;
    Timer watermarkTimer;
    TimerTask timerTask;
    TimerTask watermarkTimerTask;
    private Handler mHandler;
    private boolean isSample = false;
    private boolean isCompleted = false;
    private TextView debugTextView;
    private String mItemType="";

    /**
     * Read from the intent; when false, startTimer schedules only the progress task and the
     * watermark never moves or appears.
     */
    private boolean allowWaterMark = true;
    private Integer timeRemaining;
    /**
     * Guards startTimer, which is reached from onResume and from two player callbacks, so at most
     * one pair of timers is scheduled at a time.
     */
    private boolean isTimerRunning = false;
    private String mItemTitle = "";

    //stream information flag
    private boolean isLive = true;
    private boolean isStreamEnded = false;
    private static final String KEY_IS_LIVE = "is_live";
    private static final String KEY_IS_LIVE_CHAT = "is_live_chat";
    private static final String KEY_TIME_TO_LIVE = "time_to_live";
    private static final String KEY_IS_STREAM_ENDED = "is_stream_ended";

    //touch ui elements
    private EditText mMessageEditText;
    private ImageView mProfilePic;
    private LinearLayout mDummyChatButton;
    private String mAuthToken;

    private RelativeLayout mAddMessageContainer;
    private LinearLayout mTitleContainer;
    private boolean isLiveChat = true;
    private TextView mItemTitleView;
    private LinearLayout mChatContainer;
    private ImageView sendButton;
    /**
     * Together with isLiveChat, decides whether the chat list, divider and input are shown; both
     * must be true for any chat view to appear.
     */
    private boolean isChatEnabled = true;
    private static final String KEY_IS_CHAT_ENABLED = "is_chat_enabled";

    /**
     * Each start builds new Timer and TimerTask objects, because a cancelled Timer cannot be
     * reused and a TimerTask cannot be scheduled twice. Both tasks first fire 15000 ms after the
     * call and then every 15000 ms.
     */
    public void startTimer() {

        if (isTimerRunning) {
            return;
        }
        isTimerRunning = true;
        timer = new Timer();
        initializeTimerTask();
        timer.schedule(timerTask, 15000L, 15000L);

        if (allowWaterMark) {
            watermarkTimer = new Timer();
            initializeWatermarkTimerTask();
            watermarkTimer.schedule(watermarkTimerTask, 15000L, 15000L);
        }
    }


    /**
     * Clears the running flag first so the next startTimer schedules again, then cancels and drops
     * both timers. Called on pause, back, destroy and when playback pauses or ends, so watch time
     * only accrues while the screen is active and playing.
     */
    public void stopTimerTask() {
        isTimerRunning = false;
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (watermarkTimer != null) {
            watermarkTimer.cancel();
            watermarkTimer = null;
        }

    }

    /**
     * Shared across ticks; every tick overwrites the same two keys, itemId and time, before
     * posting.
     */
    Map<String, String> inputMap = new HashMap<>();

    /**
     * Set on the first online tick so the completed request is posted at most once per activity
     * instance; onBackPressed reads it to ask the table of contents to refresh.
     */
    private boolean isCompleteCalled = false;

    /**
     * The Timer runs tasks on its own background thread, so the watermark update is handed to the
     * UI thread, where view changes must happen.
     */
    private void initializeWatermarkTimerTask() {

        watermarkTimerTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(() -> showWaterMark());

            }
        };

    }


    /**
     * Each tick starts a new thread for the storage and network work, so a slow request does not
     * hold up the Timer thread. Every tick counts exactly 15 seconds, matching the schedule
     * period.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            @Override
            public void run() {

                new Thread(() -> {

                    // for sample videos i don't want to update anything, because they are not
                    // attached to any course

                    if (isSample) {
                        return;
                    }

                    if (isCourse) {

                        // Offline, 15 seconds are added to the item's stored progress and to the
                        // course session time in preferences.
                        if (!Utility.isInternetConnected(YtLiveActivity.this)) {
                            // increment the course time
                            mPrefs.updateCourseProgress(mCourseId, mItemId, 15);
                            // increment session time
                            if (!isSample) {
                                mPrefs.updateCourseAnalyticsSessionTime(mCourseId, 15);
                            }

                        } else {
                            // if there is internet then call the backend
                            try {

                                // mark the item as completed only once per session
                                if (!isCompleted && !isCompleteCalled) {

                                    isCompleteCalled = true;
                                    // The completed request goes out on the first online tick,
                                    // that is about 15 seconds into playback, unless the intent
                                    // said the item was already completed.
                                    ApiClient.doPostRequest("/courses/" + mCourseId + "/videos/" + mItemId + "/completed", new HashMap<>());

                                }

                                inputMap.put("itemId", mItemId);
                                inputMap.put("time", "15");
                                //need to update the session time here
                                ApiClient.doPostRequest("/courses/" + mCourseId + "/time" + "/update", inputMap);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during playback; FLAG_SECURE keeps the window out of screenshots and
        // screen recordings.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_yt_live);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

        mPrefs = SessionUtility.getInstance(this);
        mHandler = new Handler();
        Intent intent = getIntent();
        // Always true here, so the course branches in the timer task and in onBackPressed always
        // apply.
        isCourse = true;
        isCourseOffline = intent.getBooleanExtra("IS_DOWNLOADED", false);
        mItemId = intent.getStringExtra("ITEM_ID");
        mCourseId = intent.getStringExtra("COURSE_ID");
        allowWaterMark = intent.getBooleanExtra("ALLOW_WATER_MARK", true);
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        mVideoId = intent.getStringExtra("VIDEO_ID");
        isLive = intent.getBooleanExtra("IS_LIVE", false);
        mAuthToken = intent.getStringExtra("CHAT_TOKEN");
        isLiveChat = intent.getBooleanExtra("IS_LIVE_CHAT", true);
        mItemTitle = intent.getStringExtra("ITEM_TITLE");
        mPlayerContainer = findViewById(R.id.player_container);
        debugTextView = findViewById(R.id.debug_text_view);
        mLogo = findViewById(R.id.brand_logo_text);
        mWebView = findViewById(R.id.secondary_webview);
        mProgressContainer = findViewById(R.id.progress_container);
        mBackArrow = findViewById(R.id.back_arrow);

        mChatContainer = findViewById(R.id.chat_container);
        mProfilePic = findViewById(R.id.chat_profile_pic);
        mMessageEditText = findViewById(R.id.input_message);
        mDummyChatButton = findViewById(R.id.dummy_chat_container);
        mTitleContainer = findViewById(R.id.title_container);
        mItemTitleView = findViewById(R.id.live_class_title);
        mAddMessageContainer = findViewById(R.id.add_message_container);
        sendButton = findViewById(R.id.send_chat);
        // ITEM_TITLE may be absent from the intent, in which case this shows an empty title.
        mItemTitleView.setText(mItemTitle);
        sendButton.setOnClickListener(this);
        mDummyChatButton.setOnClickListener(this);

        // After a recreation the FragmentManager restores the chat fragment it already had, so a
        // new one is only added on a fresh start; only the three chat and live flags are carried
        // across.
        if (savedInstanceState != null) {
            isLive = savedInstanceState.getBoolean(KEY_IS_LIVE);
            isChatEnabled = savedInstanceState.getBoolean(KEY_IS_CHAT_ENABLED);
            isLiveChat = savedInstanceState.getBoolean(KEY_IS_LIVE_CHAT);
        } else {
            initChatRoom();
        }


        mBackArrow.setOnClickListener(v -> onBackPressed());

        GlideApp.with(this).load("https://learn.reader.example/readerapi/profile/" + ApplicationLevel.getInstance().getSignedInUserId() + "/thumb").apply(RequestOptions.circleCropTransform()).error(R.drawable.avatar).transition(DrawableTransitionOptions.withCrossFade()).into(mProfilePic);

        // The watermark text is the phone number and email on two lines, or the email alone when
        // no phone number is stored; sample videos leave it unset.
        if (!isSample) {

            String phone = mPrefs.getUserInfoByStringKey("phone");
            if (phone.isEmpty()) {
                debugTextView.setText(mPrefs.getUseremailWithoutAlias());
            } else {
                String textHtml = "<p>" + phone + "<br>" + mPrefs.getUseremailWithoutAlias() + "</p>";
                debugTextView.setText(Html.fromHtml(textHtml));
            }
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript is needed for the player script and for the callbacks through
        // VideoPlayerJSInterFace; playback without a user gesture lets the player start on its
        // own.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);

        // swallow double taps so the page does not zoom
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });


        // The page reaches this object by the name VideoPlayerJSInterFace, so the name must match
        // the calls made in the raw script.
        mWebView.addJavascriptInterface(new VideoPlayerJSInterFace(), "VideoPlayerJSInterFace");
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        // Only events the detector consumes, here double taps, are kept from the WebView; other
        // touches still reach the page.
        mWebView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        //add css
        String plyrCss = "<link rel=\"stylesheet\" href=\"https://cdn.plyr.io/3.6.1/plyr.css\">";
        String customJsCode = null;
        String customCssCode = null;

        try {
            InputStream inputStream = getResources().openRawResource(R.raw.ayp_js);
            // Each resource is read in one pass into a buffer sized by available(), then turned
            // into text with the platform default charset.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            String jsCode = new String(buffer);
            customJsCode = "\n\n" + "<script type=\"text/javascript\">\n\n" + jsCode + "\n</script>\n\n";
            inputStream.close();
            inputStream = getResources().openRawResource(R.raw.ayp);
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            String cssCode = new String(buffer);
            customCssCode = "<style type=\"text/css\">\n\n" + cssCode + "\n\n</style>";
            inputStream.close();

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // If either raw resource failed to load, the matching part is joined in as the text
        // "null". The video id is URI-encoded so it cannot end the iframe src early. In HTML, "&"
        // inside an attribute is written "&amp;".
        String htmlFormat = "<html><head><meta name=\"viewport\" content=\"viewport-fit=cover, width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>" + customCssCode + plyrCss + "</head><body style='margin:0' class=\"yt_galridex\">" + "<div class=\"plyr__video-embed\" id=\"player\">\n" + "<iframe src=\n" + "\"https://www.youtube.com/embed/" + Uri.encode(mVideoId) + "?iv_load_policy=3&amp;modestbranding=1&amp;playsinline=1&amp;showinfo=0&amp;rel=0&amp;enablejsapi=1\"" + "allowtransparency allow=\"autoplay\">\n</iframe>\n</div>" + "<script src=\"https://cdn.plyr.io/3.6.1/plyr.polyfilled.js\"></script>" + customJsCode + "</body></html>";
        // Lays out the views for the current orientation before the page loads, so the first frame
        // already has the right player height.
        resetUiFlags();
        // The base URL gives the inline page a YouTube origin for the embedded iframe and its
        // cookies.
        mWebView.loadDataWithBaseURL("https://youtube.com", htmlFormat, "text/html", "UTF-8", null);

    }

    /**
     * Only the send button and the collapsed chat button are given this listener here; the other
     * ids are handled the same way if the listener is attached to them.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button: {
                onBackPressed();
            }
            break;
            case R.id.dummy_chat_container: {

                // Swaps the collapsed chat button for the real input row and focuses the field so
                // typing can begin.
                mDummyChatButton.setVisibility(View.GONE);
                mAddMessageContainer.setVisibility(View.VISIBLE);
                mMessageEditText.requestFocus();

            }
            break;
            case R.id.send_chat: {

                insertNewMessage();

            }
            break;
            case R.id.timer_view:
            case R.id.thumbnail: {

                if (!isChatEnabled) {
                    return;
                }
                handleEdittextView();
            }
            break;
            default: {
            }
            break;
        }
    }

    /**
     * Does nothing unless the field has focus; otherwise it discards the draft, hides the keyboard
     * and collapses back to the chat button.
     */
    private void handleEdittextView() {

        if (mMessageEditText.hasFocus()) {
            clearMessage();
            mMessageEditText.clearFocus();
            hideKeyboard(mMessageEditText);
            mDummyChatButton.setVisibility(View.VISIBLE);
            mAddMessageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation from enterFullscreen or exitFullScreen lands here when the activity handles
        // configuration changes itself, or in onCreate when it is recreated; either way
        // resetUiFlags runs.
        resetUiFlags();
    }

    private void resetUiFlags() {
        // Hidden in both orientations; in portrait the input row itself is shown instead of the
        // collapsed button.
        mDummyChatButton.setVisibility(View.GONE);
        // In portrait the player is 200 tall with an 85 square logo, the title is shown, and the
        // chat, divider and input are shown while chat is enabled and live. In landscape the
        // player fills the window, the logo is 130, and all chat views are hidden.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.pixelsToDip(this, 200));
            mPlayerContainer.setLayoutParams(params);
            int height = Utility.pixelsToDip(this, 85);
            mLogo.getLayoutParams().width = height;
            mLogo.getLayoutParams().height = height;
            mLogo.requestLayout();
            mTitleContainer.setVisibility(View.VISIBLE);
            showHidePortraitModeChatContainer();
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mPlayerContainer.setLayoutParams(params);
            int height = Utility.pixelsToDip(this, 130);
            mLogo.getLayoutParams().width = height;
            mLogo.getLayoutParams().height = height;
            mLogo.requestLayout();
            mTitleContainer.setVisibility(View.GONE);
            mChatContainer.setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
            mAddMessageContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Marks the course item for refresh only if the completed request was posted, and for
     * downloaded courses re-enables the item in preferences. Timers are stopped before finishing
     * so no tick runs after the screen closes.
     */
    @Override
    public void onBackPressed() {

        if (isCourse) {
            if (isCompleteCalled) {
                CourseTocActivity2.sRefreshItemFlag = true;
            }
            if (isCourseOffline) {
                mPrefs.enableCourseItem(mCourseId, mItemId);
            }
        }
        stopTimerTask();
        this.finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimerTask();
    }

    @Override
    public void onDestroy() {
        // Wakes any thread waiting on this activity's monitor before the activity is torn down.
        synchronized (this) {
            this.notifyAll();
        }

        stopTimerTask();
        super.onDestroy();
    }

    /**
     * Its methods are called by the WebView on a background thread, not the UI thread, so every
     * view change goes through mHandler, which was created on the main thread in onCreate.
     */
    public class VideoPlayerJSInterFace {
        /**
         * Called when playback starts: hides the spinner now, the logo after 3.5 s and the back
         * arrow, and starts counting watch time.
         */
        @JavascriptInterface
        public void onStartPlayback() {

            hideProgressContainer();
            hideLogo();
            hideBackArrow();
            startTimer();
        }

        @JavascriptInterface
        public void onPlaybackEnded() {

            stopTimerTask();
            showBackArrow();

        }

        @JavascriptInterface
        public void onPlaybackPaused() {

            stopTimerTask();
            showBackArrow();

        }

        /**
         * Per interface object; the single object added in onCreate makes the branded loading
         * state appear only on the first play click.
         */
        private boolean mFirstTimeShowProgressFlag = false;

        @JavascriptInterface
        public void onPlayButtonClicked() {

            if (mFirstTimeShowProgressFlag) {
                return;
            }

            mFirstTimeShowProgressFlag = true;

            // The logo shows at once and the hide runs after 6000 ms; hideLogo then waits another
            // 3500 ms, so the logo lasts about 9.5 s after the first click.
            showProgressContainer();
            showLogo();
            hideBackArrow();
            startTimer();
            mHandler.postDelayed(() -> {
                hideProgressContainer();
                hideLogo();
                hideBackArrow();
            }, 6000);
        }

        @JavascriptInterface
        public void onPlayerReady() {
            // The spinner stays 2 s after the player is ready, and the back arrow is shown so the
            // user can leave before playing.
            delayedHideProgressContainer();
            showBackArrow();
        }


        @JavascriptInterface
        public void onError() {

            hideProgressContainer();

        }

        @JavascriptInterface
        public void enterFullscreen() {

            // Player fullscreen becomes a landscape rotation, which hides chat through
            // resetUiFlags; leaving fullscreen forces portrait back.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        @JavascriptInterface
        public void exitFullScreen() {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /*
     * watermark code
     */
    public void showWaterMark() {

        // Picks a random spot for the watermark each time. leftMargin falls in [0, width/2); for a
        // width of 1080 that is 0 to 539 pixels.
        Random random = new Random();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int leftMargin = random.nextInt(displayMetrics.widthPixels / 2);
        int topMargin = 0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the text stays in the top band of 0 to 159 pixels, over the 200-tall
            // player.
            topMargin = random.nextInt(160);

        } else {
            // In landscape it starts 200 pixels above the middle and adds up to 349; for a height
            // of 1080 that gives 340 to 689.
            topMargin = (displayMetrics.heightPixels / 2) - 200;
            topMargin = topMargin + random.nextInt(350);
        }

        // A short landscape screen can make the margin negative, for example height 300 gives -50
        // plus r, so it is moved to 10.
        if (topMargin < 0) {
            topMargin = 10;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup
                .LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftMargin, topMargin, 0, 0);
        debugTextView.setLayoutParams(params);
        debugTextView.setVisibility(View.VISIBLE);

        // Visible for 5 s of every 15 s tick, then hidden again while keeping its place in layout.
        new Handler().postDelayed(() -> debugTextView.setVisibility(View.INVISIBLE), 5000);

    }

    /**
     * Waits 2000 ms before hiding the spinner, so it does not flash off while the player is still
     * drawing.
     */
    private void delayedHideProgressContainer() {
        mHandler.postDelayed(() -> {
            mProgressContainer.setVisibility(View.GONE);
        }, 2000);
    }

    private void hideProgressContainer() {
        mHandler.post(() -> {
            mProgressContainer.setVisibility(View.GONE);
        });
    }

    private void showProgressContainer() {
        mHandler.post(() -> {
            mProgressContainer.setVisibility(View.VISIBLE);
        });
    }

    private void showLogo() {
        mHandler.post(() -> {
            mLogo.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Unlike the other helpers this one waits 3500 ms, so the logo stays briefly after playback
     * starts.
     */
    private void hideLogo() {
        mHandler.postDelayed(() -> {
            mLogo.setVisibility(View.GONE);
        }, 3500);

    }

    private void showBackArrow() {
        mHandler.post(() -> {
            mBackArrow.setVisibility(View.VISIBLE);
        });
    }

    private void hideBackArrow() {

        mHandler.post(() -> {

            mBackArrow.setVisibility(View.GONE);
        });
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Called by the ChatFragment; a blocked user keeps the field with an explanatory hint, but it
     * cannot be edited and the send button is invisible.
     */
    @Override
    public void updateBlockedUserView(boolean isBlocked) {

        if (isBlocked) {
            sendButton.setVisibility(View.INVISIBLE);
            mMessageEditText.setHint(getString(R.string.chat_blocked_user_msg));
            mMessageEditText.setEnabled(false);

        } else {

            sendButton.setVisibility(View.VISIBLE);
            mMessageEditText.setHint(getString(R.string.enter_chat_hint));
            mMessageEditText.setEnabled(true);
        }
    }

    /**
     * The argument is used as is: true turns both chat flags on and shows chat, false turns both
     * off and hides it.
     */
    @Override
    public void disableChatByAdmin(boolean disableChat) {
        this.isChatEnabled = disableChat;
        this.isLiveChat = disableChat;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showHideChatContainer(isChatEnabled);
        } else {
            showHidePortraitModeChatContainer();
        }
    }

    /**
     * Also stores showFlag as isChatEnabled. Chat shows only when both flags are true, and then as
     * the collapsed button with the input row hidden.
     */
    public void showHideChatContainer(boolean showFlag) {
        isChatEnabled = showFlag;
        mChatContainer.setVisibility(showFlag && isLiveChat ? View.VISIBLE : View.GONE);
        if (showFlag && isLiveChat) {
            mAddMessageContainer.setVisibility(View.GONE);
            mDummyChatButton.setVisibility(View.VISIBLE);
        } else {
            mAddMessageContainer.setVisibility(View.GONE);
            mDummyChatButton.setVisibility(View.GONE);
        }
    }

    /**
     * Portrait shows the input row directly rather than the collapsed button; the chat list, input
     * and divider all follow the same two flags.
     */
    private void showHidePortraitModeChatContainer() {
        mChatContainer.setVisibility(isChatEnabled && isLiveChat ? View.VISIBLE : View.GONE);
        mAddMessageContainer.setVisibility(isChatEnabled && isLiveChat ? View.VISIBLE : View.GONE);
        mDummyChatButton.setVisibility(View.GONE);
        findViewById(R.id.divider).setVisibility(isChatEnabled && isLiveChat ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty text is ignored; line separators are removed, so "hi\nthere" is sent as "hithere". The
     * field is cleared before the send, so text is dropped if no fragment is found.
     */
    private void insertNewMessage() {
        String message = mMessageEditText.getText().toString();
        if (!message.equals("")) {
            String sanitizedMessage = message.replaceAll(System.getProperty("line.separator"), "");
            clearMessage();
            ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chat_frame);
            if (chatFragment != null) {
                chatFragment.insertNewMessage(sanitizedMessage);
            }
        }
    }

    private void clearMessage() {
        mMessageEditText.setText("");
    }

    /**
     * Only these three flags survive recreation; onCreate reads them back from the saved bundle
     * rather than the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_LIVE, isLive);
        outState.putBoolean(KEY_IS_LIVE_CHAT, isLiveChat);
        outState.putBoolean(KEY_IS_CHAT_ENABLED, isChatEnabled);
    }

    /**
     * Passes the item id, title, user first name and chat token as arguments, and registers this
     * activity as the listener before committing the fragment into R.id.chat_frame.
     */
    private void initChatRoom() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ITEM_ID", mItemId);
        bundle.putString("ITEM_TITLE", mItemTitle);
        bundle.putString("FNAME", mPrefs.getUserInfoByStringKey("fname"));
        bundle.putString("CHAT_TOKEN", mAuthToken);
        chatFragment.setArguments(bundle);
        chatFragment.setChatListener(this);
        transaction.replace(R.id.chat_frame, chatFragment);
        transaction.commit();

    }

}
