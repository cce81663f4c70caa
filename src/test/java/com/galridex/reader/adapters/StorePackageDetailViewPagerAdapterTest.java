package com.galridex.reader.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.reader.Rows;
import com.galridex.reader.fragments.BookstorePackageDetailPageAssessmentListFragment;
import com.galridex.reader.fragments.BookstorePackageDetailPageBookListFragment;
import com.galridex.reader.fragments.BookstorePackageDetailPageVideoListFragment;
import com.galridex.reader.fragments.StoreItemDescriptionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorePackageDetailViewPagerAdapterTest {

    @Test
    public void eachTitleOpensItsListWithItsArguments() {
        AppCompatActivity activity = Rows.activity();
        ArrayList<String> titles = new ArrayList<>(List.of("Description", "Courses", "eBooks", "Assessments", "Videos", "Other"));
        StorePackageDetailViewPagerAdapter adapter =
                new StorePackageDetailViewPagerAdapter(activity.getSupportFragmentManager(), titles, activity, "https://x.example/p1");

        assertEquals(6, adapter.getCount());
        assertEquals("Videos", adapter.getPageTitle(4));
        assertTrue(adapter.getItem(0) instanceof StoreItemDescriptionFragment);
        Bundle description = adapter.getItem(0).getArguments();
        assertEquals("packages", description.getString("ITEM_TYPE"));
        assertEquals("https://x.example/p1", description.getString("ITEM_WEB_URL"));
        assertTrue(adapter.getItem(1) instanceof BookstorePackageDetailPageBookListFragment);
        assertEquals("courses", adapter.getItem(1).getArguments().getString("ITEM_TYPE"));
        assertTrue(adapter.getItem(2) instanceof BookstorePackageDetailPageBookListFragment);
        assertEquals("eBooks", adapter.getItem(2).getArguments().getString("ITEM_TYPE"));
        assertTrue(adapter.getItem(3) instanceof BookstorePackageDetailPageAssessmentListFragment);
        assertTrue(adapter.getItem(4) instanceof BookstorePackageDetailPageVideoListFragment);
        assertNull(adapter.getItem(5));
    }
}
