/*
 * Shows one workout's details and lets the user start, share, save, unsave, edit or delete it.
 * Details come from the server when a network is available, or from the local Realm store
 * otherwise. onCreate reads the workout id and caller context from the intent, builds the views,
 * then loads data into setData, which fills the shared exerciseList that the recycler adapter
 * renders. Saving runs in FetchAndSaveWorkoutService and reports back through a local broadcast
 * that receiver handles while the activity is started; the window stays not touchable until that
 * round trip ends. Premium workouts are gated by dialogs that lead to sign-up or subscription, and
 * results sent to the caller carry the list position and saved or deleted state.
 */
package com.obvizo.musclematics.ui.workoutDetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.admob.ui.StartWorkoutFullScreenAdd;
import com.obvizo.musclematics.data.network.LiveNetworkMonitor;
import com.obvizo.musclematics.rest.model.BaseResponse;
import com.obvizo.musclematics.rest.model.BlankResponse;
import com.obvizo.musclematics.rest.model.ExerciseDetailResponse;
import com.obvizo.musclematics.rest.model.WorkoutDetailResponse;
import com.obvizo.musclematics.service.FetchAndSaveExerciseService;
import com.obvizo.musclematics.service.FetchAndSaveWorkoutService;
import com.obvizo.musclematics.ui.createandeditworkout.CreateWorkoutActivity;
import com.obvizo.musclematics.ui.main.BaseActivity;
import com.obvizo.musclematics.ui.signup.SignUpActivity;
import com.obvizo.musclematics.utils.CommonUtils;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.IntentFilters;
import com.obvizo.musclematics.utils.Logger;
import com.obvizo.musclematics.utils.SharedPreferenceManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkoutDetailActivity extends BaseActivity {
    CoordinatorLayout coordinator;
    TextView workoutName;
    TextView header_toolbar;
    TextView equipment_type;
    TextView difficulty_type;
    TextView musclegroup_type;
    TextView category_type;
    TextView description;
    TextView exercise_count;
    TextView sets_count;
    RecyclerView exerciseListRecycler;
    LinearLayout detailsLayout;
    Realm realm;

    private CollapsingToolbarLayout collapsingToolbarLayout = null;
    Toolbar toolbar;
    String description_str = null;
    WorkoutExerciseRecyclerAdapter workoutExerciseRecyclerAdapter;
    /**
     * Read from the intent with 0 when the extra is absent; it keys every server request and Realm
     * query on this screen.
     */
    Long workoutId;
    String workOutTitle = "";
    /**
     * Compared with Constants.ADDBYME in onPrepareOptionsMenu to pick which toolbar items show;
     * null when the caller sent no such extra.
     */
    String addByMe = "";
    /**
     * True while the workout is stored locally as saved. onCreateOptionsMenu, the save receiver
     * and fetchandDeleteWorkout set it, and it decides both what the download action does and
     * whether back or Up returns a result.
     */
    boolean isSaved = false;
    /**
     * Remembers that the header currently shows the collapsed text, so the workout title is
     * written back only once, on the change from collapsed to expanded.
     */
    boolean isShow = false;
    Button startWorkout;
    /**
     * Kept from onCreateOptionsMenu so that asynchronous callbacks can swap the icon of item 1;
     * null until the menu has been created.
     */
    Menu menu;
    ProgressBar iv_loading;
    NestedScrollView nestedScroll;
    /**
     * The caller's list position, -1 when absent, echoed in each result this screen sets so the
     * caller can update that row.
     */
    int pos;
    ImageView image_view;
    AppBarLayout mAppBarLayout;
    RelativeLayout root_layout, relative_title;
    /**
     * Shared by getData and deleteWorkoutApi, so it holds whichever request started last;
     * onDestroy disposes that one.
     */
    private Disposable disposable;
    /**
     * The single list instance handed to the adapter in initView; setData changes its contents in
     * place rather than replacing it.
     */
    List<ExerciseDetailResponse> exerciseList;
    /**
     * Stays null until detail data loads, so a share made before then passes a null name to
     * CommonUtils.createDynamicUrl.
     */
    String workoutNameToShare;
    Boolean isPreminm;
    /**
     * When true, getData applies the extra guest and subscription checks meant for a workout
     * opened from a shared link.
     */
    boolean isFromSharedLink;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_detail);
        exerciseList = new ArrayList<>();
        mAdView = findViewById(R.id.adView);
        // isPremium is inherited state: premium users get no banner, and everyone else gets a
        // freshly requested ad.
        if (!isPremium) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
        workoutId = getIntent().getLongExtra(Constants.WORKOUTID, 0);
        isPreminm = getIntent().getBooleanExtra("premium", false);
        isFromSharedLink = getIntent().getBooleanExtra(Constants.OPEN_TYPE, false);
        // May be null if the caller did not send it; onPrepareOptionsMenu checks for null before
        // comparing.
        addByMe = getIntent().getStringExtra(Constants.ADDBYME);

        pos = getIntent().getIntExtra(Constants.EXTRA_WORKOUT_POSITION, -1);
        Logger.d("workoutId", "" + workoutId);
        realm = Realm.getDefaultInstance();
        initView();
        // Requests a menu rebuild now that Realm is open, so onCreateOptionsMenu can read the
        // stored saved flag.
        invalidateOptionsMenu();
        dynamicToolbarColor();
        toolbarTextAppernce();

        // Online, the server copy is shown; offline, only a previously stored copy can be shown,
        // and without one the screen closes.
        if (networkMonitor.isConnected()) {
            getData(workoutId);
        } else {
            fetchWorkoutDetailOffline();
        }
        // Hides any soft keyboard left over from the previous screen, using the window token of
        // whichever view holds focus.
        View view = this.getCurrentFocus();
        if (null != view) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
        startWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than in onCreate, so a subscription bought while this
                // screen is open counts on the next tap.
                boolean isSubscribed = SharedPreferenceManager.getSharedPreference(WorkoutDetailActivity.this, "LOGINDETAIL").getBoolean(getString(R.string.shared_subscribed), false);
                if (!isSubscribed) {
                    Intent show_ad_acitivity = new Intent(WorkoutDetailActivity.this, StartWorkoutFullScreenAdd.class);
                    // Non-subscribers first see a full-screen ad; onActivityResult opens the
                    // exercise list only if that screen returns RESULT_OK.
                    startActivityForResult(show_ad_acitivity, REQUEST_FOR_SHOW_AD);
                } else {
                    // The rest time and title come from the last loaded detail; before data
                    // arrives they are 0 and an empty string.
                    Intent intent = new Intent(WorkoutDetailActivity.this, WorkoutExerciseListActivity.class);
                    intent.putExtra("extra_workout_id", workoutId);
                    intent.putExtra("extra_workout_rest_time", workoutRestTime);
                    intent.putExtra("extra_workout_name", workOutTitle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches the workout on an IO thread and handles the response on the main thread. A non-null
     * body fills the views and then runs the premium gate; a null body leaves the spinner showing.
     */
    private void getData(Long workoutId) {
        iv_loading.setVisibility(View.VISIBLE);
        DisposableObserver<BaseResponse<WorkoutDetailResponse>> disposableObserver = new DisposableObserver<BaseResponse<WorkoutDetailResponse>>() {
            @Override
            public void onNext(BaseResponse<WorkoutDetailResponse> commonResponse) {
                if (commonResponse != null) {
                    if (commonResponse.getData() != null) {
                        // Stores the name for sharing and the rest time for the exercise list
                        // before setData runs, since both are read later by click handlers.
                        workoutNameToShare = commonResponse.getData().getName();
                        workoutRestTime = commonResponse.getData().getRest();
                        setData(commonResponse.getData());
                        // Runs after setData, so a gated workout is first filled in and then
                        // hidden by applyBlur.
                        checkWorkOutDetail_isPremium(commonResponse);

                    } else {
                        detailsLayout.setVisibility(View.GONE);
                        // With no data the details stay hidden and the spinner keeps turning;
                        // nothing here retries.
                        iv_loading.setVisibility(View.VISIBLE);
                    }
                    // A workout opened from a shared link gets a second check. For example, a
                    // guest opening a premium link is sent straight to sign-up, and this screen
                    // closes.
                    if (isFromSharedLink && commonResponse.getData() != null) {
                        if (isGuestUser && commonResponse.getData().isPremium()) {
                            Intent registrationntent = new Intent(WorkoutDetailActivity.this, SignUpActivity.class);
                            registrationntent.putExtra(Constants.screenDirectionSignupOrSignIn, 1);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                            // sign-up cannot return to the gated workout.
                            registrationntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(registrationntent);
                            finish();
                        } else {
                            // A logged-in user without the subscription flag in shared preferences
                            // is asked to subscribe for a premium shared workout.
                            if (commonResponse.getData().isPremium()) {
                                if (!SharedPreferenceManager.getSharedPreference(WorkoutDetailActivity.this, "LOGINDETAIL").getBoolean(getString(R.string.shared_subscribed), false)) {
                                    openSuscribePopUp();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only the spinner is cleared on failure; the details layout keeps its previous
                // visibility and no message is shown.
                iv_loading.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {

            }
        };
        disposable = mApiInterface.workoutDetails(getAccessToken(), workoutId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(disposableObserver);

    }

    /**
     * Gates premium workouts. Guests get the sign-up wording, and logged-in users without premium
     * get the subscribe wording. Non-premium workouts, and premium users, pass through untouched.
     */
    private void checkWorkOutDetail_isPremium(BaseResponse<WorkoutDetailResponse> commonResponse) {
        if (commonResponse.getData().isPremium()) {
            if (isGuestUser) {
                applyBlur();
                showPopForSubscribe(true);
            } else {
                if (!isPremium) {
                    applyBlur();
                    showPopForSubscribe(false);
                }

            }
        }
    }


    /**
     * Despite its name this adds no blur: it makes the window background transparent and hides the
     * start button, the title block and the exercise list, so no gated content can be used behind
     * the dialog.
     */
    public void applyBlur() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        startWorkout.setVisibility(View.GONE);
        relative_title.setVisibility(View.GONE);
        exerciseListRecycler.setBackgroundResource(R.color.transparent_background);
        exerciseListRecycler.setVisibility(View.GONE);
    }

    /**
     * Shows a dialog that cannot be dismissed by back or an outside tap, so the user must choose.
     * Both buttons close this activity, meaning a gated workout is never left open.
     */
    private void showPopForSubscribe(boolean isGuest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (isGuest) {
            builder.setMessage(R.string.guest_user_subscription_popup);
        } else {
            builder.setMessage(R.string.subscribe_text);
        }
        builder.setCancelable(false);
        builder
                .setPositiveButton(R.string.subscribe, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // isGuest is the method parameter captured by the listener, so it chooses
                        // sign-up for guests and the subscription screen for everyone else.
                        if (isGuest) {
                            openSignUp_Activity();
                        } else {
                            openSubscriptionActivity();
                        }
                        dialog.dismiss();
                        // Finishing after starting the next screen removes the gated detail screen
                        // from the back stack.
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Cancel also closes the screen, since the content behind the dialog has
                        // been hidden by applyBlur.
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens sign-up in a fresh task with the same direction extra used elsewhere in this class,
     * then finishes this screen.
     */
    public void openSignUp_Activity() {
        Intent registrationntent = new Intent(this, SignUpActivity.class);
        registrationntent.putExtra(Constants.screenDirectionSignupOrSignIn, 1);
        registrationntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(registrationntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery of any pending server response after the views are gone.
        if (disposable != null) {
            disposable.dispose();
        }
        // Releases the Realm instance opened in onCreate, or reopened in onCreateOptionsMenu or
        // fetchWorkoutDetailOffline.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    /**
     * Binds the views, installs the app bar listener that swaps the header text, and attaches the
     * adapter to the shared exerciseList. It must run before any data is loaded, because setData
     * and the menu callbacks use these fields.
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        root_layout = findViewById(R.id.relative_blur1);
        header_toolbar = (TextView) findViewById(R.id.header_toolbar);
        workoutName = (TextView) findViewById(R.id.workoutName);
        relative_title = (RelativeLayout) findViewById(R.id.relative_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        iv_loading = (ProgressBar) findViewById(R.id.iv_loading);
        nestedScroll = (NestedScrollView) findViewById(R.id.nestedScroll);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.mAppBarLayout);
        image_view = (ImageView) findViewById(R.id.image_dummy);

        // Swaps the header text as the app bar collapses, so the toolbar shows a generic heading
        // when collapsed and the workout title otherwise.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Cached from the first callback; -1 means not yet measured.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, final int verticalOffset) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Worked example: with a total scroll range of 300, an offset of -300
                        // gives 300 + -300 = 0, which means fully collapsed. Any later offset such
                        // as -120 while isShow is true restores the workout title.
                        if (scrollRange == -1) {
                            scrollRange = appBarLayout.getTotalScrollRange();
                        }
                        //if collapsed, verticalOffset + scrollRange = 0
                        if (scrollRange + verticalOffset == 0) {
                            header_toolbar.setText(getResources().getString(R.string.workout_details));

                            isShow = true;
                        } else if (isShow) {
                            // The header shows workOutTitle via CommonUtils.setName; before data
                            // loads the title is still an empty string.
                            header_toolbar.setText(CommonUtils.setName(workOutTitle));
                            isShow = false;
                        }
                    }
                });
            }
        });

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        exerciseListRecycler = (RecyclerView) findViewById(R.id.exerciseListRecycler);

        exerciseListRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Built with the same exerciseList instance that setData fills, plus the inherited premium
        // flag.
        workoutExerciseRecyclerAdapter =
                new WorkoutExerciseRecyclerAdapter(this, exerciseList, isPremium);
        exerciseListRecycler.setAdapter(workoutExerciseRecyclerAdapter);
        // Keeps the list from taking focus, so the nested scroll view is not scrolled to the list
        // when the screen opens.
        exerciseListRecycler.setFocusable(false);

        equipment_type = (TextView) findViewById(R.id.equipment_type);
        difficulty_type = (TextView) findViewById(R.id.difficulty_type);
        musclegroup_type = (TextView) findViewById(R.id.musclegroup_type);
        category_type = (TextView) findViewById(R.id.category_type);
        startWorkout = (Button) findViewById(R.id.startWorkout);
        exercise_count = (TextView) findViewById(R.id.exercise_count);
        sets_count = (TextView) findViewById(R.id.sets_count);
        detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);
        description = (TextView) findViewById(R.id.description);

    }

    /**
     * Uses a transparent content scrim, so the collapsed bar shows no colored overlay, and a white
     * status bar scrim.
     */
    private void dynamicToolbarColor() {
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.fui_transparent));
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.white));
    }

    /**
     * Sets the collapsed and expanded title styles. The expanded title is made transparent, so
     * only the header TextView is visible while expanded.
     */
    private void toolbarTextAppernce() {
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);
        // Margins are in pixels: 60 at the start and 15 at the bottom of the expanded title.
        collapsingToolbarLayout.setExpandedTitleMargin(60, 0, 0, 15);
        collapsingToolbarLayout.setTranslationY(0);
        collapsingToolbarLayout.setExpandedTitleColor(getResources()
                .getColor(R.color.fui_transparent));
    }

