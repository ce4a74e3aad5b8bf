/*
 * Shows one logged workout from the history for a single day in two swipeable tabs, and lets the
 * user share, edit or delete that log or start the same workout again. The toolbar title first
 * comes from the launching intent. It is replaced by the log's start date once the info tab
 * reports the fetched log through onWorkoutInfoFetched, which also stores the log that every menu
 * action and edit relies on. Edits return from the bottom sheet through onWorkoutLogEdit and go to
 * editWorkoutLog; deletes go through deleteWorkoutLog. Both run as RxJava requests on an io
 * thread, observed on the main thread while the progress bar shows. Starting a workout reads its
 * details from the server when connected and from the Realm cache otherwise, and both routes end
 * in startWorkout.
 */
package com.obvizo.musclematics.ui.history

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.BlankResponse
import com.obvizo.musclematics.rest.model.WorkoutDetailResponse
import com.obvizo.musclematics.rest.model.WorkoutLogInfo
import com.obvizo.musclematics.ui.main.BaseActivity
import com.obvizo.musclematics.ui.workoutDetail.WorkoutExerciseListActivity
import com.obvizo.musclematics.utils.BottomSheetFragmentLogExercise
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.prolificinteractive.materialcalendarview.CalendarDay

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SelectedDateWorkoutDetailActivity : BaseActivity(),
    SelectedWorkoutInfoFragment.OnStartWorkoutListener,
    BottomSheetFragmentLogExercise.OnWorkoutLogEditListener,
    BottomSheetFragmentLogExercise.OnLogExerciseDialogueClosed,
    SelectedWorkoutInfoFragment.OnWorkoutInfoFetchedListener {


    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter
    private var mViewPager: ViewPager? = null
    /**
     * History id read from the intent, 0 when the extra is absent, and handed to the info tab at
     * page 0.
     */
    var workoutHistId: Long = 0

    /**
     * When present, this wins over the date string for the title and is put back into the intents
     * sent after an edit or a delete.
     */
    var calendarday: CalendarDay? = null
    var selectedDateStr: String? = null
    /**
     * Stays null until the info tab reports its fetched log; share, delete and edit do nothing
     * while it is null.
     */
    private var workoutLogInfo: WorkoutLogInfo? = null

    /**
     * Opened in onCreate and closed in onDestroy; fetchWorkoutDetailOffline reopens it if it was
     * found closed.
     */
    lateinit var realm: Realm

    lateinit var tabLayout: TabLayout
    lateinit var toolbar: Toolbar
    lateinit var progressBar: ProgressBar

    /**
     * Callback from the info tab. It retitles the toolbar from the log's start date, when one is
     * set, and keeps the log for later menu actions.
     */
    override fun onWorkoutInfoFetched(workoutLogInfo: WorkoutLogInfo) {
        if (workoutLogInfo.startDate != null) {
            getDateSample(workoutLogInfo.startDate!!)
        }
        this.workoutLogInfo = workoutLogInfo

    }

    /**
     * Formats epoch milliseconds in the device's default time zone as a two-digit day, short month
     * name and four-digit year, then uses it as both the stored date string and the title.
     */
    private fun getDateSample(time: Long) {
        val tz = Calendar.getInstance().timeZone
        val df_local = SimpleDateFormat("dd MMM yyyy")
        df_local.timeZone = tz
        selectedDateStr = df_local.format(Date(time))
        supportActionBar?.title = selectedDateStr
    }


    override fun onWorkoutLogEdit(notes: String?, hour: Int, minutes: Int, seconds: Int) {

        val workoutLogInfo = WorkoutLogInfo()
        // Duration in milliseconds, worked out in Int. For example, 1 h 30 min 15 s gives
        // 3,600,000 + 1,800,000 + 15,000 = 5,415,000. The sum fits in an Int only for hour values
        // up to 596.
        val completeTime = (hour * 60 * 60 * 1000) + (minutes * 60 * 1000) + (seconds * 1000)
        // Completion time is the stored start plus the entered duration. It throws if no log has
        // been fetched yet or the log has no start date.
        val completeDate = completeTime + this.workoutLogInfo!!.startDate!!

        // Only the notes and the completion time change; the id, start date and workout id are
        // copied over from the fetched log.
        workoutLogInfo.workHisId = this.workoutLogInfo?.workHisId
        workoutLogInfo.notes = notes
        workoutLogInfo.startDate = this.workoutLogInfo?.startDate
        workoutLogInfo.workoutId = this.workoutLogInfo?.workoutId
        workoutLogInfo.completeDate = completeDate

        editWorkoutLog(workoutLogInfo)
    }


    /**
     * A null id does nothing. Otherwise the network state picks a server lookup or the cached
     * copy.
     */
    override fun onStartWorkoutClicked(workoutId: Long?) {
        if (workoutId != null) {
            if (networkMonitor.isConnected())
                getData(workoutId)
            else
                fetchWorkoutDetailOffline(workoutId)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selected_date_workout_detail)
        realm = Realm.getDefaultInstance()

        // These extra keys must match those set by the screens that launch this one, and by the
        // intents this screen re-sends after an edit or a delete.
        calendarday = intent.getParcelableExtra("extra_selecter_calendar_day")
        selectedDateStr = intent.getStringExtra(Constants.TO_DATE)
        workoutHistId = intent.getLongExtra("extra_workout_history_id", 0)

        toolbar = findViewById(R.id.toolbar)

        progressBar = findViewById(R.id.iv_loading)
        progressBar.visibility = View.GONE

        setSupportActionBar(toolbar)

        // A calendar day takes precedence. Its date is formatted with the default time zone and
        // overwrites any date string passed in.
        if (calendarday != null) {
            val df_local = SimpleDateFormat("dd MMM yyyy")
            selectedDateStr = df_local.format(calendarday?.date)
            supportActionBar?.title = selectedDateStr
        } else if (selectedDateStr != null) {
            supportActionBar?.title = selectedDateStr
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mViewPager = findViewById(R.id.container)
        mSectionsPagerAdapter =
                SectionsPagerAdapter(supportFragmentManager)
        mViewPager?.adapter = mSectionsPagerAdapter

        tabLayout = findViewById(R.id.tabs)
        tabLayout.setSelectedTabIndicatorColor(resources.getColor(R.color.tab_divider))
        tabLayout.setTabTextColors(resources.getColor(R.color.white), resources.getColor(R.color.white))

        // These two listeners keep the tabs and the pager in step in both directions, so swiping
        // and tapping a tab each update the other.
        mViewPager?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(mViewPager))
    }

    override fun onLogExerciseDialogueClosed() {

    }

    /**
     * getCount fixes two pages. Position 0 holds the info tab, which fetches the log for
     * workoutHistId, and position 1 holds the exercise list, created with two empty strings.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {

            return when (position) {

                0 -> {
                    SelectedWorkoutInfoFragment.newInstance(workoutHistId)
                }

                1 -> {
                    SelectedDateWorkoutExerciseListFragment.newInstance("", "")
                }
                else -> SelectedDateWorkoutExerciseListFragment.newInstance("", "")

            }
        }

        override fun getCount(): Int = 2

    }

    /**
     * Home closes the screen and returns at once. The other actions do their work and then fall
     * through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId

        if (id == android.R.id.home) {
            finish()
            return true
        }

        // Sharing, like delete and edit, does nothing online until the log info has arrived.
        if (id == R.id.action_share) {
            if (networkMonitor.isConnected()) {
                if (workoutLogInfo != null)
                    CommonUtils.createDynamicUrl(
                        this,
                        workoutLogInfo!!.workHisId,
                        workoutLogInfo!!.workoutName,
                        Constants.FIREBASE_HISTORY_URL,
                        selectedDateStr
                    )
            } else {
                CommonUtils.showSnackBar(
                    this,
                    getString(R.string.snack_network_unavailable),
                    resources.getColor(R.color.red),
                    resources.getColor(R.color.white)
                )
            }

        } else if (id == R.id.action_delete) {
            if (workoutLogInfo != null)
                // Throws if the fetched log has no history id.
                deleteWorkoutLog(workoutLogInfo!!.workHisId!!)
        } else if (id == R.id.action_edit) {
            if (workoutLogInfo != null)
                // The sheet opens prefilled with the log's start, completion and notes. Its result
                // comes back through onWorkoutLogEdit.
                BottomSheetFragmentLogExercise.newInstance(
                    workoutLogInfo?.startDate,
                    workoutLogInfo?.completeDate,
                    workoutLogInfo?.notes
                ).show(supportFragmentManager, "dialog")
        }

        return super.onOptionsItemSelected(item)

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_workout_log_history, menu)
        return true
    }

    // Sends the edited log to the server, then reopens this screen
    private fun editWorkoutLog(workoutLogInfo: WorkoutLogInfo) {
        progressBar.visibility = View.VISIBLE

        val responseObserver = object :
            DisposableObserver<BaseResponse<WorkoutLogInfo>>() {
            override fun onComplete() {
                progressBar.visibility = View.GONE
            }

            // Any failure, not only a lost connection, shows the network-unavailable message.
            override fun onError(e: Throwable) {
                progressBar.visibility = View.GONE
                CommonUtils.showSnackBar(
                    this@SelectedDateWorkoutDetailActivity,
                    getString(R.string.snack_network_unavailable),
                    resources.getColor(R.color.red),
                    resources.getColor(R.color.white)
                )
            }

            override fun onNext(baseResponse: BaseResponse<WorkoutLogInfo>) {
                progressBar.visibility = View.GONE
                if (baseResponse.isSuccess()) {
                    CommonUtils.showSnackBar(
                        this@SelectedDateWorkoutDetailActivity,
                        baseResponse.getMessage(),
                        resources.getColor(R.color.green),
                        resources.getColor(R.color.white)
                    )
                    // Restarts this screen from its own intent with the calendar day added back.
                    // CLEAR_TOP alone replaces this instance with a fresh one that loads the
                    // edited log; with SINGLE_TOP this one would get the intent and then close.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtra("extra_selecter_calendar_day", calendarday)
                    startActivity(intent)

                    // This screen closes 1.5 seconds after the restarted copy has been launched.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            finish()
                        }
                    }, 1500)

                } else {
                    CommonUtils.showSnackBar(
                        this@SelectedDateWorkoutDetailActivity,
                        baseResponse.getMessage(),
                        resources.getColor(R.color.red),
                        resources.getColor(R.color.white)
                    )
                }
            }
        }

        // If mApiInterface is null, no request is sent and the progress bar stays visible.
        mApiInterface?.editWorkoutLog(mAccessToken, workoutLogInfo)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(responseObserver)

    }

    // Deletes the log on the server, then returns to the day's workout list
    private fun deleteWorkoutLog(workoutHistoryId: Long) {
        progressBar.visibility = View.VISIBLE
        val responseObserver = object :
            DisposableObserver<BaseResponse<BlankResponse>>() {
            override fun onComplete() {
                progressBar.visibility = View.GONE
            }

            // A failed delete only hides the progress bar, with no message.
            override fun onError(e: Throwable) {
                progressBar.visibility = View.GONE
            }

            override fun onNext(baseResponse: BaseResponse<BlankResponse>) {
                progressBar.visibility = View.GONE
                if (baseResponse.isSuccess()) {
                    CommonUtils.showSnackBar(
                        this@SelectedDateWorkoutDetailActivity,
                        baseResponse.getMessage(),
                        resources.getColor(R.color.green),
                        resources.getColor(R.color.white)
                    )
                    // After 1.5 seconds it goes back to the day's list. With CLEAR_TOP plus
                    // SINGLE_TOP, a list screen already on the stack is reused and gets the
                    // calendar day as a new intent instead of being recreated.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            val intent =
                                Intent(
                                    this@SelectedDateWorkoutDetailActivity,
                                    SelectedDateWorkoutListActivity::class.java
                                )
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            intent.putExtra("extra_selecter_calendar_day", calendarday)
                            startActivity(intent)
                            finish()
                        }
                    }, 1500)

                } else {
                    CommonUtils.showSnackBar(
                        this@SelectedDateWorkoutDetailActivity,
                        baseResponse.getMessage(),
                        resources.getColor(R.color.red),
                        resources.getColor(R.color.white)
                    )
                }
            }
        }

        mApiInterface?.deleteWorkoutLog(mAccessToken, workoutHistoryId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(responseObserver)

    }

    /**
     * Realm is closed only if still open, because the offline path may already have replaced the
     * instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!realm.isClosed) {
            realm.close()
        }

    }


    /**
     * The progress bar is hidden only in onComplete or onError. A response with null data launches
     * nothing.
     */
    private fun getData(workoutId: Long?) {
        progressBar.visibility = View.VISIBLE

        val responseObserver: DisposableObserver<BaseResponse<WorkoutDetailResponse>> = object :
            DisposableObserver<BaseResponse<WorkoutDetailResponse>>() {
            override fun onComplete() {
                progressBar.visibility = View.GONE
            }

            override fun onNext(baseResponse: BaseResponse<WorkoutDetailResponse>) {
                if (baseResponse.data != null) {
                    startWorkout(baseResponse.data.id, baseResponse.data.rest, baseResponse.data.name)
                }
            }

            override fun onError(e: Throwable) {
                progressBar.visibility = View.GONE

            }
        }

        mApiInterface.workoutDetails(getAccessToken(), workoutId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(responseObserver)
    }

    /**
     * Looks up the first cached workout with a matching id. Both branches close this screen: a hit
     * launches the workout with the cached rest time and name, and a miss opens the no-internet
     * screen.
     */
    private fun fetchWorkoutDetailOffline(workoutId: Long?) {
        progressBar.visibility = View.VISIBLE

        if (realm.isClosed)
            realm = Realm.getDefaultInstance()

        val workoutResponse = realm.where(WorkoutDetailResponse::class.java)
            .equalTo("id", workoutId).findFirst()
        if (workoutResponse != null) {

            finish()
            startWorkout(
                workoutId,
                workoutResponse.rest,
                workoutResponse.name
            )

        } else {
            finish()
            startNoInternetActivity()
        }
    }

    /**
     * Passes the id, rest time and name as extras. The exercise list screen reads them under these
     * exact keys.
     */
    private fun startWorkout(workoutId: Long?, workoutRestTime: Int?, workoutTitle: String?) {
        val intent = Intent(this, WorkoutExerciseListActivity::class.java)
        intent.putExtra("extra_workout_id", workoutId)
        intent.putExtra("extra_workout_rest_time", workoutRestTime)
        intent.putExtra("extra_workout_name", workoutTitle)
        startActivity(intent)
    }
}
