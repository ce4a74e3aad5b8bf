package com.obvizo.musclematics.service

import android.preference.PreferenceManager

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.obvizo.musclematics.App
import com.obvizo.musclematics.R
import com.obvizo.musclematics.data.database.WorkoutLog
import com.obvizo.musclematics.data.network.ApiInterface
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.BlankResponse
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.Logger
import com.obvizo.musclematics.utils.RealmListJsonAdapterFactory
import com.obvizo.musclematics.utils.SharedPreferenceManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import javax.inject.Inject

/**
 * Uploads every stored WorkoutLog in one request. When the server reports success, the logs sent
 * are cleared.
 */
class UploadWorkoutLogService : JobService() {
    @Inject
    lateinit var mApiInterface: ApiInterface

    lateinit var mAccessToken: String


    override fun onStartJob(job: JobParameters): Boolean {
        Logger.d(TAG, "onStartJob called")

        val mRealm = Realm.getDefaultInstance()
        val reports = mRealm.where(WorkoutLog::class.java).findAll()
        Logger.d(TAG, "Reports Remaining for sync." + reports.size)
        val logsToSend = mutableListOf<WorkoutLog>()
        // copyFromRealm gives unmanaged copies. They can be edited outside a transaction and still
        // be used after the Realm is closed.
        logsToSend.addAll(mRealm.copyFromRealm(reports))

        // If no logs are stored, no request is made.
        if (logsToSend.size > 0) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            // Every exercise log is stamped with the current measurement type, which defaults to
            // 0. Only the copies change; the stored rows keep their values.
            val measurementId = sharedPreferences.getInt(Constants.MEASUREMENT_TYPE, 0)
            for (log in logsToSend) {
                for (exerciseLog in log.exerciseLogs) {
                    exerciseLog.measurementId = measurementId
                }
            }
            val listMemberParameterizedType = Types.newParameterizedType(List::class.java, WorkoutLog::class.java)
            val jsonAdapter = Moshi.Builder()
                    .add(RealmListJsonAdapterFactory())
                    .build()
                    .adapter<List<WorkoutLog>>(listMemberParameterizedType)
            jsonAdapter.indent(" \n ")
            // This JSON is only logged. The request sends logsToSend directly.
            Logger.d(TAG, "request:" + jsonAdapter.toJson(logsToSend))
            // The result is handled later by the observer, after onStartJob has already returned;
            // the observer calls jobFinished.
            mApiInterface.logWorkout(mAccessToken, logsToSend).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(reportSyncObserver(job, logsToSend))
        }

        if (mRealm != null && !mRealm.isClosed) {
            mRealm.close()
        }
        return logsToSend.size > 0 // Answers the question: "Is there still work going on?"
    }

    override fun onCreate() {
        super.onCreate()
        // The token is read once per service instance, before injection.
        mAccessToken = SharedPreferenceManager.getSharedPreference(this, Constants.LOGINDETAIL).getString(resources.getString(R.string.ACCESSTOKEN), "")
        (application as App).appComponent.inject(this)

    }

    override fun onStopJob(job: JobParameters): Boolean {
        Logger.d(TAG, "onStopJob called")
        return true // Answers the question: "Should this job be retried?"
    }

    /**
     * Each call builds a new observer, so every upload gets its own. It finishes the job; an error
     * asks for the job to be run again.
     */
    private fun reportSyncObserver(job: JobParameters, sent: List<WorkoutLog>): DisposableObserver<BaseResponse<BlankResponse>>
        = object : DisposableObserver<BaseResponse<BlankResponse>>() {
            override fun onNext(t: BaseResponse<BlankResponse>) {
                if (t.isSuccess) {
                    val realm = Realm.getDefaultInstance()
                    // Deletes the WorkoutLog rows sent in this request; logs stored since stay.
                    realm.executeTransaction { realm ->
                        for (log in sent) realm.where(WorkoutLog::class.java).equalTo(WorkoutLog.FIELD_WORKOUT_HIS_ID, log.workHisId).findAll().deleteAllFromRealm()
                    }
                    realm.close()
                }
                jobFinished(job, false)
            }

            override fun onError(e: Throwable) {
                jobFinished(job, true)
            }

            override fun onComplete() {}
        }

    companion object {

        private val TAG = "UploadWorkoutLogService"
    }

}
