/*
 * Shows one exercise's history as rows in a list, fetched from the server for a date range and
 * shown in one tab of a GraphTabActivity. newInstance stores the settings as arguments, and
 * onCreate reads them back. onCreateView sets the header labels for the tab and puts an empty
 * adapter on the list. onResume, the filter dialog's onClick and setData each clear the shared
 * graphDetailList and call getGraphData. getGraphData builds the request, runs it on the io
 * scheduler and handles the reply on the main thread. A reply with rows fills the list and
 * installs a new adapter; a reply with no rows shows the no-result view.
 */
package com.obvizo.musclematics.ui.graphs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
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
import com.obvizo.musclematics.rest.model.AnalyticsRequest
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.GraphDetailList
import com.obvizo.musclematics.rest.model.GraphDetailResponse
import com.obvizo.musclematics.ui.createandeditworkout.GraphDetailAdapter
import com.obvizo.musclematics.ui.history.ViewSetsActivity
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.Logger
import com.obvizo.musclematics.utils.RepsFilterDialogFragment
import com.squareup.moshi.Moshi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.sql.Timestamp
import java.util.Calendar

class GraphFragment : Fragment(), RepsFilterDialogFragment.OnClickSave, GraphDetailAdapter.RootClickListener {

    /**
     * 0 labels the screen as reps or time and 1 as weight; any other value leaves the layout's
     * labels and makes the filter tap do nothing.
     */
    private var selectedTab: Int? = null
    private var exerciseId: Long? = null
    private var configTypeId: Int? = null
    /**
     * A null or 0 value for either date is treated as unset by getGraphData, which then falls back
     * to one month ago for the start and to now for the end.
     */
    private var fromDate: Long? = null
    private var toDate: Long? = null
    /**
     * Set only in onAttach when the host is a GraphTabActivity; the !! uses below throw if it
     * stays null.
     */
    private var activity: GraphTabActivity? = null
    lateinit var no_result_image: ImageView
    private lateinit var repsortime: TextView
    private lateinit var graphrecycler: RecyclerView
    private lateinit var unit: TextView
    private lateinit var spinner_filter: LinearLayout
    private lateinit var filter_text: TextView
    private lateinit var iv_loading: ProgressBar
    private lateinit var no_result: LinearLayout
    lateinit var no_result_text: TextView
    /**
     * Holds the graph request in flight, so a new request can cancel it.
     */
    private var disposable: Disposable? = null
    /**
     * Index of the aggregate picked in the filter dialog: 0 total, 1 average, 2 max, going by the
     * labels in onClick; it starts at 0 and is reused on every reload.
     */
    private var open_type: Int = 0

    companion object {
        private const val SELECTED_TAB = "selected_tab"
        private const val EXERCISE_ID = "exerciseId"
        private const val CONFIGTYPE_ID = "configTypeId"
        private const val FROM_DATE = "fromdate"
        private const val TO_DATE = "todate"

        /**
         * The values go into arguments rather than fields so they survive the fragment being
         * recreated; onCreate copies them back into fields.
         */
        fun newInstance(tabSelected: Int, exerciseId: Long, configTypeId: Int, fromDate: Long, toDate: Long): GraphFragment {
            val args = Bundle()
            val fragment = GraphFragment()

            args.apply {
                putInt(SELECTED_TAB, tabSelected)
                putLong(EXERCISE_ID, exerciseId)
                putInt(CONFIGTYPE_ID, configTypeId)
                putLong(FROM_DATE, fromDate)
                putLong(TO_DATE, toDate)
                fragment.arguments = args
            }

            return fragment
        }
    }

    /**
     * One list instance shared with every adapter made here; onNext appends to it, so each fetch
     * must be preceded by clear() or rows would repeat.
     */
    var graphDetailList: ArrayList<GraphDetailList> = ArrayList()
    lateinit var graphDetailAdapter: GraphDetailAdapter

    lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Opens ViewSetsActivity for the tapped row's workout history and exercise; when the row has
     * no exercise name the view_sets string is passed as the name instead.
     */
    override fun onRootClickListener(graphDetailList: GraphDetailList, position: Int) {

        val workoutIntent = Intent(activity, ViewSetsActivity::class.java)
        workoutIntent.putExtra(Constants.WORKOUTID, graphDetailList.workHisId)
        workoutIntent.putExtra(Constants.EXERCISE_ID, graphDetailList.exerciseId)
        if (graphDetailList.exerciseName != null)
            workoutIntent.putExtra(Constants.EXERCISE_NAME, graphDetailList.exerciseName)
        else
            workoutIntent.putExtra(Constants.EXERCISE_NAME, getString(R.string.view_sets))

        startActivity(workoutIntent)
    }

