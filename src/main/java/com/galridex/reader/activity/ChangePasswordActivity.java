/*
 * Changes the password in two steps, confirmed by a one-time code. The change button checks that a
 * new password was typed, shows the code sheet and posts a send request. The sheet then reports
 * submit and resend back through OtpListener. Each request runs as an OtpTask, which writes the
 * server's message to the sheet held in mOtpSheet. onAttachFragment sets that field, so the sheet
 * must be attached before any answer arrives. A rejected token sends the user to login, a 403
 * hides resend, and a 200 on the change request stores the new password in the session.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galridex.learn.reader.R;
import com.galridex.reader.fragments.OTPBottomSheetDialog;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the password with a code: the new password is typed here, the server sends a code, and
 * OTPBottomSheetDialog takes it. Each answer of the server is shown on the sheet.
 */
public class ChangePasswordActivity extends AppCompatActivity implements OTPBottomSheetDialog.OtpListener {

    private EditText mPasswordEditText;
    /**
     * Set only by onAttachFragment; OtpTask.onPostExecute writes every status to it, so it must be
     * set before the first answer comes back.
     */
    private OTPBottomSheetDialog mOtpSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mPasswordEditText = findViewById(R.id.new_password_edittext);
        findViewById(R.id.change_password_button).setOnClickListener(view -> {
            // An empty password is refused with a toast, and then neither the sheet nor any
            // request is started.
            if (mPasswordEditText.getText().toString().isEmpty()) {
                Toast.makeText(this, getString(R.string.new_password_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            // onAttachFragment takes the sheet before the answer to this request arrives.
            new OTPBottomSheetDialog().show(getSupportFragmentManager(), "otp");
            new OtpTask("users/password/otp/send", new HashMap<>()).execute();
        });
    }

    /** Also for a sheet the fragment manager restores after a rotation. */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // Every fragment attached here is taken as the code sheet. The listener is set again on
        // each attach, so a sheet restored after a rotation reports to the new activity.
        mOtpSheet = (OTPBottomSheetDialog) fragment;
        mOtpSheet.setListener(this);
    }

    @Override
    public void onSubmitOtpClicked(String code) {
        // The change request sends the typed code and the password as the field reads at submit
        // time, not as it read when the code was sent.
        Map<String, String> params = new HashMap<>();
        params.put("otp", code);
        params.put("password", mPasswordEditText.getText().toString());
        new OtpTask("users/password/change", params).execute();
    }

    @Override
    public void onResendOtpClicked() {
        // Resend posts the same empty send request as the first send.
        new OtpTask("users/password/otp/send", new HashMap<>()).execute();
    }

    /**
     * Posts params to path off the main thread and hands the answer to the sheet. A password key
     * in params marks the request as a change request rather than a send.
     */
    private class OtpTask extends AsyncTask<Void, Void, ServiceResponse> {
        private final String path;
        private final Map<String, String> params;

        OtpTask(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        @Override
        protected ServiceResponse doInBackground(Void... voids) {
            try {
                return ApiClient.doPostRequest(path, params);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed connection becomes an empty body with Utility.NULL_STATUS_CODE, so
                // onPostExecute finds no JSON and shows the generic error.
                return new ServiceResponse("", Utility.NULL_STATUS_CODE);
            }
        }

        @Override
        protected void onPostExecute(ServiceResponse response) {
            // When the session token is rejected, the screen is replaced by login and nothing is
            // written to the sheet.
            if (response.getResponse().trim().equals("Auth token do not match")) {
                Utility.startLoginActivity(ChangePasswordActivity.this);
                finish();
                return;
            }
            try {
                // code sent, wrong code, password changed, or no more codes (403)
                mOtpSheet.updateOtpStatus(new JSONObject(response.getResponse()).getString("message"));
            } catch (JSONException e) {
                // Any body that is not JSON carrying a message, including the empty body of a
                // failed request, shows the generic error.
                mOtpSheet.updateOtpStatus(getString(R.string.somethingwentwrong));
            }
            // A 403 hides resend whatever the message was. A 200 counts as a finished change only
            // for the request that carried a password, never for a send.
            if (response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                mOtpSheet.hideResendButton();
            } else if (response.getStatusCode() == HttpURLConnection.HTTP_OK && params.containsKey("password")) {
                // A deep link signs in again with the stored password.
                SessionUtility session = SessionUtility.getInstance(ChangePasswordActivity.this);
                // The other stored details are read back and saved unchanged, so only the stored
                // password is replaced.
                HashMap<String, String> d = session.getUserDetails();
                session.saveLoginDetails(d.get("organisation_id"), d.get("user_id"), d.get("email"), params.get("password"), d.get("auth_token"));
            }
        }
    }
}
