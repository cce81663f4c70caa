/*
 * Plain target standing in for a payment gateway: billing is not rebuilt. It only says that
 * payment is not available and never reports a payment as made.
 */
package com.galridex.reader.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.learn.reader.R;

public class PayuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_unavailable);
    }
}
