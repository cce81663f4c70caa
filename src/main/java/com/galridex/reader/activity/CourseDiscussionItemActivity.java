/*
 * Shows one discussion step of a course, either starting a discussion or replying to one, with its
 * instruction text, an action button and previous/next labels. Moving to another item or opening
 * the composer goes through openCourseItem, which sends an "OPEN_COURSE_ITEM" local broadcast with
 * the current item id and an action string; this screen then finishes. The item's completed flag
 * decides what the button does and whether "next" is allowed. On creation it also sends a
 * background GET for the item's discussion endpoint. Leaving by back sets a static refresh flag on
 * CourseTocActivity2.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galridex.learn.reader.R;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.util.HashMap;

public class CourseDiscussionItemActivity extends AppCompatActivity {

    /**
     * Item types are compared to this without regard to case; any other type is handled as a reply
     * discussion.
     */
    public static final String ITEM_TYPE_START_DISCUSSION = "startdiscussion";

    private Toolbar mToolbar;
    private TextView mNextItemView;
    private TextView mPrevItemView;
    private String mCourseId = "";
    /**
     * Holds "first" or "last" to hide one navigation label; any other non-null value keeps both
     * labels shown.
     */
    private String mItemIndexInToc = "";
    private CourseTocItem mItem;
    private SessionUtility mPrefs;
    private Button mDiscussionActionButton;
    private TextView mDiscussionMessageTextView;
    /**
     * Instruction HTML taken from the item; when it is null or empty, a built-in default is used
     * instead.
     */
    String htmlText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_discussion_item);

        mNextItemView = findViewById(R.id.next_item_label);
        mPrevItemView = findViewById(R.id.prev_item_label);
        View mViewSeperator = findViewById(R.id.view_seperator);
        mDiscussionMessageTextView = findViewById(R.id.discussion_message);
        mDiscussionActionButton = findViewById(R.id.discussion_action_button);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        Intent intent = getIntent();
        mPrefs = SessionUtility.getInstance(this);
        // The "ITEM" extra must be present, because its fields are read straight away without a
        // null check.
        mItem = (CourseTocItem) intent.getSerializableExtra("ITEM");
        htmlText = mItem.getPostInstruction();
        mCourseId = intent.getStringExtra("COURSE_ID");
        // "INDEX" must be supplied, since equals is called on it below.
        mItemIndexInToc = intent.getStringExtra("INDEX");
        getSupportActionBar().setTitle(mItem.getTitle());



        // For example, "first" hides the previous label and the separator, leaving only the next
        // label.
        if (mItemIndexInToc.equals("first")) {
            mPrevItemView.setVisibility(View.GONE);
            mViewSeperator.setVisibility(View.GONE);
        } else if (mItemIndexInToc.equals("last")) {
            mNextItemView.setVisibility(View.GONE);
            mViewSeperator.setVisibility(View.GONE);
        }

        // A completed item shows no message, and its button points to the user's own post or
        // comment.
        if (mItem.isCompleted()) {
            if (mItem.getType().equalsIgnoreCase(ITEM_TYPE_START_DISCUSSION)) {
                mDiscussionMessageTextView.setText("");
                mDiscussionActionButton.setText(getString(R.string.see_your_post));
            } else {
                mDiscussionMessageTextView.setText("");
                mDiscussionActionButton.setText(getString(R.string.see_your_comment));
            }
        } else {
            if (mItem.getType().equalsIgnoreCase(ITEM_TYPE_START_DISCUSSION)) {
                if(htmlText == null || htmlText.isEmpty()) {
                    htmlText = "<p>This activity requires you to start a discussion. The discussion must be related to course and can be in the form of a query, suggestion or general sharing of idea.</p></br><p>Here’s a sample to help you understand.</p><ol><li>a. Title: Welcome - Why are you here?</li><li>b. Description: As we start this course together, take a minute or two to answer the following questions:</li><ul class=\"unstyled\"><li>Why are you taking this course? What do you hope to get from this course?</li><li>Do you expect to have any specific changes in your classroom?</li></ul><li>c. Tag: Week 1 Activity</li></ol>";
                }
                // Html.fromHtml turns the tags into styled text for the TextView.
                mDiscussionMessageTextView.setText(Html.fromHtml(htmlText));
                mDiscussionActionButton.setText(getString(R.string.start_a_discussion));
            } else {
                if(htmlText == null || htmlText.isEmpty()) {
                    htmlText = getString(R.string.reply_to_discussion_alert);
                }
                mDiscussionMessageTextView.setText(Html.fromHtml(htmlText));
                mDiscussionActionButton.setText(getString(R.string.reply_to_a_discussion));
            }
        }

        mDiscussionActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Completed items open CommentDetailActivity with the post id, the type and the
                // comment id, so the user sees what they already wrote.
                if (mItem.isCompleted()) {
                    Intent intent = new Intent(CourseDiscussionItemActivity.this, CommentDetailActivity.class);
                    intent.putExtra("post_id", mItem.getPostId());
                    intent.putExtra("item_type", mItem.getType());
                    intent.putExtra("comment_id", mItem.getCommentId());
                    startActivity(intent);
                } else {
                    // Unfinished items ask the receiver to open the composer for this item.
                    // Finishing keeps this screen off the back stack.
                    if (mItem.getType().equalsIgnoreCase(ITEM_TYPE_START_DISCUSSION)) {
                        openCourseItem(mItem.getId(), "startdiscussion", false);
                        finish();
                    } else {
                        openCourseItem(mItem.getId(), "replydiscussion", false);
                        finish();
                    }
                }

            }
        });

        mNextItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next is allowed only after completion, and only this path sets ENABLE_NEXT_ITEM
                // to true. Otherwise a toast says which action is still needed.
                if (mItem.isCompleted()) {
                    openCourseItem(mItem.getId(), "next", true);
                    finish();
                } else {

                    String msg = (mItem.getType().equalsIgnoreCase(ITEM_TYPE_START_DISCUSSION)) ? getString(R.string.start_discussion_msg) : getString(R.string.reply_discussion_msg);
                    Toast.makeText(CourseDiscussionItemActivity.this, msg, Toast.LENGTH_LONG).show();

                }
            }
        });

        mPrevItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back to the previous item is allowed whatever the completion state.
                openCourseItem(mItem.getId(), "prev", false);
                finish();
            }
        });


        // Sent on every creation. The response is not read.
        updateCourseStatusInBackground();

    }
    /**
     * Sends the request inside the app's own process. A receiver registered for "OPEN_COURSE_ITEM"
     * decides which item to open from the current id and the action ("next", "prev",
     * "startdiscussion" or "replydiscussion").
     */
    private void openCourseItem(String currentItemId, String action, boolean isFromNext) {
        Intent intent = new Intent("OPEN_COURSE_ITEM");
        intent.putExtra("CURRENT_ITEM_ID", currentItemId);
        intent.putExtra("ACTION", action);
        intent.putExtra("ENABLE_NEXT_ITEM", isFromNext);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Sends the toolbar up button through onBackPressed, so the refresh flag is set on
                // both ways out.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Set refresh flag to true.
       CourseTocActivity2.sRefreshItemFlag = true;
        super.onBackPressed();
    }

    /**
     * Builds the path from the item type. For course "c1" and start-discussion item "i9" it is
     * "/courses/c1/startdiscussion/i9/get". Failures are only printed and nothing reaches the UI.
     */
    private void updateCourseStatusInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String urlString = "";
                HashMap<String, String> params = new HashMap<>();
                try {
                    if (mItem.getType().equalsIgnoreCase(ITEM_TYPE_START_DISCUSSION)) {
                        urlString = "/courses/" + mCourseId + "/startdiscussion/" + mItem.getId() + "/get";
                        ApiClient.doGetRequest(urlString, params);
                    } else{
                        urlString = "/courses/" + mCourseId + "/replydiscussion/" + mItem.getId() + "/get";
                        ApiClient.doGetRequest(urlString, params);
                    }


                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(null, null, null);
    }
}
