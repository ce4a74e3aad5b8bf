/*
 * Shows a paged, filterable list of exercises. Pages come from the remote API when the network is
 * up, and from the local Realm store of saved exercises when offline or when the "saved" mode is
 * chosen. Filter ids, sort id, search text and mode arrive as fragment arguments: the raw
 * comma-separated id strings go into API requests, and parsed Integer arrays drive Realm queries.
 * A set of saved exercise ids, rebuilt from Realm, marks rows as saved and decides which popup
 * menu a row click opens. Save, unsave and delete actions change the shared row list in place and
 * notify the adapter. A local broadcast receiver finishes a save, and the Realm instance and
 * receiver live from onCreateView to onDestroyView.
 */
package com.obvizo.musclematics.ui.exercises;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvizo.musclematics.GlideApp;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.listeners.EndlessRecyclerViewScrollListener;
import com.obvizo.musclematics.rest.model.BaseResponse;
import com.obvizo.musclematics.rest.model.BlankResponse;
import com.obvizo.musclematics.rest.model.ExerciseDetailResponse;
import com.obvizo.musclematics.rest.model.ExerciseList;
import com.obvizo.musclematics.rest.model.ExerciseRequest;
import com.obvizo.musclematics.rest.model.WorkoutDetailResponse;
import com.obvizo.musclematics.service.FetchAndSaveExerciseService;
import com.obvizo.musclematics.ui.createExercise.CreateExercise;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.ui.signup.SignUpActivity;
import com.obvizo.musclematics.utils.CommonUtils;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.IntentFilters;
import com.obvizo.musclematics.utils.Logger;
import com.obvizo.musclematics.utils.SharedPreferenceManager;
import com.squareup.moshi.Moshi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

public class ExercisesFragment extends Fragment implements ExercisesRecyclerViewAdapter.OnOptionClick {

    /**
     * Bundle keys written by newInstance and read back in onCreate; a key changed in one place
     * must change in the other, or the value silently falls back to its default.
     */
    private static final String ARG_FILTER_ID = "filter_id";
    private static final String ARG_SEARCH_TEXT = "search_text";
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_FILTER_CATEGORIES = "arg_filter_categories";
    private static final String ARG_FILTER_EQUIPMENTS = "arg_filter_equipments";
    private static final String ARG_FILTER_DIFFICULTIES = "arg_filter_difficulties";
    private static final String ARG_FILTER_MUSCLEGROUPS = "arg_filter_musclegroups";
    private static final String ARG_RADIO_TYPE = "arg_radio_type";

    /**
     * Popup type markers for initiatePopup. ADDBY_ME selects the edit/share/delete menu, any other
     * non-null value selects the unsave menu, and null selects the save menu.
     */
    private static final String ADDBY_ME = "addby_me";
    private static final String SAVED = "saved";

    /**
     * Paging values for API requests: a first load or a refresh starts at offset 0, and each
     * request asks for at most 10 items.
     */
    private static final int INITIAL_OFFSET = 0;
    private static final int LIMIT = 10;

    private RecyclerView mRecyclerView;
    ProgressBar iv_loading;
    LinearLayout no_result;
    TextView no_result_text;
    ImageView no_result_image;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Mode chosen by the caller and compared with the savedworkout and createdworkout strings; an
     * empty value means the general list.
     */
    private String radioCheck = "";
    private LinearLayoutManager linearLayoutManager;
    private ExercisesRecyclerViewAdapter exercisesRecyclerViewAdapter;
    private Disposable disposable;
    /**
     * Backing list handed to the adapter by reference, so the adapter reads this same object.
     * After each add, remove, set or clear, an adapter notify call is needed before the rows
     * redraw. The list is created once in onCreate and only cleared afterwards, so it outlives any
     * single view.
     */
    private ArrayList<ExerciseList> exerciseArrayList;
    private MainActivity activity;
    Realm realm;
    /**
     * Sort choice. fetchExercise sends it to the API only when it is positive. fetchSavedExercises
     * compares it with Constants.A_TO_Z, Z_TO_A and RECENT to sort the Realm results.
     */
    private int mFilterId;
    private String mSearchText;
    /**
     * Comma-separated id strings as received, for example "3,7". They are sent unchanged in API
     * requests, and setIdForFilters parses them into the arrays below for offline queries.
     */
    private String categoriesFilterId = "";
    private String equipmentsFilterId = "";
    private String difficultiesFilterId = "";
    private String muscleGroupsFilterId = "";

    /**
     * Parsed filter ids. Null means no filter on that field, so filterExerciseOfflineExact adds no
     * in() clause for it, and fetchSavedExercises treats it as inactive.
     */
    private Integer[] categoriesFilterIdArray;
    private Integer[] equipmentsFilterIdArray;
    private Integer[] difficultiesFilterIdArray;
    private Integer[] muscleGroupsFilterIdArray;
    /**
     * Ids of exercises stored as saved in Realm; it is also passed to the adapter.
     * getAllSavedExercises assigns a new set each time it runs, while fetchSavedExercises clears
     * and refills the current set in place.
     */
    Set<Long> savedId;
    private OnExerciseListFragmentInteractionListener mListener;
    /**
     * Set to true when a save broadcast arrives and to false when fetchandDeleteExercise deletes
     * the stored record.
     */
    boolean isSaved;


