/*
 * Exercises PurchaseHistoryActivity in several cases: the first page of twelve purchases, the next
 * page fetched once the last row binds, the items dialog a card tap opens, the empty state, a
 * rejected token, and the offline and failed-request messages. Rows get view holders only once the
 * RecyclerView is measured and laid out, so showAll gives it a fixed size before any row is read.
 * The adapter's static isLoading flag is cleared before each test because a static value lasts
 * across tests in one JVM.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.Rows;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.adapters.PurchaseHistoryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryActivityTest extends SignedInServerTest {


    @Before
    public void setUp() {
        PurchaseHistoryAdapter.isLoading = false;
    }

    private PurchaseHistoryActivity open() {
        PurchaseHistoryActivity activity = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    /** Lays the list out tall enough to bind every row, as scrolling to the end does. */
    private static RecyclerView showAll(PurchaseHistoryActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // An exact height of 40000 px lets layout bind as many rows as fit. text() and items()
        // depend on this because findViewHolderForAdapterPosition returns null for a position that
        // has not been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // Reads one TextView of an already bound row. An unbound position ends in a
        // NullPointerException rather than a failed assertion.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTwelvePurchasesThenTheNextPageWhenTheLastRowBinds() {
        PurchaseHistoryActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("My Purchases", activity.getSupportActionBar().getTitle().toString());

        // The first layout binds row 11, the last of the first twelve, which asks for page two.
        // Idling lets that page arrive, and the second layout binds the two added rows, giving 12
        // + 2 = 14.
        showAll(activity);
        AppTestSupport.idle();
        showAll(activity);
        assertEquals(14, list.getAdapter().getItemCount());
        // newest first; the server's amount is the item prices less the promo discount
        assertEquals("Algebra Basics, Physics Notes", text(list, 0, R.id.items_view));
        assertEquals("₹ 599", text(list, 0, R.id.amount_view));
        assertEquals("TX101", text(list, 0, R.id.transaction_id_view));
        // Position 13 is the last of the 14 rows, so this order id comes from the second page.
        assertEquals("OD114", text(list, 13, R.id.order_id_view));
    }

    /** Taps a purchase card and returns the list of its items that the dialog shows. */
    private static RecyclerView items(PurchaseHistoryActivity activity, int position) {
        showAll(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        AppTestSupport.idle();
        // The dialog's content view is expected to be the RecyclerView of the purchase's items.
        // The cast fails if the latest dialog shows anything else.
        return (RecyclerView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
    }

    @Test
    public void aCardTapShowsThePurchasesItemsWithTypeCoverTitlePriceAndADiscountOnlyWhenThereIsOne() {
        PurchaseHistoryActivity activity = open();
        // The first purchase's course row shows MRP 599, a discount of 100.00 and a price of ₹
        // 499, that is 599 − 100. Its second item is labelled "Ebook".
        RecyclerView items = items(activity, 0);
        View course = Rows.row(items, 0);
        assertEquals("Algebra Basics", Rows.text(course, R.id.title_view));
        assertEquals("Algebra Basics", Rows.text(course, R.id.thumbnail_title));
        assertEquals("course", Rows.text(course, R.id.type_view));
        assertEquals("MRP : 599", Rows.text(course, R.id.mrp_view));
        assertEquals("Discount : 100.00", Rows.text(course, R.id.discount_view));
        assertEquals("₹ 499", Rows.text(course, R.id.price_view));
        assertEquals("Ebook", Rows.text(Rows.row(items, 1), R.id.type_view));

        // The second purchase's video has no discount, so its MRP and discount views are both
        // empty. Joining the two strings checks both in one assertion.
        View video = Rows.row(items(activity, 1), 0);
        assertEquals("Cell Biology Lectures", Rows.text(video, R.id.title_view));
        assertEquals("", Rows.text(video, R.id.mrp_view) + Rows.text(video, R.id.discount_view));
        assertEquals("₹ 99", Rows.text(video, R.id.price_view));
    }

    @Test
    public void aUserWithoutPurchasesSeesTheEmptyState() throws Exception {
        // Signs in as a second user with no purchases, replacing the superclass's session, so the
        // list comes back empty and the message and icon show.
        AppTestSupport.login("bob@example.com", "secret2");
        PurchaseHistoryActivity activity = open();
        TextView message = activity.findViewById(R.id.no_purchase_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.no_data_found), message.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list_icon).getVisibility());
    }

    @Test
    public void aRejectedTokenOpensLoginAndCloses() {
        // The stub server refuses this session id. The activity then starts LoginActivity and
        // finishes itself.
        ApplicationLevel.getInstance().setSessionId("expired-token");
        PurchaseHistoryActivity activity = open();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noConnectionAndAFailedRequestEachShowTheirMessage() {
        // Keeps the connected NetworkInfo so the test can go back online after each offline step.
        ConnectivityManager manager = (ConnectivityManager) ApplicationLevel.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        PurchaseHistoryActivity paged = open();
        // The first page loads while online. Going offline before scrolling to the end makes the
        // last row's bind show the no-internet toast instead of fetching.
        shadowOf(manager).setActiveNetworkInfo(null);
        RecyclerView list = Rows.scrollToEnd(paged);
        assertEquals(paged.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
        // Back online, the last row binds again and the page that did not load is asked for again.
        shadowOf(manager).setActiveNetworkInfo(connected);
        // Position 11 is the last row of the 12 loaded. Rebinding it once online repeats the page
        // request that failed, and the list reaches 14.
        list.getAdapter().notifyItemChanged(11);
        assertEquals(14, Rows.scrollToEnd(paged).getAdapter().getItemCount());

        // Offline at open time, the first page request itself gives the no-internet toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        PurchaseHistoryActivity activity = open();
        assertEquals(activity.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setActiveNetworkInfo(connected);
        // Online but with the server stopped, the request fails. The activity shows the generic
        // error toast and the list stays at 0 rows.
        server.stop();
        activity = open();
        assertEquals(activity.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
