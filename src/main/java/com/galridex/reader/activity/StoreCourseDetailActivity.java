/*
 * Works out from the intent which product to show, fetches it in LoadProductTask and fills the
 * screen on the main thread. The background step reads the product JSON into task fields and may
 * turn mIsPackage on from the product type. onPostExecute then sets the title and price, shows the
 * add-to-library button for free products and builds the package tabs. Any other outcome shows a
 * toast or, for a rejected session, opens login and closes this screen.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.galridex.learn.reader.R;
import com.galridex.reader.adapters.StorePackageDetailViewPagerAdapter;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.AddProductToLibrary;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product screen: loads the product that COURSE_WEB_URL (or the last path segment of a deep link)
 * names and shows its title and price. A free product can be added to the library; a package
 * (IS_PACKAGE_COURSE, or a product of type "package") shows its tabs.
 */
public class StoreCourseDetailActivity extends AppCompatActivity {

    private String mWebUrl;
    private boolean mDeepLinkFlag;
    private boolean mIsPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_course_detail);
        // Defaults to false; the product's own type can still turn it on later, but never off.
        mIsPackage = getIntent().getBooleanExtra("IS_PACKAGE_COURSE", false);
        mWebUrl = getIntent().getStringExtra("COURSE_WEB_URL");
        // A deep link takes precedence over the extra: its last path segment, such as "abc" for a
        // link ending in "/store/abc", replaces COURSE_WEB_URL, and mDeepLinkFlag is passed on to
        // AddProductToLibrary.
        if (getIntent().getData() != null) {
            mDeepLinkFlag = true;
            mWebUrl = getIntent().getData().getLastPathSegment();
        }
        new LoadProductTask().execute();
    }

    public class LoadProductTask extends AsyncTask<Void, Void, String> {
        private final BookEntity mItem = new BookEntity();
        private final ArrayList<String> mTabTitles = new ArrayList<>();
        private String mTitle;
        private String mPrice;
        private boolean mFree;

        @Override
        protected String doInBackground(Void... voids) {
            if (!Utility.isInternetConnected(StoreCourseDetailActivity.this)) {
                return "no_internet";
            }
            ServiceResponse response = new ServiceResponse("", Utility.NULL_STATUS_CODE);
            Map<String, String> params = new HashMap<>();
            params.put("webUrl", mWebUrl);
            try {
                response = ApiClient.doGetRequest("/bs/product/get", params);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            // The status is checked before the body, so a non-200 reply counts as "false" even
            // when its body is the rejected-session text.
            if (response.getStatusCode() != 200) {
                return "false";
            }
            if (response.getResponse().trim().equals("Auth token do not match")) {
                return "Auth token do not match";
            }
            try {
                JSONObject product = new JSONObject(response.getResponse());
                mItem.setBookId(product.getString("_id"));
                mTitle = product.getString("title");
                mPrice = product.getString("price");
                // The price is read twice: getString keeps the server's text for display, and
                // getDouble decides whether the product is free, so "0" and "0.00" both count as
                // free. A price that is not numeric throws and fails the load.
                mFree = product.getDouble("price") == 0;
                // optString gives empty text when type is absent, which does not equal "package",
                // so the value from the extra stands.
                mIsPackage = mIsPackage || "package".equals(product.optString("type"));
                if (mIsPackage) {
                    // The description tab always comes first. itemTypes is required for packages;
                    // each known kind then adds one tab in the server's order, and unknown kinds
                    // are skipped. For example, ["eBooks","quizzes","courses"] gives description,
                    // eBooks, courses.
                    mTabTitles.add(getString(R.string.coursedescription));
                    JSONArray kinds = product.getJSONArray("itemTypes");
                    for (int i = 0; i < kinds.length(); i++) {
                        switch (kinds.getString(i)) {
                            case "courses":
                                mTabTitles.add(getString(R.string.courses));
                                break;
                            case "eBooks":
                                mTabTitles.add(getString(R.string.ebooks));
                                break;
                            case "assessments":
                                mTabTitles.add(getString(R.string.STORE_ASSESSMENTS_TAB));
                                break;
                            case "videos":
                                mTabTitles.add(getString(R.string.videos));
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "false";
            }
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            switch (result) {
                case "true":
                    // An empty symbol in the session falls back to the resource symbol; the price
                    // is shown as the symbol, a space and the server's price text.
                    String currencySymbol = SessionUtility.getInstance(StoreCourseDetailActivity.this).getCurrencySymbol();
                    if (currencySymbol.isEmpty()) {
                        currencySymbol = getString(R.string.currency_symbol);
                    }
                    ((TextView) findViewById(R.id.title_view)).setText(mTitle);
                    ((TextView) findViewById(R.id.price_view)).setText(currencySymbol + " " + mPrice);
                    if (mFree) {
                        View addButton = findViewById(R.id.add_to_library_button);
                        addButton.setVisibility(View.VISIBLE);
                        // Picks "addPackage" or "addCourse" from the final mIsPackage, so a
                        // product typed "package" is added as a package even without the extra.
                        addButton.setOnClickListener(view -> new AddProductToLibrary(StoreCourseDetailActivity.this, mDeepLinkFlag,
                                mItem, mIsPackage ? "addPackage" : "addCourse").execute());
                    }
                    if (mIsPackage) {
                        ViewPager viewPager = findViewById(R.id.view_pager);
                        // The tab titles built in the background go to the pager adapter together
                        // with mWebUrl, and TabLayout then takes its tabs from the pager.
                        viewPager.setAdapter(new StorePackageDetailViewPagerAdapter(getSupportFragmentManager(), mTabTitles,
                                StoreCourseDetailActivity.this, mWebUrl));
                        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
                    }
                    break;
                case "no_internet":
                    Toast.makeText(StoreCourseDetailActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                    break;
                case "Auth token do not match":
                    // A rejected session opens login and finishes this screen, so pressing back
                    // does not return to the product.
                    Utility.startLoginActivity(StoreCourseDetailActivity.this);
                    finish();
                    break;
                default:
                    Toast.makeText(StoreCourseDetailActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
