/*
 * Drives the workouts tab, the workout detail screen and the create and edit flow under
 * Robolectric against a live backend, covering browsing, filtering, saving, creating, editing,
 * deleting and starting workouts. Each test sets up a user (signedIn, guest or subscribed), seeds
 * the backend with createWorkout or stores workouts through saveWithService, then builds
 * activities from the intents the app records. It drives views by clicks and text, then polls with
 * await or awaitRows until the screen matches. Started services do not run by themselves:
 * runSaveService runs them from their recorded intents. Realm instances opened on the test thread
 * are closed again, and ShadowDialog and RxJavaPlugins are reset where a later step needs a clean
 * state.
 */
package com.obvizo.musclematics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.obvizo.musclematics.admob.ui.StartWorkoutFullScreenAdd;
import com.obvizo.musclematics.data.database.WorkoutExerciseConfig;
import com.obvizo.musclematics.rest.model.ExerciseDetailResponse;
import com.obvizo.musclematics.rest.model.WorkoutDetailResponse;
import com.obvizo.musclematics.service.FetchAndSaveExerciseService;
import com.obvizo.musclematics.service.FetchAndSaveWorkoutService;
import com.obvizo.musclematics.ui.createandeditworkout.CreateWorkoutActivity;
import com.obvizo.musclematics.ui.createandeditworkout.CreateWorkoutExerciseListFragment;
import com.obvizo.musclematics.ui.createandeditworkout.CreateWorkoutFragment;
import com.obvizo.musclematics.ui.filter.FilterActivity;
import com.obvizo.musclematics.ui.main.BaseActivity;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.ui.main.NoInternetActivity;
import com.obvizo.musclematics.ui.signup.SignUpActivity;
import com.obvizo.musclematics.ui.subscription.SubscriptionActivity;
import com.obvizo.musclematics.ui.workoutDetail.WorkoutDetailActivity;
import com.obvizo.musclematics.ui.workoutDetail.WorkoutExerciseListActivity;
import com.obvizo.musclematics.utils.DragHelper.ItemTouchHelperAdapter;
import com.obvizo.musclematics.utils.DragHelper.SimpleitemTouchHelperCallback;
import com.obvizo.musclematics.utils.SparseBooleanArrayParcelable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.realm.Realm;

/**
 * C1-C7: the workouts tab (browse, search, filter, page, saved, offline), saving a workout offline,
 * its detail screen, creating, editing, deleting and starting a workout.
 */
public class WorkoutJobsTest extends JobTestBase {

    // Catalogue (stubs/backend/catalogue.json): workouts 1 Full Body Basics, 2 Upper Body Power
    // (premium), 3 Morning Yoga Flow, 4 Leg Day (premium); exercises 1 Push-up ... 9 Warrior II.
    private static final long FULL_BODY = 1, UPPER_BODY = 2, YOGA_FLOW = 3, LEG_DAY = 4;
    /**
     * Exercise ids as used in the backend catalogue; the tests build workouts from them through
     * createWorkout.
     */
    private static final long PUSH_UP = 1, PLANK = 6, HAMSTRING_STRETCH = 7, WARRIOR = 9;
    /**
     * Workout names in the order the list shows them before any own workout exists; awaitRows
     * compares full ordered lists, so tests that create workouts expect their names after these
     * four.
     */
    private static final String[] CATALOGUE = {"Full Body Basics", "Upper Body Power", "Morning Yoga Flow", "Leg Day"};

    // ------------------------------------------------------------------------------ C1

    @Test
    public void browseSearchAndPageTheWorkoutList() throws Exception {
        // The returned token authorizes the backend calls that seed this user's workouts.
        String token = signedIn("c1-browse@example.com");
        // Eleven own workouts plus the four in the catalogue make 15 rows, so a second page has to
        // load before every name can show.
        for (int i = 1; i <= 11; i++) {
            createWorkout(token, "Circuit " + i, 30, PUSH_UP, PLANK);
        }
        // openWorkouts builds MainActivity and switches to the workouts tab before any list is
        // read.
        MainActivity main = openWorkouts();
        // Ten rows come with the first page, the other five when the list reaches its end.
        List<String> all = new ArrayList<>(Arrays.asList(CATALOGUE));
        // The expected names are the catalogue first, then the new workouts in the order they were
        // created.
        for (int i = 1; i <= 11; i++) {
            all.add("Circuit " + i);
        }
        // awaitRows keeps rebuilding the name list until all 15 match, so the second page only has
        // to arrive within await's wait.
        awaitRows("all pages", () -> workoutList(main), R.id.workout_name, all.toArray(new String[0]));
        RecyclerView list = workoutList(main);
        // Leg Day is premium, so its row shows the lock; Full Body Basics is free and hides it.
        assertEquals(View.VISIBLE, row(list, R.id.workout_name, "Leg Day").findViewById(R.id.workout_lock).getVisibility());
        assertEquals(View.GONE, row(list, R.id.workout_name, "Full Body Basics").findViewById(R.id.workout_lock).getVisibility());
        // Full Body Basics has four exercise entries (Push-up appears twice), and the row shows
        // that count as "4 sets".
        assertEquals("4 sets", text(row(list, R.id.workout_name, "Full Body Basics"), R.id.workout_sets));

        ((EditText) main.findViewById(R.id.main_search)).setText("circuit 1");
        // The search ignores case and matches inside names: "circuit 1" matches Circuit 1, 10 and
        // 11, but not Circuit 2 to 9 or any catalogue workout.
        awaitRows("search", () -> workoutList(main), R.id.workout_name, "Circuit 1", "Circuit 10", "Circuit 11");

        ((EditText) main.findViewById(R.id.main_search)).setText("no such workout");
        // The fragment view can be null while the list is rebuilt, so it is checked before reading
        // the no-result text.
        await("search without match", () -> workouts(main).getView() != null
                && main.getString(R.string.no_result_found).equals(text(workouts(main).getView(), R.id.no_result_text)));
        // Arrays.asList() with no arguments is the empty list: no row may remain from the earlier
        // search.
        assertEquals(Arrays.asList(), names(workoutList(main), R.id.workout_name));
    }

    @Test
    public void aFailedListRequestHidesTheLoaderAndSaysSo() throws Exception {
        signedIn("c1-down@example.com");
        // Made unreachable before the activity opens, so the very first list request fails.
        backendUnreachable();
        MainActivity main = openWorkouts();
        // The loader must be hidden on failure too, not only after a successful reply.
        await("loader hidden", () -> workouts(main).getView().findViewById(R.id.iv_loading).getVisibility() == View.GONE);
        // snacks collects the texts of every snackbar in the window, so this holds however many
        // snackbars are shown.
        assertTrue(snacks(main).contains(main.getString(R.string.snack_network_unavailable)));
    }

