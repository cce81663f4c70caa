package com.galridex.reader.activity;

import android.os.AsyncTask;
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
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that loads a list from the server in pages of 12 (limit/skip) into R.id.recycler_view,
 * whose adapter asks for further pages through loadMoreData and getSkipCount. The footer spinner
 * and the empty state are shown when the layout has them.
 */
public abstract class PagedListActivity<E> extends AppCompatActivity {

    protected final ArrayList<E> mList = new ArrayList<>();
    protected RecyclerView.Adapter<?> mAdapter;
    private LoadPageTask mLoadPageTask;
    private ProgressBar mProgressBar;
    private ProgressBar mFooterProgressBar;
    private ImageView mNoContentIcon;
    private TextView mNoContentMessage;
    protected int skip = 0;
    private boolean mLoadMoreFlag = false;

    /** The path of the list on the server. */
    protected abstract String path();

    /** One row of the server's "data" array. */
    protected abstract E parse(JSONObject object) throws JSONException;

    /** Clears the adapter's static isLoading flag, which the adapter only sets. */
    protected abstract void clearAdapterLoading();

    /** Further request parameters beside limit and skip. */
    protected void addParams(Map<String, String> params) {
    }

    /** Called from onCreate once the layout is set: shows the title and the adapter and loads the first page. */
    protected void showList(String title, RecyclerView.Adapter<?> adapter) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }
        mProgressBar = findViewById(R.id.progress_bar);
        mFooterProgressBar = findViewById(R.id.footer_progress_bar);
        mNoContentIcon = findViewById(R.id.empty_list_icon);
        mNoContentMessage = findViewById(R.id.no_purchase_message);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = adapter;
        recyclerView.setAdapter(mAdapter);
        loadMoreData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadPageTask != null) {
            mLoadPageTask.cancel(true);
        }
    }

    public int getSkipCount() {
        return skip;
    }

    public void loadMoreData(boolean showProgressBar) {
        mLoadMoreFlag = showProgressBar;
        if (mLoadPageTask != null)
            mLoadPageTask.cancel(true);
        mLoadPageTask = new LoadPageTask();
        mLoadPageTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A task's result for a response: "false" unless 200, the text of a rejected session, else "true".
     */
    protected String result(ServiceResponse response) {
        if (response.getStatusCode() != 200) {
            return "false";
        }
        return response.getResponse().trim().equals("Auth token do not match") ? "Auth token do not match" : "true";
    }

    /** Tells the user of a result other than "true"; a rejected session goes to login. */
    protected void showResult(String result) {
        switch (result) {
            case "no_internet":
                Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                break;
            case "Auth token do not match":
                Utility.startLoginActivity(this);
                finish();
                break;
            default:
                Toast.makeText(this, getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                break;
        }
    }

    private class LoadPageTask extends AsyncTask<Void, Void, String> {
        private final ArrayList<E> mPage = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A further page starts 12 after the previous one; a fresh load starts at 0.
            skip = mLoadMoreFlag ? skip + 12 : 0;
            (mLoadMoreFlag && mFooterProgressBar != null ? mFooterProgressBar : mProgressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (!Utility.isInternetConnected(PagedListActivity.this)) {
                return "no_internet";
            }
            ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            Map<String, String> params = new HashMap<>();
            params.put("limit", "12");
            params.put("skip", skip + "");
            addParams(params);
            try {
                response = ApiClient.doGetRequest(path(), params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            String result = result(response);
            if (!result.equals("true")) {
                return result;
            }
            try {
                JSONArray data = new JSONObject(response.getResponse()).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    mPage.add(parse(data.getJSONObject(i)));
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
            if (mFooterProgressBar != null) {
                mFooterProgressBar.setVisibility(View.GONE);
            }
            // A further page that did not load moves skip back, so the next scroll asks for it again.
            if (mLoadMoreFlag && !result.equals("true")) {
                skip -= 12;
            }
            mLoadMoreFlag = false;
            if (result.equals("true")) {
                mList.addAll(mPage);
                mAdapter.notifyDataSetChanged();
                if (mList.isEmpty() && mNoContentIcon != null) {
                    mNoContentIcon.setImageResource(R.drawable.ic_no_data_large);
                    mNoContentMessage.setText(getString(R.string.no_data_found));
                    mNoContentIcon.setVisibility(View.VISIBLE);
                    mNoContentMessage.setVisibility(View.VISIBLE);
                }
            } else {
                showResult(result);
            }
            // The adapter only sets its flag; it is cleared after every outcome.
            clearAdapterLoading();
        }
    }
}
