/*
 * Shows a bottom sheet that cannot be cancelled, where the user picks a date range whose ends are
 * kept one calendar month apart, and reports the range to a host listener. newInstance stores the
 * initial bounds as epoch milliseconds in the arguments. onViewCreated reads them back into
 * fromDate and toDate, which both picker listeners and both buttons then share. Choosing either
 * end recomputes the other end and rewrites both labels. The host must implement OnClickSave,
 * either as the parent fragment or as the activity.
 */
package com.obvizo.musclematics.utils

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import com.obvizo.musclematics.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateBottomSheetDialog : BottomSheetDialogFragment() {
    lateinit  var buttonSave : Button
    lateinit  var btn_close : ImageView
    lateinit  var title : TextView
    lateinit  var dateFromtv : TextView
    lateinit  var dateTotv : TextView
    private var mListener: OnClickSave? = null
    var fromCalendar : Calendar = Calendar.getInstance()
    var toCalendar : Calendar = Calendar.getInstance()
    var staticcal: Calendar = Calendar.getInstance()
    /**
     * Epoch milliseconds; -1 or 0 both count as unset, since every check here requires a value
     * above zero.
     */
    var fromDate : Long =-1
    var toDate : Long =-1

    companion object {
        fun newInstance(fromDate: Long , toDate : Long): DateBottomSheetDialog {
            val fragment = DateBottomSheetDialog()
            val args = Bundle()
            args.putLong(Constants.FROM_DATE, fromDate)
            args.putLong(Constants.TO_DATE,toDate)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.cloneInContext(ContextThemeWrapper(
            activity,
            R.style.AppTheme_NoActionBar
        )).inflate(R.layout.fragment_date_bottom_sheet, container, false)
        initView(v)
        // With cancel disabled, back presses and outside taps do nothing, so the sheet closes only
        // through the close or save button, each of which calls the listener first.
        isCancelable = false
        return v
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fromDate = arguments!!.getLong(Constants.FROM_DATE)
        toDate = arguments!!.getLong(Constants.TO_DATE)
        staticcal.add(Calendar.MONTH,-1)
        btn_close.setOnClickListener {
            // Close hands back the current bounds with saveClick false, so the host can tell a
            // dismissal from a save.
            mListener!!.onClick( fromDate,toDate, false)
            dismiss()
        }

        buttonSave.setOnClickListener {
            // Saving needs both ends set; otherwise a snackbar asks for the mandatory details and
            // the sheet stays open.
            if (fromDate > 0 && toDate > 0 ) {
                mListener!!.onClick( fromDate,toDate, true)
                dismiss()
        }else{
                CommonUtils.showSnackBar(activity, resources.getString(R.string.fill_manadatory_details), resources.getColor(R.color.red),resources.getColor(R.color.white))

            }
        }
        dateFromtv.setOnClickListener {
            val calendar = Calendar.getInstance()
            // The picker opens on the stored start date, not on today.
            calendar.timeInMillis = fromDate
            val dateFromDialog = DatePickerDialog(
                activity, dateFromListener,
                calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            // The start date can be at most one month before today
            dateFromDialog.datePicker.maxDate = Calendar.getInstance().apply {
                set(Calendar.MONTH, get(Calendar.MONTH) - 1)
            }.timeInMillis
            dateFromDialog.show()
        }
        dateTotv.setOnClickListener {
            val toCalendar=Calendar.getInstance()
            toCalendar.timeInMillis=toDate
            val dateToDialog = DatePickerDialog(activity, dateToListener,
                    toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                    toCalendar.get(Calendar.DAY_OF_MONTH))
            // The end date may be any day up to now.
            dateToDialog.datePicker.maxDate = System.currentTimeMillis()
            dateToDialog.show()
        }

        preFilledData(fromDate, toDate )
    }

    private fun preFilledData(fromDate: Long, toDate: Long) {
        title.text=getString(R.string.date_heading)
        // The labels keep their laid-out text while the range is unset.
        if (fromDate > 0 && toDate > 0 ) {
            dateFromtv.text=getDateCurrentTimeZone (fromDate)
            dateTotv.text=getDateCurrentTimeZone (toDate)
        }
    }
    // Picking a start date sets the end date one month later
    private val dateFromListener = object : DatePickerDialog.OnDateSetListener{
        override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // fromCalendar is shared between picks and is left holding the end date after the add
        // below; set replaces only year, month and day, so the time of day it already carried also
        // ends up in fromDate.
        fromCalendar.set(year,monthOfYear,dayOfMonth)
            var stringDay = dayOfMonth.toString()
            var stringMonth = (monthOfYear + 1).toString()
        fromDate = fromCalendar.timeInMillis
            // Calendar.add clamps the day, so a start on the 31st followed by a 30-day month gives
            // an end on the 30th.
            fromCalendar.add(Calendar.MONTH, 1)
            toDate = fromCalendar.timeInMillis
            dateTotv.text = getDateCurrentTimeZone (toDate)
            // Built by hand to match the d/M/yyyy pattern of getDateCurrentTimeZone; the month is
            // shifted from 0-based, so day 5 with monthOfYear 0 shows as 5/1 followed by the year.
            dateFromtv.text = "$stringDay/$stringMonth/$year"

        }
    }

    // Picking an end date sets the start date one month earlier
    private val dateToListener = object : DatePickerDialog.OnDateSetListener{
        override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            toCalendar.set(year,monthOfYear,dayOfMonth)
            var stringDay = dayOfMonth.toString()
            var stringMonth = (monthOfYear + 1).toString()
            toDate =  toCalendar.timeInMillis
            // Moving back a month clamps the same way: an end on the 31st whose previous month has
            // 30 days gives a start on the 30th.
            toCalendar.add(Calendar.MONTH, -1)
            fromDate = toCalendar.timeInMillis
            dateFromtv .text =  getDateCurrentTimeZone (fromDate)
            dateTotv.text = "$stringDay/$stringMonth/$year"
        }

    }
    fun getDateCurrentTimeZone(timeInmilis: Long): String {
        // Formats in the device's default time zone with no zero padding, so day 7 of the ninth
        // month prints as 7/9 followed by the year.
        val sdf = SimpleDateFormat("d/M/yyyy")
        val date = Date(timeInmilis)
        return sdf.format(date)
    }
    private fun initView(v: View) {
        buttonSave=v.findViewById(R.id.buttonSave)
        btn_close=v.findViewById(R.id.btn_close)
        title=v.findViewById(R.id.title)
        dateFromtv=v.findViewById(R.id.dateFrom)
        dateTotv=v.findViewById(R.id.dateTo)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        var parent = parentFragment
        // A parent fragment takes priority over the activity; whichever one is chosen must
        // implement OnClickSave, or the cast throws ClassCastException.
        if (parent != null) mListener = parent as OnClickSave else mListener = context as OnClickSave


    }

    override fun onDetach() {
        // Cleared so the fragment holds no reference to the host after detaching.
        mListener = null
        super.onDetach()
    }
    interface OnClickSave {

       fun onClick( fromDate: Long, toDate: Long, saveClick : Boolean)

    }
}
