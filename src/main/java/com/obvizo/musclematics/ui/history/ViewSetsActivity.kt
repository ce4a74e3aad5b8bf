/*
 * Shows the logged sets for one exercise within one workout-history entry and lets the user edit
 * or delete each set. onCreate reads the exercise and workout ids from the intent, binds an
 * adapter to the shared list and calls fetchExerciseListing to fill it from the API. A row's
 * dialog click opens a popup menu. Edit opens BottomSheetFragmentLogExercise, whose save callback
 * onLogExerciseSaveClicked sends the change and updates that row. Delete calls the API and removes
 * the row. Each change to list is followed by an adapter notify call so the RecyclerView matches
 * it.
 */
package com.obvizo.musclematics.ui.history

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.BlankResponse
import com.obvizo.musclematics.rest.model.LoginResponse
import com.obvizo.musclematics.rest.model.ViewSetModel
import com.obvizo.musclematics.ui.main.BaseActivity
import com.obvizo.musclematics.utils.BottomSheetFragmentLogExercise
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.Logger
import com.squareup.moshi.Moshi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

class ViewSetsActivity : BaseActivity(), BottomSheetFragmentLogExercise.OnLogExerciseSaveClickListener,
    BottomSheetFragmentLogExercise.OnLogExerciseDialogueClosed {

    private var exerciseId: Long = 0
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var viewSetAdapter: ViewSetAdapter
    private var workoutHisId: Long = 0
    private var exerciseName: String = ""
    private lateinit var headerName: TextView
    /**
     * Filled from the stored login preferences in onCreate; editing uses each row's own
     * measurementId instead.
     */
    private var measurementId: Int? = 0
    private lateinit var ivBack: ImageView

    /**
     * Rows shown by the adapter; positions reported by the adapter and the bottom sheet index into
     * this list.
     */
    private var list = mutableListOf<ViewSetModel>()

    /**
     * The adapter calls this with a row's view and its position; the view anchors the popup.
     */
    private val dialogClickListener = object : ViewSetAdapter.DialogClickListener {
        override fun onDialogClickListener(view: View, position: Int) {
            initiatePopup(view, position)
        }
    }

    /**
     * The position is the one given to the sheet in editExerciseLogsBottomSheet, so it addresses
     * the same row. configValue is stored as reps and configType is not used. noteId is taken from
     * the row's id and identifies the log to change.
     */
    override fun onLogExerciseSaveClicked(weight: Int?, configType: Int, configValue: Int?,
                                          notes: String?, position: Int) {
        val model = ViewSetModel()
        model.reps = configValue
        model.measurementId = list[position].measurementId
        model.weight = weight
        model.notes = notes
        model.noteId = list[position].id


        // The request is turned into JSON only so it can be logged; the API receives the model
        // object itself.
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(ViewSetModel::class.java)
        val jsonString = adapter.toJson(model)
        Logger.d("ExerciseFragment", "request:" + jsonString)
        // If mApiInterface is null, no request is made. The call runs on the io scheduler and
        // delivers results on the main thread, so list and the adapter are only touched on the UI
        // thread.
        mApiInterface?.editExerciseViewLogs(mAccessToken, model)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(object : DisposableObserver<BaseResponse<ViewSetModel>>() {
                override fun onNext(t: BaseResponse<ViewSetModel>) {
                    if (t.data != null) {
                        CommonUtils.showSnackBar(this@ViewSetsActivity, t.message,
                            this@ViewSetsActivity.resources?.getColor(R.color.green)!!,
                            this@ViewSetsActivity.resources?.getColor(R.color.white)!!)

                        // Copies the saved values from the server into the row and refreshes only
                        // that item; if data is null the row keeps its old values.
                        list[position].id = t.data.noteId
                        list[position].notes = t.data.notes
                        list[position].weight = t.data.weight
                        list[position].reps = t.data.reps
                        viewSetAdapter.notifyItemChanged(position)
                    }
                }

                // Any failure shows the network-unavailable snackbar and leaves the row unchanged.
                override fun onError(e: Throwable) {
                    CommonUtils.showSnackBar(this@ViewSetsActivity, getString(R.string.snack_network_unavailable),
                        this@ViewSetsActivity.resources?.getColor(R.color.red)!!,
                        this@ViewSetsActivity.resources?.getColor(R.color.white)!!)
                }

                override fun onComplete() {
                }

            })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_sets)

        ivBack = findViewById(R.id.iv_back)
        ivBack.setOnClickListener {
            finish()
        }

        // Both ids default to 0 when the extra is absent.
        exerciseId = intent.getLongExtra(Constants.EXERCISE_ID, 0)
        workoutHisId = intent.getLongExtra(Constants.WORKOUTID, 0)
        exerciseName = intent.getStringExtra(Constants.EXERCISE_NAME)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        headerName = findViewById(R.id.headerName)
        headerName.setText(CommonUtils.setName(exerciseName))
        val layoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = layoutManager
        // The first stored LoginResponse gives the user's measurement preference; measurementId
        // stays null if none is stored.
        val realm: Realm = Realm.getDefaultInstance()
        val loginObject = realm.where(LoginResponse::class.java).findFirst()
        measurementId = loginObject?.preferenceResponse?.measurementId

        viewSetAdapter = if (loginObject?.preferenceResponse?.measurementId == Constants.MEASUREMENT_METRIC) {
            ViewSetAdapter(list, this@ViewSetsActivity, dialogClickListener)
        } else {
            ViewSetAdapter(list, this@ViewSetsActivity, dialogClickListener)
        }
        // Realm is closed only after the preference has been read, because objects from a closed
        // Realm can no longer be accessed.
        realm.close()
        mRecyclerView.adapter = viewSetAdapter

        // The sets are loaded once, when the screen is created.
        fetchExerciseListing(0)


    }

    /**
     * Shows the edit/delete menu for the row at position.
     */
    private fun initiatePopup(v: View, position: Int) {
        //creating a popup menu
        val popup = PopupMenu(this@ViewSetsActivity, v)
        //inflating menu from xml resource
        popup.menuInflater.inflate(R.menu.addby_saved_option_without_save, popup.menu)
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.edit -> {
                    editExerciseLogsBottomSheet(position)
                }

                R.id.delete -> {
                    // The row's id is also the note id that the delete endpoint expects.
                    val noteId = list[position].id
                    deleteExerciseLog(noteId, position)
                }

            }
            // Returning true marks the menu click as handled.
            true
        }

        popup.show()
    }

    private fun fetchExerciseListing(offset: Int) {
        mApiInterface?.fetchExerciseSets(mAccessToken, workoutHisId, exerciseId)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(object : DisposableObserver<BaseResponse<MutableList<ViewSetModel>>>() {
                override fun onNext(t: BaseResponse<MutableList<ViewSetModel>>) {
                    // Null or empty data leaves the list unchanged; otherwise the rows are
                    // appended to whatever list already holds.
                    if (t.data != null && t.data.size > 0) {
                        list.addAll(t.data)
                        viewSetAdapter.notifyDataSetChanged()
                    }
                }

                override fun onError(e: Throwable) {
                    CommonUtils.showSnackBar(this@ViewSetsActivity, getString(R.string.snack_network_unavailable),
                        this@ViewSetsActivity.resources?.getColor(R.color.red)!!,
                        this@ViewSetsActivity.resources?.getColor(R.color.white)!!)
                }

                override fun onComplete() {
                }

            })

    }


    /**
     * Closing the sheet needs no action here; changes arrive only through the save callback.
     */
    override fun onLogExerciseDialogueClosed() {

    }

    /**
     * Fills the sheet with the row's current values and passes the position so the save callback
     * can update that row.
     */
    private fun editExerciseLogsBottomSheet(position: Int) {
        val weight = list[position].weight
        val configType = list[position].configTypeId
        val rep = list[position].reps
        val note = list[position].notes
        val measurementId = list[position].measurementId


        val addexercise = BottomSheetFragmentLogExercise.newInstance(weight, configType,
            rep, note, position, measurementId!!)
        addexercise.show(supportFragmentManager, "dialog")

    }

    /**
     * Deletes the log with noteId on the server, then removes the row at position.
     */
    private fun deleteExerciseLog(noteId: Long, position: Int) {
        mApiInterface?.deleteExerciseLogs(mAccessToken, noteId)?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWith(object : DisposableObserver<BaseResponse<BlankResponse>>() {
                override fun onNext(t: BaseResponse<BlankResponse>) {
                    if (t.isSuccess) {
                        CommonUtils.showSnackBar(this@ViewSetsActivity, t.message, this@ViewSetsActivity.resources?.getColor(R.color.green)!!,
                            this@ViewSetsActivity.resources?.getColor(R.color.white)!!)
                        // The row is removed first. notifyItemRangeChanged then rebinds the rows
                        // that moved up. For example, deleting position 1 of 4 leaves 3 rows and
                        // rebinds positions 1 and 2.
                        list.removeAt(position)
                        viewSetAdapter.notifyItemRemoved(position)
                        viewSetAdapter.notifyItemRangeChanged(position, list.size - position)
                    }

                    // close the screen once the last set has been deleted
                    Handler().postDelayed({
                        if (list.size == 0) {
                            finish()
                        }
                    }, 1500)

                }

                // Errors are ignored: the row stays and no message is shown.
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }


}
