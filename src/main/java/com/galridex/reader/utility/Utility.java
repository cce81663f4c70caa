package com.galridex.reader.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.TypedValue;

import com.galridex.reader.activity.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers shared by the screens.
 */
public class Utility {

    public static boolean offLineMode = false;
    /**
     * Status of a response that never reached the server; no HTTP status has this value.
     */
    public static final int NULL_STATUS_CODE = -1;

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * An ISO 4217 code gives its symbol as written in English in the code's country (INR gives
     * "₹", USD "$"); anything else, such as a symbol, is returned as it is.
     */
    public static String getCurrencySymbol(String codeOrSymbol) {
        if (codeOrSymbol == null) {
            return "";
        }
        try {
            return Currency.getInstance(codeOrSymbol).getSymbol(new Locale("en", codeOrSymbol.substring(0, 2)));
        } catch (IllegalArgumentException e) {
            return codeOrSymbol;
        }
    }

    /**
     * The server's "$date" text (ISO-8601, UTC) as a day, e.g. "01 Dec 2026"; unparsable text is
     * returned as it is.
     */
    public static String stringToGalridexDate(String isoText) {
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"}) {
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(parser.parse(isoText));
            } catch (ParseException | NullPointerException e) {
                // try the next form
            }
        }
        return isoText;
    }

    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static String getDefaultLibraryTab(Context context) {
        SessionUtility session = SessionUtility.getInstance(context);
        String tab = session.getOrganizationInfoByString("defaultLibraryTab");
        if (!tab.isEmpty()) {
            return tab;
        }
        return session.isCoursePlatform() ? "My Courses" : "My eBooks";
    }

    /**
     * Converts dp to pixels for this display.
     */
    public static int pixelsToDip(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
