/*
 * Shows the user's referral code, a share action and an HTML terms panel, all built from session
 * data. onCreateView only finds the views and sets the WebView's text encoding; onActivityCreated,
 * which runs after it, fills in the code, attaches the share handler and renders the terms. Both
 * read the "referEarnSettings" object from the organisation JSON held by SessionUtility and use
 * the organisation's credits alias as the name of the reward unit. A JSONException in either part
 * is printed, and the rest of that part is skipped.
 */
package com.galridex.reader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.learn.reader.R;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class OffersFragment extends Fragment {

    private TextView mReferalCodeTextView;
    private WebView mWebView;
    private Button mShareButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View referNEarnview = inflater.inflate(R.layout.refer_n_earn_fragment, container, false);
        mReferalCodeTextView = referNEarnview.findViewById(R.id.refral_code);
        mWebView = referNEarnview.findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        // The UTF-8 default matches the encoding passed later to loadDataWithBaseURL.
        settings.setDefaultTextEncodingName("UTF-8");
        mShareButton = referNEarnview.findViewById(R.id.more_options_button);
        return referNEarnview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null)
            getActivity().setTitle(ApplicationLevel.getInstance().getSpString(R.string.referearn, "referearn"));
        SessionUtility session = SessionUtility.getInstance(getActivity());
        // The code comes from the session user info under "referCode"; the share text reads it
        // back from this view, not from the session.
        mReferalCodeTextView.setText(session.getUserInfoByStringKey("referCode"));
        String creditsAlias = session.getOrgCreditsAlias();
        mShareButton.setOnClickListener(view -> {
            // Both amounts start at 0, which means "not offered" below; a missing section or an
            // empty string keeps the 0.
            int newSignUpReferee = 0, firstTransactionReferee = 0;
            StringBuilder sb = new StringBuilder();
            sb.append("Hi! Use my refer code ");
            sb.append(mReferalCodeTextView.getText());
            sb.append(" to download ");
            sb.append(getString(R.string.app_name));
            sb.append(" app. ");
            try {
                JSONObject jsonObject = session.getOrgResponseJson().getJSONObject("referEarnSettings");
                if (jsonObject.has("newSignup")) {
                    // The friend's reward is stored as a string and is parsed to an int only when
                    // it is non-empty.
                    String tempStr = jsonObject.getJSONObject("newSignup").getString("referee");
                    if (!tempStr.isEmpty()) {
                        newSignUpReferee = Integer.parseInt(tempStr);
                    }
                }
                if (jsonObject.has("firstTransaction")) {
                    String tempStr = jsonObject.getJSONObject("firstTransaction").getString("referee");
                    if (!tempStr.isEmpty()) {
                        firstTransactionReferee = Integer.parseInt(tempStr);
                    }
                }
                // One sentence is chosen by which amounts are positive: for example, sign-up 50
                // and first purchase 0 gives "You will get 50 <alias> on sign-up."; if both are
                // zero, no reward sentence is added.
                if (newSignUpReferee > 0 && firstTransactionReferee > 0) {
                    sb.append("You will get ");
                    sb.append(newSignUpReferee);
                    sb.append(" ");
                    sb.append(creditsAlias);
                    sb.append(" on sign-up and ");
                    sb.append(firstTransactionReferee);
                    sb.append(" ");
                    sb.append(creditsAlias);
                    sb.append(" on first successful purchase. ");
                } else if (newSignUpReferee > 0) {
                    sb.append("You will get ");
                    sb.append(newSignUpReferee);
                    sb.append(" ");
                    sb.append(creditsAlias);
                    sb.append(" on sign-up. ");
                } else if (firstTransactionReferee > 0) {
                    sb.append("You will get ");
                    sb.append(firstTransactionReferee);
                    sb.append(" ");
                    sb.append(creditsAlias);
                    sb.append(" on first successful purchase. ");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sb.append("App download link - ");
            // A non-empty per-user deep link is preferred; otherwise a store link is built from
            // the packageName string resource.
            if (session.getUserInfoByStringKey("referCodeDeepLink").length() > 0)
                sb.append(session.getUserInfoByStringKey("referCodeDeepLink"));
            else
                sb.append("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.packageName));
            // A plain-text ACTION_SEND intent lets the user choose any app that accepts shared
            // text.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            getActivity().startActivity(sendIntent);
        });
        // Stays null until the JSON is read; every use of it is inside the try.
        StringBuilder htmlTextBuilder = null;
        try {
            JSONObject jsonObject = session.getOrgResponseJson().getJSONObject("referEarnSettings");
            // getInt on "maxReferralCount" throws if the key is absent, which skips the whole
            // panel, so nothing is loaded into the WebView.
            htmlTextBuilder = new StringBuilder("<html><body>" + "<p><b class=" + ">Terms &amp; Conditions</b></p>" + "<ul " + "><li style=\"margin-top: 15px;\">You can refer <b>" + "MAXIMUM " + jsonObject.getInt("maxReferralCount") + "</b> friends." + "</li><li style=\"margin-top: 15px;\">Each friend has to signup from a unique device/browser.</li>");
            if (jsonObject.has("newSignup")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("newSignup");
                // optInt with a default of 0 treats missing or non-numeric values as zero; the
                // section heading is added only when at least one side gets a reward.
                if (jsonObject1.optInt("referrer", 0) > 0 || jsonObject1.optInt("referee", 0) > 0)
                    htmlTextBuilder.append("<li style=\"margin-top: 15px;\"><b>Once your friend sign-up:</b>");

                if (jsonObject1.optInt("referrer", 0) > 0) {
                    htmlTextBuilder.append("You get <b>").append(jsonObject1.getInt("referrer")).append("</b> ").append(creditsAlias).append(".");
                }
                if (jsonObject1.optInt("referee", 0) > 0) {
                    htmlTextBuilder.append("Your friend gets <b>").append(jsonObject1.getInt("referee")).append("</b> ").append(creditsAlias).append(".</li>");
                }

            }

            if (jsonObject.has("firstTransaction")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("firstTransaction");
                if (jsonObject1.optInt("referrer", 0) > 0 || jsonObject1.optInt("referee", 0) > 0)
                    htmlTextBuilder.append("<li style=\"margin-top: 15px;\"><b>Once your friend makes first transaction:</b>");

                if (jsonObject1.optInt("referrer", 0) > 0) {
                    htmlTextBuilder.append("You get <b>").append(jsonObject1.getInt("referrer")).append("</b> ").append(creditsAlias).append(".");
                }
                if (jsonObject1.optInt("referee", 0) > 0) {
                    htmlTextBuilder.append("Your friend gets <b>").append(jsonObject1.getInt("referee")).append("</b> ").append(creditsAlias).append(".</li>");
                }

            }

            // An empty currency code falls back to "INR", which is also the key then used to look
            // up the credit value.
            String currencyCode = session.getCurrencyCode();
            if (currencyCode.isEmpty())
                currencyCode = "INR";
            double creditValue = 1.0;
            // getJSONObject("walletSettings") throws if that section is absent, which skips the
            // panel; if the section exists but has no "creditValue", the value stays 1.0.
            if (session.getOrgResponseJson().getJSONObject("walletSettings").has("creditValue")) {
                JSONObject walletCreditValue = session.getOrgResponseJson().getJSONObject("walletSettings").getJSONObject("creditValue");
                // The value is keyed by currency code; a missing key gives 1. For example,
                // {"USD":0.5} with currency USD ends the line with the symbol from
                // Utility.getCurrencySymbol followed by 0.5, while the default prints as 1.0.
                creditValue = walletCreditValue.optDouble(currencyCode, 1);
            }
            htmlTextBuilder.append("<li style=\"margin-top: 15px;\"><b>1 " + session.getOrgCreditsAlias() + " = " + Utility.getCurrencySymbol(currencyCode) + creditValue + "</b>");

            // The HTML is loaded with a base URL so relative references resolve against it, and is
            // decoded as UTF-8.
            mWebView.loadDataWithBaseURL("https://reader.example/readerapi/", htmlTextBuilder.toString(), "text/html", "UTF-8", null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
