/*
 * One screen class serves two lists: the full wallet history and, when started with IS_EXPIRING,
 * the expiring credits. The two differ only in an extra "expiring" request parameter, the adapter
 * flag and the menu. The credit label comes from the intent, or else from the session, and is
 * passed to the adapter and on to the expiring screen. The base class calls addParams for every
 * page, so the filter also applies to later pages.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.adapters.WalletTransactionAdapter;
import com.galridex.reader.entities.WalletTransactionEntity;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Spc;
import com.galridex.reader.utility.Utility;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the wallet transactions, or with IS_EXPIRING only the expiring credits, in pages of 12 and
 * shows them with WalletTransactionAdapter.
 */
public class WalletTransactionsActivity extends PagedListActivity<WalletTransactionEntity> implements WalletTransactionAdapter.TransactionListener {

    private boolean mIsExpiring;
    private String mCreditLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transactions);
        mIsExpiring = getIntent().getBooleanExtra(Spc.IS_EXPIRING, false);
        // The label extra takes precedence; the session alias is read only when the intent carries
        // none.
        mCreditLabel = getIntent().getStringExtra(Spc.ORG_CREDIT_LABEL);
        if (mCreditLabel == null) {
            mCreditLabel = SessionUtility.getInstance(this).getOrgCreditsAlias();
        }
        showList(ApplicationLevel.getInstance().getSpString(R.string.wallet, "wallet"),
                new WalletTransactionAdapter(this, this, mList, mIsExpiring, mCreditLabel));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The normal list offers the expiring credits, shown by this screen with IS_EXPIRING.
        if (!mIsExpiring) {
            getMenuInflater().inflate(R.menu.wallet_menu, menu);
        }
        // Returning true even when nothing was inflated leaves the expiring list with an empty
        // menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.expiring_credits) {
            // Opens a new instance of this class on top instead of refiltering this one, so
            // pressing back returns to the full list.
            startActivity(new Intent(this, WalletTransactionsActivity.class)
                    .putExtra(Spc.IS_EXPIRING, true).putExtra(Spc.ORG_CREDIT_LABEL, mCreditLabel));
            return true;
        }
        // Other items, the up arrow among them, go to the base class, which handles home by going
        // back.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String path() {
        return "users/wallet/transactions/get";
    }

    @Override
    protected void addParams(Map<String, String> params) {
        if (mIsExpiring) {
            params.put("expiring", "true");
        }
    }

    @Override
    protected WalletTransactionEntity parse(JSONObject object) throws JSONException {
        WalletTransactionEntity entity = new WalletTransactionEntity();
        entity.setTitle(object.optString("title"));
        // amount is required and read as a long, so a row without it fails the whole page; balance
        // defaults to 0 when it is missing.
        entity.setAmount(object.getLong("amount"));
        entity.setClosingBalance(object.optLong("balance"));
        entity.setDate(Utility.stringToGalridexDate(object.getJSONObject("createdDate").getString("$date")));
        // expiryDate is optional: when it is absent or not an object, the expiry is empty text,
        // but an object without $date still throws.
        JSONObject expiryDate = object.optJSONObject("expiryDate");
        entity.setExpiryDate(expiryDate == null ? "" : Utility.stringToGalridexDate(expiryDate.getString("$date")));
        return entity;
    }

    @Override
    protected void clearAdapterLoading() {
        WalletTransactionAdapter.isLoading = false;
    }
}
