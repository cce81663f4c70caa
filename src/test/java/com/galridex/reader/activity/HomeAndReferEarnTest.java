/*
 * Checks the home screen against the inherited stub server. It covers which library tab is shown,
 * where the profile, notifications and refer-and-earn buttons lead, and which store tabs are
 * built. Organisation and user settings are changed by editing the JSON that SessionUtility
 * returns and saving it back to preferences, and a new HomeScreenActivity is built after each
 * save. Helpers read the store ViewPager's FragmentPagerAdapter for tab titles, fragment classes
 * and ITEM_TYPE arguments. The refer-and-earn helper returns both the shared text and the terms
 * HTML.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.fragments.BlogContainerFragment;
import com.galridex.reader.fragments.OffersFragment;
import com.galridex.reader.fragments.StoreCourseHomeFragment;
import com.galridex.reader.fragments.StoreCoursesFragment;
import com.galridex.reader.fragments.StoreFragment;
import com.galridex.reader.fragments.StoreVideosFragment;
import com.galridex.reader.utility.SessionUtility;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 3 (home screen), job 16 (store tabs on home) and job 21 (refer and earn, hosted by home). */
@RunWith(RobolectricTestRunner.class)
public class HomeAndReferEarnTest extends SignedInServerTest {

    /**
     * Accepts a null intent. In that case no tab is requested, and the organisation's default tab
     * applies.
     */
    private static HomeScreenActivity home(Intent intent) {
        HomeScreenActivity activity = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    /**
     * Clicks the button, idles, and returns the class name of the started screen. It throws a
     * NullPointerException if nothing was started.
     */
    private static String opened(HomeScreenActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        AppTestSupport.idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens refer and earn, taps share and returns {shared text, terms html}. */
    private static String[] referAndEarn(HomeScreenActivity activity) {
        // The refer button swaps OffersFragment into home_content instead of starting a new
        // activity.
        activity.findViewById(R.id.home_refer_earn_button).performClick();
        AppTestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.home_content) instanceof OffersFragment);
        // more_options_button is the share action. It starts an ACTION_SEND intent whose
        // EXTRA_TEXT is the referral message.
        activity.findViewById(R.id.more_options_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        WebView terms = activity.findViewById(R.id.webview);
        // The terms are the data last passed to loadDataWithBaseURL on the screen's WebView.
        return new String[]{share.getStringExtra(Intent.EXTRA_TEXT), shadowOf(terms).getLastLoadDataWithBaseURL().data};
    }

    @Test
    public void homeShowsTheTabAndOpensProfileNotificationsAndReferAndEarn() {
        // GO_TO_TAB picks the library tab by its title.
        HomeScreenActivity activity = home(new Intent().putExtra("GO_TO_TAB", "My Videos"));
        assertEquals("My Videos", ((TextView) activity.findViewById(R.id.library_tab_title)).getText().toString());
        assertEquals(ProfileActivity.class.getName(), opened(activity, R.id.home_profile_button));
        assertEquals(NotificationActivity.class.getName(), opened(activity, R.id.home_notifications_button));
        referAndEarn(activity);
        // Home's title follows the fragment it is hosting.
        assertEquals("Refer & Earn", activity.getTitle().toString());
    }

    private static FragmentPagerAdapter storeTabs(HomeScreenActivity activity) {
        return (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
    }

    private static List<String> titles(FragmentPagerAdapter tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) titles.add(tabs.getPageTitle(i).toString());
        return titles;
    }

    private static String itemType(FragmentPagerAdapter tabs, int position) {
        // Reads the ITEM_TYPE argument that the adapter gave the fragment at this position.
        return tabs.getItem(position).getArguments().getString("ITEM_TYPE");
    }

    /** Job 16: the store tabs follow the organisation's settings, its two flags and its theme. */
    @Test
    public void homeShowsTheStoreTabsOfTheOrganisationEachWithItsFragment() throws Exception {
        HomeScreenActivity activity = home(null);
        FragmentPagerAdapter tabs = storeTabs(activity);
        // With the stub organisation's settings, all six store tabs appear in this order.
        assertEquals(List.of("Courses", "Blogs", "eBooks", "Assessments", "Videos", "Packages"), titles(tabs));
        assertEquals("Blogs", ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).getText().toString());
        // Courses, Blogs and Videos each have their own fragment class. Packages uses
        // StoreFragment and is told apart by its ITEM_TYPE, as eBooks and Assessments are.
        assertTrue(tabs.getItem(0) instanceof StoreCourseHomeFragment);
        assertEquals("courses", itemType(tabs, 0));
        assertTrue(tabs.getItem(1) instanceof BlogContainerFragment);
        assertEquals("eBooks", itemType(tabs, 2));
        assertEquals("assessments", itemType(tabs, 3));
        assertTrue(tabs.getItem(4) instanceof StoreVideosFragment);
        assertTrue(tabs.getItem(5) instanceof StoreFragment);
        assertEquals("packages", itemType(tabs, 5));

        // Blogs need courses; with clFlag, Packages need a package category whatever storePackages says.
        SessionUtility session = SessionUtility.getInstance(activity);
        // Here Courses, Videos and Blogs are removed by the two flags, and Packages is removed
        // under clFlag, which leaves only eBooks and Assessments.
        session.saveOrganizationInPrefs(session.getOrgResponseJson().put("storeCourses", false).put("storeVideos", false)
                .put("clFlag", true).toString());
        assertEquals(List.of("eBooks", "Assessments"), titles(storeTabs(home(null))));
        // Courses is back, the theme is grid, and upscPackagesCategories is present. Packages
        // returns even though the array is empty, Blogs returns with Courses, and Videos is still
        // absent.
        session.saveOrganizationInPrefs(session.getOrgResponseJson().put("storeCourses", true).put("storeTheme", "grid")
                .put("upscPackagesCategories", new JSONArray()).toString());
        tabs = storeTabs(home(null));
        assertEquals(List.of("Courses", "Blogs", "eBooks", "Assessments", "Packages"), titles(tabs));
        // The grid theme switches the Courses tab from StoreCourseHomeFragment to
        // StoreCoursesFragment.
        assertTrue(tabs.getItem(0) instanceof StoreCoursesFragment);
    }

