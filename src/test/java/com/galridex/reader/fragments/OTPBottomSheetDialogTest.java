package com.galridex.reader.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.learn.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OTPBottomSheetDialogTest {

    private final List<String> calls = new ArrayList<>();

    private OTPBottomSheetDialog show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OTPBottomSheetDialog sheet = new OTPBottomSheetDialog();
        sheet.hideResendButton();
        sheet.setListener(new OTPBottomSheetDialog.OtpListener() {
            @Override
            public void onSubmitOtpClicked(String code) {
                calls.add("submit " + code);
            }

            @Override
            public void onResendOtpClicked() {
                calls.add("resend");
            }
        });
        sheet.show(activity.getSupportFragmentManager(), "otp");
        shadowOf(getMainLooper()).idle();
        return sheet;
    }

    @Test
    public void handsTheTrimmedCodeAndResendToTheListenerAndShowsTheStatus() {
        OTPBottomSheetDialog sheet = show();
        View view = sheet.getView();
        ((EditText) view.findViewById(R.id.otp_edittext)).setText("  4321 ");
        view.findViewById(R.id.submit_otp_button).performClick();
        view.findViewById(R.id.resend_otp_button).performClick();
        assertEquals(List.of("submit 4321", "resend"), calls);

        sheet.updateOtpStatus("Verified");
        TextView status = view.findViewById(R.id.otp_status_textview);
        assertEquals("Verified", status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.otp_progress_bar).getVisibility());
    }

    @Test
    public void anEmptyCodeIsPassedOnAndResendCanBeHiddenOnceShown() {
        OTPBottomSheetDialog sheet = show();
        View view = sheet.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.resend_otp_button).getVisibility());
        view.findViewById(R.id.submit_otp_button).performClick();
        sheet.hideResendButton();
        assertEquals(List.of("submit "), calls);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.resend_otp_button).getVisibility());
    }
}
