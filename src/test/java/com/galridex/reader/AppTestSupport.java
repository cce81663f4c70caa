package com.galridex.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;
import com.galridex.stubs.ReaderServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Shared by the tests: the replacement server, a login as the app does it, and waiting for background work. */
public final class AppTestSupport {

    /**
     * The app's AsyncTasks run here, one at a time as AsyncTask.execute runs them, so idle() can
     * tell when they are done (the Facebook SDK keeps a thread of AsyncTask's own pool busy).
     */
    private static final ThreadPoolExecutor TASKS = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private AppTestSupport() {
    }

    /** Starts the server from stubs/server-data.json on a free port and points ApiClient at it. */
    public static ReaderServer startServer() {
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        ReaderServer server = ReaderServer.start(0);
        System.setProperty("galridex.api.url", server.url());
        return server;
    }

    /** Signs in as the login screen does: organisation settings, "login", then "/user/get", all into the session. */
    public static void login(String email, String password) throws Exception {
        ApplicationLevel app = ApplicationLevel.getInstance();
        SessionUtility session = SessionUtility.getInstance(app);
        app.setOrgId(app.getString(R.string.org_id));
        session.saveOrganizationInPrefs(ApiClient.doGetRequest("organization/settings/get", new HashMap<>()).getResponse());
        Map<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("password", password);
        data.put("app", "android");
        data.put("deviceId", Utility.getDeviceId(app));
        data.put("model", app.getDeviceName());
        data.put("osversion", app.getOsVersion());
        JSONObject login = new JSONObject(ApiClient.doPostRequest("login", data).getResponse());
        app.setOrgId(login.getString("_id"));
        app.setUserId(login.getString("userId"));
        app.setSessionId(login.getString("authToken"));
        session.saveLoginDetails(login.getString("_id"), login.getString("userId"), email, password, login.getString("authToken"));
        Map<String, String> user = new HashMap<>();
        user.put("email", email);
        session.saveUserInPrefs(ApiClient.doGetRequest("/user/get", user).getResponse());
    }

    /** Runs the main looper until it and the AsyncTasks have stayed idle, for at most 15 s. */
    public static void idle() {
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 15000; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = TASKS.getActiveCount() == 0 && TASKS.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
