/*
 * Drives the Zoom live class screen under Robolectric, opening it through the intent
 * CourseTocActivity2Test builds for position 4 or 5. The server computes secondsTillLive, isLive
 * and streamEnded from its wall clock, against start times counted from its own start. The
 * screen's countdown and polling run on the main looper, which idleFor advances without real
 * waiting. For that reason the tests change the server's answers by replacing it through
 * serveDataWith with swapped data text, not by waiting. Joining goes either to the browser through
 * an ACTION_VIEW intent or through the Zoom SDK, whose last join parameters are read back.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.SignedInServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.ZoomSDK;

/** Job 13: the Zoom live class. */
@RunWith(RobolectricTestRunner.class)
public class ZoomLiveClassActivityTest extends SignedInServerTest {

    /**
     * The start text of the class at position 5; the tests swap it to set how many seconds after
     * the server's start that class begins.
     */
    private static final String NATIVE_START = "\"startsInSeconds\": 7200";
    private static ZoomLiveClassActivity open(int position) {
        Intent intent = CourseTocActivity2Test.tap(CourseTocActivity2Test.toc(null).get(), position);
        ZoomLiveClassActivity activity = Robolectric.buildActivity(ZoomLiveClassActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    private static String text(ZoomLiveClassActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(ZoomLiveClassActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void aLiveClassShowsItsPasswordAndJoinsInTheBrowserWithTheDecodedUrl() {
        ZoomLiveClassActivity activity = open(4);
        assertEquals(View.VISIBLE, visibility(activity, R.id.zoom_password_label));
        assertEquals("Meeting password: pass111", text(activity, R.id.zoom_password_label));
        activity.findViewById(R.id.join_meeting_button).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The server sends zoomJoinUrl Base64-encoded, so getting the plain URL here shows the
        // screen decoded it before starting the browser.
        assertEquals("https://zoom.example/j/111222333", browser.getDataString());
    }

    @Test
    public void aFarClassShowsItsStartDateAndAnEndedOneItsMessage() throws Exception {
        // Two swaps: position 5's start moves 100000 s, about 28 hours, ahead, and the text -300
        // becomes -7200, putting the other class two hours in the past.
        server = CourseFileDownloaderActivityTest.serveDataWith(server, NATIVE_START, "\"startsInSeconds\": 100000",
                "\"startsInSeconds\": -300", "\"startsInSeconds\": -7200");
        ZoomLiveClassActivity far = open(5);
        // A class this far off shows its start date in the label instead of a running countdown.
        assertEquals(far.getString(R.string.live_class_timer_label, far.getIntent().getStringExtra("START_DATE")), text(far, R.id.timer_label));
        assertEquals(View.GONE, visibility(far, R.id.timer_text));

        ZoomLiveClassActivity ended = open(4);
        assertEquals("The class has ended", text(ended, R.id.message_text));
        assertEquals(View.GONE, visibility(ended, R.id.join_meeting_button));
    }

    @Test
    public void countsDownThenPollsWhileWaitingAndJoinsThroughZoomWithDecodedValues() throws Exception {
        // The server rounds the wait up with (start - now + 999) / 1000, so 59 990 ms left gives
        // 60. The first tick therefore reads 00h:01m:00s or, a moment later, 00h:00m:59s, and the
        // regex accepts both.
        server = CourseFileDownloaderActivityTest.serveDataWith(server, NATIVE_START, "\"startsInSeconds\": 60");
        ZoomLiveClassActivity activity = open(5);
        assertEquals(activity.getString(R.string.time_to_go_live), text(activity, R.id.timer_label));
        assertTrue(text(activity, R.id.timer_text).matches("00h:0[01]m:\\d\\ds"));

        // The countdown ends and the server still says 7200 s: the screen waits and polls.
        server = CourseFileDownloaderActivityTest.serveDataWith(server);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppTestSupport.idle();
        assertEquals(activity.getString(R.string.pre_live_class_message), text(activity, R.id.timer_label));
        assertEquals(View.GONE, visibility(activity, R.id.join_meeting_button));
        assertFalse(activity.isFinishing());

        // The next poll, 5 s later, finds the class live.
        server = CourseFileDownloaderActivityTest.serveDataWith(server, NATIVE_START, "\"startsInSeconds\": -60");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppTestSupport.idle();
        // The screen finishes once it hands the meeting to the SDK with the number, password and
        // user name asserted below.
        assertTrue(activity.isFinishing());
        JoinMeetingParams joined = ZoomSDK.getInstance().getMeetingService().getLastJoinParams();
        assertEquals("444555666", joined.meetingNo);
        assertEquals("pass444", joined.password);
        assertEquals("Ann", joined.displayName);
        // The joined item's id is left in a static field of ZoomNativeActivity.
        assertEquals("i6", ZoomNativeActivity.mItemId);
    }

    @Test
    public void aRotatedScreenStopsItsCountdownAndPolling() throws Exception {
        server = CourseFileDownloaderActivityTest.serveDataWith(server, NATIVE_START, "\"startsInSeconds\": 60");
        ActivityController<ZoomLiveClassActivity> controller = Robolectric.buildActivity(ZoomLiveClassActivity.class,
                CourseTocActivity2Test.tap(CourseTocActivity2Test.toc(null).get(), 5)).setup();
        AppTestSupport.idle();
        ZoomLiveClassActivity counting = controller.get();
        // recreate destroys the counting instance, and its timer text staying the same over 3 s of
        // looper time shows that its countdown stopped.
        controller.recreate();
        String shown = text(counting, R.id.timer_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, text(counting, R.id.timer_text));

        // The new screen's countdown ends and it waits; rotated again, the waiting screen stops polling.
        server = CourseFileDownloaderActivityTest.serveDataWith(server);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppTestSupport.idle();
        ZoomLiveClassActivity waiting = controller.get();
        // The instance that is now waiting and polling gets rebuilt. The server then turns live,
        // and this old instance must not finish, as it would if it were still polling.
        controller.recreate();
        server = CourseFileDownloaderActivityTest.serveDataWith(server, NATIVE_START, "\"startsInSeconds\": -60");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppTestSupport.idle();
        assertFalse(waiting.isFinishing());
    }
}
