package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.content.Intent;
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

import com.galridex.learn.reader.R;
import com.galridex.reader.adapters.PdfBookmarksAdapter;
import com.galridex.reader.entities.BookmarkEntity;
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
 * Loads the user's PDF bookmarks of COURSE_ID in pages of 12 and shows them with
 * PdfBookmarksAdapter; a tap opens the bookmarked item, the delete menu deletes it on the server.
 */
public class PdfBookmarksActivity extends AppCompatActivity implements PdfBookmarksAdapter.PdfBookmarkListener {

    private final ArrayList<BookmarkEntity> mBookmarkList = new ArrayList<>();
    private PdfBookmarksAdapter mAdapter;
    private LoadBookmarksTask mLoadBookmarksTask;
    private ProgressBar mProgressBar;
    private ProgressBar mFooterProgressBar;
    private ImageView mNoContentIcon;
    private TextView mNoContentMessage;
    private String mCourseId;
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
            getSupportActionBar().setTitle(getString(R.string.bookmarks));
        }
        mCourseId = getIntent().getStringExtra("COURSE_ID");
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mFooterProgressBar = (ProgressBar) findViewById(R.id.footer_progress_bar);
        mNoContentIcon = (ImageView) findViewById(R.id.empty_list_icon);
        mNoContentMessage = (TextView) findViewById(R.id.no_purchase_message);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PdfBookmarksAdapter(this, mBookmarkList, this);
        recyclerView.setAdapter(mAdapter);
        loadMoreData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadBookmarksTask != null) {
            mLoadBookmarksTask.cancel(true);
        }
    }

    @Override
    public int getSkipCount() {
        return skip;
    }

    @Override
    public void loadMoreData(boolean showProgressBar) {
        mLoadMoreFlag = showProgressBar;
        if (mLoadBookmarksTask != null)
            mLoadBookmarksTask.cancel(true);
        mLoadBookmarksTask = new LoadBookmarksTask();
        mLoadBookmarksTask.execute();
    }

    @Override
    public void onItemClick(BookmarkEntity bookmarkEntity) {
        startActivity(new Intent(this, CourseTocActivity2.class).putExtra("COURSE_ID", mCourseId)
                .putExtra("OPEN_ITEM", bookmarkEntity.getItemId()));
    }

    @Override
    public void showDeleteBookMarkPopup(BookmarkEntity bookmarkEntity) {
        new AlertDialog.Builder(this).setMessage(getString(R.string.delete_bookmark_alert))
                .setPositiveButton(getString(R.string.delete), (dialog, which) -> new DeleteBookmarkTask(bookmarkEntity).execute())
                .setNegativeButton(getString(android.R.string.cancel), null)
                .show();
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
    private String result(ServiceResponse response) {
        if (response.getStatusCode() != 200) {
            return "false";
        }
        return response.getResponse().trim().equals("Auth token do not match") ? "Auth token do not match" : "true";
    }

    private void showResult(String result) {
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

    public class LoadBookmarksTask extends AsyncTask<Void, Void, String> {
        private final ArrayList<BookmarkEntity> mPage = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A further page starts 12 after the previous one; a fresh load starts at 0.
            skip = mLoadMoreFlag ? skip + 12 : 0;
            (mLoadMoreFlag ? mFooterProgressBar : mProgressBar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (!Utility.isInternetConnected(PdfBookmarksActivity.this)) {
                return "no_internet";
            }
            ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            Map<String, String> params = new HashMap<>();
            params.put("limit", "12");
            params.put("skip", skip + "");
            try {
                response = ApiClient.doGetRequest("courses/" + mCourseId + "/bookmarks/get", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (!result(response).equals("true")) {
                return result(response);
            }
            try {
                JSONArray data = new JSONObject(response.getResponse()).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    BookmarkEntity entity = new BookmarkEntity();
                    entity.setId(object.getString("_id"));
                    entity.setItemId(object.getString("itemId"));
                    entity.setItemTitle(object.optString("itemTitle"));
                    entity.setNotes(object.optString("notes"));
                    entity.setPageNumber(object.optInt("page"));
                    entity.setCreatedDate(Utility.stringToGalridexDate(object.getJSONObject("createdDate").getString("$date")));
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
            if (result.equals("true")) {
                mBookmarkList.addAll(mPage);
                mAdapter.notifyDataSetChanged();
                if (mBookmarkList.isEmpty()) {
                    mNoContentIcon.setImageResource(R.drawable.ic_no_data_large);
                    mNoContentMessage.setText(getString(R.string.no_data_found));
                    mNoContentIcon.setVisibility(View.VISIBLE);
                    mNoContentMessage.setVisibility(View.VISIBLE);
                }
            } else {
                showResult(result);
            }
            // The adapter only sets this flag; it is cleared after every outcome.
            PdfBookmarksAdapter.isLoading = false;
        }
    }

    private class DeleteBookmarkTask extends AsyncTask<Void, Void, String> {
        private final BookmarkEntity mBookmark;

        DeleteBookmarkTask(BookmarkEntity bookmark) {
            mBookmark = bookmark;
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (!Utility.isInternetConnected(PdfBookmarksActivity.this)) {
                return "no_internet";
            }
            ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            try {
                response = ApiClient.doPostRequest("courses/" + mCourseId + "/bookmarks/" + mBookmark.getId() + "/delete", new HashMap<>());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result(response);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("true")) {
                mBookmarkList.remove(mBookmark);
                // The server's list shifts back by one, so the next page starts one earlier.
                skip--;
                mAdapter.notifyDataSetChanged();
            } else {
                showResult(result);
            }
        }
    }
}
