/*
 * Shows a bottom sheet for logging or editing an exercise or workout, and which fields it shows
 * depends on the activity that hosts it. A companion newInstance puts values into the arguments
 * Bundle under the ARG_ keys, and onViewCreated reads them back, splits any start-to-end span into
 * hours, minutes and seconds, and sets up the views. onAttach takes the listeners from the parent
 * fragment or the host context. The save button sends the edited values to the listener that
 * matches the host activity, and onDestroyView reports the close.
 */
package com.obvizo.musclematics.utils

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.BottomSheetDialogFragment
import android.text.InputFilter
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.obvizo.musclematics.R
import com.obvizo.musclematics.ui.history.SelectedDateWorkoutDetailActivity
import com.obvizo.musclematics.ui.history.ViewSetsActivity
import com.obvizo.musclematics.ui.views.TimePicker
import com.obvizo.musclematics.ui.views.TimePickerDialog
import com.obvizo.musclematics.ui.workoutDetail.WorkoutCompletionActivity
import com.obvizo.musclematics.ui.workoutDetail.WorkoutExerciseListActivity

/**
 * Bundle keys shared by both newInstance factories, which write them, and onViewCreated, which
 * reads them, so a key renamed on one side alone breaks the hand-off.
 */
const val ARG_START_TIME = "arg_start_time"
const val ARG_END_TIME = "arg_end_time"
const val ARG_NOTES = "arg_notes"
const val ARG_SELECTED_POSITION = "arg_selected_position"
const val ARG_WEIGHT = "arg_weight"
const val ARG_WEIGHT_UNIT = "arg_weight_unit"
const val ARG_CONFIG_VALUE = "arg_config_value"
const val ARG_CONFIG_TYPE = "arg_config_type"

class BottomSheetFragmentLogExercise : BottomSheetDialogFragment() {

    /**
     * Copies of the arguments, filled in onViewCreated; Bundle.getInt returns 0 for a missing key,
     * so a weight or config value that newInstance left out becomes 0 here.
     */
    var weight: Int? = null
    var configType: Int? = null
    var configValue: Int? = null
    var notes: String? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var selectedPosition: Int = 0

    /**
     * Duration parts, first derived from endTime minus startTime, then replaced by whatever the
     * time picker sets, and sent to onWorkoutLogEdit on save.
     */
    var hrs: Int = 0
    var mins: Int = 0
    var sec: Int = 0

