/*
 * Exercises the app's start flow under Robolectric: splash routing after its delay, the tutorial,
 * and the sign-up and sign-in form. It also covers social and guest sign-in, session storage in
 * LOGINDETAIL and Realm, and screens opened from shared links or push extras. Tests move time with
 * advance, read started activities with awaitStarted and nextStarted, and check backend effects
 * such as sent mail through backend. Helpers at the end fill forms, find text in view trees, and
 * switch the network off and on through one static NetworkInfo; online restores whatever the last
 * offline call saved. They also launch the app from an intent and return the screen MainActivity
 * then opens.
 */
package com.obvizo.musclematics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.obvizo.musclematics.data.database.Category;
import com.obvizo.musclematics.data.database.Muscles;
import com.obvizo.musclematics.data.database.WorkoutLog;
import com.obvizo.musclematics.firebase.MusclematicsFirebaseInstanceIdService;
import com.obvizo.musclematics.rest.model.LoginResponse;
import com.obvizo.musclematics.ui.exerciseDetail.ExerciseDetailActivity;
import com.obvizo.musclematics.ui.history.SelectedDateWorkoutDetailActivity;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.ui.signup.SignUpActivity;
import com.obvizo.musclematics.ui.splash.SplashActivity;
import com.obvizo.musclematics.ui.tutorials.activity.TutorialsScreen;
import com.obvizo.musclematics.ui.workoutDetail.WorkoutDetailActivity;
import com.obvizo.musclematics.utils.CommonUtils;
import com.obvizo.musclematics.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import io.realm.Realm;

/** A1-A11: start, splash routing with master data, the tutorial, sign-up, sign-in and the session. */
public class StartJobsTest extends JobTestBase {

    /**
     * On a first run the splash waits out its delay, loads master data into Realm and opens the
     * tutorial. Finishing the tutorial returns RESULT_OK, after which the splash opens sign-up,
     * finishes, and clears the first-run flag.
     */
    @Test
    public void firstRunFetchesMasterDataThenTutorialThenSignUp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Moves the clock 2.5 s past the splash delay so its timed start fires.
        advance(2500);
        Intent tour = awaitStarted(TutorialsScreen.class);
        Realm realm = Realm.getDefaultInstance();
        assertTrue(realm.where(Category.class).findAll().size() >= 2);
        assertTrue(realm.where(Muscles.class).findAll().size() >= 2);
        realm.close();

