/*
 * Exercises-tab tests against the backend that JobTestBase provides. Each test signs in its own
 * address and brings the app from SplashActivity up to MainActivity with openMain. It then works
 * the list, the filter screen, the row menus, the detail screen and the create screen by clicking
 * views and menu items. Services are run by hand: startedService takes the intent the app started,
 * and runService builds the service with it. advance moves the clock. Results are checked in the
 * default Realm, on screen and, through call, on the backend. The tall screen keeps all nine rows
 * laid out, because names reads only laid-out rows.
 */
package com.obvizo.musclematics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvizo.musclematics.rest.model.ExerciseDetailResponse;
import com.obvizo.musclematics.rest.model.WorkoutDetailResponse;
import com.obvizo.musclematics.service.FetchAndSaveExerciseService;
import com.obvizo.musclematics.service.FetchAndSaveWorkoutService;
import com.obvizo.musclematics.ui.createExercise.CreateExercise;
import com.obvizo.musclematics.ui.exerciseDetail.ExerciseDetailActivity;
import com.obvizo.musclematics.ui.filter.FilterActivity;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.ui.splash.SplashActivity;
import com.obvizo.musclematics.ui.subscription.SubscriptionActivity;
import com.obvizo.musclematics.utils.MasterListDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/** B1-B10: the exercises tab, its filter screen, saving, sharing, detail and custom exercises. */
@Config(qualifiers = "w360dp-h2400dp")
public class ExerciseJobsTest extends JobTestBase {

    /**
     * The nine names MainActivity first shows, in that order. The first test expects exactly this
     * list.
     */
    private static final List<String> CATALOGUE = Arrays.asList("Push-up", "Bench Press", "Dumbbell Curl",
            "Goblet Squat", "Bent-over Row", "Plank", "Standing Hamstring Stretch", "Downward Dog", "Warrior II");

    // ------------------------------------------------------------------------------- B1 list

    @Test
    public void listShowsTheCatalogueWithPremiumRowsLocked() throws Exception {
        signedIn("ex-browse@example.com");
        MainActivity main = openMain();
        assertEquals(CATALOGUE, names(main));
        // A visible imageView11 marks a row as locked; see locked.
        assertTrue(locked(main, "Bench Press"));
        assertTrue(locked(main, "Goblet Squat"));
        assertFalse(locked(main, "Push-up"));

        // A locked row's menu offers the subscription instead of saving.
        row(main, "Bench Press").findViewById(R.id.imageView10).performClick();
        // The menu button of a locked row opens a dialog, not a popup, and its positive button
        // must lead to SubscriptionActivity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(SubscriptionActivity.class);
    }

    @Test
    public void sortAndSearchReloadTheList() throws Exception {
        signedIn("ex-sort@example.com");
        MainActivity main = openMain();

        // Each sort reloads the list, so every check after it waits.
        shadowOf(main).clickMenuItem(R.id.za);
        await("Z to A", () -> first(names(main)).equals("Warrior II"));
        assertEquals("Bench Press", last(names(main)));
        shadowOf(main).clickMenuItem(R.id.recent);
        // Under "recent" the order is the reverse of CATALOGUE: Warrior II first, Push-up last.
        await("recent first", () -> first(names(main)).equals("Warrior II") && last(names(main)).equals("Push-up"));
        shadowOf(main).clickMenuItem(R.id.az);
        await("A to Z", () -> first(names(main)).equals("Bench Press"));
        assertEquals("Warrior II", last(names(main)));

        // "AN" matches whatever the case: of the nine names only Plank and Standing Hamstring
        // Stretch contain "an".
        search(main, "AN");
        await("search", () -> names(main).equals(Arrays.asList("Plank", "Standing Hamstring Stretch")));

        search(main, "zumba");
        await("no result", () -> main.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_result_found),
                ((TextView) main.findViewById(R.id.no_result_text)).getText().toString());
        // An empty search brings all nine rows back.
        search(main, "");
        await("whole list", () -> names(main).size() == 9);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void listPagesOnScrollAndRefreshesOnPull() throws Exception {
        String token = signedIn("ex-paging@example.com");
        ownExercise(token, "Wall Sit");
        ownExercise(token, "Lunge");
        MainActivity main = openMain();
        RecyclerView rows = list(main);
        // Nine catalogue rows plus two own exercises make eleven. The first page holds ten, and
        // scrolling to the end loads the eleventh.
        assertEquals(10, rows.getAdapter().getItemCount());
        rows.scrollBy(0, 100000);
        await("second page", () -> rows.getAdapter().getItemCount() == 11);
        rows.scrollBy(0, 100000);
        assertEquals("Lunge", last(names(main)));

        // A twelfth exercise is added on the backend only. The refresh must go back to a first
        // page of ten rows.
        ownExercise(token, "Step-up");
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        // The listener is called as a pull gesture would call it; refreshListener reaches it
        // through reflection.
        refreshListener(refresh).onRefresh();
        advance(2000);
        await("refreshed", () -> rows.getAdapter().getItemCount() == 10 && !refresh.isRefreshing());
        // Once refreshing ends, the window must not be left with FLAG_NOT_TOUCHABLE set.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Scrolling to the top and back down reaches the end of the list again, which asks for the
        // next page.
        rows.scrollBy(0, -100000);
        advance(20);
        rows.scrollBy(0, 100000);
        await("new page", () -> rows.getAdapter().getItemCount() >= 12);
        // Three more seconds give a duplicate page request time to arrive. The count must still be
        // 12.
        advance(3000);
        // One request for the next page: the page is not loaded twice.
        assertEquals(12, rows.getAdapter().getItemCount());
        rows.scrollBy(0, 100000);
        assertEquals("Step-up", last(names(main)));
    }

