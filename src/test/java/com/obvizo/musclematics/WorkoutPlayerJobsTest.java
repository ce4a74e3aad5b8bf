/*
 * Drives the workout player screens end to end under Robolectric. A workout is opened from its
 * detail screen, passes through the start ad, and runs in the player, whose rests count down on
 * the RxJava io scheduler. Each test swaps that scheduler for one TestScheduler and moves it
 * together with the main looper in one-second steps, so counter texts, progress and spoken cues
 * can be checked at exact seconds. Screens the player starts are built from the captured intents,
 * and their results are handed back to the player by hand with receiveResult. Stored workout logs
 * are read straight from the default Realm, and server-side effects are checked through backend
 * calls.
 */
package com.obvizo.musclematics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.WorkoutPlayerStore;
import com.obvizo.musclematics.admob.ui.StartWorkoutFullScreenAdd;
import com.obvizo.musclematics.data.database.ExerciseLog;
import com.obvizo.musclematics.data.database.WorkoutLog;
import com.obvizo.musclematics.rest.model.WorkoutDetailResponse;
import com.obvizo.musclematics.service.FetchAndSaveWorkoutService;
import com.obvizo.musclematics.service.UploadWorkoutLogService;
import com.obvizo.musclematics.ui.exerciseDetail.ExerciseDetailActivity;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.ui.signup.SignUpActivity;
import com.obvizo.musclematics.ui.subscription.SubscriptionActivity;
import com.obvizo.musclematics.ui.workoutDetail.WorkoutCompletionActivity;
import com.obvizo.musclematics.ui.workoutDetail.WorkoutDetailActivity;
import com.obvizo.musclematics.ui.workoutDetail.WorkoutExerciseListActivity;
import com.obvizo.musclematics.utils.BottomSheetFragmentLogExercise;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.realm.Realm;

/**
 * D1-D5: the workout player reached from a workout's "Start", logging sets, the completion screen
 * with its notes, and the upload of the stored logs. The countdowns run on the io scheduler; here
 * that is a test scheduler whose clock moves with the main looper's, second by second.
 */
public class WorkoutPlayerJobsTest extends JobTestBase {

    /**
     * Workout ids on the backend; the list counts asserted below show FULL_BODY with four
     * exercises and YOGA_FLOW with three.
     */
    private static final long FULL_BODY = 1;
    private static final long YOGA_FLOW = 3;

    /**
     * One clock shared by every io subscription in a test; nothing scheduled on it runs until tick
     * or pump advances or triggers it.
     */
    private final TestScheduler io = new TestScheduler();

