/*
 * Profile screen that shows the signed-in user's name, phone, email, avatar and, optionally,
 * wallet balance, with rows that open other activities. onCreateView fills the views from
 * SessionUtility, hides empty fields and rows disabled by organisation settings, and starts
 * LoadTransactionsTask when the wallet is enabled. onResume re-reads the text fields and, if the
 * static mRefreshWallet flag has been set, reloads the balance once. LoadTransactionsTask fetches
 * one wallet transaction on a background thread, stores its balance in mCredits, and shows it on
 * the main thread.
 */
package com.galridex.reader.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.activity.ChangePasswordActivity;
import com.galridex.reader.activity.MyWishListActivity;
import com.galridex.reader.activity.PurchaseHistoryActivity;
import com.galridex.reader.activity.RedeemCouponActivity;
import com.galridex.reader.activity.WalletTransactionsActivity;
import com.galridex.reader.network.ApiClient;
import com.galridex.reader.network.ServiceResponse;
import com.galridex.reader.utility.GlideApp;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
  public static final String TAG = "ProfileActivity";
  /**
   * Static, so code without a reference to this fragment can request a balance reload; onResume
   * clears it when it reloads.
   */
  public static boolean mRefreshWallet;
  public ProgressDialog progressDialog;
  private TextView mProfileName, mProfileEmail, mProfilePhone, mWalletBalanceTextView;
  private SessionUtility session;
  private LoadTransactionsTask mLoadTransactionsTask;
  /**
   * Written by the background task and read in onPostExecute; it stays at its previous value when
   * the request or the parse fails.
   */
  private long mCredits = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View ProfileView = inflater.inflate(R.layout.profile_fragment, container, false);
    ApplicationLevel applicationLevel = ApplicationLevel.getInstance();
    ImageView mProfilePic = ProfileView.findViewById(R.id.my_profile_pic);
    mProfileName = ProfileView.findViewById(R.id.my_profile_name);
    mProfileEmail = ProfileView.findViewById(R.id.my_profile_email);
    mProfilePhone = ProfileView.findViewById(R.id.my_profile_phone);
    mWalletBalanceTextView = ProfileView.findViewById(R.id.my_wallet_balance);
    LinearLayout mProfileWallet = ProfileView.findViewById(R.id.my_wallet_view);
    LinearLayout mProfileChangePassword = ProfileView.findViewById(R.id.profile_change_password_view);
    LinearLayout mRedeemCouponView = ProfileView.findViewById(R.id.redeem_coupon_view);
    LinearLayout mPurchaseHistoryView = ProfileView.findViewById(R.id.purchase_history_view);
    LinearLayout mWishListContainer = ProfileView.findViewById(R.id.wishlist_container);
    TextView mWalletLabel = ProfileView.findViewById(R.id.my_wallet_label);
    TextView mWishListView = ProfileView.findViewById(R.id.wishlist_textview);
    TextView mChangePasswordLabel = ProfileView.findViewById(R.id.profile_change_password);
    TextView mRedeemCouponLabel = ProfileView.findViewById(R.id.redeem_coupon_textview);
    TextView mViewOrdersLabel = ProfileView.findViewById(R.id.view_orders);
    mWalletLabel.setText(applicationLevel.getSpString(R.string.wallet, "wallet"));
    mWishListView.setText(applicationLevel.getSpString(R.string.wishlist, "wishlist"));
    mChangePasswordLabel.setText(applicationLevel.getSpString(R.string.changepassword, "changepassword"));
    mRedeemCouponLabel.setText(applicationLevel.getSpString(R.string.redeem_access_code, "redeem_access_code"));
    mViewOrdersLabel.setText(applicationLevel.getSpString(R.string.purchasehistory, "purchasehistory"));
    TextView versionTextView = ProfileView.findViewById(R.id.version_label);
    // The version text is formatted from the version_label string with the app version; this is
    // skipped while the fragment is detached.
    if (getActivity() != null)
      versionTextView.setText(getString(R.string.version_label, Utility.getAppVersion(getActivity())));
    session = SessionUtility.getInstance(getActivity());
    // When the organisation's "ssoEnabled" flag is on, the change-password row is hidden.
    if (session.getBooleanFromOrgByTag("ssoEnabled", false)) {
      mProfileChangePassword.setVisibility(View.GONE);
    }
    // Each field is shown only when it is non-empty; otherwise it is set to GONE so it takes no
    // space.
    if (session.getUserInfoByStringKey("fname").length() > 0) {
      mProfileName.setText(session.getUserInfoByStringKey("fname"));
    } else {
      mProfileName.setVisibility(View.GONE);
    }

    if (session.getUserInfoByStringKey("phone").length() > 0) {
      mProfilePhone.setText(session.getUserInfoByStringKey("phone"));
    } else {
      mProfilePhone.setVisibility(View.GONE);
    }
    if (session.getUseremailWithoutAlias().length() > 0) {
      mProfileEmail.setText(session.getUseremailWithoutAlias());
    } else {
      mProfileEmail.setVisibility(View.GONE);
    }

    // The thumbnail URL carries the user id and profilePicVersion as a query value, so a new
    // version gives a new URL and Glide does not reuse the old cached image.
    String mGalridexUrl = "https://reader.example/readerapi/profile/" + applicationLevel.getSignedInUserId() + "/thumb?&v=" + session.getUserInfoByStringKey("profilePicVersion");
    if (getActivity() != null) {
      // Glide crops the avatar to a circle with a cross-fade and falls back to R.drawable.avatar
      // on error; this is skipped while detached.
      GlideApp.with(getActivity())
          .load(mGalridexUrl)
          .apply(RequestOptions.circleCropTransform())
          .transition(DrawableTransitionOptions.withCrossFade())
          .error(R.drawable.avatar)
          .into(mProfilePic);
    }
    mRedeemCouponView.setOnClickListener(view -> {
      Intent intent = new Intent(getActivity(), RedeemCouponActivity.class);
      startActivity(intent);
    });
    mProfileWallet.setOnClickListener(view -> {
      Intent intent = new Intent(getActivity(), WalletTransactionsActivity.class);
      getActivity().startActivity(intent);
    });
    mProfileChangePassword.setOnClickListener(view -> {
      Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
      getActivity().startActivity(intent);
    });
    mPurchaseHistoryView.setOnClickListener(view -> {
      Intent intent = new Intent(getActivity(), PurchaseHistoryActivity.class);
      getActivity().startActivity(intent);
    });
    mWishListContainer.setOnClickListener(view -> {
      Intent intent = new Intent(getActivity(), MyWishListActivity.class);
      getActivity().startActivity(intent);
    });
    // Tapping the avatar replaces the content_frame container with ProfileZoomFragment, without
    // adding a back-stack entry, and retitles the activity.
    mProfilePic.setOnClickListener(v -> {
      Fragment zoomProfile = new ProfileZoomFragment();
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.replace(R.id.content_frame, zoomProfile);
      fragmentTransaction.commit();
      getActivity().setTitle(getString(R.string.edit_profile));
    });

    // Any earlier task is cancelled before a new one starts, so only the newest result reaches
    // onPostExecute; THREAD_POOL_EXECUTOR runs it alongside other AsyncTasks instead of queuing it
    // serially.
    if (session.isWallet()) {
      if (mLoadTransactionsTask != null) {
        mLoadTransactionsTask.cancel(true);
      }
      mLoadTransactionsTask = new LoadTransactionsTask();
      mLoadTransactionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      mProfileWallet.setVisibility(View.GONE);
      ProfileView.findViewById(R.id.wallet_seperator).setVisibility(View.GONE);
    }
    return ProfileView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The text fields are re-read on every resume, so values changed in the session show up;
    // unlike onCreateView, empty values are set but visibility is not changed.
    mProfileName.setText(session.getUserInfoByStringKey("fname"));
    mProfilePhone.setText(session.getUserInfoByStringKey("phone"));
    mProfileEmail.setText(session.getUseremailWithoutAlias());
    // Reloads only when the flag is set and the wallet is on; the flag is reset first, so one
    // request leads to one reload.
    if (mRefreshWallet && session.isWallet()) {
      mRefreshWallet = false;
      if (mLoadTransactionsTask != null) {
        mLoadTransactionsTask.cancel(true);
      }
      mLoadTransactionsTask = new LoadTransactionsTask();
      mLoadTransactionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  public class LoadTransactionsTask extends AsyncTask<Void, String, String> {
    @Override
    protected String doInBackground(Void... voids) {
      // Starts as an empty response with Utility.NULL_STATUS_CODE, so a thrown exception leaves a
      // non-200 status and parsing is skipped.
      ServiceResponse serviceResponse = new ServiceResponse("", Utility.NULL_STATUS_CODE);
      Map<String, String> params = new HashMap<>();
      // Limit 1 and skip 0 request a single record, the first one returned; its "balance" field is
      // used as the wallet balance.
      params.put("limit", "1");
      params.put("skip", "0");
      try {
        serviceResponse = ApiClient.doGetRequest("users/wallet/transactions/get", params);
      } catch (IllegalStateException | IOException e) {
        e.printStackTrace();
      }
      if (serviceResponse.getStatusCode() == 200) {
        try {
          JSONObject jsonObject = new JSONObject(serviceResponse.getResponse());
          JSONArray jsonArray = jsonObject.getJSONArray("data");
          // An empty "data" array throws JSONException here, which leaves mCredits unchanged.
          JSONObject jObj = jsonArray.getJSONObject(0);
          mCredits = jObj.optLong("balance", 0);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      // Always returns "true", so onPostExecute shows a balance even after a failed request, using
      // the previous or initial mCredits.
      return "true";
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      // The fragment may be detached by the time the task finishes; in that case getString and the
      // views are not used.
      if (getActivity() == null)
        return;
      if (result.equals("true")) {
        // my_credits_label is formatted with the balance and the credits alias, for example 120
        // followed by the alias.
        mWalletBalanceTextView.setText(getString(R.string.my_credits_label, mCredits, session.getOrgCreditsAlias()));
        mWalletBalanceTextView.setVisibility(View.VISIBLE);
      }
    }
  }
}
