/*
 * Hosts the user profile inside content_frame, choosing from the IS_ZOOM extra between a profile
 * display fragment and an editing fragment, and logs the screen to Firebase Analytics. Back
 * handling relies on the static flag. While the editing fragment is in the frame, the first back
 * press only asks it to zoom out and sets the flag; the next press clears the flag and runs the
 * default back. The toolbar home arrow goes through the same back path.
 */
package com.galridex.reader.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.fragments.ProfileFragment;
import com.galridex.reader.fragments.ProfileZoomFragment;

public class ProfileActivity extends AppCompatActivity {
    ApplicationLevel mApp;
    public FrameLayout mContentFrame;
    public static final String TAG = "ProfileActivity";
    public ProgressDialog progressDialog;
    /**
     * Static, so it is shared by every ProfileActivity instance and keeps its value after one
     * closes. True means the editing fragment has already been asked to zoom out.
     */
    public static boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mApp must be set before the toolbar title is applied, because the title is read through
        // mApp.getSpString.
        mApp = ApplicationLevel.getInstance();
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(mApp.getSpString(R.string.myprofile, "myprofile"));
        }

        /**
         * Read values sent from calling activity and show ProfileZoomFragment
         * for editing if IS_ZOOM is set,
         * otherwise show ProfileFragment to display data related to user.
         */
        Intent mIntent = getIntent();

        // False both when IS_ZOOM is absent and when it is present but set to false.
        final boolean mIsZoom = mIntent.hasExtra("IS_ZOOM")
                && mIntent.getBooleanExtra("IS_ZOOM", false);

        mContentFrame = findViewById(R.id.content_frame);


        //Opens Profile zoom fragment for editing.
        if (mIsZoom) {
            ProfileZoomFragment mProfileZoomFragment = new ProfileZoomFragment();

            FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            // Added without a tag, unlike the profile fragment, so onBackPressed finds it by its
            // container id instead.
            mFragmentTransaction.add(R.id.content_frame, mProfileZoomFragment);
            mFragmentTransaction.commit();
            // This edit title replaces the profile title that was set on the action bar above.
            getSupportActionBar().setTitle(getString(R.string.edit_profile));
        }
        else {
            //Open profile fragment.
            ProfileFragment mProfileFragment = new ProfileFragment();

            FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();

            // The Profile_Fragment tag lets other code look this fragment up with
            // findFragmentByTag.
            mFragmentTransaction.add(R.id.content_frame, mProfileFragment, "Profile_Fragment");
            mFragmentTransaction.commit();
        }

        FirebaseAnalytics mFirebaseAnalytics;
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bu = new Bundle();
        bu.putString(FirebaseAnalytics.Param.ITEM_NAME, "Profile Screen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, bu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routing the home arrow through onBackPressed gives it the same zoom-out step as the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //Checks if edit is pressed, then onback pressed collapses edit layout.
        Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Example: with the editing fragment shown and flag false, the first press calls zoomOut
        // and sets flag to true. The second press finds flag true, resets it to false and runs the
        // default back.
        if (!flag && mFragment instanceof ProfileZoomFragment) {
            flag = true;
            ((ProfileZoomFragment) mFragment).zoomOut();
        } else {
            flag = false;
            super.onBackPressed();
        }

    }
}