    /**
     * Receives the local EXERCISE_SAVED broadcast. It is registered in onCreateView and
     * unregistered in onDestroyView, so it only acts while a view exists.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentFilters.EXERCISE_SAVED)) {
                Logger.d("onRecieve", "success");
                isSaved = true;
                // Rebuilds savedId from Realm first, so that later row clicks already see the new
                // saved state.
                getAllSavedExercises();
                long exerciseId = intent.getExtras().getLong(Constants.EXERCISE_ID, -1);
                // The position defaults to 0 when the extra is missing. The bounds check below
                // skips the row update if the list has changed since the save started; for
                // example, a position of 5 with only 3 rows touches nothing.
                int position = intent.getExtras().getInt(Constants.POSITION, 0);
                if (exerciseArrayList != null && !exerciseArrayList.isEmpty() && exerciseArrayList.size() > position
                        && exerciseArrayList.get(position) != null) {
                    // Switches the row from IS_SAVING, set when the save began in initiatePopup,
                    // to IS_SAVED, and redraws only that row.
                    exerciseArrayList.get(position).setSaveType(Constants.IS_SAVED);
                    exercisesRecyclerViewAdapter.notifyItemChanged(position);
                    // Image saving for the exercise is started only when the row was found at the
                    // given position.
                    FetchAndSaveExerciseService.Companion.saveExerciseImages(activity, exerciseId);
                }
                // Turns pull-to-refresh back on, whether or not the row matched. It was turned off
                // when the save began in initiatePopup.
                enablePullToRefresh();
            }
        }
    };

    public ExercisesFragment() {
    }

    /**
     * Packs every filter, sort, search and mode value into the arguments bundle, so they survive
     * re-creation of the fragment. Each id argument is a comma-separated list such as "2,5", or
     * empty for no filter.
     */
    @SuppressWarnings("unused")
    public static ExercisesFragment newInstance(String categoryId, String equipmentId, String difficultyId, String muscleGroup,
                                                int filterId, String searchText, String radioCheck) {
        ExercisesFragment fragment = new ExercisesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FILTER_ID, filterId);
        args.putString(ARG_SEARCH_TEXT, searchText);
        args.putString(ARG_FILTER_CATEGORIES, categoryId);
        args.putString(ARG_FILTER_EQUIPMENTS, equipmentId);
        args.putString(ARG_FILTER_DIFFICULTIES, difficultyId);
        args.putString(ARG_FILTER_MUSCLEGROUPS, muscleGroup);
        args.putString(ARG_RADIO_TYPE, radioCheck);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exerciseArrayList = new ArrayList<>();
        if (getArguments() != null) {
            mFilterId = getArguments().getInt(ARG_FILTER_ID, 0);
            mSearchText = getArguments().getString(ARG_SEARCH_TEXT, "");
            categoriesFilterId = getArguments().getString(ARG_FILTER_CATEGORIES);
            equipmentsFilterId = getArguments().getString(ARG_FILTER_EQUIPMENTS);
            difficultiesFilterId = getArguments().getString(ARG_FILTER_DIFFICULTIES);
            muscleGroupsFilterId = getArguments().getString(ARG_FILTER_MUSCLEGROUPS);
            radioCheck = getArguments().getString(ARG_RADIO_TYPE);
            // Parsing here means the Integer arrays are ready before onCreateView runs any offline
            // query.
            setIdForFilters();
        }
    }


    /**
     * Splits each non-empty id string into an Integer array, so "2,5,9" becomes {2, 5, 9}; a null
     * or empty string leaves its array null. String.split drops trailing empty pieces, so "2,5,"
     * also gives {2, 5}. A leading or doubled comma such as ",2" or "2,,5" leaves an empty piece,
     * and so does a space as in "2, 5". Integer.parseInt then throws NumberFormatException on that
     * piece.
     */
    private void setIdForFilters() {
        if (categoriesFilterId != null && !categoriesFilterId.equals("")) {
            String[] splitCategoryId = categoriesFilterId.split(",");
            // A string made only of commas, such as ",", splits to an empty array; the length
            // check then leaves the filter array null.
            if (splitCategoryId != null && splitCategoryId.length > 0) {
                categoriesFilterIdArray = new Integer[splitCategoryId.length];
                for (int i = 0; i < splitCategoryId.length; i++) {
                    String id = splitCategoryId[i];
                    categoriesFilterIdArray[i] = Integer.parseInt(id);
                }
            }
        }

        if (equipmentsFilterId != null && !equipmentsFilterId.equals("")) {
            String[] splitEquipmentId = equipmentsFilterId.split(",");
            if (splitEquipmentId != null && splitEquipmentId.length > 0) {
                equipmentsFilterIdArray = new Integer[splitEquipmentId.length];
                for (int i = 0; i < splitEquipmentId.length; i++) {
                    String id = splitEquipmentId[i];
                    equipmentsFilterIdArray[i] = Integer.parseInt(id);
                }
            }
        }
        if (difficultiesFilterId != null && !difficultiesFilterId.equals("")) {
            String[] splitDifficultyId = difficultiesFilterId.split(",");
            if (splitDifficultyId != null && splitDifficultyId.length > 0) {
                difficultiesFilterIdArray = new Integer[splitDifficultyId.length];
                for (int i = 0; i < splitDifficultyId.length; i++) {
                    String id = splitDifficultyId[i];
                    difficultiesFilterIdArray[i] = Integer.parseInt(id);
                }
            }
        }
        if (muscleGroupsFilterId != null && !muscleGroupsFilterId.equals("")) {
            String[] splitMuscleGroupId = muscleGroupsFilterId.split(",");
            if (splitMuscleGroupId != null && splitMuscleGroupId.length > 0) {
                muscleGroupsFilterIdArray = new Integer[splitMuscleGroupId.length];
                for (int i = 0; i < splitMuscleGroupId.length; i++) {
                    String id = splitMuscleGroupId[i];
                    muscleGroupsFilterIdArray[i] = Integer.parseInt(id);
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercises_list, container, false);
        boolean subscribed = SharedPreferenceManager
                .getSharedPreference(activity, Constants.LOGINDETAIL)
                .getBoolean(getString(R.string.shared_subscribed), false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        iv_loading = (ProgressBar) view.findViewById(R.id.iv_loading);
        iv_loading.setVisibility(View.GONE);
        no_result = (LinearLayout) view.findViewById(R.id.no_result);
        no_result.setVisibility(View.GONE);
        no_result_image = (ImageView) view.findViewById(R.id.no_result_image);
        no_result_text = (TextView) view.findViewById(R.id.no_result_text);
        IntentFilter broacastfilter = new IntentFilter();
        broacastfilter.addAction(IntentFilters.EXERCISE_SAVED);

        // Registration is paired with the unregister call in onDestroyView, which ties the
        // receiver to the view's lifetime.
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(receiver, broacastfilter);

        // Realm must be open before getAllSavedExercises and any offline query below;
        // onDestroyView closes it.
        realm = Realm.getDefaultInstance();

        // savedId must be filled before the adapter is built, because the adapter is handed this
        // set object.
        getAllSavedExercises();

        // Set the adapter
        Context context = view.getContext();
        // Removes rows left from an earlier view, since the list object persists across views.
        exerciseArrayList.clear();
        linearLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        exercisesRecyclerViewAdapter = new ExercisesRecyclerViewAdapter(exerciseArrayList, mListener,
                this, savedId, activity.isPremium);
        mRecyclerView.setAdapter(exercisesRecyclerViewAdapter);
        if (activity.networkMonitor.isConnected()) {
            // A non-empty mode that matches neither the saved nor the created string starts no
            // load at all.
            if (!radioCheck.isEmpty()) {
                if (radioCheck.equals(getString(R.string.savedworkout))) {
                    fetchSavedExercises();
                } else if ((radioCheck.equals(getString(R.string.createdworkout)))) {
                    fetchExercise(false, INITIAL_OFFSET);
                }
            } else {
                fetchExercise(false, INITIAL_OFFSET);
            }
        } else {
            if (!activity.isGuestUser) {
                fetchSavedExercises();
            } else {
                // For an offline guest the spinner is made visible and nothing is loaded into the
                // list.
                iv_loading.setVisibility(View.VISIBLE);
            }

        }
        // Loads further pages while scrolling. The totalItemsCount passed in is used as the next
        // offset; for example, after two full pages of 10 the next request asks for offset 20.
        // Saved mode never pages, because fetchSavedExercises reads every matching Realm record at
        // once.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (activity.networkMonitor.isConnected()) {
                    if (radioCheck.isEmpty() || radioCheck.equals(getString(R.string.createdworkout))) {
                        fetchExercise(false, totalItemsCount);
                    }
                }
            }
        });

        mRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                CommonUtils.hideKeyboard(activity);
                return false;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Blocks touches on the whole window, then waits 2000 ms before reloading. The block
            // is lifted in three places: directly in the saved branch, directly in the offline
            // branch, or in fetchExercise's onError or onComplete, which run only for refresh
            // calls.
            @Override
            public void onRefresh() {
                activity.getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.networkMonitor.isConnected()) {
                            // Empties the list before the reload; fetchExercise(true, ...) clears
                            // it again when its response arrives.
                            exerciseArrayList.clear();
                            if (!radioCheck.isEmpty()) {
                                if (radioCheck.equals(getString(R.string.savedworkout))) {
                                    fetchSavedExercises();
                                    activity.getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
                                    swipeRefreshLayout.setRefreshing(false);
                                } else if ((radioCheck.equals(getString(R.string.createdworkout)))) {
                                    // Swaps in a newly created scroll listener before reloading
                                    // from offset 0, so paging for the reloaded list uses a
                                    // listener made for it. Its onLoadMore repeats the mode check
                                    // used by the first listener.
                                    mRecyclerView.clearOnScrollListeners();
                                    mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                                        @Override
                                        public void onLoadMore(int page, int totalItemsCount) {
                                            if (activity.networkMonitor.isConnected()) {
                                                if (radioCheck.isEmpty() || radioCheck.equals(getString(R.string.createdworkout))) {
                                                    fetchExercise(false, totalItemsCount);
                                                }
                                            }
                                        }
                                    });
                                    // true hides the central spinner, because the swipe indicator
                                    // already shows progress, and lets onComplete or onError lift
                                    // the touch block.
                                    fetchExercise(true, INITIAL_OFFSET);
                                }
                            } else {
                                mRecyclerView.clearOnScrollListeners();
                                mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                                    @Override
                                    public void onLoadMore(int page, int totalItemsCount) {
                                        if (activity.networkMonitor.isConnected()) {
                                            if (radioCheck.isEmpty() || radioCheck.equals(getString(R.string.createdworkout))) {
                                                fetchExercise(false, totalItemsCount);
                                            }
                                        }
                                    }
                                });
                                fetchExercise(true, INITIAL_OFFSET);
                            }
                        } else {
                            activity.getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 2000);
            }
        });
        return view;
    }

    /**
     * Builds a new savedId from Realm records that have isSaved true and a positive id; ids of 0
     * or below are skipped. Only a logged-in user gets any ids. Other user types, or a null type,
     * end with a new empty set.
     */
    private void getAllSavedExercises() {
        savedId = new HashSet<>();
        Constants.LoginType loginType = activity.getUserType();
        if (loginType != null) {
            if (loginType == Constants.LoginType.LOGIN_USER) {
                RealmResults<ExerciseDetailResponse> results = realm.where(ExerciseDetailResponse.class)
                        .equalTo("isSaved", Boolean.TRUE).findAll();
                if (results != null && results.size() > 0) {
                    for (int i = 0; i < results.size(); i++) {
                        if (results.get(i) != null) {
                            if (results.get(i).getId() > 0)
                                savedId.add(results.get(i).getId());
                        }
                    }
                } else
                    savedId.clear();
            }
        }
    }

    /**
     * Builds one Realm query that ANDs every active filter. Each non-null id array becomes an in()
     * clause, the mode adds an isSaved or addBy condition, and the search text adds a
     * case-insensitive name match. For example, category {3} with search "press" returns stored
     * records with categoryId 3 whose name contains "Press" or "press". When the table holds no
     * records, the unfiltered empty result is returned without running the query.
     */
    private RealmResults<ExerciseDetailResponse> filterExerciseOfflineExact() {
        // Reopens Realm if it was closed, so the queries below run on an open instance.
        if (realm.isClosed())
            realm = Realm.getDefaultInstance();
        RealmResults<ExerciseDetailResponse> offlineExerciseDBList = realm.where(ExerciseDetailResponse.class).findAll();
        RealmResults<ExerciseDetailResponse> filteredDB = offlineExerciseDBList;
        RealmQuery<ExerciseDetailResponse> offlineExerciseFilter = realm.where(ExerciseDetailResponse.class);
        if (offlineExerciseDBList != null && offlineExerciseDBList.size() > 0) {
            //query db
            if (categoriesFilterIdArray != null)
                offlineExerciseFilter = offlineExerciseFilter.in("categoryId", categoriesFilterIdArray);
            if (difficultiesFilterIdArray != null)
                offlineExerciseFilter = offlineExerciseFilter.in("difficultyId", difficultiesFilterIdArray);
            if (equipmentsFilterIdArray != null)
                offlineExerciseFilter = offlineExerciseFilter.in("equipmentId", equipmentsFilterIdArray);
            // "muscleGroups.id" queries through the linked list: a record matches if any of its
            // muscle groups has one of the given ids.
            if (muscleGroupsFilterIdArray != null)
                offlineExerciseFilter = offlineExerciseFilter.in("muscleGroups.id", muscleGroupsFilterIdArray);
            if (!radioCheck.isEmpty() & radioCheck.equals(getString(R.string.savedworkout)))
                offlineExerciseFilter = offlineExerciseFilter.equalTo("isSaved", true);
            else if (radioCheck.equals(getString(R.string.createdworkout))) {
                // Created mode keeps records whose addBy equals the stored user id; when no id is
                // stored, -1 is used for the comparison.
                offlineExerciseFilter = offlineExerciseFilter.equalTo("addBy",
                        SharedPreferenceManager
                                .getSharedPreference(getActivity(), Constants.LOGINDETAIL)
                                .getLong(getResources().getString(R.string.shared_id), -1));
            }
            // A null or empty search text adds no name condition.
            if (mSearchText != null && !mSearchText.equals(""))
                offlineExerciseFilter = offlineExerciseFilter.contains("name", mSearchText, Case.INSENSITIVE);
            filteredDB = offlineExerciseFilter.findAll();
            if (filteredDB != null && filteredDB.size() > 0)
                Logger.d("ExerciseFragment", "Offiline Filter:" + filteredDB.toString());
        }
        return filteredDB;
    }

    /**
     * Requests one page of exercises from the API with every active filter applied. On a response
     * it appends the rows, or replaces them on a refresh, and marks each row whose id is in
     * savedId as saved. It then updates the empty-state view. The request runs on the io scheduler
     * and the results arrive on the main thread, so the list and adapter are only touched from the
     * main thread.
     */
    private void fetchExercise(boolean swipedForRefresh, int offset) {
        // A refresh hides the central spinner because the swipe indicator shows progress; first
        // loads and paging show it instead.
        if (swipedForRefresh)
            iv_loading.setVisibility(View.GONE);
        else
            iv_loading.setVisibility(View.VISIBLE);

        DisposableObserver<BaseResponse<List<ExerciseList>>> exerciseDisposableObserver = new DisposableObserver<BaseResponse<List<ExerciseList>>>() {
            @Override
            public void onNext(BaseResponse<List<ExerciseList>> exerciseListBaseResponse) {
                if (exerciseListBaseResponse != null) {
                    if (exerciseListBaseResponse.getData() != null) {
                        // On a refresh the new page replaces every row instead of being appended
                        // to them.
                        if (swipedForRefresh) {
                            exerciseArrayList.clear();
                        }
                        for (ExerciseList exerciseList : exerciseListBaseResponse.getData()) {
                            // Rows returned by the server carry no local saved state. If id 42 is
                            // in savedId, the row for 42 is marked IS_SAVED here.
                            if (savedId.contains(exerciseList.getId())) {
                                exerciseList.setSaveType(Constants.IS_SAVED);
                            }
                            exerciseArrayList.add(exerciseList);
                        }
                        exercisesRecyclerViewAdapter.notifyDataSetChanged();
                        iv_loading.setVisibility(View.GONE);
                        // The empty state shows a search-specific message and image when search
                        // text is set, and the generic no-exercise message otherwise.
                        if (!exerciseArrayList.isEmpty()) {
                            no_result.setVisibility(View.GONE);
                        } else {
                            no_result.setVisibility(View.VISIBLE);
                            if (mSearchText != null && !mSearchText.isEmpty()) {
                                no_result_text.setText(R.string.no_result_found);
                                GlideApp.with(activity).asDrawable().load(R.drawable.search_no_result).into(no_result_image);
                            } else {
                                no_result_text.setText(R.string.no_exercise_found);
                                GlideApp.with(activity).asDrawable().load(R.drawable.no_data).into(no_result_image);
                            }

                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only refresh calls blocked touches and started the swipe indicator, so only they
                // undo both here.
                if (swipedForRefresh) {
                    activity.getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onComplete() {
                if (swipedForRefresh) {
                    activity.getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        };
        // Every filter string is sent as received, so a null or empty string reaches the request
        // unchanged.
        ExerciseRequest exerciseRequest = new ExerciseRequest();
        exerciseRequest.setCategoryIds(categoriesFilterId);
        exerciseRequest.setDifficultyIds(difficultiesFilterId);
        exerciseRequest.setEquipmentIds(equipmentsFilterId);
        exerciseRequest.setMuscleGroupIds(muscleGroupsFilterId);
        exerciseRequest.setLanguageId(activity.languageId);
        exerciseRequest.setExact(true);
        // Created mode asks the server for the user's own exercises; saved mode never reaches this
        // method from the code here.
        if (!radioCheck.isEmpty() && radioCheck.equals(getString(R.string.createdworkout)))
            exerciseRequest.setCreatedByMe(true);
        // The sort is sent only when positive. 0, the default when the argument is missing, leaves
        // the server's order.
        if (mFilterId > 0)
            exerciseRequest.setSortBy(mFilterId);
        if (mSearchText != null && !mSearchText.isEmpty())
            exerciseRequest.setName(mSearchText);
        // The offset is the number of rows already loaded: 0 on a first load or a refresh, and the
        // current row count when paging.
        exerciseRequest.setLimit(LIMIT);
        exerciseRequest.setOffset(offset);
        // Moshi serializes the request only to write it to the debug log.
        Moshi moshi = new Moshi.Builder().build();
        Logger.d("ExerciseFragment", "request:" + moshi.adapter(ExerciseRequest.class).toJson(exerciseRequest));
        // Stored so that onDestroyView can dispose of it. Each call overwrites the field, so only
        // the subscription stored last is disposed there.
        disposable = activity.mApiInterface.getExerciseList(activity.getAccessToken(),
                exerciseRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(exerciseDisposableObserver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
        if (context instanceof OnExerciseListFragmentInteractionListener) {
            mListener = (OnExerciseListFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if ((disposable != null) && (!disposable.isDisposed()))
            disposable.dispose();
        realm.close();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View clickView, int position, ExerciseList exerciseList) {
        Constants.LoginType loginType = activity.getUserType();
        if (loginType != null) {
            if (loginType == Constants.LoginType.LOGIN_USER) {
                if (exerciseList.getPremium() && !activity.isPremium) {
                    openSuscribePopUp();
                } else {
                    // Ownership compares addBy with the stored user id, which defaults to 0 when
                    // no id is stored. Both ownership and saved status are needed, so an own
                    // exercise that is not saved gets the save menu.
                    if (exerciseList.getAddBy() == (SharedPreferenceManager.
                            getSharedPreference(getActivity(), Constants.LOGINDETAIL).
                            getLong(getResources().getString(R.string.shared_id), 0)) && savedId.contains(exerciseList.getId())) {
                        initiatePopup(clickView, position, exerciseList, ADDBY_ME);
                    } else if (savedId.contains(exerciseList.getId())) {
                        initiatePopup(clickView, position, exerciseList, SAVED);
                    } else
                        initiatePopup(clickView, position, exerciseList, null);
                }
            } else {
                initiatePopup(clickView, position, exerciseList, null);
            }
        } else {
            initiatePopup(clickView, position, exerciseList, null);
        }
    }

    /**
     * Offers a subscription: the positive button opens the subscription screen through the
     * activity, and the negative button only dismisses the dialog.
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
     * Shows the popup menu for a row and handles its items. The position and exerciseList are
     * captured when the menu opens, and handlers use them later even if the list has changed
     * meanwhile. The type value picks the menu as described at ADDBY_ME and SAVED.
     */
    private void initiatePopup(View view, int position, ExerciseList exerciseList, String type) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        // The own-exercise menu offers edit, share and delete; each needs a network connection and
        // shows a red snackbar without one.
        if (type != null && type.equals(ADDBY_ME)) {
            popupMenu.getMenuInflater().inflate(R.menu.addby_option_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {
                        case R.id.edit:
                            if (activity.networkMonitor.isConnected()) {
                                // Opens the exercise editor in edit mode, passing the exercise id
                                // and its row position.
                                Intent intent = new Intent(activity, CreateExercise.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean(Constants.EDIT_EXERCISE, true);
                                bundle.putLong(Constants.EXERCISE_ID, exerciseList.getId());
                                bundle.putInt(Constants.POSITION, position);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                CommonUtils.showSnackBar(getActivity(),
                                        getString(R.string.snack_network_unavailable),
                                        getActivity().getResources().getColor(R.color.red),
                                        getActivity().getResources().getColor(R.color.white));
                            }
                            break;
                        case R.id.share:
                            if (activity.networkMonitor.isConnected()) {
                                // Builds a shareable link from the exercise id and name through
                                // CommonUtils.
                                CommonUtils.createDynamicUrl(getActivity(), exerciseList.getId(),
                                        exerciseList.getName(), Constants.FIREBASE_EXERCISE_URL, "");
                            } else {
                                CommonUtils.showSnackBar(getActivity(),
                                        getString(R.string.snack_network_unavailable),
                                        getActivity().getResources().getColor(R.color.red),
                                        getActivity().getResources().getColor(R.color.white));
                            }
                            break;
                        case R.id.delete:
                            if (activity.networkMonitor.isConnected()) {
                                // Delete is refused when the stored record is linked to a workout
                                // (see isExerciseSaved). Otherwise the server delete and the local
                                // Realm delete both start here. The row leaves the list only when
                                // the server reports success.
                                if (!isExerciseSaved(exerciseList.getId())) {
                                    deleteApiCall(exerciseList.getId(), position);
                                    deleteFromDatabase(exerciseList.getId());
                                } else {
                                    CommonUtils.showSnackBar(activity,
                                            getString(R.string.associated_with_workout),
                                            activity.getResources().getColor(R.color.red),
                                            activity.getResources().getColor(R.color.white));
                                }
                            } else {
                                CommonUtils.showSnackBar(getActivity(),
                                        getString(R.string.snack_network_unavailable),
                                        getActivity().getResources().getColor(R.color.red),
                                        getActivity().getResources().getColor(R.color.white));
                            }
                            break;
                    }
                    return true;
                }
            });
        } else {
            // A new PopupMenu replaces the one created above. A non-null type loads the unsave
            // menu and null loads the save menu.
            popupMenu = new PopupMenu(activity, view);
            if (type != null) {
                popupMenu.getMenuInflater().inflate(R.menu.unsave_menu, popupMenu.getMenu());
            } else {
                popupMenu.getMenuInflater().inflate(R.menu.save_popup_menu, popupMenu.getMenu());

            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {
                        case R.id.save:
                            Constants.LoginType loginType = activity.getUserType();
                            // Only logged-in users can save; any other user type gets the sign-up
                            // popup instead.
                            if (loginType != null && loginType == Constants.LoginType.LOGIN_USER) {
                                if (realm == null || realm.isClosed())
                                    realm = Realm.getDefaultInstance();
                                // Marks the row IS_SAVING and redraws it at once. The broadcast
                                // receiver later sets IS_SAVED at the same position and turns
                                // pull-to-refresh back on.
                                exerciseList.setSaveType(Constants.IS_SAVING);
                                exerciseArrayList.set(position, exerciseList);
                                exercisesRecyclerViewAdapter.notifyItemChanged(position);
                                disablePullToresfresh();
                                // The id and position are handed to the service; the position
                                // comes back in the EXERCISE_SAVED broadcast that the receiver
                                // reads.
                                FetchAndSaveExerciseService.Companion.fetchAndSaveExercise(activity,
                                        exerciseList.getId(), position);
                            } else {
                                activity.showPopup(getString(R.string.guest_user_subscription_popup),
                                        getString(R.string.sign_up),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = new Intent(activity, SignUpActivity.class);
                                                intent.putExtra(Constants.screenDirectionSignupOrSignIn, 1);
                                                // NEW_TASK together with CLEAR_TASK starts sign-up
                                                // on an empty back stack, and finish() closes this
                                                // activity, so Back cannot return to this list.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                activity.finish();
                                            }
                                        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        });

                            }
                            break;
                        case R.id.share:
                            if (activity.networkMonitor.isConnected()) {
                                CommonUtils.createDynamicUrl(getActivity(), exerciseList.getId(),
                                        exerciseList.getName(), Constants.FIREBASE_EXERCISE_URL, "");
                            } else {
                                CommonUtils.showSnackBar(getActivity(),
                                        getString(R.string.snack_network_unavailable),
                                        getActivity().getResources().getColor(R.color.red),
                                        getActivity().getResources().getColor(R.color.white));
                            }
                            break;
                        case R.id.unsave:
                            Constants.LoginType loginType1 = activity.getUserType();
                            if (loginType1 != null && loginType1 == Constants.LoginType.LOGIN_USER) {
                                if (realm == null || realm.isClosed())
                                    realm = Realm.getDefaultInstance();
                                // Unsave is blocked when any stored workout contains this exercise
                                // in its exerciseList.
                                RealmResults<WorkoutDetailResponse> workoutDetailResponses =
                                        realm.where(WorkoutDetailResponse.class)
                                                .equalTo("exerciseList.id", exerciseList.getId()).findAll();
                                if (workoutDetailResponses != null && workoutDetailResponses.size() > 0) {
                                    CommonUtils.showSnackBar(activity, getString(R.string.exercise_cannot_deleted), getResources().getColor(R.color.red), getResources().getColor(R.color.white));
                                } else {
                                    // The row is marked not saved before the Realm delete
                                    // finishes. fetchandDeleteExercise then either keeps the row
                                    // or removes it, depending on the network state.
                                    exerciseList.setSaveType(Constants.IS_NOT_SAVED);
                                    if (position < exerciseArrayList.size()) {
                                        exerciseArrayList.set(position, exerciseList);
                                    }
                                    exercisesRecyclerViewAdapter.notifyItemChanged(position);

                                    disablePullToresfresh();
                                    fetchandDeleteExercise(exerciseList.getId(), position);
                                }
                            } else {
                                activity.showPopup(getString(R.string.guest_user_subscription_popup),
                                        getString(R.string.sign_up),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = new Intent(activity, SignUpActivity.class);
                                                intent.putExtra(Constants.screenDirectionSignupOrSignIn, 1);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                activity.finish();
                                            }
                                        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        });
                            }
                            break;
                    }
                    return true;
                }
            });
        }
        popupMenu.show();
    }

    /**
     * Returns true only when the stored record exists, is valid and has a positive
     * workoutExerciseMappingId, meaning it is linked to a workout. A missing record gives false,
     * which lets delete go ahead.
     */
    private boolean isExerciseSaved(long id) {
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        ExerciseDetailResponse result = realm.where(ExerciseDetailResponse.class).equalTo("id", id)
                .findFirst();
        if (result != null && result.isValid()) {
            return result.getWorkoutExerciseMappingId() > 0;
        } else {
            return false;
        }

    }

    /**
     * Deletes every stored record with this id in an asynchronous Realm transaction on a
     * background thread; the success callback does nothing.
     */
    private void deleteFromDatabase(Long id) {
        realm.executeTransactionAsync(r -> r.where(ExerciseDetailResponse.class).equalTo("id", id)
                        .findAll().deleteAllFromRealm()
                , () -> {
                });
    }

    /**
     * Deletes the exercise on the server. On a successful response it shows the server's message,
     * removes the row at the position captured when the menu opened and refreshes the empty state.
     * A response that is not successful, or an error, changes nothing on screen.
     */
    private void deleteApiCall(Long exerciseId, int position) {
        disposable = activity.mApiInterface.deleteExercise(activity.getAccessToken(), exerciseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BaseResponse<BlankResponse>>() {
                    @Override
                    public void onNext(BaseResponse<BlankResponse> exerciseListBaseResponse) {
                        if (exerciseListBaseResponse.isSuccess()) {
                            CommonUtils.showSnackBar(activity,
                                    exerciseListBaseResponse.getMessage(),
                                    activity.getResources().getColor(R.color.green),
                                    activity.getResources().getColor(R.color.white));
                            // ArrayList.remove shifts later rows up by one, so positions captured
                            // earlier for those rows now point one row further on.
                            exerciseArrayList.remove(position);
                            exercisesRecyclerViewAdapter.notifyDataSetChanged();
                            if (exerciseArrayList.size() < 1) {
                                no_result.setVisibility(View.VISIBLE);
                                if (mSearchText != null && !mSearchText.isEmpty()) {
                                    no_result_text.setText(R.string.no_result_found);
                                    GlideApp.with(activity).asDrawable().load(R.drawable.search_no_result).into(no_result_image);
                                } else {
                                    no_result_text.setText(R.string.no_exercise_found);
                                    GlideApp.with(activity).asDrawable().load(R.drawable.no_data).into(no_result_image);
                                }
                            } else {
                                no_result.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Deletes the stored record in a background transaction, then updates the UI on the main
     * thread. Online, savedId is rebuilt from Realm and the row stays but is marked not saved.
     * Offline, only this id leaves savedId and the row is removed, because the offline list shows
     * only stored exercises.
     */
    private void fetchandDeleteExercise(Long exerciseId, int position) {
        realm.executeTransactionAsync(r -> {
            RealmResults<ExerciseDetailResponse> results = r.where(ExerciseDetailResponse.class).equalTo("id", exerciseId).findAll();
            // When no record matches, nothing is deleted and isSaved keeps its value; the success
            // callback still runs.
            if (results.isValid() && results.size() > 0) {
                results.deleteAllFromRealm();
                isSaved = false;
            }
        }, () -> {
            // Offline, savedId is edited in place rather than rebuilt, which keeps it in step with
            // fetchSavedExercises, where it holds exactly the displayed ids.
            if (activity.networkMonitor.isConnected())
                getAllSavedExercises();
            else
                savedId.remove(exerciseId);
            if (!activity.networkMonitor.isConnected()) {
                exerciseArrayList.remove(position);
                exercisesRecyclerViewAdapter.notifyItemRemoved(position);
            } else {
                if (exerciseArrayList.size() > 0)
                    exerciseArrayList.get(position).setSaveType(Constants.IS_NOT_SAVED);
                exercisesRecyclerViewAdapter.notifyItemChanged(position);
            }

            // Runs the same empty-state check as the other loaders, because removing the last
            // offline row empties the list.
            if (exerciseArrayList.size() < 1) {
                no_result.setVisibility(View.VISIBLE);
                if (mSearchText != null && !mSearchText.isEmpty()) {
                    no_result_text.setText(R.string.no_result_found);
                    GlideApp.with(activity).asDrawable().load(R.drawable.search_no_result).into(no_result_image);
                } else {
                    no_result_text.setText(R.string.no_exercise_found);
                    GlideApp.with(activity).asDrawable().load(R.drawable.no_data).into(no_result_image);
                }
            } else {
                no_result.setVisibility(View.GONE);
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fills the list only from Realm. A filtered query runs when any filter, search text or mode
     * is active; otherwise every stored record is read. The results are then sorted if asked, and
     * each record is copied into an ExerciseList marked saved. Everything runs on the main thread,
     * so the spinner is shown and hidden within this one call.
     */
    private void fetchSavedExercises() {
        iv_loading.setVisibility(View.VISIBLE);
        exerciseArrayList.clear();
        if (realm == null || realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }
        RealmResults<ExerciseDetailResponse> realmExerciseList;
        // When arguments were given, mSearchText is never null here, because onCreate reads it
        // with a "" default.
        if (muscleGroupsFilterIdArray != null || categoriesFilterIdArray != null || equipmentsFilterIdArray != null
                || difficultiesFilterIdArray != null || !mSearchText.isEmpty() || !radioCheck.isEmpty()) {
            realmExerciseList = filterExerciseOfflineExact();
        } else {
            realmExerciseList = realm.where(ExerciseDetailResponse.class).findAll();
        }
        // Sorting runs on the query result. For example, Z_TO_A with Squat, Bench and Row gives
        // Squat, Row, Bench, and RECENT puts the newest addDate first. Any other sort id keeps the
        // query order.
        if (mFilterId == Constants.A_TO_Z && realmExerciseList != null && realmExerciseList.size() > 0)
            realmExerciseList = realmExerciseList.where().sort("name", Sort.ASCENDING).findAll();
        if (mFilterId == Constants.Z_TO_A && realmExerciseList != null && realmExerciseList.size() > 0)
            realmExerciseList = realmExerciseList.where().sort("name", Sort.DESCENDING).findAll();
        if (mFilterId == Constants.RECENT && realmExerciseList != null && realmExerciseList.size() > 0)
            realmExerciseList = realmExerciseList.where().sort("addDate", Sort.DESCENDING).findAll();

        // savedId is cleared and refilled with exactly the ids shown, because every row built here
        // is marked saved.
        savedId.clear();
        if (realmExerciseList != null && realmExerciseList.size() > 0) {
            for (ExerciseDetailResponse exerciseResponse : realmExerciseList) {
                ExerciseList exerciseList = new ExerciseList();
                exerciseList.setName(exerciseResponse.getName());
                // copyFromRealm detaches the muscle group list, so the row does not depend on the
                // Realm instance staying open.
                exerciseList.setBodyPart(realm.copyFromRealm(exerciseResponse.getMuscleGroups()));
                exerciseList.setCategory(exerciseResponse.getCategory());
                exerciseList.setCategoryId(exerciseResponse.getCategoryId());
                exerciseList.setAddBy(exerciseResponse.getAddBy());
                exerciseList.setDifficulty(exerciseResponse.getDifficulty());
                exerciseList.setEquipment(exerciseResponse.getEquipment());
                exerciseList.setDifficultyId(exerciseResponse.getDifficultyId());
                exerciseList.setEquipmentId(exerciseResponse.getEquipmentId());
                exerciseList.setId(exerciseResponse.getId());
                savedId.add(exerciseResponse.getId());
                exerciseList.setPremium(exerciseResponse.isPremium());
                exerciseList.setSaveType(Constants.IS_SAVED);
                exerciseList.setThumbnail(exerciseResponse.getThumbnail());
                exerciseArrayList.add(exerciseList);
            }
        }
        exercisesRecyclerViewAdapter.notifyDataSetChanged();
        if (!exerciseArrayList.isEmpty()) {
            no_result.setVisibility(View.GONE);
        } else {
            no_result.setVisibility(View.VISIBLE);
            if (mSearchText != null && !mSearchText.isEmpty()) {
                no_result_text.setText(R.string.no_result_found);
                GlideApp.with(activity).asDrawable().load(R.drawable.search_no_result).into(no_result_image);
            } else {
                no_result_text.setText(R.string.no_exercise_found);
                GlideApp.with(activity).asDrawable().load(R.drawable.no_data).into(no_result_image);
            }

        }
        iv_loading.setVisibility(View.GONE);
    }

    /**
     * Sets a row's save state from outside this fragment. Online, the row stays and is marked
     * saved or not saved. Offline, an unsaved row is removed, because the offline list holds only
     * stored exercises, and a saved row is re-marked. With an empty list nothing changes, but
     * savedId is still rebuilt at the end.
     */
    public void notifiyExerciseUpdated(int position, boolean saved) {
        if (exerciseArrayList.size() > 0) {
            if (activity.networkMonitor.isConnected()) {
                ExerciseList exerciseList = exerciseArrayList.get(position);
                if (exerciseList != null) {
                    if (saved) {
                        exerciseList.setSaveType(Constants.IS_SAVED);
                    } else {
                        exerciseList.setSaveType(Constants.IS_NOT_SAVED);
                    }
                    exerciseArrayList.set(position, exerciseList);
                }
                exercisesRecyclerViewAdapter.notifyItemChanged(position);
                // Redraws the row and the rows after it, so their bound positions stay current.
                exercisesRecyclerViewAdapter.notifyItemRangeChanged(position, exerciseArrayList.size());
            } else {
                if (!saved) {
                    exerciseArrayList.remove(position);
                    exercisesRecyclerViewAdapter.notifyItemRemoved(position);
                } else {
                    ExerciseList exerciseList = exerciseArrayList.get(position);
                    if (exerciseList != null) {
                        if (saved) {
                            exerciseList.setSaveType(Constants.IS_SAVED);
                        } else {
                            exerciseList.setSaveType(Constants.IS_NOT_SAVED);
                        }
                        exerciseArrayList.set(position, exerciseList);
                    }
                    exercisesRecyclerViewAdapter.notifyItemChanged(position);
                    exercisesRecyclerViewAdapter.notifyItemRangeChanged(position, exerciseArrayList.size());
                }
            }
        }

        // Rebuilding savedId here keeps later row clicks in line with the saved state just shown.
        getAllSavedExercises();
    }

    /**
     * Removes a row by position and redraws the whole list. ArrayList.remove throws
     * IndexOutOfBoundsException when the position is outside the list.
     */
    public void notifyListAfterDeltion(int position) {
        exerciseArrayList.remove(position);
        exercisesRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Turned off when a save or unsave starts; the broadcast receiver turns it back on after a
     * save.
     */
    private void disablePullToresfresh() {
        swipeRefreshLayout.setEnabled(false);
    }

    private void enablePullToRefresh() {
        swipeRefreshLayout.setEnabled(true);
    }

    /**
     * Row interaction callback from the host; onAttach picks it up from the context, and
     * onCreateView passes it to the adapter.
     */
    public interface OnExerciseListFragmentInteractionListener {
        void onListFragmentInteraction(ExerciseList exerciseList, int position);
    }


}
