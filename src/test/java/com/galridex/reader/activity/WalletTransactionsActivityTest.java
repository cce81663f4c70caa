/*
 * Tests WalletTransactionsActivity's normal list, its expiring-credits list opened from the menu,
 * and loading in pages of twelve. open builds the activity from an intent, idles and lays the list
 * out with Rows.showAll so every row view can be read. Expected dates come from daysFromNow in the
 * "dd MMM yyyy" English format and move with the clock, like the stub entries given as days ago.
 * The adapter's static isLoading flag is cleared before each test because a static value lasts
 * across tests in one JVM.
 */
package com.galridex.reader.activity;

import static com.galridex.reader.Rows.row;
import static com.galridex.reader.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.Rows;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.adapters.WalletTransactionAdapter;
import com.galridex.stubs.ReaderServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Job 19: the wallet's normal and expiring lists, and paging. */
@RunWith(RobolectricTestRunner.class)
public class WalletTransactionsActivityTest extends SignedInServerTest {


    @Before
    public void setUp() {
        WalletTransactionAdapter.isLoading = false;
    }

    private static RecyclerView open(Intent intent) {
        WalletTransactionsActivity activity = Robolectric.buildActivity(WalletTransactionsActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return Rows.showAll(activity);
    }

    /**
     * Returns the resource id the icon's drawable was built from, so it can be compared with
     * R.drawable ids. This only works if the drawable was set from a resource.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.transaction_type_icon)).getDrawable()).getCreatedFromResId();
    }

    private static String daysFromNow(int days) {
        // The L suffix makes the product a long. For example, 60 days is 5,184,000,000 ms, which
        // is past the int maximum of 2,147,483,647.
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    @Test
    public void normalListShowsSignedAmountsIconsClosingBalancesAndExpiry() {
        RecyclerView list = open(new Intent());
        // Newest first. Row 0 spends 20, leaving a closing balance of 180, so row 1's closing
        // balance is 180 + 20 = 200. A debit gets the walletr icon and no expiry, and a credit
        // gets the wallet icon and an expiry 20 days out.
        assertEquals(5, list.getAdapter().getItemCount());
        View spent = row(list, 0);
        assertEquals("Used on order OD101", text(spent, R.id.transaction_title));
        assertEquals("-20", text(spent, R.id.transaction_amount));
        assertEquals("Closing balance : 180", text(spent, R.id.closing_balance));
        assertEquals(daysFromNow(-1), text(spent, R.id.transaction_date));
        assertEquals(R.drawable.walletr, icon(spent));
        assertEquals(View.GONE, spent.findViewById(R.id.expiry_date).getVisibility());
        View credit = row(list, 1);
        assertEquals("+80", text(credit, R.id.transaction_amount));
        assertEquals("Closing balance : 200", text(credit, R.id.closing_balance));
        assertEquals(R.drawable.wallet, icon(credit));
        assertEquals("Expires on: " + daysFromNow(20), text(credit, R.id.expiry_date));
    }

    @Test
    public void expiringListOpensFromTheMenuWithOnlyUnexpiredCreditsAndTheOrgCreditLabel() {
        WalletTransactionsActivity wallet = Robolectric.buildActivity(WalletTransactionsActivity.class).setup().get();
        // The menu item starts a new activity, and its intent is passed to open to build the
        // expiring list.
        shadowOf(wallet).clickMenuItem(R.id.expiring_credits);
        RecyclerView list = open(shadowOf(wallet).getNextStartedActivity());
        // Only the two unexpired credits are listed. Amounts read "80 credits", with no sign,
        // closing balance or icon.
        assertEquals(2, list.getAdapter().getItemCount());
        View credit = row(list, 0);
        assertEquals("80 credits", text(credit, R.id.transaction_amount));
        assertEquals(View.GONE, credit.findViewById(R.id.closing_balance).getVisibility());
        assertEquals(View.GONE, credit.findViewById(R.id.transaction_type_icon).getVisibility());
        assertEquals("Expires on: " + daysFromNow(60), text(row(list, 1), R.id.expiry_date));
    }

    @Test
    public void transactionsLoadInPagesOfTwelve() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "server-data.json")), StandardCharsets.UTF_8));
        JSONArray wallet = data.getJSONArray("users").getJSONObject(0).getJSONArray("wallet");
        // Adds ten 5-credit entries dated 60 to 69 days ago to the first user's wallet, then
        // restarts the server with that data.
        for (int i = 0; i < 10; i++) wallet.put(new JSONObject().put("title", "Quiz reward " + i).put("amount", 5).put("daysAgo", 60 + i));
        server.stop();
        server = ReaderServer.start(0, data.toString());
        System.setProperty("galridex.api.url", server.url());

        WalletTransactionsActivity activity = Robolectric.buildActivity(WalletTransactionsActivity.class).setup().get();
        AppTestSupport.idle();
        // 5 + 10 = 15 entries, so the first page holds 12. Scrolling to the end fetches the other
        // 3, making 15, and the last row at index 14 is "Signup bonus". The loading flag is false
        // once that page has arrived.
        assertEquals(12, Rows.showAll(activity).getAdapter().getItemCount());
        RecyclerView list = Rows.scrollToEnd(activity);
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Signup bonus", text(row(list, 14), R.id.transaction_title));
        assertFalse(WalletTransactionAdapter.isLoading);
    }
}
