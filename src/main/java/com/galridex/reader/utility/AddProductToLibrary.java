/*
 * Adds a single catalogue item to the signed-in user's library as a background task. onPreExecute
 * shows a progress dialog that the user cannot dismiss, doInBackground may repeat the login and
 * then posts the add request, and onPostExecute turns the "true"/"false" result string into a
 * success dialog or an error toast. The item kind comes from itemLabel, which picks the request
 * path, the id parameter, the messages and the library tab to open. The login step writes ids and
 * the auth token into the ApplicationLevel singleton and SessionUtility before the add request
 * reads the signed-in user id from them.
 */
package com.galridex.reader.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.activity.HomeScreenActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProductToLibrary extends AsyncTask<Void, Void, String> {

    /**
     * Held weakly so the task does not keep a finished activity alive. get() may return null after
     * that, which onPostExecute checks before showing anything.
     */
    private WeakReference<Context> contextRef;
    private ProgressDialog progressDialog;
    private BookEntity mItem;
    private ApplicationLevel mApp;
    private boolean deepLinkFlag;
    private SessionUtility session;
    /**
     * Matched against "addVideo", "addBook", "addAssessment", "addCourse" and "addPackage"; any
     * other value falls to the default branches. It also forms the last part of the request path.
     */
    public String itemLabel;
    /**
     * The label without its first three characters, set in onPreExecute and reused in the error
     * toast.
     */
    private String itemType = "";

    public AddProductToLibrary(Context context, boolean deepLinkFlag, BookEntity item, String itemLabel) {
        super();
        contextRef = new WeakReference<Context>(context);
        this.deepLinkFlag = deepLinkFlag;
        mApp = ApplicationLevel.getInstance();
        session = SessionUtility.getInstance(context);
        mItem = item;
        this.itemLabel = itemLabel;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // For example, "addCourse" becomes "Course" and "addVideo" becomes "Video".
        itemType = itemLabel.substring(3);
        // Built once per task; with cancel and outside touch both off, the user cannot close it
        // before onPostExecute dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(contextRef.get());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Courses use the localized course label; other kinds show the stripped label text as it
        // is.
        if (itemType.equalsIgnoreCase("course")) {
            progressDialog.setMessage(contextRef.get().getString(R.string.adding_item_to_library, contextRef.get().getString(R.string.course_label)));
        } else
            progressDialog.setMessage(contextRef.get().getString(R.string.adding_item_to_library, itemType));
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // The login is repeated only for deep-link launches of a logged-in session. Its result
        // string is ignored, so the add request runs either way.
        if (deepLinkFlag && session.isLoggedIn()) {
            try {
                doLoginInBackground();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return addItemToUserLibrary();
    }

    /**
     * Logs in again with the stored e-mail and password, or with the SSO token. It returns "true"
     * only when the login matches the stored organisation and the follow-up user fetch also
     * returns 200; a matching login with no user refresh still returns "false".
     */
    private String doLoginInBackground() throws JSONException {
        Utility.offLineMode = false;
        boolean isSsoEnabled = false;
        mApp.setOrgId(session.getOrgId());
        HashMap<String, String> details = session.getUserDetails();
        ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
        Map<String, String> data = new HashMap<>();
        // These overwrite the org id just set from session.getOrgId() with the value kept in the
        // user details map.
        mApp.setOrgId(details.get("organisation_id"));
        mApp.setUserId(details.get("user_id"));
        if (session.getBooleanFromOrgByTag("ssoEnabled", false)) {
            isSsoEnabled = true;
            // With SSO on and no stored token there is nothing to log in with, so it returns
            // before any request is made.
            if (session.getSsoToken().isEmpty())
                return "false";
            data.put("email", session.getSsoToken());
            data.put("password", "");
            data.put("group", "SSOTOKEN");
        } else {
            data.put("email", details.get("email"));
            data.put("password", details.get("password"));
        }
        data.put("app", "android");
        data.put("deviceId", Utility.getDeviceId(mApp.getApplicationContext()));
        data.put("model", mApp.getDeviceName());
        data.put("osversion", mApp.getOsVersion());
        if (session.getInstituteLoginPubId().length() > 0)
            data.put("pubId", session.getInstituteLoginPubId());
        // On IOException the placeholder response keeps NULL_STATUS_CODE, so the 200 check below
        // fails and the method returns "false".
        try {
            response = ApiClient.doPostRequest("login", data);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        if (response.getStatusCode() == 200) {
            JSONObject jsObj = new JSONObject(response.getResponse());
            // The login is applied only when the returned "_id" equals the stored organisation id;
            // otherwise no ids are updated.
            if (jsObj.getString("_id").equals(details.get("organisation_id"))) {
                mApp.setOrgId(jsObj.getString("_id"));
                mApp.setUserId(jsObj.getString("userId"));
                mApp.setSessionId(jsObj.getString("authToken"));
                // Refresh the stored user when logging in via SSO or when the stored e-mail differs
                if (isSsoEnabled || !session.getUserInfoByStringKey("email").equalsIgnoreCase(details.get("email"))) {
                    // The map is reused for the user lookup, so the login fields must be cleared
                    // first.
                    data.clear();
                    response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
                    if (isSsoEnabled)
                        data.put("email", jsObj.getString("userEmail"));
                    else
                        data.put("email", details.get("email"));
                    try {
                        // Fetches the user record by e-mail (the server-reported one under SSO)
                        // and saves it as JSON in preferences.
                        response = ApiClient.doGetRequest("/user/get", data);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                    if (response.getStatusCode() == 200) {
                        jsObj = new JSONObject(response.getResponse());
                        session.saveUserInPrefs(jsObj.toString());
                        return "true";
                    }
                }
            }
        }
        return "false";
    }

    @Override
    protected void onPostExecute(String response) {
        try {
            // Any IllegalArgumentException from dismiss is swallowed. The finally block clears the
            // field in every case.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final IllegalArgumentException e) {
        } finally {
            progressDialog = null;
        }
        // Any result other than "true" (non-200 or a failed request) shows the network-error toast
        // instead of the success dialog. Once the activity is gone, neither is shown.
        if (response.equals("true") && contextRef.get() != null) {
            String message = "";
            switch (itemLabel) {
                case "addVideo":
                    message = contextRef.get().getString(R.string.adding_item_to_library_msg, "Video");
                    break;
                case "addBook":
                    // Books get an empty message, so the dialog shows only its title and buttons.
                    message = "";
                    break;
                case "addAssessment":
                    message = contextRef.get().getString(R.string.adding_item_to_library_msg, "Assessment");
                    break;
                case "addCourse":
                    message = contextRef.get().getString(R.string.adding_item_to_library_msg,
                            contextRef.get().getString(R.string.course_label));
                    break;
                default:
                    message = contextRef.get().getString(R.string.adding_item_to_library_msg, "Package");
                    break;
            }
            // The "go to library" handler casts the context to Activity to finish the current
            // screen, so the task must be started with an Activity.
            new AlertDialog.Builder(contextRef.get()).setTitle(contextRef.get().getString(R.string.success))
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(contextRef.get().getString(R.string.gotolibrary), (dialog, which) -> {
                        ((Activity) contextRef.get()).finish();
                        dialog.dismiss();
                        Intent intent = new Intent(contextRef.get(), HomeScreenActivity.class);
                        // CLEAR_TASK together with NEW_TASK starts HomeScreenActivity as the root
                        // of a fresh task, which removes the earlier screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // These cases follow the message switch above; packages and unknown kinds
                        // open the All eBooks sub-tab, the same as books.
                        switch (itemLabel) {
                            case "addVideo":
                                intent.putExtra("GO_TO_TAB", "My Videos");
                                break;
                            case "addBook":
                                intent.putExtra("GO_TO_TAB", "My eBooks");
                                intent.putExtra("GO_TO_SUB_TAB", "All eBooks");
                                break;
                            case "addAssessment":
                                intent.putExtra("GO_TO_TAB", "My Assessments");
                                break;
                            case "addCourse":
                                intent.putExtra("GO_TO_TAB", "My Courses");
                                break;
                            default:
                                intent.putExtra("GO_TO_TAB", "My eBooks");
                                intent.putExtra("GO_TO_SUB_TAB", "All eBooks");
                                break;
                        }
                        contextRef.get().startActivity(intent);
                    })
                    .setNegativeButton(contextRef.get().getString(R.string.later), (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
        } else {
            Context context = contextRef.get();
            if (context != null) {
                Toast.makeText(context, context.getString(R.string.network_error_while_adding_item, itemType), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the form for a POST to "/bs/users/" plus itemLabel, for example "/bs/users/addCourse"
     * with userId and courseId. Only a 200 status maps to "true"; any other status or a failed
     * request gives "false".
     */
    private String addItemToUserLibrary() {
        ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
        Map<String, String> data = new HashMap<>();
        data.put("userId", mApp.getSignedInUserId());
        switch (itemLabel) {
            case "addVideo":
                data.put("videoId", mItem.getBookId());
                break;
            case "addBook":
                data.put("bookId", mItem.getBookId());
                break;
            case "addAssessment":
                data.put("assessmentId", mItem.getBookId());
                break;
            case "addCourse":
                data.put("courseId", mItem.getBookId());
                // Country is sent only when the session requires it and has a value.
                if (session.isCountryCodeRequired() && session.getCountryCode() != null) {
                    data.put("country", session.getCountryCode());
                }
                // Variant courses also send pid and vid read from the item's JSON. If parsing
                // fails, both are left out and the request still goes ahead.
                if (mItem.isProductVariant()) {
                    try {
                        JSONObject variantJson = new JSONObject(mItem.getBookJsonObject());
                        data.put("pid", variantJson.getString("pid"));
                        data.put("vid", variantJson.getString("vid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String affiliateJsonStr = session.getAffiliateJson();
                if (!affiliateJsonStr.isEmpty()) {
                    try {
                        JSONObject affiliateJson = new JSONObject(affiliateJsonStr);
                        // A lifelong affiliate code is sent on every course add, with no age
                        // check.
                        if (affiliateJson.has("type") && affiliateJson.getString("type").equalsIgnoreCase("lifelong")) {
                            data.put("affiliateCode", affiliateJson.getString("affCode"));
                        } else {
                            // Non-lifelong affiliate codes expire after the given number of days
                            int days = affiliateJson.optInt("days", 1);
                            // Whole hours since the stored millisecond timestamp. Integer division
                            // truncates, so 47.9 hours counts as 47. With days set to 2 the limit
                            // is 48: at 47 hours the code is still sent, and at 48 or more the
                            // stored affiliate data is cleared instead. A missing days value means
                            // 1, which is 24 hours.
                            long durationInHours = (System.currentTimeMillis() - affiliateJson.getLong("timeStamp")) / (60 * 60 * 1000);
                            if (durationInHours < days * 24) {
                                data.put("affiliateCode", affiliateJson.getString("affCode"));
                            } else {
                                session.resetAffiliateJson();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "addPackage":
                data.put("packageId", mItem.getBookId());
                break;
            // Any other label sends only userId, to the path built from that label.
            default:
                break;
        }
        try {
            response = ApiClient.doPostRequest("/bs/users/" + itemLabel, data);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        if (response.getStatusCode() == 200) {
            return "true";
        }
        return "false";
    }
}
