/*
 * Shows the result screen after a checkout. It reads the order, amount, promo and buyer details
 * from the launching Intent, fills the status, order id and amount views, clears the shopping
 * cart, and logs a purchase event through AppEventsLogger and a screen event through Firebase
 * Analytics. The single button has two jobs. It can return to the home screen on a chosen tab,
 * replacing the whole task, or it can open a gateway activity picked from the stored gateway
 * string, passing the saved buyer and payment extras along. The toolbar home arrow behaves like
 * the back key.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.fragments.ShoppingCartFragment;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Keeps the payment values read in onCreate in fields so that the button's click listener can
 * forward them to a gateway activity after creation has finished.
 */
public class PostPaymentActivity extends AppCompatActivity {

    /*
      Variables related to Payment, Display and Gateway Type.
     */
    private String mPromoCodeId = "";
    private String mPromoCode = "";
    /**
     * Filled from the PROMO_DISCOUNT extra in onCreate, and 0 when that extra is absent.
     */
    private Double mOfferDiscount = 0.0;
    /**
     * Holds TOTAL_PAYABLE_AMOUNT from the Intent, defaulting to 0. The same value is forwarded to
     * a gateway activity and logged as the purchase value.
     */
    private Double mAmount = 0.0;
    /**
     * Gateway name from the PAYMENT_GATEWAY extra. The click listener compares it in six branches:
     * the first uses equals, and the other five use equalsIgnoreCase.
     */
    private String paymentGateway = "";
    /**
     * The session's currency symbol, or the currency_symbol string resource when the session has
     * none. It is forwarded as CURRENCY_SYMBOL.
     */
    private String mCurrencySymbol = "";
    private ApplicationLevel mApp;

