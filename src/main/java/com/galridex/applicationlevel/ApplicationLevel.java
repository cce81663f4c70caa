package com.galridex.applicationlevel;

import android.app.Application;
import android.os.Build;

import com.facebook.FacebookSdk;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Holds the signed-in organisation, user and auth token for the running process. They are set by a
 * login and restored from the session after a restart.
 */
public class ApplicationLevel extends Application {

    private static ApplicationLevel sInstance;
    private String mOrgId;
    private String mUserId;
    private String mSessionId;

    public static ApplicationLevel getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        FacebookSdk.sdkInitialize(this);
        SessionUtility session = SessionUtility.getInstance(this);
        HashMap<String, String> details = session.getUserDetails();
        mOrgId = session.getOrgId();
        mUserId = details.get("user_id");
        mSessionId = details.get("auth_token");
    }

    public String getOrgId() {
        return mOrgId;
    }

    public void setOrgId(String orgId) {
        mOrgId = orgId;
    }

    public String getSignedInUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The organisation's own label for key when its stored settings carry a non-empty one, else
     * the app's string.
     */
    public String getSpString(int resId, String key) {
        JSONObject labels = SessionUtility.getInstance(this).getOrgResponseJson().optJSONObject("labels");
        String label = labels == null ? "" : labels.optString(key, "");
        return label.isEmpty() ? getString(resId) : label;
    }
}
