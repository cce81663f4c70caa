package com.galridex.reader.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galridex.reader.Rows;
import com.galridex.reader.fragments.BlogContainerFragment;
import com.galridex.reader.fragments.StoreCourseHomeFragment;
import com.galridex.reader.fragments.StoreCoursesFragment;
import com.galridex.reader.fragments.StoreFragment;
import com.galridex.reader.fragments.StoreVideosFragment;
import com.galridex.reader.utility.SessionUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreHomeViewPagerAdapterTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Rows.activity();
    }

    private StoreHomeViewPagerAdapter adapter(String org, boolean clFlag, boolean hasBlogs, String theme) {
        SessionUtility.getInstance(activity).saveOrganizationInPrefs(org);
        return new StoreHomeViewPagerAdapter(activity.getSupportFragmentManager(), activity, clFlag, hasBlogs, theme);
    }

    private static List<String> titles(StoreHomeViewPagerAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        return titles;
    }

    private static String itemType(Fragment fragment) {
        return fragment.getArguments().getString("ITEM_TYPE");
    }

    @Test
    public void tabsFollowTheOrganisationAndEachOpensItsStoreFragment() {
        StoreHomeViewPagerAdapter adapter = adapter("{\"storeCourses\":true,\"storeEbooks\":true,\"storeAssessments\":true,"
                + "\"storeVideos\":true,\"storePackages\":true}", false, true, "FilterView");

        assertEquals(List.of("Courses", "Blogs", "eBooks", "Assessments", "Videos", "Packages"), titles(adapter));
        assertTrue(adapter.getItem(0) instanceof StoreCourseHomeFragment);
        assertEquals("courses", itemType(adapter.getItem(0)));
        assertTrue(adapter.getItem(1) instanceof BlogContainerFragment);
        assertEquals("eBooks", itemType(adapter.getItem(2)));
        assertEquals("assessments", itemType(adapter.getItem(3)));
        assertTrue(adapter.getItem(4) instanceof StoreVideosFragment);
        assertTrue(adapter.getItem(5) instanceof StoreFragment);
        assertEquals("packages", itemType(adapter.getItem(5)));
    }

    @Test
    public void blogsNeedCoursesAndOtherThemesGetTheCourseList() {
        assertEquals(List.of("eBooks"), titles(adapter("{\"storeEbooks\":true}", false, true, "filterview")));

        StoreHomeViewPagerAdapter courses = adapter("{\"storeCourses\":true}", false, false, "grid");
        assertEquals(List.of("Courses"), titles(courses));
        assertTrue(courses.getItem(0) instanceof StoreCoursesFragment);
        assertTrue(adapter("{\"storeCourses\":true}", false, false, null).getItem(0) instanceof StoreCoursesFragment);
    }

    @Test
    public void withTheClFlagPackagesDependOnTheCategoriesOnlyElseOnTheFlag() {
        assertEquals(List.of(), titles(adapter("{\"storePackages\":true}", true, false, "")));
        assertEquals(List.of("Packages"), titles(adapter("{\"storePackages\":false,\"upscPackagesCategories\":[]}", true, false, "")));
        assertEquals(List.of(), titles(adapter("{\"gatePackagesCategories\":[]}", false, false, "")));
    }
}