        TutorialsScreen screen = Robolectric.buildActivity(TutorialsScreen.class, tour).setup().get();
        screen.findViewById(R.id.finish_tour).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Activities built separately do not pass results to each other here, so the tutorial's
        // result is handed to the splash by hand.
        shadowOf(splash.get()).receiveResult(tour, Activity.RESULT_OK, null);
        awaitStarted(SignUpActivity.class);
        assertTrue(splash.get().isFinishing());
        // A default of true makes the assertion fail if the flag was never written.
        assertFalse(app().getSharedPreferences("is_coming_first_time", 0).getBoolean("is_coming_first_time", true));
    }

    /**
     * Leaving the tutorial with back finishes the splash without opening anything and leaves the
     * first-run flag set, so the next start shows the tutorial again.
     */
    @Test
    public void backingOutOfTutorialShowsItAgainAtNextStart() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        advance(2500);
        Intent tour = awaitStarted(TutorialsScreen.class);
        TutorialsScreen screen = Robolectric.buildActivity(TutorialsScreen.class, tour).setup().get();
        screen.onBackPressed();
        // Passes the result code the back press left rather than a fixed one, so the splash reacts
        // to what the tutorial really set.
        shadowOf(splash.get()).receiveResult(tour, shadowOf(screen).getResultCode(), null);
        assertTrue(splash.get().isFinishing());
        assertNull(nextStarted());

        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(2500);
        awaitStarted(TutorialsScreen.class);
    }

    /**
     * The splash is backed out of and destroyed before its delay ends, so advancing the clock
     * afterwards must start no screen.
     */
    @Test
    public void backingOutOfTheSplashOpensNothing() {
        // Going offline keeps master-data requests out, so only the timed start could open a
        // screen.
        offline();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        advance(2500);
        assertNull(nextStarted());
    }

    /**
     * On a later run the splash skips the tutorial. Without a session it opens sign-up in
     * direction 1; with a signed-in session it opens MainActivity.
     */
    @Test
    public void laterStartOpensMainWithSessionAndSignUpWithout() throws Exception {
        notFirstRun();
        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(2500);
        // The default 0 makes the assertion fail if the extra is missing.
        assertEquals(1, awaitStarted(SignUpActivity.class).getIntExtra("screenDirectionSignupOrSignIn", 0));

        signedIn("later.start@example.com");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        advance(2500);
        awaitStarted(MainActivity.class);
        assertTrue(splash.get().isFinishing());
    }

    /**
     * Offline on a later run, the splash does not wait for master data and still opens sign-up,
     * leaving Realm without categories.
     */
    @Test
    public void offlineStartGoesStraightOnWithoutMasterData() {
        notFirstRun();
        offline();
        Robolectric.buildActivity(SplashActivity.class).setup();
        advance(2500);
        Intent next = nextStarted();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(Category.class).findAll().size());
        realm.close();
    }

    /**
     * Sign-up checks the email locally first. The server then sends a verification mail and the
     * form switches to sign-in. A second sign-up with the same email is refused without another
     * mail.
     */
    @Test
    public void signUpWithEmailThenSignInFormAndDuplicateRefused() {
        SignUpActivity screen = form(1);
        fillSignUp(screen, "Ada", "Lovelace", "ada.signup@example", "lovelace7");
        screen.findViewById(R.id.sign_up_btn).performClick();
        awaitSnackbar(screen, screen.getString(R.string.input_invalid_email));
        // The mail count is taken after the locally refused attempt, so later checks count only
        // mails the valid sign-up caused.
        int mails = backend.sentMail().size();

        type(screen, R.id.emailEt, "ada.signup@example.com");
        screen.findViewById(R.id.sign_up_btn).performClick();
        awaitSnackbar(screen, "Signed up. Please verify your e-mail with the link sent to ada.signup@example.com.");
        assertEquals(mails + 1, backend.sentMail().size());
        assertTrue(backend.sentMail().get(mails).startsWith("To: ada.signup@example.com"));
        // Two seconds on, the form has switched to sign-in, whose button now exists.
        advance(2000);
        assertNotNull(screen.findViewById(R.id.sign_in_btn));

        // Goes back to the sign-up form; advance(0) runs the switch posted for now.
        screen.findViewById(R.id.do_not_have_account_tv).performClick();
        advance(0);
        fillSignUp(screen, "Augusta", "King", "ada.signup@example.com", "another1");
        screen.findViewById(R.id.sign_up_btn).performClick();
        awaitSnackbar(screen, "An account with the e-mail ada.signup@example.com already exists");
        // The button is enabled again after the refusal, so the user can retry.
        assertTrue(screen.findViewById(R.id.sign_up_btn).isEnabled());
        assertEquals(mails + 1, backend.sentMail().size());
    }

    /**
     * An unreachable backend gives the network snackbar, the spinner hidden and the sign-up button
     * still enabled.
     */
    @Test
    public void signUpThatCannotReachTheServerSaysSoAndStaysUsable() throws Exception {
        backendUnreachable();
        SignUpActivity screen = form(1);
        fillSignUp(screen, "Ada", "Byron", "ada.unreachable@example.com", "lovelace7");
        screen.findViewById(R.id.sign_up_btn).performClick();
        awaitSnackbar(screen, screen.getString(R.string.snack_network_unavailable));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_loading).getVisibility());
        assertTrue(screen.findViewById(R.id.sign_up_btn).isEnabled());
    }

    /**
     * Sign-in checks run in order: all fields empty, an invalid email, a short password. The
     * server then refuses a wrong password and accepts the right one, opening MainActivity and
     * finishing the form.
     */
    @Test
    public void signInChecksFieldsThenSendsMd5AndOpensMain() {
        // The account's password is stored as the MD5 of "lovelace7", computed outside the app.
        call("POST", "signup", null, "{\"firstName\":\"Grace\",\"lastName\":\"Hopper\",\"email\":\"grace.signin@example.com\","
                + "\"password\":\"11611002d7afed123b8b3bf9190ddd85\",\"platformId\":13}");
        // Follows the link in the verification mail so the new account can sign in.
        verifyLatestMail();
        SignUpActivity screen = form(0);
        screen.findViewById(R.id.sign_in_btn).performClick();
        awaitSnackbar(screen, screen.getString(R.string.empty_all_field));
        signIn(screen, "grace.signin@example", "lovelace7");
        awaitSnackbar(screen, screen.getString(R.string.input_invalid_email));
        // A five-character password is refused as too short before any request.
        signIn(screen, "grace.signin@example.com", "love7");
        awaitSnackbar(screen, screen.getString(R.string.password_less_character));

        signIn(screen, "grace.signin@example.com", "lovelace8");
        awaitSnackbar(screen, "The password is incorrect");
        assertTrue(screen.findViewById(R.id.sign_in_btn).isEnabled());
        signIn(screen, "grace.signin@example.com", "lovelace7");
        awaitStarted(MainActivity.class);
        assertTrue(screen.isFinishing());
    }

    /**
     * An account that is not verified gets a dialog that cannot be cancelled. Its positive button
     * sends another verification mail, and the form stays open and usable.
     */
    @Test
    public void unverifiedSignInOffersResend() {
        // The password is sent already hashed, and this account is never verified.
        call("POST", "signup", null, "{\"firstName\":\"Alan\",\"lastName\":\"Turing\",\"email\":\"alan.unverified@example.com\","
                + "\"password\":\"e5e86212b9af265ceaa0d65f329d0f32\",\"platformId\":13}");
        // Mails are counted after sign-up, so the resend is the one added next.
        int mails = backend.sentMail().size();
        SignUpActivity screen = form(0);
        signIn(screen, "alan.unverified@example.com", "secret1");
        await("verify dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please verify your e-mail address first. We sent a link to alan.unverified@example.com.",
                shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("second verification mail", () -> backend.sentMail().size() == mails + 1);
        assertTrue(backend.sentMail().get(mails).startsWith("To: alan.unverified@example.com"));
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.sign_in_btn).isEnabled());
    }

    /**
     * Forgot-password checks the email locally, then shows the server's reply for an unknown and a
     * known address; only the known one sends a reset mail.
     */
    @Test
    public void forgotPasswordNeedsValidEmailAndShowsServerReply() throws Exception {
        verifiedAccount("rosalind.forgot@example.com", "secret1");
        int mails = backend.sentMail().size();
        SignUpActivity screen = form(0);
        type(screen, R.id.emailEt, "rosalind.forgot");
        screen.findViewById(R.id.forgot_btn).performClick();
        awaitSnackbar(screen, screen.getString(R.string.input_registered_email));

        type(screen, R.id.emailEt, "nobody.forgot@example.com");
        screen.findViewById(R.id.forgot_btn).performClick();
        awaitSnackbar(screen, "No account exists for nobody.forgot@example.com");
        type(screen, R.id.emailEt, "rosalind.forgot@example.com");
        screen.findViewById(R.id.forgot_btn).performClick();
        awaitSnackbar(screen, "A password reset link has been sent to rosalind.forgot@example.com");
        assertEquals(mails + 1, backend.sentMail().size());
        // The reset mail holds a link whose path contains mail/reset/.
        assertTrue(backend.sentMail().get(mails).contains("mail/reset/"));
    }

    /**
     * Skipping signs in as a guest tied to ANDROID_ID. The guest gets login_type 3 and the device
     * id stored, and a positive guest id that is reused for the same device. Saving an exercise
     * then offers sign-up instead.
     */
    @Test
    public void guestSkipsByDeviceIdAndMeetsSignUpPopup() {
        // A fixed ANDROID_ID lets the stored device id be compared exactly.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "guest-device-a8");
        SignUpActivity screen = form(1);
        screen.findViewById(R.id.skip_tv).performClick();
        Intent main = awaitStarted(MainActivity.class);
        SharedPreferences prefs = app().getSharedPreferences("LOGINDETAIL", 0);
        assertEquals(3, prefs.getInt(app().getString(R.string.login_type), 0));
        assertEquals("guest-device-a8", prefs.getString(app().getString(R.string.device_id), null));
        long guestId = prefs.getLong(app().getString(R.string.shared_id), 0);
        assertTrue(guestId > 0);

        // The same device signs in as the same guest.
        SignUpActivity again = form(0);
        again.findViewById(R.id.skip_tv).performClick();
        awaitStarted(MainActivity.class);
        // Same device id, same guest id.
        assertEquals(guestId, prefs.getLong(app().getString(R.string.shared_id), 0));

        // Saving an exercise offers sign-up instead.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView list = home.findViewById(R.id.list);
        await("exercise rows", () -> list.getChildCount() > 0);
        // The row's image opens a PopupMenu; its save item is clicked through the listener the
        // shadow recorded.
        list.getChildAt(0).findViewById(R.id.imageView10).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.save));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(hasText(popup.getWindow().getDecorView(), home.getString(R.string.guest_user_subscription_popup)));
        ((android.support.v7.app.AlertDialog) popup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, awaitStarted(SignUpActivity.class).getIntExtra("screenDirectionSignupOrSignIn", 0));
        assertTrue(home.isFinishing());
    }

    /**
     * Facebook and Google sign-in each open MainActivity and store the account's email; Google
     * sign-in leaves login_type 2. The account each one yields is set through a system property.
     */
    @Test
    public void facebookAndGoogleSignInThroughStandIns() {
        SignUpActivity screen = form(1);
        System.setProperty("standin.facebook.account", "fiona.fb@example.com");
        // Each property is cleared in finally so later tests see none, even after a failure.
        try {
            screen.findViewById(R.id.facebook_sign_in).performClick();
            awaitStarted(MainActivity.class);
        } finally {
            System.clearProperty("standin.facebook.account");
        }
        assertEquals("fiona.fb@example.com", storedEmail());
        assertTrue(screen.isFinishing());

        SignUpActivity signIn = form(0);
        System.setProperty("standin.google.account", "gus.google@example.com");
        try {
            signIn.findViewById(R.id.google_sign_in).performClick();
            // Google sign-in goes through an activity result, so the picker's answer must be
            // handed back before MainActivity can start.
            handBackGoogleResult(signIn);
            awaitStarted(MainActivity.class);
        } finally {
            System.clearProperty("standin.google.account");
        }
        assertEquals("gus.google@example.com", storedEmail());
        assertEquals(2, app().getSharedPreferences("LOGINDETAIL", 0).getInt(app().getString(R.string.login_type), 0));
    }

    /**
     * No account property is set here. With none, both social sign-ins start nothing, the form
     * stays open, and no access token is stored.
     */
    @Test
    public void cancelledSocialSignInStaysOnForm() {
        SignUpActivity screen = form(0);
        screen.findViewById(R.id.facebook_sign_in).performClick();
        advance(0);
        screen.findViewById(R.id.google_sign_in).performClick();
        handBackGoogleResult(screen);
        advance(0);
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());
        assertNotNull(screen.findViewById(R.id.sign_in_btn));
        assertEquals("", app().getSharedPreferences("LOGINDETAIL", 0).getString(app().getString(R.string.ACCESSTOKEN), ""));
    }

    /**
     * A password sign-in stores the user in Realm and the session in LOGINDETAIL, and marks the
     * user not subscribed. It also loads master data and sends the push token refreshed earlier.
     */
    @Test
    public void signInSavesSessionSendsPushTokenAndMasterDataThenMain() throws Exception {
        // The token is refreshed before any session exists, so this checks it is sent as part of
        // sign-in.
        refreshPushToken();
        verifiedAccount("sam.session@example.com", "secret1");
        SignUpActivity screen = form(0);
        signIn(screen, "sam.session@example.com", "secret1");
        awaitStarted(MainActivity.class);

        SharedPreferences prefs = app().getSharedPreferences("LOGINDETAIL", 0);
        Realm realm = Realm.getDefaultInstance();
        LoginResponse user = realm.where(LoginResponse.class).findFirst();
        assertEquals("sam.session@example.com", user.getEmail());
        assertTrue(user.isIsloggedIn());
        assertEquals(user.getAccessToken(), prefs.getString(app().getString(R.string.ACCESSTOKEN), null));
        assertEquals(user.getId().longValue(), prefs.getLong(app().getString(R.string.shared_id), 0));
        // Password sign-in stores login_type 2, the same value Google sign-in leaves in the test
        // above.
        assertEquals(2, prefs.getInt(app().getString(R.string.login_type), 0));
        // A default of true makes a missing flag fail.
        assertFalse(prefs.getBoolean(app().getString(R.string.shared_subscribed), true));
        assertTrue(realm.where(Category.class).findAll().size() >= 2);
        realm.close();
        await("push token saved", StartJobsTest::pushTokenSaved);
    }

    /**
     * Signing in again as the same user keeps local Realm data. Signing in as another user clears
     * the workout logs and leaves only the new user's LoginResponse.
     */
    @Test
    public void anotherUsersSignInClearsLocalDataTheSameUsersKeepsIt() throws Exception {
        verifiedAccount("first.user@example.com", "secret1");
        verifiedAccount("second.user@example.com", "secret1");
        SignUpActivity screen = form(0);
        signIn(screen, "first.user@example.com", "secret1");
        awaitStarted(MainActivity.class);
        // A workout log with history id 41 is the local data whose survival is checked.
        storeWorkoutLog(41);

        screen = form(0);
        signIn(screen, "first.user@example.com", "secret1");
        awaitStarted(MainActivity.class);
        Realm realm = Realm.getDefaultInstance();
        assertEquals(1, realm.where(WorkoutLog.class).findAll().size());

        screen = form(0);
        signIn(screen, "second.user@example.com", "secret1");
        awaitStarted(MainActivity.class);
        assertEquals(0, realm.where(WorkoutLog.class).findAll().size());
        List<LoginResponse> users = realm.where(LoginResponse.class).findAll();
        assertEquals(1, users.size());
        assertEquals("second.user@example.com", users.get(0).getEmail());
        realm.close();
    }

    /**
     * After the server ends a session, the next API call clears the access token and opens
     * sign-up. The push token stays stored and is sent again at the next password sign-in.
     */
    @Test
    public void pushTokenSurvivesEndedSessionAndIsSentAtNextSignIn() throws Exception {
        String token = signedIn("ended.session@example.com");
        refreshPushToken();
        await("push token saved", StartJobsTest::pushTokenSaved);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.list);
        await("exercise rows", () -> list.getChildCount() > 0);

        // The server ends the session; the next call answers 4000.
        call("GET", "signout", token, null);
        ((TabLayout) home.findViewById(R.id.main_tabs)).getTabAt(1).select();
        Intent signUp = awaitStarted(SignUpActivity.class);
        assertEquals("", app().getSharedPreferences("LOGINDETAIL", 0).getString(app().getString(R.string.ACCESSTOKEN), ""));

        // Clearing the logs means pushTokenSaved can only match the reply to this sign-in.
        ShadowLog.clear();
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class, signUp).setup().get();
        // The intent opens the sign-up form, so this switches to sign-in before typing.
        screen.findViewById(R.id.already_have_account_tv).performClick();
        advance(0);
        signIn(screen, "ended.session@example.com", "secret1");
        awaitStarted(MainActivity.class);
        await("push token saved", StartJobsTest::pushTokenSaved);
    }

    /**
     * Offline, sign-in shows the network snackbar and skip starts nothing, with both buttons
     * staying enabled. The same sign-in succeeds once online.
     */
    @Test
    public void offlineSignInAndSkipStayUsable() throws Exception {
        verifiedAccount("olive.offline@example.com", "secret1");
        SignUpActivity screen = form(0);
        offline();
        signIn(screen, "olive.offline@example.com", "secret1");
        awaitSnackbar(screen, screen.getString(R.string.snack_network_unavailable));
        screen.findViewById(R.id.skip_tv).performClick();
        assertTrue(screen.findViewById(R.id.sign_in_btn).isEnabled());
        assertTrue(screen.findViewById(R.id.skip_tv).isEnabled());
        assertNull(nextStarted());

        online();
        signIn(screen, "olive.offline@example.com", "secret1");
        awaitStarted(MainActivity.class);
    }

    /**
     * Share links built by CommonUtils.createDynamicUrl, opened at launch, lead through the splash
     * and MainActivity to the exercise, workout or history screen with the link's id. A workout
     * opened from a link has OPEN_TYPE true.
     */
    @Test
    public void sharedLinksOpenExerciseWorkoutOrHistoryAfterStart() throws Exception {
        notFirstRun();
        signedIn("link.opener@example.com");

        Intent exercise = startFromLink(shareLink(3L, "exercise/", ""));
        assertEquals(ExerciseDetailActivity.class.getName(), exercise.getComponent().getClassName());
        assertEquals(3L, exercise.getLongExtra(Constants.EXERCISEID, 0));

        Intent workout = startFromLink(shareLink(2L, "workout/", ""));
        assertEquals(WorkoutDetailActivity.class.getName(), workout.getComponent().getClassName());
        assertEquals(2L, workout.getLongExtra(Constants.WORKOUTID, 0));
        assertTrue(workout.getBooleanExtra(Constants.OPEN_TYPE, false));

        // A history link carries the date as extra text; only the id is checked on the opened
        // screen.
        Intent history = startFromLink(shareLink(7L, "history/", "05 May 2019"));
        assertEquals(SelectedDateWorkoutDetailActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(7L, history.getLongExtra("extra_workout_history_id", 0));
    }

    /**
     * Launch extras as a tapped push delivers them, all strings, reach WorkoutDetailActivity as a
     * long id and a boolean premium flag.
     */
    @Test
    public void pushExtrasOpenTheNotifiedWorkoutAfterStart() throws Exception {
        notFirstRun();
        signedIn("push.opener@example.com");
        Intent workout = startFrom(new Intent().putExtra("id", "4").putExtra("typeId", "29").putExtra("premium", "true"));
        assertEquals(WorkoutDetailActivity.class.getName(), workout.getComponent().getClassName());
        assertEquals(4L, workout.getLongExtra(Constants.WORKOUTID, 0));
        assertTrue(workout.getBooleanExtra(Constants.PREMIUM, false));
    }

    // ------------------------------------------------------------------ helpers

    private static void notFirstRun() {
        // Clears the first-run flag so the splash skips the tutorial.
        app().getSharedPreferences("is_coming_first_time", 0).edit().putBoolean("is_coming_first_time", false).commit();
    }

    /**
     * Saved by offline and restored by online. It is static, so every test in the class shares it.
     */
    private static NetworkInfo network;

    private static void offline() {
        // Saves the active network before clearing it, so online puts back the same object.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static void online() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** SignUpActivity as its callers start it: 1 opens the sign-up form, other values sign-in. */
    private static SignUpActivity form(int direction) {
        Intent intent = new Intent(app(), SignUpActivity.class).putExtra("screenDirectionSignupOrSignIn", direction);
        return Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void fillSignUp(Activity screen, String first, String last, String email, String password) {
        type(screen, R.id.firstNameEt, first);
        type(screen, R.id.lastNameEt, last);
        type(screen, R.id.emailEt, email);
        type(screen, R.id.passwordEt, password);
    }

    private static void signIn(Activity screen, String email, String password) {
        type(screen, R.id.emailEt, email);
        type(screen, R.id.passwordEt, password);
        screen.findViewById(R.id.sign_in_btn).performClick();
    }

    private static void awaitSnackbar(Activity screen, String text) {
        // Searches the whole decor view for the text, so a snackbar or any other view showing it
        // counts.
        await("snackbar \"" + text + "\"", () -> hasText(screen.getWindow().getDecorView(), text));
    }

    private static boolean hasText(View view, String text) {
        // Matches the full text only, not a substring.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String storedEmail() {
        // The email the app stored in LOGINDETAIL for the signed-in account.
        return app().getSharedPreferences("LOGINDETAIL", 0).getString(app().getString(R.string.shared_email), null);
    }

    private static void verifyLatestMail() {
        try {
            // Takes the newest mail and follows its first link, read from the first "http" up to
            // the next whitespace.
            String mail = backend.sentMail().get(backend.sentMail().size() - 1);
            http("GET", mail.substring(mail.indexOf("http")).split("\\s")[0], null, null);
        } catch (java.io.IOException e) {
            // IO failures become assertion errors, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Runs the Google account picker stand-in from the intent the form started, and hands its result back. */
    private static void handBackGoogleResult(SignUpActivity screen) {
        Intent picker = awaitStarted(SignInStandInActivity.class);
        SignInStandInActivity standIn = Robolectric.buildActivity(SignInStandInActivity.class, picker).setup().get();
        shadowOf(screen).receiveResult(picker, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
    }

    /** The token refresh Firebase would deliver: the token is kept in LOGINDETAIL. */
    private static void refreshPushToken() {
        Robolectric.buildService(MusclematicsFirebaseInstanceIdService.class).create()
                .withIntent(new Intent("com.google.firebase.INSTANCE_ID_EVENT")).startCommand(0, 1);
        // The service must leave a token under firebase_token, so a failure shows here rather than
        // in a later step.
        assertNotNull(app().getSharedPreferences("LOGINDETAIL", 0).getString("firebase_token", null));
    }

    /** The backend's reply to POST firebase, as the app's network layer logs it. */
    private static boolean pushTokenSaved() {
        // Scans every response body logged under this tag; any one containing the quoted "Token
        // saved" counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Response body:")) {
            if (item.msg.contains("\"Token saved\"")) return true;
        }
        return false;
    }

    private static void storeWorkoutLog(long id) {
        Realm realm = Realm.getDefaultInstance();
        WorkoutLog log = new WorkoutLog();
        log.setWorkHisId(id);
        log.setWorkoutId(1);
        // Realm writes need a transaction; copyToRealmOrUpdate inserts the log or replaces the one
        // with the same key.
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(log));
        realm.close();
    }

    /** The deep link inside the share text CommonUtils.createDynamicUrl builds. */
    private static String shareLink(Long id, String prefix, String extra) {
        // A throwaway Activity hosts the share, so the chooser it starts can be read back.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.createDynamicUrl(host, id, "Shared item", prefix, extra);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        // The chooser wraps the share intent. Its text holds a https URL whose link query
        // parameter is the deep link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        return Uri.parse(text.substring(text.indexOf("https://"))).getQueryParameter("link");
    }

    /** Launches the app with the link as its data and returns the screen MainActivity opens for it. */
    private static Intent startFromLink(String link) {
        return startFrom(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static Intent startFrom(Intent launch) {
        // Each launch builds a fresh splash with the launch intent and waits out its delay. It
        // then builds MainActivity from what the splash started, and that activity opens the
        // target screen.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        advance(2500);
        Intent main = awaitStarted(MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent opened = nextStarted();
        assertNotNull("nothing opened for " + launch, opened);
        return opened;
    }
}
