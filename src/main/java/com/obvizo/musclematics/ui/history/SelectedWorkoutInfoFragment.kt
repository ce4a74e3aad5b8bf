/*
 * Loads and shows one logged workout. onCreate reads the history id from the arguments.
 * onViewCreated binds the views and requests the record through the host BaseActivity's API
 * interface, and the observer writes the result into the views on the main thread. The host must
 * implement OnStartWorkoutListener and may implement OnWorkoutInfoFetchedListener, which is told
 * about each record received. The start button passes the stored record's workoutId, which is null
 * until a record has arrived.
 */
package com.obvizo.musclematics.ui.history

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.WorkoutLogInfo
import com.obvizo.musclematics.ui.main.BaseActivity
import com.obvizo.musclematics.utils.CommonUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SelectedWorkoutInfoFragment : Fragment() {
    private var listener: OnStartWorkoutListener? = null
    private var onWorkoutInfoFetchedListener: OnWorkoutInfoFetchedListener? = null
    lateinit var workoutName: TextView
    lateinit var workoutTime: TextView
    lateinit var workoutNotes: TextView
    lateinit var progressBar: ProgressBar
    lateinit var startWorkoutBtn: Button
    /**
     * Stays null when the fragment has no arguments; if there are arguments but no id under
     * ARG_PARAM1, getLong yields 0.
     */
    private var workoutHistId: Long? = null
    /**
     * Set only from a non-null response in fetchWorkoutLogInfo, and read by the start button
     * click.
     */
    private var workoutLogInfo: WorkoutLogInfo? = null
    private var activity: BaseActivity? = null
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            workoutHistId = it.getLong(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_selected_workout_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views are bound before fetchWorkoutLogInfo runs, because the fetch immediately shows
        // progressBar and its callbacks write to these views.
        workoutName = view.findViewById(R.id.textView21)
        workoutTime = view.findViewById(R.id.textView23)
        workoutNotes = view.findViewById(R.id.textView25)
        progressBar = view.findViewById(R.id.progressBar5)
        startWorkoutBtn = view.findViewById(R.id.buttonSave)
        startWorkoutBtn.setOnClickListener { listener?.onStartWorkoutClicked(workoutLogInfo?.workoutId) }
        fetchWorkoutLogInfo(workoutHistId)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host without OnStartWorkoutListener fails with a RuntimeException; the
        // second listener is optional.
        if (context is OnStartWorkoutListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
        if (context is OnWorkoutInfoFetchedListener) {
            onWorkoutInfoFetchedListener = context
        }

        // When the host is not a BaseActivity, activity stays null, so the fetch chain resolves to
        // null and no request is made.
        if (context is BaseActivity)
            activity = context
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops a late response from reaching the observer after the views are gone.
        disposable?.dispose()
    }

    interface OnStartWorkoutListener {
        fun onStartWorkoutClicked(workoutId: Long?)
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: Long) =
            SelectedWorkoutInfoFragment().apply {
                arguments = Bundle().apply {
                    putLong(ARG_PARAM1, param1)
                }
            }
    }

    private fun fetchWorkoutLogInfo(workoutHistId: Long?) {
        progressBar.visibility = View.VISIBLE
        val observer = object :
            DisposableObserver<BaseResponse<WorkoutLogInfo>>() {
            // Only a non-null data payload is used. The listener is told first, then the record is
            // stored and shown.
            override fun onNext(response: BaseResponse<WorkoutLogInfo>) {
                if (response.data != null) {
                    Log.e("staart data ", response.data!!.startDate.toString())
                    onWorkoutInfoFetchedListener?.onWorkoutInfoFetched(response.data!!)
                    this@SelectedWorkoutInfoFragment.workoutLogInfo = response.data
                    setData(response.data!!)
                }
            }

            // An error only hides the progress bar and leaves the views unchanged.
            override fun onError(e: Throwable) {

                progressBar.visibility = View.GONE

            }

            override fun onComplete() {
                progressBar.visibility = View.GONE
            }
        }
        // If activity or mApiInterface is null, the safe-call chain yields null, nothing is
        // subscribed and disposable stays null. Otherwise the call runs on Schedulers.io() and
        // delivers on the main thread, so the observer can touch views.
        disposable = activity?.mApiInterface?.fetchWorkoutLogInfo(
            activity?.mAccessToken,
            workoutHistId
        )
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(observer)
    }

    private fun setData(workoutLogInfo: WorkoutLogInfo) {
        workoutName.text = workoutLogInfo.workoutName
        workoutNotes.text = workoutLogInfo.notes
        // Duration is completeDate minus startDate. For example, 61000 - 1000 = 60000 ms is passed
        // to getTimeFromMillis.
        workoutTime.text =
            CommonUtils.getTimeFromMillis(workoutLogInfo.completeDate - workoutLogInfo.startDate)
        // Null notes are rendered in italic and non-null notes in normal style, keeping the
        // current typeface.
        if (workoutLogInfo.notes != null)
            workoutNotes.setTypeface(workoutNotes.typeface, Typeface.NORMAL)
        else
            workoutNotes.setTypeface(workoutNotes.typeface, Typeface.ITALIC)

    }

    interface OnWorkoutInfoFetchedListener {
        fun onWorkoutInfoFetched(workoutLogInfo: WorkoutLogInfo)
    }
}
