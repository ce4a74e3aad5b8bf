/*
 * Runs a screen for creating a new exercise or editing an existing one, and sends the result to
 * the server. On start it reads its mode from the intent and wires every view. When editing, it
 * loads the exercise from the API or from the local Realm copy and turns its muscle categories
 * into two things: display lists for five recyclers and selection maps for the muscle picker.
 * Category, equipment and difficulty arrive from a single-choice dialog through
 * onFilterableClicked, and muscles arrive from FilterActivity through onActivityResult. The submit
 * button validates the form, converts the selection maps of the active category into a request,
 * and posts it as a create or an edit.
 */
package com.obvizo.musclematics.ui.createExercise

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.obvizo.musclematics.R
import com.obvizo.musclematics.data.database.Category
import com.obvizo.musclematics.data.database.Difficulty
import com.obvizo.musclematics.data.database.Eqipment
import com.obvizo.musclematics.data.database.MuscleCategory
import com.obvizo.musclematics.data.database.MuscleGroup
import com.obvizo.musclematics.data.database.MuscleGroupWithMuscles
import com.obvizo.musclematics.data.database.Muscles
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.CreateExerciseRequest
import com.obvizo.musclematics.rest.model.ExerciseDetailResponse
import com.obvizo.musclematics.service.FetchAndSaveExerciseService
import com.obvizo.musclematics.ui.exerciseDetail.BodyPartRecyclerAdapter
import com.obvizo.musclematics.ui.filter.FilterActivity
import com.obvizo.musclematics.ui.filter.Filterable
import com.obvizo.musclematics.ui.main.BaseActivity
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.IntentActions
import com.obvizo.musclematics.utils.IntentFilters
import com.obvizo.musclematics.utils.MasterListDialogFragment
import com.obvizo.musclematics.utils.SparseBooleanArrayParcelable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList

/**
 * Implements the dialog listener so that taps in MasterListDialogFragment rows for category,
 * equipment and difficulty come back into onFilterableClicked, which keeps exactly one selection
 * per list.
 */
class CreateExercise : BaseActivity(), MasterListDialogFragment.Listener {

    /**
     * Used as the log tag for the error-level messages written when a muscle category id matches
     * no branch or a muscle name is missing from Realm.
     */
    val TAG: String = CreateExercise::class.java.simpleName
    lateinit var iv_loading: ProgressBar

    /**
     * Set to true only by getSavedData, after a valid local copy of the exercise was found.
     * onCreate then re-applies that copy's category, equipment and difficulty once the Realm lists
     * are read.
     */
    internal var isSaved = false

    private lateinit var eccentricMuscleRecycler: RecyclerView
    private lateinit var concentricMuscleRecycler: RecyclerView
    private lateinit var passivelyLengtheningMuscleRecycler: RecyclerView
    private lateinit var secondaryMuscleRecycler: RecyclerView
    private lateinit var primaryMuscleRecycler: RecyclerView
    private lateinit var title: TextView
    private lateinit var btn_close: ImageView
    private lateinit var linearYoga: LinearLayout
    private lateinit var linearNonYoga: LinearLayout
    private lateinit var linearCategory: TextView
    private lateinit var editStrength: TextView
    private lateinit var editDifficulty: TextView
    private lateinit var editEquipment: TextView
    private lateinit var editNameOfExercise: EditText
    private lateinit var buttonCreateExercise: Button
    private lateinit var buttonSecondaryMuscle: Button
    private lateinit var buttonPrimaryMuscle: Button
    private lateinit var mLayoutManagerPrimary: StaggeredGridLayoutManager
    private lateinit var mLayoutManagerSecondary: StaggeredGridLayoutManager
    private lateinit var mLayoutManagerConcentric: StaggeredGridLayoutManager
    private lateinit var mLayoutManagerEccentric: StaggeredGridLayoutManager
    private lateinit var mLayoutManagerPassively: StaggeredGridLayoutManager
    private lateinit var realm: Realm
    /**
     * Holds only the latest subscription. Each API call overwrites it, so onDestroy disposes
     * whichever request was started last.
     */
    private var disposableObserver: Disposable? = null
    /**
     * Filled from the intent in onCreate, where a missing extra yields -1 rather than this field's
     * 0. On submit it is copied into the request id only in edit mode.
     */
    var exerciseId: Long = 0
    /**
     * Read from the intent and passed unchanged to FetchAndSaveExerciseService after a successful
     * create or edit. It is not used anywhere else in this screen.
     */
    var selectedPosition: Int = 0
    var editExercise: Boolean = false
    var IS_FROM_DETAIL: Boolean = false
    private var bodyPartPrimaryRecyclerAdapter: BodyPartRecyclerAdapter? = null
    private var bodyPartSecondaryRecyclerAdapter: BodyPartRecyclerAdapter? = null
    private var bodyPartPassivelyRecyclerAdapter: BodyPartRecyclerAdapter? = null
    private var bodyPartContricRecyclerAdapter: BodyPartRecyclerAdapter? = null
    private var bodyPartEccentricRecyclerAdapter: BodyPartRecyclerAdapter? = null


    /**
     * These three objects are fresh copies that carry only a name and an id, built from whichever
     * row was last selected or loaded. validateBottomMenuMandatoryFields refuses to submit while
     * any of them is null, and the request sends them as they are.
     */
    private var categoryObjectFinalToApi: Category? = null
    private var equipmentObjectFinalToApi: Eqipment? = null
    private var difficultyObjectFinalToApi: Difficulty? = null
    //================Data for filter====================


    internal var filtersWithPositionPrimary = HashMap<Int, SparseBooleanArrayParcelable>()
    /**
     * Each muscle list has a pair of maps keyed by muscle group id. In the position map, the inner
     * sparse array is keyed by the muscle's index among that group's Realm rows. In the id map,
     * the inner sparse array is keyed by the muscle id itself. Both maps go to FilterActivity and
     * are replaced by what it returns, but only the id maps are read when a request is built.
     */
    internal var filtersWithPositionSecondary = HashMap<Int, SparseBooleanArrayParcelable>()
    /**
     * Example: if muscles 12 and 20 of group 7 are selected, this map holds 7 -> {12: true, 20:
     * true}. The matching position map holds 7 -> {0: true, 2: true} when those muscles are the
     * first and third Realm rows of group 7.
     */
    internal var filtersWithIdPrimary = HashMap<Int, SparseBooleanArrayParcelable>()
    internal var filtersWithIdSecondary = HashMap<Int, SparseBooleanArrayParcelable>()
    internal var filtersWithPositionConcentric = HashMap<Int, SparseBooleanArrayParcelable>()
    internal var filtersWithPositionEccentric = HashMap<Int, SparseBooleanArrayParcelable>()
    internal var filtersWithPositionPassively = HashMap<Int, SparseBooleanArrayParcelable>()
    internal var filtersWithIdConcentric = HashMap<Int, SparseBooleanArrayParcelable>()
    internal var filtersWithIdEccentric = HashMap<Int, SparseBooleanArrayParcelable>()
    internal var filtersWithIdPassively = HashMap<Int, SparseBooleanArrayParcelable>()

    //=======================Initial muscle Data============================
    internal var bodyPartDataForPrimaryMuscle: MutableList<MuscleGroupWithMuscles>? = ArrayList()
    /**
     * These lists, together with the primary list above, are the datasets the five adapters are
     * built on. Later code only clears, adds to or refills them in place and then notifies the
     * adapter; it never reassigns these fields.
     */
    internal var bodyPartDataForSecondaryMuscle: MutableList<MuscleGroupWithMuscles>? = ArrayList()
    internal var bodyPartDataForConcentricMuscle: MutableList<MuscleGroupWithMuscles>? = ArrayList()
    internal var bodyPartDataForEccentricMuscle: MutableList<MuscleGroupWithMuscles>? = ArrayList()
    internal var bodyPartDataForPassivelyMuscle: MutableList<MuscleGroupWithMuscles>? = ArrayList()


    //======================Category Eqipment And Difficulty from db=============================
    private var categoryList: List<Category> = ArrayList()
    /**
     * Read from Realm in onCreate. A row's index in these lists, not its id, is the key used in
     * the matching sparse array below.
     */
    private var equimentList: List<Eqipment> = ArrayList()
    private var difficultyList: List<Difficulty> = ArrayList()
    /**
     * Each sparse array marks the selected row by its list index and is handed to
     * MasterListDialogFragment to show the current choice. Every setter clears the array before
     * putting a key, so it holds at most one true entry.
     */
    var sparseBooleanCategoryArray = SparseBooleanArrayParcelable()
    var sparseBooleanEquipmentArray = SparseBooleanArrayParcelable()
    var sparseBooleanDifficultyArray = SparseBooleanArrayParcelable()
    /**
     * The request's muscle categories. The submit handler clears it and then each process function
     * appends at most one MuscleCategory, so a strength-type submit carries up to two entries and
     * a submit with category id 4 carries up to three.
     */
    var muscleCategoryList = ArrayList<MuscleCategory>()

    /**
     * Request codes passed to startActivityForResult by the five muscle buttons. onActivityResult
     * uses them to tell which pair of maps and which display list the returned selection belongs
     * to.
     */
    val REQUEST_CODE_FILTER_PRIMARY = 2001
    val REQUEST_CODE_FILTER_SECONDARY = 2002
    val REQUEST_CODE_FILTER_CONCENTRIC = 2003
    val REQUEST_CODE_FILTER_ECCENTRIC = 2004
    val REQUEST_CODE_FILTER_PASSIVELY = 2005

    /**
     * Holds the exercise being edited, either from the API response or from the Realm query in
     * getSavedData. The set and fill helpers read their data from here, so each of them has to run
     * after this field is assigned.
     */
    var createWorkoutFinalObjectFromApi: ExerciseDetailResponse = ExerciseDetailResponse()

