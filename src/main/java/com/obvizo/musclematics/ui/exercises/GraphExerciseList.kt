/*
 * Shows a paged, filterable list of exercises fetched from the graph exercise endpoint, in a
 * RecyclerView with pull-to-refresh. onCreate reads the filter ids, sort id and search text from
 * the arguments. onCreateView builds the views and an adapter over a shared list, and requests the
 * first page when the network is up. Scrolling near the end requests the next page, using the
 * number of loaded items as the offset. A swipe blocks touches, waits two seconds, then reloads
 * from offset 0 and replaces the list. The host activity must be a MainActivity that implements
 * the listener interface.
 */
package com.obvizo.musclematics.ui.exercises

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.obvizo.musclematics.GlideApp
import com.obvizo.musclematics.R
import com.obvizo.musclematics.listeners.EndlessRecyclerViewScrollListener
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.ExerciseList
import com.obvizo.musclematics.rest.model.ExerciseRequest
import com.obvizo.musclematics.ui.main.MainActivity
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.Logger
import com.obvizo.musclematics.utils.SharedPreferenceManager
import com.squareup.moshi.Moshi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * [GraphExerciseList.OnGraphExerciseListFragmentInteractionListener]
 * interface.
 */
class GraphExerciseList : Fragment() {
    private var mRecyclerView: RecyclerView? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Sort option from the arguments; it is sent as sortBy only when it is greater than 0.
     */
    private var mFilterId = 0
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    lateinit var iv_loading: ProgressBar
    lateinit var no_result: LinearLayout
    lateinit var no_result_image: ImageView
    lateinit var no_result_text: TextView
    /**
     * Comma separated id strings from the arguments, sent to the server exactly as received.
     */
    private var categoriesFilterId: String? = ""
    private var equipmentsFilterId: String? = ""
    private var difficultiesFilterId: String? = ""
    private var muscleGroupsFilterId: String? = ""
    /**
     * Integer forms of the filter strings, filled by setIdForFilters; each stays null when its
     * string is null or empty.
     */
    private var categoriesFilterIdArray: Array<Int>? = null
    private var equipmentsFilterIdArray: Array<Int>? = null
    private var difficultiesFilterIdArray: Array<Int>? = null
    private var muscleGroupsFilterIdArray: Array<Int>? = null
    private var mSearchText: String? = null
    private var activity: MainActivity? = null
    /**
     * Holds only the subscription of the most recent fetch, because every fetch overwrites it.
     */
    private var disposable: Disposable? = null
    private var exercisesRecyclerViewAdapter: GraphExerciseRecyclerViewAdapter? = null
    /**
     * The same list instance is handed to the adapter, so adding to it and notifying the adapter
     * is enough to update the screen.
     */
    private var exerciseArrayList: ArrayList<ExerciseList>? = null
    private var mListener: OnGraphExerciseListFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize Objects
        exerciseArrayList = ArrayList()