    /*
    Over ridden Method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_payment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.green_button));
        setSupportActionBar(toolbar);

        // setStatusBarColor exists only from API 21, so the status bar is tinted only on Lollipop
        // and later; older devices keep the theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.green_button_dark));
        }

        mApp = ApplicationLevel.getInstance();

        // initializing layout
        TextView mPaymentReponseMsg = findViewById(R.id.pos_payment_status);
        TextView mOrderIdText = findViewById(R.id.orderIdText);
        TextView mPaymentRemark = findViewById(R.id.payment_remark);
        TextView mSubTotalText = findViewById(R.id.subTotalText);
        final Button mGotoLearnbutton = findViewById(R.id.go_to_library_btn);
        TextView mSubTotalLabel = findViewById(R.id.subTotalLabel);
        TextView mOrderIdLabel = findViewById(R.id.orderIdLabel);
        // Both labels come from mApp.getSpString, which is given a string resource id together
        // with a key of the same name.
        mSubTotalLabel.setText(mApp.getSpString(R.string.amount,"amount"));
        mOrderIdLabel.setText(mApp.getSpString(R.string.checkout_order_id,"checkout_order_id"));
        // Retrieving the values sent from calling activity
        Intent intent = getIntent();
        // Every value here comes from extras set by the launching activity. A string extra that
        // was never set comes back as null.
        String mPaymentResponseMsg = intent.getStringExtra("MESSAGE");
        String mOrderId = intent.getStringExtra("ORDER_ID");
        mPromoCode = intent.getStringExtra("PROMO_CODE");
        mPromoCodeId = intent.getStringExtra("PROMO_CODE_ID");
        // The numeric extras fall back to 0 when absent, so a missing total logs and forwards an
        // amount of 0.
        mOfferDiscount = intent.getDoubleExtra("PROMO_DISCOUNT", 0);
        mAmount = intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0);
        paymentGateway = intent.getStringExtra("PAYMENT_GATEWAY");
        String mSubTotal = intent.getStringExtra("SUB_TOTAL");
        // Declared final because the click listener below captures these values.
        final String mEmailId = intent.getStringExtra("EMAIL_ID");
        final String mFirstName = intent.getStringExtra("NAME");
        final String mPhoneNumber = intent.getStringExtra("PHONE_NUMBER");

        SessionUtility sessionUtility = SessionUtility.getInstance(PostPaymentActivity.this);

        // An empty session symbol is replaced by the packaged currency_symbol resource, so the
        // field always ends up holding one of the two.
        mCurrencySymbol = sessionUtility.getCurrencySymbol();
        if (mCurrencySymbol.isEmpty()) {
            mCurrencySymbol = getResources().getString(R.string.currency_symbol);
        }

        // The supportEmailBCC value from the organisation info fills the support message. When it
        // is empty, a fixed address is shown instead.
        String supportEmail = sessionUtility.getOrganizationInfoByString("supportEmailBCC");
        mPaymentRemark.setText(getString(R.string.post_payment_support_msg,
                supportEmail.isEmpty() ? "support@store.example" : supportEmail));
        // Updating the text in button depending upon whether the organization offers courses
        if (sessionUtility.isCoursePlatform() || sessionUtility.getBooleanFromOrgByTag("storeCourses")
                || sessionUtility.getBooleanFromOrgByTag("library-courses")) {
            mGotoLearnbutton.setText(getResources().getString(R.string.go_to_my_courses));
        } else {
            mGotoLearnbutton.setText(getString(R.string.gotolibrary));
        }

        //Clear Shopping Cart
        ShoppingCartFragment.getInstance().clearCart();

        //Updating the text in textview depending upon success or failure response
        mPaymentReponseMsg.setText(mPaymentResponseMsg);
        // The response message is shown exactly as received. The action bar title below is always
        // the payment-successful string, whatever that message says.
        mOrderIdText.setText(mOrderId);
        mSubTotalText.setText(mSubTotal);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.payment_successful));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Starting activity on clicking the button
        mGotoLearnbutton.setOnClickListener(clickedView -> {
            // The button's current text decides the action. Its setText calls above and these
            // comparisons must therefore use the same string resources, or no branch will match
            // the intended label.
            if (mGotoLearnbutton.getText().equals(getString(R.string.gotolibrary))) {
                Intent homeIntent = new Intent(this, HomeScreenActivity.class);
                // Using CLEAR_TASK together with NEW_TASK removes every activity in the current
                // task. As a result, pressing back on the home screen cannot return to checkout or
                // to this screen.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The library branch asks Utility.getDefaultLibraryTab for the tab to open, while
                // the courses branch passes the fixed tab name My Courses.
                homeIntent.putExtra("GO_TO_TAB", Utility.getDefaultLibraryTab(this));
                finish();
                startActivity(homeIntent);
            } else if (mGotoLearnbutton.getText().equals(getString(R.string.go_to_my_courses))) {
                Intent homeIntent = new Intent(this, HomeScreenActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.putExtra("GO_TO_TAB", "My Courses");
                finish();
                startActivity(homeIntent);
            } else {
                // Reached only when the button text matches neither label. It picks the gateway
                // activity from paymentGateway; a gateway that matches no branch leaves
                // paymentIntent null, so nothing starts and this screen stays open.
                Intent paymentIntent = null;
                // paymentGateway is dereferenced directly here, so this branch needs the
                // PAYMENT_GATEWAY extra to have been set.
                if (paymentGateway.equals("payumoney")) {
                    paymentIntent = new Intent(PostPaymentActivity.this, PayuActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("payuza")) {
                    paymentIntent = new Intent(PostPaymentActivity.this, PayuZaActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("razorpay")) {
                    paymentIntent = new Intent(PostPaymentActivity.this, RazorPayActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("paytm")) {
                    paymentIntent = new Intent(PostPaymentActivity.this, PaytmActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("instamojo")) {
                    paymentIntent = new Intent(PostPaymentActivity.this, InstamojoPayActivity.class);
                } else if (paymentGateway.equalsIgnoreCase("paypal")) {
                    paymentIntent = new Intent(PostPaymentActivity.this, PayPalActivity.class);
                }
                if (paymentIntent != null) {
                    paymentIntent.putExtra("paymentGateway", paymentGateway);
                }
                // The forwarded extras mirror those read in onCreate, with CURRENCY_SYMBOL added.
                // Unlike the home branches, startActivity runs here before finish.
                if (paymentIntent != null) {
                    paymentIntent.putExtra("EMAIL_ID", mEmailId);
                    paymentIntent.putExtra("NAME", mFirstName);
                    paymentIntent.putExtra("PHONE_NUMBER", mPhoneNumber);
                    paymentIntent.putExtra("PROMO_CODE", mPromoCode);
                    paymentIntent.putExtra("PROMO_CODE_ID", mPromoCodeId);
                    paymentIntent.putExtra("TOTAL_PAYABLE_AMOUNT", mAmount);
                    paymentIntent.putExtra("PROMO_DISCOUNT", mOfferDiscount);
                    paymentIntent.putExtra("CURRENCY_SYMBOL", mCurrencySymbol);
                    startActivity(paymentIntent);
                    finish();
                }
            }
        });

        // Logs a purchase with mAmount as its value. ITEM_COUNT defaults to 1 and ITEM_IDS to null
        // when those extras are absent.
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        String currencyString = sessionUtility.getCurrencyCode();
        Bundle params = new Bundle();
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, intent.getIntExtra("ITEM_COUNT", 1));
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Product");
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, intent.getStringExtra("ITEM_IDS"));
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyString);
        // Currency.getInstance throws IllegalArgumentException unless the session's currency code
        // is an ISO 4217 code. BigDecimal.valueOf uses the double's string form, so an amount of
        // 1499.5 is logged as 1499.5.
        logger.logPurchase(BigDecimal.valueOf(mAmount), Currency.getInstance(currencyString), params);

        FirebaseAnalytics mFirebaseAnalytics;
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Records the opening of this screen as a LEVEL_START event, using ITEM_NAME as the screen
        // label.
        Bundle bu = new Bundle();
        bu.putString(FirebaseAnalytics.Param.ITEM_NAME, "Post payment Screen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, bu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow is routed to the same handling as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }
}
