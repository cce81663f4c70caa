/*
 * Runs one background request at start-up for the organisation settings. Whatever the outcome, it
 * then hands over to openNextScreen, which chooses the home or login screen from the session and
 * closes the splash. A failure only shows a toast before moving on. onDestroy cancels the task,
 * and a cancelled AsyncTask skips onPostExecute, so a splash that is left early opens no next
 * screen.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Launcher: loads the organisation settings into the session, then opens the home screen when a
 * user is logged in (passing on GO_TO_TAB) or the login screen. Without the settings it goes on
 * with what the session already holds.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private LoadOrganizationTask mLoadOrganizationTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        mLoadOrganizationTask = new LoadOrganizationTask();
        // The task is kept in a field only so that onDestroy can cancel it.
        mLoadOrganizationTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadOrganizationTask != null) {
            mLoadOrganizationTask.cancel(true);
        }
    }

    private void openNextScreen() {
        Intent intent;
        if (SessionUtility.getInstance(this).isLoggedIn()) {
            intent = new Intent(this, HomeScreenActivity.class);
            if (getIntent().hasExtra("GO_TO_TAB")) {
                // GO_TO_TAB is passed on only when it is present and only to the home screen; the
                // login path drops it.
                intent.putExtra("GO_TO_TAB", getIntent().getStringExtra("GO_TO_TAB"));
            }
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // finish takes the splash off the back stack, so pressing back on the next screen does not
        // return here.
        finish();
    }

    public class LoadOrganizationTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            if (!Utility.isInternetConnected(SplashScreenActivity.this)) {
                return "no_internet";
            }
            String orgId = getString(R.string.org_id);
            // The org id from resources is stored app-wide before the request, so it is set even
            // when the request then fails; only a missing connection skips it.
            ApplicationLevel.getInstance().setOrgId(orgId);
            ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            Map<String, String> params = new HashMap<>();
            params.put("orgId", orgId);
            try {
                response = ApiClient.doGetRequest("organization/settings/get", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {
                // Only a 200 reply saves the settings, and its body is not checked for a rejected
                // session; any other status leaves the stored settings as they were.
                SessionUtility.getInstance(SplashScreenActivity.this).saveOrganizationInPrefs(response.getResponse());
                return "true";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("no_internet")) {
                Toast.makeText(SplashScreenActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
            } else if (!result.equals("true")) {
                Toast.makeText(SplashScreenActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
            }
            // Runs after every outcome, including no connection, so a failed load does not keep
            // the user on the splash.
            openNextScreen();
        }
    }
}