    @Test
    public void withoutATabHomeShowsTheOrganisationsDefaultTab() throws Exception {
        SessionUtility session = SessionUtility.getInstance(RuntimeEnvironment.getApplication());
        // With no GO_TO_TAB extra, the library tab title comes from the organisation's
        // defaultLibraryTab.
        session.saveOrganizationInPrefs(session.getOrgResponseJson().put("defaultLibraryTab", "My eBooks").toString());
        HomeScreenActivity activity = home(null);
        assertEquals("My eBooks", ((TextView) activity.findViewById(R.id.library_tab_title)).getText().toString());
    }

    @Test
    public void referAndEarnShowsTheCodeSharesTheRewardsAndRendersTheTerms() {
        HomeScreenActivity activity = home(null);
        String[] shared = referAndEarn(activity);
        // The code shown is the signed-in user's referCode.
        assertEquals("ANN50", ((TextView) activity.findViewById(R.id.refral_code)).getText().toString());
        // The message names both rewards, 50 for sign-up and 100 for the first purchase, and ends
        // with the user's referral link from the stub data.
        assertEquals("Hi! Use my refer code ANN50 to download Galridex Reader app. You will get 50 credits on sign-up"
                + " and 100 credits on first successful purchase. App download link - https://learn.example/r/ANN50", shared[0]);
        // The terms are checked piece by piece. The first assertion prints the whole HTML if it
        // fails.
        assertTrue(shared[1], shared[1].contains("You can refer <b>MAXIMUM 10</b> friends."));
        assertTrue(shared[1].contains("<b>Once your friend sign-up:</b>You get <b>50</b> credits.Your friend gets <b>50</b> credits.</li>"));
        assertTrue(shared[1].contains("<b>Once your friend makes first transaction:</b>You get <b>100</b> credits."));
        // The stub wallet settings give each credit a value of 0.5 rupees.
        assertTrue(shared[1].contains("<b>1 credits = ₹0.5</b>"));
    }

    @Test
    public void rewardsLeftOutOfTheOrganisationAreLeftOutOfTheTextAndTerms() throws Exception {
        SessionUtility session = SessionUtility.getInstance(RuntimeEnvironment.getApplication());
        // creditsAlias renames credits to coins throughout. A sign-up reward of "0" for the
        // referrer and an empty value for the referee counts as no reward, so the sign-up sentence
        // and the sign-up terms line both disappear.
        JSONObject org = session.getOrgResponseJson().put("creditsAlias", "coins");
        org.getJSONObject("referEarnSettings").put("newSignup", new JSONObject("{\"referrer\":\"0\",\"referee\":\"\"}"));
        // When the credit value is given only in USD, the terms show ₹1.0 per coin.
        org.put("walletSettings", new JSONObject("{\"creditValue\":{\"USD\":2}}"));
        session.saveOrganizationInPrefs(org.toString());
        // A user with only a referCode, and no referral link, gets the Play Store page for the
        // app's package in the message.
        session.saveUserInPrefs(new JSONObject().put("referCode", "ANN50").toString());

        String[] shared = referAndEarn(home(null));
        assertEquals("Hi! Use my refer code ANN50 to download Galridex Reader app. You will get 100 coins on first"
                + " successful purchase. App download link - https://play.google.com/store/apps/details?id=com.galridex.learn.reader",
                shared[0]);
        assertFalse(shared[1].contains("sign-up"));
        assertTrue(shared[1].contains("<b>1 coins = ₹1.0</b>"));
    }
}