    /**
     * Callback from RepsFilterDialogFragment; a type that is neither REP_BOTTOMSHEET nor
     * WEIGHT_BOTTOMSHEET gets the time labels, and an open_type outside 0 to 2 keeps the old label
     * but still refetches. A null open_type throws at the !! below.
     */
    override fun onClick(open_type: Int?, type: Int) {

        this.open_type = open_type!!
        if (type == Constants.REP_BOTTOMSHEET) {
            when (open_type) {
                0 -> filter_text.text = getString(R.string.total_reps)
                1 -> filter_text.text = getString(R.string.avg_reps)
                2 -> filter_text.text = getString(R.string.max_reps)
            }
        } else if (type == Constants.WEIGHT_BOTTOMSHEET) {
            when (open_type) {
                0 -> filter_text.text = getString(R.string.total_weight)
                1 -> filter_text.text = getString(R.string.avg_weight)
                2 -> filter_text.text = getString(R.string.max_weight)
            }
        } else {
            when (open_type) {
                0 -> filter_text.text = getString(R.string.total_time)
                1 -> filter_text.text = getString(R.string.avg_time)
                2 -> filter_text.text = getString(R.string.max_time)
            }
        }

        graphDetailList.clear()
        getGraphData(exerciseId!!, configTypeId!!, fromDate, toDate, open_type)
    }

    /**
     * Reloads on every resume with the total, average or max chosen last (this.open_type).
     */
    override fun onResume() {
        super.onResume()
        graphDetailList.clear()
        getGraphData(exerciseId!!, configTypeId!!, fromDate, toDate, open_type)
    }