    /**
     * Sets up the screen in a fixed order. Views must be bound before the offline load, because
     * setData writes text and notifies adapters synchronously. The Realm lists must be read before
     * isSaved is checked, because the set helpers search them for indices.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_exercise)
        val filter = IntentFilter()
        filter.addAction(IntentFilters.EXERCISE_SAVED)
        // The receiver field is assigned when the activity object is constructed, so it already
        // exists here even though it is declared further down. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        editExercise = intent.getBooleanExtra(Constants.EDIT_EXERCISE, false)
        // A missing extra gives -1, which is not 0L. In edit mode with a network connection, that
        // value still takes the API branch below.
        exerciseId = intent.getLongExtra(Constants.EXERCISE_ID, -1)
        selectedPosition = intent.getIntExtra(Constants.POSITION, 0)
        IS_FROM_DETAIL = intent.getBooleanExtra(Constants.IS_COMING_FROM_DETAIL, false)
        // Must come before either loader, since both loaders use the bound views and the adapters
        // created here.
        initializeXML()

        if (editExercise) {
            buttonCreateExercise.text = resources.getString(R.string.edit_exercise)
            title.text = resources.getString(R.string.edit_exercise_header)
            // With a connection, the exercise is fetched asynchronously and its data arrives after
            // onCreate returns. Without one, getSavedData fills the form at once from the local
            // Realm copy, if there is one.
            if (networkMonitor.isConnected && exerciseId != 0L) {
                getExerciseDetailApiCall(exerciseId)
            } else {
                getSavedData(exerciseId)
            }

        } else {
            title.text = resources.getString(R.string.create_exercise_header)
        }

        // Reassigns realm even if getSavedData already opened an instance. Every helper afterwards
        // reopens the default instance when it finds this one closed.
        realm = Realm.getDefaultInstance()
        categoryList = realm.where(Category::class.java).findAll()
        equimentList = realm.where(Eqipment::class.java).findAll()
        difficultyList = realm.where(Difficulty::class.java).findAll()
        // Preselects the first stored category, so once any category exists one is always set.
        // This runs after the synchronous offline load but before any API response, because onNext
        // is delivered on the main thread only after onCreate returns. setCategoryData from an API
        // result therefore replaces this default, and an exercise the offline load found replaces
        // it here with its own category, equipment and difficulty, now that the lists are read.
        fillCategoryList()
        if (isSaved) {
            setCategoryData()
            setEqipmentData()
            setDifficultyData()
        }
    }


    /**
     * Mirrors the loaded exercise's category into the form. It shows one of the two muscle
     * layouts, writes the name, builds a new name-and-id Category for the request, and marks the
     * matching index for the dialog. Nothing happens when the loaded exercise has no category.
     */
    private fun setCategoryData() {
        if (createWorkoutFinalObjectFromApi != null) {
            if (createWorkoutFinalObjectFromApi.category != null) {
                val mCategory = createWorkoutFinalObjectFromApi.category
                sparseBooleanCategoryArray.clear()
                // Id 4 shows linearYoga and hides linearNonYoga; any other id does the reverse.
                // The submit handler uses the same id 4 test to decide which muscle lists to send.
                if (mCategory.id == 4) {
                    linearYoga.visibility = View.VISIBLE
                    linearNonYoga.visibility = View.GONE
                } else {
                    linearYoga.visibility = View.GONE
                    linearNonYoga.visibility = View.VISIBLE
                }
                editStrength.text = mCategory.name
                categoryObjectFinalToApi = Category()
                categoryObjectFinalToApi?.setName(mCategory.name)
                categoryObjectFinalToApi?.setId(mCategory.id)

                // The search goes by id but stores the list index. Example: with stored category
                // ids [1, 2, 4] and a loaded id of 4, key 2 is set true. An id that is not stored
                // leaves the array empty, while the text and the request object are still set.
                for (i in 0..categoryList.size - 1) {
                    if (mCategory.id == categoryList.get(i).id) {
                        sparseBooleanCategoryArray.put(i, true)
                    }
                }

            }
        }
    }


    /**
     * Same pattern as setCategoryData for equipment. It has no layout switch, and the key comes
     * from the matching index in equimentList.
     */
    private fun setEqipmentData() {
        if (createWorkoutFinalObjectFromApi != null) {
            if (createWorkoutFinalObjectFromApi.equipment != null) {
                val mEquipment = createWorkoutFinalObjectFromApi.equipment
                sparseBooleanEquipmentArray.clear()
                editEquipment.text = mEquipment.name
                equipmentObjectFinalToApi = Eqipment()
                equipmentObjectFinalToApi?.setName(mEquipment.name)
                equipmentObjectFinalToApi?.setId(mEquipment.id)
                for (i in 0..equimentList.size - 1) {
                    if (mEquipment.id == equimentList.get(i).id) {
                        sparseBooleanEquipmentArray.put(i, true)
                    }
                }

            }
        }
    }

    /**
     * Same pattern for difficulty, keyed by the matching index in difficultyList.
     */
    private fun setDifficultyData() {
        if (createWorkoutFinalObjectFromApi != null) {
            if (createWorkoutFinalObjectFromApi.difficulty != null) {
                val mDifficulty = createWorkoutFinalObjectFromApi.difficulty
                sparseBooleanDifficultyArray.clear()
                editDifficulty.text = mDifficulty.name
                difficultyObjectFinalToApi = Difficulty()
                difficultyObjectFinalToApi?.setName(mDifficulty.name)
                difficultyObjectFinalToApi?.setId(mDifficulty.id)
                for (i in 0..difficultyList.size - 1) {
                    if (mDifficulty.id == difficultyList.get(i).id) {
                        sparseBooleanDifficultyArray.put(i, true)
                    }
                }

            }
        }
    }

    /**
     * Feeds each muscle category of the loaded exercise into the display lists. Categories with an
     * id of 0 or below are skipped, and the Long id is narrowed to Int to match the sub-category
     * constants.
     */
    private fun getMuscleCategoriesDataForRecycler() {
        if (createWorkoutFinalObjectFromApi != null) {
            if (createWorkoutFinalObjectFromApi.muscleCategories != null && createWorkoutFinalObjectFromApi.muscleCategories.size > 0) {
                for (muscleCategory in createWorkoutFinalObjectFromApi.muscleCategories) {
                    if (muscleCategory.id > 0) {
                        val muscleCategoryId: Int = muscleCategory.id.toInt()
                        fillDataToDatasetForAdapters(muscleCategoryId, muscleCategory)
                    }
                }
            }
        }

    }

    /**
     * Routes one muscle category to a display list by its id. The primary ids of the three
     * strength-type sub-category enums all go to the primary list, their secondary ids to the
     * secondary list, and the three yoga ids each have their own list. Every group is copied into
     * a new MuscleGroupWithMuscles with only ids and names, appended, and the adapter is notified
     * once per group.
     */
    private fun fillDataToDatasetForAdapters(muscleCategoryId: Int, muscleCategory: MuscleCategory) {
        if (muscleCategoryId == Constants.StrengthSubCategory.PRIMARY.id || muscleCategoryId == Constants.PilatesSubCategory.PRIMARY.id || muscleCategoryId == Constants.StretchSubCategory.PRIMARY.id) {
            if (muscleCategory.muscleGroups != null && muscleCategory.muscleGroups.size > 0) {
                for (muscleGroup in muscleCategory.muscleGroups) {
                    val muscleGroupWithMuscles = MuscleGroupWithMuscles()
                    muscleGroupWithMuscles.id = muscleGroup.id
                    muscleGroupWithMuscles.name = muscleGroup.name
                    // Each muscle is copied with only its id and name. The list is attached only
                    // when it is non-empty, so a group with no muscles keeps the default value of
                    // MuscleGroupWithMuscles.muscles.
                    val musclesList = RealmList<Muscles>()
                    if (muscleGroup.muscles != null && muscleGroup.muscles.size > 0) {
                        for (muscle in muscleGroup.muscles) {
                            val m = Muscles()
                            m.id = muscle.id
                            m.name = muscle.name
                            musclesList.add(m)
                        }
                    }
                    if (musclesList.size > 0) {
                        muscleGroupWithMuscles.muscles = musclesList
                    }
                    // Appends without clearing first, so the loaded groups are added after
                    // whatever the list already holds.
                    bodyPartDataForPrimaryMuscle!!.add(muscleGroupWithMuscles)
                    bodyPartPrimaryRecyclerAdapter?.notifyDataSetChanged()

                }
            }

        } else if (muscleCategoryId == Constants.StrengthSubCategory.SECONDARY.id || muscleCategoryId == Constants.PilatesSubCategory.SECONDARY.id || muscleCategoryId == Constants.StretchSubCategory.SECONDARY.id) {
            if (muscleCategory.muscleGroups != null && muscleCategory.muscleGroups.size > 0) {
                for (muscleGroup in muscleCategory.muscleGroups) {
                    val muscleGroupWithMuscles = MuscleGroupWithMuscles()
                    muscleGroupWithMuscles.id = muscleGroup.id
                    muscleGroupWithMuscles.name = muscleGroup.name
                    val musclesList = RealmList<Muscles>()
                    if (muscleGroup.muscles != null && muscleGroup.muscles.size > 0) {
                        for (muscle in muscleGroup.muscles) {
                            val m = Muscles()
                            m.id = muscle.id
                            m.name = muscle.name
                            musclesList.add(m)
                        }
                    }
                    if (musclesList.size > 0) {
                        muscleGroupWithMuscles.muscles = musclesList
                    }
                    bodyPartDataForSecondaryMuscle!!.add(muscleGroupWithMuscles)
                    bodyPartSecondaryRecyclerAdapter!!.notifyDataSetChanged()

                }
            }


        } else if (muscleCategoryId == Constants.YogaSubCategory.CONCENTRIC.id) {
            if (muscleCategory.muscleGroups != null && muscleCategory.muscleGroups.size > 0) {
                for (muscleGroup in muscleCategory.muscleGroups) {
                    val muscleGroupWithMuscles = MuscleGroupWithMuscles()

                    muscleGroupWithMuscles.id = muscleGroup.id
                    muscleGroupWithMuscles.name = muscleGroup.name
                    val musclesList = RealmList<Muscles>()
                    if (muscleGroup.muscles != null && muscleGroup.muscles.size > 0) {
                        for (muscle in muscleGroup.muscles) {
                            val m = Muscles()
                            m.id = muscle.id
                            m.name = muscle.name
                            musclesList.add(m)
                        }
                    }
                    if (musclesList.size > 0) {
                        muscleGroupWithMuscles.muscles = musclesList
                    }

                    bodyPartDataForConcentricMuscle!!.add(muscleGroupWithMuscles)
                    bodyPartContricRecyclerAdapter!!.notifyDataSetChanged()

                }
            }
        } else if (muscleCategoryId == Constants.YogaSubCategory.ECCENTRIC.id) {
            if (muscleCategory.muscleGroups != null && muscleCategory.muscleGroups.size > 0) {
                for (muscleGroup in muscleCategory.muscleGroups) {
                    val muscleGroupWithMuscles = MuscleGroupWithMuscles()

                    muscleGroupWithMuscles.id = muscleGroup.id
                    muscleGroupWithMuscles.name = muscleGroup.name
                    val musclesList = RealmList<Muscles>()
                    if (muscleGroup.muscles != null && muscleGroup.muscles.size > 0) {
                        for (muscle in muscleGroup.muscles) {
                            val m = Muscles()
                            m.id = muscle.id
                            m.name = muscle.name
                            musclesList.add(m)
                        }
                    }
                    if (musclesList.size > 0) {
                        muscleGroupWithMuscles.muscles = musclesList
                    }

                    bodyPartDataForEccentricMuscle!!.add(muscleGroupWithMuscles)
                    bodyPartEccentricRecyclerAdapter!!.notifyDataSetChanged()

                }
            }

        } else if (muscleCategoryId == Constants.YogaSubCategory.PASSIVELY_LENGTHENING.id) {
            if (muscleCategory.muscleGroups != null && muscleCategory.muscleGroups.size > 0) {
                for (muscleGroup in muscleCategory.muscleGroups) {
                    val muscleGroupWithMuscles = MuscleGroupWithMuscles()

                    muscleGroupWithMuscles.id = muscleGroup.id
                    muscleGroupWithMuscles.name = muscleGroup.name
                    val musclesList = RealmList<Muscles>()
                    if (muscleGroup.muscles != null && muscleGroup.muscles.size > 0) {
                        for (muscle in muscleGroup.muscles) {
                            val m = Muscles()
                            m.id = muscle.id
                            m.name = muscle.name
                            musclesList.add(m)
                        }
                    }
                    if (musclesList.size > 0) {
                        muscleGroupWithMuscles.muscles = musclesList
                    }

                    bodyPartDataForPassivelyMuscle!!.add(muscleGroupWithMuscles)
                    bodyPartPassivelyRecyclerAdapter!!.notifyDataSetChanged()

                }
            }

        } else {
            // A category id that matches none of the constants is only logged, and its groups are
            // dropped from display.
            Log.e(TAG, "Category does not mapped with someone")
        }
    }

