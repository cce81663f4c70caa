/*
 * Plain target: only started by other screens; it has no behaviour of its own here.
 */
package com.galridex.reader.activity;

import androidx.appcompat.app.AppCompatActivity;

public class PostDetailActivity extends AppCompatActivity {
}
