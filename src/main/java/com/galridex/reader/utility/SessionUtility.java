/*
 * Keeps the signed-in session in one private SharedPreferences file, through one shared instance
 * per application context that is rebuilt when a different application context is passed in. The
 * user and organisation settings are stored as raw JSON text and parsed again on every read. Text
 * that is missing or does not parse becomes an empty object, so each lookup falls back to its
 * default instead of failing. Offline course progress is kept as one JSON object per course and
 * updated by synchronized read-modify-write methods that write the whole object back.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.galridex.learn.reader.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The signed-in session, kept in SharedPreferences: login details, the user JSON, the
 * organisation settings JSON, and per-course progress made while offline.
 */
public class SessionUtility {

    /**
     * Every key below lives in this one preferences file.
     */
    private static final String PREFS_NAME = "galridex_session";
    private static final String KEY_ORGANIZATION = "organization";
    private static final String KEY_USER = "user";
    private static final String KEY_ORG_ID = "organisation_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_SSO_TOKEN = "sso_token";
    private static final String KEY_INSTITUTE_PUB_ID = "institute_login_pub_id";
    private static final String KEY_AFFILIATE = "affiliate_json";
    /**
     * Prefixed with the course id, so "c1" is stored under "course_c1".
     */
    private static final String KEY_COURSE_PREFIX = "course_";

    private static SessionUtility sInstance;
    private final Context mContext;
    private final SharedPreferences mPrefs;

