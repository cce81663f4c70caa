/*
 * Bottom-sheet dialog in which the user types a report and submits it to a listener that the host
 * sets through setListener. A text watcher keeps the submit button enabled and coloured only while
 * the field has text. Submitting disables the button and passes the raw text to
 * ReportErrorListener.reportError; the host calls enableButton to allow another attempt. As with
 * the OTP sheet, the sheet is forced to expand after layout.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;

public class ReportAbuseBottomSheet extends BottomSheetDialogFragment {

    /**
     * Set by the host and read only when submit is clicked.
     */
    private ReportErrorListener mListener;

    public void setListener(ReportErrorListener listener) {
        mListener = listener;
    }

    public interface ReportErrorListener {
        void reportError(String str);
    }

    private EditText mEditText;
    private Button mSubmitButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies R.style.DialogStyle; setStyle takes effect only if called before the dialog is
        // created, which is why it is in onCreate.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report_abuse_bottom_sheet, container, false);
        mEditText = view.findViewById(R.id.report_abuse_edit_text);
        mSubmitButton = view.findViewById(R.id.submit_error_button);
        mSubmitButton.setText(ApplicationLevel.getInstance().getSpString(R.string.submit, "submit"));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit: non-empty text enables the button in the primary colour,
                // empty text disables it in gray. Before the first edit, the button's state comes
                // from the layout.
                if (mEditText.length() > 0) {
                    mSubmitButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                    mSubmitButton.setEnabled(true);
                } else {
                    mSubmitButton.setEnabled(false);
                    mSubmitButton.setTextColor(getResources().getColor(R.color.imgColorGray));
                }
            }
        });
        mSubmitButton.setOnClickListener(view1 -> {
            // Covers the case where the button is enabled while the field is empty, for example
            // after enableButton or from the layout's initial state; a toast asks for text.
            if (mEditText.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.report_error_alert), Toast.LENGTH_SHORT).show();
            } else {
                // The button stays disabled in a lighter colour until the host calls enableButton,
                // which blocks a second submit. The text is sent untrimmed, so text made only of
                // spaces passes.
                mSubmitButton.setTextColor(getResources().getColor(R.color.colorPrimaryLight));
                mSubmitButton.setEnabled(false);
                mListener.reportError(mEditText.getText().toString());
            }
        });
        return view;
    }

    /**
     * Re-enables the button regardless of whether the field currently has text.
     */
    public void enableButton() {
        mSubmitButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        mSubmitButton.setEnabled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Show the sheet fully expanded once it has been laid out
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(0);
            }
        });
    }
}
