/*
 * Drives ProfileActivity under Robolectric against the stub server the superclass signs in to. It
 * checks the profile fields, the wallet balance, which rows hide for a given organisation and
 * user, which screen each row starts, and how the zoom fragment and Back work together. Every test
 * builds the activity through open, which passes the zoom choice as the IS_ZOOM extra and calls
 * AppTestSupport.idle before any view is read. The helpers below only read views, click them or
 * press Back, so a test's steps run in the order it lists them.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.fragments.ProfileFragment;
import com.galridex.reader.fragments.ProfileZoomFragment;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4 (profile) and job 5 (profile zoom and its two-step Back). */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends SignedInServerTest {


    @Before
    public void setUp() {
        // A static field is shared by every instance in the test JVM, so it is set back to false
        // here; otherwise a value left by one test would reach the next.
        ProfileActivity.flag = false;
    }

    /**
     * setup() takes the activity through create, start and resume. Passing true asks for the
     * zoomed picture from the start, and false asks for the plain profile.
     */
    private static ProfileActivity open(boolean zoom) {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("IS_ZOOM", zoom)).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a run of calls gives each click the
     * intent that click started, provided every earlier click started exactly one activity.
     */
    private static String opens(ProfileActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The fragment now held in content_frame is the one that Back and the avatar tap swap, so the
     * zoom tests compare against this.
     */
    private static Fragment shown(ProfileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String title(ProfileActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Idling after onBackPressed lets any fragment change that Back starts be applied before
     * shown() or title() is read.
     */
    private static void back(ProfileActivity activity) {
        activity.onBackPressed();
        AppTestSupport.idle();
    }

    @Test
    public void profileShowsTheUserAndWalletBalanceAndEachRowOpensItsScreen() {
        ProfileActivity activity = open(false);
        assertEquals("My Profile", title(activity));
        assertEquals("Ann", text(activity, R.id.my_profile_name));
        assertEquals("9876543210", text(activity, R.id.my_profile_phone));
        assertEquals("ann@example.com", text(activity, R.id.my_profile_email));
        assertEquals("Version 1.0", text(activity, R.id.version_label));
        // the closing balance of the latest wallet transaction: 50 + 100 - 30 + 80 - 20
        assertEquals("180 credits", text(activity, R.id.my_wallet_balance));
        // These five calls check each profile row against its target screen, one click and one
        // started intent at a time.
        assertEquals(RedeemCouponActivity.class.getName(), opens(activity, R.id.redeem_coupon_view));
        assertEquals(WalletTransactionsActivity.class.getName(), opens(activity, R.id.my_wallet_view));
        assertEquals(ChangePasswordActivity.class.getName(), opens(activity, R.id.profile_change_password_view));
        assertEquals(PurchaseHistoryActivity.class.getName(), opens(activity, R.id.purchase_history_view));
        assertEquals(MyWishListActivity.class.getName(), opens(activity, R.id.wishlist_container));
    }

    @Test
    public void noWalletSsoAndEmptyFieldsHideTheirRows() throws Exception {
        SessionUtility session = SessionUtility.getInstance(RuntimeEnvironment.getApplication());
        // Turns the wallet off and SSO on in the stored organisation. The test then expects the
        // wallet row, its separator and the change-password row to be GONE.
        session.saveOrganizationInPrefs(session.getOrgResponseJson().put("wallet", false).put("ssoEnabled", true).toString());
        session.saveUserInPrefs(new JSONObject().put("fname", "Ann").put("phone", "").put("email", "ann+org1@example.com").toString());
        ProfileActivity activity = open(false);
        assertEquals(View.GONE, activity.findViewById(R.id.my_wallet_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wallet_seperator).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.profile_change_password_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_profile_phone).getVisibility());
        assertEquals("ann@example.com", text(activity, R.id.my_profile_email));
    }

    @Test
    public void zoomOpensThePictureAndBackZoomsOutBeforeLeaving() {
        // Opened with IS_ZOOM true, the first fragment is ProfileZoomFragment and the bar reads
        // "Edit Profile".
        ProfileActivity activity = open(true);
        assertTrue(shown(activity) instanceof ProfileZoomFragment);
        assertEquals("Edit Profile", title(activity));

        // The first Back must not finish the activity. Instead it puts back the ProfileFragment
        // registered under the tag "Profile_Fragment" and restores the "My Profile" title.
        back(activity);
        assertFalse(activity.isFinishing());
        assertTrue(shown(activity) instanceof ProfileFragment);
        assertSame(shown(activity), activity.getSupportFragmentManager().findFragmentByTag("Profile_Fragment"));
        assertEquals("My Profile", title(activity));

        // The second Back, now on the profile itself, is the one that finishes the activity.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingTheAvatarZoomsAndBackReturnsToTheProfile() {
        ProfileActivity activity = open(false);
        // Tapping the avatar reaches the zoom fragment even when the activity was opened without
        // IS_ZOOM. Back from there returns to the profile and leaves the activity open.
        activity.findViewById(R.id.my_profile_pic).performClick();
        AppTestSupport.idle();
        assertTrue(shown(activity) instanceof ProfileZoomFragment);

        back(activity);
        assertTrue(shown(activity) instanceof ProfileFragment);
        assertFalse(activity.isFinishing());
    }
}
