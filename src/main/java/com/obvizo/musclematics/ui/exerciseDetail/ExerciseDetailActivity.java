/*
 * Runs one exercise screen from start to exit. onCreate reads the extras, opens a Realm instance,
 * builds the views, then loads the exercise from the API when connected or from the saved Realm
 * copy otherwise. Every loaded exercise goes through setData and then checkExerciseIsPremium,
 * which may hide the details and show a dialog that closes the screen. In run mode a countdown or
 * a reps label is started at once, alongside the load, and Done, the end of the countdown, back
 * and up each lead to one result through completeExercise or finishWithResult. The Realm instance
 * is shared by the lookup methods, which reopen it if closed, and onDestroy releases the request,
 * timer, speech engine and Realm.
 */
package com.obvizo.musclematics.ui.exerciseDetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.data.database.MuscleCategory;
import com.obvizo.musclematics.data.database.MuscleGroup;
import com.obvizo.musclematics.rest.model.BaseResponse;
import com.obvizo.musclematics.rest.model.ExerciseDetailResponse;
import com.obvizo.musclematics.ui.main.BaseActivity;
import com.obvizo.musclematics.ui.signup.SignUpActivity;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.IntentActions;
import com.obvizo.musclematics.utils.Logger;
import com.obvizo.musclematics.utils.SparseBooleanArrayParcelable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shows one exercise: its pictures, name, category, equipment, difficulty, muscle groups,
 * description and muscle categories.
 *
 * Opened two ways:
 * - from a list, the graphs or a push/link, with "ExerciseId" (and optionally "premium" and
 *   EXTRA_IS_EXERCISE_POSITION). Back returns RESULT_OK with EXTRA_IS_EXERCISE_POSITION and
 *   EXTRA_IS_EXERCISE_SAVED (whether a saved copy is in Realm), so the list can refresh that row.
 * - during a workout, with action ACTION_EXERCISE_IN_PROGRESS and the extras
 *   WorkoutExerciseListActivity.startExercise sends. The exercise then runs: "Done" (or the end of
 *   the countdown for a time-based exercise) returns RESULT_OK with "extra_is_muted" and
 *   EXTRA_IS_EXERCISE_POSITION; back returns RESULT_CANCELED with "extra_is_muted".
 */
public class ExerciseDetailActivity extends BaseActivity {

    private static final String TAG = "ExerciseDetailActivity";
    /**
     * Key of the mute flag, read from the starting intent and written into every run-mode result,
     * so the mute choice goes back to the caller.
     */
    private static final String EXTRA_IS_MUTED = "extra_is_muted";
    /**
     * Config type (Constants.TIME_BASED or REP_BASED) and its value; for a time-based exercise the
     * value is the countdown length in seconds, otherwise the rep count shown.
     */
    private static final String EXTRA_CONFIG_TYPE_ID = "extra_exercise_config_type_id";
    private static final String EXTRA_CONFIG_TYPE_VALUE = "extra_exercise_config_type_value";

    /**
     * 0 when the extra is missing; the API call and both Realm lookups still run with that id.
     */
    long exerciseId;
    /**
     * -1 when not given; returned unchanged in the result of both completeExercise and the normal
     * exit.
     */
    int position;
    /**
     * Premium flag as sent by the caller; the loaded exercise's own flag is checked as well.
     */
    boolean isExercisePremium;
    /**
     * True only when the intent action is ACTION_EXERCISE_IN_PROGRESS; it shows the run controls,
     * skips the premium check, keeps the screen open offline without a copy, and changes what back
     * returns.
     */
    boolean isInProgress;
    /**
     * Starts from the intent and is flipped by the mute button; while true the countdown says
     * nothing.
     */
    boolean isMuted;
    int configTypeId;
    int configTypeValue;

    /**
     * Opened in onCreate, reopened on demand by showStoredCopy and isExerciseSaved if it was
     * closed, and closed in onDestroy.
     */
    Realm realm;
    /**
     * The exercise request, kept so onDestroy can dispose it and a late reply no longer reaches
     * the views.
     */
    private Disposable disposable;
    /**
     * The running countdown; null outside run mode and for rep-based exercises.
     */
    private Disposable timerDisposable;
    /**
     * Created only by startExercise, so it stays null outside run mode; each use checks for null.
     */
    private TextToSpeech tts;

