/*
 * Maps a list of tab titles supplied by the caller for a package detail screen onto fragments;
 * that list also gives the page count and the labels. Courses and eBooks share one book-list
 * fragment and are told apart by the ITEM_TYPE argument. The description tab also receives the
 * package web URL.
 */
package com.galridex.reader.adapters;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.learn.reader.R;
import com.galridex.reader.fragments.BookstorePackageDetailPageAssessmentListFragment;
import com.galridex.reader.fragments.BookstorePackageDetailPageBookListFragment;
import com.galridex.reader.fragments.BookstorePackageDetailPageVideoListFragment;
import com.galridex.reader.fragments.StoreItemDescriptionFragment;

import java.util.ArrayList;

public class StorePackageDetailViewPagerAdapter extends FragmentPagerAdapter {

    private String packageWebUrl;
    private ArrayList<String> TITLES;
    private Activity mActivity;

    /**
     * The caller's list object is stored as given, so every later count and title lookup reads
     * that same list.
     */
    public StorePackageDetailViewPagerAdapter(FragmentManager fm, ArrayList<String> titles,  Activity activity, String webUrl) {
        super(fm);
        this.mActivity = activity;
        this.packageWebUrl = webUrl;
        this.TITLES = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        // Titles are compared with string resources fetched from the activity, so the caller must
        // build the list from those same resources.
        if (TITLES.get(position).equals(mActivity.getString(R.string.courses))) {
            f = new BookstorePackageDetailPageBookListFragment();
            Bundle b = new Bundle();
            b.putString("ITEM_TYPE", "courses");
            f.setArguments(b);
        } else if (TITLES.get(position).equals(mActivity.getString(R.string.ebooks))) {
            f = new BookstorePackageDetailPageBookListFragment();
            Bundle b = new Bundle();
            b.putString("ITEM_TYPE", "eBooks");
            f.setArguments(b);
        } else if (TITLES.get(position).equals(mActivity.getString(R.string.STORE_ASSESSMENTS_TAB))) {
            f = new BookstorePackageDetailPageAssessmentListFragment();
        } else if (TITLES.get(position).equals(mActivity.getString(R.string.videos))) {
            f = new BookstorePackageDetailPageVideoListFragment();
        } else if (TITLES.get(position).equals(mActivity.getString(R.string.coursedescription))) {
            f = new StoreItemDescriptionFragment();
            Bundle b = new Bundle();
            b.putString("ITEM_TYPE", "packages");
            b.putString("ITEM_WEB_URL", packageWebUrl);
            f.setArguments(b);
        }

        // A title that matches none of the five strings leaves f null, and null is returned.
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES.get(position);
    }

    @Override
    public int getCount() {
        return TITLES.size();
    }
}
