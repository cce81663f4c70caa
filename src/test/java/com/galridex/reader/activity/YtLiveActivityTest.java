/*
 * Drives the YouTube live class screen under Robolectric against the reader server held in the
 * inherited server field. It opens the screen through the intent that CourseTocActivity2Test
 * builds for position 3, which leads to item i4 of course c1. open keeps the ActivityController in
 * a field so that recreate, configuration changes and tearDown all act on whichever instance is
 * current. Effects on the server, such as seconds logged, completion, chat messages and reports,
 * are read back over HTTP or from the server object. waitUntil polls for the effects that are not
 * there yet when a call returns.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.network.ApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Job 12: the YouTube live class and its chat; job 22: reporting a chat message. */
@RunWith(RobolectricTestRunner.class)
public class YtLiveActivityTest extends SignedInServerTest {

    /**
     * Set by open and read by recreate, the configuration-change steps and tearDown. Every test
     * here calls open first, so this field is set by the time tearDown runs.
     */
    private ActivityController<YtLiveActivity> controller;

    @After
    public void tearDown() {
        // Stops the current instance's timer so that its progress posts do not go on after the
        // test.
        controller.get().stopTimerTask();
    }

    private YtLiveActivity open() {
        // setup takes the screen through create, start and resume before the test reads it.
        controller = Robolectric.buildActivity(YtLiveActivity.class, CourseTocActivity2Test.tap(CourseTocActivity2Test.toc(null).get(), 3)).setup();
        AppTestSupport.idle();
        return controller.get();
    }

    /** Rebuilds the screen, as a configuration change it does not handle itself does. */
    private YtLiveActivity recreate() {
        // The instance about to be destroyed stops its own timer first. After controller.recreate,
        // controller.get() returns the new instance, so callers must use the returned value, not
        // an earlier reference.
        controller.get().stopTimerTask();
        controller.recreate();
        AppTestSupport.idle();
        return controller.get();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 50 ms sleep, and the assertion fails once 5 s of
        // wall-clock time pass with the condition still false. Real sleeps are used because the
        // HTTP server answers on its own threads, which idling the main looper does not advance.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }

    private static long secondsOnServer() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("itemId", "i4");
        // The server adds the posted seconds to the item's running total and returns that total,
        // so posting 0 just reads the seconds logged so far for i4.
        params.put("time", "0");
        return new JSONObject(ApiClient.doPostRequest("/courses/c1/time/update", params).getResponse()).getLong("time");
    }

    private static ListView chat(YtLiveActivity activity) {
        // The chat list sits inside the fragment placed in chat_frame, not in the activity's own
        // layout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.chat_frame).getView().findViewById(R.id.chat_list);
    }

