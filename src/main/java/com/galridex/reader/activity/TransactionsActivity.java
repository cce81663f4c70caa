/*
 * Fills PagedListActivity's hooks for the transaction history: the path, a row parser and the
 * adapter's loading flag. Each row becomes a TransactionEntity that joins the item titles into one
 * line and puts the currency symbol for the row's currency code in front of the amount.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.galridex.learn.reader.R;
import com.galridex.reader.adapters.TransactionsAdapter;
import com.galridex.reader.entities.TransactionEntity;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's transactions in pages of 12 and shows them with TransactionsAdapter.
 */
public class TransactionsActivity extends PagedListActivity<TransactionEntity> implements TransactionsAdapter.TransactionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        showList(getString(R.string.transactions), new TransactionsAdapter(this, mList, this));
    }

    @Override
    protected String path() {
        return "users/transactions/get";
    }

    @Override
    protected TransactionEntity parse(JSONObject object) throws JSONException {
        // The list holds the signed-in user's own transactions, so each row shows this user.
        SessionUtility session = SessionUtility.getInstance(this);
        TransactionEntity entity = new TransactionEntity();
        // Name and phone come from the session, not from the row, and are read again for every
        // row.
        entity.setUserName(session.getUserInfoByStringKey("fname") + " " + session.getUserInfoByStringKey("lname"));
        entity.setUserPhone(session.getUserInfoByStringKey("phone"));
        JSONArray items = object.getJSONArray("items");
        ArrayList<String> titles = new ArrayList<>();
        // Worked example: items titled "A" and "B" give "A, B", and an empty items array gives
        // empty text. A row without items, or an item without a title, throws and fails the page.
        for (int j = 0; j < items.length(); j++) {
            titles.add(items.getJSONObject(j).getString("title"));
        }
        entity.setItems(TextUtils.join(", ", titles));
        entity.setOrderId(object.optString("ORDERID"));
        entity.setChannel(object.optString("PAYMENTMODE"));
        entity.setDate(Utility.stringToGalridexDate(object.getJSONObject("createdDate").getString("$date")));
        // TXNAMOUNT is required and kept as the server's text, joined to the symbol by a space;
        // currencyCode falls back to empty text when it is absent.
        entity.setAmount(Utility.getCurrencySymbol(object.optString("currencyCode")) + " " + object.getString("TXNAMOUNT"));
        entity.setStatus(object.optString("STATUS"));
        return entity;
    }

    @Override
    protected void clearAdapterLoading() {
        TransactionsAdapter.isLoading = false;
    }
}
