package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.adapters.WalletTransactionAdapter;
import com.galridex.reader.entities.WalletTransactionEntity;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Spc;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the wallet transactions, or with IS_EXPIRING only the expiring credits, in pages of 12 and
 * shows them with WalletTransactionAdapter.
 */
public class WalletTransactionsActivity extends AppCompatActivity implements WalletTransactionAdapter.TransactionListener {

    private final ArrayList<WalletTransactionEntity> mTransactionList = new ArrayList<>();
    private WalletTransactionAdapter mAdapter;
    private LoadTransactionsTask mLoadTransactionsTask;
    private ProgressBar mProgressBar;
    private boolean mIsExpiring;
    private String mCreditLabel;
    private int skip = 0;
    private boolean mLoadMoreFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transactions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(ApplicationLevel.getInstance().getSpString(R.string.wallet, "wallet"));
        }
        mIsExpiring = getIntent().getBooleanExtra(Spc.IS_EXPIRING, false);
        mCreditLabel = getIntent().getStringExtra(Spc.ORG_CREDIT_LABEL);
        if (mCreditLabel == null) {
            mCreditLabel = SessionUtility.getInstance(this).getOrgCreditsAlias();
        }
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new WalletTransactionAdapter(this, this, mTransactionList, mIsExpiring, mCreditLabel);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // The normal list offers the expiring credits, shown by this screen with IS_EXPIRING.
        if (!mIsExpiring) {
            getMenuInflater().inflate(R.menu.wallet_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.expiring_credits) {
            startActivity(new Intent(this, WalletTransactionsActivity.class)
                    .putExtra(Spc.IS_EXPIRING, true).putExtra(Spc.ORG_CREDIT_LABEL, mCreditLabel));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class LoadTransactionsTask extends AsyncTask<Void, Void, String> {
        private final ArrayList<WalletTransactionEntity> mPage = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A further page starts 12 after the previous one; a fresh load starts at 0.
            skip = mLoadMoreFlag ? skip + 12 : 0;
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (!Utility.isInternetConnected(WalletTransactionsActivity.this)) {
                return "no_internet";
            }
            ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            Map<String, String> params = new HashMap<>();
            params.put("limit", "12");
            params.put("skip", skip + "");
            if (mIsExpiring) {
                params.put("expiring", "true");
            }
            try {
                response = ApiClient.doGetRequest("users/wallet/transactions/get", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() != 200) {
                return "false";
            }
            if (response.getResponse().trim().equals("Auth token do not match")) {
                return "Auth token do not match";
            }
            try {
                JSONArray data = new JSONObject(response.getResponse()).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    WalletTransactionEntity entity = new WalletTransactionEntity();
                    entity.setTitle(object.optString("title"));
                    entity.setAmount(object.getLong("amount"));
                    entity.setClosingBalance(object.optLong("balance"));
                    entity.setDate(Utility.stringToGalridexDate(object.getJSONObject("createdDate").getString("$date")));
                    JSONObject expiryDate = object.optJSONObject("expiryDate");
                    entity.setExpiryDate(expiryDate == null ? "" : Utility.stringToGalridexDate(expiryDate.getString("$date")));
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
            mLoadMoreFlag = false;
            switch (result) {
                case "true":
                    mTransactionList.addAll(mPage);
                    mAdapter.notifyDataSetChanged();
                    break;
                case "no_internet":
                    Toast.makeText(WalletTransactionsActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                    break;
                case "Auth token do not match":
                    Utility.startLoginActivity(WalletTransactionsActivity.this);
                    finish();
                    break;
                default:
                    Toast.makeText(WalletTransactionsActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                    break;
            }
            // The adapter only sets this flag; it is cleared after every outcome.
            WalletTransactionAdapter.isLoading = false;
        }
    }
}
