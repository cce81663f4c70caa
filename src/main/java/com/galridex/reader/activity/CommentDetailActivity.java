package com.galridex.reader.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.learn.reader.R;

/**
 * Plain target: CourseDiscussionItemActivity opens it for a completed item with post_id,
 * item_type and comment_id; it shows the post id it was given.
 */
public class CommentDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        TextView textView = findViewById(R.id.comment_detail_text);
        textView.setText(getIntent().getStringExtra("post_id"));
    }
}
