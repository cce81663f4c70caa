/*
 * Checks two screens against the inherited stub server: the PDF bookmarks screen, reached from the
 * course contents' toolbar menu, and the transactions screen, reached from Home's button. Each
 * test takes the intent that the real entry point starts and launches it through start, so the
 * extras under test are the ones those entry points build. Both lists page by twelve through
 * adapters that use a static isLoading flag. The tests also cover deleting a bookmark, an account
 * with no data, no connection, and a rejected session token.
 */
package com.galridex.reader.activity;

import static com.galridex.reader.Rows.row;
import static com.galridex.reader.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.Rows;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.adapters.PdfBookmarksAdapter;
import com.galridex.reader.adapters.TransactionsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Job 15 (PDF bookmarks, from the course contents' menu) and job 18 (transactions, from Home). */
@RunWith(RobolectricTestRunner.class)
public class PdfBookmarksAndTransactionsTest extends SignedInServerTest {

    @Before
    public void setUp() {
        // Both flags are static and would otherwise carry over from another test.
        PdfBookmarksAdapter.isLoading = false;
        TransactionsAdapter.isLoading = false;
    }

    /** The intent of the course contents' bookmarks menu item. */
    private static Intent fromToc() {
        // The contents screen with no OPEN_ITEM starts nothing by itself, so the next started
        // intent is the one from the menu.
        CourseTocActivity2 toc = CourseTocActivity2Test.toc(null).get();
        ((Toolbar) toc.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.pdf_bookmarks, 0);
        return shadowOf(toc).getNextStartedActivity();
    }

    /** The intent of Home's transactions button. */
    private static Intent fromHome() {
        // Reads the intent straight after the click, without idling.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.findViewById(R.id.home_transactions_button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Starts the screen the intent names and waits for its first page. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // Builds whichever activity class the intent names. T is fixed by the caller's variable,
        // so a class that does not match fails with a ClassCastException at that assignment.
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    private static String daysAgo(int days) {
        // The long literal keeps days * 86400000 in long arithmetic. For example, 1 gives
        // yesterday's date in the form the rows show.
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** The text of the status tags the row shows. */
    private static String tags(View row) {
        // Concatenates the visible tags in the order success, failed, initiated. A row showing one
        // tag yields just that tag's text, and a row showing none yields an empty string.
        String shown = "";
        for (int id : new int[]{R.id.success_label, R.id.failed_label, R.id.initiated_label}) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) shown += text(row, id);
        }
        return shown;
    }

    @Test
    public void bookmarksLoadInPagesOfTwelveAndATapOpensTheBookmarkedItem() throws Exception {
        PdfBookmarksActivity activity = start(fromToc());
        RecyclerView list = Rows.showAll(activity);
        // The first page holds twelve of the user's thirteen bookmarks. The end scroll adds the
        // thirteenth, which is on page 14.
        assertEquals(12, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Chapter 1 notes", text(first, R.id.course_item_title));
        assertEquals("Page 2", text(first, R.id.page_number));
        assertEquals("Definition of a linear equation", text(first, R.id.note));
        assertEquals(daysAgo(1), text(first, R.id.note_date));
        list = Rows.scrollToEnd(activity);
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("Page 14", text(row(list, 12), R.id.page_number));
        assertFalse(PdfBookmarksAdapter.isLoading);

        // A tap starts the course contents for the bookmarked item. Starting that intent then
        // makes the contents screen open i3's file screen once its list has loaded.
        row(list, 0).performClick();
        CourseTocActivity2 toc = start(shadowOf(activity).getNextStartedActivity());
        Intent item = shadowOf(toc).getNextStartedActivity();
        assertEquals(CourseFileDownloaderActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("i3", item.getStringExtra("ITEM_ID"));
    }

    @Test
    public void deleteAsksFirstThenDeletesTheBookmarkOnTheServerAndPagingGoesOn() throws Exception {
        PdfBookmarksActivity activity = start(fromToc());
        // The list is read directly, since start has already waited for the first page.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(12, list.getAdapter().getItemCount());
        // The row's drop-down icon opens a popup list whose first entry is Delete.
        row(list, 0).findViewById(R.id.drop_down_icon).performClick();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(activity.getString(R.string.delete), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.delete_bookmark_alert), shadowOf(dialog).getMessage().toString());
        // Delete asks for confirmation first. The positive button confirms it, and the idle lets
        // the request finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // One of the first page went: scrolling to the end still shows every remaining bookmark once.
        list = Rows.scrollToEnd(activity);
        // Thirteen bookmarks less the deleted one leaves 12, each shown once, and the list now
        // starts at "Worked example 1".
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Worked example 1", text(row(list, 0), R.id.note));
        assertEquals("Review questions", text(row(list, 11), R.id.note));

        // A freshly started screen shows the same first note, so the deletion reached the server.
        assertEquals("Worked example 1", text(row(Rows.showAll(start(fromToc())), 0), R.id.note));
    }

    @Test
    public void transactionsLoadInPagesOfTwelveWithTheirStatusTag() throws Exception {
        TransactionsActivity activity = start(fromHome());
        RecyclerView list = Rows.showAll(activity);
        assertEquals(12, list.getAdapter().getItemCount());
        View first = row(list, 0);
        // The name and phone are joined by " | ", the items by ", ", and the payment mode follows
        // the order id in brackets.
        assertEquals("Ann Lee | 9876543210", text(first, R.id.profile_name));
        assertEquals("Algebra Basics, Physics Notes", text(first, R.id.transaction_items));
        assertEquals("Order Id : OD101(Card)", text(first, R.id.order_id_label));
        assertEquals(daysAgo(1), text(first, R.id.date_view));
        assertEquals("₹ 599", text(first, R.id.amount_view));
        // Rows 0 to 2 each show one status tag: success, failed and initiated.
        assertEquals("Success", tags(first));
        assertEquals("Failed", tags(row(list, 1)));
        assertEquals("Initiated", tags(row(list, 2)));
        list = Rows.scrollToEnd(activity);
        // 12 + 2 = 14 once the second page has loaded.
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals("Order Id : OD114(Card)", text(row(list, 13), R.id.order_id_label));
        assertFalse(TransactionsAdapter.isLoading);
    }

    @Test
    public void aUserWithoutBookmarksOrTransactionsSeesTheEmptyState() throws Exception {
        // bob has no bookmarks or transactions. Both screens, started from his own entry points,
        // show the empty icon and the no-data message.
        AppTestSupport.login("bob@example.com", "secret2");
        for (Intent intent : new Intent[]{fromToc(), fromHome()}) {
            Activity activity = start(intent);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list_icon).getVisibility());
            // Searches the whole window's decor view for the message.
            assertEquals(activity.getString(R.string.no_data_found), text(activity.getWindow().getDecorView(), R.id.no_purchase_message));
        }
    }

    @Test
    public void withoutAConnectionEachScreenSaysSo() throws Exception {
        // Both intents are taken before the connection is cut, so the entry screens still load
        // normally.
        Intent[] screens = {fromToc(), fromHome()};
        ConnectivityManager manager = (ConnectivityManager) ApplicationLevel.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        for (Intent intent : screens) {
            // Reset for each screen, so the latest toast read belongs to that screen.
            ShadowToast.reset();
            Activity activity = start(intent);
            assertEquals(activity.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aRejectedTokenOpensLoginFromEachScreen() throws Exception {
        // Intents are taken while the token is still accepted, so only the started screens see the
        // rejected token.
        Intent[] screens = {fromToc(), fromHome()};
        ApplicationLevel.getInstance().setSessionId("expired-token");
        for (Intent intent : screens) {
            Activity activity = start(intent);
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
