/*
 * Drives the settings screens, sign-out, subscription-dependent ads and push handling under
 * Robolectric against the backend that JobTestBase provides. Each test checks both what the UI
 * shows and what the server then holds. A test signs in through signedIn, builds MainActivity or
 * another screen, and clicks menu items and buttons. It then waits with await until the result
 * appears on screen, and reads server state back with call using the token signedIn returned. The
 * snackbar helper idles the main looper and then scans the window's view tree, so an assertion
 * reads the newest snackbar text without waiting on animations.
 */
package com.obvizo.musclematics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obvizo.musclematics.admob.ui.StartWorkoutFullScreenAdd;
import com.obvizo.musclematics.firebase.MusclematicsFirebaseInstanceIdService;
import com.obvizo.musclematics.firebase.MusclematicsFirebaseMessagingService;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.ui.signup.SignUpActivity;
import com.obvizo.musclematics.ui.workoutDetail.WorkoutCompletionActivity;
import com.obvizo.musclematics.ui.workoutDetail.WorkoutDetailActivity;
import com.obvizo.musclematics.ui.workoutDetail.WorkoutExerciseListActivity;
import com.obvizo.musclematics.utils.CommonUtils;
import com.obvizo.musclematics.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;

/** G1-G4 settings and sign-out, H subscription gates and ads, I push and background. */
public class SettingsJobsTest extends JobTestBase {

    /**
     * Walks the profile form through each local check in turn: a blank first name, a last name
     * with digits, then a malformed email. Each of these answers with a snackbar before any
     * request, so only the fourth click reaches the server. Names with a hyphen or an apostrophe
     * must pass the name check.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void profileLoadsAndSavesNamesAndEmailAfterEachCheck() throws Exception {
        String token = signedIn("profile.g1@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_main_profile);
        // The email field exists once the profile page is attached, but holds the signed-in
        // address only after the load has answered, so both conditions are needed to avoid reading
        // an empty form.
        await("profile loaded", () -> main.findViewById(R.id.editEmail) != null
                && "profile.g1@example.com".equals(((EditText) main.findViewById(R.id.editEmail)).getText().toString()));
        EditText first = main.findViewById(R.id.editFirstName);
        EditText last = main.findViewById(R.id.editLastName);
        EditText email = main.findViewById(R.id.editEmail);
        // The loaded form shows the names the account already has on the server.
        assertEquals("Test", first.getText().toString());
        assertEquals("User", last.getText().toString());

        // Two spaces count as an empty name; the result is asserted without await because this
        // check answers without waiting on the server.
        first.setText("  ");
        main.findViewById(R.id.saveButton).performClick();
        assertEquals(main.getString(R.string.input_invalid_name), snackbar(main));
        first.setText("Ann-Marie");
        // The first name is now valid, so the refusal comes from the digits in the last name,
        // under the same message.
        last.setText("R2D2");
        main.findViewById(R.id.saveButton).performClick();
        assertEquals(main.getString(R.string.input_invalid_name), snackbar(main));
        last.setText("O'Neill");
        email.setText("not-an-email");
        main.findViewById(R.id.saveButton).performClick();
        assertEquals(main.getString(R.string.input_invalid_email), snackbar(main));
        email.setText("ann.g1@example.com");
        main.findViewById(R.id.saveButton).performClick();
        // Only a save the server accepted shows this text, so the wait ends once the request has
        // been answered.
        await("profile saved", () -> "Profile updated".equals(snackbar(main)));

        // Reading back through the API with the same token proves what was stored, not just what
        // the form shows.
        Map<String, Object> profile = (Map<String, Object>) call("GET", "user/profile", token, null).get("data");
        assertEquals("Ann-Marie", profile.get("firstName"));
        assertEquals("O'Neill", profile.get("lastName"));
        assertEquals("ann.g1@example.com", profile.get("email"));
    }

    /**
     * The preferences page mirrors server values into both the form and the default
     * SharedPreferences. As these assertions pair them, measurement_type 1 goes with the metric
     * radio and 2 with the imperial one.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void preferencesLoadAndSaveUnitsAndWorkoutSwitch() throws Exception {
        String token = signedIn("prefs.g2@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_main_preferences);
        await("preferences loaded", () -> main.findViewById(R.id.radioMetric) != null
                && ((RadioButton) main.findViewById(R.id.radioMetric)).isChecked());
        Switch allowWorkout = main.findViewById(R.id.switchAllowWorkout);
        assertTrue(allowWorkout.isChecked());
        // The loaded unit is written locally as well as shown, metric as 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("measurement_type", 0));

        ((RadioButton) main.findViewById(R.id.radioImperial)).setChecked(true);
        allowWorkout.setChecked(false);
        main.findViewById(R.id.saveButton).performClick();
        await("preferences saved", () -> "Preferences saved".equals(snackbar(main)));
        // Saving imperial stores 2 locally and sends the same number as measurementId, so local
        // and server values share one scale.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("measurement_type", 0));
        Map<String, Object> prefs = (Map<String, Object>) call("GET", "user/preferences", token, null).get("data");
        assertEquals(2, ((Number) prefs.get("measurementId")).intValue());
        assertEquals(false, prefs.get("allowWorkout"));

        // Opened again, the page shows what was saved.
        shadowOf(main).clickMenuItem(R.id.action_main_preferences);
        // Waiting on the imperial radio shows the second load replaced the form's state with the
        // saved values.
        await("preferences reloaded", () -> ((RadioButton) main.findViewById(R.id.radioImperial)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.switchAllowWorkout)).isChecked());

        // A save the server refuses shows its message and hides the spinner.
        call("GET", "signout", token, null);
        // The API sign-out has invalidated the token while the form stays on screen, so this save
        // is answered with the server's session message.
        main.findViewById(R.id.saveButton).performClick();
        await("save refused", () -> "Your session is not valid any more. Please sign in again.".equals(snackbar(main)));
        // The spinner must be hidden on the failure path too, not only after a successful save.
        assertEquals(View.GONE, main.findViewById(R.id.iv_loading).getVisibility());
    }

    /**
     * With the backend unreachable, both the profile load and the preferences load report the
     * network snackbar.
     */
    @Test
    public void profileAndPreferencesThatCannotLoadSaySo() throws Exception {
        signedIn("unreachable.g2@example.com");
        backendUnreachable();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_main_profile);
        await("profile load failed", () -> main.getString(R.string.snack_network_unavailable).equals(snackbar(main)));
        assertEquals(View.GONE, main.findViewById(R.id.iv_loading).getVisibility());

