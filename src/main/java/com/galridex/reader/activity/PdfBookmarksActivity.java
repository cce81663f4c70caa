/*
 * Shows the bookmarks of one course through the PagedListActivity paging, using the COURSE_ID
 * extra to build the list path. The adapter calls back onItemClick to open the course contents at
 * the bookmarked item, and showDeleteBookMarkPopup to confirm a delete. A confirmed delete runs in
 * DeleteBookmarkTask, which on success removes the entry locally and moves the paging offset back
 * by one.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galridex.learn.reader.R;
import com.galridex.reader.adapters.PdfBookmarksAdapter;
import com.galridex.reader.entities.BookmarkEntity;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's PDF bookmarks of COURSE_ID in pages of 12 and shows them with
 * PdfBookmarksAdapter; a tap opens the bookmarked item, the delete menu deletes it on the server.
 */
public class PdfBookmarksActivity extends PagedListActivity<BookmarkEntity> implements PdfBookmarksAdapter.PdfBookmarkListener {

    private String mCourseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        // mCourseId has to be set before showList, because showList starts the first load at once
        // and path() builds the request path from it.
        mCourseId = getIntent().getStringExtra("COURSE_ID");
        showList(getString(R.string.bookmarks), new PdfBookmarksAdapter(this, mList, this));
    }

    @Override
    public void onItemClick(BookmarkEntity bookmarkEntity) {
        startActivity(new Intent(this, CourseTocActivity2.class).putExtra("COURSE_ID", mCourseId)
                .putExtra("OPEN_ITEM", bookmarkEntity.getItemId()));
    }

    @Override
    public void showDeleteBookMarkPopup(BookmarkEntity bookmarkEntity) {
        // Only the positive button starts the delete task; cancel passes a null listener, which
        // just closes the dialog.
        new AlertDialog.Builder(this).setMessage(getString(R.string.delete_bookmark_alert))
                .setPositiveButton(getString(R.string.delete), (dialog, which) -> new DeleteBookmarkTask(bookmarkEntity).execute())
                .setNegativeButton(getString(android.R.string.cancel), null)
                .show();
    }

    @Override
    protected String path() {
        return "courses/" + mCourseId + "/bookmarks/get";
    }

    @Override
    protected BookmarkEntity parse(JSONObject object) throws JSONException {
        BookmarkEntity entity = new BookmarkEntity();
        // _id and itemId are required, since getString throws when they are missing, so a row
        // without them fails the whole page; the other fields fall back to empty text or 0.
        entity.setId(object.getString("_id"));
        entity.setItemId(object.getString("itemId"));
        entity.setItemTitle(object.optString("itemTitle"));
        entity.setNotes(object.optString("notes"));
        entity.setPageNumber(object.optInt("page"));
        entity.setCreatedDate(Utility.stringToGalridexDate(object.getJSONObject("createdDate").getString("$date")));
        return entity;
    }

    @Override
    protected void clearAdapterLoading() {
        PdfBookmarksAdapter.isLoading = false;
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
                // An IOException is only logged; the placeholder response built above then goes to
                // result(), which reports "false" for any status other than 200.
                response = ApiClient.doPostRequest("courses/" + mCourseId + "/bookmarks/" + mBookmark.getId() + "/delete", new HashMap<>());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result(response);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On failure the entry stays in the list, and showResult either shows a toast or, for
            // a rejected session, sends the user to login.
            if (result.equals("true")) {
                // Worked example: after two pages, skip is 12 and 24 rows are shown. Deleting one
                // makes skip 11, so the next load asks for skip 23, which is where the first
                // unseen row now sits on the server.
                mList.remove(mBookmark);
                // The server's list shifts back by one, so the next page starts one earlier.
                skip--;
                mAdapter.notifyDataSetChanged();
            } else {
                showResult(result);
            }
        }
    }
}