        // With no arguments every field keeps its default: sort 0, search text null, and filter
        // strings "".
        arguments?.let {
            mFilterId = it.getInt(ARG_FILTER_ID, 0)
            mSearchText = it.getString(ARG_SEARCH_TEXT, "")
            categoriesFilterId = it.getString(ARG_FILTER_CATEGORIES)
            equipmentsFilterId = it.getString(ARG_FILTER_EQUIPMENTS)
            difficultiesFilterId = it.getString(ARG_FILTER_DIFFICULTIES)
            muscleGroupsFilterId = it.getString(ARG_FILTER_MUSCLEGROUPS)
            setIdForFilters()
        }
    }

    // Parses the comma separated filter ids into integer arrays
    private fun setIdForFilters() {
        val categories = categoriesFilterId
        if (!categories.isNullOrEmpty()) {
            // Splitting "3,7," gives ["3","7",""], and dropLastWhile removes the trailing empty
            // entry, leaving [3,7]. An empty entry in the middle, as in "3,,7", is kept and
            // reaches toInt, which throws NumberFormatException, as it does for any non-numeric
            // entry.
            val results = categories.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (results.isNotEmpty()) {
                categoriesFilterIdArray = Array(results.size) { i -> results[i].toInt() }
            }
        }

        val equipments = equipmentsFilterId
        if (!equipments.isNullOrEmpty()) {
            val results = equipments.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (results.isNotEmpty()) {
                equipmentsFilterIdArray = Array(results.size) { i -> results[i].toInt() }
            }
        }

        val difficulties = difficultiesFilterId
        if (!difficulties.isNullOrEmpty()) {
            val results = difficulties.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (results.isNotEmpty()) {
                difficultiesFilterIdArray = Array(results.size) { i -> results[i].toInt() }
            }
        }

        val muscleGroups = muscleGroupsFilterId
        if (!muscleGroups.isNullOrEmpty()) {
            val results = muscleGroups.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (results.isNotEmpty()) {
                muscleGroupsFilterIdArray = Array(results.size) { i -> results[i].toInt() }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_graph_exercise_list, container, false)

        val mPreferences = SharedPreferenceManager.getSharedPreference(this.activity,
                Constants.LOGINDETAIL)
        mPreferences.getBoolean(getString(R.string.shared_subscribed), false)

        // Init Views
        mRecyclerView = view.findViewById<View>(android.support.v7.preference.R.id.list) as RecyclerView?
        swipeRefreshLayout = view.findViewById<View>(R.id.refresh) as SwipeRefreshLayout?
        iv_loading = view.findViewById<ProgressBar>(R.id.iv_loading)
        iv_loading.visibility = View.GONE
        no_result = view.findViewById<LinearLayout>(R.id.no_result)
        no_result.visibility = View.GONE
        no_result_image = view.findViewById<ImageView>(R.id.no_result_image)
        no_result_text = view.findViewById<TextView>(R.id.no_result_text)

        val context = view.context
        // The fragment object can outlive its view, as on the back stack, so the list may still
        // hold old items; the first fetch appends, so clearing first keeps items from showing
        // twice.
        exerciseArrayList!!.clear()
        linearLayoutManager = LinearLayoutManager(context)
        mRecyclerView!!.setLayoutManager(linearLayoutManager)
        // activity is non-null only when the host is a MainActivity, so this line throws for any
        // other host; isPremium is read once, when the adapter is created.
        exercisesRecyclerViewAdapter = GraphExerciseRecyclerViewAdapter(exerciseArrayList!!, mListener, this@GraphExerciseList, activity!!.isPremium)
        mRecyclerView!!.adapter = exercisesRecyclerViewAdapter

        // When offline, no request is made, so the list stays empty and the no-result view stays
        // hidden.
        if (activity!!.networkMonitor.isConnected) {
            fetchExercise(false, INITIAL_OFFSET)
        }

        mRecyclerView!!.addOnScrollListener(object : EndlessRecyclerViewScrollListener(linearLayoutManager) {
            // totalItemsCount is used directly as the offset, so with two pages of 10 loaded the
            // next request starts at 20; page is not used.
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                if (activity!!.networkMonitor.isConnected) {
                    fetchExercise(false, totalItemsCount)
                }
            }
        })

        // Refresh
        swipeRefreshLayout!!.setOnRefreshListener(
                object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        // Blocks all touches on the window during the refresh; the flag is cleared
                        // in onComplete or onError, or in the offline branch below.
                        activity!!.window.setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                        // Handler() binds to the looper of the current thread, the main thread
                        // here, and runs the block after 2000 ms.
                        Handler().postDelayed({
                            if (activity!!.networkMonitor.isConnected) {
                                fetchExercise(true, INITIAL_OFFSET)
                            } else {
                                activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                swipeRefreshLayout!!.isRefreshing = false
                            }

                        }, 2000)
                    }
                }
        )

        return view
    }

    private fun fetchExercise(swipedForRefresh: Boolean, offset: Int) {

        // A swipe refresh already shows the SwipeRefreshLayout spinner, so the centre progress bar
        // is shown only for the first load and for paging.
        if (swipedForRefresh) {
            iv_loading.visibility = View.GONE
        } else {
            iv_loading.visibility = View.VISIBLE
        }

        val disposableObserver = object : DisposableObserver<BaseResponse<List<ExerciseList>>>() {

            override fun onNext(exerciseLists: BaseResponse<List<ExerciseList>>?) {

                // A null response or null data leaves the list and the views unchanged.
                if (exerciseLists != null && exerciseLists.data != null) {

                    // The old items are cleared only once new data has arrived, so they stay
                    // visible during the request.
                    if (swipedForRefresh) {
                        exerciseArrayList!!.clear()
                    }
                    exerciseArrayList!!.addAll(exerciseLists.data!!)
                    exercisesRecyclerViewAdapter!!.notifyDataSetChanged()
                    iv_loading.visibility = View.GONE

                    // The empty-state view depends on the search text: a non-empty search shows
                    // the search no-result image and text, otherwise the no-statistics ones.
                    if (!exerciseArrayList!!.isEmpty()) {
                        no_result.visibility = View.GONE
                    } else {
                        no_result.visibility = View.VISIBLE
                        if (mSearchText != null && mSearchText!!.isNotEmpty()) {
                            no_result_text.setText(R.string.no_result_found)
                            GlideApp.with(activity!!)
                                    .asDrawable()
                                    .load(R.drawable.search_no_result)
                                    .into(no_result_image)
                        } else {
                            no_result_text.setText(R.string.no_statistics_found)
                            GlideApp.with(activity!!)
                                    .asDrawable()
                                    .load(R.drawable.no_graph)
                                    .into(no_result_image)
                        }
                    }
                }
            }

            // Any error shows a network snackbar. On a refresh it also gives touches back and
            // stops the spinner, because onComplete is not called after onError.
            override fun onError(e: Throwable) {
                iv_loading.visibility = View.GONE
                CommonUtils.showSnackBar(activity, getString(R.string.snack_network_unavailable),
                        resources.getColor(R.color.red), resources.getColor(R.color.white))
                if (swipedForRefresh) {
                    activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    swipeRefreshLayout!!.isRefreshing = false
                }

            }

            // Runs after the last onNext; only a refresh needs its touch lock and spinner undone
            // here.
            override fun onComplete() {
                if (swipedForRefresh) {
                    activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    swipeRefreshLayout!!.isRefreshing = false
                }

            }
        }
        // Filters are sent as the raw comma separated strings, and exact is always true.
        val request = ExerciseRequest()

        request.categoryIds = categoriesFilterId
        request.difficultyIds = difficultiesFilterId
        request.equipmentIds = equipmentsFilterId
        request.muscleGroupIds = muscleGroupsFilterId
        request.languageId = activity!!.languageId
        request.exact = true
        // A value of 0 or less leaves sortBy as ExerciseRequest sets it.
        if (mFilterId > 0) {
            request.sortBy = mFilterId
        }
        // The name filter is set only for non-empty search text.
        if (mSearchText != null && mSearchText!!.isNotEmpty()) {
            request.name = mSearchText
        }

        // Pages are LIMIT (10) items long, starting at the offset the caller gives.
        request.limit = LIMIT
        request.offset = offset
        // Builds a Moshi adapter on every call just to log the request as JSON.
        Logger.d("ExerciseFragment", "request:" + Moshi.Builder()
                .build()
                .adapter(ExerciseRequest::class.java)
                .toJson(request))

        // The request runs on the io scheduler and results are delivered on the main thread, so
        // the observer can change views as Android requires.
        disposable = activity!!.mApiInterface.getGraphExercise(activity!!.accessToken, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(disposableObserver)
    }

    /**
     * The activity reference is stored only for a MainActivity host, while the listener check
     * throws a RuntimeException for any host that does not implement the interface.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is MainActivity) {
            this.activity = context
        }
        if (context is OnGraphExerciseListFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the listener keeps the detached fragment from holding the activity.
        mListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing the pending request stops its callbacks from touching views that were
        // destroyed; only the latest subscription is disposed.
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnGraphExerciseListFragmentInteractionListener {

        /**
         * Receives the tapped exercise and its position in the list.
         */
        fun onGraphListFragmentInteraction(item: ExerciseList, pos: Int)
    }

    private fun openSuscribePopUp() {

        val builder = AlertDialog.Builder(activity!!)
        builder.setMessage(R.string.subscribe_text)
                .setPositiveButton(R.string.subscribe) { _, _ ->
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    // User cancelled the dialog
                }
        builder.create()
        builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        private const val ARG_COLUMN_COUNT = "column-count"
        private const val ARG_FILTER_ID = "filter_id"
        private const val ARG_FILTER_CATEGORIES = "arg_filter_categories"
        private const val ARG_FILTER_EQUIPMENTS = "arg_filter_equipments"
        private const val ARG_FILTER_DIFFICULTIES = "arg_filter_difficulties"
        private const val ARG_FILTER_MUSCLEGROUPS = "arg_filter_musclegroups"
        private const val ARG_SEARCH_TEXT = "search_text"
        /**
         * The first page and every swipe refresh start at this offset.
         */
        private const val INITIAL_OFFSET = 0
        private const val LIMIT = 10
        private const val ADDBY_ME = "addby_me"
        private const val SAVED = "saved"


        /**
         * Builds the fragment with its arguments. The filter strings are comma separated ids such
         * as "3,7", and a filterId of 0 or less means no sortBy is sent.
         */
        @Suppress("unused")
        fun newInstance(filterCategoriesId: String, filterEqipmentId: String, filterDifficultyId: String, filterMuscleGroupId: String, filterId: Int, searchText: String): GraphExerciseList {
            val fragment = GraphExerciseList()
            val args = Bundle()
            args.putInt(ARG_FILTER_ID, filterId)
            args.putString(ARG_SEARCH_TEXT, searchText)
            args.putString(ARG_FILTER_CATEGORIES, filterCategoriesId)
            args.putString(ARG_FILTER_EQUIPMENTS, filterEqipmentId)
            args.putString(ARG_FILTER_DIFFICULTIES, filterDifficultyId)
            args.putString(ARG_FILTER_MUSCLEGROUPS, filterMuscleGroupId)

            fragment.arguments = args
            return fragment
        }
    }


}