/*
* inflate for workout
* */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Saved so async callbacks (the save receiver, fetchandDeleteWorkout) can update item 1
        // after the menu is built.
        this.menu = menu;

        // The menu can be created before onCreate opens Realm or after it was closed, so an open
        // instance is ensured before querying.
        if (realm == null || realm.isClosed())
            realm = Realm.getDefaultInstance();

        Constants.LoginType loginType = getUserType();
        // Only logged-in users can have a saved copy. The first stored row with this id decides
        // whether item 1 shows the delete icon (saved) or the download icon (not saved). Guests
        // always get the download icon.
        if (loginType != null && loginType == Constants.LoginType.LOGIN_USER) {
            RealmResults<WorkoutDetailResponse> realmResults = realm.where(WorkoutDetailResponse.class).equalTo("id", workoutId).findAll();
            if (realmResults.isValid() && realmResults.size() > 0 &&
                    realmResults.get(0).isSaved()) {
                isSaved = true;
                getMenuInflater().inflate(R.menu.menu_scrolling, menu);
                // Item 1 of menu_scrolling is the download/delete toggle; its icon, not its id,
                // tells the user which action a tap performs.
                menu.getItem(1).setVisible(true);
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.delete_icon));
            } else {
                isSaved = false;
                getMenuInflater().inflate(R.menu.menu_scrolling, menu);
                menu.getItem(1).setVisible(true);
                menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.download));
            }
        } else {
            // Guests never count as saved, so Up and Back always return a result for them.
            isSaved = false;
            getMenuInflater().inflate(R.menu.menu_scrolling, menu);
            menu.getItem(1).setVisible(true);
            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.download));
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem downloadItem = menu.findItem(R.id.action_download);
        // The user's own workouts hide item 1; other workouts show item 1 and hide item 2. The
        // menu therefore needs at least three items, and this runs on every invalidateOptionsMenu.
        if (addByMe != null && addByMe.equals(Constants.ADDBYME)) {
            menu.getItem(1).setVisible(false);
        } else {
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                // The share link is built through CommonUtils and needs a connection; offline, a
                // red snackbar is shown instead.
                if (networkMonitor.isConnected()) {
                    CommonUtils.createDynamicUrl(this, workoutId, workoutNameToShare, Constants.FIREBASE_WORKOUT_URL, "");
                } else {
                    CommonUtils.showSnackBarForCoordinatorLayout(this, getString(R.string.snack_network_unavailable), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                }
                return true;
            case R.id.action_download:
                // Make the entire screen not touchable while the workout is being downloaded

                iv_loading.setVisibility(View.VISIBLE);
                // Every path that sets FLAG_NOT_TOUCHABLE must either clear it or finish the
                // activity. It is cleared by the WORKOUT_SAVED receiver (or by onStart, for a save
                // that ended while stopped), by the connected branch of fetchandDeleteWorkout, and
                // by the guest Cancel button.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Constants.LoginType loginType = getUserType();
                if (loginType != null && loginType == Constants.LoginType.LOGIN_USER) {
                    // A stored workout is removed locally instead of fetched;
                    // fetchandDeleteWorkout clears the not-touchable flag or finishes.
                    if (isSaved) {
                        fetchandDeleteWorkout();
                        return true;
                    }
                    // The service saves the workout and broadcasts WORKOUT_DETAIL_SAVED, which
                    // receiver handles to unlock the screen.
                    FetchAndSaveWorkoutService.Companion.fetchAndSaveWorkout(this, workoutId, pos);
                } else {
                    // Guests cannot save. Sign-up clears the task and finishes; Cancel undoes the
                    // spinner and the not-touchable flag set above.
                    showPopup(getString(R.string.guest_user_subscription_popup), getString(R.string.sign_up),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent registrationntent = new Intent(WorkoutDetailActivity.this, SignUpActivity.class);
                                    registrationntent.putExtra(Constants.screenDirectionSignupOrSignIn, 1);
                                    registrationntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(registrationntent);
                                    finish();
                                }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    iv_loading.setVisibility(View.GONE);
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    dialog.dismiss();
                                }
                            });
                }
                return true;
            case android.R.id.home:
                // Mirrors onBackPressed: a result with pos and isSaved is set only when the
                // workout is not saved; otherwise the screen closes without a result.
                if (!isSaved) {
                    Intent intent = new Intent();
                    intent.putExtra(Constants.EXTRA_WORKOUT_POSITION, pos);
                    intent.putExtra(Constants.EXTRA_IS_WORKOUT_SAVED, isSaved);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
                return true;
            // The anchor is the toolbar view for action_dots, so the popup opens beside that icon.
            case R.id.action_dots:
                initiatePopup(findViewById(R.id.action_dots));
                return true;

        }
        return true;
    }

    /* Checks whether the current workoutId is saved in the local db.
     * @return boolean value depending upon the presence of particular Workout Id
     * or not.*/

    private boolean isWorkoutSaved() {
        // Checks Realm for a row flagged as saved whose id is positive and equal to workoutId.
        // Guests and an empty store both give false. For example, saved ids 4 and 9 with workoutId
        // 9 give true on the second row.
        Set<Long> longSet = new HashSet<>();
        Constants.LoginType loginType = getUserType();

        if (loginType == Constants.LoginType.LOGIN_USER) {
            RealmResults<WorkoutDetailResponse> realmResults = realm.where(WorkoutDetailResponse.class).equalTo("isSaved", true).findAll();
            if (realmResults == null || realmResults.size() <= 0) {
                longSet.clear();
                return false;

            } else {
                for (int i = 0; i < realmResults.size(); i++) {
                    if (realmResults.get(i) != null && realmResults.get(i).getId() > 0
                            && realmResults.get(i).getId() == workoutId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*
     *
     * invoked when overflow menu is visible on toolbar for our own created Workouts.
     * */
    private void initiatePopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        // The menu variant is chosen by saved state, so a workout already stored is offered the
        // list without its save option.
        if (isWorkoutSaved()) {
            popup.getMenuInflater()
                    .inflate(R.menu.addby_saved_option_without_save, popup.getMenu());
        } else {
            popup.getMenuInflater()
                    .inflate(R.menu.addby_saved_option_menu, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        // Deletion needs a connection. The server delete and the local delete are
                        // started together; the local one does not wait for the server reply.
                        if (networkMonitor.isConnected()) {
                            deleteWorkoutApi(workoutId);
                            deleteFromDatabase(workoutId);
                        } else {
                            CommonUtils.showSnackBarForCoordinatorLayout(WorkoutDetailActivity.this, getString(R.string.snack_network_unavailable), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                        }
                        return true;
                    case R.id.save:
                        // Same service as the toolbar download, but without the spinner or the
                        // not-touchable flag; the receiver still reports the save.
                        FetchAndSaveWorkoutService.Companion.fetchAndSaveWorkout(WorkoutDetailActivity.this, workoutId, pos);
                        return true;
                    case R.id.edit:
                        // Checks mobile or Wi-Fi directly through LiveNetworkMonitor, rather than
                        // the inherited networkMonitor used elsewhere.
                        if (LiveNetworkMonitor.isConnectedMobile(WorkoutDetailActivity.this) || LiveNetworkMonitor.isConnectedWifi(WorkoutDetailActivity.this)) {
                            Intent createWorkoutIntent = new Intent(WorkoutDetailActivity.this, CreateWorkoutActivity.class);
                            createWorkoutIntent.putExtra(Constants.EDIT_WORKOUT, true);
                            createWorkoutIntent.putExtra(Constants.WORKOUTID, workoutId);
                            createWorkoutIntent.putExtra(Constants.IS_COMING_FROM_DETAIL, true);
                            // A RESULT_OK from the editor makes onActivityResult reload this
                            // workout.
                            startActivityForResult(createWorkoutIntent, REQUEST_FOR_EDIT_EXERCISE_FROM_DETAIL);
                        } else {
                            CommonUtils.showSnackBarForCoordinatorLayout(WorkoutDetailActivity.this, getString(R.string.snack_network_unavailable), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                        }
                        return true;
                }
                return true;
            }

        });

        popup.show();
    }


    /*
     * Deletes the Workout from the local database
     * */

    private void deleteFromDatabase(final long workoutId) {
        // Removes every stored row with this id in an async Realm transaction on a background
        // thread; an id with no rows deletes nothing. The success callback does nothing.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<WorkoutDetailResponse> realmResults = realm.where(WorkoutDetailResponse.class).equalTo("id", workoutId).findAll();
                realmResults.deleteAllFromRealm();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
            }
        });
    }

    private void deleteWorkoutApi(final Long id) {

        // Shows the spinner during the server delete. A success response shows the server's
        // message, then sends the caller a delete result after a pause.
        iv_loading.setVisibility(View.VISIBLE);
        DisposableObserver<BaseResponse<BlankResponse>> disposableObserver = new DisposableObserver<BaseResponse<BlankResponse>>() {
            @Override
            public void onNext(BaseResponse<BlankResponse> commonResponse) {
                iv_loading.setVisibility(View.GONE);
                // A null or unsuccessful response only hides the spinner, and the screen stays
                // open.
                if (commonResponse != null && commonResponse.isSuccess()) {
                    CommonUtils.showSnackBarForCoordinatorLayout(WorkoutDetailActivity.this, commonResponse.getMessage(), getResources().getColor(R.color.green), getResources().getColor(R.color.white));

                    // The 1500 ms delay leaves the green snackbar visible before finish closes the
                    // screen.
                    new Handler().postDelayed(new Runnable() {  // return the result once the snackbar has been shown
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra(Constants.EXTRA_WORKOUT_POSITION, pos);
                            intent.putExtra(Constants.EXTRA_IS_WORKOUT_SAVED, isSaved);
                            // EXTRA_IS_WORKOUT_DELETE tells the caller to drop the row at pos
                            // rather than just refresh its saved state.
                            intent.putExtra(Constants.EXTRA_IS_WORKOUT_DELETE, true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, 1500);

                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors only hide the spinner; no message is shown and the screen stays open.
                iv_loading.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
            }
        };

        // Overwrites the disposable from getData, so onDestroy disposes only this request.
        disposable = mApiInterface.deleteWorkout(getAccessToken(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(disposableObserver);
    }

    @Override
    public void onBackPressed() {
        // Returns pos and the saved flag only for an unsaved workout, matching the Up button
        // handling.
        if (!isSaved) {
            Intent intent = new Intent();
            intent.putExtra(Constants.EXTRA_WORKOUT_POSITION, pos);
            intent.putExtra(Constants.EXTRA_IS_WORKOUT_SAVED, isSaved);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
        // Called after finish, so the framework's own back handling runs on an activity that is
        // already finishing.
        super.onBackPressed();
    }


    /*
    * Create and execute Realm transaction to delete the Workout from database of Realm.
    * */
    private void fetchandDeleteWorkout() {
        // Used by the download action for a saved workout. It deletes the stored rows
        // asynchronously, then updates the UI on success.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<WorkoutDetailResponse> realmResults = realm.where(WorkoutDetailResponse.class).equalTo("id", workoutId).findAll();

                // An invalid or empty result deletes nothing, but onSuccess still runs and resets
                // the UI.
                if (realmResults.isValid() && realmResults.size() > 0) {
                    realmResults.deleteAllFromRealm();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Reset before branching, so both the icon swap and the offline result report the
                // workout as no longer saved.
                isSaved = false;
                //The workout was removed, so the download icon is shown again
                if (networkMonitor.isConnected()) {
                    menu.getItem(1).setIcon(ContextCompat.getDrawable(WorkoutDetailActivity.this, R.drawable.download));
                    /*Revert the not-touchable flag of screen to original state.*/
                    iv_loading.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    // Offline there is no server copy to keep showing, so the screen returns its
                    // result and closes. Finishing is also what releases the not-touchable window
                    // on this path.
                    Intent intent = new Intent();
                    intent.putExtra(Constants.EXTRA_WORKOUT_POSITION, pos);
                    intent.putExtra(Constants.EXTRA_IS_WORKOUT_SAVED, isSaved);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Rest time from the last loaded detail; passed to the exercise list screen and 0 until data
     * loads.
     */
    private int workoutRestTime;

    /**
     * Fills every detail view from a server or stored workout. Each field is applied only when
     * present, so a missing field keeps its previous or layout-default text.
     */
    private void setData(WorkoutDetailResponse body) {
        iv_loading.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.VISIBLE);
        // The adapter was built on this same list instance, so replacing its contents and notifying
        // is enough to refresh it.
        if (body.getExerciseList() != null && body.getExerciseList().size() > 0) {
            // Runs only for a non-empty list, so an empty or missing list leaves the rows already
            // shown.
            exerciseList.clear();
            exerciseList.addAll(body.getExerciseList());
            workoutExerciseRecyclerAdapter.notifyDataSetChanged();
        }
        if (body.getName() != null) {
            // workOutTitle also feeds the collapsing header and the exercise list screen.
            workOutTitle = body.getName();
            workoutName.setText(body.getName());
        }
        if (body.getDescription() != null) {
            description.setVisibility(View.VISIBLE);

            // LinkMovementMethod makes links in the HTML description clickable.
            description.setMovementMethod(LinkMovementMethod.getInstance());
            Spanned spanned = Html.fromHtml(body.getDescription());
            String data = spanned.toString().trim();
            // Cuts the spanned text to the trimmed length so trailing whitespace is dropped while
            // link spans are kept. For example, "Push ups\n\n" trims to length 8, and the first 8
            // characters keep their spans.
            CharSequence sequence = spanned.subSequence(0, data.length());
            description.setText(sequence);
        } else {
            description.setVisibility(View.GONE);
        }

        if (body.getBodyParts() != null) {
            // Each body part name goes on its own line, with a trailing newline after the last;
            // the category, equipment and difficulty blocks below follow the same pattern.
            StringBuilder bodyParts = new StringBuilder();
            for (int i = 0; i < body.getBodyParts().size(); i++) {
                bodyParts.append(body.getBodyParts().get(i).getName()).append("\n");
            }
            musclegroup_type.setText(bodyParts.toString());
        }

        if (body.getCategory() != null) {
            StringBuilder categoryStr = new StringBuilder();
            for (int i = 0; i < body.getCategory().size(); i++) {
                categoryStr.append(body.getCategory().get(i).getName()).append("\n");
            }
            category_type.setText(categoryStr.toString());
        }

        if (body.getEquipment() != null) {
            StringBuilder equipmentStr = new StringBuilder();
            for (int i = 0; i < body.getEquipment().size(); i++) {
                equipmentStr.append(body.getEquipment().get(i).getName()).append("\n");
            }
            equipment_type.setText(equipmentStr.toString());
        }

        if (body.getDifficulty() != null) {
            StringBuilder difficultyStr = new StringBuilder();
            for (int i = 0; i < body.getDifficulty().size(); i++) {
                difficultyStr.append(body.getDifficulty().get(i).getName()).append("\n");
            }
            difficulty_type.setText(difficultyStr.toString());
        }

        // Uses the singular word only for exactly 1, e.g. 1 exercise vs 5 exercises; a count of 0
        // or less leaves the view untouched.
        if (body.getTotalExercises() > 0) {
            if (body.getTotalExercises() == 1) {
                exercise_count.setText(body.getTotalExercises() + " " + getResources().getString(R.string.exercise));
            } else {
                exercise_count.setText(body.getTotalExercises() + " " + getResources().getString(R.string.exercises));
            }
        }

        // Same rule for sets: 1 set, 3 sets, and 0 or less changes nothing.
        if (body.getTotalSets() > 0) {
            if (body.getTotalSets() == 1) {
                sets_count.setText(body.getTotalSets() + " " + getResources().getString(R.string.set));
            } else {
                sets_count.setText(body.getTotalSets() + " " + getResources().getString(R.string.sets));
            }
        }
    }

    /**
     * Subscription prompt for a premium workout opened from a shared link. It cannot be dismissed
     * by back or an outside tap, and only Cancel closes the screen.
     */
    private void openSuscribePopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.subscribe_text)
                .setPositiveButton(R.string.subscribe, new DialogInterface.OnClickListener() {
                    // An AlertDialog button closes its dialog on its own, so Subscribe just
                    // dismisses it and the user stays on this screen.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        builder.show();
    }

    /**
     * Handles the end of a save started by the download action or the popup menu. It unlocks the
     * screen, marks the workout saved, and queues image downloads for its exercises. onStart also
     * calls it directly to replay a save that finished while stopped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared, not the workout id, so any WORKOUT_DETAIL_SAVED broadcast
            // received here counts as this workout's save.
            if (intent.getAction().equals(IntentFilters.WORKOUT_DETAIL_SAVED)) {
                Logger.d("onRecieve", "success");
                iv_loading.setVisibility(View.GONE);
                isSaved = true;
                // menu can still be null if the save ends before the options menu is created; the
                // icon then comes from onCreateOptionsMenu.
                if (menu != null) {
                    menu.getItem(1).setIcon(ContextCompat.getDrawable(WorkoutDetailActivity.this, R.drawable.delete_icon));
                }
                CommonUtils.showSnackBarForCoordinatorLayout(WorkoutDetailActivity.this, getString(R.string.snack_workout_saved), getResources().getColor(R.color.green), getResources().getColor(R.color.white));
                // Undoes the not-touchable flag set by the download action.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // Fetch the exercise images and save them
                RealmResults<WorkoutDetailResponse> realmResults = realm.where(WorkoutDetailResponse.class).equalTo("id", workoutId).findAll();

                // Reads the stored copy the service wrote, and starts an image save for each
                // exercise with a positive id. Null entries and ids of 0 or less are skipped.
                if (realmResults.isValid() && realmResults.size() > 0) {
                    if (realmResults.get(0) != null && realmResults.get(0).getExerciseList() != null) {
                        long exerciseId;
                        for (int i = 0; i < realmResults.get(0).getExerciseList().size(); i++) {
                            if (realmResults.get(0).getExerciseList().get(i) != null && realmResults.get(0).getExerciseList().get(i).getId() > 0) {
                                exerciseId = realmResults.get(0).getExerciseList().get(i).getId();
                                FetchAndSaveExerciseService.Companion.saveExerciseImages(WorkoutDetailActivity.this, exerciseId);
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onStart() {
        // Receiver registration is paired with the unregister in onStop, so broadcasts arrive only
        // while the screen is started.
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentFilters.WORKOUT_DETAIL_SAVED);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        // A download that finished while the screen was stopped was broadcast to no receiver, so
        // a frozen screen whose workout is now stored is finished here as the receiver would.
        if (!isSaved && (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0
                && isWorkoutSaved()) {
            // Replays the success path with a synthetic intent. isSaved being false and the flag
            // being set mean a save was still pending when the screen stopped.
            receiver.onReceive(this, new Intent(IntentFilters.WORKOUT_DETAIL_SAVED));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this, broadcasts are missed until onStart, which is why onStart re-checks the
        // stored state.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * To fetch the workout detail from Local Storage in case of internet unavailability.
     */

    private void fetchWorkoutDetailOffline() {
        // Realm may have been closed since onCreate, e.g. when reloading after an edit, so it is
        // reopened before the query.
        iv_loading.setVisibility(View.VISIBLE);
        if (realm == null || realm.isClosed())
            realm = Realm.getDefaultInstance();
        // Takes the first stored row with this id. A missing or invalid row closes this screen and
        // opens the no-internet screen instead.
        WorkoutDetailResponse workoutDetailResponse = realm.where(WorkoutDetailResponse.class).equalTo("id", workoutId).findFirst();
        if (workoutDetailResponse != null && workoutDetailResponse.isValid()) {
            workoutNameToShare = workoutDetailResponse.getName();
            workoutRestTime = workoutDetailResponse.getRest();
            setData(workoutDetailResponse);
        } else {
            finish();
            startNoInternetActivity();
        }
    }

    /**
     * Request code for the edit screen started from the popup menu; onActivityResult matches on
     * it.
     */
    int REQUEST_FOR_EDIT_EXERCISE_FROM_DETAIL = 1000;
    /**
     * Request code for the full-screen ad shown before starting a workout.
     */
    int REQUEST_FOR_SHOW_AD = 2000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful edit, reloads the workout. Online, the activity is restarted with its
        // own intent, so onCreate fetches fresh data; offline, the stored copy is read again.
        if (requestCode == REQUEST_FOR_EDIT_EXERCISE_FROM_DETAIL && resultCode == RESULT_OK) {
            // refetch detail
            if (networkMonitor.isConnected()) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                // Runs on the instance that is already finishing, and the restarted instance
                // fetches again in its own onCreate.
                getData(workoutId);
            } else {
                fetchWorkoutDetailOffline();
            }

        }
        // The ad screen returned OK, so the workout starts with the same extras as the subscriber
        // path in onCreate.
        if (requestCode == REQUEST_FOR_SHOW_AD && resultCode == RESULT_OK) {
            Intent intent = new Intent(WorkoutDetailActivity.this, WorkoutExerciseListActivity.class);
            intent.putExtra("extra_workout_id", workoutId);
            intent.putExtra("extra_workout_rest_time", workoutRestTime);
            intent.putExtra("extra_workout_name", workOutTitle);
            startActivity(intent);
        }
    }
}
