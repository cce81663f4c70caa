/*
 * Runs a live class chat through three background tasks: loading fetches the item's messages plus
 * its blocked and chat-enabled flags, sending posts one message and appends it locally on success,
 * and reporting posts a long-pressed message with the reason picked in the report sheet. Each task
 * builds its endpoint path from mItemId and handles its result on the main thread in
 * onPostExecute, returning early if the fragment is no longer added. Block and chat state reach
 * the host only through the listener.
 */
package com.galridex.reader.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galridex.learn.reader.R;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live class chat: lists the item's messages, posts new ones, and tells its listener whether
 * this user is blocked and whether chat is enabled, as the server says. A long-pressed message can
 * be reported through ReportAbuseBottomSheet.
 */
public class ChatFragment extends Fragment implements ReportAbuseBottomSheet.ReportErrorListener {

    public interface ChatListener {
        void updateBlockedUserView(boolean isBlocked);

        void disableChatByAdmin(boolean disableChat);
    }

    /**
     * Null until set or taken from the activity in onAttach; every call site checks it before use.
     */
    private ChatListener mChatListener;
    private ArrayAdapter<String> mAdapter;
    private String mItemId = "";
    private String mName = "";
    /**
     * The report sheet most recently attached as a child; reportError reads the reported message
     * back from its arguments.
     */
    private ReportAbuseBottomSheet mReportSheet;

    /**
     * A listener set here before attach is kept, because onAttach only falls back to the activity
     * when none is set.
     */
    public void setChatListener(ChatListener chatListener) {
        mChatListener = chatListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A restored fragment gets no setChatListener call: take the listener from the activity.
        if (mChatListener == null && context instanceof ChatListener) {
            mChatListener = (ChatListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        if (getArguments() != null) {
            mItemId = getArguments().getString("ITEM_ID");
            mName = getArguments().getString("FNAME");
        }
        // Starts empty and is refilled by LoadMessagesTask, which runs on every view creation, so
        // a recreated view reloads the list from the server.
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) view.findViewById(R.id.chat_list)).setAdapter(mAdapter);
        ((ListView) view.findViewById(R.id.chat_list)).setOnItemLongClickListener((parent, row, position, id) -> {
            // The message text goes into the sheet's arguments rather than a field, so it is still
            // there when a recreated sheet triggers reportError.
            ReportAbuseBottomSheet sheet = new ReportAbuseBottomSheet();
            Bundle args = new Bundle();
            args.putString("MESSAGE", mAdapter.getItem(position));
            sheet.setArguments(args);
            sheet.show(getChildFragmentManager(), "report");
            return true;
        });
        new LoadMessagesTask().execute();
        return view;
    }

    public void insertNewMessage(String message) {
        new SendMessageTask(message).execute();
    }

    /** Also for a report sheet the fragment manager restores. */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        mReportSheet = (ReportAbuseBottomSheet) childFragment;
        // Once set, the sheet's callback lands in reportError below, which starts
        // ReportMessageTask.
        mReportSheet.setListener(this);
    }

    @Override
    public void reportError(String str) {
        // Passes the message as texts[0] and the chosen reason as texts[1], the order
        // ReportMessageTask reads them in.
        new ReportMessageTask().execute(mReportSheet.getArguments().getString("MESSAGE"), str);
    }

    private class ReportMessageTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... texts) {
            Map<String, String> params = new HashMap<>();
            params.put("message", texts[0]);
            params.put("report", texts[1]);
            try {
                return ApiClient.doPostRequest("chat/" + mItemId + "/messages/report", params).getStatusCode();
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure maps to NULL_STATUS_CODE, which is not 200, so onPostExecute
                // takes the error branch.
                return Utility.NULL_STATUS_CODE;
            }
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            // The task can finish after the fragment is detached, when getString would throw;
            // returning here also leaves the sheet alone.
            if (!isAdded()) {
                return;
            }
            if (statusCode == HttpURLConnection.HTTP_OK) {
                mReportSheet.dismiss();
                Toast.makeText(getContext(), getString(R.string.report_sent), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                // enableButton needs the sheet still open.
                if (mReportSheet.isAdded()) {
                    mReportSheet.enableButton();
                }
            }
        }
    }

    private class LoadMessagesTask extends AsyncTask<Void, Void, String> {
        private final ArrayList<String> messages = new ArrayList<>();
        private boolean blocked;
        private boolean chatEnabled = true;

        @Override
        protected String doInBackground(Void... voids) {
            // Starts as a non-200 placeholder so that an IOException falls through to the status
            // check and returns "false".
            ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            try {
                response = ApiClient.doGetRequest("chat/" + mItemId + "/messages/get", new HashMap<>());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                return "false";
            }
            try {
                JSONObject jsonObject = new JSONObject(response.getResponse());
                // getJSONArray throws when data is missing or not an array, which ends in the
                // catch below and leaves the shown list untouched.
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject message = data.getJSONObject(i);
                    // optString gives "" for a missing key, so a message without a name shows as
                    // ": text".
                    messages.add(message.optString("name") + ": " + message.optString("message"));
                }
                blocked = jsonObject.optBoolean("blocked", false);
                chatEnabled = jsonObject.optBoolean("chatEnabled", true);
            } catch (JSONException e) {
                // also the plain-text "Auth token do not match" answer
                return "false";
            }
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            // On any failure the list and the listener keep their previous state.
            if (!isAdded() || !result.equals("true")) {
                return;
            }
            // Clearing first replaces the list instead of appending, so lines added locally by
            // SendMessageTask are dropped unless the server returns them.
            mAdapter.clear();
            mAdapter.addAll(messages);
            if (mChatListener != null) {
                mChatListener.updateBlockedUserView(blocked);
                // YtLiveActivity shows chat when it gets true.
                mChatListener.disableChatByAdmin(chatEnabled);
            }
        }
    }

    private class SendMessageTask extends AsyncTask<Void, Void, Integer> {
        private final String message;

        SendMessageTask(String message) {
            this.message = message;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            params.put("message", message);
            params.put("name", mName);
            try {
                return ApiClient.doPostRequest("chat/" + mItemId + "/messages/add", params).getStatusCode();
            } catch (IOException e) {
                e.printStackTrace();
                return Utility.NULL_STATUS_CODE;
            }
        }

        @Override
        protected void onPostExecute(Integer statusCode) {
            if (!isAdded()) {
                return;
            }
            // On 200 the line is added locally in the same "name: message" form LoadMessagesTask
            // builds, without a reload.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                mAdapter.add(mName + ": " + message);
            } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN && mChatListener != null) {
                mChatListener.updateBlockedUserView(true);
            } else {
                Toast.makeText(getContext(), getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