    /**
     * Builds the picker state from the loaded exercise, so that FilterActivity opens with the
     * saved muscles already checked. Only categories that have groups are passed on; unlike the
     * recycler path, there is no check for an id above 0 here.
     */
    private fun getMuscleCategoriesDataForFilters() {
        if (createWorkoutFinalObjectFromApi != null) {
            if (createWorkoutFinalObjectFromApi.muscleCategories != null && createWorkoutFinalObjectFromApi.muscleCategories.size > 0) {
                for (muscleCategory in createWorkoutFinalObjectFromApi.muscleCategories) {
                    if (muscleCategory.muscleGroups != null && muscleCategory.muscleGroups.size > 0) {
                        val muscleCategoryId: Int = muscleCategory.id.toInt()
                        fillDataToDatasetForFilters(muscleCategoryId, muscleCategory)
                    }
                }
            }
        }

    }

    /**
     * Converts one category's muscles into the position and id maps that match its sub-category
     * id. Example: primary group 7 with muscles 12 and 20, the first and third rows of group 7 in
     * Realm, puts 7 -> {0, 2} in the position map and 7 -> {12, 20} in the id map.
     */
    private fun fillDataToDatasetForFilters(muscleCategoryId: Int, muscleCategory: MuscleCategory) {
        if (muscleCategoryId == Constants.StrengthSubCategory.PRIMARY.id || muscleCategoryId == Constants.PilatesSubCategory.PRIMARY.id || muscleCategoryId == Constants.StretchSubCategory.PRIMARY.id) {
            if (muscleCategory.muscleGroups != null && muscleCategory.muscleGroups.size > 0) {
                for (muscleGroup in muscleCategory.muscleGroups) {
                    if (muscleGroup.muscles != null && muscleGroup.muscles.size > 0) {
                        val removingArray = SparseBooleanArrayParcelable()
                        val removingArrayFilterWithId = SparseBooleanArrayParcelable()

                        for (muscle in muscleGroup.muscles) {
                            // The position key comes from the local Realm table. A muscle that is
                            // not found there maps to 0, the same key as the group's first muscle.
                            removingArray.put(getPositionFromRealm(muscleGroup.id.toInt(), muscle.id), true)
                            removingArrayFilterWithId.put(muscle.id, true)

                        }

                        // A group is stored only when it has at least one muscle. put replaces any
                        // earlier entry for the same group id instead of merging with it.
                        if (removingArray.size() > 0) {
                            filtersWithPositionPrimary.put(muscleGroup.id.toInt(), removingArray)
                            filtersWithIdPrimary.put(muscleGroup.id.toInt(), removingArrayFilterWithId)
                        }

                    }
                }
            }

        } else if (muscleCategoryId == Constants.StrengthSubCategory.SECONDARY.id || muscleCategoryId == Constants.PilatesSubCategory.SECONDARY.id || muscleCategoryId == Constants.StretchSubCategory.SECONDARY.id) {
            if (muscleCategory.muscleGroups != null && muscleCategory.muscleGroups.size > 0) {
                for (muscleGroup in muscleCategory.muscleGroups) {
                    if (muscleGroup.muscles != null && muscleGroup.muscles.size > 0) {
                        val removingArray = SparseBooleanArrayParcelable()
                        val removingArrayFilterWithId = SparseBooleanArrayParcelable()
                        for (muscle in muscleGroup.muscles) {
                            removingArray.put(getPositionFromRealm(muscleGroup.id.toInt(), muscle.id), true)
                            removingArrayFilterWithId.put(muscle.id, true)

                        }
                        if (removingArray.size() > 0) {
                            filtersWithPositionSecondary.put(muscleGroup.id.toInt(), removingArray)
                            filtersWithIdSecondary.put(muscleGroup.id.toInt(), removingArrayFilterWithId)
                        }


                    }
                }
            }

        } else if (muscleCategoryId == Constants.YogaSubCategory.CONCENTRIC.id) {
            if (muscleCategory.muscleGroups != null && muscleCategory.muscleGroups.size > 0) {
                for (muscleGroup in muscleCategory.muscleGroups) {
                    if (muscleGroup.muscles != null && muscleGroup.muscles.size > 0) {
                        val removingArray = SparseBooleanArrayParcelable()

                        val removingArrayFilterWithId = SparseBooleanArrayParcelable()
                        for (muscle in muscleGroup.muscles) {
                            // In the three yoga branches the local names are swapped:
                            // removingArrayFilterWithId collects positions and removingArray
                            // collects ids. The maps they end up in still match the primary
                            // branch.
                            removingArrayFilterWithId.put(getPositionFromRealm(muscleGroup.id.toInt(), muscle.id), true)
                            removingArray.put(muscle.id, true)

                        }

                        if (removingArrayFilterWithId.size() > 0) {
                            filtersWithPositionConcentric.put(muscleGroup.id.toInt(), removingArrayFilterWithId)
                            filtersWithIdConcentric.put(muscleGroup.id.toInt(), removingArray)
                        }


                    }
                }
            }


        } else if (muscleCategoryId == Constants.YogaSubCategory.ECCENTRIC.id) {
            if (muscleCategory.muscleGroups != null && muscleCategory.muscleGroups.size > 0) {
                for (muscleGroup in muscleCategory.muscleGroups) {
                    if (muscleGroup.muscles != null && muscleGroup.muscles.size > 0) {
                        val removingArray = SparseBooleanArrayParcelable()

                        val removingArrayFilterWithId = SparseBooleanArrayParcelable()

                        for (muscle in muscleGroup.muscles) {
                            removingArray.put(muscle.id, true)
                            removingArrayFilterWithId.put(getPositionFromRealm(muscleGroup.id.toInt(), muscle.id), true)

                        }

                        if (removingArrayFilterWithId.size() > 0) {
                            filtersWithPositionEccentric.put(muscleGroup.id.toInt(), removingArrayFilterWithId)
                            filtersWithIdEccentric.put(muscleGroup.id.toInt(), removingArray)
                        }


                    }
                }
            }

        } else if (muscleCategoryId == Constants.YogaSubCategory.PASSIVELY_LENGTHENING.id) {
            if (muscleCategory.muscleGroups != null && muscleCategory.muscleGroups.size > 0) {
                for (muscleGroup in muscleCategory.muscleGroups) {
                    if (muscleGroup.muscles != null && muscleGroup.muscles.size > 0) {
                        val removingArray = SparseBooleanArrayParcelable()

                        val removingArrayFilterWithId = SparseBooleanArrayParcelable()
                        for (muscle in muscleGroup.muscles) {
                            removingArrayFilterWithId.put(getPositionFromRealm(muscleGroup.id.toInt(), muscle.id), true)
                            removingArray.put(muscle.id, true)

                        }

                        if (removingArrayFilterWithId.size() > 0) {
                            filtersWithPositionPassively.put(muscleGroup.id.toInt(), removingArrayFilterWithId)
                            filtersWithIdPassively.put(muscleGroup.id.toInt(), removingArray)
                        }

                    }
                }
            }
        } else {
            Log.e(TAG, "Category does not mapped with someone")
        }
    }


    /**
     * Returns the muscle's index among the Realm rows whose bodyPartId equals the group id, in the
     * order the query returns them. Example: rows with ids [12, 15, 20] give 1 for muscle 15. A
     * missing muscle, or an empty group, gives 0.
     */
    private fun getPositionFromRealm(muscleGroupId: Int, muscleId: Int): Int {
        var position = 0

        // The helpers reopen the default instance if the field is closed, so the method works even
        // when it is reached after the instance was closed.
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        val mRealm = realm
        val muscleModel = mRealm.where(Muscles::class.java)
            .equalTo("bodyPartId", muscleGroupId).findAll()
        for (pos in 0..muscleModel.size - 1) {
            if (muscleId == muscleModel[pos].id) {
                position = pos
                break
            }
        }
        return position

    }