    ProgressBar iv_loading;
    LinearLayout detailsLayout;
    ViewPager imagesPager;
    TextView exerciseName;
    TextView category_type;
    TextView equipment_type;
    TextView difficulty_type;
    TextView musclegroup_type;
    TextView description;
    RecyclerView muscleCategoryRecycler;
    LinearLayout progressLayout;
    TextView exerciseTimer;
    ImageView muteButton;
    Button doneButton;

    /**
     * Shared with subCategoryAdapter; setData refills this same list in place and notifies the
     * adapter, so the adapter is never replaced.
     */
    private final List<MuscleCategory> muscleCategories = new ArrayList<>();
    private SubCategoryRecyclerViewAdapter subCategoryAdapter;

    /**
     * initView must run before the load and startExercise, because both write to the views it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_detail);

        Intent intent = getIntent();
        exerciseId = intent.getLongExtra(Constants.EXERCISEID, 0);
        position = intent.getIntExtra(Constants.EXTRA_IS_EXERCISE_POSITION, -1);
        isExercisePremium = intent.getBooleanExtra(Constants.PREMIUM, false);
        isInProgress = IntentActions.ACTION_EXERCISE_IN_PROGRESS.equals(intent.getAction());
        isMuted = intent.getBooleanExtra(EXTRA_IS_MUTED, false);
        // Without these extras the exercise counts as rep-based with value 0, so run mode shows "0
        // " plus the reps label and waits for Done.
        configTypeId = intent.getIntExtra(EXTRA_CONFIG_TYPE_ID, Constants.REP_BASED);
        configTypeValue = intent.getIntExtra(EXTRA_CONFIG_TYPE_VALUE, 0);
        Logger.d(TAG, "exerciseId:" + exerciseId + " inProgress:" + isInProgress);

        realm = Realm.getDefaultInstance();
        initView();

        // When online the API is asked first; a failed or empty reply still falls back to the
        // Realm copy inside getData.
        if (networkMonitor.isConnected()) {
            getData(exerciseId);
        } else {
            fetchExerciseDetailOffline();
        }

        // Started right after the load is requested, so the timer does not wait for the details to
        // arrive.
        if (isInProgress) {
            startExercise();
        }
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.exercise_detail_toolbar);
        // The layout's toolbar is used only when the theme has no action bar of its own.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // Checked again because the action bar may have just been installed from the toolbar
        // above.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.exercise_detail_title);
        }

        iv_loading = findViewById(R.id.iv_loading);
        detailsLayout = findViewById(R.id.detailsLayout);
        imagesPager = findViewById(R.id.exercise_images_pager);
        exerciseName = findViewById(R.id.exercise_detail_name);
        category_type = findViewById(R.id.category_type);
        equipment_type = findViewById(R.id.equipment_type);
        difficulty_type = findViewById(R.id.difficulty_type);
        musclegroup_type = findViewById(R.id.musclegroup_type);
        description = findViewById(R.id.description);
        muscleCategoryRecycler = findViewById(R.id.muscleCategoryRecycler);
        progressLayout = findViewById(R.id.exercise_progress_layout);
        exerciseTimer = findViewById(R.id.exercise_timer);
        muteButton = findViewById(R.id.exercise_mute);
        doneButton = findViewById(R.id.exercise_done);

        // Details stay hidden until setData shows them; only getData turns the spinner on.
        detailsLayout.setVisibility(View.GONE);
        iv_loading.setVisibility(View.GONE);

        muscleCategoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Lets the list scroll together with the rest of the page instead of by itself.
        muscleCategoryRecycler.setNestedScrollingEnabled(false);
        subCategoryAdapter = new SubCategoryRecyclerViewAdapter(this, muscleCategories);
        muscleCategoryRecycler.setAdapter(subCategoryAdapter);
        muscleCategoryRecycler.setFocusable(false);

        // Timer, mute and Done controls appear only in run mode.
        progressLayout.setVisibility(isInProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests the exercise on the io scheduler and handles the reply on the main thread; the
     * spinner is hidden on both success and error.
     */
    private void getData(long id) {
        iv_loading.setVisibility(View.VISIBLE);
        DisposableObserver<BaseResponse<ExerciseDetailResponse>> disposableObserver = new DisposableObserver<BaseResponse<ExerciseDetailResponse>>() {
            @Override
            public void onNext(BaseResponse<ExerciseDetailResponse> response) {
                iv_loading.setVisibility(View.GONE);
                if (response != null && response.getData() != null) {
                    setData(response.getData());
                    // Runs after setData, so a premium exercise is first filled in and then hidden
                    // again when the dialog is shown.
                    checkExerciseIsPremium(response.getData());
                } else {
                    // No exercise in the reply: a stored copy is shown if there is one.
                    showStoredCopy();
                }
            }

            @Override
            public void onError(Throwable e) {
                iv_loading.setVisibility(View.GONE);
                // If no stored copy exists either, the screen stays empty with the spinner hidden;
                // unlike the offline path it does not close.
                showStoredCopy();
            }

            @Override
            public void onComplete() {

            }
        };
        disposable = mApiInterface.exerciseDetails(getAccessToken(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(disposableObserver);
    }

    /**
     * Offline the exercise comes from its saved copy in Realm. Without one there is nothing to
     * show, so the no-internet screen replaces this one; during a workout the screen stays, so the
     * exercise can still be run and finished.
     */
    private void fetchExerciseDetailOffline() {
        // showStoredCopy is evaluated first, so the copy is always tried; the screen closes only
        // when no copy was shown and no exercise is running.
        if (!showStoredCopy() && !isInProgress) {
            finish();
            startNoInternetActivity();
        }
    }

    /**
     * Returns true only when a valid stored copy with this id was shown; the premium check also
     * runs on that copy.
     */
    private boolean showStoredCopy() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        ExerciseDetailResponse stored = realm.where(ExerciseDetailResponse.class).equalTo("id", exerciseId).findFirst();
        // isValid rules out a Realm object that has since been deleted.
        if (stored != null && stored.isValid()) {
            setData(stored);
            checkExerciseIsPremium(stored);
            return true;
        }
        return false;
    }

    /**
     * Fills the views from either a network reply or a Realm object; each value is null-checked
     * because either source may lack it, and repeated calls replace the previous content rather
     * than add to it.
     */
    private void setData(ExerciseDetailResponse body) {
        detailsLayout.setVisibility(View.VISIBLE);

        if (body.getName() != null) {
            exerciseName.setText(body.getName());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(body.getName());
            }
        }
        // Blank or whitespace-only descriptions hide the view instead of showing an empty block.
        if (body.getDescription() != null && !body.getDescription().trim().isEmpty()) {
            description.setVisibility(View.VISIBLE);
            description.setText(body.getDescription().trim());
        } else {
            description.setVisibility(View.GONE);
        }
        // A missing category, equipment or difficulty, or a missing name, shows as empty text.
        category_type.setText(body.getCategory() != null && body.getCategory().getName() != null ? body.getCategory().getName() : "");
        equipment_type.setText(body.getEquipment() != null && body.getEquipment().getName() != null ? body.getEquipment().getName() : "");
        difficulty_type.setText(body.getDifficulty() != null && body.getDifficulty().getName() != null ? body.getDifficulty().getName() : "");

        // One muscle group per line, e.g. "Chest\nBack".
        StringBuilder muscleGroups = new StringBuilder();
        if (body.getMuscleGroups() != null) {
            for (MuscleGroup muscleGroup : body.getMuscleGroups()) {
                if (muscleGroup != null && muscleGroup.getName() != null) {
                    if (muscleGroups.length() > 0) {
                        muscleGroups.append("\n");
                    }
                    muscleGroups.append(muscleGroup.getName());
                }
            }
        }
        musclegroup_type.setText(muscleGroups.toString());

        // The thumbnail is shown still, the other pictures (GIFs) animated. Missing entries (null
        // after a failed offline download) are left out.
        List<String> images = new ArrayList<>();
        SparseBooleanArrayParcelable isAnimatedArray = new SparseBooleanArrayParcelable();
        // Each flag key is the page index taken before the add: thumbnail "t" with images [null,
        // "a", ""] gives pages ["t", "a"] and flags {0: false, 1: true}.
        if (body.getThumbnail() != null && !body.getThumbnail().isEmpty()) {
            isAnimatedArray.put(images.size(), false);
            images.add(body.getThumbnail());
        }
        if (body.getImages() != null) {
            for (String image : body.getImages()) {
                if (image != null && !image.isEmpty()) {
                    isAnimatedArray.put(images.size(), true);
                    images.add(image);
                }
            }
        }
        // With no picture at all the pager is hidden rather than left empty.
        if (images.isEmpty()) {
            imagesPager.setVisibility(View.GONE);
        } else {
            imagesPager.setVisibility(View.VISIBLE);
            imagesPager.setAdapter(new GifPagerAdapter(images.toArray(new String[0]), this, isAnimatedArray));
        }

        // Cleared first so a second setData call shows no duplicates; null entries are skipped.
        muscleCategories.clear();
        if (body.getMuscleCategories() != null) {
            for (MuscleCategory muscleCategory : body.getMuscleCategories()) {
                if (muscleCategory != null) {
                    muscleCategories.add(muscleCategory);
                }
            }
        }
        subCategoryAdapter.notifyDataSetChanged();
    }

