/*
 * Shows a pageable list of workouts, fetched from the server while online and read from the local
 * Realm store of saved workouts when offline or when the saved radio choice is set. Filter ids,
 * search text, sort choice and a radio choice arrive as fragment arguments; onCreate parses them
 * into arrays and a filter count, and onCreateView uses these to pick the first load and show the
 * filter bar. Every load path writes into the one workoutArrayList that the adapter also holds,
 * notifies the adapter, and shows a no-result view when the list ends up empty. Row option menus
 * save, unsave, edit, delete or share a workout; saving runs through a service whose WORKOUT_SAVED
 * broadcast marks the row saved. The host must be a MainActivity that implements
 * OnWorkoutListFragmentInteractionListener, since its network monitor, API interface, token and
 * premium flags are used throughout.
 */
package com.obvizo.musclematics.ui.workouts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.obvizo.musclematics.GlideApp;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.data.network.LiveNetworkMonitor;
import com.obvizo.musclematics.listeners.EndlessRecyclerViewScrollListener;
import com.obvizo.musclematics.rest.model.BaseResponse;
import com.obvizo.musclematics.rest.model.BlankResponse;
import com.obvizo.musclematics.rest.model.ExerciseDetailResponse;
import com.obvizo.musclematics.rest.model.ExerciseRequest;
import com.obvizo.musclematics.rest.model.IdName;
import com.obvizo.musclematics.rest.model.WorkoutDetailResponse;
import com.obvizo.musclematics.rest.model.WorkoutList;
import com.obvizo.musclematics.service.FetchAndSaveExerciseService;
import com.obvizo.musclematics.service.FetchAndSaveWorkoutService;
import com.obvizo.musclematics.ui.createandeditworkout.CreateWorkoutActivity;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.ui.signup.SignUpActivity;
import com.obvizo.musclematics.utils.CommonUtils;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.IntentFilters;
import com.obvizo.musclematics.utils.Logger;
import com.obvizo.musclematics.utils.SharedPreferenceManager;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of workouts.
 * Activities containing this fragment MUST implement the
 * OnWorkoutListFragmentInteractionListener interface.
 */
public class WorkoutFragment extends Fragment implements WorkoutRecyclerViewAdapter.OnOptionClick, WorkoutRecyclerViewAdapter.OnWorkoutClick {

    /**
     * Argument keys under which newInstance stores the values that onCreate reads back; both
     * methods must use the same key for each value.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_FILTER_ID = "filter_id";
    private static final String ARG_SEARCH_TEXT = "search_text";
    private static final String ARG_FILTER_TYPE = "arg_filter_type";
    private static final String ARG_RADIO_TYPE = "arg_radio_type";
    private static final String ARG_FILTER_CATEGORIES = "arg_filter_categories";
    private static final String ARG_FILTER_EQUIPMENTS = "arg_filter_equipments";
    private static final String ARG_FILTER_DIFFICULTIES = "arg_filter_difficulties";
    private static final String ARG_FILTER_MUSCLEGROUPS = "arg_filter_musclegroups";

    /**
     * Menu type tags passed to initiatePopup: ADDBY_ME picks the edit/delete/share menu, any other
     * non-null tag such as SAVED picks the unsave menu, and null picks the save menu.
     */
    private static final String SAVED = "saved";
    private static final String ADDBY_ME = "addby_me";

    /**
     * Paging values sent with every server request: a fresh load or refresh starts at offset 0,
     * and each request asks for at most 10 workouts.
     */
    private static final int INITIAL_OFFSET = 0;
    private static final int LIMIT = 10;

    /**
     * Holds only the most recent subscription from fetchWorkout or deleteWorkoutApi; each new call
     * replaces it, and onDestroyView disposes whatever it holds at that moment.
     */
    private Disposable disposable;
    /**
     * Set to the MainActivity in onAttach; each server load started from this fragment is paired
     * with a call to it.
     */
    OnFilterClick onFilterClick;

    private OnWorkoutListFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * filterAvailable is true when any filter id list or the radio choice was passed in (see
     * setIdForFilters); fetchSavedWorkouts and filterWorkoutOfflineExact also rewrite it.
     * filterCheck is the starting state of the filter switch, taken from the arguments.
     */
    Boolean filterAvailable = false;
    Boolean filterCheck = false;
    private WorkoutRecyclerViewAdapter workoutRecyclerViewAdapter;
    private int mFilterId;
    private String mSearchText;
    /**
     * Backing list shared with workoutRecyclerViewAdapter. It is only cleared and refilled in
     * place, never reassigned, so the adapter keeps seeing the same list after each notify call.
     */
    private ArrayList<WorkoutList> workoutArrayList;
    ProgressBar iv_loading;
    LinearLayout no_result;
    ImageView no_result_image;
    TextView no_result_text;

    private MainActivity activity;
    private Switch switchFilterWorkout;
    TextView filterbartext;

    RelativeLayout filterbar;

    /**
     * Number of selected filter values, summed by setIdForFilters over all four id lists plus one
     * for a radio choice; onCreateView shows it in the filter bar text.
     */
    private int totalFilterCount;
    /**
     * Comma-separated id strings as received in the arguments; fetchWorkout sends them unchanged
     * in server requests. onCreate overwrites them with null when the matching argument key is
     * absent.
     */
    private String categoriesFilterId = "";
    private String equipmentsFilterId = "";
    private String difficultiesFilterId = "";
    private String muscleGroupsFilterId = "";
    private String radioCheck = "";

    /**
     * Integer forms of the comma strings, used by the Realm filter query. Each stays null when its
     * string was null or empty, and a null array means that filter is not in use.
     */
    private Integer[] categoriesFilterIdArray;
    private Integer[] equipmentsFilterIdArray;
    private Integer[] difficultiesFilterIdArray;
    private Integer[] muscleGroupsFilterIdArray;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public WorkoutFragment() {
    }

