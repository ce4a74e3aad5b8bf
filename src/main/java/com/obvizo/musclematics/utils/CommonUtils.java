package com.obvizo.musclematics.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.data.database.WorkoutExerciseConfig;
import com.obvizo.musclematics.data.database.WorkoutLog;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import io.realm.Realm;
import io.realm.Sort;

/**
 * Static helpers shared by the screens: snackbars, keyboard, validation, hashing, the stored
 * token, local primary keys, time formatting and share links.
 */
public class CommonUtils {

    /**
     * Letters of any alphabet, spaces, apostrophes, hyphens and dots, at least one character.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[\\p{L} .'-]+$");

    private CommonUtils() {
    }

    /**
     * Shows a long Snackbar on the activity's content view. A null activity does nothing; a null
     * message shows an empty bar.
     */
    public static void showSnackBar(Activity activity, String message, int bgColor, int textColor) {
        if (activity == null) {
            return;
        }
        showSnackBar(activity.findViewById(android.R.id.content), message, bgColor, textColor);
    }

    /**
     * Same as showSnackBar, but anchored on the first CoordinatorLayout inside the content view, so
     * the bar moves floating buttons out of the way. Falls back to the content view.
     */
    public static void showSnackBarForCoordinatorLayout(Activity activity, String message, int bgColor, int textColor) {
        if (activity == null) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        View coordinator = findCoordinatorLayout(content);
        showSnackBar(coordinator != null ? coordinator : content, message, bgColor, textColor);
    }

    private static View findCoordinatorLayout(View view) {
        if (view instanceof CoordinatorLayout) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findCoordinatorLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void showSnackBar(View view, String message, int bgColor, int textColor) {
        Snackbar snackbar = Snackbar.make(view, message == null ? "" : message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(bgColor);
        TextView textView = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(textColor);
        snackbar.show();
    }

    /**
     * Hides the soft keyboard of the focused view, or of the window when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the name holds only letters, spaces, apostrophes, hyphens and dots.
     */
    public static boolean checkForValidUsername(String name) {
        return name != null && USERNAME_PATTERN.matcher(name).matches();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String hashMD5(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Same result as hashMD5, without the checked exception (every JVM and Android has MD5).
     */
    public static String convertStringToMd5(String text) {
        try {
            return hashMD5(text);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored access token, or "" when none is saved.
     */
    public static String getAccessToken(Context context) {
        return SharedPreferenceManager.getLoggedPreference(context).getString(context.getString(R.string.ACCESSTOKEN), "");
    }

    /**
     * Returns a new local primary key for WorkoutLog.workHisId and WorkoutExerciseConfig.id. It is
     * one more than both the counter kept in LOGINDETAIL (PRIMARY_KEY_VALUE, reset to 0 at login)
     * and the largest of those ids already stored, so it matches no stored row. The counter is
     * advanced at once, so keys taken before their rows are stored do not repeat.
     */
    public static long nextKey(Context context) {
        SharedPreferences preferences = SharedPreferenceManager.getLoggedPreference(context);
        long key = preferences.getLong(Constants.PRIMARY_KEY_VALUE, 0);
        Realm realm = Realm.getDefaultInstance();
        try {
            WorkoutLog lastLog = realm.where(WorkoutLog.class)
                    .sort(WorkoutLog.FIELD_WORKOUT_HIS_ID, Sort.DESCENDING).findFirst();
            if (lastLog != null) {
                key = Math.max(key, lastLog.getWorkHisId());
            }
            WorkoutExerciseConfig lastConfig = realm.where(WorkoutExerciseConfig.class)
                    .sort("id", Sort.DESCENDING).findFirst();
            if (lastConfig != null) {
                key = Math.max(key, lastConfig.getId());
            }
        } finally {
            realm.close();
        }
        key++;
        preferences.edit().putLong(Constants.PRIMARY_KEY_VALUE, key).apply();
        return key;
    }

    /**
     * Formats a duration as "HH:mm:ss". Hours are not wrapped at 24.
     */
    public static String getTimeFromMillis(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * The device's current offset from UTC, daylight saving included, e.g. "+05:30" or "-04:00".
     */
    public static String getTimeZone() {
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        String sign = offset < 0 ? "-" : "+";
        int minutes = Math.abs(offset) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", sign, minutes / 60, minutes % 60);
    }

    /**
     * Name for a header: the first letter in upper case, the rest as given. Null gives "".
     */
    public static String setName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * Exercise name for the graph header, formatted as setName does.
     */
    public static String setGraphName(String name) {
        return setName(name);
    }

    /**
     * Builds a Firebase Dynamic Link (long form) for the item and opens a share chooser with it.
     * The deep link is MUSCLEMATIC_URL + pathPrefix (+ "date/" + the encoded extra when given) +
     * id, e.g. ".../exercise/42" or ".../history/date/05%20May%202019/7". It always ends with the
     * id, which is what SplashActivity reads back, together with the exercise/workout/history
     * keyword.
     */
    public static void createDynamicUrl(Activity activity, Long id, String name, String pathPrefix, String extra) {
        String path = pathPrefix;
        if (!TextUtils.isEmpty(extra)) {
            path = pathPrefix + Constants.FIREBASE_HISTORY_DATE_KEY.substring(1) + Uri.encode(extra) + "/";
        }
        String deepLink = Constants.MUSCLEMATIC_URL + path + id;
        String dynamicLink = "https://" + Constants.FIREBASE_BASE_URL + "/?link=" + Uri.encode(deepLink)
                + "&apn=" + Constants.MUSCLEMATIC_FIREBASE_PARAMETERS_URL
                + "&ibi=" + Constants.MUSCLEMATIC_FIREBASE_PARAMETERS_URL
                + "&isi=" + Constants.FIREBASE_APPLE_STORE_ID;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (name != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
        }
        intent.putExtra(Intent.EXTRA_TEXT, name != null ? name + "\n" + dynamicLink : dynamicLink);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
