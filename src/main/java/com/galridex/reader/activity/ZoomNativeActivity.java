package com.galridex.reader.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plain target: the screen the Zoom SDK shows a meeting in. ZoomLiveClassActivity sets these
 * fields before joining.
 */
public class ZoomNativeActivity extends AppCompatActivity {

    public static String mCourseId;
    public static String mItemId;
    public static boolean allowWaterMark;
    public static boolean isSample;
}