    /**
     * Premium exercises are for subscribers. Outside a workout, guests are offered sign-up and
     * other users the subscription; both answers close the screen.
     */
    private void checkExerciseIsPremium(ExerciseDetailResponse body) {
        // Skipped in run mode and when isPremium is set, so neither case ever sees the dialog.
        if (isInProgress || isPremium) {
            return;
        }
        // Either the caller's flag or the loaded exercise's own flag is enough to block the
        // screen.
        if (body.isPremium() || isExercisePremium) {
            detailsLayout.setVisibility(View.GONE);
            showPopForSubscribe(isGuestUser);
        }
    }

    /**
     * Not cancelable, so the user must choose a button; both buttons end in finishWithResult.
     */
    private void showPopForSubscribe(final boolean isGuest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(isGuest ? R.string.guest_user_subscription_popup : R.string.subscribe_text);
        builder.setCancelable(false);
        builder.setPositiveButton(isGuest ? R.string.sign_up : R.string.subscribe, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isGuest) {
                    Intent intent = new Intent(ExerciseDetailActivity.this, SignUpActivity.class);
                    intent.putExtra(Constants.screenDirectionSignupOrSignIn, 1);
                    // NEW_TASK with CLEAR_TASK clears the current task, so sign-up starts a fresh
                    // stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    openSubscriptionActivity();
                }
                // Run mode never reaches this dialog, so this exit returns RESULT_OK with the
                // position and the saved flag.
                finishWithResult();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishWithResult();
            }
        });
        builder.create().show();
    }

    // ---------------------------------------------------------------------------------------
    // Running the exercise during a workout

    private void startExercise() {
        // The screen stays on while the exercise runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The engine starts asynchronously; the language is set only after it reports success, and
        // the null check covers the field not yet being assigned.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR && tts != null) {
                    tts.setLanguage(Locale.getDefault());
                }
            }
        });
        showMuteState();
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muting also stops any number being spoken at that moment.
                isMuted = !isMuted;
                if (isMuted && tts != null) {
                    tts.stop();
                }
                showMuteState();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeExercise();
            }
        });

        // A missing or non-positive time falls back to Constants.DEFAULT_EXERCISE_TIME.
        if (configTypeId == Constants.TIME_BASED) {
            int seconds = configTypeValue > 0 ? configTypeValue : Constants.DEFAULT_EXERCISE_TIME;
            // Shows the full time before the first tick, one second later.
            exerciseTimer.setText(formatSeconds(seconds));
            startCountdown(seconds);
        } else {
            // Reps are counted by the user, who taps "Done".
            exerciseTimer.setText(configTypeValue + " " + getString(R.string.reps));
        }
    }

    /**
     * Counts down from seconds to 0, one value per second, speaking the last three unless muted.
     * Reaching 0 completes the exercise.
     */
    private void startCountdown(final int seconds) {
        // With seconds = 5 the interval emits ticks 0 to 4 at 1 to 5 s, take stops after five, map
        // turns them into 4, 3, 2, 1, 0, speech says 3, 2, 1, and completion then calls
        // completeExercise. Ticks are counted on the io scheduler and shown on the main thread.
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
                .take(seconds)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long tick) {
                        return seconds - tick - 1;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long left) {
                        exerciseTimer.setText(formatSeconds(left.intValue()));
                        // 0 is never spoken; QUEUE_FLUSH cuts off the previous number if it is
                        // still playing.
                        if (!isMuted && tts != null && left > 0 && left <= 3) {
                            tts.speak(String.valueOf(left), TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // An error only gets logged; the exercise is not completed, so the user
                        // must tap Done.
                        Logger.d(TAG, "countdown:" + throwable.getMessage());
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        completeExercise();
                    }
                });
    }

    /**
     * 75 gives "01:15" and 3600 gives "60:00", since minutes are not wrapped; Locale.US keeps the
     * digits ASCII whatever the device locale.
     */
    private static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void showMuteState() {
        muteButton.setImageResource(isMuted ? R.drawable.ic_volume_off : R.drawable.ic_volume_up);
        muteButton.setTag(isMuted ? R.drawable.ic_volume_off : R.drawable.ic_volume_up);
    }

    /**
     * A null or already disposed timer is left alone, so this can be called any number of times;
     * disposing also prevents the completion action.
     */
    private void stopCountdown() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    /**
     * Marks the running exercise as done for WorkoutExerciseListActivity.
     */
    private void completeExercise() {
        // Both Done and the end of the countdown can reach this method; the guard keeps only the
        // first result.
        if (isFinishing()) {
            return;
        }
        // Stops the timer so its completion cannot run after a Done tap.
        stopCountdown();
        Intent result = new Intent();
        result.putExtra(EXTRA_IS_MUTED, isMuted);
        result.putExtra(Constants.EXTRA_IS_EXERCISE_POSITION, position);
        setResult(RESULT_OK, result);
        finish();
    }

    // ---------------------------------------------------------------------------------------
    // Leaving the screen

    /**
     * During a workout leaving cancels the exercise (the rest countdown starts again); otherwise
     * the caller gets the row position and whether the exercise is saved locally.
     */
    private void finishWithResult() {
        // Guards against a second exit, for example a dialog button pressed after the screen has
        // started finishing.
        if (isFinishing()) {
            return;
        }
        Intent result = new Intent();
        if (isInProgress) {
            stopCountdown();
            result.putExtra(EXTRA_IS_MUTED, isMuted);
            setResult(RESULT_CANCELED, result);
        } else {
            result.putExtra(Constants.EXTRA_IS_EXERCISE_POSITION, position);
            // Read from Realm at the moment of leaving, so it reflects the stored copy as it is
            // then.
            result.putExtra(Constants.EXTRA_IS_EXERCISE_SAVED, isExerciseSaved());
            setResult(RESULT_OK, result);
        }
        finish();
    }

    /**
     * True only if a stored copy with this id has isSaved set; a cached copy without that flag
     * counts as not saved.
     */
    private boolean isExerciseSaved() {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        return realm.where(ExerciseDetailResponse.class).equalTo("id", exerciseId)
                .equalTo("isSaved", true).findFirst() != null;
    }

    /**
     * Back and up both go through finishWithResult, so they return the same result.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The request and the timer are disposed before speech and Realm are released, so no reply
        // or completeExercise call runs on a destroyed screen.
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        stopCountdown();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }
}
