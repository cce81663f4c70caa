package com.galridex.reader.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.learn.reader.R;

/**
 * Plain target: the discussions of a course item (COURSE_ID, ITEM_ID, ITEM_TITLE), opened by
 * CourseFileDownloaderActivity and CourseTocActivity2; it shows the item's title.
 */
public class CourseItemDiscussionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_item_discussion);
        TextView textView = findViewById(R.id.item_discussion_title);
        textView.setText(getIntent().getStringExtra("ITEM_TITLE"));
    }
}
