/*
 * Tests the file item opened from row 2 of the course contents. It covers the description shown in
 * a WebView, the download link carrying the session, and the discussion count in the toolbar. It
 * also covers a dialog when the file's time window has not begun, and a toast when there is no
 * network. serveDataWith swaps the running server for one built from the same stub data with
 * chosen texts replaced, and points the API client at the new server.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.utility.Utility;
import com.galridex.stubs.ReaderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 10: the file item opened from the course contents. */
@RunWith(RobolectricTestRunner.class)
public class CourseFileDownloaderActivityTest extends SignedInServerTest {

    /** A server on the usual data with texts replaced (from, to, ...), in place of old for ApiClient. */
    static ReaderServer serveDataWith(ReaderServer old, String... fromTo) throws Exception {
        // The old server is stopped first; the caller must store the returned server so the @After
        // stop reaches the new one.
        old.stop();
        String json = new String(Files.readAllBytes(Paths.get("stubs", "server-data.json")), "UTF-8");
        // fromTo is read in pairs, from then to, so an odd count would fail at fromTo[i + 1].
        for (int i = 0; i < fromTo.length; i += 2) {
            // Fails when a search text is absent, so a change to the data file cannot turn the
            // swap into a silent no-op.
            assertTrue(json.contains(fromTo[i]));
            json = json.replace(fromTo[i], fromTo[i + 1]);
        }
        // Port 0 takes any free port, which is why the new URL must be published again.
        ReaderServer server = ReaderServer.start(0, json);
        System.setProperty("galridex.api.url", server.url());
        return server;
    }

    private CourseFileDownloaderActivity open() {
        // Row 2 of the contents is the file item "i3".
        Intent intent = CourseTocActivity2Test.tap(CourseTocActivity2Test.toc(null).get(), 2);
        CourseFileDownloaderActivity activity = Robolectric.buildActivity(CourseFileDownloaderActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    @Test
    public void showsTheDescriptionDownloadsAndOpensTheDiscussionsFromTheCount() {
        CourseFileDownloaderActivity activity = open();
        WebView webView = activity.findViewById(R.id.description_webview);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Linear equations"));

        activity.findViewById(R.id.download_button).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download opens a plain VIEW intent whose URL carries Ann's auth token and user id as
        // query parameters.
        assertTrue(download.getDataString().contains("/courses/c1/files/i3/download?authToken=tok-ann&userId=u1"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View action = toolbar.getMenu().findItem(R.id.discussion_action_button).getActionView();
        // The toolbar's action view shows the item's discussion count, and clicking it opens that
        // item's discussions.
        assertEquals("2", ((TextView) action.findViewById(R.id.discussion_count)).getText().toString());
        action.performClick();
        Intent discussions = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseItemDiscussionActivity.class.getName(), discussions.getComponent().getClassName());
        assertEquals("i3", discussions.getStringExtra("ITEM_ID"));
    }

    @Test
    public void outsideItsWindowAnAlertGivesTheDatesAndOkCloses() throws Exception {
        // The item's window changes from one that began an hour ago and lasts two days to one that
        // starts in a day and lasts an hour, so now falls outside it.
        server = serveDataWith(server, "\"startsInSeconds\": -3600, \"durationSeconds\": 172800", "\"startsInSeconds\": 86400, \"durationSeconds\": 3600");
        CourseFileDownloaderActivity activity = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The expected start is now plus 86400 s, and the end is one hour later; both are
        // formatted the way the dialog shows them.
        long start = System.currentTimeMillis() + 86400 * 1000L;
        assertTrue(message, message.contains(Utility.getDate(start, "dd/MM/yyyy")));
        assertTrue(message, message.contains(Utility.getDate(start + 3600 * 1000L, "dd/MM/yyyy")));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // The dialog's OK button closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAConnectionAToastSaysSo() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationLevel.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be put back once the file screen has been created.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        CourseTocActivity2 toc = CourseTocActivity2Test.toc(null).get();
        // The row's intent is taken while still connected, so only the file screen sees the
        // missing network.
        Intent intent = CourseTocActivity2Test.tap(toc, 2);
        // With no active network, Utility.isInternetConnected returns false.
        shadowOf(manager).setActiveNetworkInfo(null);
        CourseFileDownloaderActivity activity = Robolectric.buildActivity(CourseFileDownloaderActivity.class, intent).setup().get();
        AppTestSupport.idle();
        // Restored before the assertion, so the rest of the test is connected again.
        shadowOf(manager).setActiveNetworkInfo(connected);
        assertEquals(activity.getString(R.string.no_internet_connection2), ShadowToast.getTextOfLatestToast());
    }
}
