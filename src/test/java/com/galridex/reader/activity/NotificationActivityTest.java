/*
 * Exercises the notifications screen against the inherited stub server, which returns fourteen
 * notifications. The first page shows twelve, and scrolling to the end loads the remaining two.
 * Rows are reached through the shared Rows helpers. Each row's category decides which screen a tap
 * starts and with what extras, and every tap is read back as the next started intent. Further
 * checks cover taps while signed out and a rejected session token.
 */
package com.galridex.reader.activity;

import static com.galridex.reader.Rows.row;
import static com.galridex.reader.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.Rows;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.adapters.NotificationAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Job 14: notifications in pages of 12, and where a tap on each category leads. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest extends SignedInServerTest {


    @Before
    public void setUp() {
        // isLoading is static, so a value left by another test would carry over into this one;
        // each test starts from false.
        NotificationAdapter.isLoading = false;
    }

    private static NotificationActivity open() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    private static Intent tap(NotificationActivity activity, RecyclerView list, int position) {
        // Clicks the row view as the RecyclerView laid it out, and reads the intent without
        // idling.
        row(list, position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the row and checks the screen it opens and, when given, one extra the adapter puts. */
    private static void opens(NotificationActivity activity, RecyclerView list, int position, Class<?> screen,
                              String extra, Object value) {
        Intent intent = tap(activity, list, position);
        assertEquals("row " + position, screen.getName(), intent.getComponent().getClassName());
        // Compares through getExtras().get, so the expected value must have the extra's boxed
        // type, for example Boolean true for row 5.
        if (extra != null) assertEquals("row " + position, value, intent.getExtras().get(extra));
    }

    @Test
    public void notificationsLoadInPagesOfTwelve() {
        NotificationActivity activity = open();
        RecyclerView list = Rows.showAll(activity);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Exam dates", text(row(list, 0), R.id.notification_text_view));
        assertEquals("Read the schedule", text(row(list, 0), R.id.notification_sub_title));
        // The first notification is two days old in the stub data, so the expected date is built
        // from the current clock in the English dd MMM yyyy form.
        String twoDaysAgo = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000));
        assertEquals(twoDaysAgo, text(row(list, 0), R.id.notification_time));

        // Scrolling to the end fetches the second page: 12 + 2 = 14, and the loading flag is
        // cleared afterwards.
        list = Rows.scrollToEnd(activity);
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals("Welcome", text(row(list, 13), R.id.notification_text_view));
        assertFalse(NotificationAdapter.isLoading);
    }

    @Test
    public void eachCategoryOpensItsScreenWithTheExtrasTheAdapterComputes() {
        NotificationActivity activity = open();
        RecyclerView list = Rows.scrollToEnd(activity);
        // For web-page notifications, mobile=true is added to the link.
        opens(activity, list, 0, WebviewActivity.class, "URL", "https://learn.example/s/pages/exams?mobile=true");
        opens(activity, list, 1, WalletTransactionsActivity.class, null, null);
        // Row 2 leaves the app, with an ACTION_VIEW market link to another app's store page.
        Intent store = tap(activity, list, 2);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.app", store.getDataString());
        opens(activity, list, 3, NewsDetailActivity.class, "blog_id", "study-tips");
        opens(activity, list, 4, StoreCategoryActivity.class, "ITEM_TITLE", "Science");
        opens(activity, list, 5, StoreCourseDetailActivity.class, "IS_PACKAGE_COURSE", true);
        opens(activity, list, 6, CourseTocActivity2.class, "POST_ID", "p2");
        opens(activity, list, 7, PostDetailActivity.class, "post_id", "p7");
        opens(activity, list, 8, SplashScreenActivity.class, "GO_TO_TAB", "Public Forum");
        // Rows 9 to 11 all open the course contents. They are told apart by OPEN_ITEM, by
        // ITEMS_ADDED, or by carrying only COURSE_ID.
        opens(activity, list, 9, CourseTocActivity2.class, "OPEN_ITEM", "i4");
        opens(activity, list, 10, CourseTocActivity2.class, "ITEMS_ADDED", "h1");
        opens(activity, list, 11, CourseTocActivity2.class, "COURSE_ID", "c1");
        // Row 12 opens this same screen again, and row 13 falls back to the splash screen.
        opens(activity, list, 12, NotificationActivity.class, null, null);
        opens(activity, list, 13, SplashScreenActivity.class, null, null);
        // Rows 5 and 10 are tapped a second time to check one more extra each.
        Intent course = tap(activity, list, 5);
        assertEquals("geometry", course.getStringExtra("COURSE_WEB_URL"));
        Intent highlight = tap(activity, list, 10);
        assertEquals("c1", highlight.getStringExtra("COURSE_ID"));
        assertEquals("normal", highlight.getStringExtra("COURSE_TYPE"));
    }

    @Test
    public void loggedOutTapsGoToTheStartAndARejectedTokenOpensLogin() {
        NotificationActivity activity = open();
        RecyclerView list = Rows.showAll(activity);
        // Removing user_id from the session preferences counts as signed out, so rows that would
        // open a user's screen go to the splash screen instead.
        ApplicationLevel.getInstance().getSharedPreferences("galridex_session", Context.MODE_PRIVATE)
                .edit().remove("user_id").commit();
        opens(activity, list, 1, SplashScreenActivity.class, null, null);
        opens(activity, list, 9, SplashScreenActivity.class, null, null);

        // A fresh screen whose first request is rejected opens login and finishes itself.
        ApplicationLevel.getInstance().setSessionId("expired-token");
        activity = open();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
