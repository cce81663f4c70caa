/*
 * Builds the tab list for a store screen's view pager and turns each tab back into a fragment. The
 * constructor runs initializeTitles once, which fills TITLES from session organization flags and
 * the constructor's booleans. getCount, getPageTitle and getItem all read that list. getItem
 * recognises a tab only by comparing its title with the same localized string resources, so the
 * two methods must stay in step when a tab is added or renamed.
 */
package com.galridex.reader.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galridex.learn.reader.R;
import com.galridex.reader.fragments.BlogContainerFragment;
import com.galridex.reader.fragments.StoreCourseHomeFragment;
import com.galridex.reader.fragments.StoreCoursesFragment;
import com.galridex.reader.fragments.StoreFragment;
import com.galridex.reader.fragments.StoreVideosFragment;
import com.galridex.reader.utility.SessionUtility;

import java.util.ArrayList;

public class StoreHomeViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> TITLES;
    private SessionUtility mPrefs;
    private Context mContext;
    /**
     * The constructor overwrites this default with whatever theme it is given, so it can still be
     * null; getItem checks for null before comparing.
     */
    private String mStoreTheme = "";
    private boolean clFlag;
    private boolean hasBlogs;

    /**
     * TITLES is complete before the constructor returns, so the pager can ask for its count right
     * away.
     */
    public StoreHomeViewPagerAdapter(FragmentManager fm, Activity context, boolean clFlag, boolean hasBlogs, String storeTheme) {
        super(fm);
        this.mContext = context;
        this.clFlag = clFlag;
        this.hasBlogs = hasBlogs;
        this.mStoreTheme = storeTheme;
        mPrefs = SessionUtility.getInstance(mContext);
        initializeTitles();
    }

    @Override
    public Fragment getItem(int position) {
        // Tabs are matched by their title text, not their position, so reordering titles in
        // initializeTitles needs no change here.
        if (TITLES.get(position).equals(mContext.getString(R.string.courses))) {
            Fragment f;
            // "filterview" is matched ignoring case, so "FilterView" also gets the home fragment.
            // Any other theme, including null or the empty default, gets the plain course list.
            if (mStoreTheme != null && mStoreTheme.equalsIgnoreCase("filterview")) {
                f = new StoreCourseHomeFragment();
            } else {
                f = new StoreCoursesFragment();
            }
            Bundle b = new Bundle();
            b.putString("ITEM_TYPE", "courses");
            f.setArguments(b);
            return f;
        } else if (TITLES.get(position).equals(mContext.getString(R.string.ebooks))) {
            StoreFragment f = new StoreFragment();
            Bundle b = new Bundle();
            b.putString("ITEM_TYPE", "eBooks");
            f.setArguments(b);
            return f;
        } else if (TITLES.get(position).equals(mContext.getString(R.string.STORE_ASSESSMENTS_TAB))) {
            StoreFragment f = new StoreFragment();
            Bundle b = new Bundle();
            b.putString("ITEM_TYPE", "assessments");
            f.setArguments(b);
            return f;
        } else if (TITLES.get(position).equals(mContext.getString(R.string.videos))) {
            return new StoreVideosFragment();
        } else if (TITLES.get(position).equals(mContext.getString(R.string.packages))) {
            StoreFragment f = new StoreFragment();
            Bundle b = new Bundle();
            b.putString("ITEM_TYPE", "packages");
            f.setArguments(b);
            return f;
        } else if (TITLES.get(position).equals(mContext.getString(R.string.BLOGS_TAB))) {
            return new BlogContainerFragment();
        } else {
            // Reached only when a title matches none of the branches above. Every title that
            // initializeTitles can add has a branch.
            return null;
        }
    }

    @Override
    public int getCount() {
        return TITLES.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES.get(position);
    }

    /**
     * Tab order is fixed: Courses, Blogs, eBooks, Assessments, Videos, Packages. Each tab is
     * included or skipped on its own.
     */
    private void initializeTitles() {
        TITLES = new ArrayList<>();
        // Blogs can appear only when Courses does, and then directly after it. For example, with
        // hasStoreCourses false and hasBlogs true, no Blogs tab is added.
        if (mPrefs.hasStoreCourses()) {
            TITLES.add(mContext.getString(R.string.courses));
            if (hasBlogs) {
                TITLES.add(mContext.getString(R.string.BLOGS_TAB));
            }
        }

        if (mPrefs.getBooleanFromOrgByTag("storeEbooks")) {
            TITLES.add(mContext.getString(R.string.ebooks));
        }

        if (mPrefs.getBooleanFromOrgByTag("storeAssessments")) {
            TITLES.add(mContext.getString(R.string.STORE_ASSESSMENTS_TAB));
        }

        if (mPrefs.getBooleanFromOrgByTag("storeVideos")) {
            TITLES.add(mContext.getString(R.string.videos));
        }

        // With clFlag set, Packages depends only on the organization value containing either
        // category key as a substring. For example, clFlag true and an organization value
        // containing "upscPackagesCategories" adds the tab even if storePackages is false. Without
        // clFlag, only the storePackages flag decides.
        if (clFlag) {
            if (mPrefs.getOrganization().contains("gatePackagesCategories") || mPrefs.getOrganization().contains("upscPackagesCategories")) {
                TITLES.add(mContext.getString(R.string.packages));
            }
        } else {
            if (mPrefs.getBooleanFromOrgByTag("storePackages")) {
                TITLES.add(mContext.getString(R.string.packages));
            }
        }
    }
}
