/*
 * Signs in with e-mail and password, then starts home as the only screen of a new task. The button
 * checks both fields, hides any earlier error and disables itself until LoginTask ends. The task
 * posts the credentials with device details and stores the answer's organisation, user and token
 * in both ApplicationLevel and the session. It then fetches the user record. Every failure comes
 * back as a message string, which onPostExecute shows below the form.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen: checks the e-mail and password with the server, stores the session and the user,
 * then opens the home screen. An empty field is refused without a request.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mEmailEditText, mPasswordEditText;
    private TextView mErrorTextView;
    private Button mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.login_title));
        }
        mEmailEditText = findViewById(R.id.login_email);
        mPasswordEditText = findViewById(R.id.login_password);
        mErrorTextView = findViewById(R.id.login_error);
        mLoginButton = findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(view -> {
            String email = mEmailEditText.getText().toString().trim();
            String password = mPasswordEditText.getText().toString();
            // The e-mail is trimmed before this check but the password is not, so a password made
            // only of spaces passes and is sent as typed.
            if (email.isEmpty() || password.isEmpty()) {
                showError(getString(R.string.login_empty_fields));
                return;
            }
            mErrorTextView.setVisibility(View.GONE);
            // Disabled so a second tap cannot start a second login; onPostExecute enables it again
            // on every result.
            mLoginButton.setEnabled(false);
            new LoginTask(email, password).execute();
        });
    }

    private void showError(String message) {
        mErrorTextView.setText(message);
        mErrorTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null on success, else the message to show.
     */
    public class LoginTask extends AsyncTask<Void, Void, String> {
        private final String email, password;

        LoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Offline mode is cleared before any request is made.
            Utility.offLineMode = false;
            ApplicationLevel mApp = ApplicationLevel.getInstance();
            SessionUtility session = SessionUtility.getInstance(LoginActivity.this);
            // The org id from resources is set before the request, and a successful answer
            // replaces it with the _id from the answer.
            mApp.setOrgId(getString(R.string.org_id));
            ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            Map<String, String> data = new HashMap<>();
            data.put("email", email);
            data.put("password", password);
            data.put("app", "android");
            data.put("deviceId", Utility.getDeviceId(mApp.getApplicationContext()));
            data.put("model", mApp.getDeviceName());
            data.put("osversion", mApp.getOsVersion());
            // pubId is sent only when the session holds a non-empty institute login id.
            if (session.getInstituteLoginPubId().length() > 0)
                data.put("pubId", session.getInstituteLoginPubId());
            try {
                response = ApiClient.doPostRequest("login", data);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            try {
                if (response.getStatusCode() != 200) {
                    // A non-200 answer shows the server's own message; a body without a message
                    // falls through to the generic one.
                    return new JSONObject(response.getResponse()).getString("message");
                }
                JSONObject jsObj = new JSONObject(response.getResponse());
                mApp.setOrgId(jsObj.getString("_id"));
                mApp.setUserId(jsObj.getString("userId"));
                mApp.setSessionId(jsObj.getString("authToken"));
                // Saved before the user fetch, so the session holds the new token even if that
                // fetch throws and the login reports an error.
                session.saveLoginDetails(jsObj.getString("_id"), jsObj.getString("userId"), email, password,
                        jsObj.getString("authToken"));
                data.clear();
                data.put("email", email);
                // The map is reused with only the e-mail in it. A non-200 answer to this fetch is
                // skipped, and the login still succeeds.
                response = ApiClient.doGetRequest("/user/get", data);
                if (response.getStatusCode() == 200) {
                    session.saveUserInPrefs(new JSONObject(response.getResponse()).toString());
                }
                return null;
            } catch (JSONException | IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            return getString(R.string.somethingwentwrong);
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            mLoginButton.setEnabled(true);
            if (error != null) {
                showError(error);
                return;
            }
            Intent intent = new Intent(LoginActivity.this, HomeScreenActivity.class);
            // Home starts as the only screen of a fresh task, so Back does not return to login.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
