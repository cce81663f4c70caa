/*
 * Loads the picture into one ImageView with Glide, falling back to the avatar drawable when
 * loading fails; zoomOut undoes the zoom by swapping a fresh ProfileFragment back in and restoring
 * the title.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.utility.GlideApp;
import com.galridex.reader.utility.SessionUtility;

/**
 * Shows the user's profile picture large. zoomOut() puts the profile back in content_frame.
 */
public class ProfileZoomFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_zoom_fragment, container, false);
        ImageView profilePic = view.findViewById(R.id.profile_zoom_image);
        // profilePicVersion from the session goes into the v query parameter, so a new version
        // value gives a new URL and Glide fetches the new picture instead of the cached one.
        SessionUtility session = SessionUtility.getInstance(getActivity());
        // Same URL as the thumbnail in ProfileFragment, so Glide can reuse the cached picture.
        String url = "https://reader.example/readerapi/profile/" + ApplicationLevel.getInstance().getSignedInUserId()
                + "/thumb?&v=" + session.getUserInfoByStringKey("profilePicVersion");
        // Glide ties the request to this fragment's lifecycle, so it stops when the fragment is
        // destroyed.
        GlideApp.with(this).load(url).error(R.drawable.avatar).into(profilePic);
        return view;
    }

    public void zoomOut() {
        // A new ProfileFragment is created each time; commit() runs the swap later, after the
        // title below is already set.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new ProfileFragment(), "Profile_Fragment")
                .commit();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(ApplicationLevel.getInstance().getSpString(R.string.myprofile, "myprofile"));
        }
    }
}
