/*
 * End-to-end Robolectric tests for the history screens (calendar, a day's workout list, a log's
 * detail, its sets) and the graph screens, driven through real views and a backend reached with
 * call(...). Each test signs in and builds WorkoutLog objects from the workout's exercise list on
 * the backend. It stores them in Realm, then opens MainActivity, whose scheduled
 * UploadWorkoutLogService sends them. Screens are reached by clicking views, catching the started
 * Intent and building that activity from it. The static uploadJob set by uploadAndOpenMain is
 * reused by storeAndUpload. Slow replies come from swapping RxJava's io scheduler for a
 * TestScheduler, and answeredCalls undoes such plugin changes after each test.
 */
package com.obvizo.musclematics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvizo.musclematics.data.database.ExerciseLog;
import com.obvizo.musclematics.data.database.WorkoutLog;
import com.obvizo.musclematics.service.UploadWorkoutLogService;
import com.obvizo.musclematics.ui.exerciseDetail.ExerciseDetailActivity;
import com.obvizo.musclematics.ui.graphs.GraphFragment;
import com.obvizo.musclematics.ui.graphs.GraphTabActivity;
import com.obvizo.musclematics.ui.history.HistoryBaseFragment;
import com.obvizo.musclematics.ui.history.SelectedDateWorkoutDetailActivity;
import com.obvizo.musclematics.ui.history.SelectedDateWorkoutListActivity;
import com.obvizo.musclematics.ui.history.ViewSetsActivity;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.ui.main.NoInternetActivity;
import com.obvizo.musclematics.ui.views.TimePicker;
import com.obvizo.musclematics.ui.workoutDetail.WorkoutExerciseListActivity;
import com.obvizo.musclematics.utils.CommonUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.realm.Realm;

/**
 * E1-E6 (history tab) and F1-F2 (graphs tab), with workout logs that the app itself stored and
 * uploaded.
 */
public class HistoryGraphJobsTest extends JobTestBase {

    /**
     * Runs after every test and resets RxJavaPlugins, so an io scheduler held by holdReplies or an
     * error handler installed by a test cannot reach the next test.
     */
    @After
    public void answeredCalls() {
        RxJavaPlugins.reset();
    }

    // ------------------------------------------------------------------ E1 calendar