    private SessionUtility(Context appContext) {
        mContext = appContext;
        mPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SessionUtility getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Comparing against the stored context, rather than only checking for null, replaces the
        // instance whenever another application context arrives, so it never keeps preferences
        // bound to an old one.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new SessionUtility(appContext);
        }
        return sInstance;
    }

    public void saveOrganizationInPrefs(String orgJson) {
        mPrefs.edit().putString(KEY_ORGANIZATION, orgJson).apply();
    }

    public void saveLoginDetails(String orgId, String userId, String email, String password, String authToken) {
        mPrefs.edit().putString(KEY_ORG_ID, orgId).putString(KEY_USER_ID, userId).putString(KEY_EMAIL, email)
                .putString(KEY_PASSWORD, password).putString(KEY_AUTH_TOKEN, authToken).apply();
    }

    public void saveUserInPrefs(String userJson) {
        mPrefs.edit().putString(KEY_USER, userJson).apply();
    }

    public boolean isLoggedIn() {
        // A stored user id is not enough on its own: the auth token must also be non-empty, and
        // both default to "" when unset.
        return !mPrefs.getString(KEY_USER_ID, "").isEmpty() && !mPrefs.getString(KEY_AUTH_TOKEN, "").isEmpty();
    }

    /**
     * The stored organisation id, else the one in the stored settings, else the app's own.
     */
    public String getOrgId() {
        String orgId = mPrefs.getString(KEY_ORG_ID, "");
        // With no saved login id, the "_id" of the stored organisation settings is used; for
        // example, settings {"_id":"o9"} give "o9".
        if (orgId.isEmpty()) {
            orgId = getOrganizationInfoByString("_id");
        }
        // When neither source has an id, the app's built-in organisation id resource is returned,
        // so the result is never empty unless that resource is.
        return orgId.isEmpty() ? mContext.getString(R.string.org_id) : orgId;
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> details = new HashMap<>();
        for (String key : new String[]{KEY_ORG_ID, KEY_USER_ID, KEY_EMAIL, KEY_PASSWORD, KEY_AUTH_TOKEN}) {
            // Keys that were never saved map to null here, unlike the other getters, which return
            // "".
            details.put(key, mPrefs.getString(key, null));
        }
        return details;
    }

    private JSONObject getUserJson() {
        // Re-parsed on each call; with no saved user, this is an empty object and every lookup
        // returns its default.
        return parse(mPrefs.getString(KEY_USER, ""));
    }

    public String getUserInfoByStringKey(String key) {
        return getUserJson().optString(key, "");
    }

    /**
     * The user's e-mail without a "+alias" before the '@': "ann+org1@x.com" gives "ann@x.com".
     */
    public String getUseremailWithoutAlias() {
        // Only the first "+...@" run is replaced, and an address without '+' is returned
        // unchanged; with no stored email the result is "".
        return getUserInfoByStringKey("email").replaceFirst("\\+[^@]*@", "@");
    }

    /**
     * Null when the user has no country code.
     */
    public String getCountryCode() {
        JSONObject user = getUserJson();
        // isNull is true both for a missing key and for an explicit JSON null, so both cases give
        // null rather than "".
        return user.isNull("countryCode") ? null : user.optString("countryCode");
    }

    public String getSsoToken() {
        return mPrefs.getString(KEY_SSO_TOKEN, "");
    }

    public String getInstituteLoginPubId() {
        return mPrefs.getString(KEY_INSTITUTE_PUB_ID, "");
    }

    public String getAffiliateJson() {
        return mPrefs.getString(KEY_AFFILIATE, "");
    }

    public void resetAffiliateJson() {
        mPrefs.edit().remove(KEY_AFFILIATE).apply();
    }

    public String getOrganization() {
        return mPrefs.getString(KEY_ORGANIZATION, "");
    }

    public JSONObject getOrgResponseJson() {
        return parse(getOrganization());
    }

    public String getOrganizationInfoByString(String key) {
        return getOrgResponseJson().optString(key, "");
    }

    public boolean getBooleanFromOrgByTag(String tag) {
        return getBooleanFromOrgByTag(tag, false);
    }

    public boolean getBooleanFromOrgByTag(String tag, boolean defaultValue) {
        // Missing or unparsable settings, or a tag that is not present, yield defaultValue.
        return getOrgResponseJson().optBoolean(tag, defaultValue);
    }

    public boolean isCountryCodeRequired() {
        return getBooleanFromOrgByTag("countryCodeRequired");
    }

    public boolean isCoursePlatform() {
        return getBooleanFromOrgByTag("coursePlatform");
    }

    public boolean hasStoreCourses() {
        return getBooleanFromOrgByTag("storeCourses");
    }

    public boolean isWallet() {
        return getBooleanFromOrgByTag("wallet");
    }

    public String getOrgCreditsAlias() {
        // Falls back to "credits" when the settings have no alias.
        return getOrgResponseJson().optString("creditsAlias", "credits");
    }

    public String getCurrencyCode() {
        return getOrganizationInfoByString("currencyCode");
    }

    public String getCurrencySymbol() {
        String code = getCurrencyCode();
        // Skips the symbol lookup when the settings have no currency code.
        return code.isEmpty() ? "" : Utility.getCurrencySymbol(code);
    }

    /**
     * Adds seconds watched offline to the item's stored progress.
     */
    public synchronized void updateCourseProgress(String courseId, String itemId, int seconds) {
        // The read, change and write all happen under this instance's lock, so two updates on it
        // cannot read the same old value and lose one increment.
        JSONObject course = getCourseJson(courseId);
        try {
            JSONObject progress = course.optJSONObject("progress");
            if (progress == null) {
                progress = new JSONObject();
                course.put("progress", progress);
            }
            // Adds to the running total: a stored 30 plus seconds = 15 gives 45, and an item with
            // no entry starts from 0, giving 15.
            progress.put(itemId, progress.optLong(itemId, 0) + seconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Saved even if the put failed, in which case the course is written back as it was read;
        // apply() updates the in-memory preferences at once, so the next read sees the new total.
        saveCourseJson(courseId, course);
    }

    /**
     * Adds seconds spent offline to the course's stored session time.
     */
    public synchronized void updateCourseAnalyticsSessionTime(String courseId, int seconds) {
        JSONObject course = getCourseJson(courseId);
        try {
            // Same accumulation as item progress: for example, 120 stored plus 60 gives 180.
            course.put("sessionTime", course.optLong("sessionTime", 0) + seconds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveCourseJson(courseId, course);
    }

    /**
     * Marks a course item as enabled while offline.
     */
    public synchronized void enableCourseItem(String courseId, String itemId) {
        JSONObject course = getCourseJson(courseId);
        try {
            JSONObject enabled = course.optJSONObject("enabled");
            if (enabled == null) {
                enabled = new JSONObject();
                course.put("enabled", enabled);
            }
            // Setting true again for an item that is already enabled changes nothing.
            enabled.put(itemId, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveCourseJson(courseId, course);
    }

    private JSONObject getCourseJson(String courseId) {
        return parse(mPrefs.getString(KEY_COURSE_PREFIX + courseId, ""));
    }

    private void saveCourseJson(String courseId, JSONObject course) {
        mPrefs.edit().putString(KEY_COURSE_PREFIX + courseId, course.toString()).apply();
    }

    private static JSONObject parse(String text) {
        try {
            // An empty string is not valid JSON, so it takes the catch path like any malformed
            // text.
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
