/*
 * Bottom-sheet dialog that collects a one-time code and passes the user's actions to a listener
 * supplied by the host. onCreateView inflates the layout, keeps the status text, input, progress
 * bar and resend button, and wires both buttons to the listener; onViewCreated forces the sheet
 * open after layout. The host must call setListener before either button is tapped, then may call
 * updateOtpStatus to show a message instead of the progress bar, or hideResendButton.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;

public class OTPBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Receives submit and resend clicks; set through setListener and read only when a button is
     * clicked.
     */
    private OtpListener mListener;
    private EditText mOtpEditText;
    private ProgressBar mOtpProgressBar;
    private TextView mOtpStatusTextView;
    private Button mResendOtpButton;
    /**
     * Callbacks the host implements; onSubmitOtpClicked receives the entered code with surrounding
     * whitespace removed.
     */
    public interface OtpListener {
        void onSubmitOtpClicked(String code);
        void onResendOtpClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.otp_bottom_sheet_dialog, container, false);
        mOtpStatusTextView = view.findViewById(R.id.otp_status_textview);
        mOtpEditText = view.findViewById(R.id.otp_edittext);
        mOtpProgressBar = view.findViewById(R.id.otp_progress_bar);
        mResendOtpButton = view.findViewById(R.id.resend_otp_button);
        Button mSubmitOtpButton = view.findViewById(R.id.submit_otp_button);
        mSubmitOtpButton.setText(ApplicationLevel.getInstance().getSpString(R.string.submit, "submit"));
        mResendOtpButton.setOnClickListener(view1 -> mListener.onResendOtpClicked());
        // The code is trimmed, so "  1234 " is submitted as "1234"; an empty field submits an
        // empty string, as nothing is checked here.
        mSubmitOtpButton.setOnClickListener(view12 -> mListener.onSubmitOtpClicked(mOtpEditText.getText().toString().trim()));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Show the sheet fully expanded once it has been laid out
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setPeekHeight(0);
        });
    }

    /**
     * Swaps the loading indicator for a message: the status text is shown and the progress bar is
     * set to GONE, so it no longer takes up space.
     */
    public void updateOtpStatus(String status) {
        mOtpStatusTextView.setText(status);
        mOtpStatusTextView.setVisibility(View.VISIBLE);
        mOtpProgressBar.setVisibility(View.GONE);
    }

    public void setListener(OtpListener listener) {
        mListener = listener;
    }

    /**
     * The null check lets this be called before onCreateView has run; INVISIBLE keeps the button's
     * space, so the layout does not shift.
     */
    public void hideResendButton() {
        if (mResendOtpButton != null)
            mResendOtpButton.setVisibility(View.INVISIBLE);
    }
}