    @Test
    public void calendarMarksLoggedDaysPerMonthAndOpensAMarkedDay() throws Exception {
        // The token signs every backend call and is passed to log so each log is built from this
        // user's view of the workout.
        String token = signedIn("history-calendar@example.com");
        // Setting day 1 and then stepping back one day lands on the last day of the previous
        // month, whatever that month's length; 18:00 keeps the moment well inside that day.
        Calendar lastMonthEnd = startOfToday();
        lastMonthEnd.set(Calendar.DAY_OF_MONTH, 1);
        lastMonthEnd.add(Calendar.DAY_OF_MONTH, -1);
        lastMonthEnd.set(Calendar.HOUR_OF_DAY, 18);
        // The 15th exists in every month, so moving back two months never clamps the day; noon
        // keeps it away from either midnight.
        Calendar twoMonthsAgo = startOfToday();
        twoMonthsAgo.set(Calendar.DAY_OF_MONTH, 15);
        twoMonthsAgo.add(Calendar.MONTH, -2);
        twoMonthsAgo.set(Calendar.HOUR_OF_DAY, 12);
        // One log of workout 1 today and one of workout 3 on each of the two earlier days, so
        // three different months each have exactly one marked day.
        MainActivity main = uploadAndOpenMain(
                log(token, 1, earlierToday(3), 25, null, new int[]{0, 12}),
                log(token, 3, lastMonthEnd.getTimeInMillis(), 20, null, new int[]{0, 45}),
                log(token, 3, twoMonthsAgo.getTimeInMillis(), 20, null, new int[]{0, 45})).get();

        HistoryBaseFragment history = historyTab(main);
        MaterialCalendarView calendar = history.getCalendarView();
        // The calendar fills its dots only after the logs are read back, so the check polls with
        // the clock running.
        awaitUi("today marked", () -> marked(dayView(calendar, CalendarDay.today())));

        // The arrow before the title shows the previous month, whose last day has a log.
        ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
        // lastDay and firstDay share a month but are different days, since no month has only one
        // day, so firstDay must carry no dot.
        CalendarDay lastDay = CalendarDay.from(lastMonthEnd);
        awaitUi("last day of last month marked", () -> marked(dayView(calendar, lastDay)));
        CalendarDay firstDay = CalendarDay.from(lastDay.getYear(), lastDay.getMonth(), 1);
        assertFalse(marked(dayView(calendar, firstDay)));
        // A day without a log opens nothing.
        dayView(calendar, firstDay).performClick();
        // Idling lets any click handler run before nextStarted is checked; null there means no
        // activity was started by tapping an unmarked day.
        idle();
        assertNull(nextStarted());

        // The title opens the month/year picker.
        firstTextView(calendar).performClick();
        // The title click is expected to show a DatePickerDialog, taken as the most recently shown
        // dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects; the day is 1
        // because only the month matters to the calendar's jump.
        picker.updateDate(twoMonthsAgo.get(Calendar.YEAR), twoMonthsAgo.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CalendarDay fifteenth = CalendarDay.from(twoMonthsAgo);
        // The dot on the 15th shows the picked month both became current and had its logs loaded.
        awaitUi("picked month marked", () -> marked(dayView(calendar, fifteenth)));
        assertEquals(twoMonthsAgo.get(Calendar.MONTH), calendar.getCurrentDate().getMonth());

        dayView(calendar, fifteenth).performClick();
        // Tapping a marked day starts the day's list with the tapped CalendarDay as a parcelable
        // extra under the key as it stands.
        Intent day = awaitStarted(SelectedDateWorkoutListActivity.class);
        assertEquals(fifteenth, day.getParcelableExtra("extra_selecter_calendar_day"));
    }

    // ------------------------------------------------------------------ E2 workouts of a date

    @Test
    public void dayListShowsThatDaysWorkoutsAndSearchesByName() throws Exception {
        String token = signedIn("history-day@example.com");
        // The third log starts six hours before today's midnight, so it belongs to yesterday and
        // must not appear; of the two today, workout 3 starts later than workout 1.
        SelectedDateWorkoutListActivity day = today(
                log(token, 1, earlierToday(3), 25, null, new int[]{0, 12}),
                log(token, 3, earlierToday(2), 20, null, new int[]{0, 45}),
                log(token, 2, startOfToday().getTimeInMillis() - 6 * 3600000L, 30, null, new int[]{40, 10}));
        RecyclerView list = day.findViewById(R.id.list);
        awaitUi("two workouts", () -> texts(list, R.id.name).size() == 2);
        // The later log (workout 3, Morning Yoga Flow) is listed above the earlier one (workout 1,
        // Full Body Basics).
        assertEquals(Arrays.asList("Morning Yoga Flow", "Full Body Basics"), texts(list, R.id.name));

        TextView search = day.findViewById(R.id.search_text);
        // The lower-case query matching "Morning Yoga Flow" shows the search ignores case.
        search.setText("yoga");
        awaitUi("search", () -> texts(list, R.id.name).equals(Arrays.asList("Morning Yoga Flow")));
        search.setText("zumba");
        TextView noResult = day.findViewById(R.id.no_result_text);
        // With no match the list gives way to the no_result view, whose text is then checked
        // against the resource string.
        awaitUi("no result", () -> day.findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        assertEquals(day.getString(R.string.no_result_found), noResult.getText().toString());
        // The cross clears the query, which brings back the list with both of the day's workouts.
        day.findViewById(R.id.cross).performClick();
        awaitUi("both again", () -> list.getVisibility() == View.VISIBLE && texts(list, R.id.name).size() == 2);
    }

    @Test
    public void daySearchesWhoseRepliesAreSlowShowOnlyTheLastSearchsRows() throws Exception {
        String token = signedIn("history-day-slow@example.com");
        // Two logs today, so an empty query should end with exactly these two rows.
        SelectedDateWorkoutListActivity day = today(
                log(token, 1, earlierToday(3), 25, null, new int[]{0, 12}),
                log(token, 3, earlierToday(2), 20, null, new int[]{0, 45}));
        RecyclerView list = day.findViewById(R.id.list);
        awaitUi("two workouts", () -> texts(list, R.id.name).size() == 2);

        // From here every call the app makes on the io scheduler waits until release, so the
        // "yoga" reply cannot arrive before the next search starts.
        TestScheduler replies = holdReplies();
        TextView search = day.findViewById(R.id.search_text);
        View cross = day.findViewById(R.id.cross);
        search.setText("yoga");
        // The cross appears once the query is non-empty, which shows the search has begun even
        // though its reply is held.
        awaitUi("yoga searched", () -> cross.getVisibility() == View.VISIBLE);
        // The rows of the last reply leave as the new search starts.
        awaitUi("rows gone", () -> list.getChildCount() == 0);
        // Clearing the query starts a second search while the first is still held; the cross hides
        // for an empty query.
        search.setText("");
        awaitUi("all searched", () -> cross.getVisibility() == View.GONE);
        // Both held replies now run in order, the older "yoga" one first.
        release(replies);
        awaitUi("all workouts", () -> texts(list, R.id.name).size() >= 2);
        // Extra time lets any late delivery of the older reply happen; the list must still show
        // both workouts, so only the last search's rows stay.
        advance(500);
        assertEquals(Arrays.asList("Morning Yoga Flow", "Full Body Basics"), texts(list, R.id.name));
    }

    // ------------------------------------------------------------------ E3 detail of a log

    @Test
    public void logDetailShowsInfoAndExercisesWithSetCounts() throws Exception {
        String token = signedIn("history-detail@example.com");
        // Rows 0 and 3 of workout 1 are Push-up and row 1 is Dumbbell Curl, as the assertions
        // show, so the null entry leaves row 2 unlogged and Push-up gets two sets.
        SelectedDateWorkoutDetailActivity detail = detailOf("Full Body Basics", today(
                log(token, 1, earlierToday(3), 25, "Felt strong", new int[]{10, 12}, new int[]{8, 10}, null, new int[]{20, 8}),
                log(token, 3, earlierToday(2), 20, null, new int[]{0, 45})));

        // textView21 holds the workout name, textView23 the duration (25 minutes from start to
        // complete, shown as 00:25:00) and textView25 the log's notes.
        awaitUi("info", () -> text(detail, R.id.textView21).equals("Full Body Basics"));
        assertEquals("00:25:00", text(detail, R.id.textView23));
        assertEquals("Felt strong", text(detail, R.id.textView25));

        TabLayout tabs = detail.findViewById(R.id.tabs);
        ViewPager pager = detail.findViewById(R.id.container);
        // Selecting the second tab must move the pager to page 1, where the exercise list lives.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, pager.getCurrentItem());
        RecyclerView exercises = detail.findViewById(R.id.exercise_recycler);
        awaitUi("exercises", () -> texts(exercises, R.id.txt_title).size() == 2);
        assertEquals(Arrays.asList("Push-up", "Dumbbell Curl"), texts(exercises, R.id.txt_title));
        // Exercises are grouped by exercise: Push-up's two logs give "2 sets", Dumbbell Curl's
        // single log uses the view_set string with a count of 1.
        assertEquals(Arrays.asList("2 " + detail.getString(R.string.sets), "1 " + detail.getString(R.string.view_set)),
                texts(exercises, R.id.txt_sets_count));
        tabs.getTabAt(0).select();
        idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void logDetailSharesNothingBeforeItsInfoAndLeavesSlowRepliesBehind() throws Exception {
        String token = signedIn("history-detail-slow@example.com");
        // A single log of workout 3 with no sets, so the detail screen has no exercises to show.
        RecyclerView list = today(log(token, 3, earlierToday(2), 20, null)).findViewById(R.id.list);
        awaitUi("the workout", () -> texts(list, R.id.name).equals(Arrays.asList("Morning Yoga Flow")));
        // Replies are held before the row is clicked, so the detail screen starts with none of its
        // data loaded.
        TestScheduler replies = holdReplies();
        row(list, R.id.name, "Morning Yoga Flow").findViewById(R.id.click_area).performClick();
        ActivityController<SelectedDateWorkoutDetailActivity> detail = Robolectric.buildActivity(
                SelectedDateWorkoutDetailActivity.class, awaitStarted(SelectedDateWorkoutDetailActivity.class)).setup();
        idle();
        // Like edit and delete, share waits for the log's info.
        shadowOf(detail.get()).clickMenuItem(R.id.action_share);
        assertNull(nextStarted());

        // Leaving before the replies: they no longer reach the screen (no exercises were logged).
        List<Throwable> crashes = new ArrayList<>();
        // Errors delivered after a subscriber is gone land in RxJava's global handler; collecting
        // them here turns any such crash into a failed assertion below.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // The screen is torn down while its calls are still held, then the replies are released
        // and given time to arrive.
        detail.pause().stop().destroy();
        release(replies);
        advance(500);
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    // ------------------------------------------------------------------ E4 edit, share, delete

    @Test
    public void logCanBeEditedSharedAndDeleted() throws Exception {
        String token = signedIn("history-edit@example.com");
        // The controller is kept so the day's list can later receive the Intent that brings it
        // back after the delete.
        ActivityController<SelectedDateWorkoutListActivity> day = todayController(
                log(token, 1, earlierToday(3), 25, "Felt strong", new int[]{10, 12}),
                log(token, 3, earlierToday(2), 20, null, new int[]{0, 45}));
        SelectedDateWorkoutDetailActivity detail = detailOf("Full Body Basics", day.get());
        awaitUi("info", () -> text(detail, R.id.textView21).equals("Full Body Basics"));

        shadowOf(detail).clickMenuItem(R.id.action_edit);
        View sheet = sheet(detail, "dialog");
        TextView duration = sheet.findViewById(R.id.editText5);
        assertEquals("00:25:00", duration.getText().toString());
        // The duration field reacts to a touch's ACTION_UP rather than to a click, which opens the
        // app's TimePicker in a dialog.
        duration.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog timeDialog = ShadowDialog.getLatestDialog();
        TimePicker time = find(timeDialog.getWindow().getDecorView(), TimePicker.class);
        // 1 hour, 5 minutes and 30 seconds must come back into the field as "01:05:30".
        time.setCurrentHour(1);
        time.setCurrentMinute(5);
        time.setCurrentSeconds(30);
        ((android.support.v7.app.AlertDialog) timeDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01:05:30", duration.getText().toString());
        ((TextView) sheet.findViewById(R.id.editText4)).setText("Tired legs");
        sheet.findViewById(R.id.buttonSave).performClick();

        // Saving starts a new detail screen for the same log instead of refreshing this one in
        // place.
        Intent restarted = awaitStarted(SelectedDateWorkoutDetailActivity.class);
        // A fresh screen: not single-top, which would hand the intent to this closing one.
        assertEquals(0, restarted.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The old screen finishes only after a delay, so the clock is advanced before checking it.
        advance(1500);
        assertTrue(detail.isFinishing());
        // The edited values are read by building the restarted screen from its Intent, which shows
        // the edit reached the stored log.
        SelectedDateWorkoutDetailActivity edited = Robolectric.buildActivity(SelectedDateWorkoutDetailActivity.class, restarted).setup().get();
        awaitUi("edited info", () -> text(edited, R.id.textView23).equals("01:05:30"));
        assertEquals("Tired legs", text(edited, R.id.textView25));

        shadowOf(edited).clickMenuItem(R.id.action_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send Intent under EXTRA_INTENT; its text starts with the
        // workout name and a newline.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Full Body Basics\n"));
        // Adding 5 skips the characters of "link=", and Uri.decode undoes the percent-encoding of
        // the nested link.
        String link = android.net.Uri.decode(shared.substring(shared.indexOf("link=") + 5));
        assertTrue(link, link.contains("/history/date/")
                && link.contains("/" + restarted.getLongExtra("extra_workout_history_id", 0) + "&"));

        shadowOf(edited).clickMenuItem(R.id.action_delete);
        // Each poll advances 100 ms, enough for the delete reply and any delayed finish to run.
        await("deleted", () -> {
            advance(100);
            return edited.isFinishing();
        });
        // Back to the day's list below, which loads the day again.
        Intent back = awaitStarted(SelectedDateWorkoutListActivity.class);
        // CLEAR_TOP returns to the existing list below instead of stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Handing the Intent to the kept controller calls onNewIntent on the list, which must
        // reload the day and drop the deleted workout.
        day.newIntent(back);
        RecyclerView list = day.get().findViewById(R.id.list);
        awaitUi("one workout left", () -> texts(list, R.id.name).equals(Arrays.asList("Morning Yoga Flow")));
    }

    // ------------------------------------------------------------------ E5 start again

    @Test
    public void historyStartsTheSameWorkoutAgain() throws Exception {
        String token = signedIn("history-again@example.com");
        SelectedDateWorkoutDetailActivity detail = detailOf("Morning Yoga Flow", today(
                log(token, 1, earlierToday(3), 25, null, new int[]{10, 12}),
                log(token, 3, earlierToday(2), 20, null, new int[]{0, 45})));
        awaitUi("info", () -> text(detail, R.id.textView21).equals("Morning Yoga Flow"));

        // The detail screen's save button restarts the logged workout in the player with the
        // workout's id, rest time and name.
        detail.findViewById(R.id.buttonSave).performClick();
        Intent player = awaitStarted(WorkoutExerciseListActivity.class);
        assertEquals(3L, player.getLongExtra("extra_workout_id", 0));
        assertEquals(15, player.getIntExtra("extra_workout_rest_time", 0));
        assertEquals("Morning Yoga Flow", player.getStringExtra("extra_workout_name"));

        // Offline the workout must have been saved on the device; it was not.
        shadowOf((android.net.ConnectivityManager) detail.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        detail.findViewById(R.id.buttonSave).performClick();
        // Offline, the tap leads to NoInternetActivity and the detail screen closes.
        awaitStarted(NoInternetActivity.class);
        assertTrue(detail.isFinishing());
    }

    // ------------------------------------------------------------------ E6 sets of a logged exercise

    @Test
    public void setsOfALoggedExerciseCanBeEditedAndDeletedUntilNoneIsLeft() throws Exception {
        String token = signedIn("history-sets@example.com");
        SelectedDateWorkoutDetailActivity detail = detailOf("Full Body Basics", today(
                log(token, 1, earlierToday(3), 25, null, new int[]{10, 12}, new int[]{8, 10}, null, new int[]{20, 8})));
        RecyclerView exercises = detail.findViewById(R.id.exercise_recycler);
        awaitUi("exercises", () -> texts(exercises, R.id.txt_title).size() == 2);
        row(exercises, R.id.txt_title, "Push-up").findViewById(R.id.txt_view_sets).performClick();
        Intent setsIntent = awaitStarted(ViewSetsActivity.class);
        // The sets screen is built from the Intent the row click started.
        ViewSetsActivity sets = Robolectric.buildActivity(ViewSetsActivity.class, setsIntent).setup().get();

        RecyclerView rows = sets.findViewById(R.id.mRecyclerView);
        String kgs = sets.getString(R.string.kgs), reps = sets.getString(R.string.reps);
        awaitUi("sets", () -> texts(rows, R.id.txt_reps_count).size() == 2);
        // Each set reads weight, the kgs string, "X", the reps count and the reps string, in the
        // order the sets were logged.
        assertEquals(Arrays.asList("10 " + kgs + " X 12 " + reps, "20 " + kgs + " X 8 " + reps), texts(rows, R.id.txt_reps_count));

        // Edit the second set: weight, reps and notes. Reps of 0 are refused by the field.
        menuOf(rows, 1, R.id.edit);
        View sheet = sheet(sets, "dialog");
        TextView weight = sheet.findViewById(R.id.editText), count = sheet.findViewById(R.id.editText2);
        assertEquals("20", weight.getText().toString());
        // The field refuses "0" for reps, so its text stays empty instead of holding the zero.
        count.setText("0");
        assertEquals("", count.getText().toString());
        weight.setText("25");
        count.setText("9");
        ((TextView) sheet.findViewById(R.id.editText4)).setText("Last rep slow");
        sheet.findViewById(R.id.buttonSave).performClick();
        // The edited row is read by index 1, since editing must keep the set in place.
        awaitUi("edited", () -> texts(rows, R.id.txt_reps_count).get(1).equals("25 " + kgs + " X 9 " + reps));
        assertEquals("Last rep slow", texts(rows, R.id.txt_notes).get(1));

        // Delete the first set, then the one left: the screen closes after the last.
        menuOf(rows, 0, R.id.delete);
        awaitUi("one set left", () -> texts(rows, R.id.txt_reps_count).equals(Arrays.asList("25 " + kgs + " X 9 " + reps)));
        // With one set still left, the screen must stay open even after the delay a close would
        // use.
        advance(1500);
        assertFalse(sets.isFinishing());
        menuOf(rows, 0, R.id.delete);
        // Deleting the last set closes the sets screen.
        await("closed", () -> {
            advance(100);
            return sets.isFinishing();
        });

        // Back on the log, the exercise without sets is gone.
        shadowOf(detail).receiveResult(setsIntent, Activity.RESULT_CANCELED, null);
        // Push-up had no sets left, so only Dumbbell Curl stays in the list.
        awaitUi("reloaded", () -> texts(exercises, R.id.txt_title).equals(Arrays.asList("Dumbbell Curl")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loggedExerciseWithoutEquipmentOrDifficultyShowsNoneInARecycledRow() throws Exception {
        String token = signedIn("history-own@example.com");
        // The user's own exercise is given a category and muscles but no equipment or difficulty;
        // the new id comes back as a Number in the parsed reply and is widened to long.
        long wallSit = ((Number) ((Map<String, Object>) call("POST", "exercise", token, "{\"name\":\"Wall Sit\","
                + "\"category\":{\"id\":1},\"muscleCategories\":[{\"id\":1,\"bodyParts\":[{\"id\":1,\"muscles\":[1]}]}]}")
                .get("data")).get("id")).longValue();
        // Push-up (id 1) is first and Wall Sit second, so log rows 0 and 1 hit them in that order.
        long workout = ((Number) ((Map<String, Object>) call("POST", "workout", token, "{\"name\":\"Walls\",\"rest\":20,"
                + "\"exerciseList\":[{\"id\":1,\"configTypeId\":12,\"typeCount\":12},{\"id\":" + wallSit
                + ",\"configTypeId\":11,\"typeCount\":30}]}").get("data")).get("id")).longValue();
        SelectedDateWorkoutDetailActivity detail = detailOf("Walls", today(
                log(token, workout, earlierToday(3), 10, null, new int[]{10, 12}, new int[]{0, 30})));
        RecyclerView exercises = detail.findViewById(R.id.exercise_recycler);
        awaitUi("exercises", () -> texts(exercises, R.id.txt_title).size() == 2);
        // Push-up has equipment text, so a recycled row would carry it over unless the Wall Sit
        // binding clears it.
        assertFalse(text(row(exercises, R.id.txt_title, "Push-up"), R.id.txt_equipment).isEmpty());

        // Push-up's only set goes; the wall sit takes its row.
        row(exercises, R.id.txt_title, "Push-up").findViewById(R.id.txt_view_sets).performClick();
        Intent setsIntent = awaitStarted(ViewSetsActivity.class);
        ViewSetsActivity sets = Robolectric.buildActivity(ViewSetsActivity.class, setsIntent).setup().get();
        RecyclerView rows = sets.findViewById(R.id.mRecyclerView);
        // Push-up was logged once, so its sets screen has exactly one row.
        awaitUi("the set", () -> rows.getChildCount() == 1);
        menuOf(rows, 0, R.id.delete);
        await("closed", () -> {
            advance(100);
            return sets.isFinishing();
        });
        shadowOf(detail).receiveResult(setsIntent, Activity.RESULT_CANCELED, null);
        awaitUi("reloaded", () -> texts(exercises, R.id.txt_title).equals(Arrays.asList("Wall Sit")));
        // After the reload Wall Sit sits in the row Push-up used, and its equipment and difficulty
        // must be empty, not Push-up's stale text.
        assertEquals(Arrays.asList(""), texts(exercises, R.id.txt_equipment));
        assertEquals(Arrays.asList(""), texts(exercises, R.id.txt_difficulty));
    }

    // ------------------------------------------------------------------ F1 exercises with logged sets

    @Test
    @SuppressWarnings("unchecked")
    public void graphListPagesRefreshesAndOpensAnExercisesGraph() throws Exception {
        String token = signedIn("graphs-list@example.com");
        // Two exercises of the user's own in a workout of the user's own: with the nine of the
        // catalogue, eleven exercises get logged, one more than a page.
        long[] own = new long[2];
        // Each own exercise gets a distinct name, "Wall Sit 0" and "Wall Sit 1", so both can be
        // found in the list.
        for (int i = 0; i < 2; i++) {
            own[i] = ((Number) ((Map<String, Object>) call("POST", "exercise", token, "{\"name\":\"Wall Sit " + i
                    + "\",\"category\":{\"id\":1},\"muscleCategories\":[{\"id\":1,\"bodyParts\":[{\"id\":1,\"muscles\":[1]}]}]}")
                    .get("data")).get("id")).longValue();
        }
        long workout = ((Number) ((Map<String, Object>) call("POST", "workout", token, "{\"name\":\"Walls\",\"rest\":20,"
                + "\"exerciseList\":[{\"id\":" + own[0] + ",\"configTypeId\":11,\"typeCount\":30},{\"id\":" + own[1]
                + ",\"configTypeId\":11,\"typeCount\":30}]}").get("data")).get("id")).longValue();
        // The same two-int array is reused for every row; log copies its values into each
        // ExerciseLog, so sharing it is harmless.
        int[] set = {0, 10};
        // Logs five days running over workouts Walls, 4, 3, 2 and 1; each varargs count matches
        // that workout's exercises so every exercise gets logged.
        MainActivity main = uploadAndOpenMain(
                log(token, workout, daysAgo(5), 10, null, set, set),
                log(token, 4, daysAgo(4), 30, null, set, set, set, set),
                log(token, 3, daysAgo(3), 20, null, set, set, set),
                log(token, 2, daysAgo(2), 40, null, set, set, set, set),
                log(token, 1, daysAgo(1), 25, null, set, set, set, set)).get();

        RecyclerView list = graphsTab(main);
        // The first page holds ten rows; the ">=" lets the check pass whether or not the next page
        // has already arrived.
        awaitUi("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
        // Scrolling to the last row of the first page triggers the next page, which brings the
        // total to eleven.
        list.scrollToPosition(9);
        awaitUi("second page", () -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        // Position 10 is laid out only after scrolling, and texts reads only laid-out rows.
        awaitUi("last row", () -> texts(list, R.id.exercise_name).contains("Wall Sit 1"));

        // A new log moves its exercise to the top; a refresh replaces the list with the first page.
        list.scrollToPosition(0);
        idle();
        // A new log today whose only set is row 0 of Walls, so Wall Sit 0 becomes the most
        // recently logged exercise.
        storeAndUpload(log(token, workout, earlierToday(2), 10, null, set));
        // Calling the SwipeRefreshLayout's listener directly stands in for a pull-down gesture.
        refresh(main.findViewById(R.id.refresh));
        advance(2000);
        // After the refresh the list holds only the first page again, ten rows, with Wall Sit 0 on
        // top.
        awaitUi("refreshed", () -> list.getAdapter().getItemCount() == 10
                && "Wall Sit 0".equals(texts(list, R.id.exercise_name).get(0)));

        list.scrollToPosition(3);
        awaitUi("Plank", () -> texts(list, R.id.exercise_name).contains("Plank"));
        // Plank must open its graph with its exercise id, name and configuration type as Intent
        // extras.
        row(list, R.id.exercise_name, "Plank").performClick();
        Intent graph = awaitStarted(GraphTabActivity.class);
        assertEquals(6L, graph.getLongExtra("EXERCISE_ID", 0));
        assertEquals("Plank", graph.getStringExtra("EXERCISE_NAME"));
        assertEquals(11, graph.getIntExtra("CONFIG_TYPE", 0));
    }

    @Test
    public void graphListWhosePageFailsHidesItsSpinnerAndSaysSo() throws Exception {
        signedIn("graphs-down@example.com");
        // With the backend unreachable, the graphs tab's first page request fails.
        backendUnreachable();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        graphsTab(main);
        // The tab's spinner is looked up through the fragment tagged tag_graphs, since the failure
        // must hide it.
        View loading = main.getSupportFragmentManager().findFragmentByTag("tag_graphs").getView().findViewById(R.id.iv_loading);
        awaitUi("spinner hidden", () -> loading.getVisibility() == View.GONE);
        // The Snackbar's message view is found by the design library's id in the window's decor
        // view.
        TextView bar = main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(main.getString(R.string.snack_network_unavailable), bar.getText().toString());
    }

    // ------------------------------------------------------------------ F2 the graph of an exercise

    @Test
    public void graphShowsTotalsAveragesAndMaximaPerTabAndDateRange() throws Exception {
        GraphTabActivity graph = pushUpGraph("graphs-values@example.com");
        View reps = graph.getGraphFragment().getView();
        assertEquals(graph.getString(R.string.reps), ((TabLayout) graph.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
        // Push-up's total reps: 12 + 8 = 20 on the log ten days back and 15 on the one three days
        // back; the 45-day-old log is outside the default range.
        awaitUi("totals", () -> values(reps).equals(Arrays.asList("20", "15")));
        assertEquals(graph.getString(R.string.total_reps), text(reps, R.id.filter_text));

        choose(graph.getGraphFragment(), R.id.average);
        // Averages are 20 / 2 = 10 for the day-10 log and 15 for the single set of the day-3 log.
        awaitUi("averages", () -> values(reps).equals(Arrays.asList("10", "15")));
        assertEquals(graph.getString(R.string.avg_reps), text(reps, R.id.filter_text));
        choose(graph.getGraphFragment(), R.id.max);
        awaitUi("maxima", () -> values(reps).equals(Arrays.asList("12", "15")));

        ((TabLayout) graph.findViewById(R.id.tabs)).getTabAt(1).select();
        View weight = graph.getWeightFragment().getView();
        // Total weight is 10 + 20 = 30 kg on day 10 and 0 on day 3, whose only Push-up set had no
        // weight.
        awaitUi("weights", () -> values(weight).equals(Arrays.asList("30", "0")));
        assertEquals("(" + graph.getString(R.string.kg) + ")", text(weight, R.id.unit));
        choose(graph.getWeightFragment(), R.id.max);
        // The heaviest set is 20 kg on day 10, still 0 on day 3.
        awaitUi("max weights", () -> values(weight).equals(Arrays.asList("20", "0")));

        // The date range of the weight tab: a start about seven weeks back gives one month from it.
        rangeFromFiftyDaysBack(graph);
        // From 50 days back one month reaches about 20 days back, so only the day-45 log (5 kg ×
        // 30) falls inside the range.
        awaitUi("older log", () -> values(weight).equals(Arrays.asList("5")));
        // The reps tab keeps its own range.
        assertEquals(Arrays.asList("12", "15"), values(reps));
    }

    @Test
    public void graphDateRangeReachesTheShownTabAfterARotation() throws Exception {
        // The controller is kept so the activity can be recreated, as on a rotation.
        ActivityController<GraphTabActivity> controller = pushUpGraphController("graphs-rotated@example.com");
        controller.recreate();
        GraphTabActivity graph = controller.get();
        // After recreate the shown fragment is found through the fragment manager by its
        // selected_tab argument.
        View reps = shownTab(graph, 0);
        awaitUi("totals", () -> values(reps).equals(Arrays.asList("20", "15")));

        rangeFromFiftyDaysBack(graph);
        // The saved range must reach the reps tab of the recreated activity, which then shows the
        // day-45 log's 30 reps.
        awaitUi("older log", () -> values(reps).equals(Arrays.asList("30")));
    }

    @Test
    public void graphRowOpensItsSetsAndTheChosenMeasureStaysOnReturn() throws Exception {
        ActivityController<GraphTabActivity> controller = pushUpGraphController("graphs-rows@example.com");
        GraphTabActivity graph = controller.get();
        View reps = graph.getGraphFragment().getView();
        awaitUi("totals", () -> values(reps).size() == 2);
        choose(graph.getGraphFragment(), R.id.average);
        // The average measure is chosen before leaving, so its survival can be checked on return.
        awaitUi("averages", () -> values(reps).equals(Arrays.asList("10", "15")));

        // The row showing 10 (the day-10 average) opens that log's sets of Push-up.
        row((RecyclerView) reps.findViewById(R.id.graphrecycler), R.id.finalReps, "10").performClick();
        Intent sets = awaitStarted(ViewSetsActivity.class);
        assertEquals(1L, sets.getLongExtra("EXERCISE_ID", 0));
        assertEquals("Push-up", sets.getStringExtra("EXERCISE_NAME"));
        ViewSetsActivity view = Robolectric.buildActivity(ViewSetsActivity.class, sets).setup().get();
        RecyclerView rows = view.findViewById(R.id.mRecyclerView);
        // That log has two Push-up sets, rows 0 and 3 of workout 1.
        awaitUi("two sets", () -> texts(rows, R.id.txt_reps_count).size() == 2);

        // Stopping and restarting the graph screen, as on return from the sets screen, makes it
        // reload its values.
        controller.pause().stop().restart().start().resume();
        awaitUi("reloaded", () -> values(reps).size() == 2);
        // After the reload the chosen measure is still average, with its label and the same
        // values.
        assertEquals(graph.getString(R.string.avg_reps), text(reps, R.id.filter_text));
        assertEquals(Arrays.asList("10", "15"), values(reps));

        shadowOf(graph).clickMenuItem(R.id.action_info);
        Intent info = awaitStarted(ExerciseDetailActivity.class);
        // The info item opens the exercise's detail screen with the same exercise id under its own
        // key.
        assertEquals(1L, info.getLongExtra("ExerciseId", 0));
    }

    // ------------------------------------------------------------------ helpers: logs

    private static Calendar startOfToday() {
        // Midnight in the default time zone; the log helpers and the calendar checks all measure
        // days from it.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** A moment between midnight and now: 1/part of the way, so larger parts are earlier. */
    private static long earlierToday(int part) {
        // With midnight at M and now at M + 9 h, part 3 gives M + 3 h and part 2 gives M + 4.5 h,
        // so part 3 is earlier and both stay within today.
        long midnight = startOfToday().getTimeInMillis();
        return midnight + (System.currentTimeMillis() - midnight) / part;
    }

    private static long daysAgo(int days) {
        // Noon on the day that many days back, well away from either midnight.
        Calendar c = startOfToday();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTimeInMillis();
    }

    /**
     * A log as WorkoutExerciseListActivity builds it: one ExerciseLog per exercise of the workout,
     * in its order; sets[i] = {weight, reps} logs row i, and rows not logged are left out, as on
     * completion.
     */
    @SuppressWarnings("unchecked")
    private static WorkoutLog log(String token, long workoutId, long start, int minutes, String notes, int[]... sets) {
        // The workout's exercises as the backend lists them for language 1; their order fixes
        // which exercise each sets index logs.
        List<Object> exercises = (List<Object>) call("POST", "workout/exerciselist", token,
                "{\"id\":" + workoutId + ",\"languageId\":1}").get("data");
        WorkoutLog log = new WorkoutLog();
        // Each log needs a fresh primary key from the app so store inserts it instead of replacing
        // another log.
        log.setWorkHisId(CommonUtils.nextKey(app()));
        log.setWorkoutId(workoutId);
        log.setStartDate(start);
        for (int i = 0; i < sets.length; i++) {
            // A null entry skips the row but still counts as one, so later entries keep their row
            // positions.
            if (sets[i] == null) continue;
            // sets may hold no more entries than the workout has exercises, or this lookup fails.
            Map<String, Object> e = (Map<String, Object>) exercises.get(i);
            ExerciseLog exerciseLog = new ExerciseLog();
            // Numbers in the parsed reply are read through Number, whatever type the parser used.
            exerciseLog.setWorkoutExerciseMappingId(((Number) e.get("workoutExerciseMappingId")).longValue());
            exerciseLog.setConfigurationTypeId(((Number) e.get("configTypeId")).intValue());
            exerciseLog.setExerciseId(((Number) e.get("id")).longValue());
            exerciseLog.setWeight(sets[i][0]);
            exerciseLog.setReps(sets[i][1]);
            exerciseLog.setNotes("");
            exerciseLog.setSaved(true);
            log.getExerciseLogs().add(exerciseLog);
        }
        // Duration becomes the gap between start and complete; 25 minutes gives start + 1 500 000
        // ms, shown later as 00:25:00.
        log.setCompleteDate(start + minutes * 60000L);
        log.setNotes(notes);
        return log;
    }

    private static int storedLogs() {
        // Each call opens and closes its own Realm instance, so the count reflects what is stored
        // right now.
        Realm realm = Realm.getDefaultInstance();
        int n = realm.where(WorkoutLog.class).findAll().size();
        realm.close();
        return n;
    }

    private static void store(WorkoutLog... logs) {
        Realm realm = Realm.getDefaultInstance();
        // All logs are written in one transaction; copyToRealmOrUpdate replaces a log whose key is
        // already stored.
        realm.executeTransaction(r -> {
            for (WorkoutLog l : logs) r.copyToRealmOrUpdate(l);
        });
        realm.close();
    }

    /** Runs the upload job that MainActivity scheduled, and waits until the logs are sent. */
    private static void runUpload(Intent job) {
        // The Intent must target the upload service before it is run by hand.
        assertEquals(UploadWorkoutLogService.class.getName(), job.getComponent().getClassName());
        // The service is created and given one start command with flags 0 and start id 1, the
        // first start.
        Robolectric.buildService(UploadWorkoutLogService.class, job).create().startCommand(0, 1);
        // The upload counts as done once no logs are left in Realm, which shows successful sends
        // remove them.
        await("upload", () -> storedLogs() == 0);
    }

    /**
     * Set by uploadAndOpenMain and reused by storeAndUpload, so storeAndUpload must follow
     * uploadAndOpenMain in the same test.
     */
    private static Intent uploadJob;

    /** Stores the logs as the player does and opens MainActivity, whose scheduled job sends them. */
    private static ActivityController<MainActivity> uploadAndOpenMain(WorkoutLog... logs) {
        // The logs are stored before MainActivity is built, so the upload job it schedules finds
        // them.
        store(logs);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The upload Intent is taken from the application's queue of started services.
        uploadJob = shadowOf((android.app.Application) app()).getNextStartedService();
        runUpload(uploadJob);
        return main;
    }

    private static void storeAndUpload(WorkoutLog log) {
        // Runs the same upload Intent again for a log added later in the test.
        store(log);
        runUpload(uploadJob);
    }

    // ------------------------------------------------------------------ helpers: history

    private static HistoryBaseFragment historyTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Idling lets the fragment transaction for the selected tab run before the fragment is
        // looked up by tag.
        idle();
        return (HistoryBaseFragment) main.getSupportFragmentManager().findFragmentByTag("tag_history");
    }

    /** Uploads the logs, taps today in the History tab and opens the day's workout list. */
    private static SelectedDateWorkoutListActivity today(WorkoutLog... logs) {
        return todayController(logs).get();
    }

    private static ActivityController<SelectedDateWorkoutListActivity> todayController(WorkoutLog... logs) {
        // Waiting for today's dot comes first, since tapping an unmarked day opens nothing.
        MainActivity main = uploadAndOpenMain(logs).get();
        MaterialCalendarView calendar = historyTab(main).getCalendarView();
        awaitUi("today marked", () -> marked(dayView(calendar, CalendarDay.today())));
        dayView(calendar, CalendarDay.today()).performClick();
        Intent day = awaitStarted(SelectedDateWorkoutListActivity.class);
        return Robolectric.buildActivity(SelectedDateWorkoutListActivity.class, day).setup();
    }

    private static SelectedDateWorkoutDetailActivity detailOf(String workout, SelectedDateWorkoutListActivity day) {
        RecyclerView list = day.findViewById(R.id.list);
        // The list fills asynchronously, so the row is awaited before it is clicked.
        awaitUi("workouts of the day", () -> texts(list, R.id.name).contains(workout));
        row(list, R.id.name, workout).findViewById(R.id.click_area).performClick();
        Intent detail = awaitStarted(SelectedDateWorkoutDetailActivity.class);
        return Robolectric.buildActivity(SelectedDateWorkoutDetailActivity.class, detail).setup().get();
    }

    /** The visible day cell of the calendar for the day, or null. */
    private static View dayView(View root, CalendarDay day) {
        // Day cells are matched by simple class name and read through reflection; a cell that is
        // not visible or shows another day gives null here.
        if (root.getClass().getSimpleName().equals("DayView")) {
            try {
                java.lang.reflect.Method getDate = root.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                Object date = getDate.invoke(root);
                return root.getVisibility() == View.VISIBLE && day.equals(date) ? root : null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // Depth-first over children, returning the first cell that matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = dayView(((ViewGroup) root).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the day cell carries the green dot. */
    private static boolean marked(View dayView) {
        // A null cell, such as a day not shown, counts as unmarked.
        if (dayView == null) return false;
        CharSequence text = ((TextView) dayView).getText();
        // A day is marked when its text carries at least one DotSpan anywhere.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0;
    }

    private static TextView firstTextView(View root) {
        // The first TextView in depth-first order; in the calendar that is the title that opens
        // the month picker.
        return find(root, TextView.class);
    }

    // ------------------------------------------------------------------ helpers: graphs

    /** Saves the shown tab's date range from 50 days back, through the calendar sheet. */
    private static void rangeFromFiftyDaysBack(GraphTabActivity graph) {
        shadowOf(graph).clickMenuItem(R.id.action_calendar);
        // The calendar item shows a dialog fragment tagged dateDialog with from-date and save
        // controls.
        View dates = sheet(graph, "dateDialog");
        dates.findViewById(R.id.dateFrom).performClick();
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = startOfToday();
        start.add(Calendar.DAY_OF_MONTH, -50);
        // 50 days back from today's midnight, in the picker's zero-based month form.
        from.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the from-date reach the sheet before it is saved.
        idle();
        dates.findViewById(R.id.buttonSave).performClick();
    }

    private static RecyclerView graphsTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(3).select();
        idle();
        // The fourth main tab holds the graphs list, taken from the fragment tagged tag_graphs.
        return main.getSupportFragmentManager().findFragmentByTag("tag_graphs").getView().findViewById(R.id.list);
    }

    private static ActivityController<GraphTabActivity> pushUpGraphController(String email) throws Exception {
        String token = signedIn(email);
        // Push-up (exercise 1) is logged 45 days back (5 kg × 30), 10 days back (10 × 12 and 20 ×
        // 8) and 3 days back (0 × 15, as row 3 of workout 2); row 2 of workout 1 is another
        // exercise.
        MainActivity main = uploadAndOpenMain(
                log(token, 1, daysAgo(45), 25, null, new int[]{5, 30}),
                log(token, 1, daysAgo(10), 25, null, new int[]{10, 12}, null, new int[]{0, 40}, new int[]{20, 8}),
                log(token, 2, daysAgo(3), 40, null, null, null, null, new int[]{0, 15})).get();
        RecyclerView list = graphsTab(main);
        // The Push-up row is awaited before the click starts its graph screen.
        awaitUi("logged exercises", () -> texts(list, R.id.exercise_name).contains("Push-up"));
        row(list, R.id.exercise_name, "Push-up").performClick();
        Intent graph = awaitStarted(GraphTabActivity.class);
        return Robolectric.buildActivity(GraphTabActivity.class, graph).setup();
    }

    private static GraphTabActivity pushUpGraph(String email) throws Exception {
        return pushUpGraphController(email).get();
    }

    /** The view of the tab's fragment that the pager shows. */
    private static View shownTab(GraphTabActivity graph, int tab) {
        for (Fragment f : graph.getSupportFragmentManager().getFragments()) {
            // A fragment matches when it is a GraphFragment whose arguments hold the tab index
            // under selected_tab.
            if (f instanceof GraphFragment && f.getArguments().getInt("selected_tab") == tab) return f.getView();
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The bar values of a graph tab, top to bottom. */
    private static List<String> values(View tab) {
        // Reads only laid-out rows of the graph list.
        return texts(tab.findViewById(R.id.graphrecycler), R.id.finalReps);
    }

    /** Picks total, average or maximum in the tab's selector. */
    private static void choose(GraphFragment tab, int option) {
        tab.getView().findViewById(R.id.spinner_filter).performClick();
        idle();
        // The measure sheet is a child of the tab's fragment, tagged dialog, so it is found in the
        // child fragment manager.
        View sheet = sheet(tab.getChildFragmentManager().findFragmentByTag("dialog"));
        sheet.findViewById(option).performClick();
        sheet.findViewById(R.id.buttonSave).performClick();
    }

    private static void refresh(View swipeRefreshLayout) throws ReflectiveOperationException {
        // Reads the listener from the layout's private mListener field, so a field by that name
        // must exist in the library class.
        java.lang.reflect.Field listener = swipeRefreshLayout.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefreshLayout)).onRefresh();
    }

    // ------------------------------------------------------------------ helpers: slow replies

    /** The app's calls wait, as for a slow server, until released. */
    private static TestScheduler holdReplies() {
        TestScheduler held = new TestScheduler();
        // Every Schedulers.io() lookup now returns held, so work subscribed there waits until its
        // actions are triggered.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held);
        return held;
    }

    private static void release(TestScheduler held) {
        // The handler is cleared before triggering, so work started by the released actions runs
        // on the real io scheduler.
        RxJavaPlugins.setIoSchedulerHandler(null);
        // triggerActions runs every action due at the held scheduler's current time, in the order
        // they were queued.
        held.triggerActions();
    }

    // ------------------------------------------------------------------ helpers: views

    private static void idle() {
        advance(20);
    }

    /** Like await, letting the clock run so layout passes and short delays happen. */
    private static void awaitUi(String what, BooleanSupplier condition) {
        await(what, () -> {
            // Each poll moves the clock 20 ms before checking, so layout passes and short delays
            // keep moving while the condition is awaited.
            advance(20);
            return condition.getAsBoolean();
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the view with the id in each laid-out row, top to bottom. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Only rows currently laid out are read, not every item of the adapter, so long lists must
        // be scrolled before their later rows can be checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            out.add(t.getText().toString());
        }
        return out;
    }

    private static View row(RecyclerView list, int id, String text) {
        // The first laid-out row whose view with the id shows the text; the failure message lists
        // what the rows did show.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list, id));
    }

    /** Opens a set row's menu and picks the item. */
    private static void menuOf(RecyclerView rows, int position, int item) {
        rows.getChildAt(position).findViewById(R.id.iv_menu).performClick();
        // The popup shown by the row's menu icon is taken as the latest one, and its listener is
        // called directly with the item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static View sheet(FragmentActivity activity, String tag) {
        // Idling lets the dialog fragment's transaction run, so it can be found by tag.
        idle();
        return sheet(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    private static View sheet(Fragment fragment) {
        idle();
        assertNotNull(fragment);
        // The sheet must be showing, not only added, before its view is returned.
        assertTrue(((DialogFragment) fragment).getDialog().isShowing());
        return fragment.getView();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, checking the root itself first; returns null if no view of the type is
        // found.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
