/*
 * Static helpers that open the app's private preference files by name and clear login data. The
 * clear methods open the login file themselves and write with apply, which returns before the disk
 * write ends.
 */
package com.obvizo.musclematics.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.musclematics.R;

public class SharedPreferenceManager {
    /**
     * Overwritten by every getter, so it holds whichever file was fetched last. Callers use the
     * returned object.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Package-private, so code outside this package can only use the static methods.
     */
    SharedPreferenceManager() {
    }

    public static SharedPreferences getSharedPreference(Context context, String key_name) {
        sharedPreferences = context.getSharedPreferences(key_name, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static SharedPreferences getLoggedPreference(Context context) {
        sharedPreferences = context.getSharedPreferences(Constants.LOGINDETAIL, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static SharedPreferences getIsComingFirstTimePreference(Context context) {
        sharedPreferences = context.getSharedPreferences(Constants.IS_COMING_FIRST_TIME, Context.MODE_PRIVATE);
        return sharedPreferences;
    }
    public static void clearLogInCache(Context context) {
        SharedPreferences logInDetailPref = context.getSharedPreferences(Constants.LOGINDETAIL,Context.MODE_PRIVATE);
        // Clears every entry in the login file except the device's push token, which the next
        // sign-in sends for its account. apply writes asynchronously.
        String firebaseToken = logInDetailPref.getString(Constants.FIREBASE_TOKEN, null);
        // If the stored token is null, putString with null removes that key, so the file ends up
        // empty.
        logInDetailPref.edit().clear().putString(Constants.FIREBASE_TOKEN, firebaseToken).apply();
    }

    public static void clearAccessToken(Context context) {
        SharedPreferences logInDetailPref = context.getSharedPreferences(Constants.LOGINDETAIL,Context.MODE_PRIVATE);
        // Stores an empty string rather than removing the key, so later reads get "" and not the
        // caller's default.
        logInDetailPref.edit().putString(context.getString(R.string.ACCESSTOKEN),"").apply();
    }
}