    /**
     * Puts every list setting into the arguments so they survive recreation by the fragment
     * manager. filterId chooses the sort order (only values above zero are sent as sortBy), check
     * sets the filter switch, and radioCheck is compared with the created and saved workout
     * strings, an empty value meaning no radio choice.
     */
    public static WorkoutFragment newInstance(String categories, String equipments, String difficulties, String muscleGroups, int filterId, String searchText, Boolean check, String radioCheck) {
        WorkoutFragment fragment = new WorkoutFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FILTER_ID, filterId);
        args.putString(ARG_SEARCH_TEXT, searchText);
        args.putString(ARG_FILTER_CATEGORIES, categories);
        args.putString(ARG_FILTER_EQUIPMENTS, equipments);
        args.putString(ARG_FILTER_DIFFICULTIES, difficulties);
        args.putString(ARG_FILTER_MUSCLEGROUPS, muscleGroups);
        args.putBoolean(ARG_FILTER_TYPE, check);
        args.putString(ARG_RADIO_TYPE, radioCheck);
        fragment.setArguments(args);
        return fragment;
    }

    boolean workoutCallbackReceived;

    /**
     * Opened in onCreateView and closed in onDestroyView; helpers that find it closed open the
     * default instance again.
     */
    Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before argument parsing so that every later path has a list to clear, even when
        // no arguments were given.
        workoutArrayList = new ArrayList<>();
        // Without arguments the filter strings stay empty, radioCheck stays empty and
        // filterAvailable stays false, so onCreateView takes the plain server-list path.
        if (getArguments() != null) {
            mFilterId = getArguments().getInt(ARG_FILTER_ID, 0);
            mSearchText = getArguments().getString(ARG_SEARCH_TEXT, "");
            categoriesFilterId = getArguments().getString(ARG_FILTER_CATEGORIES);
            equipmentsFilterId = getArguments().getString(ARG_FILTER_EQUIPMENTS);
            difficultiesFilterId = getArguments().getString(ARG_FILTER_DIFFICULTIES);
            muscleGroupsFilterId = getArguments().getString(ARG_FILTER_MUSCLEGROUPS);
            filterCheck = getArguments().getBoolean(ARG_FILTER_TYPE);
            radioCheck = getArguments().getString(ARG_RADIO_TYPE);
            // Must run after the strings above are read, because it parses them into arrays and
            // counts them.
            setIdForFilters();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout, container, false);

        mRecyclerView = view.findViewById(R.id.list);
        swipeRefreshLayout = view.findViewById(R.id.refresh);
        switchFilterWorkout = view.findViewById(R.id.switchFilterWorkout);
        filterbartext = view.findViewById(R.id.filterbartext);
        filterbar = view.findViewById(R.id.filter_bar);

        // The filter bar text uses the count from setIdForFilters: for example categories "3,7"
        // plus a radio choice give 3 and the plural string, while a count of exactly 1 uses the
        // singular string.
        if(filterAvailable){
            switchFilterWorkout.setChecked(filterCheck);
            if(totalFilterCount == 1){
                filterbartext.setText(String.valueOf(totalFilterCount) + " " + getString(R.string.filter_selected));
            } else {
                filterbartext.setText(String.valueOf(totalFilterCount) + " " + getString(R.string.filters_selected));
            }
        }

        // Toggling the switch reloads from offset 0: on sends exact=false and reports true to
        // onFilterClick, off sends exact=true and reports false. Offline, a toggle changes only
        // the switch itself and loads nothing.
        switchFilterWorkout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(activity.networkMonitor.isConnected()) {
                    if (isChecked) {
                        workoutArrayList.clear();
                        fetchWorkout(false, INITIAL_OFFSET, false);
                        onFilterClick.onClick(true);
                    } else {
                        workoutArrayList.clear();
                        fetchWorkout(false, INITIAL_OFFSET, true);
                        onFilterClick.onClick(false);
                    }
                }
            }
        });

        iv_loading = view.findViewById(R.id.iv_loading);
        iv_loading.setVisibility(View.GONE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IntentFilters.WORKOUT_SAVED);
        // Registered on the activity's local broadcast manager and unregistered in onDetach; it
        // receives the WORKOUT_SAVED broadcast that follows a save started from a row menu.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);

        // Realm lookups on this thread, such as isWorkoutSaved while server results are added, go
        // through this instance.
        realm = Realm.getDefaultInstance();

        no_result = view.findViewById(R.id.no_result);
        no_result.setVisibility(View.GONE);
        no_result_image = view.findViewById(R.id.no_result_image);
        no_result_text = view.findViewById(R.id.no_result_text);

        // Set the adapter
        Context context = view.getContext();
        // Cleared here because the adapter built below is handed this same list, and a recreated
        // view must not show rows kept from an earlier view.
        workoutArrayList.clear();
        linearLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the interaction listener for row taps, this fragment for option clicks,
        // and the premium flag as read at view creation.
        workoutRecyclerViewAdapter = new WorkoutRecyclerViewAdapter(workoutArrayList, mListener, this,
                activity.isPremium);
        mRecyclerView.setAdapter(workoutRecyclerViewAdapter);
        // Paging runs only while online. With filters, it runs only when the radio choice is empty
        // or the created one, with exact following the switch as in the toggle listener; without
        // filters it always sends exact=false. A saved radio choice gets no paging, since that
        // list comes whole from Realm. The offset comes from EndlessRecyclerViewScrollListener and
        // is sent with LIMIT.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int offset) {
                if(activity.networkMonitor.isConnected()) {
                    if (filterAvailable) {
                        if(radioCheck.isEmpty() || radioCheck.equals(getString(R.string.createdworkout))) {
                            if (switchFilterWorkout.isChecked()) {
                                fetchWorkout(false, offset, false);
                                onFilterClick.onClick(true);
                            } else {
                                fetchWorkout(false, offset, true);
                                onFilterClick.onClick(false);
                            }
                        }
                    } else {
                        fetchWorkout(false, offset, false);
                        onFilterClick.onClick(true);
                    }
                }
            }
        });

        // Hides the soft keyboard whenever the list is flung; returning false lets RecyclerView
        // handle the fling as usual.
        mRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                CommonUtils.hideKeyboard(activity);
                return false;
            }
        });

        // First load. Online with the saved radio choice: logged-in users get the Realm list,
        // guests get nothing, and the filter bar is hidden. Online with an empty or created radio
        // choice: the bar is shown and the server list is fetched with exact following the switch.
        // Online without filters: the server list with exact=false. Offline: the bar is hidden,
        // logged-in users get the Realm saved list and guests only see the loading indicator.
        if (activity.networkMonitor.isConnected()) {
            if (filterAvailable) {
                if(!radioCheck.isEmpty() && !radioCheck.equals(getString(R.string.createdworkout))){
                    if (radioCheck.equals(getString(R.string.savedworkout))) {
                        if (!activity.isGuestUser) {
                            fetchSavedWorkouts();
                        }
                        filterbar.setVisibility(View.GONE);
                    }
                } else {
                    filterbar.setVisibility(View.VISIBLE);
                    if (switchFilterWorkout.isChecked()) {
                        fetchWorkout(false, INITIAL_OFFSET, false);
                        onFilterClick.onClick(true);
                    } else {
                        fetchWorkout(false, INITIAL_OFFSET, true);
                        onFilterClick.onClick(false);
                    }
                }
            } else {
                fetchWorkout(false, INITIAL_OFFSET, false);
                filterbar.setVisibility(View.GONE);
                onFilterClick.onClick(false);
            }
        } else {
            filterbar.setVisibility(View.GONE);
            if (!activity.isGuestUser) {
                fetchSavedWorkouts();
            } else {
                iv_loading.setVisibility(View.VISIBLE);
            }
        }

        // Pull to refresh blocks touches on the whole window and waits 2000 ms before acting.
        // Touches come back through fetchWorkout's onComplete or onError when the refresh fetch
        // ends, or directly in this block on the saved-list and offline paths.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Disabling touch event
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Handler() binds to the looper of the thread running onRefresh, the main thread,
                // so the delayed block can touch views.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(activity.networkMonitor.isConnected()) {
                            // This listener repeats the paging rules of the one added in
                            // onCreateView, and replaces it.
                            mRecyclerView.clearOnScrollListeners();
                            mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                                @Override
                                public void onLoadMore(int page, int offset) {
                                    if(activity.networkMonitor.isConnected()) {
                                        if (filterAvailable) {
                                            if(radioCheck.isEmpty() || radioCheck.equals(getString(R.string.createdworkout))) {
                                                if (switchFilterWorkout.isChecked()) {
                                                    fetchWorkout(false, offset, false);
                                                    onFilterClick.onClick(true);
                                                } else {
                                                    fetchWorkout(false, offset, true);
                                                    onFilterClick.onClick(false);
                                                }
                                            }
                                        } else {
                                            fetchWorkout(false, offset, false);
                                            onFilterClick.onClick(true);
                                        }
                                    }
                                }
                            });
                            // Same branching as the first load, but with swipedForRefresh=true so
                            // fetchWorkout replaces the list when the response arrives and ends
                            // the refresh spinner. The saved-list case does not reload from Realm;
                            // it only ends the refresh and hides the filter bar.
                            if (filterAvailable) {
                                if(!radioCheck.isEmpty() && !radioCheck.equals(getString(R.string.createdworkout))){
                                    if (radioCheck.equals(getString(R.string.savedworkout))) {
                                        swipeRefreshLayout.setRefreshing(false);
                                        // Enabling touch events again for view
                                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        filterbar.setVisibility(View.GONE);
                                    }
                                } else {
                                    workoutArrayList.clear();
                                    if (switchFilterWorkout.isChecked()) {
                                        fetchWorkout(true, INITIAL_OFFSET, false);
                                        onFilterClick.onClick(true);
                                    } else {
                                        fetchWorkout(true, INITIAL_OFFSET, true);
                                        onFilterClick.onClick(false);
                                    }
                                }
                            } else {
                                workoutArrayList.clear();
                                fetchWorkout(true, INITIAL_OFFSET, false);
                                onFilterClick.onClick(true);
                            }
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            // Enabling touch events again for view
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                    }
                }, 2000);
            }
        });
        return view;
    }

    /**
     * Requests one page of workouts from the server and appends it to the shared list.
     * swipedForRefresh makes the response replace the list and keeps the inline loader hidden,
     * since the refresh spinner is already showing; offset is where the page starts; exact is
     * passed to the server unchanged. The request also carries the fragment's filter strings,
     * language, sort id and search text.
     */
    private void fetchWorkout(final boolean swipedForRefresh, int offset, boolean exact) {
        if (swipedForRefresh) {
            iv_loading.setVisibility(View.GONE);
        } else {
            iv_loading.setVisibility(View.VISIBLE);
        }
        DisposableObserver<BaseResponse<List<WorkoutList>>> disposableObserver = new DisposableObserver<BaseResponse<List<WorkoutList>>>() {
            @Override
            public void onNext(BaseResponse<List<WorkoutList>> response) {
                // A null response or null data leaves the list and the no-result view untouched.
                if (response != null) {
                    if (response.getData() != null) {
                        // On refresh the old rows are dropped only once the new page has arrived,
                        // so paging otherwise appends to what is shown.
                        if (swipedForRefresh) {
                            workoutArrayList.clear();
                        }
                        for (WorkoutList workoutList : response.getData()) {

                            // Save state comes from the local Realm copy, not from the server: a
                            // workout stored with isSaved true shows as saved, anything missing or
                            // unsaved as not saved.
                            boolean isSaved = isWorkoutSaved(workoutList.getId());
                            if (isSaved)
                                workoutList.setSaveType(Constants.IS_SAVED);
                            else workoutList.setSaveType(Constants.IS_NOT_SAVED);
                            workoutArrayList.add(workoutList);
                        }

                        workoutRecyclerViewAdapter.notifyDataSetChanged();
                        iv_loading.setVisibility(View.GONE);
                        // For an empty list the no-result view uses the search image and text when
                        // a search string is set, otherwise the generic no-workout ones. The same
                        // choice is made in deleteWorkoutApi, fetchandDeleteWorkout and
                        // fetchSavedWorkouts.
                        if (!workoutArrayList.isEmpty()) {
                            no_result.setVisibility(View.GONE);
                        } else {
                            no_result.setVisibility(View.VISIBLE);
                            if (mSearchText != null && !mSearchText.isEmpty()) {
                                no_result_text.setText(R.string.no_result_found);
                                GlideApp.with(activity).asDrawable().load(R.drawable.search_no_result).into(no_result_image);
                            } else {
                                no_result_text.setText(R.string.no_workout_found);
                                GlideApp.with(activity).asDrawable().load(R.drawable.no_data).into(no_result_image);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (swipedForRefresh) {
                    // Enabling touch events again for view
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
                iv_loading.setVisibility(View.GONE);
                CommonUtils.showSnackBar(activity, activity.getString(R.string.snack_network_unavailable), activity.getResources().getColor(R.color.red), activity.getResources().getColor(R.color.white));
            }

            @Override
            public void onComplete() {
                if (swipedForRefresh) {
                    // Enabling touch events again for view
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        };
        ExerciseRequest request = new ExerciseRequest();
        request.setCategoryIds(categoriesFilterId);
        request.setDifficultyIds(difficultiesFilterId);
        request.setEquipmentIds(equipmentsFilterId);
        request.setMuscleGroupIds(muscleGroupsFilterId);
        request.setLanguageId(activity.languageId);
        request.setExact(exact);
        // createdByMe is set only for the created-workout radio choice; the four filter id strings
        // are set even when null or empty.
        if(!radioCheck.isEmpty() && radioCheck.equals(getString(R.string.createdworkout))) {
            request.setCreatedByMe(true);
        }
        // Sort ids of zero or below are not sent, so the server uses its default order.
        if (mFilterId > 0) {
            request.setSortBy(mFilterId);
        }
        if (mSearchText != null && !mSearchText.isEmpty()) {
            request.setName(mSearchText);
        }
        request.setLimit(LIMIT);
        request.setOffset(offset);
        // The request is turned into JSON here only for the debug log; the API call below is given
        // the request object itself.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<ExerciseRequest> jsonAdapter = moshi.adapter(ExerciseRequest.class);
        Logger.d("WorkoutFragment", "request:" + jsonAdapter.toJson(request));

        // Network work runs on the io scheduler and the observer runs on the main thread, so its
        // callbacks can touch views and the shared list directly.
        disposable = activity.mApiInterface.getWorkoutList(activity.getAccessToken(), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(disposableObserver);

    }

    /**
     * activity and onFilterClick are set only when the host is a MainActivity; the listener check
     * is separate and throws a RuntimeException for a host that does not implement the listener
     * interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
            onFilterClick = activity;
        }
        if (context instanceof OnWorkoutListFragmentInteractionListener) {
            mListener = (OnWorkoutListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Unregisters the receiver registered in onCreateView, through the activity field that
        // onAttach set.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnWorkoutListFragmentInteractionListener {
        void onListFragmentInteraction(WorkoutList item, int position);
    }

    /**
     * Returns the stored isSaved flag of the local copy with this id, opening the default Realm
     * again if it was closed. Returns false when no copy exists or the object is no longer valid.
     */
    private boolean isWorkoutSaved(long id) {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        WorkoutDetailResponse workout =
                realm.where(WorkoutDetailResponse.class).equalTo("id", id).findFirst();
        if (workout != null && workout.isValid()) {
            return workout.isSaved();
        } else return false;
    }

    /**
     * Implemented by MainActivity, which onAttach assigns. It receives true when the filter switch
     * is on, false when it is off, and also true on paging and refresh without filters, false on a
     * first load without filters.
     */
    public interface OnFilterClick {
        void onClick(Boolean filtered);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing the stored subscription keeps its observer from running against the views
        // being destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Closes the instance opened in onCreateView. isWorkoutSaved, fetchSavedWorkouts,
        // filterWorkoutOfflineExact and the save receiver reopen one when needed.
        realm.close();
    }

    /**
     * Picks the popup for a row's options button. For a logged-in user the checks run in order: a
     * premium workout for a non-premium user opens the subscribe dialog; the user's own workout
     * that is also saved locally gets the edit/delete/share menu; a row marked IS_SAVED gets the
     * unsave menu; anything else gets the save menu. Guests and a null user type always get the
     * save menu.
     */
    @Override
    public void onClick(View view, int position, WorkoutList workoutList) {
        Constants.LoginType type = activity.getUserType();
        if (type != null) {
            if (type == Constants.LoginType.LOGIN_USER) {
                // The logged-in user's id from the login shared preferences, -1 when none is
                // stored; it is compared with the workout's addBy.
                long id = SharedPreferenceManager.getSharedPreference(getActivity(), Constants.LOGINDETAIL).getLong(getResources().getString(R.string.shared_id), -1);
                if(workoutList.isPremium() && !activity.isPremium){
                    openSuscribePopUp();
                } else if (workoutList.getAddBy() == id && isWorkoutSaved(workoutList.getId())) {
                    initiatePopup(view, position, workoutList, ADDBY_ME);
                } else if (workoutList.getSaveType() == Constants.IS_SAVED) {
                    initiatePopup(view, position, workoutList, SAVED);
                } else {
                    initiatePopup(view, position, workoutList, null);
                }
            } else {
                initiatePopup(view, position, workoutList, null);
            }
        } else {
            initiatePopup(view, position, workoutList, null);
        }
    }

    /**
     * Offers the subscription screen; the cancel button only closes the dialog.
     */
    private void openSuscribePopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.subscribe_text)
                .setPositiveButton(R.string.subscribe, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.openSubscriptionActivity();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Builds and shows a row popup. The click listeners capture position and list and use them
     * when an item is chosen, so they still point at the row as it was when the menu opened.
     */
    private void initiatePopup(final View view, final int position, final WorkoutList list, String type) {
        PopupMenu popup = new PopupMenu(activity, view);
        if (type != null && type.equals(ADDBY_ME)) {
            popup.getMenuInflater().inflate(R.menu.addby_option_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.edit:
                            // Editing checks mobile data or Wi-Fi through LiveNetworkMonitor
                            // instead of the activity's network monitor, then opens
                            // CreateWorkoutActivity with the edit flag and the workout id.
                            if (!LiveNetworkMonitor.isConnectedMobile(activity) && !LiveNetworkMonitor.isConnectedWifi(activity)) {
                                String network = getString(R.string.snack_network_unavailable);
                                CommonUtils.showSnackBar(getActivity(), network, getActivity().getResources().getColor(R.color.red), getActivity().getResources().getColor(R.color.white));
                            } else {
                                Intent i = new Intent(activity, CreateWorkoutActivity.class);
                                i.putExtra(Constants.EDIT_WORKOUT, true);
                                i.putExtra(Constants.WORKOUTID, list.getId());
                                startActivity(i);
                            }
                            break;
                        case R.id.delete:
                            // Online delete starts the server call and the local Realm delete
                            // together; the local copy is removed whatever the server answers,
                            // while the row leaves the list only when the server reports success.
                            if (activity.networkMonitor.isConnected()) {
                                deleteWorkoutApi(position, list);
                                deleteFromDatabase(list.getId());
                            } else {
                                // Snackbar
                                String network = getString(R.string.snack_network_unavailable);
                                CommonUtils.showSnackBar(getActivity(), network, getActivity().getResources().getColor(R.color.red), getActivity().getResources().getColor(R.color.white));
                            }
                            break;

                        case R.id.share:
                            if (activity.networkMonitor.isConnected()) {
                                // Sharing builds a link with CommonUtils.createDynamicUrl from the
                                // workout id and name, and needs a connection.
                                CommonUtils.createDynamicUrl(getActivity(), list.getId(), list.getName(), Constants.FIREBASE_WORKOUT_URL, "");
                            } else {
                                // Snackbar
                                String network = getString(R.string.snack_network_unavailable);
                                CommonUtils.showSnackBar(getActivity(), network, getActivity().getResources().getColor(R.color.red), getActivity().getResources().getColor(R.color.white));
                            }
                            break;

                    }
                    return true;
                }
            });
        } else {
            // A new popup replaces the one created above, anchored to the same view, before the
            // save or unsave menu is inflated into it.
            popup = new PopupMenu(activity, view);
            if (type != null) {
                popup.getMenuInflater().inflate(R.menu.unsave_menu, popup.getMenu());
            } else {
                popup.getMenuInflater().inflate(R.menu.save_popup_menu, popup.getMenu());
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {

                        case R.id.share:
                            if (activity.networkMonitor.isConnected()) {
                                CommonUtils.createDynamicUrl(getActivity(), list.getId(), list.getName(), Constants.FIREBASE_WORKOUT_URL, "");
                            } else {
                                // Snackbar
                                String network = getString(R.string.snack_network_unavailable);
                                CommonUtils.showSnackBar(getActivity(), network, getActivity().getResources().getColor(R.color.red), getActivity().getResources().getColor(R.color.white));
                            }
                            break;
                        case R.id.unsave: {
                            Constants.LoginType userType = activity.getUserType();
                            if (userType != null && userType == Constants.LoginType.LOGIN_USER) {
                                // The row shows as unsaved at once, then its local copy is
                                // deleted; fetchandDeleteWorkout updates the row again when that
                                // delete commits.
                                list.setSaveType(Constants.IS_NOT_SAVED);
                                workoutArrayList.set(position, list);
                                workoutRecyclerViewAdapter.notifyItemChanged(position);
                                fetchandDeleteWorkout(list.getId(), position);
                            } else activity.showPopup(getString(R.string.guest_user_subscription_popup), getString(R.string.sign_up), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, SignUpActivity.class);
                                    intent.putExtra(Constants.screenDirectionSignupOrSignIn, 1);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    activity.finish();
                                }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            break;
                        }
                        case R.id.save: {
                            Constants.LoginType userType = activity.getUserType();
                            if (userType != null && userType == Constants.LoginType.LOGIN_USER) {

                                // The row shows IS_SAVING and pull-to-refresh is switched off, so
                                // no refresh can rebuild the list before the service reports back.
                                // The WORKOUT_SAVED broadcast carries the same position back and
                                // switches refresh on again when that position is still in the
                                // list.
                                list.setSaveType(Constants.IS_SAVING);
                                workoutArrayList.set(position, list);
                                workoutRecyclerViewAdapter.notifyItemChanged(position);
                                disablePullToresfresh();
                                FetchAndSaveWorkoutService.Companion.fetchAndSaveWorkout(activity, list.getId(), position);
                            } else activity.showPopup(getString(R.string.guest_user_subscription_popup), getString(R.string.sign_up), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, SignUpActivity.class);
                                    intent.putExtra(Constants.screenDirectionSignupOrSignIn, 1);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    activity.finish();
                                }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            break;
                        }
                    }
                    return true;
                }
            });

        }
        popup.show();
    }

    /**
     * Deletes every local copy with this id in a background Realm transaction; its success
     * callback does nothing, so no list update waits on it.
     */
    private void deleteFromDatabase(final long id) {
        realm.executeTransactionAsync(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmResults<WorkoutDetailResponse> workout = realm.where(WorkoutDetailResponse.class).equalTo("id", id).findAll();
                        workout.deleteAllFromRealm();
                    }
                },
                new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                    }
                });
    }

    /**
     * Deletes the workout on the server. On success the row is removed and the rows after it are
     * rebound: with 5 rows and position 2, the list has 4 rows afterwards and rows 2 and 3 are
     * rebound. An error only hides the loader, with no message.
     */
    private void deleteWorkoutApi(final int position, WorkoutList list) {
        iv_loading.setVisibility(View.VISIBLE);
        DisposableObserver<BaseResponse<BlankResponse>> disposableObserver = new DisposableObserver<BaseResponse<BlankResponse>>() {
            @Override
            public void onNext(BaseResponse<BlankResponse> baseResponse) {
                if (baseResponse != null) {
                    if (baseResponse.isSuccess()) {
                        CommonUtils.showSnackBar(getActivity(), baseResponse.getMessage(), getActivity().getResources().getColor(R.color.green), getActivity().getResources().getColor(R.color.white));
                        workoutArrayList.remove(position);
                        workoutRecyclerViewAdapter.notifyItemRemoved(position);
                        workoutRecyclerViewAdapter.notifyItemRangeChanged(position, workoutArrayList.size() - position);
                        iv_loading.setVisibility(View.GONE);
                        if (!workoutArrayList.isEmpty()) {
                            no_result.setVisibility(View.GONE);
                        } else {
                            no_result.setVisibility(View.VISIBLE);
                            if (mSearchText != null && !mSearchText.isEmpty()) {
                                no_result_text.setText(R.string.no_result_found);
                                GlideApp.with(activity).asDrawable().load(R.drawable.search_no_result).into(no_result_image);
                            } else {
                                no_result_text.setText(R.string.no_workout_found);
                                GlideApp.with(activity).asDrawable().load(R.drawable.no_data).into(no_result_image);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                iv_loading.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {

            }
        };
        // This assignment replaces any list load still held in disposable.
        disposable = activity.mApiInterface.deleteWorkout(activity.getAccessToken(), list.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(disposableObserver);
    }

    /**
     * Removes the local saved copy in a background transaction, then updates the row in the
     * success callback on this thread. Offline the row is removed, since the offline list holds
     * only locally saved workouts; online it stays and is marked not saved.
     */
    private void fetchandDeleteWorkout(final Long id, final int position) {
        realm.executeTransactionAsync(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmResults<WorkoutDetailResponse> workoutList =
                                realm.where(WorkoutDetailResponse.class).equalTo("id", id).findAll();
                        if (workoutList != null && workoutList.size() > 0) {
                            workoutList.deleteAllFromRealm();
                        }
                    }
                },
                new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        if(!activity.networkMonitor.isConnected()){
                            workoutArrayList.remove(position);
                            workoutRecyclerViewAdapter.notifyItemRemoved(position);
                        } else {
                            WorkoutList workoutList = workoutArrayList.get(position);
                            if (workoutList != null) {
                                workoutList.setSaveType(Constants.IS_NOT_SAVED);
                                workoutArrayList.set(position, workoutList);
                                workoutRecyclerViewAdapter.notifyItemChanged(position);
                            }
                            if (!workoutArrayList.isEmpty()) {
                                no_result.setVisibility(View.GONE);
                            } else {
                                no_result.setVisibility(View.VISIBLE);
                                if (mSearchText != null && !mSearchText.isEmpty()) {
                                    no_result_text.setText(R.string.no_result_found);
                                    GlideApp.with(activity).asDrawable().load(R.drawable.search_no_result).into(no_result_image);
                                } else {
                                    no_result_text.setText(R.string.no_workout_found);
                                    GlideApp.with(activity).asDrawable().load(R.drawable.no_data).into(no_result_image);
                                }
                            }
                        }
                        // Checked again after either branch, because the offline branch may just
                        // have removed the last row.
                        if (workoutArrayList.size() < 1) {
                            no_result.setVisibility(View.VISIBLE);
                            if (mSearchText != null && !mSearchText.isEmpty()) {
                                no_result_text.setText(R.string.no_result_found);
                                GlideApp.with(activity).asDrawable().load(R.drawable.search_no_result).into(no_result_image);
                            } else {
                                no_result_text.setText(R.string.no_workout_found);
                                GlideApp.with(activity).asDrawable().load(R.drawable.no_data).into(no_result_image);
                            }
                        } else {
                            no_result.setVisibility(View.GONE);
                        }

                    }
                });
    }

    /**
     * Fills the shared list from the local Realm store instead of the server, with no paging. With
     * no filter arrays, no search text and no radio choice it reads every stored workout and
     * clears filterAvailable; otherwise it uses filterWorkoutOfflineExact and then sets
     * filterAvailable to true, overriding the value that method left.
     */
    private void fetchSavedWorkouts() {
        iv_loading.setVisibility(View.VISIBLE);
        workoutArrayList.clear();
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        RealmResults<WorkoutDetailResponse> workoutDetailResponses = null;
        if (muscleGroupsFilterIdArray == null && categoriesFilterIdArray == null && equipmentsFilterIdArray == null && difficultiesFilterIdArray == null && mSearchText.isEmpty() && radioCheck.isEmpty()) {
            workoutDetailResponses = realm.where(WorkoutDetailResponse.class).findAll();
            filterAvailable = false;
        } else {
            workoutDetailResponses = filterWorkoutOfflineExact();
            filterAvailable = true;
        }
        // Sorting follows mFilterId: A_TO_Z and Z_TO_A order by name, RECENT orders by addDate
        // newest first, and any other id keeps Realm's order.
        if (mFilterId == Constants.A_TO_Z && workoutDetailResponses != null && workoutDetailResponses.size() > 0) {
            workoutDetailResponses = workoutDetailResponses.where().sort("name", Sort.ASCENDING).findAll();
        }
        if (mFilterId == Constants.Z_TO_A && workoutDetailResponses != null && workoutDetailResponses.size() > 0) {
            workoutDetailResponses = workoutDetailResponses.where().sort("name", Sort.DESCENDING).findAll();
        }
        if (mFilterId == Constants.RECENT && workoutDetailResponses != null && workoutDetailResponses.size() > 0) {
            workoutDetailResponses = workoutDetailResponses.where().sort("addDate", Sort.DESCENDING).findAll();
        }
        // Each stored workout becomes a WorkoutList marked IS_SAVED, with one image entry per
        // exercise made from its thumbnail and id 0; a workout with three exercises gives three
        // images.
        if (workoutDetailResponses != null && workoutDetailResponses.size() > 0) {
            for (WorkoutDetailResponse workoutDetailResponse : workoutDetailResponses) {
                WorkoutList workoutList = new WorkoutList();
                workoutList.setId(workoutDetailResponse.getId());
                workoutList.setAddBy(workoutDetailResponse.getAddBy());
                workoutList.setName(workoutDetailResponse.getName());
                workoutList.setSaveType(Constants.IS_SAVED);
                RealmList<ExerciseDetailResponse> exerciselist = workoutDetailResponse.getExerciseList();
                List<IdName> imageList = new ArrayList<>();
                if (exerciselist != null && exerciselist.size() > 0) {
                    for (ExerciseDetailResponse exerciseDetailResponse : exerciselist) {
                        imageList.add(new IdName(0, exerciseDetailResponse.getThumbnail()));
                    }
                }
                workoutList.setImages(imageList);
                workoutList.setPremium(workoutDetailResponse.isPremium());
                workoutList.setTotalSets(workoutDetailResponse.getTotalSets());
                workoutArrayList.add(workoutList);
            }
        }

        workoutRecyclerViewAdapter.notifyDataSetChanged();
        if (!workoutArrayList.isEmpty()) {
            no_result.setVisibility(View.GONE);

        } else {
            no_result.setVisibility(View.VISIBLE);
            if (mSearchText != null && !mSearchText.isEmpty()) {
                no_result_text.setText(R.string.no_result_found);
                GlideApp.with(activity).asDrawable().load(R.drawable.search_no_result).into(no_result_image);
            } else {
                no_result_text.setText(R.string.no_workout_found);
                GlideApp.with(activity).asDrawable().load(R.drawable.no_data).into(no_result_image);
            }
        }
        iv_loading.setVisibility(View.GONE);
    }

    /**
     * Parses each comma-separated id string into its Integer array and adds the array length to
     * totalFilterCount; for example "3,7" gives [3, 7] and adds 2. Trailing commas are dropped by
     * split, so "3,7," gives the same, but every remaining piece must be a plain integer: " 7" or
     * an empty piece as in "3,,7" makes Integer.valueOf throw NumberFormatException.
     */
    private void setIdForFilters() {
        if(categoriesFilterId != null && !categoriesFilterId.equals("")) {
            String []strings = categoriesFilterId.split(",");
            if (strings != null && strings.length > 0) {
                categoriesFilterIdArray = new Integer[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    String number = strings[i];
                    categoriesFilterIdArray[i] = Integer.valueOf(number);
                }
            }
            if (categoriesFilterIdArray != null)
                totalFilterCount += categoriesFilterIdArray.length;
        }
        if(equipmentsFilterId != null && !equipmentsFilterId.equals("")) {
            String[] strings = equipmentsFilterId.split(",");
            if (strings != null && strings.length > 0) {
                equipmentsFilterIdArray = new Integer[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    String number = strings[i];
                    equipmentsFilterIdArray[i] = Integer.valueOf(number);
                }

            }
            if (equipmentsFilterIdArray != null)
                totalFilterCount += equipmentsFilterIdArray.length;
        }
        if(difficultiesFilterId != null && !difficultiesFilterId.equals("")) {
            String[] strings = difficultiesFilterId.split(",");
            if (strings != null && strings.length > 0) {
                difficultiesFilterIdArray = new Integer[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    String number = strings[i];
                    difficultiesFilterIdArray[i] = Integer.valueOf(number);
                }

            }
            if (difficultiesFilterIdArray != null)
                totalFilterCount += difficultiesFilterIdArray.length;
        }
        if(muscleGroupsFilterId != null && !muscleGroupsFilterId.equals("")) {
            String[] strings = muscleGroupsFilterId.split(",");
            if (strings != null && strings.length > 0) {
                muscleGroupsFilterIdArray = new Integer[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    String number = strings[i];
                    muscleGroupsFilterIdArray[i] = Integer.valueOf(number);
                }

            }
            if (muscleGroupsFilterIdArray != null)
                totalFilterCount += muscleGroupsFilterIdArray.length;
        }
        // A radio choice counts as one filter; radioCheck has to be non-null here, since it is
        // dereferenced.
        if (!radioCheck.isEmpty()) {
            totalFilterCount += 1;
        }
        // Search text plays no part here, so a search alone leaves filterAvailable false.
        if (muscleGroupsFilterIdArray == null && categoriesFilterIdArray == null && equipmentsFilterIdArray == null && difficultiesFilterIdArray == null && radioCheck.isEmpty()) {
            filterAvailable = false;
        } else {
            filterAvailable = true;
        }
    }

    /**
     * Builds the offline filter query over stored workouts. Each present id list adds an in()
     * clause on category.id, difficulty.id, equipment.id or bodyParts.id inside one group, joined
     * by or when a later list is also present. The group is then narrowed by isSaved for the saved
     * radio choice or by addBy equal to the stored user id for the created one, and by a
     * case-insensitive name match when a search string is set.
     */
    private RealmResults<WorkoutDetailResponse> filterWorkoutOfflineExact() {
        if (realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        RealmResults<WorkoutDetailResponse> list = realm.where(WorkoutDetailResponse.class).findAll();
        RealmQuery<WorkoutDetailResponse> query = realm.where(WorkoutDetailResponse.class);
        // When nothing is stored, no conditions are added and the unrestricted query returns the
        // empty result.
        if (list != null && list.size() > 0) {
            if (muscleGroupsFilterIdArray != null || categoriesFilterIdArray != null || equipmentsFilterIdArray != null || difficultiesFilterIdArray != null || !radioCheck.isEmpty()) {
                query = query.beginGroup();
            }
            if (categoriesFilterIdArray != null) {
                query = query.in("category.id", categoriesFilterIdArray);
                if (difficultiesFilterIdArray == null && equipmentsFilterIdArray == null && muscleGroupsFilterIdArray == null) {
                    query = query.and();
                } else query = query.or();
            }
            if (difficultiesFilterIdArray != null) {
                query = query.in("difficulty.id", difficultiesFilterIdArray);
                if (equipmentsFilterIdArray == null && muscleGroupsFilterIdArray == null) {
                    query = query.and();
                } else query = query.or();
            }
            if (equipmentsFilterIdArray != null) {
                query = query.in("equipment.id", equipmentsFilterIdArray);
                if (muscleGroupsFilterIdArray != null) {
                    query = query.or();
                } else query = query.and();
            }
            if (muscleGroupsFilterIdArray != null) {

                query = query.in("bodyParts.id", muscleGroupsFilterIdArray).and();
            }
            if (muscleGroupsFilterIdArray != null || categoriesFilterIdArray != null || equipmentsFilterIdArray != null || difficultiesFilterIdArray != null || !radioCheck.isEmpty()) {
                query = query.endGroup();
            }
            if(!radioCheck.isEmpty() && radioCheck.equals(getString(R.string.savedworkout))) {
                query = query.equalTo("isSaved",true);
            } else if (radioCheck.equals(getString(R.string.createdworkout))){
                query = query.equalTo("addBy", SharedPreferenceManager.getSharedPreference(getActivity(), Constants.LOGINDETAIL).getLong(getResources().getString(R.string.shared_id), -1));
            }
            if (mSearchText != null && !mSearchText.isEmpty()) {
                if (muscleGroupsFilterIdArray != null || categoriesFilterIdArray != null || equipmentsFilterIdArray != null || difficultiesFilterIdArray != null || !radioCheck.isEmpty()) {
                    query = query.and();
                }
                query = query.contains("name", mSearchText, Case.INSENSITIVE);
            }
        }
        RealmResults<WorkoutDetailResponse> workoutDetailResponses = query.findAll();
        if (workoutDetailResponses != null && workoutDetailResponses.size() > 0) {
            Logger.d("ExerciseFragment", "Offline Filter:" + workoutDetailResponses.toString());
        }
        // Filters count as available only when some exist and the network is connected; offline
        // this leaves filterAvailable false.
        if (muscleGroupsFilterIdArray == null && categoriesFilterIdArray == null && equipmentsFilterIdArray == null && difficultiesFilterIdArray == null && radioCheck.isEmpty()) {
            filterAvailable = false;
        } else {
            if (activity.networkMonitor.isConnected()) {
                filterAvailable = true;
            } else filterAvailable = false;
        }
        return workoutDetailResponses;
    }

    /**
     * Handles the WORKOUT_SAVED broadcast sent after a save finishes. The workout id defaults to
     * -1 and the position to 0 when the extras lack them.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentFilters.WORKOUT_SAVED)) {
                long workoutId = intent.getExtras().getLong(Constants.WORKOUTID, -1);
                int position = intent.getExtras().getInt(Constants.POSITION, 0);

                // The size check stops get from throwing when the list has shrunk since the save
                // began; only when the row exists is it marked saved and pull-to-refresh switched
                // on again.
                if (position < workoutArrayList.size()) {
                    WorkoutList workoutList = workoutArrayList.get(position);
                    if (workoutList != null) {
                        workoutList.setSaveType(Constants.IS_SAVED);
                        workoutArrayList.set(position, workoutList);
                        workoutRecyclerViewAdapter.notifyItemChanged(position);
                        enablePullToRefresh();
                    }
                }
                // This Realm lookup runs whether or not the row was found, so images are still
                // fetched for a workout that is no longer shown, and even after onDestroyView has
                // closed the Realm, which is then opened again.
                if (realm == null || realm.isClosed()) {
                    realm = Realm.getDefaultInstance();
                }
                RealmResults<WorkoutDetailResponse> workoutDetailResponses = realm.where(WorkoutDetailResponse.class)
                        .equalTo("id", workoutId).findAll();
                if(workoutDetailResponses != null && workoutDetailResponses.isValid() && workoutDetailResponses.size() > 0) {
                    if (workoutDetailResponses.get(0) != null && workoutDetailResponses.get(0).getExerciseList() != null) {
                        for (int i = 0; i < workoutDetailResponses.get(0).getExerciseList().size(); i++) {
                            // Image saving is started once for each stored exercise with a
                            // positive id.
                            if (workoutDetailResponses.get(0).getExerciseList().get(i) != null && workoutDetailResponses.get(0).getExerciseList().get(i).getId() > 0) {
                                long exerciseId = workoutDetailResponses.get(0).getExerciseList().get(i).getId();
                                FetchAndSaveExerciseService.Companion.saveExerciseImages(activity, exerciseId);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Sets a row's save state. Online, the row is marked saved or not saved and it and the rows
     * after it are rebound. Offline, an unsave removes the row, matching an offline list that
     * holds only saved workouts, while a save marks it saved. An empty list is left alone;
     * otherwise position must be below the list size, or ArrayList.get and remove throw
     * IndexOutOfBoundsException.
     */
    public void notifiyWorkoutUpdated(int position, boolean save) {
        if (workoutArrayList.size() > 0) {
            if (activity.networkMonitor.isConnected()) {
                WorkoutList workoutList = workoutArrayList.get(position);
                if (workoutList != null) {
                    if (save) {
                        workoutList.setSaveType(Constants.IS_SAVED);
                    } else workoutList.setSaveType(Constants.IS_NOT_SAVED);
                    workoutArrayList.set(position, workoutList);
                }
                workoutRecyclerViewAdapter.notifyItemChanged(position);
                workoutRecyclerViewAdapter.notifyItemRangeChanged(position, workoutArrayList.size());
            } else {
                if (!save) {
                    workoutArrayList.remove(position);
                    workoutRecyclerViewAdapter.notifyItemRemoved(position);
                } else {
                    WorkoutList workoutList = workoutArrayList.get(position);
                    if (workoutList != null) {
                        if (save) {
                            workoutList.setSaveType(Constants.IS_SAVED);
                        } else workoutList.setSaveType(Constants.IS_NOT_SAVED);
                        workoutArrayList.set(position, workoutList);
                    }
                    workoutRecyclerViewAdapter.notifyItemChanged(position);
                    workoutRecyclerViewAdapter.notifyItemRangeChanged(position, workoutArrayList.size());
                }
            }
        }
    }

    /**
     * Removes the row at position without updating the no-result view; position must be within the
     * list.
     */
    public void notifyListAfterDeltion(int position) {
        workoutArrayList.remove(position);
        workoutRecyclerViewAdapter.notifyItemRemoved(position);
    }

    @Override
    public void onWorkoutClick(WorkoutList workout, int position) {

    }

    /**
     * Used as a pair: saving switches refresh off in initiatePopup, and the WORKOUT_SAVED receiver
     * switches it back on through enablePullToRefresh.
     */
    private void disablePullToresfresh() {
        swipeRefreshLayout.setEnabled(false);
    }

    private void enablePullToRefresh() {
        swipeRefreshLayout.setEnabled(true);
    }

}
