/*
 * Tests a password change that is confirmed by a one-time code, starting from the profile screen's
 * button. The code sheet is a fragment tagged "otp", and tap() clicks inside it once it is
 * showing, otherwise on the activity. Each tap then waits for background work, so the status text
 * reflects the server's reply. Passwords are checked directly against the server's login, apart
 * from the app's session. One test covers a wrong code, a rebuilt activity and the right code; the
 * other covers an empty password and the limit on resending.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.utility.SessionUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Job 20: the password is changed with the code the server sent, through the OTP sheet. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends SignedInServerTest {

    private ActivityController<ChangePasswordActivity> controller;

    private void open(String password) {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.profile_change_password_view).performClick();
        // Builds the change-password screen from the exact intent the profile click started, so
        // the test depends on the extras the profile screen sends.
        controller = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
        ((EditText) controller.get().findViewById(R.id.new_password_edittext)).setText(password);
        tap(R.id.change_password_button);
    }

    private void tap(int id) {
        // Looks in the sheet first, because ids such as the resend and submit buttons are found
        // there once it is shown.
        View sheet = sheet();
        (sheet == null ? controller.get().findViewById(id) : sheet.findViewById(id)).performClick();
        AppTestSupport.idle();
    }

    private View sheet() {
        // Null until the first successful send shows the sheet.
        Fragment f = controller.get().getSupportFragmentManager().findFragmentByTag("otp");
        return f == null ? null : f.getView();
    }

    private String status() {
        return ((TextView) sheet().findViewById(R.id.otp_status_textview)).getText().toString();
    }

    private String submit(String code) {
        ((EditText) sheet().findViewById(R.id.otp_edittext)).setText(code);
        tap(R.id.submit_otp_button);
        return status();
    }

    /**
     * Returns only the server's status code, 200 when the password is accepted and 401 when it is
     * refused, and stores nothing in the session.
     */
    private static int login(String password) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("email", "ann@example.com");
        data.put("password", password);
        return ApiClient.doPostRequest("login", data).getStatusCode();
    }

    @Test
    public void theRightCodeChangesThePasswordAWrongOneIsRefused() throws Exception {
        open("newpass1");
        assertEquals("A code was sent", status());
        // After a wrong code the old password must still log in.
        assertEquals("Wrong code", submit(" 0 "));
        assertEquals(200, login("secret1"));

        // After the activity is recreated, the code sheet is looked up again, and the right code
        // must still work in it.
        controller.recreate();
        AppTestSupport.idle();
        // server.otp("u1") reads the code the server issued for Ann's user id, padded with spaces
        // like the wrong one.
        assertEquals("Password changed", submit(" " + server.otp("u1") + " "));
        assertEquals(401, login("secret1"));
        assertEquals(200, login("newpass1"));
        // The session's stored password must follow the change, not just the server's.
        assertEquals("newpass1", SessionUtility.getInstance(controller.get()).getUserDetails().get("password"));
    }

    @Test
    public void resendWorksUntilTheLimitAndAnEmptyPasswordIsRefused() {
        // An empty password must not show the sheet, only a toast.
        open("");
        assertNull(sheet());
        assertEquals(controller.get().getString(R.string.new_password_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) controller.get().findViewById(R.id.new_password_edittext)).setText("newpass1");
        tap(R.id.change_password_button);
        // Counting the first send, the first resend and the second resend both still send a code.
        tap(R.id.resend_otp_button);
        assertEquals(View.VISIBLE, sheet().findViewById(R.id.resend_otp_button).getVisibility());
        tap(R.id.resend_otp_button);
        assertEquals("A code was sent", status());
        tap(R.id.resend_otp_button);
        // A third resend is refused, and the button turns INVISIBLE rather than GONE.
        assertEquals("No more codes can be sent", status());
        assertEquals(View.INVISIBLE, sheet().findViewById(R.id.resend_otp_button).getVisibility());
    }
}
