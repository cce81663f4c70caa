package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.galridex.learn.reader.R;
import com.galridex.reader.adapters.TransactionsAdapter;
import com.galridex.reader.entities.TransactionEntity;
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

/**
 * Loads the user's transactions in pages of 12 and shows them with TransactionsAdapter.
 */
public class TransactionsActivity extends AppCompatActivity implements TransactionsAdapter.TransactionListener {

    private final ArrayList<TransactionEntity> mTransactionList = new ArrayList<>();
    private TransactionsAdapter mAdapter;
    private LoadTransactionsTask mLoadTransactionsTask;
    private ProgressBar mProgressBar;
    private ProgressBar mFooterProgressBar;
    private ImageView mNoContentIcon;
    private TextView mNoContentMessage;
    private int skip = 0;
    private boolean mLoadMoreFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.transactions));
        }
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mFooterProgressBar = (ProgressBar) findViewById(R.id.footer_progress_bar);
        mNoContentIcon = (ImageView) findViewById(R.id.empty_list_icon);
        mNoContentMessage = (TextView) findViewById(R.id.no_purchase_message);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TransactionsAdapter(this, mTransactionList, this);
        recyclerView.setAdapter(mAdapter);
        loadMoreData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadTransactionsTask != null) {
            mLoadTransactionsTask.cancel(true);
        }
    }

    @Override
    public int getSkipCount() {
        return skip;
    }

    @Override
    public void loadMoreData(boolean isLoadMore) {
        mLoadMoreFlag = isLoadMore;
        if (mLoadTransactionsTask != null)
            mLoadTransactionsTask.cancel(true);
        mLoadTransactionsTask = new LoadTransactionsTask();
        mLoadTransactionsTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class LoadTransactionsTask extends AsyncTask<Void, Void, String> {
        private final ArrayList<TransactionEntity> mPage = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A further page starts 12 after the previous one; a fresh load starts at 0.
            skip = mLoadMoreFlag ? skip + 12 : 0;
            (mLoadMoreFlag ? mFooterProgressBar : mProgressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (!Utility.isInternetConnected(TransactionsActivity.this)) {
                return "no_internet";
            }
            ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            Map<String, String> params = new HashMap<>();
            params.put("limit", "12");
            params.put("skip", skip + "");
            try {
                response = ApiClient.doGetRequest("users/transactions/get", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() != 200) {
                return "false";
            }
            if (response.getResponse().trim().equals("Auth token do not match")) {
                return "Auth token do not match";
            }
            // The list holds the signed-in user's own transactions, so each row shows this user.
            SessionUtility session = SessionUtility.getInstance(TransactionsActivity.this);
            try {
                JSONArray data = new JSONObject(response.getResponse()).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    TransactionEntity entity = new TransactionEntity();
                    entity.setUserName(session.getUserInfoByStringKey("fname") + " " + session.getUserInfoByStringKey("lname"));
                    entity.setUserPhone(session.getUserInfoByStringKey("phone"));
                    JSONArray items = object.getJSONArray("items");
                    ArrayList<String> titles = new ArrayList<>();
                    for (int j = 0; j < items.length(); j++) {
                        titles.add(items.getJSONObject(j).getString("title"));
                    }
                    entity.setItems(TextUtils.join(", ", titles));
                    entity.setOrderId(object.optString("ORDERID"));
                    entity.setChannel(object.optString("PAYMENTMODE"));
                    entity.setDate(Utility.stringToGalridexDate(object.getJSONObject("createdDate").getString("$date")));
                    entity.setAmount(Utility.getCurrencySymbol(object.optString("currencyCode")) + " " + object.getString("TXNAMOUNT"));
                    entity.setStatus(object.optString("STATUS"));
                    mPage.add(entity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "false";
            }
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            mFooterProgressBar.setVisibility(View.GONE);
            mLoadMoreFlag = false;
            switch (result) {
                case "true":
                    mTransactionList.addAll(mPage);
                    mAdapter.upDateEntries();
                    if (mTransactionList.isEmpty()) {
                        mNoContentIcon.setImageResource(R.drawable.ic_no_data_large);
                        mNoContentMessage.setText(getString(R.string.no_data_found));
                        mNoContentIcon.setVisibility(View.VISIBLE);
                        mNoContentMessage.setVisibility(View.VISIBLE);
                    }
                    break;
                case "no_internet":
                    Toast.makeText(TransactionsActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                    break;
                case "Auth token do not match":
                    Utility.startLoginActivity(TransactionsActivity.this);
                    finish();
                    break;
                default:
                    Toast.makeText(TransactionsActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                    break;
            }
            // The adapter only sets this flag; it is cleared after every outcome.
            TransactionsAdapter.isLoading = false;
        }
    }
}
