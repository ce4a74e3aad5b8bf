/*
 * Runs a guided workout session. It loads the workout's exercises from the API when online, or
 * from the Realm cache otherwise, lists them, and alternates a spoken rest countdown with
 * ExerciseDetailActivity screens, one per exercise. Control loops through startTimer or
 * resumeTimer, whose completion calls startExercise, and then through onActivityResult, which
 * marks the row done, advances ongoingExercisePosition and restarts the countdown. A WorkoutLog
 * built after loading holds one ExerciseLog per exercise by list position, and signed-in premium
 * users edit those entries through a bottom sheet. After the last exercise the saved entries are
 * written to Realm and WorkoutCompletionActivity is opened for a result.
 */
package com.obvizo.musclematics.ui.workoutDetail

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.obvizo.musclematics.R
import com.obvizo.musclematics.data.database.ExerciseLog
import com.obvizo.musclematics.data.database.WorkoutLog
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.ExerciseDetailResponse
import com.obvizo.musclematics.rest.model.ExerciseRequest
import com.obvizo.musclematics.rest.model.WorkoutDetailResponse
import com.obvizo.musclematics.ui.exerciseDetail.ExerciseDetailActivity
import com.obvizo.musclematics.ui.main.BaseActivity
import com.obvizo.musclematics.ui.main.MainActivity
import com.obvizo.musclematics.ui.signup.SignUpActivity
import com.obvizo.musclematics.utils.BottomSheetFragmentLogExercise
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.CustomLayoutManager
import com.obvizo.musclematics.utils.IntentActions
import com.obvizo.musclematics.utils.Logger
import com.obvizo.musclematics.utils.SharedPreferenceManager
import com.obvizo.musclematics.utils.SparseBooleanArrayParcelable
import com.squareup.moshi.Moshi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Acts as the adapter's row-click listener and as the bottom sheet's save and close listener, so
 * logging an exercise pauses the countdown here and closing the sheet resumes it.
 */
