/*
 * Shows the screen that follows a finished workout. On create it reads the workout name, mute
 * flag, start time and history id from the intent, and it shows the elapsed time. It loads a
 * banner ad for non-subscribers and may speak a completion phrase through text-to-speech. A
 * 60-second timer starts in onCreate; when it completes, or when the go-to-workouts button is
 * pressed, the activity sets result 2002 and finishes. The notes button opens a bottom sheet for
 * subscribed, non-guest users, and that sheet's save callback writes the notes into the matching
 * WorkoutLog through an async Realm transaction.
 */
package com.obvizo.musclematics.ui.workoutDetail

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.obvizo.musclematics.R
import com.obvizo.musclematics.data.database.WorkoutLog
import com.obvizo.musclematics.ui.main.BaseActivity
import com.obvizo.musclematics.ui.signup.SignUpActivity
import com.obvizo.musclematics.utils.BottomSheetFragmentLogExercise
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.Logger
import com.obvizo.musclematics.utils.SharedPreferenceManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Implements both bottom-sheet listener interfaces so the notes sheet can report a save or a close
 * back to this activity.
 */
class WorkoutCompletionActivity : BaseActivity(), BottomSheetFragmentLogExercise.OnLogExerciseSaveClickListener, BottomSheetFragmentLogExercise.OnLogExerciseDialogueClosed {
    private lateinit var workoutTitle: String
    private lateinit var workoutNoteBtn: Button
    private lateinit var rateTheAppBtn: Button
    private lateinit var goToWorkouts: Button
    private lateinit var previous: ImageView
    private lateinit var progressbar: ProgressBar
    private lateinit var progressBarTimer: ProgressBar
    private lateinit var next: ImageView
    private lateinit var time: TextView
    private lateinit var counter: TextView
    /**
     * Holds the countdown subscription so onDestroy can dispose it if the activity closes before
     * the 60 seconds end.
     */
    private  var timerDisposable: Disposable? = null
    private lateinit var configType: TextView
    lateinit var tts: TextToSpeech
    private var isMuted = true
    private var workoutStartTime: Long? = null
    @JvmField
    var workoutHistId: Long? = null
    lateinit var realm: Realm

