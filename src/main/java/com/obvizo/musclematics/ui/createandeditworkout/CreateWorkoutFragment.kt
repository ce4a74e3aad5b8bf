/*
 * Builds a workout from a set of exercises passed in the arguments, lets the user configure and
 * reorder them, and sends the result to the server as a new or an edited workout. onCreateView
 * reads the bundle, loads the muscle group, equipment, category and difficulty lists from Realm,
 * and fills a summary for each filter, taken either from the exercises or, when the DATACHANGED
 * flag is set, from the workout fetched by id. The exercise list is shared with the RecyclerView
 * adapter, whose callbacks remove, repeat, drag or configure rows in place. Four sparse arrays
 * hold the ticked index of each filter and are shared by the summaries, the filter dialogs and the
 * request builder. Submitting checks the name and rest time, builds a request, and on success
 * fetches the workout again in save mode, which stores it in Realm and leaves the screen.
 */
package com.obvizo.musclematics.ui.createandeditworkout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.obvizo.musclematics.R
import com.obvizo.musclematics.data.database.Category
import com.obvizo.musclematics.data.database.Difficulty
import com.obvizo.musclematics.data.database.Eqipment
import com.obvizo.musclematics.data.database.MuscleGroup
import com.obvizo.musclematics.data.database.WorkoutExerciseConfig
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.ConfigureObject
import com.obvizo.musclematics.rest.model.CreateWorkoutRequest
import com.obvizo.musclematics.rest.model.ExerciseList
import com.obvizo.musclematics.rest.model.ExerciseListCreateWorkout
import com.obvizo.musclematics.rest.model.WorkoutDetailResponse
import com.obvizo.musclematics.ui.filter.Filterable
import com.obvizo.musclematics.ui.main.MainActivity
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.ConfigureDialogFragment
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.DragHelper.OnStartDragListener
import com.obvizo.musclematics.utils.DragHelper.SimpleitemTouchHelperCallback
import com.obvizo.musclematics.utils.InputFilterMinMax
import com.obvizo.musclematics.utils.Logger
import com.obvizo.musclematics.utils.MasterListDialogFragment
import com.obvizo.musclematics.utils.SparseBooleanArrayParcelable
import com.squareup.moshi.Moshi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.io.NotSerializableException

/**
 * Implements the adapter's row callbacks, the drag-start listener and the configure dialog's save
 * callback, so every change to exerciseArrayList is made in this fragment, followed by the
 * matching adapter notification.
 */