class WorkoutExerciseListActivity : BaseActivity(),WorkoutExerciseRecyclerAdapter.OnLogExerciseClickListener
,BottomSheetFragmentLogExercise.OnLogExerciseSaveClickListener,BottomSheetFragmentLogExercise.OnLogExerciseDialogueClosed
{
    companion object {
        /**
         * Request codes told apart in onActivityResult: 1001 marks a return from a single exercise
         * screen, 1002 a return from the workout completion screen.
         */
        private const val WORKOUT_COMPLETION_REQUEST_CODE = 1002
        private const val EXERCISE_IN_PROGRESS_REQUEST_CODE = 1001
    }
    // Unmanaged log of this session, created by initialSetUpForWorkoutLog once exercises are
    // loaded. Every access by row position assumes it already exists and that its exerciseLogs
    // line up index for index with exerciseArrayList.
    lateinit var workoutLog: WorkoutLog
    private lateinit var exerciseArrayList :ArrayList<ExerciseDetailResponse>
    lateinit var workoutExerciseRecyclerAdapter : WorkoutExerciseRecyclerAdapter
    // Length in seconds of the next full rest countdown. It starts from the launching intent, and
    // after each finished exercise it takes that exercise's rest value, or
    // Constants.DEFAULT_WORKOUT_REST_TIME when that value is 0.
    private var workoutRestTime: Int = 0
    private var workoutTitle: String =""
    private var workoutId: Long = 0
    private lateinit var realm: Realm
    private var isMuted: Boolean = false
    // Per-row flags keyed by list position: logged rows are set from the bottom sheet, completed
    // rows from returns of the exercise screen. The same instances are handed to the adapter in
    // onCreate, and each put is followed by notifyItemChanged for that row.
    private var isExerciseLoggedArray:SparseBooleanArrayParcelable ?= null
    private var isExerciseCompletedArray:SparseBooleanArrayParcelable ?= null
    private lateinit var progressBar:ProgressBar
    private lateinit var progressBarTimer:ProgressBar
    private lateinit var counter:TextView
    private lateinit var restLabel:TextView
    private lateinit var title:TextView
    private lateinit var previous:ImageView
    private lateinit var next:ImageView
    private lateinit var exerciseList: RecyclerView
    lateinit var customLayoutManager: CustomLayoutManager
    private lateinit var btnPausePlay:ImageView
    private lateinit var btnMutePlay:ImageView
    // Index of the exercise that the running countdown leads into. After each exercise it becomes
    // the finished position plus one, so it equals exerciseArrayList.size once the last exercise
    // is done.
    private var ongoingExercisePosition:Int = 0
    lateinit var tts:TextToSpeech
    private lateinit var pauseOverlay:ConstraintLayout
    // Subscription of the exercise-list request, disposed in onDestroy.
    private var disposable: Disposable?=null
    private lateinit var counterContainer:ConstraintLayout

    // Runs when the log sheet is closed. It restarts the countdown from currentRestCounter and
    // sets the pause button back to its running state, undoing the pause made in
    // onLogExerciseClicked.
    override fun onLogExerciseDialogueClosed() {
        resumeTimer()
        btnPausePlay.setImageResource(R.drawable.ic_pause)
        btnPausePlay.tag=R.drawable.ic_pause
    }

    // Writes the sheet's values into the ExerciseLog at the same position and flags it saved,
    // which is the flag startWorkoutCompletedActivity later filters on. A null weight or rep count
    // keeps the value already stored, while notes are replaced even when null.
    override fun onLogExerciseSaveClicked(weightInKg: Int?, configurationTypeID: Int, numberOfReps: Int?, notes: String?, position:Int) {
        val exerciseLog = this.workoutLog.exerciseLogs.get(position)
        exerciseLog?.isSaved=true
        isExerciseLoggedArray?.put(position,true)
        workoutExerciseRecyclerAdapter.notifyItemChanged(position)
        if (weightInKg!=null){
            exerciseLog?.weight = weightInKg
        }
        if (numberOfReps!=null){
            exerciseLog?.reps = numberOfReps
        }
        exerciseLog?.notes=notes
    }

    // Exactly one branch runs. Signed-in premium users get the log sheet, guests get a sign-up
    // prompt, and the remaining case, signed in without premium, gets a subscribe prompt. The
    // prompts pause the countdown through showPopup, and only their cancel buttons resume it.
    override fun onLogExerciseClicked(position: Int) {
        if(!isGuestUser&&isPremium){
            val workoutExercise = this.workoutLog.exerciseLogs.get(position)
            pauseTimer()

            btnPausePlay.setImageResource(R.drawable.ic_play)
            btnPausePlay.tag=R.drawable.ic_play
            // The sheet is filled with the entry's current weight, config type, reps and notes.
            // The position travels with it so that onLogExerciseSaveClicked finds the same entry,
            // and it must lie within workoutLog.exerciseLogs, which initialSetUpForWorkoutLog
            // sizes to the exercise list.
            BottomSheetFragmentLogExercise.newInstance(workoutExercise?.weight,workoutExercise!!.configurationTypeId,workoutExercise?.reps
            ,workoutExercise?.notes,position,0).show(getSupportFragmentManager(), "dialog")
        }else if(isGuestUser){
            val popupText = getString(R.string.guest_user_subscription_popup)
            val positiveBtnText = getString(R.string.sign_up)
            // Sign-up clears the cached login, and the two intent flags start SignUpActivity in a
            // fresh task with this one removed, so the workout in progress is dropped without
            // being saved.
            val listener : (DialogInterface,Int)->Unit= { _, _ ->
                SharedPreferenceManager.clearLogInCache(this)
                val intent = Intent(this, SignUpActivity::class.java)
                intent.putExtra(Constants.screenDirectionSignupOrSignIn,1)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
            val negativeBtnText = getString(R.string.cancel)
            val negativeListener : (DialogInterface,Int)->Unit= { dialogInterface:DialogInterface, i:Int ->
                dialogInterface.dismiss()
                resumeTimer()
                btnPausePlay.setImageResource(R.drawable.ic_pause)
                btnPausePlay.tag=R.drawable.ic_pause
            }
            showPopup(popupText,positiveBtnText,listener,negativeBtnText,negativeListener)
        }else if(!isPremium){
            val popupText = getString(R.string.subscribe_text)
            val positiveBtnText = getString(R.string.subscribe)
            val positiveListener : (DialogInterface,Int)-> Unit = {d, w ->
                openSubscriptionActivity()
            }
            val negativeBtnText = getString(R.string.cancel)
            val negativeListener : (DialogInterface,Int)->Unit= { dialogInterface:DialogInterface, i:Int ->
                dialogInterface.dismiss()
                resumeTimer()
                btnPausePlay.setImageResource(R.drawable.ic_pause)
                btnPausePlay.tag=R.drawable.ic_pause
            }
            showPopup(popupText,positiveBtnText,positiveListener,negativeBtnText,negativeListener)
        }
    }

    // The window flag, Realm and intent extras are set up before the layout so that the adapter
    // can be built with the flag arrays. setupTTS runs last, and its init callback is what starts
    // loading the exercises.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //This is done to prevent device from going in rest mode
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        realm = Realm.getDefaultInstance()
        isExerciseLoggedArray= SparseBooleanArrayParcelable()
        isExerciseCompletedArray= SparseBooleanArrayParcelable()
        // A missing id leaves workoutId at 0, and setupTTS then loads nothing.
        workoutId = intent.getLongExtra("extra_workout_id", 0)
        workoutRestTime = intent.getIntExtra("extra_workout_rest_time",0)
        exerciseArrayList = ArrayList()
        workoutTitle = intent.getStringExtra("extra_workout_name")

        setContentView(R.layout.activity_workout_exercise_list)
        counter= findViewById(R.id.counter)
        restLabel = findViewById(R.id.textView12)
        restLabel.visibility=View.GONE
        val btnClose =findViewById<ImageView>(R.id.imageView13)
        btnClose.setOnClickListener {
            showWorkoutCancellationPopup()
        }
        btnPausePlay= findViewById(R.id.pause)
        btnMutePlay=findViewById(R.id.volume_up)
        counterContainer=findViewById(R.id.linearLayout2)
        title=findViewById(R.id.title)
        previous=findViewById(R.id.imageView14)
        next=findViewById(R.id.imageView16)
        progressBar=findViewById(R.id.progressBar2)
        progressBarTimer=findViewById(R.id.timer_progress)
        exerciseList=findViewById(R.id.workout_exercise_list)
        customLayoutManager = CustomLayoutManager(this)
        exerciseList.layoutManager=customLayoutManager
        pauseOverlay=findViewById(R.id.pause_overlay_container)
        pauseOverlay.visibility=View.GONE

        workoutExerciseRecyclerAdapter = WorkoutExerciseRecyclerAdapter(this,exerciseArrayList,this,
                isExerciseLoggedArray,isExerciseCompletedArray,isPremium)
        exerciseList.adapter=workoutExerciseRecyclerAdapter


        counterContainer.visibility=View.GONE
        // Both icon buttons keep their current drawable id in the view tag, and each click branch
        // reads that tag to decide which state to switch to. The tag has to be set before any
        // click, since the listeners cast it to Int.
        btnMutePlay.tag=R.drawable.ic_volume_up
        btnMutePlay.setOnClickListener {
            when(it.tag as Int){
               R.drawable.ic_volume_off->{
                   isMuted = false
                   this.btnMutePlay.setImageResource(R.drawable.ic_volume_up)
                   btnMutePlay.tag=R.drawable.ic_volume_up
               }

               R.drawable.ic_volume_up->{
                   // Muting also cuts off any sentence being spoken. The flag is read by every
                   // later speak call here and is handed to the exercise and completion screens.
                   tts.stop()
                   isMuted = true
                   btnMutePlay.setImageResource(R.drawable.ic_volume_off)
                   btnMutePlay.tag=R.drawable.ic_volume_off
               }
            }
        }
        // This finds the same view as pauseOverlay, so tapping anywhere on the pause overlay
        // resumes the countdown.
        val pauseOverlayContainer=findViewById<ConstraintLayout>(R.id.pause_overlay_container)
        pauseOverlayContainer.setOnClickListener {
            pauseOverlay.visibility=View.GONE
            resumeTimer()
            btnPausePlay.setImageResource(R.drawable.ic_pause)
            btnPausePlay.tag=R.drawable.ic_pause
        }
        btnPausePlay.tag=R.drawable.ic_pause
        btnPausePlay.setOnClickListener {
            when(it.tag as Int){
                R.drawable.ic_pause->{
                    pauseTimer()
                    pauseOverlay.visibility=View.VISIBLE
                    btnPausePlay.setImageResource(R.drawable.ic_play)
                    btnPausePlay.tag=R.drawable.ic_play
                }
                R.drawable.ic_play->{
                    resumeTimer()
                    pauseOverlay.visibility=View.GONE
                    btnPausePlay.setImageResource(R.drawable.ic_pause)
                    btnPausePlay.tag=R.drawable.ic_pause
                }
            }
        }
        title.text = workoutTitle
        // ongoingExercisePosition is still 0 at this point, so previous starts hidden.
        // onActivityResult shows it again.
        if(ongoingExercisePosition==0)
            previous.visibility = View.INVISIBLE
        else previous.visibility = View.VISIBLE
        // Skips the rest of the current countdown. The exercise at ongoingExercisePosition starts
        // now, or, once the position is past the last exercise, the workout is saved and the
        // completion screen opens.
        next.setOnClickListener {
            this.timerDisposable?.let {
                if (!it.isDisposed)
                    this.timerDisposable!!.dispose()
            }
            if(ongoingExercisePosition<exerciseArrayList.size)
                startExercise(exerciseArrayList[ongoingExercisePosition].id,ongoingExercisePosition,exerciseArrayList[ongoingExercisePosition]
                        .configTypeId,exerciseArrayList[ongoingExercisePosition].typeCount)
            else startWorkoutCompletedActivity()
        }
        // Goes back one exercise with no rest countdown. With ongoingExercisePosition at 3, it
        // becomes 2 and exercise 2 opens at once.
        previous.setOnClickListener {
            if(ongoingExercisePosition>0){
                this.timerDisposable?.let {
                    if (!it.isDisposed)
                        this.timerDisposable!!.dispose()
                }
                tts.stop()
                ongoingExercisePosition--
                startExercise(exerciseArrayList[ongoingExercisePosition].id,ongoingExercisePosition,exerciseArrayList[ongoingExercisePosition]
                        .configTypeId,exerciseArrayList[ongoingExercisePosition].typeCount)
            }
        }
        setupTTS()
    }

    // Shared by the close button and the back key. Yes ends the activity without writing the log;
    // no resumes the countdown from where showPopup paused it.
    private fun showWorkoutCancellationPopup() {
        val popupText = if (isPremium) getString(R.string.workout_not_finished_popup) else getString(R.string.workout_not_finished_popup)
        val positiveBtnTest = getString(R.string.yes)
        val positiveListener : (DialogInterface,Int)-> Unit = {d, w ->
            finish()
        }
        val negativeBtnTest = getString(R.string.no)
        val negativeListener : (DialogInterface,Int)->Unit= { dialogInterface:DialogInterface, i:Int ->
            dialogInterface.dismiss()
            resumeTimer()
            btnPausePlay.setImageResource(R.drawable.ic_pause)
            btnPausePlay.tag = R.drawable.ic_pause
        }
        showPopup(popupText, positiveBtnTest, positiveListener, negativeBtnTest, negativeListener)
    }

    private fun startWorkoutCompletedActivity() {
        // The Realm instance may have been closed, so a fresh default instance is taken before the
        // write.
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        progressBar.visibility=View.VISIBLE
        // Only exercises saved through the log sheet are kept. The others are dropped from
        // workoutLog before it is written, and all come back once it is stored, so that rows are
        // logged by their position again after a return from the completion screen.
        val allLogs = ArrayList<ExerciseLog>(workoutLog.exerciseLogs)
        val exercisesCompleted = ArrayList<ExerciseLog>()
        for(i in workoutLog.exerciseLogs){
            if(i.isSaved){
                exercisesCompleted.add(i)
            }
        }
        workoutLog.exerciseLogs.clear()
        workoutLog.exerciseLogs.addAll(exercisesCompleted)
        workoutLog.setCompleteDate(System.currentTimeMillis())
        // copyToRealmOrUpdate runs on a background Realm thread and stores a managed copy, while
        // workoutLog itself stays an unmanaged object that this activity keeps editing. The
        // success callback comes back on this thread, restores the full list and opens the
        // completion screen with the start time and history id.
        realm.executeTransactionAsync({
            it.copyToRealmOrUpdate(workoutLog)
        },{
            workoutLog.exerciseLogs.clear()
            workoutLog.exerciseLogs.addAll(allLogs)
            progressBar.visibility=View.GONE
            val intent = Intent(this@WorkoutExerciseListActivity, WorkoutCompletionActivity::class.java)
            intent.putExtra("extra_workout_name",workoutTitle)
            intent.putExtra("extra_is_muted",isMuted)
            intent.putExtra("extra_workout_start_time",workoutLog.startDate)
            intent.putExtra("extra_workout_id",workoutLog.workHisId)
            startActivityForResult(intent,WORKOUT_COMPLETION_REQUEST_CODE)
        },{ })

    }



    // Releases what onCreate and later steps opened: the network subscription, the countdown, the
    // speech engine and the Realm instance.
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        this.timerDisposable?.let {
            if (!it.isDisposed)
                this.timerDisposable!!.dispose()
        }
        tts.stop()
        tts.shutdown()
        if (!realm.isClosed)
            realm.close()
    }

    override fun onBackPressed() {
        showWorkoutCancellationPopup()
    }

    // Catches only the first press of the back key (repeat count 0) and routes it to the
    // cancellation prompt. Repeats from a held key go to the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event!!.getRepeatCount() == 0) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // The single running countdown. pauseTimer, next, previous and onDestroy dispose it, and
    // startTimer and resumeTimer replace it.
    private var timerDisposable: Disposable?=null
    // Seconds left as last shown, updated on every tick. resumeTimer counts down again from this
    // value.
    private var currentRestCounter :Int= 0
    // Starts a full rest countdown of workoutRestTime seconds before the exercise at
    // ongoingExercisePosition. Unless muted, it first announces that exercise by name.
    private fun startTimer() {

        if(!this.isMuted) {
            if (!exerciseArrayList.isNullOrEmpty())
                tts.speak(String.format(getString(R.string.take_rest_speech), exerciseArrayList[this.ongoingExercisePosition].name), TextToSpeech.QUEUE_FLUSH, null)
        }
        // interval emits 0, 1, 2… once a second, take keeps the first workoutRestTime of them, and
        // map turns each into seconds left. With workoutRestTime 30 the values are 30, 29 … 1, and
        // the stream completes right after 1, so 0 is never shown. With workoutRestTime 0 it
        // completes at once and the exercise opens with no rest.
        timerDisposable=Observable.interval(1, TimeUnit.SECONDS, Schedulers.io()).take(workoutRestTime.toLong())
                .map { workoutRestTime - it }
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe (
                        {
                            restLabel.visibility=View.VISIBLE
                            currentRestCounter = it.toInt()
                            // Values below 10 get leading zeros, so 7 shows "00:07". Values from
                            // 60 up are split into minutes and seconds: 125 is 2 min 5 s and shows
                            // "02:05", and 754 is 12 min 34 s and shows "12:34". Everything else
                            // is shown as "00:" followed by the number.
                            if(it<10)
                                this.counter.text = String.format("%d%d:%d%d",0,0,0,it)
                            else if (it>=60){
                                var min = TimeUnit.SECONDS.toMinutes(it)
                                if(min<10){
                                    val secLeft = it - TimeUnit.MINUTES.toSeconds(min)
                                    if(secLeft<10)
                                        this.counter.text = String.format("%d%d:%d%d", 0,min, 0,secLeft)
                                    else{
                                        val arr = secLeft.toString().toCharArray()
                                        this.counter.text = String.format("%d%d:%d%d", 0,min, arr.get(0).toString().toInt(), arr.get(1).toString().toInt())
                                    }
                                }else{
                                    val secLeft = it - TimeUnit.MINUTES.toSeconds(min)
                                    val arrMins = min.toString().toCharArray()
                                    if(secLeft<10)
                                        this.counter.text = String.format("%d%d:%d%d", arrMins.get(0).toString().toInt(),arrMins.get(1).toString().toInt(), 0,secLeft)
                                    else{
                                        val arr = secLeft.toString().toCharArray()
                                        this.counter.text = String.format("%d%d:%d%d", arrMins.get(0).toString().toInt(),arrMins.get(1).toString().toInt(), arr.get(0).toString().toInt(), arr.get(1).toString().toInt())
                                    }
                                }
                            }else{
                                this.counter.text = "00:"+it
                            }
                            // Progress runs from 0 at the first tick toward 100, and 100 is set on
                            // completion.
                            setTimerProgress(it.toInt())
                            // Voice cue for the last four seconds: the begin_in phrase at 4, then
                            // the numbers 3, 2 and 1. QUEUE_FLUSH cuts off anything still being
                            // spoken.
                            if(!isMuted){
                                when(it){
                                    1L->{
                                        tts.speak(""+it,TextToSpeech.QUEUE_FLUSH,null)
                                    }
                                    2L->{
                                        tts.speak(""+it,TextToSpeech.QUEUE_FLUSH,null)
                                    }
                                    3L->{
                                        tts.speak(""+it,TextToSpeech.QUEUE_FLUSH,null)
                                    }
                                    4L->{
                                        tts.speak(getString(R.string.begin_in),TextToSpeech.QUEUE_FLUSH,null)
                                    }
                                }
                            }
                        },
                        { },
                        {
                            // On completion the countdown opens the exercise at
                            // ongoingExercisePosition. If that position is already past the end,
                            // nothing is started.
                            this.timerDisposable?.let {
                                if (!it.isDisposed)
                                    this.timerDisposable!!.dispose()
                            }
                            progressBarTimer.progress=100
                            if(ongoingExercisePosition<exerciseArrayList.size)
                                startExercise(exerciseArrayList[ongoingExercisePosition].id,ongoingExercisePosition,exerciseArrayList[ongoingExercisePosition].configTypeId,exerciseArrayList[ongoingExercisePosition].typeCount)
                        }
                )
    }

    // Opens the exercise screen for one exercise, passing its config type and value and the mute
    // state. The position sent here is read back from the result in onActivityResult, so this
    // extra decides which row gets marked done.
    private fun startExercise(exerciseId : Long,exerciseListPosition:Int,configTypeId:Int,configTypeValue:Int) {
        val intent = Intent(this, ExerciseDetailActivity::class.java)
        intent.action=IntentActions.ACTION_EXERCISE_IN_PROGRESS
        intent.putExtra(Constants.EXERCISEID,exerciseId)
        intent.putExtra(Constants.EXTRA_IS_EXERCISE_POSITION,exerciseListPosition)
        intent.putExtra("extra_is_muted",isMuted)
        intent.putExtra("extra_exercise_config_type_id",configTypeId)
        intent.putExtra("extra_exercise_config_type_value",configTypeValue)
        startActivityForResult(intent, EXERCISE_IN_PROGRESS_REQUEST_CODE)
    }

    // Continues a paused countdown from currentRestCounter rather than workoutRestTime, without
    // the opening announcement. If it was paused showing 12, the first tick after one second shows
    // 12 again, then 11 down to 1. When currentRestCounter is 0, take(0) completes at once and the
    // exercise opens straight away. The old timerDisposable is overwritten here, so this relies on
    // pauseTimer having run first.
    private fun resumeTimer() {
        var byDefaultRestTime = this.currentRestCounter.toLong()
        this.timerDisposable=Observable.interval(1, TimeUnit.SECONDS, Schedulers.io()).take(byDefaultRestTime)
                .map { byDefaultRestTime - it }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            currentRestCounter = it.toInt()
                            if(it<10)
                                this.counter.text = String.format("%d%d:%d%d", 0,0,0,it)
                            else if (it>=60){
                                var min = TimeUnit.SECONDS.toMinutes(it)
                                if(min<10){
                                    val secLeft = it - TimeUnit.MINUTES.toSeconds(min)
                                    if(secLeft<10)
                                        this.counter.text = String.format("%d%d:%d%d", 0,min, 0,secLeft)
                                    else{
                                        val arr = secLeft.toString().toCharArray()
                                        this.counter.text = String.format("%d%d:%d%d", 0,min, arr.get(0).toString().toInt(), arr.get(1).toString().toInt())
                                    }
                                }else{
                                    val secLeft = it - TimeUnit.MINUTES.toSeconds(min)
                                    val arrMins = min.toString().toCharArray()
                                    if(secLeft<10)
                                        this.counter.text = String.format("%d%d:%d%d", arrMins.get(0).toString().toInt(),arrMins.get(1).toString().toInt(), 0,secLeft)
                                    else{
                                        val arr = secLeft.toString().toCharArray()
                                        this.counter.text = String.format("%d%d:%d%d", arrMins.get(0).toString().toInt(),arrMins.get(1).toString().toInt(), arr.get(0).toString().toInt(), arr.get(1).toString().toInt())
                                    }
                                }
                            }else{
                                this.counter.text = "00:"+it
                            }
                            setTimerProgress(it.toInt())
                            if(!isMuted){
                                when(it){
                                    1L->{
                                        tts.speak(""+it,TextToSpeech.QUEUE_FLUSH,null)
                                    }
                                    2L->{
                                        tts.speak(""+it,TextToSpeech.QUEUE_FLUSH,null)
                                    }
                                    3L->{
                                        tts.speak(""+it,TextToSpeech.QUEUE_FLUSH,null)
                                    }
                                    4L->{
                                        tts.speak(getString(R.string.begin_in),TextToSpeech.QUEUE_FLUSH,null)
                                    }
                                }
                            }
                        },
                        { },
                        {
                            this.timerDisposable?.let {
                                if (!it.isDisposed)
                                    this.timerDisposable!!.dispose()
                            }
                            progressBarTimer.progress=100
                            if(ongoingExercisePosition<exerciseArrayList.size)
                                startExercise(exerciseArrayList[ongoingExercisePosition].id,ongoingExercisePosition,exerciseArrayList[ongoingExercisePosition].
                                        configTypeId,exerciseArrayList[ongoingExercisePosition].typeCount)
                        }
                )
    }

    // Stops the countdown by disposing it. currentRestCounter keeps the last second shown for
    // resumeTimer.
    private fun pauseTimer() {
        this.timerDisposable?.let {
            if (!it.isDisposed)
                this.timerDisposable!!.dispose()
        }
    }

    private fun setTimerProgress(currentTimeLeft: Int) {
        // Share of the rest period already elapsed, as a whole percent. With workoutRestTime 30,
        // 30 left gives 0, 15 left gives 50, and 1 left gives 96 (29/30 is 96.67, truncated). The
        // two-argument animated setProgress exists only from API 24 on, hence the version check.
        val progress = ((((workoutRestTime - currentTimeLeft).toFloat()/workoutRestTime)*100).toInt())
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            progressBarTimer.setProgress(progress,true)
        }else{
            progressBarTimer.progress= progress
        }
    }

    // Drives the loop after each child screen returns. The branch is chosen by the pair of request
    // code and result code, and any other pair is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        previous.visibility=View.VISIBLE
        Logger.d("WorkoutExerciseListingActivity","onActivityResult:$requestCode$resultCode")
        // A finished exercise. The returned position is marked completed, its own rest time
        // becomes the next countdown length, and the countdown leads into position + 1. Returning
        // position 2 of 5 sets ongoingExercisePosition to 3 and starts the timer, while returning
        // position 4 sets it to 5 and saves the workout instead.
        if (requestCode == EXERCISE_IN_PROGRESS_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            isMuted = data.getBooleanExtra("extra_is_muted",isMuted)
            if(isMuted){
                btnMutePlay.setImageResource(R.drawable.ic_volume_off)
                btnMutePlay.tag=R.drawable.ic_volume_off
            }else{
                btnMutePlay.setImageResource(R.drawable.ic_volume_up)
                btnMutePlay.tag=R.drawable.ic_volume_up
            }
            val exercisePosition = data.getIntExtra(Constants.EXTRA_IS_EXERCISE_POSITION,0)
            if(exercisePosition<exerciseArrayList.size){
                workoutRestTime = exerciseArrayList[exercisePosition].rest
                if(workoutRestTime == 0)
                    workoutRestTime=Constants.DEFAULT_WORKOUT_REST_TIME
            }
            this.isExerciseCompletedArray?.put(exercisePosition,true)
            workoutExerciseRecyclerAdapter.notifyItemChanged(exercisePosition)
            exerciseList.smoothScrollToPosition(exercisePosition)
            ongoingExercisePosition = exercisePosition + 1
            if(ongoingExercisePosition<exerciseArrayList.size)
                startTimer()
            else {
                startWorkoutCompletedActivity()
            }
        } else if (requestCode == EXERCISE_IN_PROGRESS_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            // The exercise screen was left without finishing. The full countdown restarts for the
            // same ongoingExercisePosition, and because data may be null here, the mute state is
            // read only when it is present.
            progressBarTimer.progress = 0
            if (data != null) {
                isMuted = data.getBooleanExtra("extra_is_muted", isMuted)
            }
            if(isMuted){
                btnMutePlay.setImageResource(R.drawable.ic_volume_off)
                btnMutePlay.tag=R.drawable.ic_volume_off
            }else{
                btnMutePlay.setImageResource(R.drawable.ic_volume_up)
                btnMutePlay.tag=R.drawable.ic_volume_up
            }

            if(ongoingExercisePosition==0)
                previous.visibility = View.INVISIBLE
            else previous.visibility = View.VISIBLE

            startTimer()

            pauseOverlay.visibility=View.GONE
            btnPausePlay.setImageResource(R.drawable.ic_pause)
            btnPausePlay.tag=R.drawable.ic_pause
        } else if (requestCode == WORKOUT_COMPLETION_REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
            // Back from the completion screen. ongoingExercisePosition drops from size to size −
            // 1, and a new countdown leads into the last exercise again.
            progressBarTimer.progress = 0
            ongoingExercisePosition--
            if(ongoingExercisePosition<exerciseArrayList.size){
                startTimer()
            }
            pauseOverlay.visibility=View.GONE
            btnPausePlay.setImageResource(R.drawable.ic_pause)
            btnPausePlay.tag=R.drawable.ic_pause
        } else if (requestCode == WORKOUT_COMPLETION_REQUEST_CODE && resultCode == 2002) {
            // Result code 2002 closes this screen and brings MainActivity to the front. CLEAR_TOP
            // and SINGLE_TOP reuse an existing instance, and the extra flags that the user comes
            // from workout completion.
            finish()
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("extra_is_coming_from_workout_completion", true)
            startActivity(intent)
        }else if (requestCode == WORKOUT_COMPLETION_REQUEST_CODE && resultCode == 2001) {
            // Result code 2001 opens the store page and then closes this screen.
            rateTheApp()
            finish()
        }
    }

    // Requests the workout's exercises for the current language and page offset. onNext replaces
    // the list and rebuilds the workout log, onComplete starts the first countdown and shows the
    // list, and onError only hides the progress bar and shows a red snackbar.
    private fun fetchExercise(workoutID:Long,pageNumber:Int){
        val observer = object : DisposableObserver<BaseResponse<List<ExerciseDetailResponse>>>() {
            override fun onNext(response: BaseResponse<List<ExerciseDetailResponse>>) {
                // A response with null data leaves the list and the log untouched, although
                // onComplete still starts the countdown.
                if(response.data != null){
                    counterContainer.visibility=View.VISIBLE
                    exerciseArrayList.clear()
                    exerciseArrayList.addAll(response.data)
                    workoutExerciseRecyclerAdapter.notifyDataSetChanged()
                    initialSetUpForWorkoutLog()
                }
            }

            override fun onComplete() {
                startTimer()
                progressBar.visibility = View.GONE
                exerciseList.visibility = View.VISIBLE
            }

            override fun onError(e: Throwable) {
                progressBar.visibility = View.GONE
                CommonUtils.showSnackBar(this@WorkoutExerciseListActivity, getString(R.string.snack_network_unavailable),
                        resources.getColor(R.color.red), resources.getColor(R.color.white))
            }

        }
        val requestModel = ExerciseRequest()
        requestModel.setId(workoutID)
        requestModel.setLanguageId(languageId)
        requestModel.setOffset(pageNumber)
        // The request is serialized with Moshi only for the debug log; the API call receives the
        // model object itself.
        val request = Moshi.Builder().build().adapter(ExerciseRequest::class.java).toJson(requestModel)
        Logger.d("ExerciseFragment", "request:$request")
        disposable = mApiInterface.getExerciseListForWorkout(getAccessToken(),requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer)
    }

    private fun setupTTS() {
        // Exercises load once the speech engine has reported, whether or not it works, and only
        // for a non-zero workoutId. Network state decides between the API and the Realm cache.
        tts = TextToSpeech(this, TextToSpeech.OnInitListener {
            // The locale is set only when initialization did not report ERROR. Loading continues
            // either way, and later speak calls are made regardless of the result.
            if(it != TextToSpeech.ERROR) {
                tts.language= Locale.getDefault()
            }
            if(workoutId != 0L){
                progressBar.visibility = View.VISIBLE
                exerciseList.visibility = View.GONE
                if (networkMonitor.isConnected()) {
                    fetchExercise(workoutID = workoutId, pageNumber = 0)
                }
                else{
                    fetchOfflineExercise()
                }
            }
        })
    }

    // Loads the exercise list from the cached WorkoutDetailResponse with the same id. When no such
    // record exists, nothing changes and the progress bar shown by setupTTS stays visible.
    private fun fetchOfflineExercise(){
        if (realm.isClosed){
            realm = Realm.getDefaultInstance()
        }

        val workoutOffline = realm.where(WorkoutDetailResponse::class.java).equalTo("id",workoutId).findFirst()
        if(workoutOffline != null){
            exerciseArrayList.clear()
            // copyFromRealm detaches the exercises, so the list can be read without an open Realm
            // instance.
            val exercises = realm.copyFromRealm(workoutOffline.exerciseList)
            if(exercises != null){
                exerciseArrayList.addAll(exercises)
            }
            progressBar.visibility = View.GONE
            exerciseList.visibility = View.VISIBLE
            workoutExerciseRecyclerAdapter.notifyDataSetChanged()
            counterContainer.visibility=View.VISIBLE
            startTimer()
            if(!isMuted && exerciseArrayList.isNotEmpty()){
                tts.speak(String.format(getString(R.string.take_rest_speech),exerciseArrayList[0].name),TextToSpeech.QUEUE_FLUSH,null)
            }
            initialSetUpForWorkoutLog()
        }
    }

    // Starts a fresh unmanaged WorkoutLog stamped with the current time and builds one ExerciseLog
    // per exercise in list order, so index i of exerciseLogs belongs to row i. Each entry starts
    // unsaved, with weight 0, empty notes, and reps taken from the exercise's typeCount.
    private fun initialSetUpForWorkoutLog(){
        workoutLog=WorkoutLog()
        workoutLog.setWorkHisId(CommonUtils.nextKey(this))
        workoutLog.setWorkoutId(workoutId)
        workoutLog.setStartDate(System.currentTimeMillis())

        for (i in exerciseArrayList ){
            val exerciseLog = ExerciseLog()
            exerciseLog.setWorkoutExerciseMappingId(i.workoutExerciseMappingId)
            exerciseLog.setConfigurationTypeId(i.configTypeId)
            exerciseLog.setExerciseId(i.id)
            exerciseLog.setWeight(0)
            exerciseLog.setReps(i.typeCount)
            exerciseLog.setNotes("")
            exerciseLog.setSaved(false)
            workoutLog.exerciseLogs.add(exerciseLog)
        }
    }

    // Opens the store page from the app_store_url string resource with a plain ACTION_VIEW intent.
    private fun rateTheApp() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(getString(R.string.app_store_url))
        startActivity(intent)
    }

    // Every AlertDialog prompt in this activity goes through here, so showing one pauses the
    // countdown and switches the button to play. Touches outside the dialog are ignored, but the
    // back key can still dismiss it without calling either listener. The countdown then stays
    // paused until the play button is pressed.
    private fun showPopup(message : String,positiveBtnText:String,positiveListener : (DialogInterface,Int)-> Unit,negativeBtntext:String,negativeListener : (DialogInterface,Int)->Unit ){
        pauseTimer()
        btnPausePlay.setImageResource(R.drawable.ic_play)
        btnPausePlay.tag=R.drawable.ic_play

        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
                .setPositiveButton(positiveBtnText,
                        DialogInterface.OnClickListener { d, w -> positiveListener(d,w) })
                .setNegativeButton(negativeBtntext,
                        DialogInterface.OnClickListener{ d, w -> negativeListener(d,w) })
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
