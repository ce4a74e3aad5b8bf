/*
 * Fetches one workout's details from the API and stores them in Realm, then tells the app through
 * local broadcasts. fetchAndSaveWorkout starts the service, and onHandleIntent reads the id and
 * list position from the extras. handleActionFetchAndSave then runs the request on an IO thread
 * and hands a non-null payload to downloadIntoRealm on the main thread. That method marks the
 * workout and its exercises as saved, adds one WorkoutExerciseConfig per exercise, and writes
 * everything in an async transaction. onCreate must inject mApiInterface before any intent is
 * handled.
 */
package com.obvizo.musclematics.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import com.obvizo.musclematics.App
import com.obvizo.musclematics.data.database.WorkoutExerciseConfig
import com.obvizo.musclematics.data.network.ApiInterface
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.WorkoutDetailResponse
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.IntentFilters

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import javax.inject.Inject

class FetchAndSaveWorkoutService : IntentService("FetchAndSaveWorkoutService") {
    @Inject
    lateinit var mApiInterface: ApiInterface
    val disposables = CompositeDisposable()


    /**
     * Injection fills the lateinit mApiInterface; if it ran after onHandleIntent, reading the
     * field would throw UninitializedPropertyAccessException.
     */
    override fun onCreate() {
        super.onCreate()
        (application as App).appComponent.inject(this)
    }


    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            val action = intent.action
            if (ACTION_FETCH_AND_SAVE_WORKOUT == action) {
                // Missing extras fall back to 0. For example, fetchAndSaveWorkout(ctx, 42, 3)
                // requests workout 42 and later broadcasts position 3.
                val param1 = intent.getLongExtra(EXTRA_PARAM1, 0)
                val param2 = intent.getIntExtra(EXTRA_PARAM2, 0)
                handleActionFetchAndSave(param1, param2)
            }
        }
    }


    private fun handleActionFetchAndSave(param1: Long, param2: Int) {

        // observeOn moves onNext, and so downloadIntoRealm, onto the main thread, which has the
        // Looper that executeTransactionAsync needs to deliver its callbacks.
        val observable = mApiInterface.workoutSaveDetails(CommonUtils.getAccessToken(this), param1).subscribeOn(Schedulers.io())

        val objects = observable.observeOn(AndroidSchedulers.mainThread())

        disposables.add(objects.subscribeWith(object : DisposableObserver<BaseResponse<WorkoutDetailResponse>>() {

                override fun onNext(t: BaseResponse<WorkoutDetailResponse>) {

                    // A response whose data is null is dropped, so no broadcast is sent.
                    if (t.data != null)
                        downloadIntoRealm(t.data!!, param2)
                }

                // Request failures end here silently, and no broadcast follows.
                override fun onError(e: Throwable) {}

                override fun onComplete() {}
                }))
        }

    private fun downloadIntoRealm(workoutDetailResponse: WorkoutDetailResponse, param2: Int) {
        val realm = Realm.getDefaultInstance()
        workoutDetailResponse.saved = true
        val exerciseList = workoutDetailResponse.exerciseList

        // A null or empty exercise list skips config creation, but the workout itself is still
        // saved.
        if (exerciseList != null && exerciseList.size > 0) {
            for (obModel in exerciseList) {
                obModel!!.saved = true
                val workoutExerciseConfig = WorkoutExerciseConfig()
                // Each exercise gets a fresh key from CommonUtils.nextKey, so a workout with three
                // exercises gains three new configs.
                workoutExerciseConfig.id = CommonUtils.nextKey(this)
                workoutExerciseConfig.exerciseId = obModel.id
                workoutExerciseConfig.configTypeId = obModel.configTypeId
                workoutExerciseConfig.typeCount = obModel.typeCount
                workoutExerciseConfig.rest = obModel.rest
                // Configs are appended only when the response already carries a list; otherwise
                // they are dropped.
                if (workoutDetailResponse.workoutExerciseConfigs != null) {
                    workoutDetailResponse.workoutExerciseConfigs.add(workoutExerciseConfig)
                }
            }
        }

        // copyToRealmOrUpdate inserts the workout or replaces the stored copy with the same
        // primary key on a background Realm. OnSuccess then sends WORKOUT_SAVED with the id and
        // position, followed by WORKOUT_DETAIL_SAVED with no extras.
        realm.executeTransactionAsync(
                Realm.Transaction { bgRealm -> bgRealm.copyToRealmOrUpdate(workoutDetailResponse) },
                Realm.Transaction.OnSuccess {
                    val intent = Intent(IntentFilters.WORKOUT_SAVED)
                    intent.putExtra(Constants.WORKOUTID, workoutDetailResponse.id)
                    intent.putExtra(Constants.POSITION, param2)
                    LocalBroadcastManager.getInstance(this@FetchAndSaveWorkoutService).sendBroadcast(intent)

                    val detailIntent = Intent(IntentFilters.WORKOUT_DETAIL_SAVED)
                    LocalBroadcastManager.getInstance(this@FetchAndSaveWorkoutService).sendBroadcast(detailIntent)
                },
                Realm.Transaction.OnError {

                });
        realm.close()
    }

    companion object {

        private val ACTION_FETCH_AND_SAVE_WORKOUT = "com.obvizo.musclematics.service.action.ACTION_FETCH_AND_SAVE_WORKOUT"
        private val ACTION_SAVE_IMAGES = "com.obvizo.musclematics.service.action.ACTION_SAVE_IMAGES"

        private val EXTRA_PARAM1 = "com.obvizo.musclematics.service.extra.PARAM1"
        private val EXTRA_PARAM2 = "com.obvizo.musclematics.service.extra.PARAM2"

        /**
         * Sets the action explicitly, because onHandleIntent ignores intents with any other
         * action.
         */
        fun fetchAndSaveWorkout(context: Context, param1: Long, position: Int) {
            val intent = Intent(context, FetchAndSaveWorkoutService::class.java)
            intent.action = ACTION_FETCH_AND_SAVE_WORKOUT
            intent.putExtra(EXTRA_PARAM1, param1)
            intent.putExtra(EXTRA_PARAM2, position)
            context.startService(intent)
        }
    }

}
