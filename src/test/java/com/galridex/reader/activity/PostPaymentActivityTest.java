/*
 * Checks the screen shown after a payment. It fills the receipt from the intent's extras, empties
 * the shopping cart and logs an analytics event. Its button then restarts Home on a library tab
 * with the task cleared. A second test changes the organisation's settings in SessionUtility, so
 * that the support address, the button's label and the target tab all fall back.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.ShoppingCartFragment;
import com.galridex.reader.utility.SessionUtility;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostPaymentActivityTest extends SignedInServerTest {

    /**
     * The extras are a message, an order id, a formatted subtotal, the payable amount as a double,
     * a gateway name, and the item ids.
     */
    private PostPaymentActivity open() {
        Intent intent = new Intent(ApplicationLevel.getInstance(), PostPaymentActivity.class)
                .putExtra("MESSAGE", "Your payment was received").putExtra("ORDER_ID", "OD201")
                .putExtra("SUB_TOTAL", "₹ 499").putExtra("TOTAL_PAYABLE_AMOUNT", 499.0)
                .putExtra("PAYMENT_GATEWAY", "razorpay").putExtra("ITEM_IDS", "c2");
        return Robolectric.buildActivity(PostPaymentActivity.class, intent).setup().get();
    }

    private static String text(PostPaymentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheReceiptEmptiesTheCartAndOpensMyCourses() {
        // The cart is a shared singleton; one entry is added so that emptying it can be observed.
        ShoppingCartFragment.getInstance().getCartItems().add(new BookEntity());
        // Cleared so that the first logged event is the one this screen logs.
        FirebaseAnalytics.LOGGED.clear();
        PostPaymentActivity activity = open();

        assertEquals("Your payment was received", text(activity, R.id.pos_payment_status));
        assertEquals("OD201", text(activity, R.id.orderIdText));
        assertEquals("₹ 499", text(activity, R.id.subTotalText));
        assertEquals("Amount paid", text(activity, R.id.subTotalLabel));
        assertEquals("Order no.", text(activity, R.id.orderIdLabel));
        // The support address comes from the stub organisation.
        assertEquals(activity.getString(R.string.post_payment_support_msg, "help@learn.example"), text(activity, R.id.payment_remark));
        assertTrue(ShoppingCartFragment.getInstance().getCartItems().isEmpty());
        assertEquals(FirebaseAnalytics.Event.LEVEL_START, FirebaseAnalytics.LOGGED.get(0).name);
        assertEquals("Post payment Screen", FirebaseAnalytics.LOGGED.get(0).params.getString(FirebaseAnalytics.Param.ITEM_NAME));

        Button button = activity.findViewById(R.id.go_to_library_btn);
        assertEquals(activity.getString(R.string.go_to_my_courses), button.getText().toString());
        button.performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // With courses available, the button opens My Courses. It also clears the task, and this
        // screen finishes.
        assertEquals("My Courses", home.getStringExtra("GO_TO_TAB"));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOrganisationWithoutCoursesOrSupportAddressGetsTheLibraryAndTheFixedAddress() throws Exception {
        SessionUtility session = SessionUtility.getInstance(ApplicationLevel.getInstance());
        JSONObject org = session.getOrgResponseJson().put("coursePlatform", false).put("storeCourses", false)
                .put("library-courses", false).put("supportEmailBCC", "");
        org.remove("defaultLibraryTab");
        session.saveOrganizationInPrefs(org.toString());
        PostPaymentActivity activity = open();

        assertEquals(activity.getString(R.string.post_payment_support_msg, "support@store.example"), text(activity, R.id.payment_remark));
        Button button = activity.findViewById(R.id.go_to_library_btn);
        assertEquals(activity.getString(R.string.gotolibrary), button.getText().toString());
        button.performClick();
        assertEquals("My eBooks", shadowOf(activity).getNextStartedActivity().getStringExtra("GO_TO_TAB"));
    }
}
