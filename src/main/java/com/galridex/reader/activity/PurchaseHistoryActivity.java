/*
 * Lists the signed-in user's purchase transactions in a RecyclerView, fetching them twelve at a
 * time from /users/transactions/get. The adapter receives this activity as its
 * PurchaseHistoryListener. Through that interface, getSkipCount exposes the current offset and
 * loadMoreData starts a load, cancelling any running LoadPurchaseHistoryTask first. Each task
 * moves skip in onPreExecute and parses one page off the main thread. In onPostExecute it then
 * appends the page, shows the empty state, sends a mismatched token to login, or reports an error,
 * undoing the skip step when a further page fails. Tapping a row opens its purchased items in a
 * dialog.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.adapters.PurchaseHistoryAdapter;
import com.galridex.reader.adapters.PurchaseTransactionAdapter;
import com.galridex.reader.entities.PurchaseHistoryEntity;
import com.galridex.reader.entities.PurchaseItemEntity;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryActivity extends AppCompatActivity implements PurchaseHistoryAdapter.PurchaseHistoryListener {

    /**
     * At most one load runs at a time: loadMoreData cancels this task before replacing it, and
     * onDestroy cancels it as well.
     */
    private LoadPurchaseHistoryTask mLoadPurchaseHistoryTask;
    private PurchaseHistoryAdapter mAdapter;
    /**
     * The rows handed to the adapter. Only the onPostExecute of a successful load appends to this
     * list.
     */
    private ArrayList<PurchaseHistoryEntity> PURCHASE_HISTORY_LIST = new ArrayList<>();
    private ProgressBar mProgressBar;
    private ProgressBar mFooterProgressBar;
    private ImageView mNoContentIcon;
    private TextView mNoContentMessage;
    /**
     * Row offset of the page being requested. It moves in steps of 12, matching the limit
     * parameter sent with each request.
     */
    private int skip = 0;
    /**
     * Tells the next task whether to request the following page or to start again at offset 0. The
     * task reads it in onPreExecute and resets it to false in onPostExecute.
     */
    private boolean mLoadMoreFlag = false;
    /**
     * Passed to Utility.getCurrencySymbol as the fallback when a transaction has no currencyCode.
     */
    private String mCurrencySymbol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        RecyclerView mRecyclerView = findViewById(R.id.recycler_view);
        mProgressBar = findViewById(R.id.progress_bar);
        mFooterProgressBar = findViewById(R.id.footer_progress_bar);
        mNoContentIcon = findViewById(R.id.empty_list_icon);
        mNoContentMessage = findViewById(R.id.no_purchase_message);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(ApplicationLevel.getInstance().getSpString(R.string.purchasehistory, "purchasehistory"));
        }

        SessionUtility sessionUtility = SessionUtility.getInstance(this);
        mCurrencySymbol = sessionUtility.getCurrencySymbol();
        if (mCurrencySymbol.isEmpty()) {
            mCurrencySymbol = getResources().getString(R.string.currency_symbol);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PurchaseHistoryAdapter(PURCHASE_HISTORY_LIST, this);
        mRecyclerView.setAdapter(mAdapter);
        // The list is always empty on a fresh create, so the first page loads with skip reset to
        // 0.
        if (PURCHASE_HISTORY_LIST.size() == 0) {
            loadMoreData(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask does not run onPostExecute, so a load still in flight cannot touch
        // the views of this destroyed activity.
        if (mLoadPurchaseHistoryTask != null) {
            mLoadPurchaseHistoryTask.cancel(true);
        }
    }

    @Override
    public int getSkipCount() {
        // Returns the offset of the latest requested page. The adapter reads it through the
        // listener interface.
        return skip;
    }

    @Override
    public void loadMoreData(boolean isLoadMore) {

        // The flag is set before the new task starts, because that task's onPreExecute reads it to
        // decide how to move skip.
        mLoadMoreFlag = isLoadMore;
        // Cancelling the old task means its onPostExecute never runs, so its page is dropped.
        if (mLoadPurchaseHistoryTask != null)
            mLoadPurchaseHistoryTask.cancel(true);
        mLoadPurchaseHistoryTask = new LoadPurchaseHistoryTask();
        mLoadPurchaseHistoryTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(PurchaseHistoryEntity mPurchaseHistoryEntity) {
        // The dialog's content is a RecyclerView built in code and fed the row's purchased items
        // through PurchaseTransactionAdapter. The dialog has no buttons, so it is closed with back
        // or a touch outside.
        RecyclerView mItemsView = new RecyclerView(this);
        mItemsView.setLayoutManager(new LinearLayoutManager(this));
        mItemsView.setAdapter(new PurchaseTransactionAdapter(this, mPurchaseHistoryEntity.getPurchasedItemsList()));
        new AlertDialog.Builder(this).setView(mItemsView).show();
    }

    public class LoadPurchaseHistoryTask extends AsyncTask<Void, Void, String> {
        // The page's rows join the adapter's list on the main thread, once the whole page parsed.
        private final ArrayList<PurchaseHistoryEntity> mPage = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so it can update the views before the request
            // starts.
            mNoContentMessage.setVisibility(View.GONE);
            if (mLoadMoreFlag) {
                // Example: after the first page, skip is 0. A load-more makes it 12 to fetch rows
                // 12 to 23, then 24, and so on. A full reload sets it back to 0.
                skip = skip + 12;
                mProgressBar.setVisibility(View.GONE);
                mFooterProgressBar.setVisibility(View.VISIBLE);
            } else {
                skip = 0;
                mProgressBar.setVisibility(View.VISIBLE);
                mFooterProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // The result is a status string that onPostExecute switches on: no_internet, true,
            // false, or the auth-mismatch body itself.
            if (Utility.isInternetConnected(PurchaseHistoryActivity.this)) {
                // A request that throws leaves this default response in place, carrying
                // Utility.NULL_STATUS_CODE. It is then judged by that code in the 200 check below,
                // like any other response.
                ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
                Map<String, String> param = new HashMap<>();
                param.put("limit", "12");
                // limit and skip are sent as string request parameters. The limit of 12 matches
                // the step used for skip.
                param.put("skip", skip + "");
                try {
                    response = ApiClient.doGetRequest("/users/transactions/get", param, true);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    String stringResponse = response.getResponse();
                    // The server reports a mismatched token as this plain body with status 200. It
                    // is therefore checked before JSON parsing and returned as the result
                    // unchanged.
                    if (stringResponse.trim().equals("Auth token do not match")) {
                        return stringResponse;
                    }
                    JSONObject mainObject;
                    try {
                        mainObject = new JSONObject(response.getResponse());
                        JSONArray mDataArray = mainObject.getJSONArray("data");

                        // An empty data array adds nothing and still returns true. That leads to
                        // the empty state when no earlier rows are listed.
                        if (mDataArray.length() > 0) {
                            for (int i = 0; i < mDataArray.length(); i++) {
                                JSONObject mCurrentObject = mDataArray.getJSONObject(i);
                                PurchaseHistoryEntity mPurchaseHistoryEntity = new PurchaseHistoryEntity();

                                // Missing TXNID becomes "NA" and a missing ORDERID becomes empty.
                                // A missing TXNAMOUNT, createdDate or items throws, and the whole
                                // page returns "false" with none of its rows added.
                                mPurchaseHistoryEntity.setTransactionId(mCurrentObject.optString("TXNID", "NA"));
                                mPurchaseHistoryEntity.setOrderId(mCurrentObject.optString("ORDERID", ""));
                                mPurchaseHistoryEntity.setPaymentMode(mCurrentObject.optString("PAYMENTMODE", ""));
                                // The amount text is the symbol from Utility.getCurrencySymbol, a
                                // space, then TXNAMOUNT as sent. For example, a TXNAMOUNT of
                                // 499.00 gives the symbol followed by 499.00.
                                mPurchaseHistoryEntity.setAmount(
                                        Utility.getCurrencySymbol(mCurrentObject.optString("currencyCode", mCurrencySymbol))
                                                + " " + mCurrentObject.getString("TXNAMOUNT"));
                                // createdDate is an object whose $date string is converted by
                                // Utility.stringToGalridexDate.
                                String mDate = mCurrentObject.getJSONObject("createdDate")
                                        .getString("$date");
                                mPurchaseHistoryEntity.setDate(Utility.stringToGalridexDate(mDate));
                                // promoDiscount is set only when present, while a missing
                                // promocode falls back to NA.
                                if (mCurrentObject.has("promoDiscount"))
                                    mPurchaseHistoryEntity.setPromoDiscount(mCurrentObject.getDouble("promoDiscount"));
                                if (mCurrentObject.has("promocode"))
                                    mPurchaseHistoryEntity.setPromoCode(mCurrentObject.getString("promocode"));
                                else
                                    mPurchaseHistoryEntity.setPromoCode("NA");
                                ArrayList<PurchaseItemEntity> mItemsList = new ArrayList<>();

                                //processing Items array for each txn.
                                JSONArray mItemsArray = mCurrentObject.getJSONArray("items");
                                // With an empty items array, neither the items text nor the
                                // purchased item list is set on the row.
                                if (mItemsArray.length() > 0) {
                                    StringBuilder mBuilder = new StringBuilder();
                                    for (int j = 0; j < mItemsArray.length(); j++) {
                                        PurchaseItemEntity mPurchaseItemEntity = new PurchaseItemEntity();
                                        JSONObject mItemsArrayObject = mItemsArray.getJSONObject(j);
                                        // Each title is appended with a trailing comma and space,
                                        // which are trimmed once the loop ends.
                                        mBuilder.append(mItemsArrayObject.getString("title")).append(", ");
                                        mPurchaseItemEntity.setType(mItemsArrayObject.getString("type"));
                                        mPurchaseItemEntity.setId(mItemsArrayObject.getString("id"));
                                        mPurchaseItemEntity.setTitle(mItemsArrayObject.getString("title"));
                                        mPurchaseItemEntity.setQuantity(mItemsArrayObject.getString("quantity"));
                                        mPurchaseItemEntity.setPrice(mItemsArrayObject.getString("price"));
                                        // discount is read as a number, while quantity, price and
                                        // mrp are kept as strings. Any missing required item field
                                        // throws JSONException and fails the whole page.
                                        mPurchaseItemEntity.setDiscount(mItemsArrayObject.getDouble("discount"));
                                        mPurchaseItemEntity.setMrp(mItemsArrayObject.getString("mrp"));
                                        mPurchaseItemEntity.setPubProductId(mItemsArrayObject.getString("pubProductId"));

                                        // eid is optional and is set only when present.
                                        if (mItemsArrayObject.has("eid")) {
                                            mPurchaseItemEntity.setEid(mItemsArrayObject.getString("eid"));
                                        }
                                        mItemsList.add(mPurchaseItemEntity);
                                    }
                                    // Drops the final comma and space: the titles Math and Art
                                    // build 'Math, Art, ', which becomes 'Math, Art'.
                                    mBuilder.setLength(mBuilder.length() - 2);
                                    mPurchaseHistoryEntity.setItems(mBuilder.toString());
                                    mPurchaseHistoryEntity.setPurchasedItemsList(mItemsList);

                                }
                                // Rows are collected in mPage on this background thread, never
                                // directly in the list the adapter shows.
                                mPage.add(mPurchaseHistoryEntity);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "false";
                    }
                } else {
                    return "false";
                }
            } else {
                return "no_internet";
            }
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both progress bars are hidden whatever the result.
            mFooterProgressBar.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            // A further page that did not load moves skip back, so the next scroll asks for it again.
            if (mLoadMoreFlag && !result.equals("true"))
                skip = skip - 12;
            // Cleared after use; loadMoreData sets it again before each task starts.
            mLoadMoreFlag = false;
            //check results
            switch (result) {
                case "no_internet":
                    Toast.makeText(PurchaseHistoryActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                    break;
                case "true":
                    // The page is appended on the main thread, and the adapter is then told that
                    // its whole data set changed.
                    PURCHASE_HISTORY_LIST.addAll(mPage);
                    mAdapter.notifyDataSetChanged();
                    // The empty state shows only when no rows are listed at all after a successful
                    // load. An empty further page therefore leaves the existing rows visible.
                    if (mAdapter.getItemCount() == 0) {
                        mNoContentIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data_large));
                        mNoContentMessage.setText(getString(R.string.no_data_found));
                        mNoContentMessage.setVisibility(View.VISIBLE);
                        mNoContentIcon.setVisibility(View.VISIBLE);
                    } else {
                        mNoContentMessage.setVisibility(View.GONE);
                        mNoContentIcon.setVisibility(View.GONE);
                    }
                    break;
                case "Auth token do not match":
                    // For the auth-mismatch body, the user is sent to the login screen and this
                    // activity finishes.
                    cancel(true);
                    Utility.startLoginActivity(PurchaseHistoryActivity.this);
                    finish();
                    break;
                default:
                    // Covers false, which comes from a non-200 status or from a JSON error during
                    // parsing.
                    Toast.makeText(PurchaseHistoryActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                    break;
            }
            // Runs for every result and clears the static isLoading flag on
            // PurchaseHistoryAdapter.
            if (PurchaseHistoryAdapter.isLoading)
                PurchaseHistoryAdapter.isLoading = false;
        }
    }
}
