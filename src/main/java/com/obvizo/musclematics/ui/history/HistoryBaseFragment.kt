/*
 * Shows a month calendar of past workouts, marks the days that have at least one logged workout,
 * and hands a tapped marked day to the host activity. When the view is created, the calendar is
 * capped at today, today is selected and that month's log is requested. Month changes and
 * goToToday request the log again through fetchMonthLog, and the title-tap date picker moves the
 * calendar to a chosen month. The request goes through the host MainActivity's API interface on an
 * IO thread, and replies come back on the main thread. There setDataInCalendar rebuilds the shared
 * dates list, which both the green decorator and the tap check read.
 */
package com.obvizo.musclematics.ui.history

import android.app.DatePickerDialog
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ProgressBar

import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.CalendarRequest
import com.obvizo.musclematics.rest.model.CalendarResponse
import com.obvizo.musclematics.ui.main.MainActivity
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.EventDecorator
import com.obvizo.musclematics.utils.Logger
import com.obvizo.musclematics.utils.SharedPreferenceManager
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.CalendarUtils
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import com.squareup.moshi.Moshi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Bundle keys under which newInstance stores its two strings and from which onCreate reads them
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [HistoryBaseFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class HistoryBaseFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    private var listener: OnFragmentInteractionListener? = null
    /**
     * Set in onAttach only when the host is a MainActivity. Inside this class this property hides
     * Fragment's own activity accessor, so the preference lookup and fetchMonthLog read this
     * value, and with any other host the request chain stops at null.
     */
    private var activity: MainActivity? = null
    lateinit var calendarView: MaterialCalendarView
    lateinit var progressBar: ProgressBar
    private var pickerDialog: DatePickerDialog? = null

    private var dateFormat = "yyyy-MM-dd"
    /**
     * Days of the most recently loaded month that have a workout count above zero; it is created
     * in onViewCreated, so setDataInCalendar and the tap check depend on the view having been
     * created.
     */
    lateinit var dates: ArrayList<CalendarDay>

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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history_base, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val calendar = Calendar.getInstance()
        dates = ArrayList<CalendarDay>()
        val loginPreferences = SharedPreferenceManager.getSharedPreference(this.activity, Constants.LOGINDETAIL)
        val subscribedAccount =  loginPreferences.getBoolean(getString(R.string.shared_subscribed), false)
        calendarView = view.findViewById(R.id.calendarView)
        progressBar = view.findViewById(R.id.progressBar3)
        calendarView.apply {
            // Capping the maximum at today keeps the user from paging into future months.
            state().edit()
                .setMaximumDate(calendar)
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit()
        }

        val day = CalendarDay.from(calendar)
        calendarView.setSelectedDate(day)
        fetchMonthLog(calendar)


        calendarView.setOnMonthChangedListener(object : OnMonthChangedListener {
            override fun onMonthChanged(widget: MaterialCalendarView, date: CalendarDay) {
                // The library hands over a CalendarDay; converting it to a Calendar suits
                // fetchMonthLog, which widens any day to its whole month.
                fetchMonthLog(CalendarUtils.getInstance(date.date))
            }
        })

        calendarView.setOnDateChangedListener(object : OnDateSelectedListener {
            override fun onDateSelected(
                widget: MaterialCalendarView,
                date: CalendarDay,
                selected: Boolean
            ) {
                // Taps on unmarked days do nothing; only a day found in dates reaches the
                // listener, as a Calendar.
                if (!isLogAvailableOnDate(date)) {
                } else if (listener != null) {
                    listener?.onFragmentInteraction(CalendarUtils.getInstance(date.date))
                }
            }

        })

        calendarView.setOnTitleClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDatePickerDialog()

            }
        })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener and the MainActivity reference are captured separately, so a host may
        // provide either one without the other.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }

        if (context is MainActivity) {
            activity = context
        }

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(selectedDate: Calendar)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HistoryBaseFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HistoryBaseFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Builds a request covering the whole month of the given day. The date is copied into fresh
     * instances, so the caller's calendar is never changed. For a day in a February of a leap
     * year, the range runs from day 1 to day 29.
     */
    private fun fetchMonthLog(calendar: Calendar) {
        val firstDateOfMonth = Calendar.getInstance()
        CalendarUtils.copyDateTo(calendar, firstDateOfMonth)
        firstDateOfMonth.set(Calendar.DATE, 1)

        val lastDateOfMonth = Calendar.getInstance()
        CalendarUtils.copyDateTo(calendar, lastDateOfMonth)
        // getActualMaximum is read from the source calendar, so the last day follows that month's
        // real length (28 to 31).
        lastDateOfMonth.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE))

        Logger.d(
            "HistoryBaseFragment", "firstDateOfMonth:${Date(firstDateOfMonth.timeInMillis).toString()}" + "lastDateOfMonth:${Date(lastDateOfMonth.timeInMillis).toString()}"
        )
        // Shown here and hidden again in onComplete or onError, whichever ends the stream.
        progressBar.visibility = View.VISIBLE

        val calendarRequest= CalendarRequest()
        calendarRequest.setFromDate(firstDateOfMonth.timeInMillis)
        calendarRequest.setToDate(lastDateOfMonth.timeInMillis)
        calendarRequest.setUtcOffset(CommonUtils.getTimeZone())
        val moshi = Moshi.Builder().build()
        // Moshi is used only to log the request as JSON; it plays no part in sending it.
        Logger.d("HistoryBaseFragment", "request:${moshi.adapter(CalendarRequest::class.java).toJson(calendarRequest)}")
        val disposableObserver = object : DisposableObserver<BaseResponse<List<CalendarResponse>>>(){
            override fun onComplete() {
                progressBar.visibility = View.GONE
            }

            override fun onNext(calendarResponse: BaseResponse<List<CalendarResponse>>) {
                // The reply can arrive after the fragment has been detached; updating is skipped
                // then, because setDataInCalendar reads resources, which needs an attached
                // fragment.
                if (isAdded) {
                    calendarResponse.getData()?.let { setDataInCalendar(it) }
                }
            }

            override fun onError(e: Throwable) {
                progressBar.visibility = View.GONE
            }
        }
        // Each safe call short-circuits to nothing if the host, API interface or stream is null,
        // in which case no request is made.
        activity?.mApiInterface?.getMonthLog(activity?.mAccessToken, calendarRequest)?.subscribeOn(Schedulers.io())?.
                observeOn(AndroidSchedulers.mainThread())?.let { it.subscribeWith(disposableObserver) }
    }

    /**
     * Rebuilds dates from the server reply and paints the marked days. For entries with counts 2
     * and 0, only the first day is added. On a null or empty list, dates is still cleared, so no
     * day responds to taps, but no decorator is added.
     */
    private fun setDataInCalendar(calendarResponse: List<CalendarResponse>?) {
        dates.clear()
        if (!calendarResponse.isNullOrEmpty()) {
            calendarResponse.forEach {
                // The non-null assertion throws if an entry has no workout count.
                if (it.getWorkoutCount()!! > 0) {
                    val sdf = SimpleDateFormat(dateFormat)
                    // Dates must arrive as year-month-day text matching dateFormat; the parsed
                    // Date is then turned into a CalendarDay so it can be compared with tapped
                    // days.
                    val dateUtil = sdf.parse(it.getWorkoutDate())
                    val calendar = CalendarUtils.getInstance(dateUtil)
                    val calendarDay = CalendarDay.from(calendar)
                    dates.add(calendarDay)
                }
            }
            val color = resources.getColor(R.color.green)
            calendarView.addDecorator(EventDecorator(color, dates))
            calendarView.invalidateDecorators()
        }
    }

    private fun isLogAvailableOnDate(date: CalendarDay): Boolean {
        // CalendarDay compares by year, month and day, so a tapped day matches the entry parsed
        // for that same date.
        return dates.contains(date)
    }

    /**
     * Opens a picker that starts on today; the chosen year and month become the displayed month of
     * the calendar.
     */
    private fun showDatePickerDialog() {
        val c = Calendar.getInstance(Locale.getDefault())
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        pickerDialog =
            DatePickerDialog(this.context, R.style.CalendarViewTitle, DatePickerDialog.OnDateSetListener { view, mYear, mMonth, mDay ->
                val calendarDay = CalendarDay.from(mYear, mMonth, mDay)
                calendarView.setCurrentDate(calendarDay.calendar)
            }, year, month, day)
        // Hide the day spinner so that only month and year can be picked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On newer platforms the picker's spinners are looked up by their framework id names;
            // a lookup result of 0 means no such view, and it is left alone.
            setSpinnerVisibility("day", View.GONE)
            setSpinnerVisibility("month", View.VISIBLE)
            setSpinnerVisibility("year", View.VISIBLE)
        } else {
            // On older platforms the spinners are reached through the DatePicker's declared fields
            // instead, and each field is tested against the known field names.
            val spinners = pickerDialog?.datePicker?.javaClass?.declaredFields
            if (spinners != null) {
                for (spinner in spinners) {
                    setSpinnerVisibility(spinner, "mDayPicker|mDaySpinner", View.GONE)
                    setSpinnerVisibility(spinner, "mMonthPicker|mMonthSpinner", View.VISIBLE)
                    setSpinnerVisibility(spinner, "mYearPicker|mYearSpinner", View.VISIBLE)
                }
            }
        }

        // A maximum of now keeps future months out of the picker, matching the calendar's own cap.
        pickerDialog?.datePicker?.maxDate = System.currentTimeMillis()
        pickerDialog?.show()
    }

    private fun setSpinnerVisibility(s: Field, toSplit: String, visibility: Int) {
        // The pattern holds two alternative field names separated by a bar; both are read, so
        // every caller passes exactly two names.
        val tmp = toSplit.split("|").dropLastWhile { it.isEmpty() }.toTypedArray()
        if (s.name == tmp[0] || s.name == tmp[1]) {
            s.isAccessible = true
            var pickerRet: View? = null
            try {
                // Reflection makes the private field readable; an access failure only prints the
                // stack trace and leaves that spinner unchanged.
                pickerRet = s.get(pickerDialog?.datePicker) as View
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

            pickerRet?.visibility = visibility
        }

    }

    private fun setSpinnerVisibility(key: String, visibility: Int) {
        val resID = Resources.getSystem().getIdentifier(key, "id", "android")

        if (resID != 0) {
            val pickerRet = pickerDialog?.datePicker?.findViewById<View>(resID)

            pickerRet?.visibility = visibility
        }
    }

    /**
     * Public entry point that selects and shows today and reloads the current month. It uses
     * calendarView, so it may only be called after onViewCreated.
     */
    fun goToToday() {
        calendarView.setSelectedDate(CalendarDay.today())
        calendarView.setCurrentDate(CalendarDay.today())

        val calendar = CalendarDay.today().calendar
        fetchMonthLog(calendar)
    }
}
