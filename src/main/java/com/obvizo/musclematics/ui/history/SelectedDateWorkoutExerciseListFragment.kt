/*
 * Shows the exercises logged in one workout from history as a list, fetched from a remote service
 * and refreshed when the user comes back from a per-exercise sets screen. When the view is
 * created, the adapter is built over the fragment's own mutable list. A fetch then runs on the IO
 * scheduler and delivers its result on the main thread, where it either replaces the list contents
 * or shows an empty-state panel. The host activity must be a SelectedDateWorkoutDetailActivity,
 * because the API interface, access token and workout history id are all read from it by cast.
 * Tapping an exercise starts the sets screen for a result, and its return triggers the same fetch
 * again.
 */
package com.obvizo.musclematics.ui.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.obvizo.musclematics.GlideApp
import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.ExerciseList
import com.obvizo.musclematics.utils.Constants

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Use the [SelectedDateWorkoutExerciseListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SelectedDateWorkoutExerciseListFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var historyExerciseAdapter: HistoryExerciseAdapter

    /**
     * Handed to the adapter by reference, so a fetch changes this same list in place and then
     * notifies the adapter rather than building a new list.
     */
    var list: MutableList<ExerciseList> = ArrayList()
    /**
     * Passed to startActivityForResult in viewSetListener and matched again in onActivityResult.
     */
    var REQUEST_CODE: Int = 100
    private lateinit var ivNoData: ImageView
    private lateinit var txtNoLogsFound: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var noDataLayout: LinearLayout
    /**
     * Holds the subscription of the latest fetch so onDestroyView can dispose it.
     */
    private var disposable: Disposable? = null

    lateinit var no_result: LinearLayout
    lateinit var no_result_image: ImageView
    lateinit var no_result_text: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_selected_date_workout_exercise_list, container, false)
        mRecyclerView = view.findViewById(R.id.exercise_recycler)

        // ivNoData and no_result_image are looked up from the same id, as are txtNoLogsFound and
        // no_result_text, so both fields of each pair refer to one view.
        ivNoData = view.findViewById(R.id.no_result_image)
        ivNoData.setImageResource(R.drawable.no_log_found)
        txtNoLogsFound = view.findViewById(R.id.no_result_text)
        txtNoLogsFound.text = getString(R.string.no_logs_found)
        progressBar = view.findViewById(R.id.iv_loading)

        no_result_image = view.findViewById(R.id.no_result_image)
        no_result_text = view.findViewById(R.id.no_result_text)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        // viewSetListener and editLogListener are property initializers, so they already exist
        // when this runs; activity!! throws if the fragment is not attached.
        historyExerciseAdapter = HistoryExerciseAdapter(list, viewSetListener, editLogListener, activity!!)
        mRecyclerView.adapter = historyExerciseAdapter
        noDataLayout = view.findViewById(R.id.no_result)
        // progressBar, noDataLayout and the adapter must be assigned before this call because the
        // fetch and its callbacks use them.
        fetchExerciseListing()
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    // A request still running when the view goes would reach it and the detached activity.
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    // Reload the list when returning from the sets screen
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked, so any return from the sets screen with this request code,
        // including a cancel, reloads the list.
        if (requestCode == REQUEST_CODE)
            fetchExerciseListing()
    }

    /**
     * Sends the workout history id from the host activity together with the tapped exercise's id
     * and name, so the sets screen can tell which logged exercise to show.
     */
    val viewSetListener: HistoryExerciseAdapter.ViewSetListener =
        object : HistoryExerciseAdapter.ViewSetListener {
            override fun onClickViewSet(exerciseId: Long, exerciseName: String) {
                val intent = Intent(activity, ViewSetsActivity::class.java)
                intent.putExtra(Constants.WORKOUTID, (activity as SelectedDateWorkoutDetailActivity).workoutHistId)
                intent.putExtra(Constants.EXERCISE_ID, exerciseId)
                intent.putExtra(Constants.EXERCISE_NAME, exerciseName)
                startActivityForResult(intent, REQUEST_CODE)
            }
        }
    val editLogListener: HistoryExerciseAdapter.EditLogListener =
        object : HistoryExerciseAdapter.EditLogListener {
            override fun onClickEditLog() {
            }
        }

    /**
     * Stores both strings in the arguments bundle, which the system keeps when it recreates the
     * fragment, so onCreate can read them back.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SelectedDateWorkoutExerciseListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Shows the spinner, then calls fetchExerciseList with the host's token and workout history
     * id; if mApiInterface is null, the safe calls make no request and disposable becomes null.
     */
    private fun fetchExerciseListing() {
        progressBar.visibility = View.VISIBLE
        Log.d("tag", "${(activity as SelectedDateWorkoutDetailActivity).workoutHistId}")

        disposable = (activity as SelectedDateWorkoutDetailActivity).mApiInterface?.fetchExerciseList(
            (activity as SelectedDateWorkoutDetailActivity).mAccessToken,
            (activity as SelectedDateWorkoutDetailActivity).workoutHistId
        )
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(object :
                    DisposableObserver<BaseResponse<List<ExerciseList>>>() {
                    override fun onNext(exerciseList: BaseResponse<List<ExerciseList>>) {
                        progressBar.visibility = View.GONE
                        // A non-empty data list replaces the current rows through clear then
                        // addAll, so a reply with three exercises leaves exactly three rows. A
                        // null or empty data list instead shows the empty-state panel and hides
                        // the recycler.
                        if (exerciseList.data != null && exerciseList.data.size > 0) {
                            list.clear()
                            list.addAll(exerciseList.data)
                            historyExerciseAdapter.notifyDataSetChanged()
                            noDataLayout.visibility = View.GONE
                            mRecyclerView.visibility = View.VISIBLE
                        } else {

                            noDataLayout.visibility = View.VISIBLE
                            no_result_text.text = getString(R.string.no_logs_found)
                            // Loads the empty-state image through Glide into the same view that
                            // onCreateView already filled with that drawable.
                            GlideApp.with(activity!!).asDrawable()
                                .load(R.drawable.no_log_found)
                                .into(no_result_image)
                            mRecyclerView.visibility = View.GONE

                        }
                    }

                    // Only the spinner is hidden here; the list, the recycler and the empty-state
                    // panel keep whatever state they had before.
                    override fun onError(e: Throwable) {
                        progressBar.visibility = View.GONE
                    }

                    override fun onComplete() {
                        progressBar.visibility = View.GONE
                    }
                })
    }

}