    @Test
    public void savedChoiceAndOfflineListReadTheStoredExercises() throws Exception {
        signedIn("ex-offline@example.com");
        MainActivity main = openMain();
        // save runs the save service, so both exercises are stored before the filter is opened.
        save(main, "Plank");
        save(main, "Push-up");

        FilterActivity filter = openFilter(main);
        filter.findViewById(R.id.savedWorkout_radio).performClick();
        returnFilter(main, filter);
        // With the saved-only choice the list holds only the two stored rows.
        await("saved only", () -> names(main).size() == 2);
        assertEquals(Arrays.asList("Plank", "Push-up"), names(main));
        // A pull to refresh reads them again.
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        refreshListener(refresh).onRefresh();
        advance(2000);
        await("refreshed", () -> list(main).getAdapter().getItemCount() == 2 && !refresh.isRefreshing());
        assertEquals(Arrays.asList("Plank", "Push-up"), names(main));

        // With no active network the new MainActivity lists stored exercises, and both sorts must
        // still apply to them.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(offline).clickMenuItem(R.id.az);
        await("stored, A to Z", () -> names(offline).equals(Arrays.asList("Plank", "Push-up")));
        shadowOf(offline).clickMenuItem(R.id.za);
        await("stored, Z to A", () -> names(offline).equals(Arrays.asList("Push-up", "Plank")));
    }

    // ------------------------------------------------------------------------------ B2 filter

