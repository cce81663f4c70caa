/*
 * Drives the course contents screen for course c1 against the inherited stub server and checks
 * what it starts. Helpers build the activity with COURSE_ID and an optional OPEN_ITEM, tap rows,
 * send OPEN_COURSE_ITEM local broadcasts, and read each started intent through the Robolectric
 * shadow, whose queue of started intents the assertions consume in order. The tests cover the
 * screen and extras each item kind gets, the next, prev and discussion broadcasts, opening a given
 * item once the list has loaded, the static refresh flag, long-press downloads with their
 * notifications, and a rejected session token.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.GalridexNotificationManager;
import com.galridex.stubs.ReaderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/** Job 11: the course contents list. */
@RunWith(RobolectricTestRunner.class)
public class CourseTocActivity2Test extends SignedInServerTest {

    /**
     * Package-visible so PdfBookmarksAndTransactionsTest can reuse it. setup runs create, start
     * and resume, and AppTestSupport.idle is called before returning so that callers see the
     * screen after its pending work.
     */
    static ActivityController<CourseTocActivity2> toc(String openItem) {
        // A null openItem still puts the OPEN_ITEM key, with a null value, and in that case the
        // screen opens no item by itself.
        Intent intent = new Intent().putExtra("COURSE_ID", "c1").putExtra("OPEN_ITEM", openItem);
        ActivityController<CourseTocActivity2> controller = Robolectric.buildActivity(CourseTocActivity2.class, intent).setup();
        AppTestSupport.idle();
        return controller;
    }

    /** Taps the row at position and returns the intent it started. */
    static Intent tap(CourseTocActivity2 toc, int position) {
        ListView list = toc.findViewById(R.id.course_items_list);
        // Passes a null row view and uses the position as the id as well.
        list.performItemClick(null, position, position);
        // Returns the earliest started intent that has not been read yet, or null when none is
        // queued, so each tap must be read before the next one.
        return shadowOf(toc).getNextStartedActivity();
    }

    /**
     * Sends on the application's LocalBroadcastManager. ACTION names the move and CURRENT_ITEM_ID
     * names the item it is relative to. The idle call lets the screen's receiver run before the
     * caller checks anything.
     */
    static void broadcast(String action, String itemId) {
        LocalBroadcastManager.getInstance(ApplicationLevel.getInstance()).sendBroadcast(
                new Intent("OPEN_COURSE_ITEM").putExtra("ACTION", action).putExtra("CURRENT_ITEM_ID", itemId));
        AppTestSupport.idle();
    }

    private static String screen(Intent intent) {
        // Keeps only the text after the last dot, so both ".YtLiveActivity" and a full class name
        // give "YtLiveActivity".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void opensEachKindOfItemInItsScreenWithTheExtrasItReads() {
        CourseTocActivity2 toc = toc(null).get();
        // The stub course has six rows, at positions 0 to 5.
        assertEquals(6, ((ListView) toc.findViewById(R.id.course_items_list)).getCount());

        // Row 0 is a discussion item and, because it is the first row, it carries INDEX "first".
        Intent first = tap(toc, 0);
        assertEquals("CourseDiscussionItemActivity", screen(first));
        assertEquals("first", first.getStringExtra("INDEX"));
        // Row 1 hands over the whole item as a Serializable, including its completion state and
        // post id.
        CourseTocItem item = (CourseTocItem) tap(toc, 1).getSerializableExtra("ITEM");
        assertEquals("i2", item.getId());
        assertTrue(item.isCompleted());
        assertEquals("p2", item.getPostId());

        // A file item opens the downloader by item id. ALLOW_DISCUSSION is true for this stub
        // item.
        Intent file = tap(toc, 2);
        assertEquals("CourseFileDownloaderActivity", screen(file));
        assertEquals("i3", file.getStringExtra("ITEM_ID"));
        assertTrue(file.getBooleanExtra("ALLOW_DISCUSSION", false));

        // A live YouTube item carries the video id, a chat token and the live flag.
        Intent yt = tap(toc, 3);
        assertEquals("YtLiveActivity", screen(yt));
        assertEquals("yt-rev-1", yt.getStringExtra("VIDEO_ID"));
        assertEquals("chat-i4", yt.getStringExtra("CHAT_TOKEN"));
        assertTrue(yt.getBooleanExtra("IS_LIVE", false));

        // Row 4 is a web Zoom class with TIME_TO_LIVE 0. Its join URL travels encoded, and
        // CourseDecryptManager turns it back into the link.
        Intent zoom = tap(toc, 4);
        assertEquals("ZoomLiveClassActivity", screen(zoom));
        assertFalse(zoom.getBooleanExtra("IS_ZOOM_NATIVE", true));
        assertEquals(0, zoom.getLongExtra("TIME_TO_LIVE", -1));
        assertEquals("https://zoom.example/j/111222333", new CourseDecryptManager().decode(zoom.getStringExtra("URL")));
        // Row 5 is a native Zoom class. It carries a positive wait, an encoded SDK key and the
        // message shown before the class.
        Intent native_ = tap(toc, 5);
        assertTrue(native_.getBooleanExtra("IS_ZOOM_NATIVE", false));
        assertTrue(native_.getLongExtra("TIME_TO_LIVE", 0) > 7000);
        assertEquals("sdk-key-1", new CourseDecryptManager().decode(native_.getStringExtra("KEY")));
        assertEquals("See you soon", native_.getStringExtra("PRE_LIVE_MESSAGE"));
    }