    private static String raw(int id) throws Exception {
        try (InputStream in = ApplicationLevel.getInstance().getResources().openRawResource(id)) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void buildsThePlayerPageShowsTheWatermarkPostsProgressAndChats() throws Exception {
        YtLiveActivity activity = open();
        // The player page reaches the WebView through loadDataWithBaseURL, and the shadow keeps
        // the data of the last such call.
        String page = shadowOf((WebView) activity.findViewById(R.id.secondary_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains(raw(R.raw.ayp_js)) && page.contains(raw(R.raw.ayp)) && page.contains("embed/yt-rev-1?"));

        TextView watermark = activity.findViewById(R.id.debug_text_view);
        // matches needs the whole text to fit: the phone number, whitespace such as a line break,
        // the email, then optional trailing whitespace.
        assertTrue(watermark.getText().toString().matches("(?s)9876543210\\s+ann@example.com\\s*"));
        activity.showWaterMark();
        assertEquals(View.VISIBLE, watermark.getVisibility());
        // idleFor advances the main looper's clock by 5 s without waiting in real time, which is
        // enough for the watermark to hide again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.INVISIBLE, watermark.getVisibility());

        activity.initializeTimerTask();
        // Each run logs 15 seconds, so the server total goes from 0 to 15 and then to 30. The
        // total is polled because the post finishes after run returns.
        activity.timerTask.run();
        waitUntil(() -> secondsOnServer() == 15);
        activity.timerTask.run();
        waitUntil(() -> secondsOnServer() == 30);
        // Index 3 of the items list is i4. The server sets completed only through its videos
        // completed path, so a true flag means the screen reported completion during these runs.
        JSONObject item = new JSONObject(ApiClient.doGetRequest("v1/courses/c1/items/get", new HashMap<>()).getResponse())
                .getJSONArray("data").getJSONObject(3);
        assertTrue(item.getBoolean("completed"));

        ListView list = chat(activity);
        assertEquals("Bob: Hello everyone", list.getItemAtPosition(0));
        ((EditText) activity.findViewById(R.id.input_message)).setText("Hi all");
        activity.findViewById(R.id.send_chat).performClick();
        AppTestSupport.idle();
        // The sent message lands at index 2, after the two rows already listed, and the server's
        // copy of the chat holds it as well.
        assertEquals("Ann: Hi all", list.getItemAtPosition(2));
        assertTrue(ApiClient.doGetRequest("chat/i4/messages/get", new HashMap<>()).getResponse().contains("Hi all"));

        // Leaving the screen sets the static flag that the course contents screen reads to refresh
        // its items.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(CourseTocActivity2.sRefreshItemFlag);
    }

    @Test
    public void offlineProgressIsKeptInTheSession() throws Exception {
        YtLiveActivity activity = open();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen treats the device as offline, so the timer run keeps
        // its 15 seconds locally.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.initializeTimerTask();
        activity.timerTask.run();
        // The session preferences hold a JSON text per course, and the check looks for i4 with 15
        // seconds under course_c1.
        waitUntil(() -> activity.getSharedPreferences("galridex_session", 0).getString("course_c1", "").contains("\"i4\":15"));
    }

    @Test
    public void aBlockedUserCannotTypeAndChatDisabledByTheServerHidesIt() throws Exception {
        AppTestSupport.login("bob@example.com", "secret2");
        open();
        // The check runs on the rebuilt screen, so the blocked state has to be restored after
        // recreation.
        EditText input = recreate().findViewById(R.id.input_message);
        assertFalse(input.isEnabled());
        assertEquals(input.getContext().getString(R.string.chat_blocked_user_msg), input.getHint().toString());
        // Stopped by hand because the next open replaces the controller, and tearDown would only
        // reach the newer instance.
        controller.get().stopTimerTask();

        // From here the chat's data says chatEnabled false, which the server's messages/get reply
        // passes on to the screen.
        server = CourseFileDownloaderActivityTest.serveDataWith(server, "\"chatEnabled\": true", "\"chatEnabled\": false");
        AppTestSupport.login("ann@example.com", "secret1");
        open();
        assertEquals(View.GONE, recreate().findViewById(R.id.chat_container).getVisibility());
        // Turning to landscape and back keeps the disabled chat hidden.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(controller.get().getResources().getConfiguration());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(controller.get().getResources().getConfiguration());
        assertEquals(View.GONE, controller.get().findViewById(R.id.chat_container).getVisibility());
    }

    @Test
    public void landscapeGivesThePlayerTheWholeScreen() {
        YtLiveActivity activity = open();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(activity.getResources().getConfiguration());
        assertEquals(View.GONE, activity.findViewById(R.id.chat_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.title_container).getVisibility());
    }

    /** Submits "Spam" in the open report sheet; returns the sheet's view while it stays open. */
    private static View report(YtLiveActivity activity) {
        AppTestSupport.idle();
        // The report sheet is a child fragment of the chat fragment, found by its tag, report.
        FragmentManager sheets = activity.getSupportFragmentManager().findFragmentById(R.id.chat_frame).getChildFragmentManager();
        View sheet = sheets.findFragmentByTag("report").getView();
        ((EditText) sheet.findViewById(R.id.report_abuse_edit_text)).setText("Spam");
        sheet.findViewById(R.id.submit_error_button).performClick();
        AppTestSupport.idle();
        // Gives null when the sheet closed after submitting, and the sheet's view when it is still
        // open.
        return sheets.findFragmentByTag("report") == null ? null : sheet;
    }

    @Test
    public void aLongPressedMessageIsReportedAndAFailedReportKeepsTheSheetOpen() throws Exception {
        YtLiveActivity activity = open();
        chat(activity).getChildAt(0).performLongClick();
        assertNull(report(activity));
        assertEquals(activity.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
        JSONObject kept = server.reports("i4").getJSONObject(0);
        // The server keeps the reported message, the reason and the reporting user's id, which is
        // u1 for Ann here.
        assertEquals("Bob: Hello everyone|Spam|u1", kept.getString("message") + "|" + kept.getString("report") + "|" + kept.getString("userId"));

        chat(activity).getChildAt(1).performLongClick();
        AppTestSupport.idle();
        // The sheet opened for the second message has to survive the rebuild, because report looks
        // it up in the new instance.
        activity = recreate();
        // With the server stopped the submit fails, so the sheet stays open, its button is enabled
        // again and a generic error toast appears.
        server.stop();
        assertTrue(report(activity).findViewById(R.id.submit_error_button).isEnabled());
        assertEquals(activity.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
    }
}
