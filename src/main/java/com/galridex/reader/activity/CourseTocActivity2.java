/*
 * Lists the items of the course named by COURSE_ID and opens each one in the screen its type asks
 * for. LoadItemsTask fetches the items, keeping the raw JSON in mItems and the titles in mAdapter
 * at the same positions. Because of that, a list position, an index from indexOfItem and an item
 * all refer to the same entry. List clicks, the OPEN_COURSE_ITEM receiver and the one-shot
 * OPEN_ITEM extra all end in openItem or openDiscussions. A long click on a downloadable item
 * starts a DownloadTask, whose notification reopens this screen with OPEN_ITEM so that the item
 * opens once the list loads.
 */
package com.galridex.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galridex.learn.reader.R;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.GalridexNotificationManager;
import com.galridex.reader.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A course's contents: lists the items of COURSE_ID and opens each in its screen. Follows the
 * OPEN_COURSE_ITEM broadcasts that CourseDiscussionItemActivity sends (next, prev, start/reply).
 */
public class CourseTocActivity2 extends AppCompatActivity {

    /**
     * Raised by the item screens when an item's state changed; onResume then reloads the items.
     */
    public static boolean sRefreshItemFlag = false;

    /**
     * Replaced by the COURSE_ID extra in onCreate. It is used in every request path and passed on
     * to each screen opened from here.
     */
    private String mCourseId = "";
    /**
     * Id of one item to open after the list loads. It is cleared on first use, so later reloads do
     * not open it again.
     */
    private String mOpenItemId;
    /**
     * Kept in the same order as the adapter's titles. It is replaced whole on each successful load
     * and never changed in place.
     */
    private ArrayList<JSONObject> mItems = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    /**
     * Moves relative to the item named by CURRENT_ITEM_ID; an id that is not in the current list,
     * or a missing ACTION, is ignored. Example: with 5 items and the current one at index 4, next
     * does nothing and prev opens index 3.
     */
    private final BroadcastReceiver mOpenItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("ACTION");
            String currentItemId = intent.getStringExtra("CURRENT_ITEM_ID");
            int index = indexOfItem(currentItemId);
            if (index < 0 || action == null) {
                return;
            }
            // Unknown actions fall through the switch and do nothing.
            switch (action) {
                case "next":
                    if (index + 1 < mItems.size()) {
                        openItem(index + 1);
                    }
                    break;
                case "prev":
                    if (index > 0) {
                        openItem(index - 1);
                    }
                    break;
                case "startdiscussion":
                case "replydiscussion":
                    // Both discussion actions open the discussions of the current item rather than
                    // reopening the item itself.
                    openDiscussions(currentItemId, mItems.get(index).optString("title"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_toc2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
        }
        mCourseId = getIntent().getStringExtra("COURSE_ID");
        // A rebuilt screen does not open again what its first creation opened.
        mOpenItemId = savedInstanceState == null ? getIntent().getStringExtra("OPEN_ITEM") : null;

        ListView listView = findViewById(R.id.course_items_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(mAdapter);
        // Positions in the list match mItems, so a click opens the item at the same index.
        listView.setOnItemClickListener((parent, view, position, id) -> openItem(position));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            // Only items flagged downloadable start a download; for any other item the long click
            // is not consumed.
            if (!mItems.get(position).optBoolean("downloadable")) {
                return false;
            }
            new DownloadTask(mItems.get(position)).execute();
            return true;
        });

        // Registered here and unregistered in onDestroy, so broadcasts are handled only while this
        // screen exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mOpenItemReceiver, new IntentFilter("OPEN_COURSE_ITEM"));

        // On first creation only, OPEN_DISCUSSION opens the course discussions with a null item id
        // and an empty title, before the items have loaded.
        if (savedInstanceState == null && getIntent().getBooleanExtra("OPEN_DISCUSSION", false)) {
            openDiscussions(null, "");
        }
        // Cleared before the first load, which already fetches the latest state, so the onResume
        // that follows does not load a second time.
        sRefreshItemFlag = false;
        new LoadItemsTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only if an item screen raised the flag since the last load. Clearing the flag
        // first means each raise leads to one reload.
        if (sRefreshItemFlag) {
            sRefreshItemFlag = false;
            new LoadItemsTask().execute();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOpenItemReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.course_toc_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like Back.
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.pdf_bookmarks) {
            // Bookmarks are opened for the whole course, not for a single item.
            startActivity(new Intent(this, PdfBookmarksActivity.class).putExtra("COURSE_ID", mCourseId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear search by _id that returns -1 when nothing matches. A null id never matches, because
     * equals(null) is false.
     */
    private int indexOfItem(String itemId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).optString("_id").equals(itemId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * itemId is null when the discussions are opened for the whole course. POST_ID is copied
     * unchanged from this screen's own intent.
     */
    private void openDiscussions(String itemId, String title) {
        Intent intent = new Intent(this, CourseItemDiscussionActivity.class);
        intent.putExtra("COURSE_ID", mCourseId);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TITLE", title);
        intent.putExtra("POST_ID", getIntent().getStringExtra("POST_ID"));
        startActivity(intent);
    }

    /**
     * Opens the item at position in the screen of its type, with the extras that screen reads.
     */
    private void openItem(int position) {
        JSONObject item = mItems.get(position);
        String type = item.optString("type");
        Intent intent;
        switch (type) {
            case "startdiscussion":
            case "replydiscussion":
                CourseTocItem tocItem = new CourseTocItem();
                tocItem.setId(item.optString("_id"));
                tocItem.setTitle(item.optString("title"));
                tocItem.setType(type);
                tocItem.setCompleted(item.optBoolean("completed"));
                tocItem.setPostInstruction(item.optString("postInstruction"));
                tocItem.setPostId(item.optString("postId"));
                tocItem.setCommentId(item.optString("commentId"));
                intent = new Intent(this, CourseDiscussionItemActivity.class);
                intent.putExtra("ITEM", tocItem);
                // INDEX tells the discussion screen which neighbours exist. Position 0 gives
                // first, the last position gives last, and any other gives an empty string. In a
                // one-item list the first test wins, so it gives first.
                intent.putExtra("INDEX", position == 0 ? "first" : position == mItems.size() - 1 ? "last" : "");
                break;
            case "file":
                intent = new Intent(this, CourseFileDownloaderActivity.class);
                // Files allow discussion unless the item sets allowDiscussion to false.
                intent.putExtra("ALLOW_DISCUSSION", item.optBoolean("allowDiscussion", true));
                break;
            case "ytlive":
                intent = new Intent(this, YtLiveActivity.class);
                intent.putExtra("VIDEO_ID", item.optString("videoId"));
                intent.putExtra("IS_LIVE", item.optBoolean("isLive"));
                intent.putExtra("CHAT_TOKEN", item.optString("chatToken"));
                intent.putExtra("IS_LIVE_CHAT", item.optBoolean("isLiveChat", true));
                intent.putExtra("ALLOW_WATER_MARK", item.optBoolean("allowWaterMark", true));
                intent.putExtra("IS_COMPLETED", item.optBoolean("completed"));
                intent.putExtra("IS_SAMPLE", false);
                break;
            case "liveclass":
                intent = new Intent(this, ZoomLiveClassActivity.class);
                intent.putExtra("TIME_TO_LIVE", item.optLong("secondsTillLive"));
                intent.putExtra("START_DATE", item.optString("startDate"));
                intent.putExtra("IS_LIVE", item.optBoolean("isLive"));
                // The native Zoom path is chosen when liveType equals spayeezoom, ignoring case;
                // any other value, or a missing one, gives false.
                intent.putExtra("IS_ZOOM_NATIVE", item.optString("liveType").equalsIgnoreCase("spayeezoom"));
                intent.putExtra("IS_STREAM_ENDED", item.optBoolean("streamEnded"));
                // URL, password, key and secret stay encoded: ZoomLiveClassActivity decodes them.
                intent.putExtra("URL", item.optString("zoomJoinUrl"));
                intent.putExtra("ZOOM_MEETING_ID", item.optString("zoomMeetingId"));
                intent.putExtra("ZOOM_PASSWORD", item.optString("zoomPassword"));
                intent.putExtra("KEY", item.optString("sdkkey"));
                intent.putExtra("SECRET", item.optString("sdksecret"));
                intent.putExtra("PRE_LIVE_MESSAGE", item.optString("preClassMessage"));
                intent.putExtra("POST_LIVE_MESSAGE", item.optString("postClassMessage"));
                break;
            // An item of any other type does nothing when clicked.
            default:
                return;
        }
        // These extras are added for every opened screen, on top of the ones its type set above.
        intent.putExtra("COURSE_ID", mCourseId);
        intent.putExtra("ITEM_ID", item.optString("_id"));
        intent.putExtra("ITEM_TITLE", item.optString("title"));
        startActivity(intent);
    }

    private class LoadItemsTask extends AsyncTask<Void, Void, String> {
        private final ArrayList<JSONObject> items = new ArrayList<>();

        @Override
        protected String doInBackground(Void... voids) {
            // The result is one of four strings: true, false, no_internet, or the token-mismatch
            // text. onPostExecute switches on these exact values.
            if (!Utility.isInternetConnected(CourseTocActivity2.this)) {
                return "no_internet";
            }
            // If the request throws an IOException, this empty response stays in place and the
            // status check below returns false.
            ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            try {
                response = ApiClient.doGetRequest("v1/courses/" + mCourseId + "/items/get", new HashMap<>());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response.getResponse().trim().equals("Auth token do not match")) {
                return "Auth token do not match";
            }
            if (response.getStatusCode() != 200) {
                return "false";
            }
            try {
                // Items are gathered into the task's own list and reach mItems only in
                // onPostExecute, on the main thread. A single malformed entry fails the whole
                // load.
                JSONArray data = new JSONObject(response.getResponse()).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    items.add(data.getJSONObject(i));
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
            // A result that arrives after the screen began finishing is dropped.
            if (isFinishing()) {
                return;
            }
            switch (result) {
                case "true":
                    // mItems and the adapter's titles are rebuilt from the same list in the same
                    // order, so positions stay aligned.
                    mItems = items;
                    mAdapter.clear();
                    for (JSONObject item : items) {
                        mAdapter.add(item.optString("title"));
                    }
                    // The pending OPEN_ITEM is used up on the first successful load, even when its
                    // id is not in the list.
                    if (mOpenItemId != null) {
                        int index = indexOfItem(mOpenItemId);
                        mOpenItemId = null;
                        if (index >= 0) {
                            openItem(index);
                        }
                    }
                    break;
                case "no_internet":
                    Toast.makeText(CourseTocActivity2.this, getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                    break;
                case "Auth token do not match":
                    // A rejected token replaces this screen with login.
                    Utility.startLoginActivity(CourseTocActivity2.this);
                    finish();
                    break;
                default:
                    Toast.makeText(CourseTocActivity2.this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Downloads a file item into the app's files, shown in a notification whose intent opens the item.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, String> {
        private final String itemId;
        private final String title;
        private final int notificationId;
        /**
         * Intent that reopens this screen for the item. Its data uri makes it differ from the
         * intents for other items, so each item's notification keeps its own target.
         */
        private final Intent openItem;
        private final GalridexNotificationManager notifications = GalridexNotificationManager.getInstance(getApplicationContext());

        DownloadTask(JSONObject item) {
            itemId = item.optString("_id");
            title = item.optString("title");
            // The same item always gives the same id, so downloading it again reuses its
            // notification.
            notificationId = itemId.hashCode();
            openItem = new Intent(CourseTocActivity2.this, CourseTocActivity2.class).putExtra("COURSE_ID", mCourseId)
                    .putExtra("TITLE", getIntent().getStringExtra("TITLE")).putExtra("OPEN_ITEM", itemId)
                    .setData(Uri.fromParts("item", itemId, null));
        }

        @Override
        protected void onPreExecute() {
            // The notification is shown before the download begins, with the open-item intent
            // already attached.
            notifications.buildNotification(openItem, title, getString(R.string.download_title), notificationId);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                HttpURLConnection connection = (HttpURLConnection) ApiClient.url("courses/" + mCourseId + "/files/" + itemId + "/download", null)
                        .openConnection();
                // Writes to a file named by the item id in the app's files directory, replacing
                // any earlier download. Both streams close when the block ends, even on an error.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(new File(getFilesDir(), itemId))) {
                    byte[] buffer = new byte[4096];
                    int done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        // Reports the bytes done so far and the total; getContentLength returns -1
                        // when the server sends no length. Example: a 10000-byte file arriving in
                        // three reads reports 4096, 8192 and 10000, each out of 10000.
                        publishProgress(done += n, connection.getContentLength());
                    }
                }
                return "true";
            } catch (IOException e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[1] is the total and values[0] the bytes done, in the order they were
            // published.
            notifications.updateNotificationProgress(getString(R.string.download_title), title, values[1], values[0], notificationId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On success the notification keeps the open-item intent; any IOException shows the
            // error state instead.
            if (result.equals("true")) {
                notifications.updateNotificationOnSuccess(title, notificationId, openItem);
            } else {
                notifications.updateNotificationOnError(title, notificationId);
            }
        }
    }
}
