/*
 * Supplies the three hooks that PagedListActivity needs for the notifications list: the server
 * path, how one "data" row becomes a NotificationEntity, and how to clear the adapter's loading
 * flag. The base class runs the paging and calls these hooks from its background task.
 */
package com.galridex.reader.activity;

import android.os.Bundle;

import com.galridex.learn.reader.R;
import com.galridex.reader.adapters.NotificationAdapter;
import com.galridex.reader.entities.NotificationEntity;
import com.galridex.reader.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's notifications in pages of 12 and shows them with NotificationAdapter.
 */
public class NotificationActivity extends PagedListActivity<NotificationEntity> implements NotificationAdapter.NotificationListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // setContentView has to run first, because showList finds the toolbar and recycler view in
        // this layout and starts loading the first page at once.
        showList(getString(R.string.home_notifications), new NotificationAdapter(this, this, mList));
    }

    @Override
    protected String path() {
        return "notifications/get";
    }

    @Override
    protected NotificationEntity parse(JSONObject object) throws JSONException {
        NotificationEntity entity = new NotificationEntity();
        entity.setTitle(object.optString("title"));
        entity.setMessage(object.optString("message"));
        entity.setCategory(object.optString("category"));
        entity.setLink(object.optString("link"));
        entity.setSubLink(object.optString("subLink"));
        entity.setCustomImage(object.optString("customImage"));
        entity.setCourseType(object.optString("courseType"));
        // Every other field falls back to empty text, but the date is required: a row without
        // createdDate.$date throws, and the base task then reports the whole page as failed.
        entity.setDate(Utility.stringToGalridexDate(object.getJSONObject("createdDate").getString("$date")));
        return entity;
    }

    @Override
    protected void clearAdapterLoading() {
        NotificationAdapter.isLoading = false;
    }
}
