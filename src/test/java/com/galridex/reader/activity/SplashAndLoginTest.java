/*
 * Tests the launch screen and the login screen against a stub server that setUp starts and
 * tearDown stops around each test. Unlike the signed-in test classes, this one begins logged out.
 * Splash tests build SplashScreenActivity with an optional intent, then next() idles, checks the
 * splash is finishing and returns the intent it started. Login tests go through loginWith, which
 * types the email and password on a new LoginActivity and presses the button, then read either the
 * next started intent or the error view's text.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.stubs.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the launcher and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashAndLoginTest {

    /**
     * A new server is started for every test. Several tests stop it part way through so later
     * requests fail, and tearDown calls stop in every case.
     */
    private ReaderServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Asserts the splash has already finished before taking its started intent, so a splash that
     * opens the next screen but stays open fails here.
     */
    private static Intent next(SplashScreenActivity splash) {
        AppTestSupport.idle();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * A null intent stands for a plain launch with no extras.
     */
    private static SplashScreenActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    private static LoginActivity loginWith(String email, String password) {
        // Each call builds a new activity, so the error text read afterwards belongs only to this
        // attempt.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        AppTestSupport.idle();
        return activity;
    }

    private static String error(LoginActivity activity) {
        return ((TextView) activity.findViewById(R.id.login_error)).getText().toString();
    }

    @Test
    public void launcherLoadsTheOrganisationAndOpensLoginWhenLoggedOut() {
        SplashScreenActivity activity = splash(null);
        Intent next = next(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The organisation fetched at launch is stored in the session, where its name can be read
        // back by key.
        assertEquals("Galridex Learning", SessionUtility.getInstance(activity).getOrganizationInfoByString("name"));
    }

    @Test
    public void launcherOpensHomeWithTheTabWhenLoggedInAndGoesOnWithoutTheServer() throws Exception {
        AppTestSupport.login("ann@example.com", "secret1");
        // When a user is logged in, the GO_TO_TAB extra given to the splash is forwarded to
        // HomeScreenActivity unchanged.
        Intent next = next(splash(new Intent().putExtra("GO_TO_TAB", "Public Forum")));
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Public Forum", next.getStringExtra("GO_TO_TAB"));

        // With the server down, a logged-in launch still opens home but also shows the generic
        // error toast. No tab extra is set because this launch passed no intent.
        server.stop();
        SplashScreenActivity activity = splash(null);
        next = next(activity);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("GO_TO_TAB"));
        assertEquals(activity.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodLoginStoresTheSessionAndOpensHome() {
        LoginActivity activity = loginWith("ann@example.com", "secret1");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly NEW_TASK | CLEAR_TASK. Clearing the task removes the login
        // screen, so Back from home cannot return to it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
        SessionUtility session = SessionUtility.getInstance(activity);
        assertTrue(session.isLoggedIn());
        assertEquals("Ann", session.getUserInfoByStringKey("fname"));
        // A good login stores the user record, the password, the session token and the user id,
        // and each is checked here.
        assertEquals("secret1", session.getUserDetails().get("password"));
        assertEquals("tok-ann", ApplicationLevel.getInstance().getSessionId());
        assertEquals("u1", ApplicationLevel.getInstance().getSignedInUserId());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefusedWithAMessage() {
        LoginActivity activity = loginWith("ann@example.com", "wrong");
        assertEquals("Invalid email or password", error(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(SessionUtility.getInstance(activity).isLoggedIn());

        // No request is sent: with the server gone it would end in the failure message.
        server.stop();
        // A blank password or a blank email is refused with the empty-fields message.
        activity = loginWith("ann@example.com", "");
        assertEquals(activity.getString(R.string.login_empty_fields), error(activity));
        activity = loginWith("", "secret1");
        assertEquals(activity.getString(R.string.login_empty_fields), error(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Valid credentials with the server stopped produce the generic error message in the error
        // view, and no screen is opened.
        activity = loginWith("ann@example.com", "secret1");
        assertEquals(activity.getString(R.string.somethingwentwrong), error(activity));
    }
}
