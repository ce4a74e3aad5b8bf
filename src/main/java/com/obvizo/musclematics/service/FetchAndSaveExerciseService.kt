/*
 * Runs one of two jobs on the IntentService worker thread, chosen by the intent action. The first
 * fetches one exercise's details from the API and writes them to Realm with saved set to true. It
 * then sends a local broadcast carrying the exercise id and the caller's position. The second
 * reads an exercise already stored in Realm and replaces its thumbnail and image URLs with the
 * local paths of files downloaded through Glide. Callers start either job through the companion
 * helpers, which pack the action and extras into the Intent.
 */
package com.obvizo.musclematics.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obvizo.musclematics.App
import com.obvizo.musclematics.GlideApp
import com.obvizo.musclematics.data.network.ApiInterface
import com.obvizo.musclematics.data.network.NetworkMonitor
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.ExerciseDetailResponse
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.IntentFilters
import com.obvizo.musclematics.utils.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ExecutionException

import javax.inject.Inject

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class FetchAndSaveExerciseService : IntentService("FetchAndSaveExerciseService")
{

    @Inject
    lateinit var mApiInterface: ApiInterface

    @Inject
    lateinit var networkMonitor: NetworkMonitor

    /**
     * Holds the subscription for each fetch started by handleActionFetchAndSave.
     */
    val disposables = CompositeDisposable()

    /**
     * The injected fields are filled here, which happens before any intent is handled.
     */
    override fun onCreate() {
        super.onCreate()
        (application as App).appComponent.inject(this)
    }


    override fun onHandleIntent(intent: Intent?)
    {
        if (intent != null)
        {
            // Any action other than the two listed, and a null intent, is ignored.
            when (intent.action) {
                ACTION_FETCH_AND_SAVE_EXERCISE -> {
                    // Missing extras fall back to 0, so the request uses exercise id 0 and
                    // position 0.
                    val param1 = intent.getLongExtra(EXTRA_PARAM1, 0)
                    val param2 = intent.getIntExtra(EXTRA_PARAM2,0)
                    handleActionFetchAndSave(param1,param2)
                }
                ACTION_SAVE_IMAGES -> {
                    // The image job reads its exercise id as a Long from EXTRA_PARAM2, because
                    // saveExerciseImages stores it under that key.
                    val param2 = intent.getLongExtra(EXTRA_PARAM2,0)
                    handleActionSaveImages(param2)
                }
            }
        }
    }

    private fun handleActionFetchAndSave(param1: Long, param2: Int) {
        // The request runs on the io scheduler and its result is delivered on the main thread.
        // That is where downloadIntoRealm starts its async Realm write.
        val fetchExerciseObservable: Observable<BaseResponse<ExerciseDetailResponse>> = mApiInterface.exerciseDetails(CommonUtils.getAccessToken(this), param1).subscribeOn(Schedulers.io())
        disposables.add(fetchExerciseObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<BaseResponse<ExerciseDetailResponse>>() {
                    override fun onNext(t: BaseResponse<ExerciseDetailResponse>) {
                        // Only a response with non-null data is saved. Any other response produces
                        // no write and no broadcast.
                        if (t.data != null)
                        {
                            t.data?.let {

                                downloadIntoRealm(t.data!!,param2)

                            }
                        }
                    }
                    // An error is dropped here, so a failed fetch ends without a broadcast.
                    override fun onError(e: Throwable) {
                    }
                    override fun onComplete() {

                    }

                }))
    }

    /**
     * Runs synchronously on the worker thread, and each Glide download blocks inside the write
     * transaction.
     */
    private fun handleActionSaveImages(param1: Long) {
        val downloadTaskRealm = Realm.getDefaultInstance()
        try {
        downloadTaskRealm.executeTransaction ({
            val entry = it.where(ExerciseDetailResponse::class.java).equalTo("id",param1).findFirst()
            // If no row has this id, findFirst gives null and nothing is changed.
            if (entry != null && entry.isValid)
            {
                // When the download fails, the helper returns null, so the stored thumbnail
                // becomes null.
                entry.thumbnail = downloadAndSaveGifImage(entry.thumbnail)
                entry.images?.apply {
                    // Every download finishes before the managed list is touched. For example,
                    // ["u1","u2"] maps to ["/path/a", null] when the second download fails.
                    val tempImageArray = this.map {
                        downloadAndSaveGifImage(it)
                    }
                    // The paths are written back by index, so the list keeps its length and order,
                    // and a failed entry becomes null.
                    tempImageArray.forEachIndexed { index, value ->
                        this[index] = value
                    }
                }
            }


        })
        } finally {
            // Closed in finally, so the instance is released even when a download throws something
            // other than the two caught exceptions.
            downloadTaskRealm.close()
        }

    }

    private fun downloadIntoRealm(exerciseDetail: ExerciseDetailResponse, param2: Int) {
            val downloadTaskRealm = Realm.getDefaultInstance()

                        exerciseDetail.apply {
                            // The flag is set on the object before it is copied, so the stored row
                            // carries saved = true.
                            saved = true

                            // copyToRealmOrUpdate inserts the exercise, or overwrites the row that
                            // has the same primary key.
                            downloadTaskRealm.executeTransactionAsync(Realm.Transaction { realm ->
                                // Copy to the Realm instance.
                                realm.copyToRealmOrUpdate(exerciseDetail)

                            }, Realm.Transaction.OnSuccess {

                                // The broadcast is sent only after the async write succeeds. It
                                // carries the exercise id and the caller's position (param2), so a
                                // listener can update the matching item.
                                val exerciseSavedIntent = Intent(IntentFilters.EXERCISE_SAVED)
                                exerciseSavedIntent.putExtra(Constants.EXERCISE_ID,exerciseDetail.id)
                                exerciseSavedIntent.putExtra(Constants.POSITION,param2)


                                LocalBroadcastManager.getInstance(this@FetchAndSaveExerciseService).sendBroadcast(exerciseSavedIntent)



                            }, Realm.Transaction.OnError {
                            })




                        }

        downloadTaskRealm.close()

    }

    /**
     * Blocks until Glide has downloaded the file and returns its absolute path. Glide's get() must
     * not be called on the main thread. A missing file or a failed download (ExecutionException,
     * e.g. no network or no URL) gives null; any other failure propagates to the caller.
     */
    private fun downloadAndSaveGifImage(url: String?): String? {
        // SIZE_ORIGINAL asks for the file at its source size, with no resizing.
        try {
            val imagePath =  GlideApp.with(this@FetchAndSaveExerciseService)
                    .downloadOnly()
                    .load(url)
                    .listener(object : RequestListener<File> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?, isFirstResource: Boolean): Boolean {
                            e?.printStackTrace()

                            // Returning true stops the target from handling the failure. The
                            // pending get() still ends with the ExecutionException that is caught
                            // below.
                            return true
                        }

                        override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {

                            // Returning false lets the target receive the file, so get() returns
                            // it.
                            return false
                        }
                    })
                    .submit(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                    .get()
                    .absolutePath

            Logger.d("Service:","Image Path:${imagePath}")
            return imagePath

        } catch (e: FileNotFoundException) {
            return null
        } catch (e: ExecutionException) {
            return null
        }


    }

    companion object
    {
        private const val ACTION_FETCH_AND_SAVE_EXERCISE = "com.obvizo.musclematics.service.action.ACTION_FETCH_AND_SAVE_EXERCISE"
        private const val ACTION_SAVE_IMAGES = "com.obvizo.musclematics.service.action.ACTION_SAVE_IMAGES"


        // EXTRA_PARAM2 holds an Int position for the fetch job and a Long exercise id for the
        // image job.
        private const val EXTRA_PARAM1 = "com.obvizo.musclematics.service.extra.PARAM1"
        private const val EXTRA_PARAM2 = "com.obvizo.musclematics.service.extra.PARAM2"


        // Queues a fetch for exercise id param1. The value of param2 comes back as the position in
        // the saved broadcast.
        fun fetchAndSaveExercise(context: Context, param1: Long, param2: Int) {
            val intent = Intent(context, FetchAndSaveExerciseService::class.java).apply {
                action = ACTION_FETCH_AND_SAVE_EXERCISE
                putExtra(EXTRA_PARAM1, param1)
                putExtra(EXTRA_PARAM2, param2)
            }
            context.startService(intent)
        }

        // Queues the download of the images for an exercise that is already stored, identified by
        // id param1.
        fun saveExerciseImages(context: Context, param1: Long) {
            val intent = Intent(context, FetchAndSaveExerciseService::class.java).apply {
                action = ACTION_SAVE_IMAGES
                putExtra(EXTRA_PARAM2, param1)

            }
            context.startService(intent)
        }

    }
}
