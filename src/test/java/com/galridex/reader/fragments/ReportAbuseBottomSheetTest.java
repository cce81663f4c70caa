package com.galridex.reader.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.learn.reader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportAbuseBottomSheetTest {

    private final List<String> reports = new ArrayList<>();
    private AppCompatActivity activity;
    private ReportAbuseBottomSheet sheet;
    private EditText text;
    private Button submit;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        sheet = new ReportAbuseBottomSheet();
        sheet.setListener(reports::add);
        sheet.show(activity.getSupportFragmentManager(), "report");
        shadowOf(getMainLooper()).idle();
        text = sheet.getView().findViewById(R.id.report_abuse_edit_text);
        submit = sheet.getView().findViewById(R.id.submit_error_button);
    }

    @Test
    public void sendsTheReportOnceAndCanBeEnabledAgain() {
        text.setText("Spam in the chat");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertFalse(submit.isEnabled());
        assertEquals(List.of("Spam in the chat"), reports);

        sheet.enableButton();
        assertTrue(submit.isEnabled());
    }

    @Test
    public void anEmptyReportIsRefusedWithAMessage() {
        text.setText("x");
        text.setText("");
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals(activity.getString(R.string.report_error_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(reports.isEmpty());
    }
}
