/*
 * Checks StoreCourseDetailActivity as reached from a notification, from a web deep link and from a
 * COURSE_WEB_URL extra. It covers the title, the price, the package tabs and adding the product to
 * the library. add() taps the add button, idles, then looks the product id up in the stub server's
 * library for user u1, so each add is judged by what the server stored. After an add, goToLibrary
 * presses the dialog's positive button and returns the home intent with the tab extras it carries.
 * Some tests restart the server with edited data and point the galridex.api.url property at the
 * new one.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.Rows;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.adapters.NotificationAdapter;
import com.galridex.reader.adapters.StorePackageDetailViewPagerAdapter;
import com.galridex.reader.fragments.BookstorePackageDetailPageBookListFragment;
import com.galridex.reader.fragments.BookstorePackageDetailPageVideoListFragment;
import com.galridex.reader.fragments.StoreItemDescriptionFragment;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.stubs.ReaderServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs 17 and 23: the product screen, its package tabs and adding a product to the library. */
@RunWith(RobolectricTestRunner.class)
public class StoreCourseDetailActivityTest extends SignedInServerTest {

    private static StoreCourseDetailActivity open(Intent intent) {
        // Builds the screen from the given intent and idles so the product data has loaded before
        // any view is read.
        StoreCourseDetailActivity activity = Robolectric.buildActivity(StoreCourseDetailActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    private static String text(StoreCourseDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps "add to library" and returns the entry for id that the server keeps in Ann's library, or null. */
    private JSONObject add(StoreCourseDetailActivity activity, String id) throws Exception {
        activity.findViewById(R.id.add_to_library_button).performClick();
        AppTestSupport.idle();
        JSONArray library = server.library("u1");
        // A linear search that returns the first library entry whose id matches, or null when none
        // does. This lets a test tell a refused add from an accepted one.
        for (int i = 0; i < library.length(); i++) {
            if (library.getJSONObject(i).getString("id").equals(id)) return library.getJSONObject(i);
        }
        return null;
    }

    private static Intent goToLibrary(StoreCourseDetailActivity activity) {
        // Presses the positive button of the most recent alert dialog, so an add that shows no
        // dialog fails here with an exception. That button must finish this screen and open
        // HomeScreenActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    private static void storeAffiliate(String json) {
        // Writes the affiliate JSON straight into the session preferences. commit() writes
        // synchronously, so the next add already sees the new value.
        ApplicationLevel.getInstance().getSharedPreferences("galridex_session", Context.MODE_PRIVATE).edit()
                .putString("affiliate_json", json).commit();
    }

    @Test
    public void aCourseNotificationOpensTheFreePackageWithItsTabsAndAddsIt() throws Exception {
        // This test also opens the notification list, whose adapter keeps a static loading flag
        // that has to start cleared.
        NotificationAdapter.isLoading = false;
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        AppTestSupport.idle();
        // The sixth notification, at index 5, is the one expected to start this screen for the
        // Geometry Pack.
        Rows.row(Rows.showAll(notifications), 5).performClick();
        StoreCourseDetailActivity activity = open(shadowOf(notifications).getNextStartedActivity());

        assertEquals("Geometry Pack", text(activity, R.id.title_view));
        assertEquals("₹ 0", text(activity, R.id.price_view));
        StorePackageDetailViewPagerAdapter tabs =
                (StorePackageDetailViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
        // A package gets four tabs: a description tab for the package itself (type "packages", web
        // URL "geometry"), then "courses", "eBooks" and a video tab.
        assertEquals(4, tabs.getCount());
        assertEquals("Description", tabs.getPageTitle(0));
        assertEquals("Videos", tabs.getPageTitle(3));
        assertTrue(tabs.getItem(0) instanceof StoreItemDescriptionFragment);
        assertEquals("packages", tabs.getItem(0).getArguments().getString("ITEM_TYPE"));
        assertEquals("geometry", tabs.getItem(0).getArguments().getString("ITEM_WEB_URL"));
        assertTrue(tabs.getItem(1) instanceof BookstorePackageDetailPageBookListFragment);
        assertEquals("courses", tabs.getItem(1).getArguments().getString("ITEM_TYPE"));
        assertEquals("eBooks", tabs.getItem(2).getArguments().getString("ITEM_TYPE"));
        assertTrue(tabs.getItem(3) instanceof BookstorePackageDetailPageVideoListFragment);

        // Adding p2 stores an entry of type "package". The confirmation dialog formats its message
        // with "Package".
        assertEquals("package", add(activity, "p2").getString("type"));
        assertEquals(activity.getString(R.string.adding_item_to_library_msg, "Package"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Intent home = goToLibrary(activity);
        // After a package is added, home is asked to open "My eBooks" on its "All eBooks" sub-tab.
        // The library title joins the two with "›".
        assertEquals("My eBooks", home.getStringExtra("GO_TO_TAB"));
        assertEquals("All eBooks", home.getStringExtra("GO_TO_SUB_TAB"));
        HomeScreenActivity library = Robolectric.buildActivity(HomeScreenActivity.class, home).setup().get();
        assertEquals("My eBooks › All eBooks", ((TextView) library.findViewById(R.id.library_tab_title)).getText().toString());
    }

    @Test
    public void aDeepLinkOpensTheFreeCourseAndSignsInAgainBeforeAddingItWithItsCountryAndALiveAffiliateCode() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://learn.example/courses/study-skills"));
        // The deep link must resolve to this activity through the package manager, not only open
        // it when built directly.
        assertEquals(StoreCourseDetailActivity.class.getName(),
                ApplicationLevel.getInstance().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        StoreCourseDetailActivity activity = open(link);
        assertEquals("Study Skills", text(activity, R.id.title_view));
        // A single course shows no tabs, so the pager has no adapter.
        assertNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());

        SessionUtility session = SessionUtility.getInstance(activity);
        // With countryCodeRequired set, the stored course carries the country "IN".
        session.saveOrganizationInPrefs(session.getOrgResponseJson().put("countryCodeRequired", true).toString());
        // A "lifelong" affiliate code has no days or timestamp, and it is still sent with the add.
        storeAffiliate("{\"affCode\":\"LIFE1\",\"type\":\"lifelong\"}");
        // The stub server rejects this token. The add must sign in again, restoring "tok-ann", and
        // then still succeed.
        ApplicationLevel.getInstance().setSessionId("expired-token");
        JSONObject course = add(activity, "c3");
        assertEquals("tok-ann", ApplicationLevel.getInstance().getSessionId());
        assertEquals("course", course.getString("type"));
        assertEquals("IN", course.getString("country"));
        assertEquals("LIFE1", course.getString("affiliateCode"));

        // The code is 3 days old against a 2-day limit, so it has expired. The add goes through
        // without affiliateCode, and the stored affiliate JSON is emptied.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L;
        storeAffiliate("{\"affCode\":\"SHORT2\",\"days\":2,\"timeStamp\":" + threeDaysAgo + "}");
        assertFalse(add(activity, "c3").has("affiliateCode"));
        assertEquals("", session.getAffiliateJson());
        assertEquals(activity.getString(R.string.adding_item_to_library_msg, "Course"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("My Courses", goToLibrary(activity).getStringExtra("GO_TO_TAB"));
    }

    @Test
    public void aDeepLinkToAPackageShowsItsTabsAndAddsThePackage() throws Exception {
        // The same deep-link form can name a package. Then the four tabs appear and the add stores
        // a package.
        StoreCourseDetailActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://learn.example/courses/geometry")));
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("package", add(activity, "p2").getString("type"));
    }

    @Test
    public void aPricedUnboughtCourseIsRefusedAndOffersNoAddAndAnUnknownOneShowsTheError() throws Exception {
        // The screen is opened while the course is free, so its add button is shown.
        StoreCourseDetailActivity activity = open(new Intent().putExtra("COURSE_WEB_URL", "study-skills"));
        // The course is no longer free when the add reaches the server.
        server.stop();
        String data = new String(Files.readAllBytes(Paths.get("stubs", "server-data.json")), StandardCharsets.UTF_8);
        // Restarts the server with c3 priced at 99. The replace only changes anything if the data
        // file holds this exact text.
        server = ReaderServer.start(0, data.replace("\"price\": 0, \"mrp\": 0, \"pubProductId\": \"pp-c3\"",
                "\"price\": 99, \"mrp\": 99, \"pubProductId\": \"pp-c3\""));
        // The restarted server may listen at a different address, so the API property is set to
        // its url.
        System.setProperty("galridex.api.url", server.url());
        // The server refuses the now-priced course, so nothing reaches the library and the
        // add-error toast names "Course".
        assertNull(add(activity, "c3"));
        assertEquals(activity.getString(R.string.network_error_while_adding_item, "Course"), ShadowToast.getTextOfLatestToast());

        // Reopened against the new data, the course shows ₹ 99 and hides the add button.
        activity = open(new Intent().putExtra("COURSE_WEB_URL", "study-skills"));
        assertEquals("₹ 99", text(activity, R.id.price_view));
        assertEquals(View.GONE, activity.findViewById(R.id.add_to_library_button).getVisibility());

        // An unknown slug ends in the generic error toast.
        activity = open(new Intent().putExtra("COURSE_WEB_URL", "no-such-course"));
        assertEquals(activity.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
    }
}
