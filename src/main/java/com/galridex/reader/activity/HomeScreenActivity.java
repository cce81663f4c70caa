/*
 * Builds the home screen from the launch intent and the stored organisation settings. The header
 * text names the library tab, joined with the sub-tab when one was given. The pager's tabs depend
 * on three settings read once at creation, and the tab strip follows whatever page the pager
 * shows. The four toolbar buttons start screens, except refer-and-earn, which swaps a fragment
 * into home_content.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.galridex.learn.reader.R;
import com.galridex.reader.adapters.StoreHomeViewPagerAdapter;
import com.galridex.reader.fragments.OffersFragment;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;
import com.google.android.material.tabs.TabLayout;

/**
 * Home screen: shows the library tab named by GO_TO_TAB and GO_TO_SUB_TAB (else the default tab)
 * and the store tabs (StoreHomeViewPagerAdapter, from the organisation settings), and opens the
 * profile, the notifications, the transactions and refer-and-earn (OffersFragment, hosted in
 * home_content).
 */
public class HomeScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String tab = getIntent().getStringExtra("GO_TO_TAB");
        // Only a missing GO_TO_TAB falls back to the default tab; an empty string is kept as
        // given.
        if (tab == null) {
            tab = Utility.getDefaultLibraryTab(this);
        }
        String subTab = getIntent().getStringExtra("GO_TO_SUB_TAB");
        ((TextView) findViewById(R.id.library_tab_title)).setText(subTab == null ? tab : tab + " › " + subTab);
        SessionUtility session = SessionUtility.getInstance(this);
        ViewPager viewPager = findViewById(R.id.view_pager);
        // clFlag, hasBlogs and storeTheme are read once here, so changes to these settings show
        // only on a newly created screen.
        viewPager.setAdapter(new StoreHomeViewPagerAdapter(getSupportFragmentManager(), this, session.getBooleanFromOrgByTag("clFlag"),
                session.getBooleanFromOrgByTag("hasBlogs"), session.getOrganizationInfoByString("storeTheme")));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        findViewById(R.id.home_profile_button).setOnClickListener(view ->
                startActivity(new Intent(this, ProfileActivity.class)));
        findViewById(R.id.home_notifications_button).setOnClickListener(view ->
                startActivity(new Intent(this, NotificationActivity.class)));
        findViewById(R.id.home_transactions_button).setOnClickListener(view ->
                startActivity(new Intent(this, TransactionsActivity.class)));
        // The offers fragment replaces whatever home_content holds and goes on the back stack, so
        // Back brings back the earlier content. Each press adds another back-stack entry.
        findViewById(R.id.home_refer_earn_button).setOnClickListener(view ->
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.home_content, new OffersFragment())
                        .addToBackStack(null)
                        .commit());
    }
}