    /**
     * The handler makes every request for the io scheduler return the test scheduler, so it has to
     * be in place before any activity is built. The dialog shadow is reset so latestDialog never
     * returns a popup left from an earlier test.
     */
    @Before
    public void clockedIo() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        ShadowDialog.reset();
    }

    /**
     * Puts the real io scheduler back and makes the fake store own no purchase, so the next test
     * starts as a non-subscriber.
     */
    @After
    public void realIoAndNothingOwned() {
        RxJavaPlugins.reset();
        WorkoutPlayerStore.ownNothing();
    }

    // ------------------------------------------------------------------------------ D1

    @Test
    public void guidedWorkoutRestsSpeaksAndRunsEachExercise() throws Exception {
        // The workout rest here is 30 seconds, and the player's list shows four exercises under
        // the workout name.
        signedIn("d1-guided@example.com");
        WorkoutExerciseListActivity player = startFromDetail(FULL_BODY, "Full Body Basics").get();
        ShadowTextToSpeech tts = shadowOf(player.getTts());
        assertEquals(4, list(player).getAdapter().getItemCount());
        assertEquals("Full Body Basics", text(player, R.id.title));
        // The previous-exercise control is hidden while no exercise has been done; it is checked
        // visible again after the first one.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.imageView14).getVisibility());

        // The workout's rest counts down before the first exercise, with its progress.
        tick(1);
        assertEquals("00:30", text(player, R.id.counter));
        tick(10);
        assertEquals("00:20", text(player, R.id.counter));
        // One tick shows the full 00:30 and ten more show 00:20, so 10 of the 30 seconds have
        // passed, a third, and the progress bar reads 33.
        assertEquals(33, ((ProgressBar) player.findViewById(R.id.timer_progress)).getProgress());

        // Paused, the countdown stands still until the overlay is tapped.
        player.findViewById(R.id.pause).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause_overlay_container).getVisibility());
        // While paused, five ticks leave 00:20; after the overlay tap, two ticks reach only 00:19,
        // so the first second after resuming does not count down.
        tick(5);
        assertEquals("00:20", text(player, R.id.counter));
        player.findViewById(R.id.pause_overlay_container).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.pause_overlay_container).getVisibility());
        tick(2);
        assertEquals("00:19", text(player, R.id.counter));
        // Eighteen more seconds end the rest; the spoken list holds the announcement, the "Begin
        // in" cue and the count 3, 2, 1, in that order.
        tick(18);
        assertEquals(Arrays.asList("Take a rest. Next exercise: Push-up", "Begin in", "3", "2", "1"),
                tts.getSpokenTextList());

        // The rest's end opens the first exercise in progress; "Done" moves on to the next rest.
        Intent first = awaitStarted(ExerciseDetailActivity.class);
        // The rest's end starts the exercise screen with its id and count as extras; the helper
        // exercise later feeds that screen's result back to the player.
        assertEquals("com.obvizo.musclematics.ACTION_EXERCISE_IN_PROGRESS", first.getAction());
        assertEquals(1L, first.getLongExtra("ExerciseId", 0));
        assertEquals(12, first.getIntExtra("extra_exercise_config_type_value", 0));
        exercise(player, first, true);
        // Once done, the first row turns grey while the next row stays white, and the new
        // announcement names the following exercise.
        assertEquals(ContextCompat.getColor(player, R.color.battleshipgrey50), rowColour(player, 0));
        assertEquals(ContextCompat.getColor(player, R.color.white), rowColour(player, 1));
        assertEquals("Take a rest. Next exercise: Dumbbell Curl", tts.getLastSpokenText());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imageView14).getVisibility());

        // Muted, the countdown says nothing, and the exercise is told so.
        player.findViewById(R.id.volume_up).performClick();
        // The count of spoken texts is taken after muting, so thirty silent seconds must leave it
        // unchanged.
        int spoken = tts.getSpokenTextList().size();
        tick(30);
        assertEquals(spoken, tts.getSpokenTextList().size());
        Intent second = awaitStarted(ExerciseDetailActivity.class);
        assertEquals(3L, second.getLongExtra("ExerciseId", 0));
        // The mute state travels to the exercise screen as an extra.
        assertTrue(second.getBooleanExtra("extra_is_muted", false));

        // Leaving the exercise restarts the whole rest before the same exercise.
        exercise(player, second, false);
        // Backing out of the exercise restarts the same rest: one tick shows the full 00:30 again
        // and the progress is back at 0.
        tick(1);
        assertEquals("00:30", text(player, R.id.counter));
        assertEquals(0, ((ProgressBar) player.findViewById(R.id.timer_progress)).getProgress());

        // "Next" skips the rest; "previous" goes back to the exercise just done, and the spoken
        // cues go on once the sound is back on.
        player.findViewById(R.id.imageView16).performClick();
        // "Next" skips the rest straight to the exercise at position 1; "previous" afterwards
        // reopens position 1 rather than moving on to position 2.
        Intent skipped = awaitStarted(ExerciseDetailActivity.class);
        assertEquals(1, skipped.getIntExtra("com.obvizo.musclematics.EXTRA_IS_EXERCISE_POSITION", -1));
        exercise(player, skipped, true);
        // Sound is turned back on before going back, so the announcement after the repeated
        // exercise is spoken and recorded as the last text.
        player.findViewById(R.id.volume_up).performClick();
        player.findViewById(R.id.imageView14).performClick();
        Intent again = awaitStarted(ExerciseDetailActivity.class);
        assertEquals(1, again.getIntExtra("com.obvizo.musclematics.EXTRA_IS_EXERCISE_POSITION", -1));
        exercise(player, again, true);
        assertEquals("Take a rest. Next exercise: Plank", tts.getLastSpokenText());
        // In a 30-second rest, 27 ticks reach the "Begin in" cue, with the counter standing at
        // 00:04.
        tick(27);
        assertEquals("Begin in", tts.getLastSpokenText());

        // Closing asks first: "No" goes on with the rest, "Yes" leaves without storing a log.
        player.findViewById(R.id.imageView13).performClick();
        AlertDialog quit = latestDialog();
        assertEquals("Your workout is not finished. Quit anyway?", message(quit));
        // While the quit popup is open, two ticks leave the counter at 00:04, so the popup holds
        // the countdown.
        tick(2);
        assertEquals("00:04", text(player, R.id.counter));
        press(quit, DialogInterface.BUTTON_NEGATIVE);
        // After "No", the first tick still shows 00:04 and the next 00:03, the same one-second
        // delay as resuming from pause.
        tick(1);
        assertEquals("00:04", text(player, R.id.counter));
        tick(1);
        assertEquals("00:03", text(player, R.id.counter));
        player.findViewById(R.id.imageView13).performClick();
        // "Yes" finishes the player, and no workout log reaches Realm because the workout was not
        // completed.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(player.isFinishing());
        assertEquals(0, storedLogs().size());
    }

    // ------------------------------------------------------------------------------ D2

    @Test
    public void loggingASetIsForSubscribersWithWeightInKgOrLbs() throws Exception {
        // A guest is asked to sign up, which ends the session.
        guestSession("d2-guest-device");
        // The guest's "Log exercise" tap shows the sign-up popup; accepting it opens sign-up,
        // finishes the player and leaves the stored access token empty.
        WorkoutExerciseListActivity guest = startFromDetail(FULL_BODY, "Full Body Basics").get();
        row(guest, 0).findViewById(R.id.log_exercise).performClick();
        AlertDialog signUp = latestDialog();
        assertEquals("Sign up to use this feature.", message(signUp));
        press(signUp, DialogInterface.BUTTON_POSITIVE);
        awaitStarted(SignUpActivity.class);
        assertTrue(guest.isFinishing());
        assertEquals("", session().getString(app().getString(R.string.ACCESSTOKEN), ""));

        // A signed-in non-subscriber is offered the subscription, and once subscribed logs sets.
        signedIn("d2-log@example.com");
        // The controller is kept so subscribeThroughPlayer can stop and restart the player around
        // the subscription screen.
        ActivityController<WorkoutExerciseListActivity> controller = startFromDetail(FULL_BODY, "Full Body Basics");
        WorkoutExerciseListActivity player = controller.get();
        subscribeThroughPlayer(controller, "d2-log-token");

        // With the default preference the sheet shows kg, and the reps field is prefilled with 12,
        // the same count the first exercise screen received.
        View sheet = logSheet(player, 0);
        assertEquals("Log exercise", text(sheet, R.id.title));
        assertEquals("kg", text(sheet, R.id.metric));
        assertEquals("reps", text(sheet, R.id.type));
        assertEquals("12", text(sheet, R.id.editText2));
        // Typed key by key, "12000" ends as "1200": the last key is refused by the field while the
        // earlier ones stay.
        type(sheet, R.id.editText, "12000");
        assertEquals("1200", text(sheet, R.id.editText));
        type(sheet, R.id.editText, "40");
        type(sheet, R.id.editText2, "15");
        type(sheet, R.id.editText4, "slow on the way down");
        // The counter is read with the sheet open; three ticks leave it unchanged, and after
        // saving it holds for one more second before moving, so the open sheet holds the
        // countdown.
        String counter = text(player, R.id.counter);
        tick(3);
        assertEquals(counter, text(player, R.id.counter));
        save(player, sheet);
        tick(1);
        assertEquals(counter, text(player, R.id.counter));
        tick(1);
        assertFalse(counter.equals(text(player, R.id.counter)));
        // A saved row's button reads "Edit log"; rows never saved keep "Log exercise".
        assertEquals("Edit log", text(row(player, 0), R.id.log_exercise));

        // Editing the log shows what was logged.
        sheet = logSheet(player, 0);
        assertEquals("40", text(sheet, R.id.editText));
        assertEquals("15", text(sheet, R.id.editText2));
        assertEquals("slow on the way down", text(sheet, R.id.editText4));
        type(sheet, R.id.editText, "42");
        save(player, sheet);

        // measurement_type 2 in the default preferences switches the sheet to lbs; the third
        // exercise is counted in time, so its second field takes 45 and is stored as reps.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("measurement_type", 2).commit();
        sheet = logSheet(player, 2);
        assertEquals("lbs", text(sheet, R.id.metric));
        assertEquals("Time", text(sheet, R.id.type));
        type(sheet, R.id.editText, "25");
        type(sheet, R.id.editText2, "45");
        save(player, sheet);

        // The log list keeps one slot per row; the second slot exists but stays unsaved because
        // its row was never logged.
        List<ExerciseLog> logs = player.getWorkoutLog().getExerciseLogs();
        assertLog(logs.get(0), 42, 15, "slow on the way down");
        assertFalse(logs.get(1).isSaved());
        assertLog(logs.get(2), 25, 45, "");
        assertEquals("Log exercise", text(row(player, 1), R.id.log_exercise));

        // Back from the completion screen, the last row is logged by its position again.
        shadowOf(player).receiveResult(finishWorkout(player, 4), Activity.RESULT_CANCELED, null);
        // After all four exercises the completion screen is cancelled back into the player;
        // logging position 3 then saves the fourth slot and leaves the third as it was.
        save(player, logSheet(player, 3));
        logs = player.getWorkoutLog().getExerciseLogs();
        assertEquals(4, logs.size());
        assertTrue(logs.get(3).isSaved());
        assertLog(logs.get(2), 25, 45, "");
    }

    // ------------------------------------------------------------------------------ D3

    @Test
    public void completingStoresTheLogAndShowsTheCompletionScreen() throws Exception {
        signedIn("d3-complete@example.com");
        WorkoutExerciseListActivity player = startFromDetail(YOGA_FLOW, "Morning Yoga Flow").get();
        // The start date is fixed once the player has loaded; the stored log must keep that same
        // value.
        long started = player.getWorkoutLog().getStartDate();
        tick(10);
        // Three rounds of "next" and "done" finish the yoga workout; the completion intent carries
        // the id under which the log was stored.
        Intent completion = finishWorkout(player, 3);
        assertEquals("Morning Yoga Flow", completion.getStringExtra("extra_workout_name"));
        long id = completion.getLongExtra("extra_workout_id", 0);
        // Exactly one log is in Realm, under that id, for this workout, with the player's start
        // date and a completion date no earlier; it holds no exercise logs since no set was saved.
        List<WorkoutLog> stored = storedLogs();
        assertEquals(1, stored.size());
        assertEquals(id, stored.get(0).getWorkHisId());
        assertEquals(YOGA_FLOW, stored.get(0).getWorkoutId());
        assertEquals(started, stored.get(0).getStartDate());
        assertTrue(stored.get(0).getCompleteDate() >= started);
        assertEquals(0, stored.get(0).getExerciseLogs().size());

        // The shown time, parsed from hh:mm:ss, must lie between the elapsed seconds measured just
        // before the screen was built and just after.
        long opened = System.currentTimeMillis();
        WorkoutCompletionActivity done = complete(completion);
        long shown = seconds(text(done, R.id.time));
        assertTrue(shown >= (opened - started) / 1000 && shown <= (System.currentTimeMillis() - started) / 1000);
        assertEquals("Great job, you are done!", shadowOf(done.getTts()).getLastSpokenText());
        // The ad view is visible because this user has no subscription.
        assertEquals(View.VISIBLE, done.findViewById(R.id.adView).getVisibility());

        // Notes are for subscribers.
        done.findViewById(R.id.workout_note).performClick();
        // For a signed-in non-subscriber the note control offers the subscription; "No" only
        // closes the popup.
        AlertDialog subscribe = latestDialog();
        assertEquals("This is a premium feature. Subscribe to unlock it.", message(subscribe));
        press(subscribe, DialogInterface.BUTTON_NEGATIVE);

        // Rating opens a view intent whose data is the store address from resources.
        done.findViewById(R.id.rate_app).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app().getString(R.string.app_store_url), store.getDataString());

        // Back returns to the last exercise's rest; done again, the same log is stored again.
        done.onBackPressed();
        // Back from completion hands the player its result code; ten ticks end the last exercise's
        // rest, and finishing it again opens completion with the same id while Realm still holds
        // one log.
        shadowOf(player).receiveResult(completion, shadowOf(done).getResultCode(), null);
        tick(10);
        exercise(player, awaitStarted(ExerciseDetailActivity.class), true);
        completion = awaitStarted(WorkoutCompletionActivity.class);
        assertEquals(id, completion.getLongExtra("extra_workout_id", 0));
        assertEquals(1, storedLogs().size());

        // Left alone, the completion screen closes after a minute and the workouts are shown.
        done = complete(completion);
        // The completion screen closes itself at sixty seconds: after 59 ticks it is still open
        // and the sixtieth finishes it.
        tick(59);
        assertFalse(done.isFinishing());
        tick(1);
        assertTrue(done.isFinishing());
        shadowOf(player).receiveResult(completion, shadowOf(done).getResultCode(), null);
        // That finished result makes the player open the main screen with the completion flag set
        // and finish itself.
        Intent main = awaitStarted(MainActivity.class);
        assertTrue(main.getBooleanExtra("extra_is_coming_from_workout_completion", false));
        assertTrue(player.isFinishing());
    }

    // ------------------------------------------------------------------------------ D4

    @Test
    public void workoutNotesAreForSubscribers() throws Exception {
        // A guest reaches the completion screen without logging anything; the notes control there
        // leads to sign-up and closes the completion screen.
        guestSession("d4-guest-device");
        WorkoutExerciseListActivity guest = startFromDetail(YOGA_FLOW, "Morning Yoga Flow").get();
        WorkoutCompletionActivity guestDone = complete(finishWorkout(guest, 3));
        guestDone.findViewById(R.id.workout_note).performClick();
        AlertDialog signUp = latestDialog();
        assertEquals("Sign up to use this feature.", message(signUp));
        press(signUp, DialogInterface.BUTTON_POSITIVE);
        awaitStarted(SignUpActivity.class);
        assertTrue(guestDone.isFinishing());

        signedIn("d4-notes@example.com");
        ActivityController<WorkoutExerciseListActivity> controller = startFromDetail(YOGA_FLOW, "Morning Yoga Flow");
        subscribeThroughPlayer(controller, "d4-notes-token");
        // The stored log's id is kept so the notes can be read back from Realm after each save.
        Intent completion = finishWorkout(controller.get(), 3);
        long id = completion.getLongExtra("extra_workout_id", 0);
        WorkoutCompletionActivity done = complete(completion);

        // The notes sheet is the same bottom-sheet class as the set log, shown with its weight
        // field gone and only the notes field in use.
        View sheet = notesSheet(done);
        assertEquals("Workout notes", text(sheet, R.id.title));
        assertEquals(View.GONE, sheet.findViewById(R.id.editText).getVisibility());
        type(sheet, R.id.editText4, "Felt strong");
        // Saving writes the note into the stored log with that id, not only into the screen.
        save(done, sheet);
        assertEquals("Felt strong", storedLog(id).getNotes());

        // Reopened, the sheet shows the saved note, and saving again replaces it rather than
        // adding a second one.
        sheet = notesSheet(done);
        assertEquals("Felt strong", text(sheet, R.id.editText4));
        type(sheet, R.id.editText4, "Felt strong, longer holds next time");
        save(done, sheet);
        assertEquals("Felt strong, longer holds next time", storedLog(id).getNotes());
    }

    // ------------------------------------------------------------------------------ D5

    @Test
    @SuppressWarnings("unchecked")
    public void storedLogsAreUploadedWhenTheWorkoutsAreShownAgain() throws Exception {
        // The token is kept to query the backend directly at the end.
        String token = signedIn("d5-upload@example.com");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's setup already queued an upload job; running it here, with no log stored,
        // takes that intent off the started-service queue so the later runUpload reads the job
        // queued after the return to main.
        runUpload();

        ActivityController<WorkoutExerciseListActivity> controller = startFromDetail(FULL_BODY, "Full Body Basics");
        WorkoutExerciseListActivity player = controller.get();
        subscribeThroughPlayer(controller, "d5-upload-token");
        // Row 0 gets weight 50 and reps 10; row 1 gets only weight 20 and keeps its prefilled
        // reps.
        View sheet = logSheet(player, 0);
        type(sheet, R.id.editText, "50");
        type(sheet, R.id.editText2, "10");
        save(player, sheet);
        sheet = logSheet(player, 1);
        type(sheet, R.id.editText, "20");
        save(player, sheet);
        // lbs is chosen after both sets are saved and before the workout is completed.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("measurement_type", 2).commit();
        Intent completion = finishWorkout(player, 4);
        WorkoutCompletionActivity done = complete(completion);
        // "Go to workout" on completion returns a result that makes the player start the main
        // screen; delivering that intent to the existing main activity is what queues the second
        // upload.
        done.findViewById(R.id.go_to_workout).performClick();
        shadowOf(player).receiveResult(completion, shadowOf(done).getResultCode(), null);
        main.newIntent(awaitStarted(MainActivity.class));
        runUpload();

        // All of the account's logs are fetched over the widest date range; exactly one workout
        // must arrive, carrying two sets.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) call("POST", "workout/logs/fetch", token,
                "{\"fromDate\":0,\"toDate\":" + Long.MAX_VALUE + "}").get("data");
        assertEquals(1, rows.size());
        assertEquals("Full Body Basics", rows.get(0).get("workoutName"));
        assertEquals(2, ((Number) rows.get(0).get("exeHisSet")).intValue());
        long history = ((Number) rows.get(0).get("workHisId")).longValue();
        // Sets are asked for exercise id 3, the second row in this workout; its set must show
        // weight 20, the prefilled 12 reps and measurement 2.
        List<Map<String, Object>> sets = (List<Map<String, Object>>) call("GET",
                "history/exercise/" + history + "/3", token, null).get("data");
        assertEquals(20, ((Number) sets.get(0).get("weight")).intValue());
        assertEquals(12, ((Number) sets.get(0).get("reps")).intValue());
        assertEquals(2, ((Number) sets.get(0).get("measurementId")).intValue());
    }

    @Test
    public void aLogStoredDuringAnUploadStaysAndTheJobEndsWithTheReply() throws Exception {
        signedIn("d5-during@example.com");
        // Log 501 is stored before the main screen queues the job, and log 502 only after the job
        // has started.
        storeLog(501);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<UploadWorkoutLogService> upload = Robolectric.buildService(UploadWorkoutLogService.class, job).create();
        // Starting the command sends the request; until its reply arrives the service must not
        // have stopped itself.
        upload.startCommand(0, 1);
        assertFalse("the job runs until the reply", shadowOf(upload.get()).isStoppedBySelf());
        storeLog(502);
        // The pump ends once only 502 is left, so the reply removes just the log that was sent;
        // only then has the service stopped itself.
        pump("first log uploaded", () -> storedLogs().size() == 1 && storedLogs().get(0).getWorkHisId() == 502);
        assertTrue(shadowOf(upload.get()).isStoppedBySelf());
    }

    // ------------------------------------------------------------------------------ rules

    @Test
    @SuppressWarnings("unchecked")
    public void restsOfAMinuteOrMoreShowMinutesAndAMissingRestIsTwentySeconds() throws Exception {
        // The workout is created through the backend with a 60-second workout rest and exercise
        // rests of 75, 0 and 20 seconds.
        String token = signedIn("d1-rests@example.com");
        Map<String, Object> workout = (Map<String, Object>) call("POST", "workout", token,
                "{\"name\":\"Long Rests\",\"rest\":60,\"exerciseList\":["
                        + "{\"id\":1,\"configTypeId\":12,\"typeCount\":10,\"rest\":75},"
                        + "{\"id\":3,\"configTypeId\":12,\"typeCount\":10,\"rest\":0},"
                        + "{\"id\":6,\"configTypeId\":11,\"typeCount\":30,\"rest\":20}]}").get("data");
        WorkoutExerciseListActivity player = startFromDetail(((Number) workout.get("id")).longValue(), "Long Rests").get();
        // Sixty seconds shows as 01:00 after the first tick and 00:59 one tick later.
        tick(1);
        assertEquals("01:00", text(player, R.id.counter));
        tick(1);
        assertEquals("00:59", text(player, R.id.counter));

        // After the first exercise the rest is that exercise's own 75 seconds, shown as 01:15;
        // fifteen more ticks give 01:00.
        player.findViewById(R.id.imageView16).performClick();
        exercise(player, awaitStarted(ExerciseDetailActivity.class), true);
        tick(1);
        assertEquals("01:15", text(player, R.id.counter));
        tick(15);
        assertEquals("01:00", text(player, R.id.counter));

        // The second exercise has rest 0, so the rest after it falls back to 20 seconds: 00:20
        // after one tick, and eleven ticks later 00:09.
        player.findViewById(R.id.imageView16).performClick();
        exercise(player, awaitStarted(ExerciseDetailActivity.class), true);
        tick(1);
        assertEquals("00:20", text(player, R.id.counter));
        tick(11);
        assertEquals("00:09", text(player, R.id.counter));
    }

    @Test
    public void offlineThePlayerRunsTheSavedCopyOfTheWorkout() throws Exception {
        signedIn("d1-offline@example.com");
        // The workout is fetched and saved by its service first; the pump waits until Realm holds
        // a detail row with that id.
        FetchAndSaveWorkoutService.Companion.fetchAndSaveWorkout(app(), YOGA_FLOW, 0);
        Intent save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(FetchAndSaveWorkoutService.class, save).create().startCommand(0, 1);
        Realm realm = Realm.getDefaultInstance();
        pump("saved", () -> realm.where(WorkoutDetailResponse.class).equalTo("id", YOGA_FLOW).findFirst() != null);
        realm.close();

        // With no active network the player is offline, so its list of three can only come from
        // the saved copy.
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        WorkoutExerciseListActivity player = startFromDetail(YOGA_FLOW, "Morning Yoga Flow").get();
        assertEquals(3, list(player).getAdapter().getItemCount());
        assertEquals("Downward Dog", text(row(player, 0), R.id.exercise_name));
        // The first announcement is spoken as soon as the list loads, before any tick.
        assertEquals("Take a rest. Next exercise: Downward Dog", shadowOf(player.getTts()).getLastSpokenText());
        tick(1);
        // The saved copy rests 15 seconds: one tick shows 00:15 and fourteen more end it, opening
        // exercise id 8.
        assertEquals("00:15", text(player, R.id.counter));
        tick(14);
        Intent first = awaitStarted(ExerciseDetailActivity.class);
        assertEquals(8L, first.getLongExtra("ExerciseId", 0));
        exercise(player, first, true);
        assertEquals("Take a rest. Next exercise: Warrior II", shadowOf(player.getTts()).getLastSpokenText());
    }

    @Test
    public void theWorkoutLoadsWithoutASpeechEngine() throws Exception {
        signedIn("d1-silent@example.com");
        // Built straight from an intent, skipping detail and ad; the speech engine reports ERROR,
        // yet the list of three loads and the countdown starts.
        WorkoutExerciseListActivity player = Robolectric.buildActivity(WorkoutExerciseListActivity.class,
                direct(YOGA_FLOW)).setup().get();
        shadowOf(player.getTts()).getOnInitListener().onInit(TextToSpeech.ERROR);
        pump("exercises", () -> list(player).getAdapter().getItemCount() == 3);
        tick(1);
        assertEquals("00:15", text(player, R.id.counter));
    }

    @Test
    public void aFailedExerciseListHidesTheProgressAndSaysSo() throws Exception {
        signedIn("d1-down@example.com");
        // With the backend unreachable the list request fails; after init, the progress bar must
        // go away and a snackbar must say there is no connection.
        backendUnreachable();
        WorkoutExerciseListActivity player = Robolectric.buildActivity(WorkoutExerciseListActivity.class,
                direct(YOGA_FLOW)).setup().get();
        shadowOf(player.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        pump("progress hidden", () -> player.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
        assertEquals("No internet connection", text(player, android.support.design.R.id.snackbar_text));
    }

    // ------------------------------------------------------------------------------ helpers

    /** The player's intent as the detail screen builds it (Morning Yoga Flow rests 15 s). */
    private static Intent direct(long workoutId) {
        // The extras are the ones the player reads: workout id, rest in seconds and name.
        return new Intent(app(), WorkoutExerciseListActivity.class).putExtra("extra_workout_id", workoutId)
                .putExtra("extra_workout_rest_time", 15).putExtra("extra_workout_name", "Morning Yoga Flow");
    }

    /** Opens the workout's detail as the list does and starts it, through the ad a non-subscriber sees. */
    private ActivityController<WorkoutExerciseListActivity> startFromDetail(long workoutId, String name) {
        // The detail screen loads from the backend; the pump waits for the name to show before
        // tapping start.
        Intent intent = new Intent(app(), WorkoutDetailActivity.class).putExtra("WorkoutId", workoutId);
        WorkoutDetailActivity detail = Robolectric.buildActivity(WorkoutDetailActivity.class, intent).setup().get();
        pump("detail", () -> name.equals(text(detail, R.id.workoutName)));
        detail.findViewById(R.id.startWorkout).performClick();
        // The start tap opens the full-screen ad; once it finishes on its own, its result goes
        // back to the detail screen, which then starts the player.
        Intent ad = awaitStarted(StartWorkoutFullScreenAdd.class);
        StartWorkoutFullScreenAdd adScreen = Robolectric.buildActivity(StartWorkoutFullScreenAdd.class, ad).setup().get();
        pump("ad closed", adScreen::isFinishing);
        shadowOf(detail).receiveResult(ad, shadowOf(adScreen).getResultCode(), null);
        return play(awaitStarted(WorkoutExerciseListActivity.class));
    }

    /** Builds the player from its intent; the speech engine reports ready and the list loads. */
    private ActivityController<WorkoutExerciseListActivity> play(Intent intent) {
        // setup takes the player through create, start and resume; the speech engine's init
        // listener is then called by hand with SUCCESS, and the pump waits until linearLayout2 is
        // shown.
        ActivityController<WorkoutExerciseListActivity> controller =
                Robolectric.buildActivity(WorkoutExerciseListActivity.class, intent).setup();
        WorkoutExerciseListActivity player = controller.get();
        shadowOf(player.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        pump("exercises", () -> player.findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE);
        return controller;
    }

    /** Runs the exercise screen the player opened; it is finished with "Done" or left with back. */
    private void exercise(WorkoutExerciseListActivity player, Intent intent, boolean done) {
        // The exercise screen is a separate activity; its result code and intent are handed to the
        // player together with the intent it was started from, then advance(0) is run before
        // returning.
        ExerciseDetailActivity screen = Robolectric.buildActivity(ExerciseDetailActivity.class, intent).setup().get();
        if (done) {
            screen.findViewById(R.id.exercise_done).performClick();
        } else {
            screen.onBackPressed();
        }
        assertTrue(screen.isFinishing());
        shadowOf(player).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        advance(0);
    }

    /** Lets the given seconds pass, on the io scheduler and the main looper alike. */
    private void tick(int seconds) {
        // Stepping one second at a time on both clocks, io first, keeps them in step, so work due
        // on io in a given second and what it hands to the main looper both run before the next
        // second; tick(3) is three such steps.
        for (int i = 0; i < seconds; i++) {
            io.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Runs due io work and the main looper until the condition holds. */
    private void pump(String what, BooleanSupplier condition) {
        // The supplier given to await fires due io actions each time it is polled, so io work with
        // no delay runs even while time stands still.
        await(what, () -> {
            io.triggerActions();
            return condition.getAsBoolean();
        });
    }

    /** A guest session, as skipping sign-up leaves it. */
    @SuppressWarnings("unchecked")
    private static void guestSession(String device) {
        // auth/skip returns the guest's token and user id; the session is cleared first so no
        // signed-in values remain, then token, id and login type are written with commit,
        // synchronously.
        Map<String, Object> user = (Map<String, Object>) call("POST", "auth/skip", null,
                "{\"deviceId\":\"" + device + "\",\"platformId\":13}").get("data");
        session().edit().clear()
                .putString(app().getString(R.string.ACCESSTOKEN), (String) user.get("accessToken"))
                .putLong(app().getString(R.string.shared_id), ((Number) user.get("id")).longValue())
                .putInt(app().getString(R.string.login_type), 3)
                .commit();
    }

    private static SharedPreferences session() {
        // Mode 0 is private mode.
        return app().getSharedPreferences("LOGINDETAIL", 0);
    }

    /**
     * "Log exercise" on the first row offers the subscription; the store is paid (test code) and
     * subscribing makes the session premium; back in the player, the countdown goes on.
     */
    private void subscribeThroughPlayer(ActivityController<WorkoutExerciseListActivity> controller, String purchaseToken)
            throws Exception {
        // Two ticks first, so the player is already counting down when the popup appears.
        WorkoutExerciseListActivity player = controller.get();
        tick(2);
        row(player, 0).findViewById(R.id.log_exercise).performClick();
        AlertDialog popup = latestDialog();
        assertEquals("This is a premium feature. Subscribe to unlock it.", message(popup));
        press(popup, DialogInterface.BUTTON_POSITIVE);
        Intent opened = awaitStarted(SubscriptionActivity.class);
        // The player is paused and stopped while the subscription screen is in front, and
        // restarted and resumed afterwards, as a covering screen would do.
        controller.pause().stop();

        // The fake store owns a monthly purchase before the screen is built, so prices load and
        // the buy button completes.
        WorkoutPlayerStore.ownMonthly(purchaseToken);
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class, opened).setup().get();
        pump("prices", () -> !text(screen, R.id.monthly_price1).isEmpty());
        screen.findViewById(R.id.subs_btn).performClick();
        // The pump waits until the subscribed flag is in the session; the close button must then
        // finish the screen.
        pump("session premium", () -> session().getBoolean(app().getString(R.string.shared_subscribed), false));
        screen.findViewById(R.id.imageView15).performClick();
        assertTrue(screen.isFinishing());

        // On restart and resume the player must report premium.
        controller.restart().resume();
        assertTrue(player.isPremium);
        player.findViewById(R.id.pause).performClick();
    }

    /** Skips each rest with "next" and finishes each exercise; answers the completion screen's intent. */
    private Intent finishWorkout(WorkoutExerciseListActivity player, int exercises) {
        // Each round taps "next" to skip the rest and finishes the exercise; after the last round
        // the player opens the completion screen.
        for (int i = 0; i < exercises; i++) {
            player.findViewById(R.id.imageView16).performClick();
            exercise(player, awaitStarted(ExerciseDetailActivity.class), true);
        }
        return awaitStarted(WorkoutCompletionActivity.class);
    }

    /** Builds the completion screen; its speech engine reports ready. */
    private WorkoutCompletionActivity complete(Intent intent) {
        // As with the player, the engine's init is called by hand so the screen's spoken line is
        // queued.
        WorkoutCompletionActivity done = Robolectric.buildActivity(WorkoutCompletionActivity.class, intent).setup().get();
        shadowOf(done.getTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        advance(0);
        return done;
    }

    /** Runs the upload job that MainActivity scheduled, until no log is left stored. */
    private void runUpload() {
        // getNextStartedService takes intents off the queue in order, so each call sees the next
        // job; the pump waits until Realm holds no workout log.
        Intent job = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("upload scheduled", job);
        assertEquals(UploadWorkoutLogService.class.getName(), job.getComponent().getClassName());
        Robolectric.buildService(UploadWorkoutLogService.class, job).create().startCommand(0, 1);
        pump("logs uploaded", () -> storedLogs().isEmpty());
    }

    /**
     * The row's button shows the sheet through the fragment manager; advance(0) lets it attach
     * before it is looked up.
     */
    private View logSheet(WorkoutExerciseListActivity player, int position) {
        row(player, position).findViewById(R.id.log_exercise).performClick();
        advance(0);
        return sheet(player);
    }

    private View notesSheet(WorkoutCompletionActivity done) {
        done.findViewById(R.id.workout_note).performClick();
        advance(0);
        return sheet(done);
    }

    /**
     * Both screens add the sheet under the tag "dialog"; its root view is returned for field
     * lookups, and a missing sheet fails the test.
     */
    private static View sheet(android.support.v4.app.FragmentActivity activity) {
        BottomSheetFragmentLogExercise sheet = (BottomSheetFragmentLogExercise)
                activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull("the bottom sheet", sheet);
        return sheet.getView();
    }

    /**
     * Saving dismisses the sheet; the pump waits until the fragment is gone from the manager.
     */
    private void save(android.support.v4.app.FragmentActivity activity, View sheet) {
        sheet.findViewById(R.id.buttonSave).performClick();
        advance(0);
        pump("sheet closed", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") == null);
    }

    /** Types into the field key by key, after clearing it, as its input filter sees typing. */
    private static void type(View sheet, int id, String keys) {
        // Each append is its own change through the field's filters, so a key the filter refuses
        // is dropped while earlier keys stay.
        EditText field = sheet.findViewById(id);
        field.getText().clear();
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
    }

    private static void assertLog(ExerciseLog log, int weight, int reps, String notes) {
        // An unsaved slot fails here first; weight and reps are compared as whole numbers.
        assertTrue(log.isSaved());
        assertEquals(weight, log.getWeight().intValue());
        assertEquals(reps, log.getReps().intValue());
        assertEquals(notes, log.getNotes());
    }

    /** Seconds in an "hh:mm:ss" text. */
    private static long seconds(String time) {
        // Example: "00:01:05" splits into three parts and gives 0 * 3600 + 1 * 60 + 5 = 65; any
        // other shape fails the assertion, which names the text.
        String[] parts = time.split(":");
        assertEquals(time, 3, parts.length);
        return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    private static WorkoutLog storedLog(long id) {
        // Linear search over the copied logs; an id that is not stored fails the test.
        for (WorkoutLog log : storedLogs()) {
            if (log.getWorkHisId() == id) return log;
        }
        throw new AssertionError("no stored log " + id);
    }

    private static void storeLog(long id) {
        // A completed log with the given id, written in a transaction on the default Realm with
        // copyToRealmOrUpdate.
        WorkoutLog log = new WorkoutLog();
        log.setWorkHisId(id);
        log.setWorkoutId(FULL_BODY);
        log.setStartDate(System.currentTimeMillis());
        log.setCompleteDate(System.currentTimeMillis());
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(log));
        realm.close();
    }

    private static List<WorkoutLog> storedLogs() {
        // copyFromRealm returns detached objects, so they stay readable after the instance is
        // closed in finally.
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.copyFromRealm(realm.where(WorkoutLog.class).findAll());
        } finally {
            realm.close();
        }
    }

    private static RecyclerView list(WorkoutExerciseListActivity player) {
        return player.findViewById(R.id.workout_exercise_list);
    }

    /** The row on screen, scrolled to. */
    private static View row(WorkoutExerciseListActivity player, int position) {
        // The row may be off screen; scrolling and then advancing lets the list lay it out,
        // otherwise no view holder exists for the position.
        list(player).scrollToPosition(position);
        advance(20);
        return list(player).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rowColour(WorkoutExerciseListActivity player, int position) {
        // The card's background must be a ColorDrawable for this cast to hold.
        return ((ColorDrawable) row(player, position).findViewById(R.id.card_view).getBackground()).getColor();
    }

    private static AlertDialog latestDialog() {
        // The shadow keeps the latest dialog shown since reset; it must still be showing and be an
        // AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a popup", dialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Presses a popup's button; the dialog hands the press on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        // After the click, advance(0) lets the button's handling run; the popup must then be
        // closed.
        dialog.getButton(button).performClick();
        advance(0);
        assertFalse(dialog.isShowing());
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