    /**
     * Only notes is stored; weight, configType, configValue and position are ignored here.
     */
    override fun onLogExerciseSaveClicked(weight: Int?, configType: Int, configValue: Int?, notes: String?, position: Int) {
        // The Realm field is closed in onDestroy, so a closed instance is replaced before it is
        // used.
        if (realm != null) {
            if (realm.isClosed) {
                realm = Realm.getDefaultInstance()
            }
        } else
            realm = Realm.getDefaultInstance()

        progressbar.visibility = View.VISIBLE
        // The async transaction runs on a background thread with the Realm instance passed into
        // execute, not the field; the success and error callbacks hide the spinner again.
        realm.executeTransactionAsync(object : Realm.Transaction{
            override fun execute(realm: Realm) {
                val workoutLog = realm.where(WorkoutLog::class.java)
                        .equalTo("workHisId", workoutHistId).findFirst()
                // When no log matches the id, nothing is written but onSuccess still runs.
                workoutLog?.notes=notes
            }

        }, object : Realm.Transaction.OnSuccess {
            override fun onSuccess() {
                Logger.d("WorkoutCompletionActivity", "workout notes saved successfully")
                 progressbar.visibility=View.GONE

            }
        }, object : Realm.Transaction.OnError {
            override fun onError(error: Throwable) {
                error.stackTrace
                progressbar.visibility = View.GONE
                Logger.d("WorkoutCompletionActivity", "workout notes not saved")
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_completion)
        startTimer()
        setupTTS()
        // The subscription flag defaults to false when it is absent, so the ad branch below runs.
        val prefs = SharedPreferenceManager.getSharedPreference(this, "LOGINDETAIL")
        val isPremium = prefs.getBoolean(getString(R.string.shared_subscribed), false)

        if (!isPremium) {
            val mAdView = findViewById<AdView>(R.id.adView)
            val adRequest = AdRequest.Builder().build()
            mAdView.loadAd(adRequest)

        }
        realm = Realm.getDefaultInstance()
        workoutTitle = intent.getStringExtra("extra_workout_name")!!
        isMuted = intent.getBooleanExtra("extra_is_muted", true)
        // getLongExtra never returns null, so workoutStartTime is set here, and a missing extra
        // gives 0.
        workoutStartTime = intent.getLongExtra("extra_workout_start_time", 0L)
        workoutHistId = intent.getLongExtra("extra_workout_id", 0L)
        previous = findViewById(R.id.imageView14)
        progressbar = findViewById(R.id.progressBar4)
        workoutNoteBtn = findViewById(R.id.workout_note)
        rateTheAppBtn = findViewById(R.id.rate_app)
        goToWorkouts = findViewById(R.id.go_to_workout)
        progressBarTimer = findViewById(R.id.timer_progress)
        next = findViewById(R.id.imageView16)
        time = findViewById(R.id.time)
        configType = findViewById(R.id.textView12)
        counter = findViewById(R.id.counter)
        // The counter, arrow images and timer progress bar are hidden on this screen.
        counter.visibility = View.GONE
        previous.visibility = View.INVISIBLE
        next.visibility = View.INVISIBLE
        progressBarTimer.visibility = View.INVISIBLE


        workoutNoteBtn.setOnClickListener(View.OnClickListener {

                  // There are three outcomes: a subscribed, non-guest user gets the notes editor;
                  // a guest gets a sign-up prompt; a signed-in non-subscriber gets a subscribe
                  // prompt. isGuestUser comes from BaseActivity.
                  if (!isGuestUser && isPremium) {
                       if (realm == null || realm.isClosed) {
                           realm = Realm.getDefaultInstance()
                       }
                      // Falls back to an empty string when there is no log or its notes are null.
                      var notesData =""
                      val workoutLog= realm.where(WorkoutLog::class.java)
                              .equalTo("workHisId",workoutHistId)
                              .findFirst()
                      if(workoutLog!=null && workoutLog.notes!=null){
                           notesData = workoutLog.notes
                      }
                       // The current notes are handed to the sheet, and a save returns through
                       // onLogExerciseSaveClicked.
                       val bottomSheetDialogFragment = BottomSheetFragmentLogExercise.newInstance(0,Constants.REP_BASED,0,notesData,0,0)
                       bottomSheetDialogFragment.show(supportFragmentManager, "dialog")

                  }else if(isGuestUser){
                      showPopup(getString(R.string.guest_user_subscription_popup), getString(R.string.sign_up), DialogInterface.OnClickListener { dialog, _ ->
                          SharedPreferenceManager.clearLogInCache(this@WorkoutCompletionActivity)
                          val intent = Intent(this@WorkoutCompletionActivity, SignUpActivity::class.java)
                          intent.putExtra(Constants.screenDirectionSignupOrSignIn, 1)
                          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                          startActivity(intent)
                          finish()

                      }, getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })

                  }else if(!isPremium){
                      showPopup(getString(R.string.subscribe_text), getString(R.string.subscribe), DialogInterface.OnClickListener { dialog, _ ->
                          openSubscriptionActivity()
                      }, getString(R.string.cancel), DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })


                  }
              }
        )

        rateTheAppBtn.setOnClickListener(View.OnClickListener {
            rateTheApp()
        })
        goToWorkouts.setOnClickListener(View.OnClickListener {
            // Uses the same result code as the timer's completion, so the caller sees one result
            // either way.
            setResult(2002)
            finish()
        })
        if (workoutStartTime != null) {
            // For example, a start of 1,000,000 ms and a current time of 1,090,000 ms pass 90,000
            // ms to getTimeFromMillis.
            val workoutTime = CommonUtils.getTimeFromMillis(System.currentTimeMillis() - (workoutStartTime ?: 0))
            time.text = workoutTime
        }

    }

    /**
     * Sends an ACTION_VIEW intent for the store URL from resources; startActivity throws
     * ActivityNotFoundException if no app handles it.
     */
    private fun rateTheApp(){
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(getString(R.string.app_store_url))
        startActivity(intent)
    }

    /**
     * Closing the sheet needs no action here.
     */
    override fun onLogExerciseDialogueClosed() {

    }

    /**
     * Releases the Realm instance, stops and shuts down the TTS engine, and disposes the timer, so
     * no callback can finish a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (realm != null) {
            if (!realm.isClosed) {
                realm.close()
            }
        }
        if (tts != null) {
            tts.stop()
            tts.shutdown()
        }
        if (timerDisposable != null)
            if (!timerDisposable!!.isDisposed)
                timerDisposable!!.dispose()
    }

    private fun setupTTS() {
        // Setup of the engine is asynchronous; the phrase is spoken only when initialisation did
        // not fail and isMuted is false. QUEUE_FLUSH drops any speech already queued.
        tts = TextToSpeech(this, TextToSpeech.OnInitListener { status ->
            if (status != TextToSpeech.ERROR) {
                tts.language = Locale.getDefault()
                if (!isMuted) {
                    tts.speak(getString(R.string.great_job_you_are_done), TextToSpeech.QUEUE_FLUSH, null)
                }
            }
        })

    }


    private fun startTimer() {
        // interval emits 0, 1, 2 … once per second and take(60) stops it after the 60th tick. map
        // turns these into 60 down to 1, but onNext ignores them. Errors are swallowed, and
        // onComplete, about 60 seconds after onCreate, sets result 2002 and closes the screen.
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
                .take(60)
                .map { 60 - it }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ // Long
                }, { // Err
                }, { // Done
                    setResult(2002)
                    finish()
                })


    }


}
