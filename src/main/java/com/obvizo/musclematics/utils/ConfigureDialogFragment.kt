/*
 * A bottom-sheet dialog for editing one exercise's configuration, either time based or rep based.
 * It takes a ConfigureObject and a list position through arguments and prefills the matching radio
 * and fields. On save it reads the active mode's fields into a new ConfigureObject, falling back
 * to defaults for empty fields, and checks the values. If they pass, it hands the object and
 * position to the OnClickSave listener and dismisses. The listener is resolved when the fragment
 * attaches.
 */
package com.obvizo.musclematics.utils

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.Fragment
import android.text.InputFilter
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton

import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.ConfigureObject

/**
 * Bundle keys written by newInstance and read back in onViewCreated; both sides must use the same
 * constant.
 */
const val CONFIGURE_OBJECT= "CONFIGURE_OBJECT"
const val POSITION= "position"
class ConfigureDialogFragment : BottomSheetDialogFragment() {

    /**
     * Set in onAttach and cleared in onDetach; the save path dereferences it with !!, so saving
     * relies on the fragment still being attached.
     */
    private var mListener: OnClickSave? = null
    var position:Int = 0
    companion object {
        /**
         * configureObject may be null here, but onViewCreated casts it to a non-null
         * ConfigureObject, so callers must pass a real object or the cast throws.
         */
        fun newInstance(configureObject:ConfigureObject?,position:Int): ConfigureDialogFragment {
            val fragment = ConfigureDialogFragment()
            val args = Bundle()
            args.putInt(POSITION,position)
            args.putSerializable(CONFIGURE_OBJECT,configureObject)
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var time_based_radio:RadioButton
    lateinit var rep_based_radio:RadioButton
    lateinit var timeCount:EditText
    lateinit var time_rest:EditText
    lateinit var rep_count:EditText
    lateinit var rep_resttime:EditText
    lateinit var buttonSave:Button
    lateinit var btn_close: ImageView

    /**
     * Replaced from the arguments in onViewCreated and used only to prefill; getFilledData builds
     * its own separate object.
     */
    var configureObject = ConfigureObject()
    /**
     * Written into the fields when the user switches mode, and used in place of any field left
     * empty at save time.
     */
    var defaultRestTime:Int = 10
    var defaultExerciseTime:Int = 30
    var defaultReps:Int = 10


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating through a cloned inflater applies AppTheme_NoActionBar to the sheet's views
        // whatever the host's theme is.
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.AppTheme_NoActionBar)
        val localInflater = inflater.cloneInContext(contextThemeWrapper)

        val view: View = localInflater.inflate(R.layout.configure_bottom_sheet_layout, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        time_based_radio = view.findViewById(R.id.time_based_radio)
        rep_based_radio = view.findViewById(R.id.rep_based_radio)
        timeCount = view.findViewById(R.id.timeCount)
        buttonSave = view.findViewById(R.id.buttonSave)
        btn_close = view.findViewById(R.id.btn_close)
        rep_resttime = view.findViewById(R.id.rep_resttime)
        rep_count = view.findViewById(R.id.rep_count)
        time_rest = view.findViewById(R.id.time_rest)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = arguments
        // Both reads use !!, so showing the fragment without newInstance's arguments throws here.
        configureObject = args!!.getSerializable(CONFIGURE_OBJECT) as ConfigureObject
        position = arguments!!.getInt(POSITION)
        btn_close.setOnClickListener {
            dismiss()
        }

        // Bounds are passed to InputFilterMinMax as strings: rest fields get 1 to 3600, the rep
        // count 1 to 1000, the time count 1 to 3600.
        rep_resttime.filters = arrayOf<InputFilter>(InputFilterMinMax("1", "3600"))
        time_rest.filters = arrayOf<InputFilter>(InputFilterMinMax("1", "3600"))
        rep_count.filters = arrayOf<InputFilter>(InputFilterMinMax("1", "1000"))
        timeCount.filters = arrayOf<InputFilter>(InputFilterMinMax("1", "3600"))

        // Each mode clears and disables the other mode's fields, so getFilledData only ever finds
        // text in the active pair. It then seeds the active pair with the defaults.
        time_based_radio.setOnClickListener {
            rep_based_radio.isChecked = false
            rep_count.text.clear()
            rep_count.isEnabled = false
            rep_resttime.text.clear()
            rep_resttime.isEnabled = false
            time_based_radio.isChecked = true
            timeCount.isEnabled = true
            timeCount.setText(defaultExerciseTime.toString())
            time_rest.isEnabled = true
            time_rest.setText(defaultRestTime.toString())
        }

        rep_based_radio.setOnClickListener {
            rep_based_radio.isChecked = true
            rep_count.isEnabled = true
            rep_count.setText(defaultReps.toString())
            rep_resttime.isEnabled = true
            rep_resttime.setText(defaultRestTime.toString())
            time_based_radio.isChecked = false
            timeCount.isEnabled = false
            timeCount.text.clear()
            time_rest.isEnabled = false
            time_rest.text.clear()
        }

        buttonSave.setOnClickListener {
            getFilledData()
        }
        // Runs after the listeners are wired. Setting isChecked in code does not fire the
        // OnClickListeners, so the prefilled values are not overwritten by defaults.
        preFilledData(configureObject)
    }

    interface OnClickSave {
        fun onClick(
            configureObject: ConfigureObject?, position: Int
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes priority as the listener, otherwise the host context. The as
        // casts throw if whichever is chosen does not implement OnClickSave.
        val parent: Fragment? = getParentFragment()
        if (parent != null)
        {
            mListener = parent as OnClickSave
        }
        else
        {
            mListener = context as OnClickSave
        }
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    // Config type 11 is time based, 12 is rep based
    private fun getFilledData() {
        // This local shadows the field, so only the type, count and rest time set below reach the
        // listener.
        val configureObject = ConfigureObject()
        if(time_based_radio.isChecked){
            configureObject.configTypeId = Constants.TIME_BASED
            if(timeCount.text.toString().isNotEmpty()){
                configureObject.typeCount = Integer.parseInt(timeCount.text.toString())
            }else{
                configureObject.typeCount = defaultExerciseTime
            }

            if(time_rest.text.toString().isNotEmpty()){
                configureObject.restTime = Integer.parseInt(time_rest.text.toString())
            }else{
                configureObject.restTime = defaultRestTime
            }
        }else if (rep_based_radio.isChecked){
            configureObject.configTypeId = Constants.REP_BASED
            if(rep_count.text.toString().isNotEmpty()){
                configureObject.typeCount = Integer.parseInt(rep_count.text.toString())
            }else{
                configureObject.typeCount = defaultReps
            }

            if(rep_resttime.text.toString().isNotEmpty()){
                configureObject.restTime = Integer.parseInt(rep_resttime.text.toString())
            }else{
                configureObject.restTime = defaultRestTime
            }
        }

        // Example: time based with the count empty and rest "5" gives typeCount 30 and restTime 5.
        // The rest time is non-zero and under 10, so a snackbar shows and the sheet stays open.
        // Rep based with "12" and "15" passes, so the listener gets the object and position and
        // the sheet closes.
        if(configureObject.configTypeId == Constants.TIME_BASED){
            if( configureObject.typeCount > 86400|| ( configureObject.restTime!=0  && configureObject.restTime < 10) ){
                CommonUtils.showSnackBar(activity,resources.getString(R.string.please_enter_valid_details),resources.getColor(R.color.red),resources.getColor(R.color.white))
            }else{
                mListener!!.onClick(configureObject,position)
                dismiss()
            }
        }else{
            if( configureObject.typeCount > 1000 || (configureObject.restTime!=0 && configureObject.restTime < 10) ){
                CommonUtils.showSnackBar(activity,resources.getString(R.string.please_enter_valid_details),resources.getColor(R.color.red),resources.getColor(R.color.white))
            }else{
                mListener!!.onClick(configureObject,position)
                dismiss()
            }
        }
    }

    private fun preFilledData(configureObject: ConfigureObject?) {
        // If the type matches neither constant, no radio is changed and the fields keep their
        // layout state.
        if(configureObject!!.configTypeId == Constants.TIME_BASED){
            time_based_radio.isChecked =true
            rep_based_radio.isChecked = false
            timeCount.setText(configureObject.typeCount.toString())
            time_rest.setText(configureObject.restTime.toString())
        }else if(configureObject.configTypeId == Constants.REP_BASED){
            rep_based_radio.isChecked =true
            time_based_radio.isChecked = false
            rep_count.setText(configureObject.typeCount.toString())
            rep_resttime.setText(configureObject.restTime.toString())
        }
    }
}
