/*
 * A bottom sheet that lets the user pick a total, average or max aggregate for reps, weight or
 * time, and hands the choice back to its host. newInstance stores both values in the arguments.
 * onCreateView inflates the layout with a themed inflater and binds the views. onViewCreated then
 * reads the arguments, wires the close and save buttons and prefills the labels and the checked
 * option. The listener comes from onAttach, and both buttons call it before dismissing.
 */
package com.obvizo.musclematics.utils

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.obvizo.musclematics.R

/**
 * [RepsFilterDialogFragment] Dialog BottomSheet Class.
 *
 */
class RepsFilterDialogFragment : BottomSheetDialogFragment() {
    lateinit var title: TextView
    lateinit var total: RadioButton
    lateinit var avg: RadioButton
    lateinit var max: RadioButton
    lateinit var radio_btn_group: RadioGroup
    lateinit var buttonSave: Button
    lateinit var btn_close: ImageView
    /**
     * Stays -1 until onViewCreated reads it from the arguments; it selects which label set
     * preFilledData shows.
     */
    var type: Int = -1
    /**
     * Holds the aggregate index (0 total, 1 average, 2 max); the save button overwrites it with
     * the checked option.
     */
    var open_type:Int = -1

    /**
     *  Callback Listener to pass the selected [open_type] and the [type] from
     *  [RepsFilterDialogFragment] to the parent fragment or the hosting activity.
     */
    interface OnClickSave {
        fun onClick(open_type:Int?, type: Int)
    }

    private var mListener: OnClickSave? = null

    companion object {
        /**
         * For example, newInstance(1, 2) opens with the weight labels and the max option checked.
         */
        fun newInstance(type: Int, selected: Int): RepsFilterDialogFragment = RepsFilterDialogFragment().apply {
            arguments = Bundle().apply {
                putInt(Constants.CONFIG_TYPE, type)
                putInt(Constants.OPEN_TYPE, selected)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflating through this wrapper resolves the layout's theme attributes against
        // AppTheme_NoActionBar.
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.AppTheme_NoActionBar)
        val localInflater = inflater.cloneInContext(contextThemeWrapper)
        val view = localInflater.inflate(R.layout.repfilter_weightfilter_bottomsheet, container, false)
        initView(view)
        // Back presses and outside taps do nothing, so only the close and save buttons end the
        // dialog.
        setCancelable(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // getInt returns 0 for a missing key, which would show the reps labels with the total
        // option.
        type = arguments!!.getInt(Constants.CONFIG_TYPE)
        open_type = arguments!!.getInt(Constants.OPEN_TYPE)

        btn_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Close reports the values exactly as read from the arguments, so the host gets
                // its original selection back.
                mListener!!.onClick(open_type ,type)
                dismiss()
            }
        })

        buttonSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // With nothing checked the id is -1, no branch matches, and open_type keeps its
                // incoming value.
                val checkedRadioButtonId = radio_btn_group.checkedRadioButtonId
                if (checkedRadioButtonId == total.id) {
                    open_type = 0

                } else if( checkedRadioButtonId == avg.id) {
                    open_type = 1

                } else if (checkedRadioButtonId == max.id) {
                    open_type = 2

                }
                mListener!!.onClick(open_type, type)
                dismiss()

            }
        })

        preFilledData(type ,open_type)
    }

    /**
     * Sets the title and option labels for the given [type] and checks the option matching [open_type].
     *
     * [type] - 0 for reps, 1 for weight, anything else for time.
     * [open_type] - 0 for total, 1 for average, 2 for max.
     *
     */

    private fun preFilledData(type: Int, open_type: Int){
        // An open_type outside 0..2 matches no when branch, so the group is left with nothing
        // checked.
        if (type == 0){
            title.text = getString(R.string.reps)
            total.text = getString(R.string.total_reps)
            avg.text = getString(R.string.avg_reps)
            max.text = getString(R.string.max_reps)
            when(open_type){
                0 -> radio_btn_group.check(total.id)
                1 -> radio_btn_group.check(avg.id)
                2 -> radio_btn_group.check(max.id)
            }
        }else if (type == 1){
            title.text = getString(R.string.weight)
            total.text = getString(R.string.total_weight)
            avg.text = getString(R.string.avg_weight)
            max.text = getString(R.string.max_weight)
            when(open_type){
                0 -> radio_btn_group.check(total.id)
                1 -> radio_btn_group.check(avg.id)
                2 -> radio_btn_group.check(max.id)

            }
        }else{
            title.text = getString(R.string.time)
            total.text = getString(R.string.total_time)
            avg.text = getString(R.string.avg_time)
            max.text = getString(R.string.max_time)
            when(open_type){
                0 -> radio_btn_group.check(total.id)
                1 -> radio_btn_group.check(avg.id)
                2 -> radio_btn_group.check(max.id)

            }
        }
    }

    /**
     * Runs from onCreateView, so these lateinit fields are bound before onViewCreated uses them.
     */
    private fun initView(view: View) {
        buttonSave = view.findViewById(R.id.buttonSave)
        btn_close = view.findViewById(R.id.btn_close)
        title = view.findViewById(R.id.title)
        total = view.findViewById(R.id.total)
        avg = view.findViewById(R.id.average)
        max = view.findViewById(R.id.max)
        radio_btn_group = view.findViewById(R.id.radio_btn_group)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // A parent fragment takes priority over the activity; the cast throws ClassCastException
        // if the chosen host does not implement OnClickSave.
        mListener = if (parent != null) {
            parent as OnClickSave
        } else {
            context as OnClickSave
        }
    }

    override fun onDetach() {
        // Dropping the reference on detach keeps the dialog from holding on to its former host.
        mListener = null
        super.onDetach()
    }

}
