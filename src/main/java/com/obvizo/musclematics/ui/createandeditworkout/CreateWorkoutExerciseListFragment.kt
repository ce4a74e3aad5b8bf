/*
 * Shows a list of exercises to pick from while creating or editing a workout, and marks the ones
 * already chosen. Arguments from newInstance carry the sort mode, search text, comma-separated
 * filter ids, a radio type, the workout id and the set of chosen ids. onCreate parses these, and
 * onCreateView picks a source. For an empty or created type, fetchExercise pages through the
 * server 30 at a time as the list scrolls. For the saved type, fetchSavedExercises reads Realm
 * once. In edit mode, getWorkoutDetails must finish first, so preList is set before
 * preCheckExercise marks the workout's exercises and hands them to the host.
 */
package com.obvizo.musclematics.ui.createandeditworkout

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.obvizo.musclematics.GlideApp
import com.obvizo.musclematics.R
import com.obvizo.musclematics.listeners.EndlessRecyclerViewScrollListener
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.ExerciseDetailResponse
import com.obvizo.musclematics.rest.model.ExerciseList
import com.obvizo.musclematics.rest.model.ExerciseRequest
import com.obvizo.musclematics.rest.model.WorkoutDetailResponse
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.Logger
import com.obvizo.musclematics.utils.SharedPreferenceManager
import com.squareup.moshi.Moshi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Case
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort


/**
 * exerciseArrayList is the list the adapter is built on. Both the server path and the Realm path
 * fill it, then set each item's isSelected from exerciseIdFinal.
 */
class CreateWorkoutExerciseListFragment : Fragment() {