    @Test
    public void filterScreenCountsTicksAndHandsTheChoiceBack() throws Exception {
        signedIn("ex-filter@example.com");
        MainActivity main = openMain();
        FilterActivity filter = openFilter(main);
        assertEquals(main.getString(R.string.show_saved_exercise),
                ((TextView) filter.findViewById(R.id.savedWorkout_radio)).getText().toString());

        // Category: select all, then reset.
        group(filter, 2).performClick();
        advance(20);
        // textView11 is clicked as select-all. The badge counts the ticked entries of the group,
        // here 4.
        filter.findViewById(R.id.textView11).performClick();
        advance(20);
        assertEquals("4", badge(filter, 2));
        filter.findViewById(R.id.reset).performClick();
        advance(20);
        // After a reset the badge holder is hidden rather than showing 0.
        assertEquals(View.GONE, group(filter, 2).findViewById(R.id.frameLayout2).getVisibility());

        // Equipment: Dumbbell and Barbell.
        group(filter, 1).performClick();
        advance(20);
        tick(filter, "Dumbbell");
        tick(filter, "Barbell");
        advance(20);
        // Two ticks show 2 on the equipment badge. The filtered list keeps the three rows that use
        // either, in catalogue order.
        assertEquals("2", badge(filter, 1));
        returnFilter(main, filter);
        await("filtered", () -> names(main).size() == 3);
        assertEquals(Arrays.asList("Bench Press", "Dumbbell Curl", "Bent-over Row"), names(main));

        // The choice comes back when the screen is opened again; cancel keeps it.
        FilterActivity again = openFilter(main);
        // A new FilterActivity still shows 2, so the choice outlives the screen it was made on.
        assertEquals("2", badge(again, 1));
        again.findViewById(R.id.cancel).performClick();
        // Cancel must give RESULT_CANCELED, so MainActivity's filter stays as it was.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    // -------------------------------------------------------------------- B3-B5 row menu

    @Test
    public void saveStoresTheExerciseAndItsImages() throws Exception {
        signedIn("ex-save@example.com");
        MainActivity main = openMain();
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);

        chooseFromRowMenu(main, "Dumbbell Curl", R.id.save);
        advance(20);
        // Before the service runs, the row shows its loading icon and pull-to-refresh is off. Both
        // must be undone once exercise 3, Dumbbell Curl's record, is stored.
        assertEquals(View.VISIBLE, row(main, "Dumbbell Curl").findViewById(R.id.iv_loading_option).getVisibility());
        assertFalse(refresh.isEnabled());
        runService(startedService(FetchAndSaveExerciseService.class, FETCH));
        await("stored", () -> stored(3) != null && stored(3).isSaved());
        // A saved row's card turns red_transparent; an unsaved one, like Push-up, stays white.
        await("row red", () -> colour(main, "Dumbbell Curl") == app().getResources().getColor(R.color.red_transparent));
        assertEquals(app().getResources().getColor(R.color.white), colour(main, "Push-up"));
        assertTrue(refresh.isEnabled());

        // The images come from a second service intent with the IMAGES action. The thumbnail and
        // every image path must then be existing files.
        runService(startedService(FetchAndSaveExerciseService.class, IMAGES));
        await("images stored", () -> isFile(stored(3).getThumbnail()) && !stored(3).getImages().isEmpty()
                && stored(3).getImages().stream().allMatch(ExerciseJobsTest::isFile));
    }

    @Test
    public void aThumbnailThatFailsToDownloadIsLeftOutAndTheImagesStored() throws Exception {
        signedIn("ex-save-unreachable@example.com");
        MainActivity main = openMain();
        save(main, "Dumbbell Curl");
        // Its thumbnail is on a host that cannot be reached.
        String thumbnail = unreachableUrl() + "img/dumbbell-curl.png";
        // The stored thumbnail URL is changed inside a Realm transaction, before the image run
        // reads it.
        realm().executeTransaction(r -> r.where(ExerciseDetailResponse.class).equalTo("id", 3L).findFirst().setThumbnail(thumbnail));
        runService(startedService(FetchAndSaveExerciseService.class, IMAGES));
        // The failed thumbnail becomes null while the other images are still stored.
        await("images stored", () -> stored(3).getThumbnail() == null && !stored(3).getImages().isEmpty()
                && stored(3).getImages().stream().allMatch(ExerciseJobsTest::isFile));
    }

    @Test
    public void unsaveIsRefusedWhileASavedWorkoutHoldsTheExercise() throws Exception {
        signedIn("ex-unsave@example.com");
        MainActivity main = openMain();
        // Workout 1 holds Push-up, Dumbbell Curl and Plank.
        FetchAndSaveWorkoutService.Companion.fetchAndSaveWorkout(main, 1, 0);
        // The workout service is run by hand too, through the overload that names the service
        // class.
        runService(FetchAndSaveWorkoutService.class, startedService(FetchAndSaveWorkoutService.class, "ACTION_FETCH_AND_SAVE_WORKOUT"));
        await("workout stored", () -> realm().where(WorkoutDetailResponse.class).findFirst() != null);
        save(main, "Downward Dog");

        chooseFromRowMenu(main, "Push-up", R.id.unsave);
        // Push-up is part of the stored workout, so unsave shows exercise_cannot_deleted and
        // record 1 stays.
        assertTrue(snackbars(main).contains(main.getString(R.string.exercise_cannot_deleted)));
        assertNotNull(stored(1));

        chooseFromRowMenu(main, "Downward Dog", R.id.unsave);
        // Downward Dog is in no workout, so record 8 goes and its card turns white again.
        await("removed", () -> stored(8) == null);
        await("row white", () -> colour(main, "Downward Dog") == app().getResources().getColor(R.color.white));
    }

