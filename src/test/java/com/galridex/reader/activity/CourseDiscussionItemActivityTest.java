/*
 * Tests the discussion item screen opened from rows of the course contents, using the contents
 * screen's test helpers to get each row's intent. Row 1 is an item that is already done and row 0
 * is an item still open. The tests check the action button's text and where it leads, the previous
 * and next links, and that opening an item marks it viewed on the server. Started intents are read
 * through the contents activity's shadow.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galridex.learn.reader.R;
import com.galridex.reader.AppTestSupport;
import com.galridex.reader.SignedInServerTest;
import com.galridex.reader.network.ApiClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Job 9: a discussion item opened from the course contents. */
@RunWith(RobolectricTestRunner.class)
public class CourseDiscussionItemActivityTest extends SignedInServerTest {

    private CourseTocActivity2 toc;

    @Before
    public void setUp() {
        // One contents screen per test, shared by the open() calls.
        toc = CourseTocActivity2Test.toc(null).get();
    }

    private CourseDiscussionItemActivity open(int position) {
        // tap() returns the intent the contents screen would start for that row, so the item
        // screen gets the same extras.
        Intent intent = CourseTocActivity2Test.tap(toc, position);
        CourseDiscussionItemActivity activity = Robolectric.buildActivity(CourseDiscussionItemActivity.class, intent).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    @Test
    public void aCompletedItemShowsSeeYourPostOpensTheCommentAndPrevAndNextReachTheirItems() throws Exception {
        // Row 1 is a completed discussion item, so its button leads to the user's own post.
        CourseDiscussionItemActivity activity = open(1);
        Button button = activity.findViewById(R.id.discussion_action_button);
        assertEquals(activity.getString(R.string.see_your_post), button.getText().toString());
        button.performClick();
        Intent comment = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), comment.getComponent().getClassName());
        // The comment screen is addressed by post id and comment id, here "p2" and "cm2".
        assertEquals("p2", comment.getStringExtra("post_id"));
        assertEquals("cm2", comment.getStringExtra("comment_id"));
        // Reads the course items back from the server; index 1 matches row 1, and opening that
        // item must have set "viewed".
        JSONObject item = new JSONObject(ApiClient.doGetRequest("v1/courses/c1/items/get", new HashMap<>()).getResponse())
                .getJSONArray("data").getJSONObject(1);
        assertTrue(item.getBoolean("viewed"));

        activity.findViewById(R.id.prev_item_label).performClick();
        AppTestSupport.idle();
        // The previous link from row 1 asks for the item at INDEX "first".
        assertEquals("first", shadowOf(toc).getNextStartedActivity().getStringExtra("INDEX"));
        activity.findViewById(R.id.next_item_label).performClick();
        AppTestSupport.idle();
        // Moving to the next item finishes this screen and starts item "i3".
        assertTrue(activity.isFinishing());
        assertEquals("i3", shadowOf(toc).getNextStartedActivity().getStringExtra("ITEM_ID"));
    }

    @Test
    public void anOpenFirstItemHidesPrevRefusesNextAndRepliesThroughTheCourseDiscussions() {
        // Row 0 is the first item and has not been replied to yet.
        CourseDiscussionItemActivity activity = open(0);
        // The first item has no previous item, so the link is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.prev_item_label).getVisibility());
        assertEquals("Reply to the welcome post", ((TextView) activity.findViewById(R.id.discussion_message)).getText().toString());
        Button button = activity.findViewById(R.id.discussion_action_button);
        assertEquals(activity.getString(R.string.reply_to_a_discussion), button.getText().toString());

        activity.findViewById(R.id.next_item_label).performClick();
        AppTestSupport.idle();
        // Next is blocked until the user replies: only a toast is shown and no activity starts.
        assertEquals(activity.getString(R.string.reply_discussion_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(toc).getNextStartedActivity());

        button.performClick();
        AppTestSupport.idle();
        // Replying goes to the course's discussion list for item "i1", not to a single comment.
        Intent discussions = shadowOf(toc).getNextStartedActivity();
        assertEquals(CourseItemDiscussionActivity.class.getName(), discussions.getComponent().getClassName());
        assertEquals("i1", discussions.getStringExtra("ITEM_ID"));
    }
}
