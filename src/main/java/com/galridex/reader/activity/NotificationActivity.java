package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.learn.reader.R;
import com.galridex.reader.adapters.NotificationAdapter;
import com.galridex.reader.entities.NotificationEntity;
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
 * Loads the user's notifications in pages of 12 and shows them with NotificationAdapter.
 */
public class NotificationActivity extends AppCompatActivity implements NotificationAdapter.NotificationListenerListener {

    private final ArrayList<NotificationEntity> mNotificationList = new ArrayList<>();
    private NotificationAdapter mAdapter;
    private LoadNotificationsTask mLoadNotificationsTask;
    private ProgressBar mProgressBar;
    private int skip = 0;
    private boolean mLoadMoreFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.home_notifications));
        }
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new NotificationAdapter(this, this, mNotificationList);
        recyclerView.setAdapter(mAdapter);
        loadMoreData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadNotificationsTask != null) {
            mLoadNotificationsTask.cancel(true);
        }
    }

    @Override
    public int getSkipCount() {
        return skip;
    }

    @Override
    public void loadMoreData(boolean showProgressBar) {
        mLoadMoreFlag = showProgressBar;
        if (mLoadNotificationsTask != null)
            mLoadNotificationsTask.cancel(true);
        mLoadNotificationsTask = new LoadNotificationsTask();
        mLoadNotificationsTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class LoadNotificationsTask extends AsyncTask<Void, Void, String> {
        private final ArrayList<NotificationEntity> mPage = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A further page starts 12 after the previous one; a fresh load starts at 0.
            skip = mLoadMoreFlag ? skip + 12 : 0;
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (!Utility.isInternetConnected(NotificationActivity.this)) {
                return "no_internet";
            }
            ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            Map<String, String> params = new HashMap<>();
            params.put("limit", "12");
            params.put("skip", skip + "");
            try {
                response = ApiClient.doGetRequest("notifications/get", params);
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
                    NotificationEntity entity = new NotificationEntity();
                    entity.setTitle(object.optString("title"));
                    entity.setMessage(object.optString("message"));
                    entity.setCategory(object.optString("category"));
                    entity.setLink(object.optString("link"));
                    entity.setSubLink(object.optString("subLink"));
                    entity.setCustomImage(object.optString("customImage"));
                    entity.setCourseType(object.optString("courseType"));
                    entity.setDate(Utility.stringToGalridexDate(object.getJSONObject("createdDate").getString("$date")));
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
                    mNotificationList.addAll(mPage);
                    mAdapter.notifyDataSetChanged();
                    break;
                case "no_internet":
                    Toast.makeText(NotificationActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                    break;
                case "Auth token do not match":
                    Utility.startLoginActivity(NotificationActivity.this);
                    finish();
                    break;
                default:
                    Toast.makeText(NotificationActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                    break;
            }
            // The adapter only sets this flag; it is cleared after every outcome.
            NotificationAdapter.isLoading = false;
        }
    }
}