    @Test
    public void shareSendsADynamicLinkToTheExercise() throws Exception {
        signedIn("ex-share@example.com");
        MainActivity main = openMain();
        chooseFromRowMenu(main, "Plank", R.id.share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the name on a line of its own. The link holds exercise/6
        // URL-encoded, since %2F is "/".
        assertTrue(text, text.startsWith("Plank\n") && text.contains("exercise%2F6"));
    }

    // ------------------------------------------------------------------------------ B6 detail

    @Test
    public void tappingARowOpensTheDetailWhichReportsBack() throws Exception {
        signedIn("ex-detail@example.com");
        MainActivity main = openMain();
        save(main, "Plank");
        row(main, "Plank").findViewById(R.id.exercise_name).performClick();
        Intent open = awaitStarted(ExerciseDetailActivity.class);
        // The test builds the detail screen itself from the intent that MainActivity started.
        ExerciseDetailActivity detail = Robolectric.buildActivity(ExerciseDetailActivity.class, open).setup().get();
        await("detail", () -> text(detail, R.id.exercise_detail_name).equals("Plank"));
        assertEquals("Pilates", text(detail, R.id.category_type));
        assertEquals("Mat", text(detail, R.id.equipment_type));
        assertEquals("Beginner", text(detail, R.id.difficulty_type));
        assertFalse(text(detail, R.id.musclegroup_type).isEmpty());
        detail.onBackPressed();
        // Back must finish with RESULT_OK and EXTRA_IS_EXERCISE_SAVED true. Handing that result to
        // MainActivity turns the Plank card red.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertTrue(result.getBooleanExtra(com.obvizo.musclematics.utils.Constants.EXTRA_IS_EXERCISE_SAVED, false));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals(app().getResources().getColor(R.color.red_transparent), colour(main, "Plank"));

        // A premium exercise is offered to subscribers only.
        row(main, "Goblet Squat").findViewById(R.id.exercise_name).performClick();
        ExerciseDetailActivity premium = Robolectric.buildActivity(ExerciseDetailActivity.class,
                awaitStarted(ExerciseDetailActivity.class)).setup().get();
        // A non-subscriber gets the offer dialog and no details; the negative button must close
        // the screen.
        await("subscribe offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, premium.findViewById(R.id.detailsLayout).getVisibility());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        advance(20);
        assertTrue(premium.isFinishing());
    }

    // -------------------------------------------------------------- B7-B10 own exercises

    @Test
    public void createExerciseChecksEachFieldInOrderThenSavesIt() throws Exception {
        signedIn("ex-create@example.com");
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.action_main_create_exercise);
        Intent open = awaitStarted(CreateExercise.class);
        CreateExercise create = Robolectric.buildActivity(CreateExercise.class, open).setup().get();
        View submit = create.findViewById(R.id.buttonCreateExercise);

        // Each missing field has its own snackbar, checked in turn: name, equipment, difficulty,
        // then muscles. The category starts as Strength.
        submit.performClick();
        assertTrue(snackbars(create).contains(create.getString(R.string.snack_fill_exercise)));
        ((EditText) create.findViewById(R.id.editNameOfExercise)).setText("Wall Sit");
        assertEquals("Strength", text(create, R.id.editStrength));
        submit.performClick();
        assertTrue(snackbars(create).contains(create.getString(R.string.snack_fill_equipment)));
        pick(create, R.id.editEquipment, "Bodyweight");
        submit.performClick();
        assertTrue(snackbars(create).contains(create.getString(R.string.snack_fill_difficulty)));
        pick(create, R.id.editDifficulty, "Intermediate");
        submit.performClick();
        assertTrue(snackbars(create).contains(create.getString(R.string.snack_select_one_muscle)));

        // Primary muscles of a strength exercise, then a change to yoga wipes them.
        pickMuscles(create, R.id.buttonPrimaryMuscle, "Legs", "Quadriceps", "Gluteus maximus");
        // The two muscles picked in Legs show up as one item in the primary grid.
        assertEquals(1, ((RecyclerView) create.findViewById(R.id.primaryMuscleRecycler)).getAdapter().getItemCount());
        pick(create, R.id.editStrength, "Yoga");
        // Yoga shows linearYoga and empties the primary grid, so submit asks for a muscle again.
        // The muscles are then picked through buttonConcentric.
        assertEquals(View.VISIBLE, create.findViewById(R.id.linearYoga).getVisibility());
        assertEquals(0, ((RecyclerView) create.findViewById(R.id.primaryMuscleRecycler)).getAdapter().getItemCount());
        submit.performClick();
        assertTrue(snackbars(create).contains(create.getString(R.string.snack_select_one_muscle)));
        pickMuscles(create, R.id.buttonConcentric, "Legs", "Quadriceps", "Hamstrings");

        submit.performClick();
        await("created", create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The create screen has started the fetch service. After it runs, MainActivity gets the
        // result by hand and must list Wall Sit first.
        runService(startedService(FetchAndSaveExerciseService.class, FETCH));
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        await("newest first", () -> first(names(main)).equals("Wall Sit"));
        await("stored", () -> realm().where(ExerciseDetailResponse.class).equalTo("name", "Wall Sit").findFirst() != null);
        ExerciseDetailResponse made = realm().where(ExerciseDetailResponse.class).equalTo("name", "Wall Sit").findFirst();
        // The stored record has category 4, the id that Yoga gets here, and one muscle category
        // holding both muscles picked.
        assertEquals(4, made.getCategory().getId());
        assertEquals("Intermediate", made.getDifficulty().getName());
        assertEquals(1, made.getMuscleCategories().size());
        assertEquals(2, made.getMuscleCategories().get(0).getMuscleGroups().get(0).getMuscles().size());
    }

    @Test
    public void musclePickerCountsPerGroupResetsAndReturnsTheTicks() throws Exception {
        signedIn("ex-muscles@example.com");
        openMain();
        // The create screen is built directly, with no intent. openMain only brings the app up
        // before it.
        CreateExercise create = Robolectric.buildActivity(CreateExercise.class).setup().get();
        create.findViewById(R.id.buttonSecondaryMuscle).performClick();
        Intent open = awaitStarted(FilterActivity.class);
        FilterActivity picker = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        advance(20);
        // Six muscle groups are laid out as rows.
        assertEquals(6, ((RecyclerView) picker.findViewById(R.id.filter_categories)).getChildCount());

        openGroup(picker, "Legs");
        tick(picker, "Quadriceps");
        tick(picker, "Hamstrings");
        advance(20);
        // Two ticks in Legs show 2 on row 4, the Legs row; select-all in Back then shows 2 on row
        // 1.
        assertEquals("2", badge(picker, 4));
        openGroup(picker, "Back");
        picker.findViewById(R.id.textView11).performClick();
        advance(20);
        assertEquals("2", badge(picker, 1));
        picker.findViewById(R.id.reset).performClick();
        advance(20);
        // A reset hides the Legs badge again.
        assertEquals(View.GONE, group(picker, 4).findViewById(R.id.frameLayout2).getVisibility());

        openGroup(picker, "Arms");
        tick(picker, "Triceps brachii");
        openGroup(picker, "Chest");
        tick(picker, "Pectoralis major");
        picker.findViewById(R.id.button4).performClick();
        // The picker's own result code and intent go to the create screen as the system would
        // deliver them. The secondary grid must then hold the two ticked muscles.
        shadowOf(create).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        advance(20);
        RecyclerView grid = create.findViewById(R.id.secondaryMuscleRecycler);
        assertEquals(2, grid.getAdapter().getItemCount());

        // Opened again, the picker shows the same ticks.
        create.findViewById(R.id.buttonSecondaryMuscle).performClick();
        FilterActivity again = Robolectric.buildActivity(FilterActivity.class, awaitStarted(FilterActivity.class)).setup().get();
        advance(20);
        // When the picker is opened again, one tick shows on row 0 and one on row 3, the groups of
        // those two muscles.
        assertEquals("1", badge(again, 0));
        assertEquals("1", badge(again, 3));
    }

    @Test
    public void editOwnExerciseSavesItAndMarksItsOwnRow() throws Exception {
        String token = signedIn("ex-edit@example.com");
        long id = ownExercise(token, "Wall Sit");
        MainActivity main = openMain();
        save(main, "Wall Sit");

        chooseFromRowMenu(main, "Wall Sit", R.id.edit);
        Intent open = awaitStarted(CreateExercise.class);
        // POSITION 9 is Wall Sit's row index: the tenth row, after the nine catalogue rows.
        assertEquals(9, open.getIntExtra("POSITION", -1));
        CreateExercise edit = Robolectric.buildActivity(CreateExercise.class, open).setup().get();
        await("loaded", () -> text(edit, R.id.editNameOfExercise).equals("Wall Sit"));
        ((EditText) edit.findViewById(R.id.editNameOfExercise)).setText("Wall Sit Hold");
        edit.findViewById(R.id.buttonCreateExercise).performClick();

        Intent fetch = startedService(FetchAndSaveExerciseService.class, FETCH);
        // The edit is saved by the fetch service. The screen must have finished within 1.5 s after
        // that.
        runService(fetch);
        await("stored again", () -> "Wall Sit Hold".equals(stored(id).getName()));
        advance(1500);
        assertTrue(edit.isFinishing());
        // The saved broadcast names the edited row, not the first one.
        assertEquals(app().getResources().getColor(R.color.white), colour(main, "Push-up"));
        // The backend copy, read with a GET on exercise/<id>, must hold the new name as well.
        assertEquals("Wall Sit Hold", ((Map<?, ?>) call("GET", "exercise/" + id, token, null).get("data")).get("name"));
    }

    @Test
    public void editOwnExerciseOfflineTakesItsStoredChoices() throws Exception {
        String token = signedIn("ex-edit-offline@example.com");
        ownExercise(token, "Wall Sit");
        MainActivity main = openMain();
        save(main, "Wall Sit");
        chooseFromRowMenu(main, "Wall Sit", R.id.edit);
        Intent open = awaitStarted(CreateExercise.class);
        // The connection drops as the editor opens, so it reads the stored copy.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CreateExercise edit = Robolectric.buildActivity(CreateExercise.class, open).setup().get();
        // The fields show the stored copy's values, which match what ownExercise sent.
        assertEquals("Wall Sit", text(edit, R.id.editNameOfExercise));
        assertEquals("Strength", text(edit, R.id.editStrength));
        assertEquals("Dumbbell", text(edit, R.id.editEquipment));
        assertEquals("Beginner", text(edit, R.id.editDifficulty));
    }

    @Test
    public void deleteOwnExerciseIsRefusedWhileAWorkoutUsesIt() throws Exception {
        String token = signedIn("ex-delete@example.com");
        long used = ownExercise(token, "Wall Sit");
        long free = ownExercise(token, "Lunge");
        // A workout using only Wall Sit is made on the backend. The workout service then stores
        // it, and Wall Sit with it.
        Map<?, ?> workout = (Map<?, ?>) call("POST", "workout", token, "{\"name\":\"Legs\",\"rest\":20,\"exerciseList\":[{\"id\":"
                + used + ",\"configTypeId\":11,\"typeCount\":30,\"rest\":20}]}").get("data");
        MainActivity main = openMain();
        FetchAndSaveWorkoutService.Companion.fetchAndSaveWorkout(main, ((Number) workout.get("id")).longValue(), 0);
        runService(FetchAndSaveWorkoutService.class, startedService(FetchAndSaveWorkoutService.class, "ACTION_FETCH_AND_SAVE_WORKOUT"));
        await("workout stored", () -> stored(used) != null);
        save(main, "Lunge");

        chooseFromRowMenu(main, "Wall Sit", R.id.delete);
        // Wall Sit is used by a workout, so delete shows associated_with_workout and its record
        // stays.
        assertTrue(snackbars(main).contains(main.getString(R.string.associated_with_workout)));
        assertNotNull(stored(used));

        chooseFromRowMenu(main, "Lunge", R.id.delete);
        await("row removed", () -> !names(main).contains("Lunge"));
        // Lunge is used by no workout, so its row and record go, and the backend then answers
        // success false for it.
        assertNull(stored(free));
        assertTrue(names(main).contains("Wall Sit"));
        assertEquals(Boolean.FALSE, call("GET", "exercise/" + free, token, null).get("success"));
    }

    // ------------------------------------------------------------------------------ helpers

    /** Starts the app from its launcher (no tutorial) through to MainActivity's exercises tab. */
    private static MainActivity openMain() {
        // commit, not apply, writes the flag at once, so it is in place before the splash starts.
        app().getSharedPreferences("is_coming_first_time", 0).edit().putBoolean("is_coming_first_time", false).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 2500 ms lets the splash's delayed start of MainActivity run.
        advance(2500);
        Intent start = awaitStarted(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // openMain returns only once at least one row is laid out.
        await("exercise rows", () -> !names(main).isEmpty());
        return main;
    }

    /** Creates an exercise of the user's own on the backend (strength, Dumbbell, Biceps). */
    private static long ownExercise(String token, String name) {
        // The name is put into the JSON as it is, so it must hold no quote or backslash.
        Map<?, ?> made = (Map<?, ?>) call("POST", "exercise", token, "{\"name\":\"" + name + "\",\"languageId\":9,"
                + "\"category\":{\"id\":1},\"equipment\":{\"id\":2},\"difficulty\":{\"id\":1},"
                + "\"muscleCategories\":[{\"id\":1,\"bodyParts\":[{\"id\":4,\"muscles\":[{\"id\":5}]}]}]}").get("data");
        // The backend's id arrives as some Number, so longValue turns it into a long whatever its
        // width.
        return ((Number) made.get("id")).longValue();
    }

    private static Realm realm() {
        return Realm.getDefaultInstance();
    }

    private static ExerciseDetailResponse stored(long id) {
        // null when no exercise with that id is stored.
        return realm().where(ExerciseDetailResponse.class).equalTo("id", id).findFirst();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /** The names of the rows laid out, in order. */
    private static List<String> names(Activity activity) {
        // Advancing 20 ms first lets pending layout run. Only laid-out children are read, so rows
        // scrolled out of view are missing.
        advance(20);
        RecyclerView rows = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.exercise_name)).getText().toString());
        }
        return names;
    }