    /**
     * Returns the stored name of the muscle that has both this id and this bodyPartId. It returns
     * null when no such row exists or when the name is null or empty, and the callers then send
     * the muscle without a name.
     */
    private fun getNameOfMuscleName(muscleId: Int, muscleGroudId: Int): String? {
        var muscleName: String? = null

        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        val mRealm = realm

        val muscleModel = mRealm.where(Muscles::class.java)
            .equalTo("bodyPartId", muscleGroudId).findAll()
        for (pos in 0..muscleModel.size - 1) {
            // Writes every muscle id of the group to the error log before the real lookup. It has
            // no effect on the result.
            Log.e("muscle id for group id ", (muscleGroudId.toString() + "   " + muscleModel[pos].id.toString()))

        }
        val mMuscle = mRealm.where(Muscles::class.java)
            .equalTo("bodyPartId", muscleGroudId).equalTo("id", muscleId).findFirst()
        if (mMuscle != null) {
            if (mMuscle.name != null && !mMuscle.name.equals("")) {
                muscleName = mMuscle.name
            }
        }
        return muscleName
    }


    //=====================getting data from api========================
    private fun getExerciseDetailApiCall(exerciseIdToBeFetched: Long) {
        // Loads the exercise on the io scheduler and handles the result on the main thread.
        // Success with data fills the name field, the three selections, both muscle displays and
        // the picker maps, in that order. A failed response or a null payload leaves the form as
        // onCreate left it.
        disposableObserver = mApiInterface.exerciseDetails(getAccessToken(), exerciseIdToBeFetched)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<BaseResponse<ExerciseDetailResponse>>() {
                override fun onNext(exerciseDetailresponse: BaseResponse<ExerciseDetailResponse>) {
                    if (exerciseDetailresponse.isSuccess && exerciseDetailresponse.data != null) {

                        // Must be assigned before the set and fill helpers below, because every
                        // one of them reads from this field.
                        createWorkoutFinalObjectFromApi = exerciseDetailresponse.data

                        editNameOfExercise.setText(exerciseDetailresponse.data.name.toString())

                        // fill category, equipment and difficulty for the dialog boxes
                        setCategoryData()
                        setEqipmentData()
                        setDifficultyData()

                        getMuscleCategoriesDataForRecycler()//fill data for adapter

                        getMuscleCategoriesDataForFilters()

                    }
                }

                // Hides the loading bar and shows no message. The form stays with the defaults
                // that onCreate set.
                override fun onError(e: Throwable) {
                    iv_loading.visibility = View.GONE

                }

                override fun onComplete() {
                }
            })
    }


    /**
     * Offline path. It looks up a previously stored exercise by id in Realm, and only a found,
     * valid record fills the form and raises isSaved.
     */
    private fun getSavedData(exerciseIdToBeFetched: Long) {
        // This runs inside onCreate before realm is first assigned, so the lateinit check avoids
        // an access exception before the instance exists.
        if (!::realm.isInitialized || realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        val mExerciseDetailResponse = realm.where(ExerciseDetailResponse::class.java).equalTo("id", exerciseIdToBeFetched).findFirst()
        if (mExerciseDetailResponse != null && mExerciseDetailResponse.isValid) {
            setData(mExerciseDetailResponse)
            iv_loading.visibility = View.GONE
            isSaved = true
        }
    }

    /**
     * Fills both the editable form and several read-only text views from the stored record. It
     * then rebuilds the muscle displays and picker maps the same way the API path does.
     */
    private fun setData(mExerciseDetailResponse: ExerciseDetailResponse) {
        createWorkoutFinalObjectFromApi = mExerciseDetailResponse
        if (mExerciseDetailResponse.name != null) {
            // The header shows the exercise name instead of the edit header text set in onCreate,
            // but only when a name is stored.
            title.text = mExerciseDetailResponse.name
            editNameOfExercise.setText(mExerciseDetailResponse.name)
        }
        if (mExerciseDetailResponse.description != null) {
            var mTv = findViewById<TextView>(R.id.description)
            mTv.setText(mExerciseDetailResponse.description)
        }
        if (mExerciseDetailResponse.category != null && mExerciseDetailResponse.category.name != null) {
            var mTv = findViewById<TextView>(R.id.category_type)
            mTv.setText(mExerciseDetailResponse.category.name)
        }
        if (mExerciseDetailResponse.difficulty != null && mExerciseDetailResponse.difficulty.name != null) {
            var mTv = findViewById<TextView>(R.id.difficulty_type)
            mTv.setText(mExerciseDetailResponse.difficulty.name)
        }
        if (mExerciseDetailResponse.equipment != null && mExerciseDetailResponse.equipment.name != null) {
            var mTv = findViewById<TextView>(R.id.equipment_type)
            mTv.setText(mExerciseDetailResponse.equipment.name)
        }
        if (mExerciseDetailResponse.muscleGroups != null) {
            val sb = StringBuilder()
            // Joins the group names one per line with a trailing newline. Example: groups "Back"
            // and "Legs" give "Back\nLegs\n".
            for (position in 0..mExerciseDetailResponse.muscleGroups.size - 1) {
                sb.append(mExerciseDetailResponse.muscleGroups[position].name).append("\n")

            }
            var mTv = findViewById<TextView>(R.id.musclegroup_type)
            mTv.setText(sb.toString())
        }
        // Both fill steps run only when there is at least one muscle category. An empty list
        // leaves the recyclers and picker maps untouched.
        if (mExerciseDetailResponse.muscleCategories != null && !mExerciseDetailResponse.muscleCategories.isEmpty()) {

            getMuscleCategoriesDataForRecycler()//fill data for adapter

            getMuscleCategoriesDataForFilters()

        }
    }




    /**
     * Asks for confirmation before leaving, with a different message for edit mode and create
     * mode. Yes finishes without setting a result, and No only dismisses the dialog.
     */
    private fun initiateAlertBox() {
        if (editExercise) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.cancel_edit_exercise)
                    .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            finish()
                        }
                    })
                    .setNegativeButton(android.R.string.no, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            builder.create()
            builder.show()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.cancel_create_exercise)
                    .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            finish()
                        }
                    })
                    .setNegativeButton(android.R.string.no, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            builder.create()
            builder.show()
        }


    }


    /**
     * Binds every view and attaches all listeners and adapters. onCreate calls it before any
     * loader, because the loaders write into these views and notify these adapters.
     */
    private fun initializeXML() {
        primaryMuscleRecycler = findViewById<View>(R.id.primaryMuscleRecycler) as RecyclerView
        secondaryMuscleRecycler = findViewById<View>(R.id.secondaryMuscleRecycler) as RecyclerView
        concentricMuscleRecycler = findViewById<View>(R.id.concentricMuscleRecycler) as RecyclerView
        eccentricMuscleRecycler = findViewById<View>(R.id.eccentricMuscleRecycler) as RecyclerView

        // The whole row opens the category dialog only when a category is already marked. With an
        // empty category table there is nothing to show, so taps do nothing.
        val categoryLayout = findViewById<LinearLayout>(R.id.linearCategory)
        categoryLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (sparseBooleanCategoryArray.size() > 0) {
                    MasterListDialogFragment.newInstance(2, Constants.CATEGORY, false, sparseBooleanCategoryArray)
                            .show(supportFragmentManager, "createExercise")
                }
            }

        })

        passivelyLengtheningMuscleRecycler = findViewById<View>(R.id.passivelyLengtheningMuscleRecycler) as RecyclerView
        title = findViewById<View>(R.id.title) as TextView
        btn_close = findViewById<View>(R.id.btn_close) as ImageView
        btn_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initiateAlertBox()
            }
        })
        // Every recycler uses its own two-column vertical staggered grid, and the three yoga
        // managers also turn off item prefetch.
        mLayoutManagerPrimary = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mLayoutManagerSecondary = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mLayoutManagerConcentric = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mLayoutManagerConcentric.setItemPrefetchEnabled(false)
        mLayoutManagerEccentric = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mLayoutManagerEccentric.setItemPrefetchEnabled(false)
        mLayoutManagerPassively = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mLayoutManagerPassively.setItemPrefetchEnabled(false)
        //initialise adapters=========================
        bodyPartPrimaryRecyclerAdapter = BodyPartRecyclerAdapter(this, bodyPartDataForPrimaryMuscle, "#b82526")
        bodyPartSecondaryRecyclerAdapter = BodyPartRecyclerAdapter(this, bodyPartDataForSecondaryMuscle, "#199d7a")
        bodyPartContricRecyclerAdapter = BodyPartRecyclerAdapter(this, bodyPartDataForConcentricMuscle, "#b82526")
        bodyPartEccentricRecyclerAdapter = BodyPartRecyclerAdapter(this, bodyPartDataForEccentricMuscle, "#199d7a")
        bodyPartPassivelyRecyclerAdapter = BodyPartRecyclerAdapter(this, bodyPartDataForPassivelyMuscle, "#5ebaa2")

        iv_loading = findViewById<View>(R.id.iv_loading) as ProgressBar
        // The loading bar starts hidden and becomes visible only while a create or edit request is
        // running.
        iv_loading.visibility = View.GONE
        primaryMuscleRecycler.layoutManager = mLayoutManagerPrimary
        primaryMuscleRecycler.adapter = bodyPartPrimaryRecyclerAdapter
        primaryMuscleRecycler.isFocusable = false
        passivelyLengtheningMuscleRecycler.layoutManager = mLayoutManagerPassively
        passivelyLengtheningMuscleRecycler.adapter = bodyPartPassivelyRecyclerAdapter
        passivelyLengtheningMuscleRecycler.isFocusable = false
        secondaryMuscleRecycler.layoutManager = mLayoutManagerSecondary
        secondaryMuscleRecycler.adapter = bodyPartSecondaryRecyclerAdapter
        secondaryMuscleRecycler.isFocusable = false
        concentricMuscleRecycler.layoutManager = mLayoutManagerConcentric
        concentricMuscleRecycler.adapter = bodyPartContricRecyclerAdapter
        concentricMuscleRecycler.isFocusable = false
        eccentricMuscleRecycler.layoutManager = mLayoutManagerEccentric
        eccentricMuscleRecycler.adapter = bodyPartEccentricRecyclerAdapter
        eccentricMuscleRecycler.isFocusable = false


        // The category text opens the dialog on every tap, unlike the surrounding row, which
        // checks for a marked entry first.
        editStrength = findViewById<View>(R.id.editStrength) as TextView
        editStrength.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MasterListDialogFragment.newInstance(2, Constants.CATEGORY, false, sparseBooleanCategoryArray)
                        .show(supportFragmentManager, "createExercise")
            }

        })
        linearYoga = findViewById<View>(R.id.linearYoga) as LinearLayout
        linearNonYoga = findViewById<View>(R.id.linearNonYoga) as LinearLayout
        editNameOfExercise = findViewById<View>(R.id.editNameOfExercise) as EditText
        editEquipment = findViewById<View>(R.id.editEquipment) as TextView
        editDifficulty = findViewById<View>(R.id.editDifficulty) as TextView
        editDifficulty.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MasterListDialogFragment.newInstance(2, Constants.DIFFICULTY, false, sparseBooleanDifficultyArray)
                        .show(supportFragmentManager, "createExercise")
            }

        })
        buttonPrimaryMuscle = findViewById<View>(R.id.buttonPrimaryMuscle) as Button
        buttonCreateExercise = findViewById<View>(R.id.buttonCreateExercise) as Button


        buttonSecondaryMuscle = findViewById<View>(R.id.buttonSecondaryMuscle) as Button
        // Submit handler. It validates the form, rebuilds muscleCategoryList from the id maps of
        // the active category, fills a CreateExerciseRequest, and sends it as an edit or a create.
        // Nothing is sent unless at least one muscle category came out non-empty.
        buttonCreateExercise.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // call the method to create exercise
                if (validateBottomMenuMandatoryFields()) {
                    val createWorkoutFinalObjectToApi = CreateExerciseRequest()
                    // Cleared first so that a second tap after a failed request does not send the
                    // earlier categories twice.
                    muscleCategoryList.clear()
                    // Category id 4 sends the concentric, eccentric and passively lengthening
                    // lists. Ids 1, 2 and 3 send primary and secondary under their own
                    // sub-category ids. Any other id adds nothing, so the submit stops at the
                    // empty check with the select-one-muscle message.
                    if (categoryObjectFinalToApi != null && categoryObjectFinalToApi?.id == 4) {
                        processConcentricMuscleData()
                        processEccentricMuscleData()
                        processPassivelyLengtheningMuscleData()
                    } else if (categoryObjectFinalToApi!!.id == 1) {        // for primary and secondary
                        processThePrimaryMuscleData(Constants.StrengthSubCategory.PRIMARY.id.toLong())
                        processTheSecondaryMuscleData(Constants.StrengthSubCategory.SECONDARY.id.toLong())
                    } else if (categoryObjectFinalToApi!!.id == 2) {
                        processThePrimaryMuscleData(Constants.PilatesSubCategory.PRIMARY.id.toLong())
                        processTheSecondaryMuscleData(Constants.PilatesSubCategory.SECONDARY.id.toLong())
                    } else if (categoryObjectFinalToApi!!.id == 3) {
                        processThePrimaryMuscleData(Constants.StretchSubCategory.PRIMARY.id.toLong())
                        processTheSecondaryMuscleData(Constants.StretchSubCategory.SECONDARY.id.toLong())
                    }
                    if (editExercise) {
                        createWorkoutFinalObjectToApi.id = exerciseId
                    }
                    createWorkoutFinalObjectToApi.languageId = languageId
                    createWorkoutFinalObjectToApi.name = editNameOfExercise.text.toString()
                    createWorkoutFinalObjectToApi.muscleCategories = muscleCategoryList
                    createWorkoutFinalObjectToApi.category = categoryObjectFinalToApi
                    createWorkoutFinalObjectToApi.equipment = equipmentObjectFinalToApi
                    createWorkoutFinalObjectToApi.difficulty = difficultyObjectFinalToApi



                    // The muscle check comes after the other fields are validated. Example: with a
                    // name, all three selections and no muscles picked, the list stays empty and
                    // the red snackbar is shown.
                    if (createWorkoutFinalObjectToApi.muscleCategories.size > 0) {

                        iv_loading.visibility = View.VISIBLE
                        if (editExercise) {
                            // The button is disabled before the request goes out, so a second tap
                            // cannot start another request while one is running. The error and
                            // failure callbacks turn it back on.
                            buttonCreateExercise.setEnabled(false)
                            createWorkoutFinalObjectToApi.id = exerciseId

                            // call the api to update the exercise
                            editExerciseApiCall(createWorkoutFinalObjectToApi)
                        } else {

                            buttonCreateExercise.setEnabled(false)
                            createExerciseApiCall(createWorkoutFinalObjectToApi)
                        }
                    } else {
                        CommonUtils.showSnackBar(
                                this@CreateExercise, getString(R.string.snack_select_one_muscle), resources.getColor(R.color.red), resources.getColor(R.color.white))

                    }



                }


            }
        })
        // Each muscle button opens FilterActivity with its own pair of maps and a sub-category
        // type from 1 to 5. It uses its own request code, so the returned maps overwrite only that
        // pair.
        val buttonConcentric = findViewById<View>(R.id.buttonConcentric) as Button
        buttonConcentric.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@CreateExercise, FilterActivity::class.java)
                intent.putExtra("filter_group_with_position", filtersWithPositionConcentric)
                intent.putExtra("filter_group_with_id", filtersWithIdConcentric)
                intent.putExtra("filter_radio", "")
                intent.putExtra("sub_category_type", 3)
                intent.action = IntentActions.ACTION_FILTERS_FOR_MUSCLES
                startActivityForResult(intent, REQUEST_CODE_FILTER_CONCENTRIC)
            }

        })
        val buttonEccentric = findViewById<View>(R.id.buttonEccentric) as Button
        buttonEccentric.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@CreateExercise, FilterActivity::class.java)
                intent.putExtra("filter_group_with_position", filtersWithPositionEccentric)
                intent.putExtra("filter_group_with_id", filtersWithIdEccentric)
                intent.putExtra("filter_radio", "")
                intent.putExtra("sub_category_type", 4)
                intent.action = IntentActions.ACTION_FILTERS_FOR_MUSCLES
                startActivityForResult(intent, REQUEST_CODE_FILTER_ECCENTRIC)
            }

        })
        val buttonPassivelyLengthening = findViewById<View>(R.id.buttonPassivelyLengthening) as Button
        buttonPassivelyLengthening.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@CreateExercise, FilterActivity::class.java)
                intent.putExtra("filter_group_with_position", filtersWithPositionPassively)
                intent.putExtra("filter_group_with_id", filtersWithIdPassively)
                intent.putExtra("filter_radio", "")
                intent.putExtra("sub_category_type", 5)
                intent.action = IntentActions.ACTION_FILTERS_FOR_MUSCLES
                startActivityForResult(intent, REQUEST_CODE_FILTER_PASSIVELY)
            }

        })
        buttonPrimaryMuscle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@CreateExercise, FilterActivity::class.java)
                intent.putExtra("filter_group_with_position", filtersWithPositionPrimary)
                intent.putExtra("filter_group_with_id", filtersWithIdPrimary)
                intent.putExtra("filter_radio", "")
                intent.putExtra("sub_category_type", 1)
                intent.action = IntentActions.ACTION_FILTERS_FOR_MUSCLES
                startActivityForResult(intent, REQUEST_CODE_FILTER_PRIMARY)
            }

        })
        buttonSecondaryMuscle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@CreateExercise, FilterActivity::class.java)
                intent.putExtra("filter_group_with_position", filtersWithPositionSecondary)
                intent.putExtra("filter_group_with_id", filtersWithIdSecondary)
                intent.putExtra("filter_radio", "")
                intent.putExtra("sub_category_type", 2)
                intent.action = IntentActions.ACTION_FILTERS_FOR_MUSCLES
                startActivityForResult(intent, REQUEST_CODE_FILTER_SECONDARY)
            }

        })
        // The equipment dialog opens on every tap and marks the current choice from
        // sparseBooleanEquipmentArray.
        editEquipment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MasterListDialogFragment.newInstance(2, Constants.EQUIPMENT, false, sparseBooleanEquipmentArray)
                        .show(supportFragmentManager, "createExercise")

            }
        })

    }


    //=========================================For api call to Create Exercise

    private fun createExerciseApiCall(createWorkoutFinalObjectToApi: CreateExerciseRequest) {
        // Posts a new exercise. On success with data it shows the server message, starts the
        // fetch-and-save service with the new id and selectedPosition, returns RESULT_OK and
        // finishes. A failed response re-enables the button and shows the message in red.
        disposableObserver = mApiInterface.createExercise(getAccessToken(), createWorkoutFinalObjectToApi)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<BaseResponse<ExerciseDetailResponse>>() {
                override fun onNext(result: BaseResponse<ExerciseDetailResponse>) {

                    if (result.isSuccess) {
                        iv_loading.visibility = View.GONE

                        // When the server reports success without data, only the loading bar is
                        // hidden. The activity stays open and the button stays disabled.
                        if (result.data != null) {

                            CommonUtils.showSnackBar(
                                    this@CreateExercise, result.message, resources.getColor(R.color.green), resources.getColor(R.color.white))
                            FetchAndSaveExerciseService.fetchAndSaveExercise(this@CreateExercise, result.data.id, selectedPosition)                   // call the fetch and save service
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    } else {

                        buttonCreateExercise.setEnabled(true)
                        CommonUtils.showSnackBar(
                                this@CreateExercise, result.message, resources.getColor(R.color.red), resources.getColor(R.color.white))
                    }
                }

                // Transport or parsing errors re-enable the button and hide the loading bar
                // without showing a message.
                override fun onError(e: Throwable) {
                    iv_loading.visibility = View.GONE
                    buttonCreateExercise.setEnabled(true)
                }

                override fun onComplete() {
                }
            })

    }


    //=========================================For api call to Edit Exercise

    private fun editExerciseApiCall(createWorkoutFinalObjectToApi: CreateExerciseRequest) {
        // Same request flow as createExerciseApiCall but through the edit endpoint. On success it
        // starts the fetch-and-save service and shows the message, but neither sets a result nor
        // finishes here.
        disposableObserver = mApiInterface.editExercise(getAccessToken(), createWorkoutFinalObjectToApi)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<BaseResponse<ExerciseDetailResponse>>() {
                override fun onNext(result: BaseResponse<ExerciseDetailResponse>) {

                    if (result.isSuccess) {
                        iv_loading.visibility = View.GONE
                        if (result.data != null) {
                            CommonUtils.showSnackBar(
                                    this@CreateExercise, result.message, resources.getColor(R.color.green), resources.getColor(R.color.white))
                            iv_loading.visibility = View.GONE
                            FetchAndSaveExerciseService.fetchAndSaveExercise(this@CreateExercise, result.data.id, selectedPosition)                   // call the fetch and save service

                        }
                    } else {
                        buttonCreateExercise.setEnabled(true)
                        CommonUtils.showSnackBar(
                                this@CreateExercise, result.message, resources.getColor(R.color.red), resources.getColor(R.color.white))
                    }
                }

                // Same recovery as the create path: the loading bar is hidden and the button is
                // enabled again.
                override fun onError(e: Throwable) {
                    iv_loading.visibility = View.GONE
                    buttonCreateExercise.setEnabled(true)

                }

                override fun onComplete() {
                }
            })

    }

    /**
     * Checks the name, category, equipment and difficulty in that order and shows the snackbar for
     * the first one that fails only. Example: with a blank name and no equipment, only the name
     * message appears. A name made only of spaces has a length above 0 and passes.
     */
    private fun validateBottomMenuMandatoryFields(): Boolean {
        if (editNameOfExercise.text == null || editNameOfExercise.text.length <= 0) {

            CommonUtils.showSnackBar(this@CreateExercise, getString(R.string.snack_fill_exercise), resources.getColor(R.color.red), resources.getColor(R.color.white))
            return false
        } else if (categoryObjectFinalToApi == null) {
            CommonUtils.showSnackBar(this@CreateExercise, getString(R.string.snack_fill_category), resources.getColor(R.color.red), resources.getColor(R.color.white))
            return false
        } else if (equipmentObjectFinalToApi == null) {
            CommonUtils.showSnackBar(this@CreateExercise, getString(R.string.snack_fill_equipment), resources.getColor(R.color.red), resources.getColor(R.color.white))
            return false
        } else if (difficultyObjectFinalToApi == null) {
            CommonUtils.showSnackBar(this@CreateExercise, getString(R.string.snack_fill_difficulty), resources.getColor(R.color.red), resources.getColor(R.color.white))
            return false
        } else {
            return true
        }

    }

    /**
     * Turns the id map returned by FilterActivity into display rows for one recycler. It walks
     * every MuscleGroup in Realm order and keeps only the groups that have at least one true
     * muscle, each with its name looked up in Realm. It returns null when no group qualifies, and
     * the caller then empties the list.
     */
    private fun processFilterMuscleData(processFilterMuscleDataFromFilter: HashMap<Int, SparseBooleanArrayParcelable>): List<MuscleGroupWithMuscles>? {
        // Empties the request list as a side effect. The submit handler clears and rebuilds that
        // list anyway before it builds a request.
        muscleCategoryList.clear()
        val muscleCategory = MuscleCategory()
        var muscleGroupWithMusclesList: List<MuscleGroupWithMuscles>? = null
        muscleCategory.id = 1
        val muscleGroupWithMusclesRealmList = RealmList<MuscleGroupWithMuscles>()

        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        val mRealm = realm
        val muscleGroupList = mRealm.where(MuscleGroup::class.java).findAll()
        if (muscleGroupList != null && muscleGroupList.size > 0) {
            for (i in 0..muscleGroupList.size - 1) {
                // The Realm group id is the key. Groups present in the map but missing from Realm
                // are never visited, so they drop out of the result.
                if (processFilterMuscleDataFromFilter.get(muscleGroupList.get(i).getId()) != null) {
                    val musclesModeltoInsert = processFilterMuscleDataFromFilter.get(muscleGroupList.get(i).getId())!!
                    val muscleGroupModelToInsert = MuscleGroupWithMuscles()
                    muscleGroupModelToInsert.setId(muscleGroupList.get(i).getId().toLong())
                    muscleGroupModelToInsert.setName(muscleGroupList.get(i).getName())
                    val muscleListToInsert = RealmList<Muscles>()
                    if (musclesModeltoInsert.size() > 0) {
                        for (j in 0..musclesModeltoInsert.size() - 1) {
                            var muscleModelToInsert: Muscles? = null

                            // Only keys whose value is true become muscles, because FilterActivity
                            // may return a false entry for a muscle that was unchecked.
                            if (musclesModeltoInsert.get(musclesModeltoInsert.keyAt(j))) {
                                muscleModelToInsert = Muscles()
                                muscleModelToInsert.setId(musclesModeltoInsert.keyAt(j))
                                // A muscle whose name is not found in Realm is still added, with
                                // only its id set.
                                val nameOfMscle = getNameOfMuscleName(musclesModeltoInsert.keyAt(j), muscleGroupList.get(i).getId())
                                if (nameOfMscle != null) {
                                    muscleModelToInsert.setName(nameOfMscle)
                                } else {
                                    Log.e(TAG, "muscle not found in realm db")
                                }


                            }

                            if (muscleModelToInsert != null) {
                                muscleListToInsert.add(muscleModelToInsert)

                            }
                        }


                        // A group is added only when at least one muscle was true. Example: group
                        // 7 -> {12: false} is left out completely.
                        if (muscleListToInsert.size > 0) {
                            muscleGroupModelToInsert.setMuscles(muscleListToInsert)
                            muscleGroupWithMusclesRealmList.add(muscleGroupModelToInsert)
                        }

                    }
                }
            }

            if (muscleGroupWithMusclesRealmList.size > 0) {

                muscleGroupWithMusclesList = muscleGroupWithMusclesRealmList
            }
        }
        return muscleGroupWithMusclesList

    }

    /**
     * Builds the primary MuscleCategory for the request under the given sub-category id. It uses
     * the same walk as processFilterMuscleData but reads filtersWithIdPrimary, and it appends to
     * muscleCategoryList only when some group has a true muscle.
     */
    private fun processThePrimaryMuscleData(subCategoryId: Long) {
        val muscleCategory = MuscleCategory()
        muscleCategory.id = subCategoryId
        val muscleGroupWithMusclesRealmList = RealmList<MuscleGroupWithMuscles>()

        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        val mRealm = realm
        val muscleGroupList = mRealm.where(MuscleGroup::class.java).findAll()
        if (muscleGroupList != null && muscleGroupList.size > 0) {
            for (i in 0..muscleGroupList.size - 1) {
                if (filtersWithIdPrimary.get(muscleGroupList.get(i).getId()) != null) {
                    val musclesModeltoInsert = filtersWithIdPrimary.get(muscleGroupList.get(i).getId())!!
                    val muscleGroupModelToInsert = MuscleGroupWithMuscles()
                    muscleGroupModelToInsert.setId(muscleGroupList.get(i).getId().toLong())
                    muscleGroupModelToInsert.setName(muscleGroupList.get(i).getName())
                    val muscleListToInsert = RealmList<Muscles>()

                    if (musclesModeltoInsert.size() > 0) {

                        for (j in 0..musclesModeltoInsert.size() - 1) {
                            var muscleModelToInsert: Muscles? = null

                            if (musclesModeltoInsert.get(musclesModeltoInsert.keyAt(j))) {
                                muscleModelToInsert = Muscles()
                                muscleModelToInsert.setId(musclesModeltoInsert.keyAt(j))
                                val nameOfMscle = getNameOfMuscleName(musclesModeltoInsert.keyAt(j), muscleGroupList.get(i).getId())
                                if (nameOfMscle != null) {
                                    muscleModelToInsert.setName(nameOfMscle)
                                } else {
                                    Log.e(TAG, "muscle not found in realm db")
                                }


                            }

                            if (muscleModelToInsert != null) {
                                muscleListToInsert.add(muscleModelToInsert)

                            }
                        }


                        if (muscleListToInsert.size > 0) {
                            muscleGroupModelToInsert.setMuscles(muscleListToInsert)
                            muscleGroupWithMusclesRealmList.add(muscleGroupModelToInsert)
                        }

                    }
                }
            }


            // An empty selection adds nothing, so the submit handler's size check sees zero
            // categories when nothing was picked.
            if (muscleGroupWithMusclesRealmList.size > 0) {
                muscleCategory.setMuscleGroups(muscleGroupWithMusclesRealmList)
                muscleCategoryList.add(muscleCategory)
            }
        }

    }

    /**
     * Same as the primary builder, but it reads filtersWithIdSecondary and tags the category with
     * the secondary sub-category id passed in.
     */
    private fun processTheSecondaryMuscleData(subCategoryId: Long) {
        val muscleCategory = MuscleCategory()
        muscleCategory.id = subCategoryId
        val muscleGroupWithMusclesRealmList = RealmList<MuscleGroupWithMuscles>()

        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        val mRealm = realm
        val muscleGroupList = mRealm.where(MuscleGroup::class.java).findAll()
        if (muscleGroupList != null && muscleGroupList.size > 0) {
            for (i in 0..muscleGroupList.size - 1) {
                if (filtersWithIdSecondary.get(muscleGroupList.get(i).getId()) != null) {
                    val musclesModeltoInsert = filtersWithIdSecondary.get(muscleGroupList.get(i).getId())!!
                    val muscleGroupModelToInsert = MuscleGroupWithMuscles()
                    muscleGroupModelToInsert.setId(muscleGroupList.get(i).getId().toLong())
                    muscleGroupModelToInsert.setName(muscleGroupList.get(i).getName())
                    val muscleListToInsert = RealmList<Muscles>()

                    if (musclesModeltoInsert.size() > 0) {
                        for (j in 0..musclesModeltoInsert.size() - 1) {
                            var muscleModelToInsert: Muscles? = null

                            if (musclesModeltoInsert.get(musclesModeltoInsert.keyAt(j))) {
                                muscleModelToInsert = Muscles()
                                muscleModelToInsert.setId(musclesModeltoInsert.keyAt(j))

                                val nameOfMscle = getNameOfMuscleName(musclesModeltoInsert.keyAt(j), muscleGroupList.get(i).getId())
                                if (nameOfMscle != null) {
                                    muscleModelToInsert.setName(nameOfMscle)
                                } else {
                                    Log.e(TAG, "muscle not found in realm db")
                                }


                            }

                            if (muscleModelToInsert != null) {
                                muscleListToInsert.add(muscleModelToInsert)

                            }
                        }


                        if (muscleListToInsert.size > 0) {
                            muscleGroupModelToInsert.setMuscles(muscleListToInsert)
                            muscleGroupWithMusclesRealmList.add(muscleGroupModelToInsert)
                        }

                    }
                }
            }


            if (muscleGroupWithMusclesRealmList.size > 0) {
                muscleCategory.setMuscleGroups(muscleGroupWithMusclesRealmList)
                muscleCategoryList.add(muscleCategory)
            }
        }

    }


    /**
     * Yoga builder with a fixed id. It reads filtersWithIdConcentric and appends a CONCENTRIC
     * category only when some group has a true muscle.
     */
    private fun processConcentricMuscleData() {
        val muscleCategory = MuscleCategory()
        muscleCategory.id = Constants.YogaSubCategory.CONCENTRIC.id.toLong()
        val muscleGroupWithMusclesRealmList = RealmList<MuscleGroupWithMuscles>()

        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        val mRealm = realm
        val muscleGroupList = mRealm.where(MuscleGroup::class.java).findAll()
        if (muscleGroupList != null && muscleGroupList.size > 0) {
            for (i in 0..muscleGroupList.size - 1) {
                if (filtersWithIdConcentric.get(muscleGroupList.get(i).getId()) != null) {
                    val musclesModeltoInsert = filtersWithIdConcentric.get(muscleGroupList.get(i).getId())!!
                    val muscleGroupModelToInsert = MuscleGroupWithMuscles()
                    muscleGroupModelToInsert.setId(muscleGroupList.get(i).getId().toLong())
                    muscleGroupModelToInsert.setName(muscleGroupList.get(i).getName())
                    val muscleListToInsert = RealmList<Muscles>()

                    if (musclesModeltoInsert.size() > 0) {
                        for (j in 0..musclesModeltoInsert.size() - 1) {
                            var muscleModelToInsert: Muscles? = null

                            if (musclesModeltoInsert.get(musclesModeltoInsert.keyAt(j))) {
                                muscleModelToInsert = Muscles()
                                muscleModelToInsert.setId(musclesModeltoInsert.keyAt(j))
                                val nameOfMscle = getNameOfMuscleName(musclesModeltoInsert.keyAt(j), muscleGroupList.get(i).getId())

                                if (nameOfMscle != null) {
                                    muscleModelToInsert.setName(nameOfMscle)
                                } else {
                                    Log.e(TAG, "muscle not found in realm db")
                                }


                            }

                            if (muscleModelToInsert != null) {
                                muscleListToInsert.add(muscleModelToInsert)

                            }
                        }


                        if (muscleListToInsert.size > 0) {
                            muscleGroupModelToInsert.setMuscles(muscleListToInsert)
                            muscleGroupWithMusclesRealmList.add(muscleGroupModelToInsert)
                        }

                    }
                }
            }


            if (muscleGroupWithMusclesRealmList.size > 0) {
                muscleCategory.setMuscleGroups(muscleGroupWithMusclesRealmList)
                muscleCategoryList.add(muscleCategory)
            }
        }

    }

    /**
     * Same as the concentric builder, using filtersWithIdEccentric and the ECCENTRIC id.
     */
    private fun processEccentricMuscleData() {
        val muscleCategory = MuscleCategory()
        muscleCategory.id = Constants.YogaSubCategory.ECCENTRIC.id.toLong()
        val muscleGroupWithMusclesRealmList = RealmList<MuscleGroupWithMuscles>()

        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        val mRealm = realm
        val muscleGroupList = mRealm.where(MuscleGroup::class.java).findAll()

        if (muscleGroupList != null && muscleGroupList.size > 0) {
            for (i in 0..muscleGroupList.size - 1) {
                if (filtersWithIdEccentric.get(muscleGroupList.get(i).getId()) != null) {
                    val musclesModeltoInsert = filtersWithIdEccentric.get(muscleGroupList.get(i).getId())!!
                    val muscleGroupModelToInsert = MuscleGroupWithMuscles()
                    muscleGroupModelToInsert.setId(muscleGroupList.get(i).getId().toLong())
                    muscleGroupModelToInsert.setName(muscleGroupList.get(i).getName())
                    val muscleListToInsert = RealmList<Muscles>()

                    if (musclesModeltoInsert.size() > 0) {

                        for (j in 0..musclesModeltoInsert.size() - 1) {
                            var muscleModelToInsert: Muscles? = null

                            if (musclesModeltoInsert.get(musclesModeltoInsert.keyAt(j))) {
                                muscleModelToInsert = Muscles()
                                muscleModelToInsert.setId(musclesModeltoInsert.keyAt(j))

                                val nameOfMscle = getNameOfMuscleName(musclesModeltoInsert.keyAt(j), muscleGroupList.get(i).getId())

                                if (nameOfMscle != null) {
                                    muscleModelToInsert.setName(nameOfMscle)
                                } else {
                                    Log.e(TAG, "muscle not found in realm db")
                                }

                            }

                            if (muscleModelToInsert != null) {
                                muscleListToInsert.add(muscleModelToInsert)

                            }
                        }


                        if (muscleListToInsert.size > 0) {
                            muscleGroupModelToInsert.setMuscles(muscleListToInsert)
                            muscleGroupWithMusclesRealmList.add(muscleGroupModelToInsert)
                        }

                    }
                }
            }


            if (muscleGroupWithMusclesRealmList.size > 0) {
                muscleCategory.setMuscleGroups(muscleGroupWithMusclesRealmList)
                muscleCategoryList.add(muscleCategory)
            }
        }

    }


    /**
     * Same as the concentric builder, using filtersWithIdPassively and the PASSIVELY_LENGTHENING
     * id.
     */
    private fun processPassivelyLengtheningMuscleData() {
        val muscleCategory = MuscleCategory()
        muscleCategory.id = Constants.YogaSubCategory.PASSIVELY_LENGTHENING.id.toLong()
        val muscleGroupWithMusclesRealmList = RealmList<MuscleGroupWithMuscles>()

        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        val mRealm = realm
        val muscleGroupList = mRealm.where(MuscleGroup::class.java).findAll()
        if (muscleGroupList != null && muscleGroupList.size > 0) {
            for (i in 0..muscleGroupList.size - 1) {
                if (filtersWithIdPassively.get(muscleGroupList.get(i).getId()) != null) {
                    val musclesModeltoInsert = filtersWithIdPassively.get(muscleGroupList.get(i).getId())!!
                    val muscleGroupModelToInsert = MuscleGroupWithMuscles()
                    muscleGroupModelToInsert.setId(muscleGroupList.get(i).getId().toLong())
                    muscleGroupModelToInsert.setName(muscleGroupList.get(i).getName())
                    val muscleListToInsert = RealmList<Muscles>()

                    if (musclesModeltoInsert.size() > 0) {
                        for (j in 0..musclesModeltoInsert.size() - 1) {
                            var muscleModelToInsert: Muscles? = null

                            if (musclesModeltoInsert.get(musclesModeltoInsert.keyAt(j))) {
                                muscleModelToInsert = Muscles()
                                muscleModelToInsert.setId(musclesModeltoInsert.keyAt(j))

                                val nameOfMscle = getNameOfMuscleName(musclesModeltoInsert.keyAt(j), muscleGroupList.get(i).getId())
                                if (nameOfMscle != null) {
                                    muscleModelToInsert.setName(nameOfMscle)
                                } else {
                                    Log.e(TAG, "muscle not found in realm db")
                                }


                            }

                            if (muscleModelToInsert != null) {
                                muscleListToInsert.add(muscleModelToInsert)

                            }
                        }


                        if (muscleListToInsert.size > 0) {
                            muscleGroupModelToInsert.setMuscles(muscleListToInsert)
                            muscleGroupWithMusclesRealmList.add(muscleGroupModelToInsert)
                        }

                    }
                }
            }


            if (muscleGroupWithMusclesRealmList.size > 0) {
                muscleCategory.setMuscleGroups(muscleGroupWithMusclesRealmList)
                muscleCategoryList.add(muscleCategory)
            }
        }

    }

    /**
     * Dispatches a dialog tap by the row's runtime type. A row of any other Filterable type is
     * ignored.
     */
    override fun onFilterableClicked(pos: Int, filter: Filterable?, isChecked: Boolean) {
        if (filter is Category) {
            manageCategorySparseArray(pos, filter, isChecked)
        } else if (filter is Eqipment) {
            manageEqipmentSparseArray(pos, filter, isChecked)
        } else if (filter is Difficulty) {
            manageDifficultySparseArray(pos, filter, isChecked)
        }
    }


    /**
     * Handles a category tap. Unchecked events are ignored, so the dialog behaves as single
     * choice: the array is cleared and only the tapped index is set.
     */
    private fun manageCategorySparseArray(position: Int, filter: Filterable?, isChecked: Boolean) {
        if (filter != null) {
            if (isChecked) {
                sparseBooleanCategoryArray.clear()
                val mCategory = filter as Category
                if (mCategory.id == 4) {
                    linearYoga.visibility = View.VISIBLE
                    linearNonYoga.visibility = View.GONE
                } else {
                    linearYoga.visibility = View.GONE
                    linearNonYoga.visibility = View.VISIBLE
                }
                // Any checked category, including the one already chosen, clears all ten muscle
                // maps and all five display lists. Muscles picked under one category are therefore
                // never sent under another.
                refreshAllRecyclerViews()
                editStrength.text = mCategory.name
                categoryObjectFinalToApi = Category()
                categoryObjectFinalToApi?.setName(mCategory.name)
                categoryObjectFinalToApi?.setId(mCategory.id)
                sparseBooleanCategoryArray.put(position, isChecked)
            }
        }
    }


    /**
     * Equipment counterpart of the category handler, without a layout switch or muscle reset.
     */
    private fun manageEqipmentSparseArray(position: Int, filter: Filterable?, isChecked: Boolean) {
        if (filter != null) {
            if (isChecked) {
                sparseBooleanEquipmentArray.clear()
                val mEquipment = filter as Eqipment
                editEquipment.text = mEquipment.name
                equipmentObjectFinalToApi = Eqipment()
                equipmentObjectFinalToApi?.setName(mEquipment.name)
                equipmentObjectFinalToApi?.setId(mEquipment.id)
                sparseBooleanEquipmentArray.put(position, isChecked)
            }
        }
    }


    /**
     * Difficulty counterpart of the equipment handler.
     */
    private fun manageDifficultySparseArray(position: Int, filter: Filterable?, isChecked: Boolean) {
        if (filter != null) {
            if (isChecked) {
                sparseBooleanDifficultyArray.clear()
                val mDifficulty = filter as Difficulty
                editDifficulty.text = mDifficulty.name
                difficultyObjectFinalToApi = Difficulty()
                difficultyObjectFinalToApi?.setName(mDifficulty.name)
                difficultyObjectFinalToApi?.setId(mDifficulty.id)
                sparseBooleanDifficultyArray.put(position, isChecked)
            }
        }
    }


    /**
     * Marks index 0, matching the index-keyed arrays that the dialogs read, and does nothing when
     * no category is stored.
     */
    private fun fillCategoryList() {
        if (categoryList.size > 0) {
            sparseBooleanCategoryArray.put(0, true)
            editStrength.text = categoryList.get(0).name
            categoryObjectFinalToApi = Category()
            categoryObjectFinalToApi?.setId(categoryList.get(0).id)
            categoryObjectFinalToApi?.setName(categoryList.get(0).name)
        }
    }

    private fun fillEquipmentList() {

        for (i in 0..categoryList.size - 1) {
            if (i == 0) {
                sparseBooleanEquipmentArray.put(equimentList.get(i).id, true)
            } else {
                sparseBooleanCategoryArray.put(categoryList.get(i).id, false)

            }
        }
    }

    private fun fillDifficultyList() {

        for (i in 0..categoryList.size - 1) {
            if (i == 0) {
                sparseBooleanDifficultyArray.put(difficultyList.get(i).id, true)
            } else {
                sparseBooleanCategoryArray.put(categoryList.get(i).id, false)

            }
        }
    }


    /**
     * Receives the picker result for one muscle list. It replaces that list's id and position maps
     * with the returned ones, then rebuilds the display list from the id map. Cancelled results,
     * or results without data, leave everything as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && requestCode == REQUEST_CODE_FILTER_PRIMARY && resultCode == Activity.RESULT_OK) {
            // The maps are replaced rather than merged, so groups that were unchecked in the
            // picker are gone from both maps after this point.
            filtersWithIdPrimary = data.getSerializableExtra("filter_group_with_id") as HashMap<Int, SparseBooleanArrayParcelable>
            filtersWithPositionPrimary = data.getSerializableExtra("filter_group_with_position") as HashMap<Int, SparseBooleanArrayParcelable>

            val muscleGroupWithMusclesListPrimary = processFilterMuscleData(filtersWithIdPrimary)
            if (muscleGroupWithMusclesListPrimary != null) {

                bodyPartDataForPrimaryMuscle?.clear()
                bodyPartDataForPrimaryMuscle?.addAll(muscleGroupWithMusclesListPrimary)
                bodyPartPrimaryRecyclerAdapter?.notifyDataSetChanged()
                Log.e(TAG, bodyPartPrimaryRecyclerAdapter?.itemCount.toString())
            } else {
                bodyPartDataForPrimaryMuscle?.clear()
                bodyPartPrimaryRecyclerAdapter?.notifyDataSetChanged()
            }

        } else if (data != null && requestCode == REQUEST_CODE_FILTER_SECONDARY && resultCode == Activity.RESULT_OK) {
            filtersWithIdSecondary = data.getSerializableExtra("filter_group_with_id") as HashMap<Int, SparseBooleanArrayParcelable>
            filtersWithPositionSecondary = data.getSerializableExtra("filter_group_with_position") as HashMap<Int, SparseBooleanArrayParcelable>

            // The secondary result is processed twice; only the second return value is used for
            // the display list.
            processFilterMuscleData(filtersWithIdSecondary)
            val muscleGroupWithMusclesListSecondarynew = processFilterMuscleData(filtersWithIdSecondary)
            if (muscleGroupWithMusclesListSecondarynew != null) {

                bodyPartDataForSecondaryMuscle?.clear()
                bodyPartDataForSecondaryMuscle?.addAll(muscleGroupWithMusclesListSecondarynew)
                bodyPartSecondaryRecyclerAdapter?.notifyDataSetChanged()
                Log.e(TAG, bodyPartSecondaryRecyclerAdapter?.itemCount.toString())
            } else {
                bodyPartDataForSecondaryMuscle?.clear()
                bodyPartSecondaryRecyclerAdapter?.notifyDataSetChanged()
            }

        } else if (data != null && requestCode == REQUEST_CODE_FILTER_CONCENTRIC && resultCode == Activity.RESULT_OK) {
            filtersWithIdConcentric = data.getSerializableExtra("filter_group_with_id") as HashMap<Int, SparseBooleanArrayParcelable>
            filtersWithPositionConcentric = data.getSerializableExtra("filter_group_with_position") as HashMap<Int, SparseBooleanArrayParcelable>

            val muscleGroupWithMusclesListConcentric = processFilterMuscleData(filtersWithIdConcentric)
            if (muscleGroupWithMusclesListConcentric != null) {

                bodyPartDataForConcentricMuscle?.clear()
                bodyPartDataForConcentricMuscle?.addAll(muscleGroupWithMusclesListConcentric)
                bodyPartContricRecyclerAdapter?.notifyDataSetChanged()
                Log.e(TAG, bodyPartContricRecyclerAdapter?.itemCount.toString())
            } else {

                bodyPartDataForConcentricMuscle?.clear()
                bodyPartContricRecyclerAdapter?.notifyDataSetChanged()
            }

        } else if (data != null && requestCode == REQUEST_CODE_FILTER_ECCENTRIC && resultCode == Activity.RESULT_OK) {
            filtersWithIdEccentric = data.getSerializableExtra("filter_group_with_id") as HashMap<Int, SparseBooleanArrayParcelable>
            filtersWithPositionEccentric = data.getSerializableExtra("filter_group_with_position") as HashMap<Int, SparseBooleanArrayParcelable>

            val muscleGroupWithMusclesListEccentric = processFilterMuscleData(filtersWithIdEccentric)
            if (muscleGroupWithMusclesListEccentric != null) {

                bodyPartDataForEccentricMuscle?.clear()
                bodyPartDataForEccentricMuscle?.addAll(muscleGroupWithMusclesListEccentric)
                bodyPartEccentricRecyclerAdapter?.notifyDataSetChanged()

                Log.e(TAG, bodyPartEccentricRecyclerAdapter?.itemCount.toString())
            } else {
                bodyPartDataForEccentricMuscle?.clear()
                bodyPartEccentricRecyclerAdapter?.notifyDataSetChanged()
            }

        } else if (data != null && requestCode == REQUEST_CODE_FILTER_PASSIVELY && resultCode == Activity.RESULT_OK) {
            filtersWithIdPassively = data.getSerializableExtra("filter_group_with_id") as HashMap<Int, SparseBooleanArrayParcelable>
            filtersWithPositionPassively = data.getSerializableExtra("filter_group_with_position") as HashMap<Int, SparseBooleanArrayParcelable>

            val muscleGroupWithMusclesListPassively = processFilterMuscleData(filtersWithIdPassively)
            if (muscleGroupWithMusclesListPassively != null) {
                bodyPartDataForPassivelyMuscle?.clear()
                bodyPartDataForPassivelyMuscle?.addAll(muscleGroupWithMusclesListPassively)
                bodyPartPassivelyRecyclerAdapter?.notifyDataSetChanged()
                Log.e(TAG, bodyPartPassivelyRecyclerAdapter?.itemCount.toString())
            } else {
                bodyPartDataForPassivelyMuscle?.clear()
                bodyPartPassivelyRecyclerAdapter?.notifyDataSetChanged()
            }
        }

    }

    /**
     * Closes the instance opened in onCreate or reopened by the helpers. Unregistering matches the
     * registration in onCreate. The request in flight, if any, is disposed, so its callbacks do
     * not touch the views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposableObserver?.dispose()
        if (realm != null) {
            if (!realm.isClosed()) {
                realm!!.close()
            }
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    /**
     * Initialized when the activity object is constructed, so it exists before onCreate registers
     * it and until onDestroy unregisters it.
     */
    private val receiver = CreateExerciseReceiver(this)

    /**
     * Resets every muscle selection across all five lists. It clears both maps of each pair, so
     * the picker reopens empty, and it notifies each adapter after its list is emptied.
     */
    private fun refreshAllRecyclerViews() {
        filtersWithIdPrimary.clear()
        filtersWithPositionPrimary.clear()
        filtersWithIdSecondary.clear()
        filtersWithPositionSecondary.clear()
        filtersWithIdConcentric.clear()
        filtersWithPositionConcentric.clear()
        filtersWithIdEccentric.clear()
        filtersWithPositionEccentric.clear()
        filtersWithIdPassively.clear()
        filtersWithPositionPassively.clear()

        bodyPartDataForSecondaryMuscle?.clear()
        bodyPartSecondaryRecyclerAdapter?.notifyDataSetChanged()

        bodyPartDataForPrimaryMuscle?.clear()
        bodyPartPrimaryRecyclerAdapter?.notifyDataSetChanged()

        bodyPartDataForPassivelyMuscle?.clear()
        bodyPartPassivelyRecyclerAdapter?.notifyDataSetChanged()

        bodyPartDataForEccentricMuscle?.clear()
        bodyPartEccentricRecyclerAdapter?.notifyDataSetChanged()

        bodyPartDataForConcentricMuscle?.clear()
        bodyPartContricRecyclerAdapter?.notifyDataSetChanged()
    }
}