    private var mListener: OnExerciseListFragmentInteractionListener? = null
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var no_result: LinearLayout
    lateinit var no_result_image: ImageView
    lateinit var no_result_text: TextView
    private lateinit var iv_loading: ProgressBar
    /**
     * Sort mode. It is sent as sortBy to the server and compared with Constants.A_TO_Z, Z_TO_A and
     * RECENT for stored exercises. It is 0 when the argument is absent.
     */
    private var mFilterId: Int = 0
    /**
     * A non-empty value adds a name filter on both paths and selects the search variant of the
     * empty state.
     */
    private var mSearchText: String? = null
    private var disposable: Disposable? = null
    private var exercisesRecyclerViewAdapter: CreateWorkoutExerciseAdapter? = null
    private lateinit var activity: CreateWorkoutActivity
    lateinit var realm: Realm
    /**
     * When true, the workout with workoutId is loaded before any exercises, and its exercises are
     * preselected once pages arrive.
     */
    private var editWorkout: Boolean = false
    /**
     * Exercises of the workout being edited. getWorkoutDetails replaces it and preCheckExercise
     * reads it.
     */
    var preList: MutableList<ExerciseDetailResponse> = mutableListOf()
    private var exerciseArrayList: ArrayList<ExerciseList>? = ArrayList()
    /**
     * Stays -1 when no id was passed in the arguments.
     */
    private var workoutId: Long = -1
    /**
     * Positions marked by preCheckExercise. It is appended on each run and passed to the host
     * along with preList.
     */
    var idSelectedList: MutableList<Int> = mutableListOf()
    private lateinit var ongetPreFetchList: OngetPreFetchList
    /**
     * Ids already chosen, received through the arguments. After every load, each item's isSelected
     * is set to whether its id is in this set.
     */
    var exerciseIdFinal: LinkedHashSet<Long> = LinkedHashSet()
    /**
     * Ids of loaded exercises in load order. preCheckExercise treats an id's index here as that
     * item's list position.
     */
    var idList: MutableSet<Long> = LinkedHashSet()
    /**
     * Parsed forms of the filter strings below. Each stays null when its string is null or empty,
     * so the Realm query skips that filter.
     */
    private var categoriesFilterIdArray: Array<Int>? = null
    private var equipmentsFilterIdArray: Array<Int>? = null
    private var difficultiesFilterIdArray: Array<Int>? = null
    private var muscleGroupsFilterIdArray: Array<Int>? = null
    /**
     * Raw comma-separated filter ids. They are sent to the server unchanged.
     */
    private var categoriesFilterId: String? = ""
    private var equipmentsFilterId: String? = ""
    private var difficultiesFilterId: String? = ""
    private var muscleGroupsFilterId: String? = ""
    /**
     * Compared with the createdworkout and savedworkout strings. An empty or created value loads
     * from the server, and a saved value loads from Realm.
     */
    private var radioCheck: String = ""
    /**
     * Page size, sent as the limit of every server request.
     */
    private val LIMIT = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, every field keeps its default and the filter arrays stay null.
        if (arguments != null) {
            mFilterId = arguments!!.getInt(ARG_FILTER_ID, 0)
            mSearchText = arguments!!.getString(ARG_SEARCH_TEXT, "")
            editWorkout = arguments!!.getBoolean(ARG_EDIT_WORKOUT, false)
            workoutId = arguments!!.getLong(ARG_WORKOUT_ID, -1)
            // newInstance always stores this set as a Serializable, and the cast here needs that
            // entry to be present.
            exerciseIdFinal =
                    arguments!!.getSerializable(ARG_FINAL_EXERCISEID) as LinkedHashSet<Long>
            categoriesFilterId = arguments!!.getString(ARG_FILTER_CATEGORIES)
            equipmentsFilterId = arguments!!.getString(ARG_FILTER_EQUIPMENTS)
            difficultiesFilterId = arguments!!.getString(ARG_FILTER_DIFFICULTIES)
            muscleGroupsFilterId = arguments!!.getString(ARG_FILTER_MUSCLEGROUPS)
            radioCheck = arguments!!.getString(ARG_RADIO_TYPE)
            setIdForFilters()
        }
    }

    /**
     * Turns each comma-separated filter string into an Int array. For "3,7,12," the split gives 3,
     * 7, 12 and a trailing empty entry; dropLastWhile removes the empty entry, so the array is [3,
     * 7, 12]. Every entry goes through toInt, so an entry that is not a plain number throws
     * NumberFormatException.
     */
    private fun setIdForFilters() {
        if (categoriesFilterId != null && categoriesFilterId != "") {
            val split = categoriesFilterId?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            if (split!!.isNotEmpty()) {
                categoriesFilterIdArray = Array(split.size) { split[it].toInt() }
            }
        }
        if (equipmentsFilterId != null && equipmentsFilterId != "") {
            val split = equipmentsFilterId?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            if (!split.isNullOrEmpty()) {
                equipmentsFilterIdArray = Array(split.size) { split[it].toInt() }
            }
        }
        if (difficultiesFilterId != null && difficultiesFilterId != "") {
            val split = difficultiesFilterId?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            if (!split.isNullOrEmpty()) {
                difficultiesFilterIdArray = Array(split.size) { split[it].toInt() }
            }
        }
        if (muscleGroupsFilterId != null && muscleGroupsFilterId != "") {
            val split = muscleGroupsFilterId?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            if (!split.isNullOrEmpty()) {
                muscleGroupsFilterIdArray = Array(split.size) { split[it].toInt() }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_create_workout_exercise_list, container, false)
        realm = Realm.getDefaultInstance()
        mRecyclerView = rootView.findViewById(R.id.list)
        // Hides the soft keyboard on a fling. Returning false leaves the fling unconsumed, so
        // scrolling carries on normally.
        mRecyclerView.onFlingListener = object : RecyclerView.OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                CommonUtils.hideKeyboard(activity)
                return false
            }
        }
        iv_loading = rootView.findViewById(R.id.iv_loading)
        iv_loading.visibility = View.GONE
        no_result = rootView.findViewById(R.id.no_result)
        no_result.visibility = View.GONE
        no_result_image = rootView.findViewById(R.id.no_result_image)
        no_result_text = rootView.findViewById(R.id.no_result_text)


        // The list is cleared before the adapter is built, so a recreated view does not start with
        // items from an earlier load.
        exerciseArrayList?.clear()
        linearLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = linearLayoutManager
        exercisesRecyclerViewAdapter = CreateWorkoutExerciseAdapter(exerciseArrayList!!, mListener, activity)
        mRecyclerView.adapter = exercisesRecyclerViewAdapter
        // Loads the next server page when the scroll listener asks, using totalItemsCount as the
        // offset. After the first 30 items, the next request uses offset 30. Saved exercises are
        // never paged, and nothing loads while offline.
        mRecyclerView.addOnScrollListener(object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                if (activity.networkMonitor.isConnected()) {
                    if (radioCheck.isEmpty() || radioCheck == getString(R.string.createdworkout)) {
                        fetchExercise(false, totalItemsCount)
                    }
                }

            }
        })

        // Edit mode requests the workout first, and the first exercise page is requested from that
        // request's onComplete. Outside edit mode, nothing is loaded while offline.
        if (editWorkout) {
            getWorkoutDetails()
        } else {
            if (activity.networkMonitor.isConnected()) {
                if (radioCheck.isEmpty() || radioCheck == getString(R.string.createdworkout)) {
                    fetchExercise(false, 0)
                } else if (radioCheck == getString(R.string.savedworkout)) {
                    fetchSavedExercises()
                }
            }
        }
        return rootView
    }

    /**
     * Rebuilds exerciseArrayList from exercises stored in Realm, on the calling thread and without
     * paging. Matching rows are sorted as mFilterId asks and copied into ExerciseList items with
     * saveType 0. Each item is then marked against exerciseIdFinal, and the empty state is shown
     * when nothing matched.
     */
    private fun fetchSavedExercises() {
        iv_loading.visibility = View.VISIBLE
        exerciseArrayList!!.clear()
        // Opens a fresh default instance if this one has been closed, because queries on a closed
        // Realm throw.
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        var exerciseResponseList: RealmResults<ExerciseDetailResponse>?
        if (muscleGroupsFilterIdArray == null && categoriesFilterIdArray == null && equipmentsFilterIdArray == null && difficultiesFilterIdArray == null && mSearchText == "" && radioCheck.isEmpty()) {
            exerciseResponseList = realm.where(ExerciseDetailResponse::class.java).findAll()
        } else {
            exerciseResponseList = filterExerciseOfflineExact()
        }
        // Each matching sort check re-queries the current results: name ascending, name
        // descending, or addDate newest first. A null or empty result is left as it is.
        if (mFilterId == Constants.A_TO_Z && exerciseResponseList != null && exerciseResponseList.size > 0) {
            exerciseResponseList = exerciseResponseList.where().sort("name", Sort.ASCENDING).findAll()
        }
        if (mFilterId == Constants.Z_TO_A && exerciseResponseList != null && exerciseResponseList.size > 0) {
            exerciseResponseList = exerciseResponseList.where().sort("name", Sort.DESCENDING).findAll()
        }
        if (mFilterId == Constants.RECENT && exerciseResponseList != null && exerciseResponseList.size > 0) {
            exerciseResponseList = exerciseResponseList.where().sort("addDate", Sort.DESCENDING).findAll()
        }
        if (exerciseResponseList != null && exerciseResponseList.size > 0) {
            for (exerciseResponse in exerciseResponseList) {
                val exerciseList = ExerciseList().apply {
                    name = exerciseResponse.name
                    // copyFromRealm gives an unmanaged copy of the muscle groups, so the item does
                    // not stay tied to the live Realm object.
                    bodyPart = realm.copyFromRealm(exerciseResponse.muscleGroups)
                    category = exerciseResponse.category
                    categoryId = exerciseResponse.categoryId
                    addBy = exerciseResponse.addBy
                    difficulty = exerciseResponse.difficulty
                    equipment = exerciseResponse.equipment
                    difficultyId = exerciseResponse.difficultyId
                    equipmentId = exerciseResponse.equipmentId
                    id = exerciseResponse.id
                    isPremium = exerciseResponse.isPremium
                    saveType = 0
                    thumbnail = exerciseResponse.thumbnail
                }
                exerciseArrayList!!.add(exerciseList)
            }
            // Selection comes only from exerciseIdFinal here; preCheckExercise may add more marks
            // afterwards.
            for (i in 0 until exerciseArrayList!!.size) {
                if (exerciseIdFinal.contains(exerciseArrayList!![i].id)) {
                    exerciseArrayList!![i].isSelected = true
                } else {
                    exerciseArrayList!![i].isSelected = false
                }
            }
            exercisesRecyclerViewAdapter!!.notifyDataSetChanged()
        }
        // In edit mode, the workout's exercises are marked as soon as the stored list is built.
        if (editWorkout) {
            preCheckExercise()
        }

        // The empty state separates a search with no hits from having no exercises at all, each
        // with its own text and image.
        if (exerciseArrayList!!.isNotEmpty()) {
            no_result.visibility = View.GONE
        } else {
            no_result.visibility = View.VISIBLE
            if (mSearchText != null && mSearchText!!.isNotEmpty()) {
                no_result_text.setText(R.string.no_result_found)
                GlideApp.with(activity)
                        .asDrawable()
                        .load(R.drawable.search_no_result)
                        .into(no_result_image)

            } else {
                no_result_text.setText(R.string.no_exercise_found)
                GlideApp.with(activity)
                        .asDrawable()
                        .load(R.drawable.no_data)
                        .into(no_result_image)

            }
        }


        iv_loading.visibility = View.GONE
    }

    /**
     * Builds a Realm query from the radio type, the four filter arrays and the search text,
     * applying each one only when set. If the table holds no exercises, the unfiltered empty
     * result is returned without applying any filter.
     */
    private fun filterExerciseOfflineExact(): RealmResults<ExerciseDetailResponse>? {
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        var exerciseResponses: RealmResults<ExerciseDetailResponse>? = realm.where(ExerciseDetailResponse::class.java).findAll()
        var realmQuery: RealmQuery<ExerciseDetailResponse> = realm.where(ExerciseDetailResponse::class.java)
        if (exerciseResponses != null && exerciseResponses.size > 0) {
            if (radioCheck.isNotEmpty() && radioCheck == getString(R.string.savedworkout)) {
                realmQuery = realmQuery.equalTo("isSaved", true)
            } else if (radioCheck == getString(R.string.createdworkout)) {
                // The created type keeps exercises whose addBy equals the user id stored in the
                // login preferences, or -1 when no id is stored.
                realmQuery = realmQuery.equalTo("addBy", SharedPreferenceManager.getSharedPreference(getActivity()!!, Constants.LOGINDETAIL).getLong(resources.getString(R.string.shared_id), -1))
            }
            if (categoriesFilterIdArray != null) {
                realmQuery = realmQuery.`in`("categoryId", categoriesFilterIdArray!!)
            }
            if (difficultiesFilterIdArray != null) {
                realmQuery = realmQuery.`in`("difficultyId", difficultiesFilterIdArray!!)
            }
            if (equipmentsFilterIdArray != null) {
                realmQuery = realmQuery.`in`("equipmentId", equipmentsFilterIdArray!!)
            }
            if (muscleGroupsFilterIdArray != null) {
                // Link query: an exercise matches if any of its muscle groups has an id in the
                // array.
                realmQuery = realmQuery.`in`("muscleGroups.id", muscleGroupsFilterIdArray!!)
            }
            if (mSearchText != null && mSearchText != "") {
                // The name must contain the search text, ignoring case.
                realmQuery = realmQuery.contains("name", mSearchText, Case.INSENSITIVE)
            }
            exerciseResponses = realmQuery.findAll()
            if (exerciseResponses != null && exerciseResponses.size > 0) {
                Logger.d("ExerciseFragment", "Offiline Filter:$exerciseResponses")
            }
        }
        return exerciseResponses
    }


    /**
     * Requests the workout on the io scheduler and handles the answer on the main thread. onNext
     * stores its exercise list in preList. onComplete then requests the first exercise page while
     * connected, and that page's completion runs preCheckExercise.
     */
    private fun getWorkoutDetails() {
        disposable = activity.mApiInterface.workoutDetails(activity.accessToken, workoutId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<BaseResponse<WorkoutDetailResponse>>() {
                    override fun onNext(workoutResponse: BaseResponse<WorkoutDetailResponse>?) {
                        if (workoutResponse != null)
                            if (workoutResponse.data != null) {
                                // The old list is emptied before preList is pointed at the
                                // response's list.
                                preList.clear()
                                preList = workoutResponse.data!!.exerciseList!!
                            }
                    }

                    // onError ends the stream without onComplete, so after a failed detail request
                    // no exercise page is requested; the failure is reported instead.
                    override fun onError(e: Throwable) {
                        CommonUtils.showSnackBar(activity, getString(R.string.snack_network_unavailable),
                                resources.getColor(R.color.red), resources.getColor(R.color.white))
                    }

                    override fun onComplete() {
                        if (activity.networkMonitor.isConnected())
                            fetchExercise(false, 0)
                    }
                })
    }

    /**
     * Marks the edited workout's exercises in the loaded list and reports them to the host. Loaded
     * ids go into idList in list order, so an id's index is its position. With loaded ids 5, 9, 2
     * and a preList containing 9, index 1 is selected, added to idSelectedList and redrawn.
     * Workout exercises not loaded yet are skipped, and the host still receives preList with the
     * positions found so far.
     */
    private fun preCheckExercise() {
        for (exercise:ExerciseList in exerciseArrayList!!)
        {
            idList.add(exercise.id!!)
        }
        Logger.d("idSIZE", idList.toString())
        for (i in 0 until preList.size) {
            Logger.d("prelist id", preList[i].id.toString())
            if (idList.contains(preList[i].id)) {
                // Only indexes inside the current list are marked or redrawn.
                if (idList.indexOf(preList[i].id) < exerciseArrayList!!.size) {
                    Logger.d("selected Boolean: ", exerciseArrayList!![idList.indexOf(preList[i].id)].isSelected.toString())
                    Logger.d("position: ", i.toString())
                    idSelectedList.add(idList.indexOf(preList[i].id))
                    exerciseArrayList!![idList.indexOf(preList[i].id)].isSelected = true
                    exercisesRecyclerViewAdapter!!.notifyItemChanged(idList.indexOf(preList[i].id))
                }
            }
        }
        // The host is told on every run, including when no position was found.
        ongetPreFetchList.onGet(preList, idSelectedList)
    }

    /**
     * Requests one page of matching exercises from the server and appends it to exerciseArrayList;
     * swipedForRefresh is not read. exact is always true, createdByMe is set only for the created
     * type, and the name is sent only for non-empty search text.
     */
    private fun fetchExercise(swipedForRefresh: Boolean, offset: Int) {
        iv_loading.visibility = View.VISIBLE

        val exerciseRequest = ExerciseRequest()
        exerciseRequest.categoryIds = categoriesFilterId
        exerciseRequest.difficultyIds = difficultiesFilterId
        exerciseRequest.equipmentIds = equipmentsFilterId
        exerciseRequest.muscleGroupIds = muscleGroupsFilterId
        exerciseRequest.languageId = activity.languageId
        exerciseRequest.exact=true

        if (!radioCheck.isEmpty() && radioCheck == getString(R.string.createdworkout)) {
            exerciseRequest.createdByMe = true
        }
        exerciseRequest.sortBy = mFilterId
        if (mSearchText != null && mSearchText!!.isNotEmpty()) {
            exerciseRequest.name = mSearchText
        }
        exerciseRequest.limit = LIMIT
        exerciseRequest.offset = offset
        // Logs the request serialized to JSON with Moshi.
        Logger.d("ExerciseFragment", "request:" + Moshi.Builder().build().adapter<ExerciseRequest>(ExerciseRequest::class.java).toJson(exerciseRequest))

        disposable = activity.mApiInterface.getExerciseList(activity.accessToken, exerciseRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<BaseResponse<List<ExerciseList>>>() {
                    // The page is appended first. Then every item, old and new, has isSelected
                    // reset from exerciseIdFinal before the whole list is redrawn.
                    override fun onNext(exerciseLists: BaseResponse<List<ExerciseList>>) {
                        if (exerciseLists.data != null) {
                            exerciseArrayList!!.addAll(exerciseLists.data!!)
                            for (i in 0 until exerciseArrayList!!.size) {
                                if (exerciseIdFinal.contains(exerciseArrayList!![i].id)) {
                                    exerciseArrayList!![i].isSelected = true
                                } else {
                                    exerciseArrayList!![i].isSelected = false
                                }
                            }
                            exercisesRecyclerViewAdapter!!.notifyDataSetChanged()
                            iv_loading.visibility = View.GONE

                            if (exerciseArrayList!!.isNotEmpty()) {
                                no_result.visibility = View.GONE
                            } else {
                                no_result.visibility = View.VISIBLE
                                if (mSearchText != null && mSearchText!!.isNotEmpty()) {
                                    no_result_text.setText(R.string.no_result_found)
                                    GlideApp.with(activity)
                                            .asDrawable()
                                            .load(R.drawable.search_no_result)
                                            .into(no_result_image)

                                } else {
                                    no_result_text.setText(R.string.no_exercise_found)
                                    GlideApp.with(activity)
                                            .asDrawable()
                                            .load(R.drawable.no_data)
                                            .into(no_result_image)

                                }
                            }
                        }

                    }

                    // After an error onComplete is not called, so no preselection runs for this
                    // request. The loader is hidden and the failure reported.
                    override fun onError(e: Throwable) {
                        iv_loading.visibility = View.GONE
                        CommonUtils.showSnackBar(activity, getString(R.string.snack_network_unavailable),
                                resources.getColor(R.color.red), resources.getColor(R.color.white))
                    }

                    // In edit mode, each completed page triggers preCheckExercise, so newly loaded
                    // workout exercises are marked and the host is told again.
                    override fun onComplete() {
                        if (editWorkout)
                            preCheckExercise()
                    }
                })
    }


    /**
     * The host must be CreateWorkoutActivity; any other context throws. A host that also
     * implements the listener is stored as mListener too.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (context is OnExerciseListFragmentInteractionListener) {
            mListener = context
        }
        if (context is CreateWorkoutActivity) {
            activity = context
            ongetPreFetchList = context
        } else {
            throw RuntimeException("${context!!} must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Drops the listener so it is no longer held once the fragment is detached; activity and
     * ongetPreFetchList keep their values.
     */
    override fun onDetach() {
        super.onDetach()

        mListener = null
    }

    /**
     * Disposes the latest request so its callbacks stop before they can reach views that no longer
     * exist. Only the most recent subscription is kept in disposable.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }

    }


    /**
     * Notified when an exercise in the list is interacted with.
     */
    interface OnExerciseListFragmentInteractionListener {
        /**
         * Receives the tapped exercise and its position in the list.
         */
        fun onListFragmentInteraction(item: ExerciseList, pos: Int)
    }

    /**
     * Implemented by the host activity. It receives the edited workout's exercises and the list
     * positions that preCheckExercise marked.
     */
    interface OngetPreFetchList {
        fun onGet(preFetchList: List<ExerciseDetailResponse>, indexList: List<Int>)
    }

    companion object {

        //Fragment argument string
        private const val ARG_FILTER_ID = "filter_id"
        private const val ARG_SEARCH_TEXT = "search_text"
        private const val ARG_EDIT_WORKOUT = "edit_workout"
        private const val ARG_FINAL_EXERCISEID = "exerciseid_final"
        private const val ARG_WORKOUT_ID = "workout_id"
        private const val ARG_FILTER_CATEGORIES = "arg_filter_categories"
        private const val ARG_FILTER_EQUIPMENTS = "arg_filter_equipments"
        private const val ARG_FILTER_DIFFICULTIES = "arg_filter_difficulties"
        private const val ARG_FILTER_MUSCLEGROUPS = "arg_filter_musclegroups"
        private const val ARG_RADIO_TYPE = "arg_radio_type"

        /**
         * Packs every input into the argument bundle that onCreate reads back. The chosen-id set
         * is stored as a Serializable, and the filter strings are stored still comma-separated.
         */
        fun newInstance(filterCategoriesId: String,filterEqipmentId:String,filterDifficultyId:String,filterMuscleGroupId:String,filterId: Int, searchtext: String, editWorkout: Boolean, workoutId: Long, exerciseIdFinal: LinkedHashSet<Long>, radioCheck: String): CreateWorkoutExerciseListFragment {
            val fragment = CreateWorkoutExerciseListFragment()
            val args = Bundle()
            args.putInt(ARG_FILTER_ID, filterId)
            args.putString(ARG_SEARCH_TEXT, searchtext)
            args.putBoolean(ARG_EDIT_WORKOUT, editWorkout)
            args.putSerializable(ARG_FINAL_EXERCISEID, exerciseIdFinal)
            args.putLong(ARG_WORKOUT_ID, workoutId)
            args.putString(ARG_FILTER_CATEGORIES, filterCategoriesId)
            args.putString(ARG_FILTER_EQUIPMENTS, filterEqipmentId)
            args.putString(ARG_FILTER_DIFFICULTIES, filterDifficultyId)
            args.putString(ARG_FILTER_MUSCLEGROUPS, filterMuscleGroupId)
            args.putString(ARG_RADIO_TYPE, radioCheck)
            fragment.arguments = args
            return fragment
        }
    }


}