    private static boolean isFile(String path) {
        return path != null && new java.io.File(path).isFile();
    }

    private static String first(List<String> list) {
        // An empty list gives "", so an await condition can call equals before any row appears.
        return list.isEmpty() ? "" : list.get(0);
    }

    private static String last(List<String> list) {
        // Throws on an empty list, so use it only once rows are there.
        return list.get(list.size() - 1);
    }

    private static View row(Activity activity, String name) {
        RecyclerView rows = list(activity);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.exercise_name)).getText().toString())) return row;
        }
        // The failure lists the laid-out names, to show what was on screen.
        throw new AssertionError("no row " + name + " in " + names(activity));
    }

    private static boolean locked(Activity activity, String name) {
        return row(activity, name).findViewById(R.id.imageView11).getVisibility() == View.VISIBLE;
    }

    private static int colour(Activity activity, String name) {
        // The card's background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) row(activity, name).findViewById(R.id.card_view).getBackground()).getColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into the home screen's search box. */
    private static void search(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.main_search)).setText(text);
    }

    /** Opens the row's "⋮" menu and picks an item of it. */
    private static void chooseFromRowMenu(Activity main, String name, int item) {
        // imageView10 is the row's menu button. For a locked row it opens a dialog instead (see
        // the first test).
        row(main, name).findViewById(R.id.imageView10).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(name + " menu lacks " + item, popup.getMenu().findItem(item));
        // The item is fired through the popup's click listener. An item the menu lacks fails with
        // the row name and the item id.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Saves a row's exercise through its menu and the service it starts. */
    private static void save(MainActivity main, String name) {
        chooseFromRowMenu(main, name, R.id.save);
        runService(startedService(FetchAndSaveExerciseService.class, FETCH));
        // The record is looked up by name, because its id is not known here.
        await(name + " saved", () -> realm().where(ExerciseDetailResponse.class).equalTo("name", name).findFirst() != null);
        advance(20);
    }

    private static final String FETCH = "ACTION_FETCH_AND_SAVE_EXERCISE";
    private static final String IMAGES = "ACTION_SAVE_IMAGES";

    /** Waits for the next intent the app starts for the given service and action (its last part). */
    private static Intent startedService(Class<?> service, String action) {
        // The one-slot array lets the lambda hand out the match.
        Intent[] found = new Intent[1];
        await(service.getSimpleName() + " " + action, () -> {
            Intent i;
            // Started intents are taken in order. Those that don't match are used up, so a later
            // call can't find them.
            while ((i = shadowOf((Application) app()).getNextStartedService()) != null) {
                // Only the end of the action has to match, so any prefix before the given part is
                // accepted.
                if (i.getComponent().getClassName().equals(service.getName()) && i.getAction().endsWith(action)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void runService(Intent intent) {
        runService(FetchAndSaveExerciseService.class, intent);
    }

    /** Runs a started IntentService as the system would: created, then handed its intent. */
    private static void runService(Class<? extends android.app.Service> service, Intent intent) {
        // Builds the service with the intent, creates it, then calls startCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** The texts of the snackbars shown over an activity. */
    private static List<String> snackbars(Activity activity) {
        // Reads every snackbar_text view under the decor view, shown or not.
        advance(20);
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // mListener is SwipeRefreshLayout's private field. Reading it gives the listener the app
        // set, so onRefresh can be called as a pull would call it.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(layout);
    }

    // ----------------------------------------------------------------- filter screen helpers

    /** The intent that started the filter screen last opened from MainActivity. */
    private Intent filterOpened;

    private FilterActivity openFilter(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_main_filter);
        // Kept in filterOpened so that returnFilter answers this same request.
        filterOpened = awaitStarted(FilterActivity.class);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterOpened).setup().get();
        advance(20);
        return filter;
    }

    /** Saves the filter screen and hands its result to MainActivity. */
    private void returnFilter(MainActivity main, FilterActivity filter) {
        filter.findViewById(R.id.button4).performClick();
        // Saving must give RESULT_OK before the result is handed on.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(main).receiveResult(filterOpened, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
    }

    private static View group(FilterActivity filter, int position) {
        // The position counts laid-out children, so it matches the adapter position only while the
        // list is not scrolled.
        return ((RecyclerView) filter.findViewById(R.id.filter_categories)).getChildAt(position);
    }

    private static void openGroup(FilterActivity filter, String name) {
        RecyclerView groups = filter.findViewById(R.id.filter_categories);
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (name.equals(((TextView) groups.getChildAt(i).findViewById(R.id.textView10)).getText().toString())) {
                groups.getChildAt(i).performClick();
                advance(20);
                return;
            }
        }
        throw new AssertionError("no group " + name);
    }

    private static String badge(FilterActivity filter, int position) {
        View row = group(filter, position);
        // A hidden badge fails here, so tests check hidden badges through group instead.
        assertEquals(View.VISIBLE, row.findViewById(R.id.frameLayout2).getVisibility());
        return ((TextView) row.findViewById(R.id.count)).getText().toString();
    }

    private static void tick(FilterActivity filter, String name) {
        // Advancing first lets the entries of a group opened just before be laid out.
        advance(20);
        RecyclerView items = filter.findViewById(R.id.filters);
        for (int i = 0; i < items.getChildCount(); i++) {
            CheckBox box = items.getChildAt(i).findViewById(R.id.checkBox4);
            if (name.equals(box.getText().toString())) {
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no filter " + name);
    }

    // --------------------------------------------------------------- create screen helpers

    /** Opens a chooser of the create screen and saves one entry of it. */
    private static void pick(CreateExercise create, int field, String name) {
        create.findViewById(field).performClick();
        advance(20);
        // The chooser is found by its fragment tag, createExercise.
        MasterListDialogFragment sheet = (MasterListDialogFragment) create.getSupportFragmentManager()
                .findFragmentByTag("createExercise");
        RecyclerView items = sheet.getView().findViewById(R.id.list);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView radio = items.getChildAt(i).findViewById(R.id.radio);
            if (name.equals(radio.getText().toString())) {
                radio.performClick();
                sheet.getView().findViewById(R.id.buttonSave).performClick();
                advance(20);
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /** Opens the muscle picker from a button of the create screen, ticks muscles of one group, saves. */
    private static void pickMuscles(CreateExercise create, int button, String group, String... muscles) {
        create.findViewById(button).performClick();
        Intent open = awaitStarted(FilterActivity.class);
        FilterActivity picker = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        advance(20);
        openGroup(picker, group);
        for (String muscle : muscles) tick(picker, muscle);
        picker.findViewById(R.id.button4).performClick();
        // The picker's own result code and intent go to the create screen, as the system would
        // deliver them when it finishes.
        shadowOf(create).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        advance(20);
    }
}