    /**
     * Views bound by findViewById in onViewCreated; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var weightEt: EditText
    lateinit var notesEt: EditText
    lateinit var workoutTimeEt: EditText
    lateinit var configValueEt: EditText
    lateinit var saveBtn: Button
    lateinit var closeBtn: ImageView
    lateinit var title: TextView
    lateinit var timeUnittv: TextView
    lateinit var configTypeTv: TextView
    lateinit var workoutTime: TextView
    lateinit var weightLabel: TextView
    lateinit var textView19: TextView
    lateinit var unit: TextView

    /**
     * Host callbacks resolved in onAttach; the save and edit listeners stay null unless the host
     * activity has a matching type, and the safe calls then skip them.
     */
    private var onWorkoutLogEditListener: OnWorkoutLogEditListener? = null
    private var onLogExerciseDialogueListener: OnLogExerciseDialogueClosed? = null
    private var onLogExerciseSaveClickListenr: OnLogExerciseSaveClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {


        // A cloned inflater whose context is wrapped in AppTheme_NoActionBar gives the sheet's
        // views that theme instead of the theme of the inflater passed in.
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.AppTheme_NoActionBar)
        // clone the inflater using the ContextThemeWrapper
        val localInflater = inflater.cloneInContext(contextThemeWrapper)
        return localInflater.inflate(R.layout.bottom_sheet_log_exercise, container, false)

    }

    /**
     * It's like an intializaiton block where the views are linked
     * variables are used etc.
     *
     * @param view
     * @param savedInstanceState
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The !! cannot fail on a missing key because getInt returns 0; it fails only if arguments
        // is null, and both factories always set it.
        weight = arguments?.getInt(ARG_WEIGHT)!!
        configType = arguments?.getInt(ARG_CONFIG_TYPE)!!
        configValue = arguments?.getInt(ARG_CONFIG_VALUE)!!
        notes = arguments!!.getString(ARG_NOTES)

        if (notes == null) notes = ""

        // getLong also returns 0 for a missing key, so the null check below always passes, and the
        // set-logging factory leaves both at 0, giving a zero duration.
        startTime = arguments!!.getLong(ARG_START_TIME)
        endTime = arguments!!.getLong(ARG_END_TIME)

        if (startTime != null && endTime != null) {
            val millis = endTime!! - startTime!!
            // Splits the span into whole hours plus the leftover minutes and seconds, e.g.
            // 3,725,000 ms gives 1 hour, 62 minus 60 = 2 minutes and 3725 minus 3720 = 5 seconds.
            hrs = java.util.concurrent.TimeUnit.MILLISECONDS.toHours(millis).toInt()
            mins = (java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(millis)
                    - java.util.concurrent.TimeUnit.HOURS.toMinutes(java.util.concurrent.TimeUnit.MILLISECONDS.toHours(millis))).toInt()
            sec = (java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(millis)
                    - java.util.concurrent.TimeUnit.MINUTES.toSeconds(java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(millis))).toInt()

        }

        selectedPosition = arguments!!.getInt(ARG_SELECTED_POSITION)

        weightEt = view.findViewById(R.id.editText)
        unit = view.findViewById(R.id.metric)

        weightLabel = view.findViewById(R.id.textView15)
        title = view.findViewById(com.facebook.R.id.title)

        workoutTime = view.findViewById(R.id.textView20)
        workoutTimeEt = view.findViewById(R.id.editText5)
        textView19 = view.findViewById(R.id.textView19)

        // With key handling removed and touch focus turned off, the keyboard does not edit this
        // field; the time picker opened by the touch listener below changes it instead.
        workoutTimeEt.setOnKeyListener(null)
        workoutTimeEt.isFocusableInTouchMode = false

        configTypeTv = view.findViewById(R.id.type)
        configValueEt = view.findViewById(R.id.editText2)
        notesEt = view.findViewById(R.id.editText4)
        timeUnittv = view.findViewById(R.id.timeunit)

        // Each host activity type gets its own set of visible fields, and a host that matches none
        // keeps the layout's default title and visibility.
        if (activity is WorkoutCompletionActivity) {

            // Workout completion shows only the notes field, under a notes title.
            title.text = getString(R.string.workout_notes)

            textView19.visibility = View.GONE

            notesEt.hint = getString(R.string.add_workout_notes)

            weightLabel.visibility = View.GONE
            weightEt.visibility = View.GONE
            unit.visibility = View.GONE

            workoutTime.visibility = View.GONE
            workoutTimeEt.visibility = View.GONE

            configTypeTv.visibility = View.GONE

            configValueEt.visibility = View.GONE


        } else if (activity is WorkoutExerciseListActivity) {
            // Exercise list logging shows the weight, its unit and the reps or time value, but not
            // the workout duration.
            title.text = getString(R.string.log_exercise)
            textView19.visibility = View.VISIBLE

            weightLabel.visibility = View.VISIBLE
            weightEt.visibility = View.VISIBLE
            unit.visibility = View.VISIBLE

            workoutTime.visibility = View.GONE
            workoutTimeEt.visibility = View.GONE
            configTypeTv.visibility = View.VISIBLE
            configValueEt.visibility = View.VISIBLE

        } else if (activity is SelectedDateWorkoutDetailActivity) {


            // History editing shows the notes and the workout duration and hides the weight, the
            // config value and the time unit.
            title.text = getString(R.string.edit_history)


            weightLabel.visibility = View.GONE
            weightEt.visibility = View.GONE
            unit.visibility = View.GONE

            workoutTime.visibility = View.VISIBLE
            workoutTimeEt.visibility = View.VISIBLE
            configTypeTv.visibility = View.GONE
            configValueEt.visibility = View.GONE
            timeUnittv.visibility = View.GONE
        }
        else if (activity is ViewSetsActivity) {
            // Viewing sets shows the same fields as exercise list logging.
            title.text = getString(R.string.log_exercise)


            weightLabel.visibility = View.VISIBLE
            weightEt.visibility = View.VISIBLE
            unit.visibility = View.VISIBLE

            workoutTime.visibility = View.GONE
            workoutTimeEt.visibility = View.GONE
            configTypeTv.visibility = View.VISIBLE
            configValueEt.visibility = View.VISIBLE
        }

        // ViewSetsActivity takes the weight unit from ARG_WEIGHT_UNIT, and every other host reads
        // the MEASUREMENT_TYPE preference, which is 0 when unset; any value other than
        // MEASUREMENT_IMPERIAL shows kg.
        if (activity is ViewSetsActivity) {

            if (arguments!!.getInt(ARG_WEIGHT_UNIT) == Constants.MEASUREMENT_IMPERIAL) {
                unit.text = getString(R.string.lbs)

            }
            else {
                unit.text = getString(R.string.kg)

            }

        }
        else {
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
            val measurementType = sharedPrefs.getInt(Constants.MEASUREMENT_TYPE, 0)


            if (measurementType == Constants.MEASUREMENT_IMPERIAL) {
                unit.text = getString(R.string.lbs)

            }
            else {
                unit.text = getString(R.string.kg)

            }

        }

        // notes is never null here because of the fallback to an empty string above.
        weightEt.setText(weight.toString())
        configValueEt.setText(configValue.toString())

        notesEt.setText(notes)

        // A config type that is neither REP_BASED nor TIME_BASED leaves the label's text and the
        // time unit's visibility as they were.
        if (configType == Constants.REP_BASED) {
            configTypeTv.text = getString(R.string.reps)
            timeUnittv.visibility = View.GONE
        }
        else if (configType == Constants.TIME_BASED) {
            configTypeTv.text = getString(R.string.time)
            timeUnittv.visibility = View.VISIBLE
        }

        closeBtn = view.findViewById(R.id.btn_close)
        saveBtn = view.findViewById(R.id.buttonSave)


        // Dismisses first and then reads the inputs, with an empty field counted as 0; the host
        // activity's type decides whether the save listener or the edit listener gets the values.
        saveBtn.setOnClickListener {
            dismiss()

            val weight = if (weightEt.text.toString() != "") weightEt.text.toString().toInt() else 0
            val configValue = if (configValueEt.text.toString() != "") configValueEt.text.toString().toInt() else 0

            if (activity is WorkoutCompletionActivity || activity is WorkoutExerciseListActivity
                    || activity is ViewSetsActivity)
                // configType!! holds because onViewCreated always assigned it from getInt.
                onLogExerciseSaveClickListenr?.onLogExerciseSaveClicked(weight, configType!!, configValue,
                        notesEt.text.toString(), selectedPosition)
            else if (activity is SelectedDateWorkoutDetailActivity)
                // History edits send only the notes and the duration parts, which the picker may
                // have changed.
                onWorkoutLogEditListener?.onWorkoutLogEdit(notesEt.text.toString(), hrs, mins, sec)
        }

        // dismiss destroys the view, so the closed listener in onDestroyView fires after a close
        // as well as after a save.
        closeBtn.setOnClickListener {
            dismiss()

        }
        // Sets the weight's default text and range filter, then picks the reps or time default and
        // range by config type.
        weightEt.setText(Constants.INITIAL_VALUE_FOR_WEIGHT.toString())
        weightEt.filters= arrayOf(InputFilterMinMax("0", Constants.MAXIMUM_VALUE_FOR_WEIGHT.toString()))

        // Any type other than REP_BASED, including an unknown one, gets the time default and
        // range.
        if (configType == Constants.REP_BASED) {
            configValueEt.setText(Constants.INITIAL_VALUE_FOR_REPS.toString())
            configValueEt.filters = arrayOf<InputFilter>(InputFilterMinMax(Constants.MINIMUM_VALUE_FOR_REPS.toString(), Constants.MAXIMUM_VALUE_FOR_REPS.toString()))
        }
        else {
            configValueEt.setText(Constants.INITIAL_VALUE_FOR_TIME.toString())
            configValueEt.filters = arrayOf<InputFilter>(InputFilterMinMax(Constants.MINIMUM_VALUE_FOR_TIME.toString(), Constants.MAXIMUM_VALUE_FOR_TIME.toString()))
        }

        // Writing the argument values again after the filters are set makes them the shown text,
        // replacing the defaults just written.
        weightEt.setText(weight.toString())
        configValueEt.setText(configValue.toString())

        // Shows the starting duration as formatted by CommonUtils.getTimeFromMillis, while the
        // hrs, mins and sec computed earlier set where the picker starts.
        if (startTime != null && endTime != null) {
            val time = endTime!! - startTime!!
            val timeStr = CommonUtils.getTimeFromMillis(time)
            workoutTimeEt.setText(timeStr)
        }


        // Opens the picker when the finger lifts; returning false leaves the event to the view's
        // normal handling.
        workoutTimeEt.setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    showTimePickerDialog()
                }
                return false
            }

        })


    }

    /**
     * Opens the picker at the current hrs, mins and sec; the chosen values overwrite those fields,
     * which the save button later sends, and the field shows them through the
     * selected_time_formatter string.
     */
    private fun showTimePickerDialog() {
        val timePickerDialog = TimePickerDialog(activity, object: TimePickerDialog.OnTimeSetListener{
            override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int, seconds: Int) {

                hrs=hourOfDay
                mins=minute
                sec=seconds

                val selectedTimeStr = String.format(getString(R.string.selected_time_formatter),
                        hourOfDay, minute, seconds)
                workoutTimeEt.setText(selectedTimeStr)


            }

        }, hrs, mins, sec, true)
        timePickerDialog.show()
    }

    /**
     * Each listener comes from the parent fragment when there is one, else from the host context,
     * and the as cast throws ClassCastException if that object lacks the interface.
     */
    override fun onAttach(context: Context) {
        super<BottomSheetDialogFragment>.onAttach(context)

        if (activity is WorkoutCompletionActivity || activity is WorkoutExerciseListActivity
                || activity is ViewSetsActivity) {
            onLogExerciseSaveClickListenr = if (parentFragment != null) parentFragment as OnLogExerciseSaveClickListener?
            else context as OnLogExerciseSaveClickListener?
        }

        // Unlike the other two, this listener is cast for every host, so any parent fragment or
        // host context must implement OnLogExerciseDialogueClosed.
        onLogExerciseDialogueListener = if (parentFragment != null) parentFragment as OnLogExerciseDialogueClosed?
        else context as OnLogExerciseDialogueClosed?

        if (activity is SelectedDateWorkoutDetailActivity) {
            onWorkoutLogEditListener = if (parentFragment != null) parentFragment as OnWorkoutLogEditListener?
            else context as OnWorkoutLogEditListener?
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Logger.d("BottomSheetFragmentLogExercise", "onDestroyView")

        onLogExerciseDialogueListener?.onLogExerciseDialogueClosed()
    }

    /**
     * Receives edited set values; this class never passes a null weight or configValue, since
     * empty input is sent as 0.
     */
    interface OnLogExerciseSaveClickListener {
        fun onLogExerciseSaveClicked(weight: Int?, configType: Int, configValue: Int?,
                                     notes: String?, position: Int)
    }
    /**
     * Receives history edits, which are the notes plus the duration split into hours, minutes and
     * seconds.
     */
    interface OnWorkoutLogEditListener {
        fun onWorkoutLogEdit(notes: String?, hour: Int, minutes: Int, seconds: Int)
    }
    interface OnLogExerciseDialogueClosed {
        fun onLogExerciseDialogueClosed()
    }

    companion object {

        /**
         * Builds the set-logging sheet; a null weight or config value is left out of the Bundle
         * and reads as 0 later, and weightUnit is read only when ViewSetsActivity is the host.
         */
        fun newInstance(weight: Int?, configType: Int, configValue: Int?,
                        notes: String?, position: Int, weightUnit: Int): BottomSheetFragmentLogExercise {
            val bottomSheetFrag = BottomSheetFragmentLogExercise()
            val bundle = Bundle()
            if (weight != null)
                bundle.putInt(ARG_WEIGHT, weight)
            bundle.putInt(ARG_CONFIG_TYPE, configType)
            bundle.putInt(ARG_SELECTED_POSITION, position)
            bundle.putInt(ARG_WEIGHT_UNIT, weightUnit)

            if (configValue != null)
                bundle.putInt(ARG_CONFIG_VALUE, configValue)
            bundle.putString(ARG_NOTES, notes)
            bottomSheetFrag.arguments = bundle

            return bottomSheetFrag
        }
        /**
         * Builds the history-editing sheet; a null start or end time is left out and reads as 0,
         * so a single given time is measured against zero, and config type and weight also read as
         * 0.
         */
        fun newInstance(startTime: Long?, endTime: Long?, notes: String?): BottomSheetFragmentLogExercise {
            val bottomSheetFrag = BottomSheetFragmentLogExercise()
            val bundle = Bundle()
            if (startTime != null)
                bundle.putLong(ARG_START_TIME, startTime)
            if (endTime != null)
                bundle.putLong(ARG_END_TIME, endTime)
            bundle.putString(ARG_NOTES, notes)
            bottomSheetFrag.arguments = bundle

            return bottomSheetFrag
        }
    }
}