    /**
     * Dates fall back when unset. For example, with fromDate 0 and toDate null on 15 March, the
     * request covers 15 February up to the current moment.
     */
    private fun getGraphData(exerciseId: Long, config_type: Int, fromDate: Long?, toDate: Long?, openType: Int) {
        iv_loading.visibility = View.VISIBLE

        val body = AnalyticsRequest()

        // Going through Timestamp yields the current epoch milliseconds, the same value as
        // Calendar's time in millis.
        val current = Calendar.getInstance().time
        val timestamp = Timestamp(current.time)
        val currentTime = timestamp.time
        body.configurationTypeId = config_type
        body.exerciseId = exerciseId

        if (fromDate != null && fromDate > 0)
            body.fromDate = fromDate
        else
            body.fromDate = getFromDate()

        if (toDate != null && toDate > 0)
            body.toDate = toDate
        else
            body.toDate = currentTime

        body.utcOffset = CommonUtils.getTimeZone()

        // The JSON is built only for the log line; the request itself sends body.
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(AnalyticsRequest::class.java)
        val json = jsonAdapter.toJson(body)
        Logger.d("REQUEST OBJECT", json)

        val GraphObserver = object : DisposableObserver<BaseResponse<GraphDetailResponse>>() {
            override fun onNext(graphList: BaseResponse<GraphDetailResponse>) {

                // A null data block and an empty exerciseList both lead to the no-result view.
                if (graphList.data != null && !graphList.data.exerciseList.isEmpty()) {

                    iv_loading.visibility = View.GONE
                    no_result.visibility = View.GONE

                    graphDetailList.addAll(graphList.data.exerciseList)

                    // Only the six limit fields are copied into a fresh response; the adapter gets
                    // the rows through graphDetailList instead.
                    val graphDetailResponse = GraphDetailResponse()
                    graphDetailResponse.totalWeightLimit = graphList.data.totalWeightLimit
                    graphDetailResponse.totalRepsOrTimeLimit = graphList.data.totalRepsOrTimeLimit
                    graphDetailResponse.avgWeightLimit = graphList.data.avgWeightLimit
                    graphDetailResponse.avgRepsOrTimeLimit = graphList.data.avgRepsOrTimeLimit
                    graphDetailResponse.maxWeightLimit = graphList.data.maxWeightLimit
                    graphDetailResponse.maxRepsOrTimeLimit = graphList.data.maxRepsOrTimeLimit

                    // A new layout manager and adapter are made on every non-empty reply, so the
                    // adapter always holds the openType of this request.
                    linearLayoutManager = LinearLayoutManager(context)
                    graphrecycler.layoutManager = linearLayoutManager

                    graphDetailAdapter = GraphDetailAdapter(this@GraphFragment, graphDetailList, this@GraphFragment, configTypeId, selectedTab, openType, graphDetailResponse)

                    graphrecycler.adapter = graphDetailAdapter
                    graphDetailAdapter.notifyDataSetChanged()

                } else {
                    iv_loading.visibility = View.GONE
                    no_result.visibility = View.VISIBLE

                    no_result_text.setText(R.string.no_statistics_found)

                    // Loads the no_graph drawable through Glide, tied to the host activity.
                    GlideApp.with(activity!!).asDrawable().load(R.drawable.no_graph).into(no_result_image)

                }

            }

            // On failure only the spinner is hidden; the list stays empty from the earlier clear()
            // and the no-result view is not shown.
            override fun onError(e: Throwable) {

                iv_loading.visibility = View.GONE

            }

            override fun onComplete() {
            }


        }


        // An earlier request still running would add its rows to the same list, so it is
        // disposed first.
        disposable?.dispose()
        // The API client and the token both come from the host activity. Results are observed on
        // the main thread so the observer can change views.
        disposable = activity!!.mApiInterface.getGraphList(activity!!.accessToken, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(GraphObserver)
    }

    /**
     * Steps back one calendar month from now; Calendar clamps the day, so 31 March gives the last
     * day of February.
     */
    private fun getFromDate(): Long {
        val currentTime = Calendar.getInstance()
        currentTime.add(Calendar.MONTH, -1)
        val timestamp = Timestamp(currentTime.time.time)
        return timestamp.time
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle getters return 0 for missing keys, so absent dates arrive as 0, which
        // getGraphData treats as unset.
        if (arguments != null) {
            selectedTab = arguments?.getInt(SELECTED_TAB)
            exerciseId = arguments?.getLong(EXERCISE_ID)
            configTypeId = arguments?.getInt(CONFIGTYPE_ID)
            fromDate = arguments?.getLong(FROM_DATE)
            toDate = arguments?.getLong(TO_DATE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_graph, container, false)

        initView(view)

        // Tab 0 shows reps or time depending on configTypeId; tab 1 shows weight, with the unit
        // taken from the saved measurement setting.
        if (selectedTab == 0) {
            unit.visibility = View.GONE
            if (configTypeId == Constants.REP_BASED) {
                repsortime.text = activity!!.getString(R.string.reps)
                filter_text.text = getString(R.string.total_reps)
            } else {
                repsortime.text = activity!!.getString(R.string.time)
                filter_text.text = getString(R.string.total_time)
            }
        } else if (selectedTab == 1) {
            unit.visibility = View.VISIBLE
            val unitType: String
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
            // The setting defaults to 0 when unset, and any value other than MEASUREMENT_IMPERIAL
            // shows kg.
            val measurement_type = sharedPrefs.getInt(Constants.MEASUREMENT_TYPE, 0)
            if (measurement_type == Constants.MEASUREMENT_IMPERIAL) {
                unitType = getString(R.string.lbs)
            } else {
                unitType = getString(R.string.kg)
            }
            repsortime.text = activity!!.getString(R.string.weight)
            unit.text = "($unitType)"
            filter_text.text = getString(R.string.total_weight)

        }

        // The dialog type chosen here matches the label group onClick picks, and the chosen
        // aggregate comes back through onClick.
        spinner_filter.setOnClickListener {
            if (selectedTab == 0) {
                if (configTypeId == Constants.REP_BASED) {
                    val filterDialog = RepsFilterDialogFragment.newInstance(Constants.REP_BOTTOMSHEET, open_type)
                    filterDialog.show(childFragmentManager, "dialog")

                } else {
                    val filterDialog = RepsFilterDialogFragment.newInstance(Constants.TIME_BOTTOMSHEET, open_type)
                    filterDialog.show(childFragmentManager, "dialog")
                }
            } else if (selectedTab == 1) {
                val filterDialog = RepsFilterDialogFragment.newInstance(Constants.WEIGHT_BOTTOMSHEET, open_type)
                filterDialog.show(childFragmentManager, "dialog")
            }
        }

        // Empty limits serve only until the first non-empty reply replaces this adapter.
        val graphDetailResponse = GraphDetailResponse()
        graphDetailAdapter = GraphDetailAdapter(this, graphDetailList, this, configTypeId, selectedTab, open_type, graphDetailResponse)
        graphrecycler.adapter = graphDetailAdapter

        return view
    }


    /**
     * Called from outside with a new range and configuration. The exerciseId argument is used for
     * this request only; later reloads in onResume and onClick use the field set from the
     * arguments.
     */
    fun setData(exerciseId: Long, config_type: Int, forwardFromDate: Long, forwardToDate: Long) {

        graphDetailList.clear()
        // Needs graphDetailAdapter, so setData is only valid after onCreateView; notifying now
        // removes the old rows while the new request runs.
        graphDetailAdapter.notifyDataSetChanged()
        fromDate = forwardFromDate
        toDate = forwardToDate
        configTypeId = config_type
        getGraphData(exerciseId, configTypeId!!, fromDate, toDate, open_type)
    }

    /**
     * Must run before any view field is used, since they are lateinit; the no-result view stays
     * hidden until an empty reply arrives.
     */
    private fun initView(view: View) {
        graphrecycler = view.findViewById(R.id.graphrecycler)
        filter_text = view.findViewById(R.id.filter_text)
        unit = view.findViewById(R.id.unit)
        spinner_filter = view.findViewById(R.id.spinner_filter)
        repsortime = view.findViewById(R.id.repsortime)
        no_result = view.findViewById(R.id.no_result)
        no_result.visibility = View.GONE
        no_result_image = view.findViewById(R.id.no_result_image)
        no_result_text = view.findViewById(R.id.no_result_text)
        iv_loading = view.findViewById(R.id.iv_loading)


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * Hosts other than GraphTabActivity leave activity null.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is GraphTabActivity) {
            activity = context
        }
    }

    override fun onDetach() {
        super.onDetach()

    }
}