        // A fresh MainActivity is built for preferences, so the snackbar found there comes from
        // that load alone.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(again).clickMenuItem(R.id.action_main_preferences);
        await("preferences load failed", () -> again.getString(R.string.snack_network_unavailable).equals(snackbar(again)));
    }

    /**
     * A profile save whose reply arrives after the user has switched to another page must not
     * produce an error.
     */
    @Test
    public void leavingTheProfileBeforeItsSaveIsAnsweredIsQuiet() throws Exception {
        String token = signedIn("leaving.g1@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_main_profile);
        await("profile loaded", () -> main.findViewById(R.id.editFirstName) != null
                && "Test".equals(((EditText) main.findViewById(R.id.editFirstName)).getText().toString()));
        List<Throwable> crashes = new ArrayList<>();
        // Errors RxJava cannot deliver to a subscriber go to this handler instead of the thread's
        // uncaught-exception handler, so they are collected here and asserted empty.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            ((EditText) main.findViewById(R.id.editFirstName)).setText("Leaving");
            main.findViewById(R.id.saveButton).performClick();
            // The server has the save before the user leaves; its reply waits on the main looper.
            long saved = System.currentTimeMillis() + 15000;
            // Polls the server every 15 ms, for up to 15 seconds, so the page switch below happens
            // after the save is stored but before the app handles its answer.
            while (!"Leaving".equals(((Map<?, ?>) call("GET", "user/profile", token, null).get("data")).get("firstName"))) {
                assertTrue("saved", System.currentTimeMillis() < saved);
                Thread.sleep(15);
            }
            shadowOf(main).clickMenuItem(R.id.action_main_preferences);
            // Runs the fragment replacement now, so the profile page is gone before its reply is
            // processed.
            main.getSupportFragmentManager().executePendingTransactions();
            // await serves here only as a half-second delay: its condition turns true on time
            // alone, giving the queued reply its chance to reach the page that has left.
            long until = System.currentTimeMillis() + 500;
            await("reply delivered", () -> System.currentTimeMillis() > until);
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            // Resetting to null restores RxJava's default error handling for later tests, even
            // when an assertion above has failed.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /**
     * Runs the change-password page through each local check before any request: an empty new
     * password, one too short, then a mismatched confirmation. After that the server refuses a
     * wrong old password and accepts the right one.
     */
    @Test
    public void changePasswordChecksInputThenServerVerifiesOldOne() throws Exception {
        signedIn("password.g3@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_main_change_password);
        await("password page", () -> main.findViewById(R.id.editOldPassword) != null);
        EditText old = main.findViewById(R.id.editOldPassword);
        EditText pw = main.findViewById(R.id.editNewPassword);
        EditText confirm = main.findViewById(R.id.editConfirmPassword);
        View update = main.findViewById(R.id.update_password);

        // Only the old password is filled, so the empty new password is the first check that
        // fails.
        old.setText("secret1");
        update.performClick();
        assertEquals(main.getString(R.string.password_can_not_empty), snackbar(main));
        // Three characters are refused as too short even though both fields match.
        pw.setText("abc");
        confirm.setText("abc");
        update.performClick();
        assertEquals(main.getString(R.string.password_less_character), snackbar(main));
        pw.setText("better22");
        confirm.setText("better23");
        update.performClick();
        assertEquals(main.getString(R.string.password_do_not_match), snackbar(main));

        // The new pair now matches, so this is the first click sent to the server, with an old
        // password it must refuse.
        old.setText("wrong11");
        confirm.setText("better22");
        update.performClick();
        await("old password refused", () -> "The current password is incorrect".equals(snackbar(main)));
        old.setText("secret1");
        update.performClick();
        await("password changed", () -> "Password changed".equals(snackbar(main)));
        // A successful change clears the fields.
        assertEquals("", old.getText().toString());
        assertEquals("", confirm.getText().toString());

        // A raw sign-in answers 401 for the old password and 200 for the new one, so the change
        // reached the account.
        assertEquals(401, signInStatus("password.g3@example.com", "secret1"));
        assertEquals(200, signInStatus("password.g3@example.com", "better22"));
    }

    /**
     * A user-chosen sign-out clears the local access token, keeps the push token, opens sign-in,
     * finishes MainActivity and ends the session on the server.
     */
    @Test
    public void signOutEndsTheSessionAndOpensSignIn() throws Exception {
        String token = signedIn("signout.g4@example.com");
        SharedPreferences login = app().getSharedPreferences("LOGINDETAIL", 0);
        // A device push token is stored first so the test can show that sign-out leaves it in
        // place.
        login.edit().putString(Constants.FIREBASE_TOKEN, "device-token-g4").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_sign_out);

        Intent signUp = awaitStarted(SignUpActivity.class);
        // The default of 1 makes the assertion fail if the extra is missing; 0 is the value
        // expected after this sign-out.
        assertEquals(0, signUp.getIntExtra(Constants.screenDirectionSignupOrSignIn, 1));
        assertTrue(main.isFinishing());
        assertEquals("", login.getString(main.getString(R.string.ACCESSTOKEN), ""));
        assertEquals("device-token-g4", login.getString(Constants.FIREBASE_TOKEN, null));
        // The old token now gets status 4000 back from the server.
        assertEquals(4000, ((Number) call("GET", "user/profile", token, null).get("status")).intValue());
    }

    /**
     * Compares ads before and after a subscription. Without one, the banner shows on the workout
     * and completion screens and an interstitial comes before the exercise list. With one, neither
     * shows.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void adsShowForNonSubscribersOnly() throws Exception {
        String token = signedIn("ads.h3@example.com");
        WorkoutDetailActivity detail = openWorkout(1);
        assertTrue(showsAd(detail));
        detail.findViewById(R.id.startWorkout).performClick();
        Intent interstitial = awaitStarted(StartWorkoutFullScreenAdd.class);
        // The interstitial is built from the intent the workout screen started, so it runs with
        // the extras it was given.
        StartWorkoutFullScreenAdd ad = Robolectric.buildActivity(StartWorkoutFullScreenAdd.class, interstitial).setup().get();
        // The ad screen finishes by itself and sets RESULT_OK.
        await("interstitial closed", ad::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
        assertTrue(showsAd(completion()));

        // Subscribed through the backend, as a sign-in would then store it.
        call("POST", "subscription/android", token, "{\"purchaseToken\":\"tok-h3\",\"productId\":"
                + "\"com.obvizo.musclematics.monthly\",\"purchaseTime\":" + System.currentTimeMillis() + "}");
        Map<String, Object> profile = (Map<String, Object>) call("GET", "user/profile", token, null).get("data");
        // The server's subscribed flag is copied into LOGINDETAIL. Screens built after this read
        // it, which is why the workout screen opened below no longer shows the banner.
        app().getSharedPreferences("LOGINDETAIL", 0).edit()
                .putBoolean(app().getString(R.string.shared_subscribed), (Boolean) profile.get("subscribed")).commit();
        detail = openWorkout(1);
        assertFalse(showsAd(detail));
        // Drains intents already started, so nextStarted below returns the one the start button
        // opens.
        while (nextStarted() != null) {
        }
        detail.findViewById(R.id.startWorkout).performClick();
        // With a subscription the start button goes straight to the exercise list, with no
        // interstitial in between.
        assertEquals(WorkoutExerciseListActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(showsAd(completion()));
    }

    /**
     * The push token is saved locally on every refresh, but sent to the API only once a session
     * exists. The first refresh, before sign-in, must leave no "token updated to api" log.
     */
    @Test
    public void pushTokenIsStoredAndSentOnceThereIsASession() throws Exception {
        SharedPreferences login = app().getSharedPreferences("LOGINDETAIL", 0);
        refreshPushToken();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), login.getString(Constants.FIREBASE_TOKEN, null));
        // Idling the main looper lets any pending send run before the log is checked empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("token updated to api").isEmpty());

        signedIn("push.i1@example.com");
        refreshPushToken();
        await("token sent", () -> !ShadowLog.getLogsForTag("token updated to api").isEmpty());
        // The log message is the token itself, so the value sent matches the one Firebase holds.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("token updated to api").get(0).msg);
    }

    /**
     * A push without data produces no notification. Two pushes with data produce two
     * notifications, each keeping a live PendingIntent with its own id, type and premium flag.
     */
    @Test
    public void pushMessageIsShownAndItsNotificationOpensTheItem() throws Exception {
        signedIn("push.i2@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null id leaves the message with only its notification part, as receivePush builds it.
        receivePush("Without data", null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a message without data shows nothing", 0, shadowOf(notifications).getAllNotifications().size());

        receivePush("New exercise", "3", "28", "true");
        receivePush("New workout", "4", "29", "false");
        await("notifications", () -> shadowOf(notifications).getAllNotifications().size() == 2);
        Notification exercise = shadowOf(notifications).getAllNotifications().get(0);
        // The first notification's intent must survive the second post and still carry id 3.
        assertFalse("the older notification still opens its item", shadowOf(exercise.contentIntent).isCanceled());
        assertEquals(3, shadowOf(exercise.contentIntent).getSavedIntent().getIntExtra(Constants.ID, 0));
        assertEquals("New exercise", shadowOf(exercise).getContentTitle().toString());
        assertEquals("Tap to see New exercise", shadowOf(exercise).getContentText().toString());

        // Tapping the second one opens MainActivity, which opens the workout.
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(1).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(4, tapped.getIntExtra(Constants.ID, 0));
        assertEquals(29, tapped.getIntExtra(Constants.TYPE_ID, 0));
        assertFalse(tapped.getBooleanExtra(Constants.PREMIUM, true));
        // Building MainActivity with the tapped intent makes it open WorkoutDetailActivity, where
        // the push's string id 4 arrives as a long workout id.
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        Intent workout = awaitStarted(WorkoutDetailActivity.class);
        assertEquals(4, workout.getLongExtra(Constants.WORKOUTID, 0));
    }

    /**
     * Covers two failure paths. With no active network, the preferences load reports the network
     * snackbar and Save does nothing. Once back online, an API answer for a signed-out token ends
     * the local session and opens sign-up while keeping the push token.
     */
    @Test
    public void offlineCallIsReportedAndAnEndedTokenEndsTheSession() throws Exception {
        String token = signedIn("expired.i3@example.com");
        SharedPreferences login = app().getSharedPreferences("LOGINDETAIL", 0);
        login.edit().putString(Constants.FIREBASE_TOKEN, "device-token-i3").commit();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored below.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is what the app sees as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_main_preferences);
        await("offline reported", () -> main.getString(R.string.snack_network_unavailable).equals(snackbar(main)));
        // Nothing loaded, so Save sends nothing and leaves no spinner behind.
        main.findViewById(R.id.saveButton).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.iv_loading).getVisibility());
        assertFalse(main.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        call("GET", "signout", token, null);
        // The profile load is the first request made with the ended token; its answer finishes
        // MainActivity and clears the access token.
        shadowOf(main).clickMenuItem(R.id.action_main_profile);
        Intent signUp = awaitStarted(SignUpActivity.class);
        // Here the direction is 1, unlike the 0 that a user-chosen sign-out sends; the default 0
        // makes a missing extra fail.
        assertEquals(1, signUp.getIntExtra(Constants.screenDirectionSignupOrSignIn, 0));
        assertTrue(main.isFinishing());
        assertEquals("", login.getString(main.getString(R.string.ACCESSTOKEN), ""));
        assertEquals("device-token-i3", login.getString(Constants.FIREBASE_TOKEN, null));
    }

    /**
     * Opens the workout screen for the given id with OPEN_TYPE false. The shared-link test in
     * StartJobsTest expects true for a workout opened from a link.
     */
    private static WorkoutDetailActivity openWorkout(long id) {
        Intent intent = new Intent(app(), WorkoutDetailActivity.class);
        intent.putExtra(Constants.WORKOUTID, id);
        intent.putExtra(Constants.OPEN_TYPE, false);
        return Robolectric.buildActivity(WorkoutDetailActivity.class, intent).setup().get();
    }

    /**
     * Builds the completion screen with a workout name and a start time 600000 ms, that is ten
     * minutes, before now.
     */
    private static Activity completion() {
        Intent intent = new Intent(app(), WorkoutCompletionActivity.class);
        intent.putExtra("extra_workout_name", "Full Body Basics");
        intent.putExtra("extra_workout_start_time", System.currentTimeMillis() - 600000);
        return Robolectric.buildActivity(WorkoutCompletionActivity.class, intent).setup().get();
    }

    /** The banner is on screen and holds an ad. */
    private static boolean showsAd(Activity activity) {
        // Being visible is not enough: a banner that never loaded an ad has no child views.
        ViewGroup adView = activity.findViewById(R.id.adView);
        return adView.getVisibility() == View.VISIBLE && adView.getChildCount() > 0;
    }

    /**
     * Starts the instance-id service with the refresh action, as Firebase would on a new token.
     */
    private static void refreshPushToken() {
        Robolectric.buildService(MusclematicsFirebaseInstanceIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    }

    /** A message as FCM delivers it: a notification part and, with an id, data. */
    private static void receivePush(String title, String id, String typeId, String premium) {
        // RemoteMessage reads keys with the gcm.notification prefix as the notification title and
        // body; plain keys form its data map.
        Bundle message = new Bundle();
        message.putString("gcm.notification.title", title);
        message.putString("gcm.notification.body", "Tap to see " + title);
        if (id != null) {
            message.putString("id", id);
            message.putString("typeId", typeId);
            message.putString("premium", premium);
        }
        // A fresh service per message, with onMessageReceived called directly rather than through
        // an intent.
        MusclematicsFirebaseMessagingService service = Robolectric.buildService(MusclematicsFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
    }

    /**
     * Returns the status field of a raw sign-in request. The password is hashed with
     * CommonUtils.hashMD5, matching the MD5 the app sends, and platformId 13 matches the other
     * requests in these tests.
     */
    private static int signInStatus(String email, String password) throws Exception {
        return ((Number) call("POST", "auth", null, "{\"email\":\"" + email + "\",\"password\":\""
                + CommonUtils.hashMD5(password) + "\",\"platformId\":13}").get("status")).intValue();
    }

    /** The text of the newest snackbar on the screen, or null. */
    private static String snackbar(Activity activity) {
        // Idles the main looper first, so pending posts that show a snackbar have run.
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        // The last match in depth-first order is taken as the newest, as later snackbars are added
        // after earlier ones.
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }

    private static void collect(View view, List<TextView> found) {
        // Matches on the support library's snackbar_text id and also requires a TextView before
        // reading text.
        if (view.getId() == android.support.design.R.id.snackbar_text && view instanceof TextView) {
            found.add((TextView) view);
        }
        // Recurses through every child, so snackbars inside nested layouts are found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