    @Test
    public void filterMatchesAllOrAnyWithTheSwitch() throws Exception {
        signedIn("c1-filter@example.com");
        MainActivity main = openWorkouts();
        // The unfiltered list must be loaded before the filter result arrives, or the two loads
        // could race.
        awaitRows("list", () -> workoutList(main), R.id.workout_name, CATALOGUE);

        // Yoga (category 4) and dumbbell (equipment 2): no workout has both, three have either.
        shadowOf(main).clickMenuItem(R.id.action_main_filter);
        // awaitStarted returns the recorded FilterActivity intent; opened from the workouts tab,
        // its exercise radio extra is false.
        Intent filter = awaitStarted(FilterActivity.class);
        assertFalse(filter.getBooleanExtra("filter_exercise_radio", true));
        // One equipment id (2) and one category id (4), no muscle groups; the radio value here
        // differs from the saved-only case further down.
        shadowOf(main).receiveResult(filter, Activity.RESULT_OK, filterResult(new int[0], new int[]{2}, new int[]{4}, ""));
        // In the default all-filters mode no workout has both yoga and a dumbbell, so the
        // no-result view appears.
        await("exact", () -> workouts(main).getView() != null
                && workouts(main).getView().findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        View fragment = workouts(main).getView();
        assertEquals(Arrays.asList(), names(workoutList(main), R.id.workout_name));
        // The bar counts ticks across all groups: one equipment plus one category gives "2".
        assertEquals("2 " + main.getString(R.string.filters_selected), text(fragment, R.id.filterbartext));
        Switch any = fragment.findViewById(R.id.switchFilterWorkout);
        // Off is the all-filters mode, so the switch starts unchecked after a fresh filter.
        assertFalse(any.isChecked());

        // Checking the switch reloads the list with any-match: the three workouts that have yoga
        // or a dumbbell.
        any.setChecked(true);
        awaitRows("any", () -> workoutList(main), R.id.workout_name, "Full Body Basics", "Upper Body Power", "Morning Yoga Flow");
        // The switch state is kept when the list is built again (here, after a search).
        ((EditText) main.findViewById(R.id.main_search)).setText("o");
        awaitRows("any, searched", () -> workoutList(main), R.id.workout_name, "Full Body Basics", "Upper Body Power",
                "Morning Yoga Flow");
        // The switch is looked up again because the rebuilt list may hold a new view.
        assertTrue(((Switch) workouts(main).getView().findViewById(R.id.switchFilterWorkout)).isChecked());
    }

    @Test
    public void savedChoiceAndOfflineListComeFromRealm() throws Exception {
        String token = signedIn("c1-saved@example.com");
        // Stretch Break holds only the hamstring stretch, so it has neither yoga nor a dumbbell.
        long stretch = createWorkout(token, "Stretch Break", 20, HAMSTRING_STRETCH);
        // Three workouts stored in Realm, one of them the user's own.
        saveWithService(FULL_BODY);
        saveWithService(YOGA_FLOW);
        saveWithService(stretch);
        MainActivity main = openWorkouts();
        // Online, the list comes from the server regardless of what is stored.
        awaitRows("online", () -> workoutList(main), R.id.workout_name, "Full Body Basics", "Upper Body Power",
                "Morning Yoga Flow", "Leg Day", "Stretch Break");

        // Stored workouts with yoga (category 4) or a dumbbell (equipment 2).
        shadowOf(main).clickMenuItem(R.id.action_main_filter);
        // The savedworkout radio text switches the filter to stored workouts only.
        shadowOf(main).receiveResult(awaitStarted(FilterActivity.class), Activity.RESULT_OK,
                filterResult(new int[0], new int[]{2}, new int[]{4}, main.getString(R.string.savedworkout)));
        // Of the three stored workouts only Full Body Basics and Morning Yoga Flow match yoga or
        // dumbbell; Stretch Break matches neither, and Upper Body Power and Leg Day are not
        // stored.
        awaitRows("saved", () -> workoutList(main), R.id.workout_name, "Full Body Basics", "Morning Yoga Flow");
        // In saved-only mode the filter bar with the any/all switch is hidden.
        assertEquals(View.GONE, workouts(main).getView().findViewById(R.id.filter_bar).getVisibility());

        // Offline, the list holds the stored workouts; one opens from its stored copy, another
        // one (not stored) opens the no-internet screen.
        offline();
        // A new MainActivity is built so that its first load happens with no network.
        MainActivity offlineMain = openWorkouts();
        // Offline, all three stored workouts show, with no filter applied.
        awaitRows("offline", () -> workoutList(offlineMain), R.id.workout_name, "Full Body Basics", "Morning Yoga Flow",
                "Stretch Break");
        row(workoutList(offlineMain), R.id.workout_name, "Morning Yoga Flow").findViewById(R.id.workout_click_area)
                .performClick();
        // Robolectric only records the started intent; the test builds the detail activity from
        // it.
        WorkoutDetailActivity detail = Robolectric.buildActivity(WorkoutDetailActivity.class,
                awaitStarted(WorkoutDetailActivity.class)).setup().get();
        assertEquals("Morning Yoga Flow", text(detail, R.id.workoutName));
        // The count comes from the stored copy, since there is no network.
        assertEquals("3 exercises", text(detail, R.id.exercise_count));

        // Leg Day was never stored, so its detail has nothing to show offline.
        Intent notStored = new Intent(app(), WorkoutDetailActivity.class).putExtra("WorkoutId", LEG_DAY);
        WorkoutDetailActivity missing = Robolectric.buildActivity(WorkoutDetailActivity.class, notStored).setup().get();
        // The detail closes itself and hands over to NoInternetActivity.
        assertTrue(missing.isFinishing());
        awaitStarted(NoInternetActivity.class);
    }

    // ------------------------------------------------------------------------------ C2

    @Test
    public void saveTwoWorkoutsFromTheListThenUnsaveOne() throws Exception {
        signedIn("c2-save@example.com");
        MainActivity main = openWorkouts();
        awaitRows("list", () -> workoutList(main), R.id.workout_name, CATALOGUE);

        // Each workout is saved through its row's popup menu, one after the other.
        for (String name : new String[]{"Full Body Basics", "Morning Yoga Flow"}) {
            row(workoutList(main), R.id.workout_name, name).findViewById(R.id.workout_options).performClick();
            pick(R.id.save);
            View saving = row(workoutList(main), R.id.workout_name, name);
            // Right after picking save, the row shows its loading spinner, before the service has
            // run.
            assertEquals(View.VISIBLE, saving.findViewById(R.id.workout_loading_option).getVisibility());
            // The save only happens once the recorded service start is run by hand.
            runSaveService();
            // The row is looked up again inside the wait because the list may rebind the row.
            await(name + " saved", () -> row(workoutList(main), R.id.workout_name, name)
                    .findViewById(R.id.workout_loading_option).getVisibility() == View.GONE);
        }
        // This Realm instance is closed at the end of the block; the checks below read from it.
        Realm realm = Realm.getDefaultInstance();
        WorkoutDetailResponse stored = realm.where(WorkoutDetailResponse.class).equalTo("id", FULL_BODY).findFirst();
        assertTrue(stored.isSaved());
        // One settings row per entry (Push-up is in the workout twice, with 12 and then 10 reps).
        List<Integer> counts = new ArrayList<>();
        // Each WorkoutExerciseConfig is one entry of the workout, in the workout's order.
        for (WorkoutExerciseConfig config : stored.getWorkoutExerciseConfigs()) {
            counts.add(config.getTypeCount());
        }
        // Push-up 12, Dumbbell Curl 12, Plank 30, Push-up 10: the duplicated Push-up keeps two
        // separate settings rows.
        assertEquals(Arrays.asList(12, 12, 30, 10), counts);
        // Storing a workout also stores its exercises, flagged as saved.
        assertTrue(realm.where(ExerciseDetailResponse.class).equalTo("id", PLANK).findFirst().isSaved());
        // Exactly the two workouts saved above are flagged.
        assertEquals(2, realm.where(WorkoutDetailResponse.class).equalTo("isSaved", true).findAll().size());

        row(workoutList(main), R.id.workout_name, "Full Body Basics").findViewById(R.id.workout_options).performClick();
        pick(R.id.unsave);
        // Unsaving removes the Realm row entirely rather than clearing its flag.
        await("unsaved", () -> realm.where(WorkoutDetailResponse.class).equalTo("id", FULL_BODY).findFirst() == null);
        // Only the unsaved workout is removed; the other one stays.
        assertNotNull(realm.where(WorkoutDetailResponse.class).equalTo("id", YOGA_FLOW).findFirst());
        realm.close();
        // The unsaved row offers "save" again.
        row(workoutList(main), R.id.workout_name, "Full Body Basics").findViewById(R.id.workout_options).performClick();
        // getLatestPopupMenu returns the menu just opened by the click above.
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.save));
    }

    @Test
    public void aSaveReportedAfterTheListViewIsGoneStillFetchesTheImages() throws Exception {
        signedIn("c2-late@example.com");
        MainActivity main = openWorkouts();
        awaitRows("list", () -> workoutList(main), R.id.workout_name, CATALOGUE);
        // Detaching the fragment destroys its view before the save result arrives.
        main.getSupportFragmentManager().beginTransaction().detach(workouts(main)).commitNow();
        saveWithService(FULL_BODY);
        // advance(0) lets the app handle the save result it received.
        advance(0);
        // Even without the list view, the save result still starts FetchAndSaveExerciseService;
        // nextStartedService skips other recorded starts.
        assertNotNull(nextStartedService(FetchAndSaveExerciseService.class));
    }

    @Test
    public void guestIsAskedToSignUpBeforeSaving() throws Exception {
        // The guest's login details are written straight into the preferences the app reads.
        guest("c2-guest-device");
        MainActivity main = openWorkouts();
        awaitRows("list", () -> workoutList(main), R.id.workout_name, CATALOGUE);
        row(workoutList(main), R.id.workout_name, "Full Body Basics").findViewById(R.id.workout_options).performClick();
        pick(R.id.save);
        // A guest gets a sign-up prompt instead of a save.
        AlertDialog dialog = latestDialog();
        assertEquals(main.getString(R.string.guest_user_subscription_popup), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent signUp = awaitStarted(SignUpActivity.class);
        // The sign-up screen is told through this extra which form to open; the value is checked
        // as the app sets it.
        assertEquals(1, signUp.getIntExtra("screenDirectionSignupOrSignIn", 0));
        // Choosing to sign up also closes the main screen.
        assertTrue(main.isFinishing());
        // No save service was ever requested for the guest.
        assertNull(nextStartedService(FetchAndSaveWorkoutService.class));
    }

    // ------------------------------------------------------------------------------ C3

    @Test
    public void detailShowsTheWorkoutSharesAndKeepsALocalCopy() throws Exception {
        signedIn("c3-detail@example.com");
        MainActivity main = openWorkouts();
        awaitRows("list", () -> workoutList(main), R.id.workout_name, CATALOGUE);
        row(workoutList(main), R.id.workout_name, "Full Body Basics").findViewById(R.id.workout_click_area).performClick();
        Intent open = awaitStarted(WorkoutDetailActivity.class);
        // The detail gets the tapped workout's id and its position in the list, 0 for the first
        // row.
        assertEquals(FULL_BODY, open.getLongExtra("WorkoutId", 0));
        assertEquals(0, open.getIntExtra("com.obvizo.musclematics.EXTRA_WORKOUT_POSITION", -1));

        WorkoutDetailActivity detail = Robolectric.buildActivity(WorkoutDetailActivity.class, open).setup().get();
        // The detail loads over the network, so the name is waited for before the other fields are
        // read.
        await("detail", () -> "Full Body Basics".equals(text(detail, R.id.workoutName)));
        assertEquals("3 exercises", text(detail, R.id.exercise_count));
        assertEquals("4 sets", text(detail, R.id.sets_count));
        // Only the start is compared, since the description is longer.
        assertTrue(text(detail, R.id.description).startsWith("A short routine for every day"));
        // Entries keep the workout's order, and the duplicated Push-up shows twice.
        assertEquals(Arrays.asList("Push-up", "Dumbbell Curl", "Plank", "Push-up"),
                names(detail.findViewById(R.id.exerciseListRecycler), R.id.exercise_name));
        // A free user sees the ad and the start button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.startWorkout).getVisibility());

        shadowOf(detail).clickMenuItem(R.id.action_share);
        // The share action starts a chooser; the actual share intent is inside it under
        // EXTRA_INTENT.
        Intent chooser = nextStarted();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds the URL-encoded path "workout/1", with '/' written as %2F.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("workout%2F1"));

        // On an unstored workout the download action stores it through FetchAndSaveWorkoutService.
        shadowOf(detail).clickMenuItem(R.id.action_download);
        runSaveService();
        // The snackbar confirms the save only after the service has stored the workout.
        await("saved snackbar", () -> snacks(detail).contains(detail.getString(R.string.snack_workout_saved)));
        Realm realm = Realm.getDefaultInstance();
        assertTrue(realm.where(WorkoutDetailResponse.class).equalTo("id", FULL_BODY).findFirst().isSaved());

        // The same action now deletes the local copy.
        shadowOf(detail).clickMenuItem(R.id.action_download);
        // Deleting the local copy removes the Realm row.
        await("local copy deleted", () -> realm.where(WorkoutDetailResponse.class).equalTo("id", FULL_BODY).findFirst() == null);
        realm.close();

        // Back returns RESULT_OK together with whether the workout is still stored.
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent back = shadowOf(detail).getResultIntent();
        // Stored and then deleted, so the flag reads false; the default true would fail the check
        // if the extra were missing.
        assertFalse(back.getBooleanExtra("com.obvizo.musclematics.EXTRA_IS_WORKOUT_SAVED", true));
        // The result goes back to the list screen, which must keep all four rows.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, back);
        assertEquals(Arrays.asList(CATALOGUE), names(workoutList(main), R.id.workout_name));
    }

    @Test
    public void aDownloadEndedWhileStoppedFreesTheDetailOnReturn() throws Exception {
        signedIn("c3-stopped@example.com");
        // The detail is opened directly, without going through the list.
        ActivityController<WorkoutDetailActivity> controller = Robolectric.buildActivity(WorkoutDetailActivity.class,
                new Intent(app(), WorkoutDetailActivity.class).putExtra("WorkoutId", FULL_BODY)).setup();
        WorkoutDetailActivity detail = controller.get();
        await("detail", () -> "Full Body Basics".equals(text(detail, R.id.workoutName)));
        shadowOf(detail).clickMenuItem(R.id.action_download);
        // The screen is stopped before the save service runs, so the result arrives while it is in
        // the background.
        controller.pause().stop();
        runSaveService();
        Realm realm = Realm.getDefaultInstance();
        await("stored", () -> realm.where(WorkoutDetailResponse.class).equalTo("id", FULL_BODY).findFirst() != null);
        realm.close();
        // advance(0) lets queued work run before the screen comes back.
        advance(0);
        // Restart and resume bring the screen to the foreground again.
        controller.restart().resume();
        // The saved snackbar is shown on return even though the download ended while stopped.
        assertTrue(snacks(detail).contains(detail.getString(R.string.snack_workout_saved)));
        // The window must take touches again: the not-touchable flag has to be clear after the
        // result.
        assertEquals(0, detail.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void sharedLinkToAWorkoutTheServerNoLongerHasDoesNotCrash() throws Exception {
        signedIn("c3-gone@example.com");
        // Id 999 does not exist on the server; OPEN_TYPE true opens the screen as a shared link
        // does.
        Intent link = new Intent(app(), WorkoutDetailActivity.class).putExtra("WorkoutId", 999L).putExtra("OPEN_TYPE", true);
        // A throw in the reply's handler reaches RxJava's error handler (on a device, a crash).
        List<Throwable> crashes = new ArrayList<>();
        // Errors from RxJava handlers would go to RxJava's error handler; they are collected here
        // so the test can assert on them.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            WorkoutDetailActivity detail = Robolectric.buildActivity(WorkoutDetailActivity.class, link).setup().get();
            // The details layout is hidden once the error reply has been handled.
            await("reply", () -> detail.findViewById(R.id.detailsLayout).getVisibility() == View.GONE);
            // Comparing toString shows any collected throwables in the failure message.
            assertEquals("[]", crashes.toString());
            assertFalse(detail.isFinishing());
        } finally {
            // Reset in finally so the handler does not carry over into other tests.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void premiumWorkoutIsBlurredForGuestsAndNonSubscribersOnly() throws Exception {
        signedIn("c3-free@example.com");
        // A free user opens premium Leg Day, not as its owner.
        WorkoutDetailActivity detail = openDetail(LEG_DAY, "");
        // The subscribe dialog appears once the detail reply is in.
        await("subscribe dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(View.GONE, detail.findViewById(R.id.startWorkout).getVisibility());
        // Start and the exercise list stay hidden behind the dialog.
        assertEquals(View.GONE, detail.findViewById(R.id.exerciseListRecycler).getVisibility());
        AlertDialog dialog = latestDialog();
        assertEquals(detail.getString(R.string.subscribe_text), message(dialog));
        // Subscribing starts SubscriptionActivity and closes the detail.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(SubscriptionActivity.class);
        assertTrue(detail.isFinishing());

        // Reset so getLatestDialog does not return the dialog from the first part.
        ShadowDialog.reset();
        // The stored login is replaced by a guest within the same test.
        guest("c3-guest-device");
        WorkoutDetailActivity guestDetail = openDetail(UPPER_BODY, "");
        await("sign-up dialog", () -> ShadowDialog.getLatestDialog() != null);
        // A guest gets the sign-up prompt instead of the subscribe prompt.
        assertEquals(View.GONE, guestDetail.findViewById(R.id.exerciseListRecycler).getVisibility());
        AlertDialog guestDialog = latestDialog();
        assertEquals(guestDetail.getString(R.string.guest_user_subscription_popup), message(guestDialog));
        guestDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(SignUpActivity.class);
        assertTrue(guestDetail.isFinishing());

        // Reset again so the null check for the subscriber only sees dialogs opened from here on.
        ShadowDialog.reset();
        // subscribed stores the flag from the server profile after a purchase.
        subscribed("c3-paid@example.com");
        WorkoutDetailActivity paidDetail = openDetail(LEG_DAY, "");
        await("premium detail", () -> "Leg Day".equals(text(paidDetail, R.id.workoutName)));
        // A subscriber sees the premium workout with no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, paidDetail.findViewById(R.id.exerciseListRecycler).getVisibility());
        // A subscriber sees no ad.
        assertEquals(View.GONE, paidDetail.findViewById(R.id.adView).getVisibility());
    }

    // ------------------------------------------------------------------------------ C4

    @Test
    public void createAWorkoutFromPickedExercises() throws Exception {
        String token = signedIn("c4-create@example.com");
        MainActivity main = openWorkouts();
        // The master lists must be in Realm for the form to derive muscle groups, equipment,
        // categories and difficulty.
        masterData(main);
        shadowOf(main).clickMenuItem(R.id.action_main_create_workout);
        CreateWorkoutActivity create = Robolectric.buildActivity(CreateWorkoutActivity.class,
                awaitStarted(CreateWorkoutActivity.class)).setup().get();
        // The picker lists all nine exercises in A to Z order by default.
        awaitRows("picker", () -> pickerList(create), R.id.exercise_name, "Bench Press", "Bent-over Row", "Downward Dog",
                "Dumbbell Curl", "Goblet Squat", "Plank", "Push-up", "Standing Hamstring Stretch", "Warrior II");
        tapInRow(pickerList(create), "Push-up", R.id.add);
        tapInRow(pickerList(create), "Plank", R.id.add);
        ((EditText) create.findViewById(R.id.search_text)).setText("dog");
        awaitRows("search", () -> pickerList(create), R.id.exercise_name, "Downward Dog");
        tapInRow(pickerList(create), "Downward Dog", R.id.add);
        // The cross clears the search, and the full list returns.
        create.findViewById(R.id.cross).performClick();
        awaitRows("search cleared", () -> pickerList(create), R.id.exercise_name, "Bench Press", "Bent-over Row",
                "Downward Dog", "Dumbbell Curl", "Goblet Squat", "Plank", "Push-up", "Standing Hamstring Stretch", "Warrior II");
        // A picked row shows remove in place of add, so picks survive the search.
        assertEquals(View.VISIBLE, row(pickerList(create), R.id.exercise_name, "Plank").findViewById(R.id.remove).getVisibility());

        // Next switches to the form fragment; advance(0) lets that change take place before the
        // fragment is looked up.
        create.findViewById(R.id.next_toolbar).performClick();
        advance(0);
        CreateWorkoutFragment form = fragment(create, CreateWorkoutFragment.class);
        View view = form.getView();
        // The form lists the exercises in the order they were picked.
        assertEquals(Arrays.asList("Push-up", "Plank", "Downward Dog"), names(formList(create), R.id.exercise_name));
        // The four lists are derived from the exercises.
        assertEquals("Chest +5", text(view, R.id.muscle_group_text));
        assertEquals("Bodyweight +1", text(view, R.id.equipment_type));
        assertEquals("Strength +2", text(view, R.id.category_text));
        assertEquals("Beginner", text(view, R.id.difficulty_text));

        ((EditText) view.findViewById(R.id.workout_name)).setText("Morning Mix");
        ((EditText) view.findViewById(R.id.rest_time)).setText("40");
        // Push-up by time: 40 s, then 15 s rest.
        configure(create, 0, true, "40", "15");
        // Plank twice, then Downward Dog dragged above the second Plank, then the first Plank removed.
        tapInRow(formList(create), 1, R.id.repeat_layout);
        // Repeat inserts a copy of row 1 right after it.
        assertEquals(Arrays.asList("Push-up", "Plank", "Plank", "Downward Dog"), names(formList(create), R.id.exercise_name));
        RecyclerView rows = formList(create);
        // onMove is called directly to drag position 3 (Downward Dog) onto position 2, giving
        // Push-up, Plank, Downward Dog, Plank.
        new SimpleitemTouchHelperCallback((ItemTouchHelperAdapter) rows.getAdapter())
                .onMove(rows, rows.findViewHolderForAdapterPosition(3), rows.findViewHolderForAdapterPosition(2));
        // Removing row 1, the first Plank, leaves Push-up, Downward Dog, Plank.
        tapInRow(formList(create), 1, R.id.remove);
        assertEquals(Arrays.asList("Push-up", "Downward Dog", "Plank"), names(formList(create), R.id.exercise_name));
        // Difficulty picked by hand: Beginner and Advanced.
        view.findViewById(R.id.difficulty_container).performClick();
        // Advanced is ticked on top of the derived Beginner.
        tickInMasterList(create, "Advanced");
        // Two difficulties, so the text reads "Beginner +1".
        assertEquals("Beginner +1", text(view, R.id.difficulty_text));

        view.findViewById(R.id.createWorkout).performClick();
        // Creating returns to MainActivity with the sorting extra checked below.
        Intent home = awaitStarted(MainActivity.class);
        // The value is checked as the app sets it; the home screen built later from this intent
        // puts the new workout first.
        assertEquals(10, home.getIntExtra("SORTING_TYPE", 0));
        // The create screen closes after starting home.
        assertTrue(create.isFinishing());

        Realm realm = Realm.getDefaultInstance();
        // The new workout is also stored locally and flagged as saved.
        WorkoutDetailResponse stored = realm.where(WorkoutDetailResponse.class).equalTo("name", "Morning Mix").findFirst();
        assertTrue(stored.isSaved());
        // The server's copy is read to check what the app sent.
        Map<String, Object> made = data(call("GET", "workout/" + stored.getId(), token, null));
        realm.close();
        // The workout rest of 40 comes from the rest field.
        assertEquals(40, ((Number) made.get("rest")).intValue());
        List<String> entries = new ArrayList<>();
        for (Object o : (List<?>) made.get("exerciseList")) {
            Map<?, ?> e = (Map<?, ?>) o;
            // Each entry is written as name, config type id, count and rest to compare them in one
            // list.
            entries.add(e.get("name") + " " + ((Number) e.get("configTypeId")).intValue() + "/"
                    + ((Number) e.get("typeCount")).intValue() + "/" + ((Number) e.get("rest")).intValue());
        }
        // Push-up carries the 40 and 15 set in its sheet; the other two keep their own values, and
        // the order is the one after the drag and the removal.
        assertEquals(Arrays.asList("Push-up 11/40/15", "Downward Dog 11/45/15", "Plank 11/30/20"), entries);
        // The difficulty list holds the derived Beginner plus the ticked Advanced.
        assertEquals(Arrays.asList("Beginner", "Advanced"), namesOf(made.get("difficulty")));

        // Home then lists the most recent workout first.
        MainActivity sorted = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Once rows show, the first one must be the new workout.
        await("recent first", () -> !names(workoutList(sorted), R.id.workout_name).isEmpty());
        assertEquals("Morning Mix", names(workoutList(sorted), R.id.workout_name).get(0));
    }

    @Test
    public void createChecksItsInput() throws Exception {
        signedIn("c4-checks@example.com");
        // Built with no intent, so this is a fresh create rather than an edit.
        CreateWorkoutActivity create = Robolectric.buildActivity(CreateWorkoutActivity.class).setup().get();
        // All nine exercises must load before any is picked.
        await("picker", () -> names(pickerList(create), R.id.exercise_name).size() == 9);
        create.findViewById(R.id.next_toolbar).performClick();
        // Next with nothing picked gives a snackbar and never opens the form.
        assertTrue(snacks(create).contains(create.getString(R.string.select_exercise_to_create_workout)));
        assertNull(fragmentOrNull(create, CreateWorkoutFragment.class));

        // One pick is enough to reach the form.
        tapInRow(pickerList(create), "Warrior II", R.id.add);
        create.findViewById(R.id.next_toolbar).performClick();
        advance(0);
        View view = fragment(create, CreateWorkoutFragment.class).getView();
        EditText name = view.findViewById(R.id.workout_name);
        EditText rest = view.findViewById(R.id.rest_time);
        // With both fields empty the message asks for details.
        view.findViewById(R.id.createWorkout).performClick();
        assertTrue(snacks(create).contains(create.getString(R.string.enter_details)));
        rest.setText("30");
        // With a rest but no name, the name check fails.
        view.findViewById(R.id.createWorkout).performClick();
        assertTrue(snacks(create).contains(create.getString(R.string.workout_name_validation)));
        name.setText("Quick");
        rest.setText("5");
        // A rest of 5 is below the 1 to 3600 s range, so the rest check fails and the screen
        // stays.
        view.findViewById(R.id.createWorkout).performClick();
        assertTrue(snacks(create).contains(create.getString(R.string.rest_time_validation)));
        assertFalse(create.isFinishing());
        // The 1-3600 s range is checked on the text as it would be after each edit.
        rest.setText("400");
        // Putting "3" in front of "400" gives 3400, which is in range, so the edit stays.
        rest.getText().insert(0, "3");
        assertEquals("3400", rest.getText().toString());
        rest.setText("300");
        // Putting "9" into "300" gives 3900, above 3600, so the edit is undone and "300" stays.
        rest.getText().insert(1, "9");
        assertEquals("300", rest.getText().toString());

        // An exercise rest of 5 s is refused and the sheet stays open; the last exercise stays.
        DialogFragment sheet = configure(create, 0, false, "12", "5");
        // A refused sheet stays added instead of closing.
        assertTrue(sheet.isAdded());
        // The snackbar is shown in the sheet's own window, so the sheet's activity is searched.
        assertTrue(snacks(sheet.getActivity()).contains(create.getString(R.string.please_enter_valid_details)));
        // The sheet is dismissed so the form rows can be tapped again.
        sheet.dismiss();
        // Removing the only row is refused, so the form never becomes empty.
        tapInRow(formList(create), 0, R.id.remove);
        assertEquals(Arrays.asList("Warrior II"), names(formList(create), R.id.exercise_name));
    }

    @Test
    public void removingAnExerciseTakesItsOwnListsAlongAndFailedSavesAreShown() throws Exception {
        String token = signedIn("c4-remove@example.com");
        CreateWorkoutActivity create = Robolectric.buildActivity(CreateWorkoutActivity.class).setup().get();
        // Master data lets the form derive and tick lists.
        masterData(create);
        await("picker", () -> names(pickerList(create), R.id.exercise_name).size() == 9);
        tapInRow(pickerList(create), "Push-up", R.id.add);
        tapInRow(pickerList(create), "Plank", R.id.add);
        // Bent-over Row brings Barbell, Advanced, Back and Arms into the derived lists.
        tapInRow(pickerList(create), "Bent-over Row", R.id.add);
        create.findViewById(R.id.next_toolbar).performClick();
        advance(0);
        View view = fragment(create, CreateWorkoutFragment.class).getView();
        // Legs ticked by hand, then Bent-over Row (Barbell, Advanced; Back, Arms) removed.
        view.findViewById(R.id.muscle_container).performClick();
        // Legs is ticked by hand in the muscle-group sheet.
        tickInMasterList(create, "Legs");
        // Position 2 is Bent-over Row, the third pick.
        tapInRow(formList(create), 2, R.id.remove);

        // A blank name is refused by the server: the loader goes and its message shows.
        EditText name = view.findViewById(R.id.workout_name);
        // Three spaces pass the form's own check but the server refuses them; the snackbar text is
        // the server's message.
        name.setText("   ");
        ((EditText) view.findViewById(R.id.rest_time)).setText("30");
        view.findViewById(R.id.createWorkout).performClick();
        await("refused", () -> snacks(create).contains("Please enter the workout name"));
        // After the server refuses, the loader must be hidden again.
        assertEquals(View.GONE, view.findViewById(R.id.iv_loading).getVisibility());

        // Created; then the connection drops before the new workout is fetched to be stored.
        name.setText("Push and Hold");
        // This time the server accepts the workout.
        view.findViewById(R.id.createWorkout).performClick();
        // The test polls the server for the user's own workouts, up to 1000 times at 15 ms, until
        // the new one appears.
        List<?> mine = new ArrayList<>();
        for (int i = 0; i < 1000 && mine.isEmpty(); i++) {
            Thread.sleep(15);
            mine = (List<?>) call("POST", "workout/search", token, "{\"createdByMe\":true}").get("data");
        }
        // The connection drops after the workout is created but before the app fetches it to store
        // it.
        offline();
        // The failed fetch must hide the loader and leave the screen open.
        await("loader hidden", () -> view.findViewById(R.id.iv_loading).getVisibility() == View.GONE);
        assertFalse(create.isFinishing());
        // The only own workout is the one just created.
        Map<String, Object> made = data(call("GET", "workout/" + ((Number) ((Map<?, ?>) mine.get(0)).get("id")).longValue(), token, null));
        // Equipment follows the remaining exercises: Push-up and Plank give Bodyweight and Mat,
        // and Barbell left with Bent-over Row.
        assertEquals(Arrays.asList("Bodyweight", "Mat"), namesOf(made.get("equipment")));
        // Advanced left with Bent-over Row, so only Beginner remains.
        assertEquals(Arrays.asList("Beginner"), namesOf(made.get("difficulty")));
        // The hand-ticked muscle groups stay as they were: Back and Arms are still sent.
        assertEquals(6, ((List<?>) made.get("bodyParts")).size());
    }

    @Test
    public void pickerSortsAndFiltersSavedExercisesByMuscleGroup() throws Exception {
        signedIn("c4-picker@example.com");
        // Storing Full Body Basics flags Push-up, Dumbbell Curl and Plank as saved exercises.
        saveWithService(FULL_BODY);
        CreateWorkoutActivity create = Robolectric.buildActivity(CreateWorkoutActivity.class).setup().get();
        await("picker", () -> names(pickerList(create), R.id.exercise_name).size() == 9);

        create.findViewById(R.id.iv_sort).performClick();
        // The sort popup's Z to A item reverses the default order.
        pick(R.id.za);
        awaitRows("Z to A", () -> pickerList(create), R.id.exercise_name, "Warrior II", "Standing Hamstring Stretch", "Push-up",
                "Plank", "Goblet Squat", "Dumbbell Curl", "Downward Dog", "Bent-over Row", "Bench Press");

        // Saved exercises (those of Full Body Basics) working the chest (1) or the core (6).
        create.findViewById(R.id.iv_filter).performClick();
        // Muscle groups 1 and 6 with the saved radio limit the picker to saved exercises for those
        // muscle groups.
        shadowOf(create).receiveResult(awaitStarted(FilterActivity.class), Activity.RESULT_OK,
                filterResult(new int[]{1, 6}, new int[0], new int[0], create.getString(R.string.savedworkout)));
        // Of the three saved exercises, Dumbbell Curl works neither group, leaving Push-up and
        // Plank.
        awaitRows("saved, chest or core", () -> pickerList(create), R.id.exercise_name, "Push-up", "Plank");
    }

    @Test
    public void pickerShowsThatItCannotLoadTheListOrTheEditedWorkout() throws Exception {
        signedIn("c4-unreachable@example.com");
        // Both the picker list and the edited workout's detail will fail to load.
        backendUnreachable();
        String failed = app().getString(R.string.snack_network_unavailable);
        CreateWorkoutActivity create = Robolectric.buildActivity(CreateWorkoutActivity.class).setup().get();
        // The picker fragment is present as soon as the activity is set up.
        View picker = fragment(create, CreateWorkoutExerciseListFragment.class).getView();
        // The loader is hidden after the list request fails.
        await("list failure", () -> picker.findViewById(R.id.iv_loading).getVisibility() == View.GONE);
        assertTrue(snacks(create).contains(failed));
        // An edit of Full Body Basics also has to load that workout's detail, which fails as well.
        Intent edit = new Intent(app(), CreateWorkoutActivity.class).putExtra("EDIT_WORKOUT", true)
                .putExtra("WorkoutId", FULL_BODY);
        CreateWorkoutActivity editing = Robolectric.buildActivity(CreateWorkoutActivity.class, edit).setup().get();
        // The failed detail load shows the same network snackbar.
        await("detail failure", () -> snacks(editing).contains(failed));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickerRowReusedForAnExerciseWithoutEquipmentShowsNone() throws Exception {
        // The token is needed to create the user's own exercise.
        String token = signedIn("c4-bare@example.com");
        // An own exercise with no equipment and no difficulty.
        call("POST", "exercise", token, "{\"name\":\"Wall Sit\",\"languageId\":9,\"category\":{\"id\":1},"
                + "\"muscleCategories\":[{\"id\":1,\"bodyParts\":[{\"id\":5,\"muscles\":[{\"id\":7}]}]}]}");
        CreateWorkoutActivity create = Robolectric.buildActivity(CreateWorkoutActivity.class).setup().get();
        // The picker must list Wall Sit before its row is used.
        await("picker", () -> names(pickerList(create), R.id.exercise_name).contains("Wall Sit"));
        RecyclerView list = pickerList(create);
        List<String> names = names(list, R.id.exercise_name);
        // A row that showed Bench Press is bound again for Wall Sit, as scrolling does.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A holder is made by hand so the same row can be bound twice, as a scrolled list would
        // rebind it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // First bound to Bench Press, which fills both detail texts.
        adapter.bindViewHolder(holder, names.indexOf("Bench Press"));
        // Then bound again to Wall Sit, which has neither equipment nor difficulty.
        adapter.bindViewHolder(holder, names.indexOf("Wall Sit"));
        // Both texts must be blank rather than still showing Bench Press's values.
        assertEquals("", text(holder.itemView, R.id.textView7));
        assertEquals("", text(holder.itemView, R.id.textView8));
    }

    // ------------------------------------------------------------------------------ C5, C6

    @Test
    public void editOwnWorkoutFromItsDetail() throws Exception {
        // The token is used both to create the workout and to read it back after the edit.
        String token = signedIn("c5-edit@example.com");
        // Nine push-ups then a plank: ten entries, more than the nine exercises the picker loads.
        long id = createWorkout(token, "Push-up Ladder", 30, PUSH_UP, PUSH_UP, PUSH_UP, PUSH_UP, PUSH_UP, PUSH_UP,
                PUSH_UP, PUSH_UP, PUSH_UP, PLANK);
        // The list shows the own workout after the catalogue.
        MainActivity main = openWorkouts();
        // Master data is needed by the form the edit opens.
        masterData(main);
        awaitRows("list", () -> workoutList(main), R.id.workout_name, "Full Body Basics", "Upper Body Power",
                "Morning Yoga Flow", "Leg Day", "Push-up Ladder");
        row(workoutList(main), R.id.workout_name, "Push-up Ladder").findViewById(R.id.workout_click_area).performClick();
        Intent open = awaitStarted(WorkoutDetailActivity.class);
        // An own workout opens its detail with this extra set to "ADD_BY_ME".
        assertEquals("ADD_BY_ME", open.getStringExtra("ADD_BY_ME"));
        WorkoutDetailActivity detail = Robolectric.buildActivity(WorkoutDetailActivity.class, open).setup().get();
        await("detail", () -> "Push-up Ladder".equals(text(detail, R.id.workoutName)));

        shadowOf(detail).clickMenuItem(R.id.action_dots);
        // The dots menu offers edit only for own workouts.
        pick(R.id.edit);
        Intent editIntent = awaitStarted(CreateWorkoutActivity.class);
        // The edit flag makes the create screen load the existing workout.
        assertTrue(editIntent.getBooleanExtra("EDIT_WORKOUT", false));
        CreateWorkoutActivity edit = Robolectric.buildActivity(CreateWorkoutActivity.class, editIntent).setup().get();
        // Both exercises of the workout are shown as picked (the rows are bound as the list
        // shows them, without scrolling it, which would load a further page).
        await("picker", () -> shownPicked(pickerList(edit)).contains("Push-up"));
        // Push-up is listed once even though the workout holds it nine times; shownPicked binds
        // every position, so rows beyond the screen count too.
        assertEquals(Arrays.asList("Plank", "Push-up"), shownPicked(pickerList(edit)));
        // A third exercise is added to the ten existing entries.
        tapInRow(pickerList(edit), "Warrior II", R.id.add);
        edit.findViewById(R.id.next_toolbar).performClick();
        // The form appears at once; its fields fill when the workout's detail arrives.
        View view = fragment(edit, CreateWorkoutFragment.class).getView();
        // The name is waited for because the fields are filled asynchronously.
        await("prefilled", () -> "Push-up Ladder".equals(((EditText) view.findViewById(R.id.workout_name)).getText().toString()));
        assertEquals("30", ((EditText) view.findViewById(R.id.rest_time)).getText().toString());
        // Ten existing entries plus Warrior II give 11 rows.
        assertEquals(11, names(formList(edit), R.id.exercise_name).size());
        ((EditText) view.findViewById(R.id.workout_name)).setText("Push-up Ladder Plus");
        ((EditText) view.findViewById(R.id.rest_time)).setText("45");
        view.findViewById(R.id.createWorkout).performClick();
        // A saved edit closes the create screen with RESULT_OK.
        await("edit saved", () -> edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The server now holds the new name, the new rest and all 11 entries.
        Map<String, Object> changed = data(call("GET", "workout/" + id, token, null));
        assertEquals("Push-up Ladder Plus", changed.get("name"));
        assertEquals(45, ((Number) changed.get("rest")).intValue());
        assertEquals(11, ((List<?>) changed.get("exerciseList")).size());
        Realm realm = Realm.getDefaultInstance();
        // The local copy is updated with the new name.
        assertEquals("Push-up Ladder Plus", realm.where(WorkoutDetailResponse.class).equalTo("id", id).findFirst().getName());
        realm.close();

        // The detail screen starts itself again to show the change.
        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, null);
        // On a RESULT_OK from the edit, the detail finishes and opens itself again for the same
        // id.
        assertTrue(detail.isFinishing());
        assertEquals(id, awaitStarted(WorkoutDetailActivity.class).getLongExtra("WorkoutId", 0));
    }

    @Test
    public void deleteOwnWorkoutsFromDetailAndFromTheList() throws Exception {
        String token = signedIn("c6-delete@example.com");
        // The first own workout is deleted from its detail screen.
        long first = createWorkout(token, "Old Routine", 30, PUSH_UP, PLANK);
        long second = createWorkout(token, "Older Routine", 30, WARRIOR);
        // The second is stored so that its list row offers delete.
        saveWithService(second);
        MainActivity main = openWorkouts();
        // Own workouts show after the catalogue in creation order.
        awaitRows("list", () -> workoutList(main), R.id.workout_name, "Full Body Basics", "Upper Body Power",
                "Morning Yoga Flow", "Leg Day", "Old Routine", "Older Routine");

        row(workoutList(main), R.id.workout_name, "Old Routine").findViewById(R.id.workout_click_area).performClick();
        Intent open = awaitStarted(WorkoutDetailActivity.class);
        WorkoutDetailActivity detail = Robolectric.buildActivity(WorkoutDetailActivity.class, open).setup().get();
        await("detail", () -> "Old Routine".equals(text(detail, R.id.workoutName)));
        shadowOf(detail).clickMenuItem(R.id.action_dots);
        // Delete is in the dots menu of an own workout.
        pick(R.id.delete);
        // The snackbar text is checked as the app shows it.
        await("deleted", () -> snacks(detail).contains("Workout deleted"));
        // The detail closes only after a delay, so the test advances by 1500 ms first.
        advance(1500);
        assertTrue(detail.isFinishing());
        Intent result = shadowOf(detail).getResultIntent();
        // The result flags the deletion so the list can drop the row.
        assertTrue(result.getBooleanExtra("com.obvizo.musclematics.EXTRA_IS_WORKOUT_DELETE", false));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
        // Old Routine is gone from the list without a reload.
        assertEquals(Arrays.asList("Full Body Basics", "Upper Body Power", "Morning Yoga Flow", "Leg Day", "Older Routine"),
                names(workoutList(main), R.id.workout_name));
        // The server no longer has the workout.
        assertEquals(404, ((Number) call("GET", "workout/" + first, token, null).get("status")).intValue());

        // A stored own workout offers edit, share and delete in the list.
        row(workoutList(main), R.id.workout_name, "Older Routine").findViewById(R.id.workout_options).performClick();
        // The stored own workout's row popup holds delete.
        pick(R.id.delete);
        // Only the catalogue remains.
        awaitRows("row removed", () -> workoutList(main), R.id.workout_name, CATALOGUE);
        Realm realm = Realm.getDefaultInstance();
        // Deleting from the list also removes the local copy.
        await("local copy deleted", () -> realm.where(WorkoutDetailResponse.class).equalTo("id", second).findFirst() == null);
        realm.close();
        // The server no longer has this one either.
        assertEquals(404, ((Number) call("GET", "workout/" + second, token, null).get("status")).intValue());
    }

    // ------------------------------------------------------------------------------ C7

    @Test
    public void startShowsTheAdToNonSubscribersOnly() throws Exception {
        signedIn("c7-free@example.com");
        // A free user opens a free workout.
        WorkoutDetailActivity detail = openDetail(FULL_BODY, "");
        await("detail", () -> "Full Body Basics".equals(text(detail, R.id.workoutName)));
        // Start first shows the full-screen ad to a non-subscriber.
        detail.findViewById(R.id.startWorkout).performClick();
        Intent ad = awaitStarted(StartWorkoutFullScreenAdd.class);
        // The ad screen is built from its recorded intent.
        StartWorkoutFullScreenAdd adScreen = Robolectric.buildActivity(StartWorkoutFullScreenAdd.class, ad).setup().get();
        // The ad screen closes itself with RESULT_OK.
        await("ad closed", adScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(adScreen).getResultCode());
        // The ad's result makes the detail start the player.
        shadowOf(detail).receiveResult(ad, Activity.RESULT_OK, null);
        // Full Body Basics has a rest of 30 s.
        assertPlayer(awaitStarted(WorkoutExerciseListActivity.class), FULL_BODY, 30, "Full Body Basics");

        // A subscriber is set up within the same test.
        subscribed("c7-paid@example.com");
        WorkoutDetailActivity paid = openDetail(YOGA_FLOW, "");
        await("detail", () -> "Morning Yoga Flow".equals(text(paid, R.id.workoutName)));
        paid.findViewById(R.id.startWorkout).performClick();
        // No ad: the next started activity is the player itself.
        Intent player = nextStarted();
        assertEquals(WorkoutExerciseListActivity.class.getName(), player.getComponent().getClassName());
        // Morning Yoga Flow has a rest of 15 s.
        assertPlayer(player, YOGA_FLOW, 15, "Morning Yoga Flow");
    }

    // ------------------------------------------------------------------------------ helpers

    private static void assertPlayer(Intent player, long id, int rest, String name) {
        // The player gets id, rest and name as three separate extras; missing ones read as the
        // defaults 0 or null.
        assertEquals(id, player.getLongExtra("extra_workout_id", 0));
        assertEquals(rest, player.getIntExtra("extra_workout_rest_time", 0));
        assertEquals(name, player.getStringExtra("extra_workout_name"));
    }

    private static MainActivity openWorkouts() {
        // setup() runs the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        // Lets the tab change create the workouts fragment before it is used.
        advance(0);
        return main;
    }

    /** Stores the master lists in Realm, as signing in does. */
    private static void masterData(BaseActivity activity) {
        // A one-element array so the lambda can set it.
        boolean[] done = {false};
        // The callback flips the flag once the master lists are stored.
        activity.fetchMasterData(activity.languageId, () -> done[0] = true);
        // Waits until the callback has run.
        await("master data", () -> done[0]);
    }

    private static WorkoutDetailActivity openDetail(long id, String addByMe) {
        // Opened with list position 0, like a tap on the first row.
        Intent intent = new Intent(app(), WorkoutDetailActivity.class).putExtra("WorkoutId", id)
                .putExtra("ADD_BY_ME", addByMe).putExtra("com.obvizo.musclematics.EXTRA_WORKOUT_POSITION", 0);
        return Robolectric.buildActivity(WorkoutDetailActivity.class, intent).setup().get();
    }

    private static Fragment workouts(MainActivity main) {
        // Lets pending fragment transactions run before the lookup.
        advance(0);
        // The workouts tab fragment is found by its tag.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("tag_workouts");
        assertNotNull(fragment);
        return fragment;
    }

    private static RecyclerView workoutList(MainActivity main) {
        // Fails in workouts if the fragment is missing, and throws if its view does not exist yet.
        return workouts(main).getView().findViewById(R.id.list);
    }

    private static <T extends Fragment> T fragmentOrNull(FragmentActivity activity, Class<T> type) {
        // Pending fragment changes run first, so a fragment just switched to is found.
        advance(0);
        // Returns the first fragment of the type, in the order the fragment manager lists them.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Null when no fragment of the type is added.
        return null;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T fragment = fragmentOrNull(activity, type);
        // The message names the class that was missing.
        assertNotNull(type.getSimpleName(), fragment);
        return fragment;
    }

    private static RecyclerView pickerList(CreateWorkoutActivity create) {
        // The exercise list of the picker fragment.
        return fragment(create, CreateWorkoutExerciseListFragment.class).getView().findViewById(R.id.list);
    }

    private static RecyclerView formList(CreateWorkoutActivity create) {
        // The selected rows of the form fragment.
        return fragment(create, CreateWorkoutFragment.class).getView().findViewById(R.id.selectedRecycler);
    }

    /** Lays a list out tall enough for every row and returns its rows. */
    private static List<View> rows(RecyclerView list) {
        // A 1080 by 40000 pixel exact size makes the RecyclerView lay out every row instead of
        // only those that fit a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        // After the layout, every row is an attached child, in adapter order.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(RecyclerView list, int nameId) {
        List<String> names = new ArrayList<>();
        // Each row's text under nameId, in list order.
        for (View row : rows(list)) {
            names.add(text(row, nameId));
        }
        return names;
    }

    /** Names of the picker rows that show "remove", each bound as the list would bind it. */
    @SuppressWarnings("unchecked")
    private static List<String> shownPicked(RecyclerView list) {
        // Goes through the adapter rather than the laid-out rows, so every item is checked without
        // laying out or scrolling the list.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder for each position, made with that position's view type.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // A row counts as picked when its remove control is visible.
            if (holder.itemView.findViewById(R.id.remove).getVisibility() == View.VISIBLE) {
                picked.add(text(holder.itemView, R.id.exercise_name));
            }
        }
        return picked;
    }

    private static View row(RecyclerView list, int nameId, String name) {
        for (View row : rows(list)) {
            // Returns the first row whose name matches exactly.
            if (name.equals(text(row, nameId))) {
                return row;
            }
        }
        // The failure lists the names that were there.
        throw new AssertionError("no row " + name + " in " + names(list, nameId));
    }

    private static void tapInRow(RecyclerView list, String name, int viewId) {
        // The name is always looked up in the exercise_name column.
        row(list, R.id.exercise_name, name).findViewById(viewId).performClick();
        // Lets work posted by the click run.
        advance(0);
    }

    private static void tapInRow(RecyclerView list, int position, int viewId) {
        // The position counts laid-out rows, which here are all rows.
        rows(list).get(position).findViewById(viewId).performClick();
        advance(0);
    }

    /** Waits until the list shows exactly these rows, in this order. */
    private static void awaitRows(String what, Supplier<RecyclerView> list, int nameId, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // The list is fetched again on each try, since the fragment and its view can be
            // replaced.
            await(what, () -> names(list.get(), nameId).equals(want));
        } catch (AssertionError e) {
            // On timeout, assertEquals gives a diff of expected and shown names.
            assertEquals(what, want, names(list.get(), nameId));
            // Rethrown in case the lists happened to match on this last read.
            throw e;
        }
    }

    private static String text(View parent, int id) {
        // Throws if the view is missing or not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, including views outside the content.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Texts of the snackbars on screen. */
    private static List<String> snacks(Activity activity) {
        // Lets pending snackbars be shown before searching.
        advance(0);
        List<String> found = new ArrayList<>();
        collectSnacks(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collectSnacks(View view, List<String> found) {
        // Snackbar text views carry the design library's snackbar_text id.
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            found.add(((TextView) view).getText().toString());
        }
        // Walks the whole view tree depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSnacks(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Picks an item of the popup menu shown last. */
    private static void pick(int itemId) {
        advance(0);
        // The popup opened last, for example by the options button just tapped.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("popup menu", popup);
        MenuItem item = popup.getMenu().findItem(itemId);
        assertNotNull("popup item", item);
        // The listener is called directly, since the popup's items are not laid out as clickable
        // views.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        // Lets the work the pick started run.
        advance(0);
    }

    private static AlertDialog latestDialog() {
        // Lets a dialog that is about to open appear first.
        advance(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("dialog", dialog);
        // Each dialog in these tests is an AlertDialog.
        return (AlertDialog) dialog;
    }

    private static String message(AlertDialog dialog) {
        // The standard message view of the framework dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the configure sheet of a form row, fills it and saves; returns the sheet. */
    private static DialogFragment configure(CreateWorkoutActivity create, int position, boolean byTime, String count,
                                            String rest) {
        // Tapping configure_layout opens the sheet for that row.
        tapInRow(formList(create), position, R.id.configure_layout);
        // The sheet is a child fragment of the form, tagged "dialog".
        DialogFragment sheet = (DialogFragment) fragment(create, CreateWorkoutFragment.class)
                .getChildFragmentManager().findFragmentByTag("dialog");
        assertNotNull("configure sheet", sheet);
        View view = sheet.getView();
        // The radio chooses which pair of fields is filled.
        view.findViewById(byTime ? R.id.time_based_radio : R.id.rep_based_radio).performClick();
        ((EditText) view.findViewById(byTime ? R.id.timeCount : R.id.rep_count)).setText(count);
        ((EditText) view.findViewById(byTime ? R.id.time_rest : R.id.rep_resttime)).setText(rest);
        // Save either closes the sheet or leaves it open with a snackbar.
        view.findViewById(R.id.buttonSave).performClick();
        advance(0);
        return sheet;
    }

    /** Ticks an entry in the master-list sheet on screen and saves it. */
    private static void tickInMasterList(CreateWorkoutActivity create, String name) {
        advance(0);
        // This sheet is in the activity's fragment manager, not the form's child manager, under
        // the same tag "dialog".
        DialogFragment sheet = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull("master list", sheet);
        // The rows of the master list.
        RecyclerView list = sheet.getView().findViewById(R.id.list);
        for (View row : rows(list)) {
            TextView box = row.findViewById(R.id.selected_checkbox);
            // Ticks every row whose label matches exactly.
            if (name.equals(box.getText().toString())) {
                box.performClick();
            }
        }
        // Saving applies the ticks to the form.
        sheet.getView().findViewById(R.id.buttonSave).performClick();
        advance(0);
    }

    /** The result FilterActivity hands back: ids per group (101 muscle group ... 104 difficulty). */
    private static Intent filterResult(int[] muscleGroups, int[] equipments, int[] categories, String radio) {
        // Keys 101 to 103 carry the given ids; 104 is always empty.
        HashMap<Integer, SparseBooleanArrayParcelable> withId = new HashMap<>();
        withId.put(101, ticks(muscleGroups));
        withId.put(102, ticks(equipments));
        withId.put(103, ticks(categories));
        withId.put(104, ticks(new int[0]));
        // The same ticks go under both extras, the second in a copy of the map; the radio text
        // chooses the saved-only mode when it matches savedworkout.
        return new Intent().putExtra("filter_group_with_id", (Serializable) withId)
                .putExtra("filter_group_with_position", (Serializable) new HashMap<>(withId))
                .putExtra("filter_radio", radio);
    }

    private static SparseBooleanArrayParcelable ticks(int[] ids) {
        // Each given id is set to true; ids not listed stay unset.
        SparseBooleanArrayParcelable ticks = new SparseBooleanArrayParcelable();
        for (int id : ids) {
            ticks.put(id, true);
        }
        return ticks;
    }

    private static Intent nextStartedService(Class<?> service) {
        Intent intent;
        // Recorded service starts are taken off the queue one by one; those of other services are
        // dropped, so a later call will not see them.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        // Null once the queue is empty with no match.
        return null;
    }

    /** Runs the FetchAndSaveWorkoutService start that the app asked for. */
    private static void runSaveService() {
        advance(0);
        // The start the app requested; fails if there was none.
        Intent intent = nextStartedService(FetchAndSaveWorkoutService.class);
        assertNotNull("FetchAndSaveWorkoutService started", intent);
        // create, then a single start command with flags 0 and start id 1.
        Robolectric.buildService(FetchAndSaveWorkoutService.class, intent).create().startCommand(0, 1);
    }

    /** Stores a workout offline as the list and the detail screen do, waiting until it is stored. */
    private static void saveWithService(long id) {
        // The same entry point the list and the detail use to request a save.
        FetchAndSaveWorkoutService.Companion.fetchAndSaveWorkout(app(), id, 0);
        // The start is run by hand, as Robolectric only records it.
        runSaveService();
        Realm realm = Realm.getDefaultInstance();
        // Waits until the workout row is in Realm.
        await("workout " + id + " stored", () -> realm.where(WorkoutDetailResponse.class).equalTo("id", id).findFirst() != null);
        realm.close();
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> reply) {
        // The backend wraps each reply's payload under "data".
        return (Map<String, Object>) reply.get("data");
    }

    private static List<String> namesOf(Object list) {
        List<String> names = new ArrayList<>();
        for (Object o : (List<?>) list) {
            // Each element is a map carrying a "name" field.
            names.add((String) ((Map<?, ?>) o).get("name"));
        }
        return names;
    }

    /** Creates a workout on the backend for setting up what a test starts from. */
    private static long createWorkout(String token, String name, int rest, long... exerciseIds) {
        StringBuilder list = new StringBuilder();
        for (long id : exerciseIds) {
            // Each exercise gets the same fixed config type id, count 10 and rest 30, so the tests
            // only differ in names and exercises.
            list.append(list.length() > 0 ? "," : "").append("{\"id\":").append(id)
                    .append(",\"configTypeId\":12,\"typeCount\":10,\"rest\":30}");
        }
        // Posted with the user's token, so the workout belongs to that user.
        Map<String, Object> made = data(call("POST", "workout", token,
                "{\"name\":\"" + name + "\",\"rest\":" + rest + ",\"exerciseList\":[" + list + "]}"));
        // The new id as a long, whatever number type the JSON gave.
        return ((Number) made.get("id")).longValue();
    }

    /** Starts the test as a guest, with the LOGINDETAIL entries the skip login writes. */
    private static void guest(String deviceId) {
        // The skip login returns a token and a user id for this device.
        Map<String, Object> user = data(call("POST", "auth/skip", null,
                "{\"deviceId\":\"" + deviceId + "\",\"platformId\":13}"));
        // commit writes at once, so the app reads the guest data on its next start.
        app().getSharedPreferences("LOGINDETAIL", 0).edit()
                .putString(app().getString(R.string.ACCESSTOKEN), (String) user.get("accessToken"))
                .putLong(app().getString(R.string.shared_id), ((Number) user.get("id")).longValue())
                .putInt(app().getString(R.string.login_type), 3)
                .putBoolean(app().getString(R.string.shared_subscribed), false)
                .commit();
    }

    /**
     * Signs in a user who subscribes through the backend's subscription path, then stores the
     * subscribed flag from the profile as the app does after a purchase.
     */
    private static void subscribed(String email) throws Exception {
        // The user is signed in first; the purchase is sent with this token.
        String token = signedIn(email);
        Map<String, Object> reply = data(call("POST", "subscription/android", token,
                "{\"purchaseToken\":\"token-" + email + "\",\"orderId\":\"order-" + email
                        + "\",\"productId\":\"com.obvizo.musclematics.monthly\",\"purchaseTime\":"
                        + System.currentTimeMillis() + ",\"packageName\":\"com.obvizo.musclematics\",\"autoRenewing\":true}"));
        // A reply code of 1 is what the test requires of the purchase.
        assertEquals(1, ((Number) reply.get("code")).intValue());
        // The profile tells whether the server now counts the user as subscribed.
        Map<String, Object> profile = data(call("GET", "user/profile", token, null));
        // Only the subscribed flag changes; the sign-in details stay.
        app().getSharedPreferences("LOGINDETAIL", 0).edit()
                .putBoolean(app().getString(R.string.shared_subscribed), (Boolean) profile.get("subscribed"))
                .commit();
    }
}
