package com.galridex.reader.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.activity.HomeScreenActivity;
import com.galridex.reader.entities.BookEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddProductToLibraryTest extends SignedInServerTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void add(String label, String id, boolean deepLink) {
        BookEntity item = new BookEntity();
        item.setBookId(id);
        new AddProductToLibrary(activity, deepLink, item, label).execute();
        AppTestSupport.idle();
    }

    /** The library entry the server keeps for id, or null. */
    private JSONObject entry(String id) throws Exception {
        JSONArray library = server.library("u1");
        for (int i = 0; i < library.length(); i++) {
            if (library.getJSONObject(i).getString("id").equals(id)) return library.getJSONObject(i);
        }
        return null;
    }

    private static void storeAffiliate(String json) {
        ApplicationLevel.getInstance().getSharedPreferences("galridex_session", Context.MODE_PRIVATE).edit()
                .putString("affiliate_json", json).commit();
    }

    @Test
    public void addsTheCourseThenTheDialogOpensMyCourses() throws Exception {
        add("addCourse", "c2", false);

        assertEquals("course", entry("c2").getString("type"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.adding_item_to_library_msg, "Course"),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("My Courses", home.getStringExtra("GO_TO_TAB"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownProductShowsTheErrorToast() throws Exception {
        add("addBook", "no-such-book", false);

        assertEquals(activity.getString(R.string.network_error_while_adding_item, "Book"), ShadowToast.getTextOfLatestToast());
        assertEquals(null, entry("no-such-book"));
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest instanceof ProgressDialog && !latest.isShowing());
    }

    @Test
    public void aCourseCarriesItsVariantAndALiveAffiliateCodeButNotAnExpiredOne() throws Exception {
        storeAffiliate("{\"affCode\":\"LIFE1\",\"type\":\"lifelong\"}");
        BookEntity variant = new BookEntity();
        variant.setBookId("c2");
        variant.setProductVariant(true);
        variant.setBookJsonObject("{\"pid\":\"pid-7\",\"vid\":\"vid-3\"}");
        new AddProductToLibrary(activity, false, variant, "addCourse").execute();
        AppTestSupport.idle();
        assertEquals("LIFE1", entry("c2").getString("affiliateCode"));
        assertEquals("pid-7", entry("c2").getString("pid"));
        assertEquals("vid-3", entry("c2").getString("vid"));

        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L;
        storeAffiliate("{\"affCode\":\"SHORT2\",\"days\":2,\"timeStamp\":" + threeDaysAgo + "}");
        add("addCourse", "c1", false);
        assertFalse(entry("c1").has("affiliateCode"));
        assertEquals("", SessionUtility.getInstance(activity).getAffiliateJson());
    }

    @Test
    public void aDeepLinkSignsInAgainBeforeAdding() throws Exception {
        ApplicationLevel.getInstance().setSessionId("expired-token");
        add("addVideo", "v1", true);

        assertEquals("tok-ann", ApplicationLevel.getInstance().getSessionId());
        assertEquals("video", entry("v1").getString("type"));
    }
}
