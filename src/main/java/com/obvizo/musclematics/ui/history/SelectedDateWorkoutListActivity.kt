/*
 * Shows the workouts logged on one calendar day, received as a CalendarDay extra, and lets the
 * user narrow them by name through a search box. onCreate binds the views, starts a debounced
 * text-change subscription and runs the first fetch, and onNewIntent fetches again for a newly
 * delivered day. Every fetch cancels the request still running, empties the list it shares with
 * the adapter, and asks the API for one day's range. The observer then either refills that list or
 * shows an empty panel. Tapping a row opens SelectedDateWorkoutDetailActivity with the day and the
 * row's history id.
 */
package com.obvizo.musclematics.ui.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.obvizo.musclematics.GlideApp
import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.CalendarRequest
import com.obvizo.musclematics.rest.model.WorkoutHistoryList
import com.obvizo.musclematics.ui.main.BaseActivity
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Logger
import com.jakewharton.rxbinding2.widget.RxTextView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarUtils
import com.squareup.moshi.Moshi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class SelectedDateWorkoutListActivity : BaseActivity(), WorkoutHistoryListAdapter.OnOptionClick {

    /**
     * Nullable because a fetch can start before the adapter is built; until then
     * adapter?.notifyDataSetChanged() does nothing.
     */
    private var adapter: WorkoutHistoryListAdapter? = null
    var calendarday: CalendarDay? = null
    /**
     * The one list instance handed to the adapter; fetches clear and refill it in place, so the
     * adapter picks up changes without being given a new list.
     */
    private lateinit var workoutExerciseHistoryList: MutableList<WorkoutHistoryList>

    private var searchObservable: Disposable? = null
    /**
     * The request in flight, disposed at the start of the next fetch.
     */
    private var fetchDisposable: Disposable? = null
    lateinit var toolbar: Toolbar
    lateinit var list: RecyclerView
    lateinit var search_text: EditText
    lateinit var noResult: LinearLayout
    lateinit var cross: ImageView
    lateinit var no_result_image: ImageView
    lateinit var no_result_text: TextView
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selected_date_workout_list)
        workoutExerciseHistoryList = ArrayList()
        // The same extra key is written again when opening the detail screen, so both activities
        // share the day.
        calendarday = intent.getParcelableExtra("extra_selecter_calendar_day")
        toolbar = findViewById(R.id.toolbar)
        noResult = findViewById(R.id.no_result)
        no_result_image = findViewById(R.id.no_result_image)
        search_text = findViewById(R.id.search_text)
        cross = findViewById(R.id.cross)
        // Emptying the text also fires the search pipeline, so after the debounce the list is
        // fetched again with an empty name.
        cross.setOnClickListener {
            search_text.setText("")
            cross.visibility = View.GONE
            hideSoftKeyboard()
        }
        search_text.clearFocus()
        hideSoftKeyboard()
        // Subscribed before list and progressBar are bound; skip(1) and the debounce mean a fetch
        // from typing can only arrive after onCreate has finished.
        setSearchFilter()
        no_result_text = findViewById(R.id.no_result_text)
        noResult.visibility = View.GONE
        progressBar = findViewById(R.id.iv_loading)
        list = findViewById(R.id.list)
        // Returning false leaves the fling to the RecyclerView; the listener only dismisses the
        // keyboard.
        list.setOnFlingListener(object : RecyclerView.OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                CommonUtils.hideKeyboard(this@SelectedDateWorkoutListActivity)
                return false
            }
        })
        setSupportActionBar(toolbar)
        if (calendarday != null) {
            val sdf = SimpleDateFormat("dd MMM yyyy")
            val strDate = sdf.format(calendarday?.date)
            supportActionBar?.title = strDate
            // The search box is untouched at this point, so the first fetch normally sends an
            // empty name.
            fetchWorkoutForSelectedDate(calendarday!!, search_text.text.toString())
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val listener = object : OnWorkoutListItemClickListener {
            override fun onWorkoutListItemClick(item: WorkoutHistoryList, pos: Int) {
                val intent = Intent(this@SelectedDateWorkoutListActivity, SelectedDateWorkoutDetailActivity::class.java)
                intent.putExtra("extra_selecter_calendar_day", calendarday)
                intent.putExtra("extra_workout_history_id", item.workHisId)
                startActivity(intent)
            }

        }

        // The adapter receives the list instance the first fetch may already be filling, so rows
        // from a fast response still appear.
        adapter = WorkoutHistoryListAdapter(workoutExerciseHistoryList, listener, this.isPremium, this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    /**
     * Acts only when some view holds focus, because the window token comes from that view.
     */
    private fun hideSoftKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS or InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
    }

    /**
     * textChanges emits the current text on subscribe, and skip(1) drops that emission so the box
     * does not fetch twice on creation. debounce waits until 500 ms pass without a keystroke, so
     * typing "bench" sends one request, not five. It emits on a background scheduler, which is why
     * observeOn moves onNext back to the main thread before views are touched.
     */
    private fun setSearchFilter() {
        searchObservable = RxTextView.textChanges(search_text)
                .skip(1)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<CharSequence>() {
                    override fun onComplete() {
                        Logger.d("setUpSearchFilter:onComplete", "done")
                    }

                    override fun onNext(text: CharSequence) {
                        Logger.d("MainActivity", "setSearchFilter:onNext")
                        if (calendarday != null) {
                            // An empty string is also fetched, which restores the unfiltered day.
                            fetchWorkoutForSelectedDate(calendarday!!, text.toString())
                        }
                        if (text.toString().isNotEmpty()) {
                            search_text.isCursorVisible = true
                            cross.visibility = View.VISIBLE
                        } else {
                            search_text.isCursorVisible = false
                            cross.visibility = View.GONE
                            hideSoftKeyboard()
                        }
                    }

                    override fun onError(e: Throwable) {

                    }
                })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        calendarday = intent?.getParcelableExtra("extra_selecter_calendar_day")
        if (calendarday != null) {
            fetchWorkoutForSelectedDate(calendarday!!, search_text.text.toString())
        }
    }

    /**
     * The range runs from the day's calendar time to the same calendar pushed forward. If that
     * time is 00:00, setting HOUR to 24 on the lenient Calendar lands on 00:00 of the next day,
     * 86,400,000 ms later.
     */
    private fun fetchWorkoutForSelectedDate(selectedDate: CalendarDay, searchText: String) {
        val firstDateOfMonth = selectedDate.calendar.timeInMillis
        val lastDate = CalendarUtils.getInstance()
        // Clearing before each fetch makes a new response replace the old rows instead of adding
        // to them; an earlier fetch still running is disposed so its rows are not added too.
        fetchDisposable?.dispose()
        workoutExerciseHistoryList.clear()
        adapter?.notifyDataSetChanged()
        CalendarUtils.copyDateTo(selectedDate.calendar, lastDate)
        // Rolls over to the start of the following day
        lastDate.set(Calendar.HOUR, 24)
        val lastDateOfMonth = lastDate.timeInMillis
        Logger.d("SelectedDateWorkoutListActivity", "firstDateOfMonth:" + Date(firstDateOfMonth).toString() + " " + firstDateOfMonth + "lastDateOfMonth:" + Date(lastDateOfMonth).toString() + " " + lastDateOfMonth)
        progressBar.visibility = View.VISIBLE
        val request = CalendarRequest()
        request.setFromDate(firstDateOfMonth)
        request.setToDate(lastDateOfMonth)
        request.setUtcOffset(CommonUtils.getTimeZone())
        // The name filter is applied by the server; no filtering happens locally.
        request.name = searchText

        val observer = object : DisposableObserver<BaseResponse<List<WorkoutHistoryList>>>() {

            override fun onNext(calendarResponse: BaseResponse<List<WorkoutHistoryList>>) {
                // Covers both a null data field and an empty list. searchText is the value
                // captured when this fetch began, so a search for "squat" with no hits shows
                // no_result_found with the search image. An empty search shows no_workout_found
                // instead.
                if (calendarResponse.data.isNullOrEmpty()) {
                    progressBar.visibility = View.GONE
                    list.visibility = View.GONE
                    noResult.visibility = View.VISIBLE
                    if (searchText.isNotEmpty()) {
                        no_result_text.text = getString(R.string.no_result_found)
                        GlideApp.with(this@SelectedDateWorkoutListActivity).asDrawable().load(R.drawable.search_no_result).into(no_result_image)
                    } else {
                        no_result_text.text = getString(R.string.no_workout_found)
                        GlideApp.with(this@SelectedDateWorkoutListActivity).asDrawable().load(R.drawable.no_data).into(no_result_image)
                    }
                } else {
                    list.visibility = View.VISIBLE
                    noResult.visibility = View.GONE
                    // The non-null assertion holds because this branch runs only for non-empty
                    // data. The spinner stays visible here until onComplete hides it.
                    workoutExerciseHistoryList.addAll(calendarResponse.data!!)
                    adapter?.notifyDataSetChanged()
                }

            }

            override fun onComplete() {
                progressBar.visibility = View.GONE

            }

            // Shows the empty panel without changing its text or image, so it keeps whatever the
            // previous empty result set.
            override fun onError(e: Throwable) {
                progressBar.visibility = View.GONE
                list.visibility = View.GONE
                noResult.visibility = View.VISIBLE
            }

        }
        // Moshi serialises the request only for the log line; the API call below receives the
        // CalendarRequest object itself.
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(CalendarRequest::class.java)
        val json = jsonAdapter.toJson(request)
        Logger.d("ExerciseFragment", "request:" + json)

        // The request runs on the io scheduler and results arrive on the main thread so the
        // observer can update views. The returned disposable lets the next fetch cancel this one.
        fetchDisposable = mApiInterface?.fetchWorkoutLogForDate(mAccessToken, request)?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribeWith(observer)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's up arrow closes this screen rather than navigating to a parent.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)

    }

    /**
     * Left empty; row taps reach the OnWorkoutListItemClickListener built in onCreate instead.
     */
    override fun onClick(view: View?, position: Int, model: WorkoutHistoryList?) {

    }

    /**
     * Passed to WorkoutHistoryListAdapter, which reports the tapped row and its position.
     */
    interface OnWorkoutListItemClickListener {
        fun onWorkoutListItemClick(item: WorkoutHistoryList, pos: Int)
    }

}