    @Test
    public void nextPrevAndDiscussionBroadcastsReachTheRightItemOrScreen() {
        CourseTocActivity2 toc = toc(null).get();
        // Next from i2 opens i3, which is a file, so its id is read from ITEM_ID. Prev from i2
        // opens i1, which is read from the whole ITEM instead.
        broadcast("next", "i2");
        assertEquals("i3", shadowOf(toc).getNextStartedActivity().getStringExtra("ITEM_ID"));
        broadcast("prev", "i2");
        assertEquals("i1", ((CourseTocItem) shadowOf(toc).getNextStartedActivity().getSerializableExtra("ITEM")).getId());
        // replydiscussion opens the discussion thread for the given item, passing its id and
        // title, rather than opening the item itself.
        broadcast("replydiscussion", "i1");
        Intent discussions = shadowOf(toc).getNextStartedActivity();
        assertEquals(CourseItemDiscussionActivity.class.getName(), discussions.getComponent().getClassName());
        assertEquals("i1", discussions.getStringExtra("ITEM_ID"));
        assertEquals("Introduce yourself", discussions.getStringExtra("ITEM_TITLE"));
        // i6 is the last row, so next from it starts nothing.
        broadcast("next", "i6");
        assertEquals(null, shadowOf(toc).getNextStartedActivity());
    }

    @Test
    public void openItemOpensThatItemOnceLoadedAndTheRefreshFlagReloads() throws Exception {
        // With OPEN_ITEM i4, the screen starts that item's player as soon as the list has loaded,
        // without a tap.
        ActivityController<CourseTocActivity2> controller = toc("i4");
        CourseTocActivity2 toc = controller.get();
        Intent yt = shadowOf(toc).getNextStartedActivity();
        assertEquals("i4", yt.getStringExtra("ITEM_ID"));
        assertFalse(yt.getBooleanExtra("IS_COMPLETED", true));

        // Marks i4 completed on the server. The static flag then makes the next resume reload the
        // list and clear the flag, so row 3 now reports completed.
        ApiClient.doPostRequest("/courses/c1/videos/i4/completed", new HashMap<>());
        CourseTocActivity2.sRefreshItemFlag = true;
        controller.pause().resume();
        AppTestSupport.idle();
        assertFalse(CourseTocActivity2.sRefreshItemFlag);
        assertTrue(tap(toc, 3).getBooleanExtra("IS_COMPLETED", false));

        // A recreated activity does not open OPEN_ITEM a second time.
        controller.recreate();
        AppTestSupport.idle();
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    /** Job 24: a long press on a downloadable file downloads it, shown in a notification that opens the item. */
    @Test
    public void longPressDownloadsAFileWithANotificationThatOpensTheItem() throws Exception {
        // Restarts the stub server on a free port, with a second downloadable file, i7, inserted
        // before i6, and points the API URL property at it. As a result i7 is at position 5 and i6
        // moves to position 6.
        server.stop();
        String data = new String(Files.readAllBytes(Paths.get("stubs", "server-data.json")), StandardCharsets.UTF_8);
        server = ReaderServer.start(0, data.replace("{\"_id\": \"i6\"",
                "{\"_id\": \"i7\", \"title\": \"Chapter 2 notes\", \"type\": \"file\", \"downloadable\": true},\n{\"_id\": \"i6\""));
        System.setProperty("galridex.api.url", server.url());
        CourseTocActivity2 toc = toc(null).get();
        ListView list = toc.findViewById(R.id.course_items_list);
        // Row 0 is not a downloadable file, so the long press is not consumed.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        // Row 2, which is i3, is written to the app's files directory under its item id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        AppTestSupport.idle();
        assertEquals("Chapter 1: linear equations, worked examples.",
                new String(Files.readAllBytes(new File(toc.getFilesDir(), "i3").toPath()), "UTF-8"));
        // The notification id is the hashCode of the item id, and the channel id embeds the same
        // number, so each item keeps its own notification.
        Notification done = shadowOf(toc.getSystemService(NotificationManager.class)).getNotification("i3".hashCode());
        assertEquals("galridex_notification" + "i3".hashCode(), done.getChannelId());
        assertEquals("Download complete", text(toc, done));
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(CourseTocActivity2.class.getName(), open.getComponent().getClassName());
        assertEquals("c1", open.getStringExtra("COURSE_ID"));
        assertEquals("i3", open.getStringExtra("OPEN_ITEM"));
        // A second download leaves the first one's notification opening its own item.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 5, 5);
        AppTestSupport.idle();
        assertEquals("i7", shadowOf(shadowOf(toc.getSystemService(NotificationManager.class)).getNotification("i7".hashCode())
                .contentIntent).getSavedIntent().getStringExtra("OPEN_ITEM"));
        // The first notification's PendingIntent stays live; i7's notification does not replace
        // it.
        assertFalse(shadowOf(done.contentIntent).isCanceled());

        // With the server stopped, retrying i3 reports the failure on i3's own notification id.
        server.stop();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        AppTestSupport.idle();
        assertEquals("Download Failed", text(toc, shadowOf(toc.getSystemService(NotificationManager.class)).getNotification("i3".hashCode())));
        GalridexNotificationManager.getInstance(toc).close();
    }

    private static String text(CourseTocActivity2 toc, Notification notification) {
        // Inflates the notification's RemoteViews into a throwaway FrameLayout in order to read
        // its R.id.text label.
        return ((TextView) notification.contentView.apply(toc, new FrameLayout(toc)).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void aRejectedTokenOpensLogin() {
        // The server rejects this session id, so loading the screen sends the user to login and
        // finishes the screen.
        ApplicationLevel.getInstance().setSessionId("expired-token");
        CourseTocActivity2 toc = toc(null).get();
        assertEquals(LoginActivity.class.getName(), shadowOf(toc).getNextStartedActivity().getComponent().getClassName());
        assertTrue(toc.isFinishing());
    }
}