class CreateWorkoutFragment : Fragment(), SelectedWorkoutExerciseAdapter.OnBtnClick,
    OnStartDragListener, ConfigureDialogFragment.OnClickSave {
    private var mParam1: String? = null
    private var mParam2: String? = null
    lateinit var category_container: RelativeLayout
    lateinit var difficulty_container: RelativeLayout
    lateinit var workout_name: EditText
    /**
     * Loaded from Realm in onCreateView. Each key in the matching itemStateArray is a position in
     * one of these lists, so those indexes only make sense against the same query results.
     */
    var realmMuscleGroup: List<MuscleGroup>? = null
    var realmEquipment: List<Eqipment>? = null
    var realmDifficulty: List<Difficulty>? = null
    var realmCategory: List<Category>? = null
    lateinit var iv_loading: ProgressBar
    /**
     * Replaced in onCreateView by the bundle value, and getLong gives 0 when the key is absent. In
     * edit mode it becomes the request id.
     */
    var workoutId: Long = -1
    /**
     * Summaries of the filters in use, rebuilt by the get and getPre methods. They only drive the
     * four text views; the request is built from the sparse arrays through the getSelected
     * methods.
     */
    lateinit var muscleFinal: MutableSet<MuscleGroup>
    lateinit var equipmentFinal: MutableSet<Eqipment>
    lateinit var difficultyFinal: MutableSet<Difficulty>
    lateinit var categoryFinal: MutableSet<Category>
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var mItemTouchHelper: ItemTouchHelper
    private lateinit var exercisesRecyclerViewAdapter: SelectedWorkoutExerciseAdapter
    private lateinit var mRecyclerView: RecyclerView
    lateinit var realm: Realm
    /**
     * Read from the bundle. After a successful save it chooses between returning RESULT_OK to the
     * calling screen and opening MainActivity sorted by recent.
     */
    var IS_FROM_DETAIL = false
    lateinit var createWorkout: Button
    /**
     * When true the button is relabelled, the request carries workoutId and each filter item's
     * pkId, each exercise also carries its name and thumbnail, and the edit endpoint is used
     * instead of create.
     */
    var editWorkout = false
    /**
     * Fallbacks used when an exercise or the rest field has no usable value: 10 for rest, 30 for a
     * time-based count and 10 for reps.
     */
    var defaultRestTime = 10
    var defaultExerciseTime = 30
    var defaultReps = 10
    /**
     * Exercises taken from the bundle. A LinkedHashSet keeps their order and holds each equal
     * exercise once before they are copied into exerciseArrayList.
     */
    var exerciseHashSet = LinkedHashSet<ExerciseList>()
    private lateinit var activity: CreateWorkoutActivity
    /**
     * Read from DATACHANGED. When true the filter summaries are filled from the fetched workout in
     * onComplete, not from the exercise list.
     */
    var isSame = false
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Working list of exercises. The same instance is handed to SelectedWorkoutExerciseAdapter, so
     * each add or remove here has to be followed by the matching notify call or the rows drift
     * from the data.
     */
    private val exerciseArrayList: ArrayList<ExerciseList> = ArrayList()
    lateinit var muscle_container: RelativeLayout
    lateinit var equipment_container: RelativeLayout
    lateinit var search_frame: FrameLayout
    lateinit var rest_time: EditText
    /**
     * Each flag is set once the user changes a tick in that filter's dialog. From then on the
     * summary is no longer derived from exercises and shows only the ticked entries, and removing
     * an exercise no longer clears that filter's ticks.
     */
    var isMuscleItemCheckedOverride = false
    var isEquipmentItemCheckedOverride = false
    var isCategoryItemCheckedOverride = false
    var isDifficultyItemCheckedOverride = false
    /**
     * Each array maps a position in the matching Realm list to its ticked state. An entry holding
     * false counts as unticked.
     */
    private var itemStateArrayMuscleGroupId = SparseBooleanArrayParcelable()
    private var itemStateArrayEquipmentId = SparseBooleanArrayParcelable()
    private var itemStateArrayDifficultyId = SparseBooleanArrayParcelable()
    private var itemStateArrayCategoryId = SparseBooleanArrayParcelable()
    lateinit var muscle_group_text: TextView
    lateinit var equipment_type: TextView
    /**
     * Holds the create or edit subscription, while disposable holds the most recent detail fetch.
     * Each new call replaces the reference, so onDestroy disposes the latest of each.
     */
    private var disposableObserver: DisposableObserver<BaseResponse<WorkoutDetailResponse>>? = null
    private var disposable: DisposableObserver<BaseResponse<WorkoutDetailResponse>>? = null
    lateinit var filter_bar: RelativeLayout
    lateinit var category_text: TextView
    lateinit var difficulty_text: TextView
    /**
     * Workout fetched in onCreateView. It starts as an empty response and feeds the getPre
     * methods, both in onComplete and when a tick changes in edit mode.
     */
    var preFetchData = WorkoutDetailResponse()
    /**
     * Writes the values saved in ConfigureDialogFragment into the exercise at the position the
     * dialog was opened with in onConfigureClick. configureObject must not be null, and position
     * must still be valid in exerciseArrayList.
     */
    override fun onClick(configureObject: ConfigureObject?, position: Int) {
        val exercise = exerciseArrayList[position]
        exercise.setConfigTypeId(configureObject!!.getConfigTypeId())
        exerciseArrayList.get(position).setRest(configureObject.getRestTime())
        exerciseArrayList.get(position).setTypeCount(configureObject.getTypeCount())
        // Only this row is redrawn, because the filters and the order of the list are unchanged.
        exercisesRecyclerViewAdapter.notifyItemChanged(position)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Called through OnStartDragListener. The ItemTouchHelper created in onViewCreated performs
     * the move, so this must not run before the view is created.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper?.startDrag(viewHolder);
    }


    /**
     * Card taps need no action on this screen.
     */
    override fun onCardClick(view: View, position: Int, id: Long) {
    }

    /**
     * With size 1 nothing happens, so a workout keeps at least one exercise. Unless the user has
     * overridden a filter, the removed exercise's ticks are cleared first, and the four filters
     * are then recomputed from the remaining exercises, which ticks shared entries again.
     */
    override fun onRemoveClick(view: View, position: Int, size: Int) {
        if (size > 1) {
            if (!isMuscleItemCheckedOverride) removeMatchedMuscleGroup(position)
            if (!isEquipmentItemCheckedOverride) itemStateArrayEquipmentId.delete(realmEquipment!!.indexOf(exerciseArrayList[position].getEquipment()))
            if (!isCategoryItemCheckedOverride) itemStateArrayCategoryId.delete(realmCategory!!.indexOf(exerciseArrayList[position].getCategory()))
            if (!isDifficultyItemCheckedOverride) itemStateArrayDifficultyId.delete(realmDifficulty!!.indexOf(exerciseArrayList[position].getDifficulty()))
            // The removal comes after the tick clearing above, because those lookups read the
            // exercise still stored at this position.
            exerciseArrayList.removeAt(position)
            exercisesRecyclerViewAdapter.notifyItemRemoved(position)
            // Rebinds the rows from position onward so that the positions they pass back match the
            // shortened list.
            exercisesRecyclerViewAdapter.notifyItemRangeChanged(position, size)
            Logger.d("EXERCISELIST", exerciseArrayList.size.toString())
            // Recomputes all four summaries from the remaining exercises. A filter whose override
            // flag is set keeps its ticks and just shows them again.
            getMuscleGroup(exerciseArrayList)
            getEquipments(exerciseArrayList)
            getCategory(exerciseArrayList)
            getDifficulty(exerciseArrayList)
        }
    }

    /**
     * Takes the ticked muscle groups, drops every body part of the exercise at position, and
     * rebuilds the ticks from what is left. Example: ticks on Chest, Back and Legs and an exercise
     * with only Back leave Chest and Legs ticked; getMuscleGroup then ticks Back again if another
     * exercise still lists it. Matching uses the equality of MuscleGroup.
     */
    private fun removeMatchedMuscleGroup(position: Int) {
        val temp = getSelectedMuscleGroup(realmMuscleGroup)
        Logger.d("bodypartsize", exerciseArrayList[position].getBodyPart().size.toString())
        for (i in 0..exerciseArrayList[position].getBodyPart().size - 1) {
            if (temp.contains(exerciseArrayList[position].getBodyPart()[i])) {
                temp.remove(exerciseArrayList[position].getBodyPart()[i])
            }
        }
        // Clearing first removes entries stored as false too, so the array ends up holding only
        // true values.
        itemStateArrayMuscleGroupId.clear()
        for (bodypart in temp) {
            if (realmMuscleGroup!!.contains(bodypart)) {
                Logger.d(
                    "index of bodypartFinal in Realm",
                    realmMuscleGroup!!.indexOf(bodypart).toString()
                )
                // Indexes come from realmMuscleGroup, the same list getSelectedMuscleGroup reads
                // the ticks back against.
                itemStateArrayMuscleGroupId.put(realmMuscleGroup!!.indexOf(bodypart), true)
            }
            Logger.d("muscleFinal", muscleFinal.size.toString())
        }

    }

    /**
     * Fills a ConfigureObject from the exercise, using the defaults for unset values, and opens
     * the dialog with the position so onClick can write the result back. Example: configTypeId 0
     * and rest 0 give TIME_BASED, 30 and rest 10; a REP_BASED exercise with count 0 gets 10 reps
     * and keeps its own rest when positive.
     */
    override fun onConfigureClick(view: View, position: Int, exerciseObject: ExerciseList) {
        var configureObject = ConfigureObject()

        if (exerciseObject.getConfigTypeId() > 0) {
            configureObject.setConfigTypeId(exerciseObject.getConfigTypeId())
            if (exerciseObject.getTypeCount() > 0) {
                configureObject.setTypeCount(exerciseObject.getTypeCount())
            } else if (exerciseObject.getConfigTypeId() == Constants.TIME_BASED) {
                configureObject.setTypeCount(defaultExerciseTime)
            } else {
                configureObject.setTypeCount(defaultReps)
            }
        } else {
            configureObject.setConfigTypeId(Constants.TIME_BASED)
            configureObject.setTypeCount(defaultExerciseTime)
        }

        if (exerciseObject.getRest() > 0) {
            configureObject.setRestTime(exerciseObject.getRest())
        } else {
            configureObject.setRestTime(defaultRestTime)
        }

        val dialog = ConfigureDialogFragment.newInstance(configureObject, position)
        // childFragmentManager ties the dialog to this fragment rather than to the host activity.
        dialog.show(childFragmentManager, "dialog")
    }

    override fun onRepeatClick(view: View, position: Int, size: Int) {
        // The clone is inserted right after the original, so repeats appear next to the exercise
        // they copy.
        val exerciseRepeat = exerciseArrayList[position].clone()//Repeating the   selected exercise
        exerciseArrayList.add(position + 1, exerciseRepeat)
        exercisesRecyclerViewAdapter.notifyItemInserted((position + 1))//notifying recycler view
        // Rebinds the rows after the new one so their positions stay correct for later remove,
        // repeat and configure callbacks.
        exercisesRecyclerViewAdapter.notifyItemRangeChanged((position + 1), size)//notifying recycler view

    }

    /**
     * Stores the optional newInstance parameters. The screen's own setup reads its other arguments
     * in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getString(ARG_PARAM1)
            mParam2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Runs setup in a fixed order: read the bundle, start the detail fetch, open Realm and load
     * the filter lists, copy the exercises, find the views, fill the summaries and attach click
     * listeners. The list views are wired later in onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_create_workout, container, false)
        // Arguments are required; the bundle carries the exercise set, the workout id and the mode
        // flags.
        val bundle = arguments!!
        //Passed the exercise list through serializable intent
        if (bundle.getSerializable(Constants.SELECTED_EXERCISE_LIST) != null) {
            try {
                // When the key is absent, exerciseHashSet keeps its empty default and the screen
                // starts with no exercises.
                exerciseHashSet = bundle.getSerializable(Constants.SELECTED_EXERCISE_LIST) as LinkedHashSet<ExerciseList>
            } catch (e: NotSerializableException) {
                Logger.d("serialization bug", "need not to do anything")
            }
        }
        // Cleared so that a recreated view does not append the set a second time to the list the
        // adapter shares.
        exerciseArrayList.clear()
        isSame = bundle.getBoolean(Constants.DATACHANGED)
        workoutId = bundle.getLong(Constants.WORKOUTID)
        editWorkout = bundle.getBoolean(Constants.EDIT_WORKOUT)
        IS_FROM_DETAIL = bundle.getBoolean(Constants.IS_COMING_FROM_DETAIL)
        // Started before the views below are looked up. Its results are delivered through the
        // main-thread scheduler after onCreateView has returned, so the callbacks find
        // workout_name, rest_time, iv_loading and the Realm lists already set.
        getWorkoutDetails(workoutId, null)
        // This instance stays open until onDestroy, and the findAll results below are readable
        // only while it is open.
        realm = Realm.getDefaultInstance()
        iv_loading = view.findViewById(R.id.iv_loading)
        realmMuscleGroup = realm?.where(MuscleGroup::class.java)?.findAll()
        realmEquipment = realm?.where(Eqipment::class.java)?.findAll()
        realmDifficulty = realm?.where(Difficulty::class.java)?.findAll()
        realmCategory = realm?.where(Category::class.java)?.findAll()
        // Copies into the list the adapter will share, in the order the set holds them.
        for (exercise in exerciseHashSet) {
            exerciseArrayList.add(exercise)
        }
        workout_name = view.findViewById(R.id.workout_name)
        rest_time = view.findViewById(R.id.rest_time)
        rest_time!!.filters = arrayOf<InputFilter>(InputFilterMinMax("1", "3600"))
        muscle_group_text = view.findViewById(R.id.muscle_group_text)
        equipment_type = view.findViewById(R.id.equipment_type)
        category_text = view.findViewById(R.id.category_text)
        difficulty_text = view.findViewById(R.id.difficulty_text)
        createWorkout = view.findViewById(R.id.createWorkout)
        // When isSame is true the summaries wait for the fetched workout in onComplete instead.
        if (!isSame) {
            getMuscleGroup(exerciseArrayList)
            getEquipments(exerciseArrayList)
            getCategory(exerciseArrayList)
            getDifficulty(exerciseArrayList)
        }
        if (editWorkout) {
            // Only the label changes here; the choice of endpoint is made again from editWorkout
            // when the request is sent.
            createWorkout!!.text = activity.resources.getString(R.string.edit_workout)
        }
        iv_loading!!.visibility = View.GONE

        //STEP-2).Creating base view of the fragment screen

        //get recyclerView from the fragment screen
        mRecyclerView = view.findViewById(R.id.selectedRecycler)

        //STEP-3).Setting all the attribute to the views

        muscle_container = view.findViewById(R.id.muscle_container)
        equipment_container = view.findViewById(R.id.equipment_container)
        category_container = view.findViewById(R.id.category_container)
        difficulty_container = view.findViewById(R.id.difficulty_container)
        // Each of the four containers opens MasterListDialogFragment for its filter type together
        // with that filter's sparse array of current ticks.
        muscle_container!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val muscleSearchByCategory = MasterListDialogFragment.newInstance(
                    2,
                    Constants.MUSCLE_GROUP, true, itemStateArrayMuscleGroupId
                )
                // Shown on the host's fragment manager, not on this fragment's child manager as
                // the configure dialog is.
                muscleSearchByCategory.show(fragmentManager, "dialog")
            }
        })
        equipment_container!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val equipmentSearchByCategory = MasterListDialogFragment.newInstance(
                    2,
                    Constants.EQUIPMENT, true, itemStateArrayEquipmentId
                )
                equipmentSearchByCategory.show(fragmentManager, "dialog")
            }
        })

        category_container!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val categorySearchByCategory = MasterListDialogFragment.newInstance(
                    2,
                    Constants.CATEGORY, true, itemStateArrayCategoryId
                )
                categorySearchByCategory.show(fragmentManager, "dialog")
            }
        })
        difficulty_container!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val difficultySearchByCategory = MasterListDialogFragment.newInstance(
                    2,
                    Constants.DIFFICULTY, true, itemStateArrayDifficultyId
                )
                difficultySearchByCategory.show(fragmentManager, "dialog")
            }
        })

        // Saving goes through validation here, then getDetailsToCreateWorkout, then the create or
        // edit call, then getWorkoutDetails in save mode.
        createWorkout!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Both flags are true when the field is filled and, for rest, at least 10. The
                // input filter allows 1 to 3600, so values 1 to 9 can be typed but fail here.
                val isNameFilled = (workout_name!!.text.toString() != "")
                val isRestTimeValid = (rest_time!!.text.toString() != "") &&
                        rest_time!!.text.toString().toInt() >= 10
                // All four combinations of the two flags are covered; only both true leads to a
                // request, the others show a matching red message.
                if (isNameFilled && isRestTimeValid) {
                    getDetailsToCreateWorkout()
                } else if (!isNameFilled && !isRestTimeValid) {
                    CommonUtils.showSnackBar(
                        activity,
                        getString(R.string.enter_details),
                        resources.getColor(R.color.red),
                        resources.getColor(R.color.white)
                    )
                } else if (!isNameFilled) {
                    CommonUtils.showSnackBar(
                        activity,
                        getString(R.string.workout_name_validation),
                        resources.getColor(R.color.red),
                        resources.getColor(R.color.white)
                    )
                } else if (!isRestTimeValid) {
                    CommonUtils.showSnackBar(
                        activity,
                        getString(R.string.rest_time_validation),
                        resources.getColor(R.color.red),
                        resources.getColor(R.color.white)
                    )
                }
            }
        })

        return view
    }

    /**
     * Fetches a workout by id and branches on type. With null it fills the name and rest fields
     * and keeps the response in preFetchData, and onComplete may then fill the summaries. With any
     * other value and a positive id it stores the workout and its exercise configs in Realm and
     * leaves the screen. Each call replaces disposable.
     */
    private fun getWorkoutDetails(workoutIds: Long, type: String?) {
        disposable = activity.mApiInterface!!.workoutDetails(
            activity.accessToken,
            workoutIds
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
                DisposableObserver<BaseResponse<WorkoutDetailResponse>>() {
                // Hides the loader and reports a network problem; the form keeps whatever it
                // already shows.
                override fun onError(e: Throwable) {
                    iv_loading.visibility = View.GONE
                    CommonUtils.showSnackBar(
                        activity,
                        getString(R.string.snack_network_unavailable),
                        resources.getColor(R.color.red),
                        resources.getColor(R.color.white)
                    )
                }

                // A response without data is ignored and leaves the loader in its current state.
                override fun onNext(workoutResponse: BaseResponse<WorkoutDetailResponse>) {
                    // getData() and parse it as an object
                    if (workoutResponse.getData() != null) {
                        iv_loading!!.visibility = View.GONE
                        // Any non-null type means save mode; the create and edit calls pass
                        // FOR_SAVE with the id the server returned.
                        if (type != null) {
                            // The id from the bundle can be 0 when none was passed, so only
                            // positive ids are stored.
                            if (workoutIds > 0) {
                                workoutResponse.data.setSaved(true)
                                val mWorkoutResponse = workoutResponse.data
                                // A separate Realm instance, distinct from the fragment's realm
                                // field, opened for this write and closed right after it.
                                val realm = Realm.getDefaultInstance()
                                mWorkoutResponse.setSaved(true)
                                val exercise = mWorkoutResponse.getExerciseList()
                                if (exercise != null && exercise.size > 0) {
                                    for (exerciseList in exercise) {
                                        //Assigned the boolean true to represent the exercise to be in saved state
                                        exerciseList.setSaved(true)
                                        // One WorkoutExerciseConfig per exercise, keyed by
                                        // CommonUtils.nextKey, copies that exercise's type, count
                                        // and rest. Configs are only attached when the response
                                        // already has a config list; with null, none are added.
                                        val workoutExerciseConfig = WorkoutExerciseConfig()
                                        workoutExerciseConfig.setId(CommonUtils.nextKey(activity))
                                        workoutExerciseConfig.setExerciseId(exerciseList.getId())
                                        workoutExerciseConfig.setConfigTypeId(exerciseList.getConfigTypeId())
                                        workoutExerciseConfig.setTypeCount(exerciseList.getTypeCount())
                                        workoutExerciseConfig.setRest(exerciseList.getRest())

                                        if (mWorkoutResponse.getWorkoutExerciseConfigs() != null) {
                                            mWorkoutResponse.getWorkoutExerciseConfigs()
                                                .add(workoutExerciseConfig)

                                        }
                                    }

                                }
                                // copyToRealmOrUpdate replaces any stored object with the same
                                // primary key, so saving an edited workout overwrites the copy
                                // already stored.
                                realm.executeTransaction { transactionRealm ->
                                    transactionRealm.copyToRealmOrUpdate(mWorkoutResponse)
                                }

                                realm.close()
                                // Both paths finish this activity. From the detail screen the
                                // caller receives RESULT_OK; otherwise MainActivity opens sorted
                                // by RECENT.
                                if (IS_FROM_DETAIL) {
                                    activity.setResult(Activity.RESULT_OK)
                                    activity.finish()
                                } else {
                                    val mainPage = Intent(activity, MainActivity::class.java)
                                    mainPage.putExtra(Constants.SORTING_TYPE, Constants.RECENT)
                                    startActivity(mainPage)
                                    activity.finish()
                                }
                            }
                        } else {
                            // Kept for onComplete and for setCheckedValue in edit mode, which both
                            // read filter lists from it.
                            preFetchData = workoutResponse.data
                            workout_name!!.setText(workoutResponse.data.getName())
                            // The rest value is shown as a plain number, which the save button
                            // later checks against 10.
                            rest_time!!.setText(workoutResponse.data.getRest().toString())

                        }

                    }

                }

                override fun onComplete() {
                    // onError only hides the loader and reports the failure, so on a failed fetch
                    // the filters are filled neither way.
                    if (type == null && isSame) {
                        getPreMuscleGroup(preFetchData)
                        getPreEquipments(preFetchData)
                        getPreCategory(preFetchData)
                        getPreDifficulty(preFetchData)
                    }
                }
            })


    }

    /**
     * Builds CreateWorkoutRequest from the form, the ticked filters and the exercise list, then
     * sends it through editWorkoutApi or createWorkoutApi. The loader shown first is hidden by
     * those callbacks on failure, or by the save-mode fetch once it returns data.
     */
    private fun getDetailsToCreateWorkout() {

        //Show loading indicator
        iv_loading!!.visibility = View.VISIBLE

        var createWorkoutRequest = CreateWorkoutRequest()

        //Set the id if it is edit mode
        if (editWorkout) {
            // Only edits send an id; a new workout gets its id from the server response.
            createWorkoutRequest.setId(workoutId)
        }
        //set the name
        createWorkoutRequest.setName(workout_name.text.toString())


        //set the rest time
        if (rest_time!!.text.toString() != "") {
            // Example: 45 is sent as 45, and 10 falls to defaultRestTime, which is also 10. The
            // click listener has already rejected values below 10.
            if (rest_time!!.text.toString().toInt() > 10) {
                createWorkoutRequest.setRest(rest_time!!.text.toString().toInt())
            } else {
                createWorkoutRequest.setRest(defaultRestTime)
            }
        } else {
            createWorkoutRequest.setRest(defaultRestTime)
        }
        // Filter items are rebuilt from id and name, plus pkId in edit mode, instead of sending
        // the selected Realm objects themselves.
        val muscleGroupListObject = getSelectedMuscleGroup(realmMuscleGroup)
        val muscleGroupList: MutableList<MuscleGroup> = ArrayList()
        //Create muscle objects to send in the API
        for (i in 0..muscleGroupListObject.size - 1) {
            var muscleGroupObject: MuscleGroup
            if (editWorkout) {
                muscleGroupObject = MuscleGroup(
                    muscleGroupListObject.elementAt(i).getId(),
                    muscleGroupListObject.elementAt(i).getName(),
                    muscleGroupListObject.elementAt(i).getPkId()
                )
            } else {
                muscleGroupObject = MuscleGroup(
                    muscleGroupListObject.elementAt(i).getId(),
                    muscleGroupListObject.elementAt(i).getName()
                )
            }
            muscleGroupList.add(muscleGroupObject)
            // get(0) always exists here because an item was just added.
            Logger.d("bodyPartSize", muscleGroupList.size.toString() + muscleGroupList.get(0).getName())

        }
        //Create muscle object ends here

        //set muscle group list
        createWorkoutRequest.setBodyParts(muscleGroupList)

        //Update difficulty to the object
        val difficultyListObject = getSelectedDifficulty(realmDifficulty)
        // Difficulty, category and equipment below follow the same pattern as muscle groups, each
        // read from its own sparse array.
        val difficultyList: MutableList<Difficulty> = ArrayList()
        for (i in 0..difficultyListObject.size - 1) {
            var difficultyObject: Difficulty
            if (editWorkout) {
                difficultyObject = Difficulty(
                    difficultyListObject.elementAt(i).getId(),
                    difficultyListObject.elementAt(i).getName(),
                    difficultyListObject.elementAt(i).getPkId()
                )
            } else {
                difficultyObject = Difficulty(
                    difficultyListObject.elementAt(i).getId(),
                    difficultyListObject.elementAt(i).getName()
                )
            }
            difficultyList.add(difficultyObject)
        }

        //set difficulty
        createWorkoutRequest.setDifficulty(difficultyList)

        //Create category object to send in the API
        val categoryListObject = getSelectedCategory(realmCategory)
        val categoryList: MutableList<Category> = ArrayList()
        for (i in 0..categoryListObject.size - 1) {
            var categoryObject: Category
            if (editWorkout) {
                categoryObject = Category(
                    categoryListObject.elementAt(i).getId(),
                    categoryListObject.elementAt(i).getName(),
                    categoryListObject.elementAt(i).getPkId()
                )
            } else {
                categoryObject = Category(
                    categoryListObject.elementAt(i).getId(),
                    categoryListObject.elementAt(i).getName()
                )
            }
            categoryList.add(categoryObject)
        }

        //set category
        createWorkoutRequest.setCategory(categoryList)

        //Set equipment
        val equipmentListObject = getSelectedEquipment(realmEquipment)
        val equipmentList: MutableList<Eqipment> = ArrayList()
        for (i in 0..equipmentListObject.size - 1) {
            var equipmentObject: Eqipment
            if (editWorkout) {
                equipmentObject = Eqipment(
                    equipmentListObject.elementAt(i).getId(),
                    equipmentListObject.elementAt(i).getName(),
                    equipmentListObject.elementAt(i).getPkId()
                )
            } else {
                equipmentObject = Eqipment(
                    equipmentListObject.elementAt(i).getId(),
                    equipmentListObject.elementAt(i).getName()
                )
            }
            equipmentList.add(equipmentObject)
        }
        //Equipment Fully prepared list
        //Set equipment list
        createWorkoutRequest.setEquipment(equipmentList)


        //Prepare exercise List
        var exerciseList: MutableList<ExerciseListCreateWorkout> = ArrayList()
        for (i in 0..exerciseArrayList.size - 1) {
            // Each exercise is normalised: rest 0 or at least 10 is kept and 1 to 9 becomes
            // defaultRestTime; an unset type becomes TIME_BASED with defaultExerciseTime; a set
            // count is kept and a count of 0 takes the default for its type. Example: rest 5,
            // REP_BASED, count 0 gives rest 10, REP_BASED, 10.
            var rest: Int
            var typeCount: Int = 0
            var configTypeId: Int = 0
            //Setting custom rest time
            if (exerciseArrayList[i].getRest() == 0 || exerciseArrayList[i].getRest() >= 10) {
                rest = exerciseArrayList[i].getRest()
            } else {
                rest = defaultRestTime
            }
            //setting type count
            if (exerciseArrayList[i].getConfigTypeId() > 0) {
                // A positive type that is neither TIME_BASED nor REP_BASED matches no branch and
                // is sent with type 0 and count 0.
                if (exerciseArrayList[i].getConfigTypeId() == Constants.TIME_BASED) {
                    configTypeId = Constants.TIME_BASED
                    if (exerciseArrayList[i].getTypeCount() > 0) {
                        typeCount = exerciseArrayList[i].getTypeCount()
                    } else {
                        typeCount = defaultExerciseTime
                    }
                } else if (exerciseArrayList[i].getConfigTypeId() == Constants.REP_BASED) {
                    configTypeId = Constants.REP_BASED
                    if (exerciseArrayList[i].getTypeCount() > 0) {
                        typeCount = exerciseArrayList[i].getTypeCount()
                    } else {
                        typeCount = defaultReps
                    }
                }

            } else {
                configTypeId = Constants.TIME_BASED
                typeCount = defaultExerciseTime
            }

            var exercise: ExerciseListCreateWorkout
            // Edit requests carry name, thumbnail and premium false for each exercise; create
            // requests carry only id, rest, count and type.
            if (editWorkout) {
                exercise = ExerciseListCreateWorkout()
                exercise.setId(exerciseArrayList[i].getId())
                exercise.setConfigTypeId(configTypeId)
                exercise.setRest(rest)
                exercise.setTypeCount(typeCount)
                exercise.setPremium(false)
                exercise.setName(exerciseArrayList[i].getName())
                exercise.setThumbnail(exerciseArrayList[i].getThumbnail())

            } else {
                exercise = ExerciseListCreateWorkout(
                    exerciseArrayList[i].getId(),
                    rest,
                    typeCount,
                    configTypeId
                )
            }

            // The request keeps the current order of exerciseArrayList, including moves made by
            // dragging and any repeated copies.
            exerciseList.add(exercise)

        }
        //Prepared exercise list
        //set exercise list
        createWorkoutRequest.setExerciseList(exerciseList)
        if (editWorkout) {
            editWorkoutApi(createWorkoutRequest)
        } else {
            createWorkoutApi(createWorkoutRequest)
        }

    }

    /**
     * The request is logged as JSON before sending. Failure, or a response without success, hides
     * the loader; a response without success also shows its message. Success shows the server
     * message and reloads the workout in save mode.
     */
    private fun editWorkoutApi(editWorkoutRequest: CreateWorkoutRequest) {

        Logger.d(
            "edit Workout request",
            Moshi.Builder().build().adapter(CreateWorkoutRequest::class.java)
                .toJson(editWorkoutRequest)
        )
        // The host is cast to CreateWorkoutActivity for its API interface; onAttach throws for any
        // other host. The edit call also sends the activity's language id.
        disposableObserver = (getActivity() as CreateWorkoutActivity).mApiInterface!!.editWorkout(
            activity.accessToken,
            activity.languageId, editWorkoutRequest
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
                DisposableObserver<BaseResponse<WorkoutDetailResponse>>() {
                override fun onError(e: Throwable) {
                    iv_loading.visibility = View.GONE
                }

                override fun onNext(response: BaseResponse<WorkoutDetailResponse>) {
                    // On success the loader stays visible; the save-mode fetch started below hides
                    // it once it returns data.
                    if (response.isSuccess()) {
                        CommonUtils.showSnackBar(
                            activity,
                            response.getMessage(),
                            resources.getColor(R.color.green),
                            resources.getColor(R.color.white)
                        )
                        if (response.data != null) {

                            getWorkoutDetails(response.data.getId(), "FOR_SAVE")
                        }
                    } else {
                        iv_loading.visibility = View.GONE
                        CommonUtils.showSnackBar(
                            activity,
                            response.getMessage(),
                            resources.getColor(R.color.red),
                            resources.getColor(R.color.white)
                        )
                    }
                }

                override fun onComplete() {

                }
            })

    }

    /**
     * Success shows the server message and reloads the workout by its new id in save mode, which
     * stores it and closes the screen. As for an edit, a failure hides the loader and a response
     * without success shows its message.
     */
    private fun createWorkoutApi(createWorkoutRequest: CreateWorkoutRequest) {
        Logger.d(
            "create Workout request",
            Moshi.Builder().build().adapter(CreateWorkoutRequest::class.java)
                .toJson(createWorkoutRequest)
        )
        // Unlike the edit call, no language id is sent.
        disposableObserver = (getActivity() as CreateWorkoutActivity).mApiInterface!!.createWorkout(
            activity.accessToken, createWorkoutRequest
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
                DisposableObserver<BaseResponse<WorkoutDetailResponse>>() {
                override fun onError(e: Throwable) {
                    iv_loading.visibility = View.GONE
                }

                override fun onNext(response: BaseResponse<WorkoutDetailResponse>) {
                    if (response.isSuccess()) {
                        CommonUtils.showSnackBar(
                            activity,
                            response.getMessage(),
                            resources.getColor(R.color.green),
                            resources.getColor(R.color.white)
                        )
                        if (response.data != null) {

                            getWorkoutDetails(response.data.getId(), "FOR_SAVE")
                        }
                    } else {
                        iv_loading.visibility = View.GONE
                        CommonUtils.showSnackBar(
                            activity,
                            response.getMessage(),
                            resources.getColor(R.color.red),
                            resources.getColor(R.color.white)
                        )
                    }
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Runs after onCreateView, so mRecyclerView is already found. The adapter gets this fragment
     * as its row callback, and the ItemTouchHelper built from SimpleitemTouchHelperCallback
     * handles the drags that onStartDrag starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        linearLayoutManager = LinearLayoutManager(context)
        mRecyclerView.setLayoutManager(linearLayoutManager)
        exercisesRecyclerViewAdapter = SelectedWorkoutExerciseAdapter(
            exerciseArrayList,
            this
        )
        mRecyclerView.setAdapter(exercisesRecyclerViewAdapter)
        val callback: ItemTouchHelper.Callback = SimpleitemTouchHelperCallback(
            exercisesRecyclerViewAdapter
        )
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper!!.attachToRecyclerView(mRecyclerView)
    }

    /**
     * Forwards to the host listener only when the host implements it.
     */
    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }


    /**
     * Without an override, builds muscleFinal from every body part of every exercise in list order
     * and ticks each part found in realmMuscleGroup. Ticks are only added here, never cleared;
     * onRemoveClick clears them before calling it. With an override it shows the ticked entries
     * instead. Example: exercises with Chest and Back, and with Back and Legs, give the text Chest
     * +2.
     */
    private fun getMuscleGroup(mEerciseArrayList: ArrayList<ExerciseList>?) {
        if (!isMuscleItemCheckedOverride) {
            muscleFinal = LinkedHashSet()
            for (exercise in mEerciseArrayList!!) {
                for (bodypart in exercise.getBodyPart()) {
                    muscleFinal.add(bodypart)
                    Logger.d("bodypartFinal", bodypart.getName())
                    // A body part missing from the Realm list still counts in the text but cannot
                    // be ticked, so it does not reach the request.
                    if (realmMuscleGroup!!.contains(bodypart)) {
                        Logger.d(
                            "index of bodypartFinal in Realm",
                            realmMuscleGroup!!.indexOf(bodypart).toString()
                        )
                        itemStateArrayMuscleGroupId.put(
                            realmMuscleGroup!!.indexOf(bodypart),
                            true
                        )
                    }
                    Logger.d("muscleFinal", muscleFinal.size.toString())
                }
            }
        } else if (isMuscleItemCheckedOverride) {
            muscleFinal = getSelectedMuscleGroup(realmMuscleGroup)
        }


        //Update to the textview the muscle set which is being used in the workout
        if (muscleFinal.size > 1) {
            // Example: three items show the first name followed by +2. With an empty set neither
            // branch runs, and the text keeps its previous value.
            muscle_group_text!!.text = muscleFinal.first().getName() + " +" + (muscleFinal.size - 1)
        } else if (muscleFinal.size == 1) {
            muscle_group_text!!.text = muscleFinal.first().getName()
        }
    }

    /**
     * Same scheme as getMuscleGroup, but each exercise contributes exactly one equipment item.
     */
    private fun getEquipments(mEerciseArrayList: ArrayList<ExerciseList>?) {
        if (!isEquipmentItemCheckedOverride) {
            equipmentFinal = LinkedHashSet()
            for (exercise in mEerciseArrayList!!) {
                val equipment = exercise.getEquipment()
                equipmentFinal.add(equipment)
                if (realmEquipment!!.contains(exercise.getEquipment())) {
                    Logger.d(
                        "index of equipmentFinal in Realm",
                        realmEquipment!!.indexOf(exercise.getEquipment()).toString()
                    )
                    itemStateArrayEquipmentId.put(
                        realmEquipment!!.indexOf(exercise.getEquipment()),
                        true
                    )
                }
                Logger.d("equipmentFinal", equipmentFinal.size.toString())

            }

        } else if (isEquipmentItemCheckedOverride) {
            equipmentFinal = getSelectedEquipment(realmEquipment)
        }


        //Updating the equipment textview to display the list of equipment being used in the workout
        if (equipmentFinal.size > 1) {
            equipment_type!!.text = equipmentFinal.first().getName() + " +" + (equipmentFinal.size - 1)
        } else if (equipmentFinal.size == 1) {
            equipment_type!!.text = equipmentFinal.first().getName()
        }
    }

    /**
     * Same scheme as getEquipments, with one category per exercise.
     */
    private fun getCategory(mEerciseArrayList: ArrayList<ExerciseList>?) {
        if (!isCategoryItemCheckedOverride) {
            categoryFinal = LinkedHashSet()
            for (exercise in mEerciseArrayList!!) {
                val category = exercise.getCategory()
                categoryFinal.add(category)
                if (realmCategory!!.contains(exercise.getCategory())) {
                    Logger.d(
                        "index of categoryFinal in Realm",
                        realmCategory!!.indexOf(exercise.getCategory()).toString()
                    )
                    itemStateArrayCategoryId.put(
                        realmCategory!!.indexOf(exercise.getCategory()),
                        true
                    )
                }
                Logger.d("categoryFinal", categoryFinal.size.toString())

            }

        } else if (isCategoryItemCheckedOverride) {
            categoryFinal = getSelectedCategory(realmCategory)
        }


        //Updating the category textview to display the list of categories being used in the workout
        if (categoryFinal.size > 1) {
            category_text!!.text = categoryFinal.first().getName() + " +" + (categoryFinal.size - 1)
        } else if (categoryFinal.size == 1) {
            category_text!!.text = categoryFinal.first().getName()
        }
    }

    /**
     * Same scheme as getEquipments, with one difficulty per exercise.
     */
    private fun getDifficulty(mEerciseArrayList: ArrayList<ExerciseList>?) {
        if (!isDifficultyItemCheckedOverride) {
            difficultyFinal = LinkedHashSet()
            for (exercise in mEerciseArrayList!!) {
                val difficulty = exercise.getDifficulty()
                difficultyFinal.add(difficulty)
                if (realmDifficulty!!.contains(exercise.getDifficulty())) {
                    Logger.d(
                        "index of difficultyFinal in Realm",
                        realmDifficulty!!.indexOf(exercise.getDifficulty()).toString()
                    )
                    itemStateArrayDifficultyId.put(
                        realmDifficulty!!.indexOf(exercise.getDifficulty()),
                        true
                    )
                }
                Logger.d("difficultyFinal", difficultyFinal.size.toString())

            }

        } else if (isDifficultyItemCheckedOverride) {
            difficultyFinal = getSelectedDifficulty(realmDifficulty)
        }


        //Updating the difficulty textview to display the list of difficulties being used in the workout
        if (difficultyFinal.size > 1) {
            difficulty_text!!.text =
                difficultyFinal.first().getName() + " +" + (difficultyFinal.size - 1)
        } else if (difficultyFinal.size == 1) {
            difficulty_text!!.text = difficultyFinal.first().getName()
        }
    }

    /**
     * Same as getMuscleGroup, but reads the body parts stored on the fetched workout instead of
     * those of the exercises. Used from onComplete when the data flag is set, and from
     * setCheckedValue in edit mode.
     */
    private fun getPreMuscleGroup(mWorkoutResponse: WorkoutDetailResponse) {
        if (!isMuscleItemCheckedOverride) {
            muscleFinal = LinkedHashSet()
            for (bodypart in mWorkoutResponse.getBodyParts()) {
                muscleFinal.add(bodypart)
                Logger.d("bodypartFinal", bodypart.getName())
                if (realmMuscleGroup!!.contains(bodypart)) {
                    Logger.d(
                        "index of bodypartFinal in Realm",
                        realmMuscleGroup!!.indexOf(bodypart).toString()
                    )
                    itemStateArrayMuscleGroupId.put(
                        realmMuscleGroup!!.indexOf(bodypart),
                        true
                    )
                }
                Logger.d("muscleFinal", muscleFinal.size.toString())
            }
        } else if (isMuscleItemCheckedOverride) {
            muscleFinal = getSelectedMuscleGroup(realmMuscleGroup)
        }


        //Update to the textview the muscle set which is being used in the workout
        if (muscleFinal.size > 1) {
            muscle_group_text!!.text = muscleFinal.first().getName() + " +" + (muscleFinal.size - 1)
        } else if (muscleFinal.size == 1) {
            muscle_group_text!!.text = muscleFinal.first().getName()
        }
    }

    private fun getPreEquipments(mWorkoutResponse: WorkoutDetailResponse) {
        if (!isEquipmentItemCheckedOverride) {
            equipmentFinal = LinkedHashSet()
            // A null equipment list leaves the summary empty and the ticks unchanged.
            if (mWorkoutResponse.getEquipment() != null) {
                for (equipment in mWorkoutResponse.getEquipment()) {
                    equipmentFinal.add(equipment)
                    if (realmEquipment!!.contains(equipment)) {
                        Logger.d(
                            "index of equipmentFinal in Realm",
                            realmEquipment!!.indexOf(equipment).toString()
                        )
                        itemStateArrayEquipmentId.put(
                            realmEquipment!!.indexOf(equipment),
                            true
                        )
                    }
                    Logger.d("equipmentFinal", equipmentFinal.size.toString())

                }
            }

        } else if (isEquipmentItemCheckedOverride) {
            equipmentFinal = getSelectedEquipment(realmEquipment)
        }


        //Updating the equipment textview to display the list of equipment being used in the workout
        if (equipmentFinal.size > 1) {
            equipment_type!!.text = equipmentFinal.first().getName() + " +" + (equipmentFinal.size - 1)
        } else if (equipmentFinal.size == 1) {
            equipment_type!!.text = equipmentFinal.first().getName()
        }
    }

    /**
     * Same as getPreEquipments for categories, read from the fetched workout.
     */
    private fun getPreCategory(mWorkoutResponse: WorkoutDetailResponse) {
        if (!isCategoryItemCheckedOverride) {
            categoryFinal = LinkedHashSet()
            for (category in mWorkoutResponse.getCategory()) {
                categoryFinal.add(category)
                if (realmCategory!!.contains(category)) {
                    Logger.d(
                        "index of categoryFinal in Realm",
                        realmCategory!!.indexOf(category).toString()
                    )
                    itemStateArrayCategoryId.put(
                        realmCategory!!.indexOf(category),
                        true
                    )
                }
                Logger.d("categoryFinal", categoryFinal.size.toString())

            }

        } else if (isCategoryItemCheckedOverride) {
            categoryFinal = getSelectedCategory(realmCategory)
        }


        //Updating the category textview to display the list of categories being used in the workout
        if (categoryFinal.size > 1) {
            category_text!!.text = categoryFinal.first().getName() + " +" + (categoryFinal.size - 1)
        } else if (categoryFinal.size == 1) {
            category_text!!.text = categoryFinal.first().getName()
        }
    }

    /**
     * Same as getPreEquipments for difficulties, read from the fetched workout.
     */
    private fun getPreDifficulty(mWorkoutResponse: WorkoutDetailResponse) {
        if (!isDifficultyItemCheckedOverride) {
            difficultyFinal = LinkedHashSet()
            for (difficulty in mWorkoutResponse.getDifficulty()) {
                difficultyFinal.add(difficulty)
                if (realmDifficulty!!.contains(difficulty)) {
                    Logger.d(
                        "index of difficultyFinal in Realm",
                        realmDifficulty!!.indexOf(difficulty).toString()
                    )
                    itemStateArrayDifficultyId.put(
                        realmDifficulty!!.indexOf(difficulty),
                        true
                    )
                }
                Logger.d("difficultyFinal", difficultyFinal.size.toString())
            }

        } else if (isDifficultyItemCheckedOverride) {
            difficultyFinal = getSelectedDifficulty(realmDifficulty)
        }


        //Updating the difficulty textview to display the list of difficulties being used in the workout
        if (difficultyFinal.size > 1) {
            difficulty_text!!.text =
                difficultyFinal.first().getName() + " +" + (difficultyFinal.size - 1)
        } else if (difficultyFinal.size == 1) {
            difficulty_text!!.text = difficultyFinal.first().getName()
        }
    }

    /**
     * Optional callback for hosts that want the fragment's URI events; see onAttach and
     * onButtonPressed.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Both subscriptions are disposed, so their callbacks do not touch views or the activity after
     * destruction, and the Realm instance opened in onCreateView is closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops delivery to the observer, so a response arriving after destruction is
        // dropped.
        if (disposableObserver != null && !disposableObserver!!.isDisposed) {
            disposableObserver!!.dispose()
        }
        if (disposable != null && !disposable!!.isDisposed()) {
            disposable!!.dispose()
        }
        if (::realm.isInitialized && !realm.isClosed) {
            realm.close()
        }

    }

    /**
     * The host must be CreateWorkoutActivity, or this throws. A host that also implements
     * OnFragmentInteractionListener is stored as mListener too.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Implementing the listener is optional; only the activity type is enforced below.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        }
        if (context is CreateWorkoutActivity) {
            activity = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        // Clearing the listener keeps onButtonPressed from calling a detached host.
        super.onDetach()
        mListener = null
    }

    companion object {
        // the fragment initialization parameters
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.

         * @param param1 Parameter 1.
         * *
         * @param param2 Parameter 2.
         * *
         * @return A new instance of fragment CreateWorkoutFragment.
         */
        fun newInstance(param1: String, param2: String): CreateWorkoutFragment {
            // Only the two parameters are set here; onCreateView reads further keys from this same
            // arguments bundle.
            val fragment = CreateWorkoutFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }

    //Define a function that returns the mutableSet of equipment
    fun getSelectedEquipment(equipment: List<Eqipment>?): MutableSet<Eqipment> {
        val equipmentList = LinkedHashSet<Eqipment>()
        // Walks the sparse array entries and adds the list item at each key whose value is true.
        // Example: entries 0 true, 3 false and 5 true give items 0 and 5. The list passed in must
        // be the Realm list the indexes were taken from.
        for (i in 0..itemStateArrayEquipmentId.size() - 1) {
            if (itemStateArrayEquipmentId.valueAt(i)) {
                equipmentList.add(equipment!![itemStateArrayEquipmentId.keyAt(i)])
            }
        }
        return equipmentList
    }

    //Define a function that returns the mutableSet of difficulty
    fun getSelectedDifficulty(difficulty: List<Difficulty>?): MutableSet<Difficulty> {
        val difficultyList = LinkedHashSet<Difficulty>()
        // Same walk as getSelectedEquipment, over the difficulty ticks.
        for (i in 0..itemStateArrayDifficultyId.size() - 1) {
            if (itemStateArrayDifficultyId.valueAt(i)) {
                difficultyList.add(difficulty!![itemStateArrayDifficultyId.keyAt(i)])
            }
        }
        return difficultyList
    }

    //Define a function that returns the mutableSet of category
    fun getSelectedCategory(category: List<Category>?): MutableSet<Category> {
        val categoryList = LinkedHashSet<Category>()
        // Same walk as getSelectedEquipment, over the category ticks.
        for (i in 0..itemStateArrayCategoryId.size() - 1) {
            if (itemStateArrayCategoryId.valueAt(i)) {
                categoryList.add(category!![itemStateArrayCategoryId.keyAt(i)])
            }
        }
        return categoryList
    }


    //Define a function that returns the mutableSet of muscle group
    fun getSelectedMuscleGroup(muscleGroup: List<MuscleGroup>?): MutableSet<MuscleGroup> {
        val muscleGroupList = LinkedHashSet<MuscleGroup>()

        // Same walk as getSelectedEquipment, over the muscle group ticks.
        for (i in 0..itemStateArrayMuscleGroupId.size() - 1) {
            if (itemStateArrayMuscleGroupId.valueAt(i)) {
                muscleGroupList.add(muscleGroup!![itemStateArrayMuscleGroupId.keyAt(i)])
            }
        }
        return muscleGroupList
    }

    /**
     * Records one tick change for the filter matching the item's type, marks that filter as
     * overridden and redraws its summary, from preFetchData in edit mode and from the exercises
     * otherwise. Because the flag is now set, both paths show the ticked entries. A null or other
     * filter changes nothing.
     */
    fun setCheckedValue(position: Int, isChecked: Boolean, filter: Filterable?) {
        when (filter) {
            is MuscleGroup -> {
                // position is an index in realmMuscleGroup, matching the keys the get methods
                // store.
                itemStateArrayMuscleGroupId.put(position, isChecked)
                isMuscleItemCheckedOverride = true
                if (editWorkout) {
                    getPreMuscleGroup(preFetchData)
                } else {
                    getMuscleGroup(exerciseArrayList)

                }
            }
            is Eqipment -> {
                itemStateArrayEquipmentId.put(position, isChecked)
                isEquipmentItemCheckedOverride = true
                if (editWorkout) {
                    getPreEquipments(preFetchData)
                } else {
                    getEquipments(exerciseArrayList)

                }
            }
            is Category -> {
                itemStateArrayCategoryId.put(position, isChecked)
                isCategoryItemCheckedOverride = true
                if (editWorkout) {
                    getPreCategory(preFetchData)
                } else {
                    getCategory(exerciseArrayList)

                }
            }
            is Difficulty -> {
                itemStateArrayDifficultyId.put(position, isChecked)
                isDifficultyItemCheckedOverride = true
                if (editWorkout) {
                    getPreDifficulty(preFetchData)
                } else {
                    getDifficulty(exerciseArrayList)

                }
            }
        }

    }
}
