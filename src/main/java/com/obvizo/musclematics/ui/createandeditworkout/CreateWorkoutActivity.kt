/*
 * Lets the user pick exercises for a new or edited workout and then hands the selection on to a
 * second step. A list fragment is rebuilt through replaceFragmentToActivity whenever the search
 * text, sort order or filters change. Every rebuild gets the same state: four comma-joined filter
 * id strings, filterId, the search text, the edit flag, workoutId, the selected ids and
 * radioCheck. Adapter callbacks add or remove exercises in two parallel sets, and onGet seeds them
 * once with prefetched exercises. The next button pushes CreateWorkoutFragment on the back stack,
 * and back or up asks for confirmation before popping that step or finishing.
 */
package com.obvizo.musclematics.ui.createandeditworkout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.ExerciseDetailResponse
import com.obvizo.musclematics.rest.model.ExerciseList
import com.obvizo.musclematics.ui.filter.FilterActivity
import com.obvizo.musclematics.ui.filter.Filterable
import com.obvizo.musclematics.ui.main.BaseActivity
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.Logger
import com.obvizo.musclematics.utils.MasterListDialogFragment
import com.obvizo.musclematics.utils.SparseBooleanArrayParcelable
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

import java.io.NotSerializableException
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.TimeUnit

/**
 * Listens for the adapter's add and remove buttons, for filterable taps it forwards to
 * CreateWorkoutFragment, and for the list fragment's prefetch callback. All selection state lives
 * in this activity's fields, so it is kept when the list fragment is replaced.
 */
class CreateWorkoutActivity : BaseActivity(), CreateWorkoutExerciseAdapter.OnBtnClick, MasterListDialogFragment.Listener, CreateWorkoutExerciseListFragment.OngetPreFetchList {

    lateinit var search_text: EditText
    lateinit var iv_filter: ImageView

    lateinit var search_frame: FrameLayout
    lateinit var toolbar: Toolbar
    lateinit var iv_sort: ImageView
    lateinit var next_toolbar: TextView
    /**
     * Subscription to the debounced search stream started in setSearchFilter and disposed in
     * onDestroy.
     */
    private var searchObservable: Disposable? = null
    lateinit var cross: ImageView
    lateinit var filter_bar: LinearLayout
    /**
     * Read from the EDIT_WORKOUT extra; it chooses the titles and the cancel message, and it is
     * passed to both fragments.
     */
    var editWorkout: Boolean = false
    /**
     * Also serves as the fragment tag. After onCreate it holds the create_workout or edit_workout
     * string, which is what onFilterableClicked looks up.
     */
    lateinit var title: String
    /**
     * The chosen exercises in the order they were picked; serialized into the next step's bundle,
     * and entries are removed by id in onRemoveClick.
     */
    internal var exerciseListFinal: LinkedHashSet<ExerciseList> = LinkedHashSet()
    /**
     * Ids of the chosen exercises, kept alongside exerciseListFinal and passed to every rebuild of
     * the list fragment.
     */
    internal var exerciseIdFinal: LinkedHashSet<Long> = LinkedHashSet()
    /**
     * Reused across taps of the next button, so each tap overwrites the same keys rather than
     * starting from an empty bundle.
     */
    var bundle = Bundle()
    /**
     * Stays -1 when the WORKOUTID extra is absent.
     */
    var workoutId: Long = -1
    /**
     * Holds the click flag of the most recent add or remove, or true if none has happened. It
     * gates the toasts and is sent to the next step as DATACHANGED.
     */
    var isSame = true
    lateinit var header_toolbar: TextView
    /**
     * Radio choice returned by FilterActivity. An empty string means none, and updateIcon then
     * counts it as no filter.
     */
    private var radioCheck = ""
    /**
     * Filter selections keyed by group constant, one map holding positions and one holding ids.
     * Both are sent to FilterActivity and replaced wholesale by its result.
     */
    internal var filtersWithPosition: HashMap<Int, SparseBooleanArrayParcelable> = HashMap()
    internal var filtersWithId: HashMap<Int, SparseBooleanArrayParcelable> = HashMap()

    private var disposable: Disposable? = null

    /**
     * For each group, maps a filter id to its checked state; only entries set to true count as
     * selected in getSelectedFilterIdList.
     */
    private var itemStateArrayMuscleGroupId = SparseBooleanArrayParcelable()
    private var itemStateArrayEquipmentId = SparseBooleanArrayParcelable()
    private var itemStateArrayCategoryId = SparseBooleanArrayParcelable()
    private var itemStateArrayDifficultyId = SparseBooleanArrayParcelable()
    var IS_FROM_DETAIL: Boolean = false
    /**
     * Current sort order, set by the sort popup and reused by every later rebuild, including the
     * search and filter ones.
     */
    var filterId = Constants.A_TO_Z


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_workout)
        //intent extras
        editWorkout = intent.getBooleanExtra(Constants.EDIT_WORKOUT, false)
        workoutId = intent.getLongExtra(Constants.WORKOUTID, -1)
        IS_FROM_DETAIL = intent.getBooleanExtra(Constants.IS_COMING_FROM_DETAIL, false)
        //initviews
        iv_filter = findViewById(R.id.iv_filter) as ImageView
        // Opens FilterActivity with both filter maps and the radio choice; request code 201 is
        // what onActivityResult checks for.
        iv_filter.setOnClickListener {
            val i = Intent(this@CreateWorkoutActivity, FilterActivity::class.java)
            i.putExtra("filter_group_with_position", filtersWithPosition)
            i.putExtra(Constants.VISIBLE_FRAGMENT, true)
            if (radioCheck.length != 0) {
                i.putExtra("filter_radio", radioCheck)
            } else {
                i.putExtra("filter_radio", "")
            }
            i.putExtra("filter_exercise_radio", true)
            i.putExtra("filter_group_with_id", filtersWithId)

            startActivityForResult(i, 201)
        }
        if (editWorkout)
            title = getString(R.string.title_edit_workout)
        else
            title = getString(R.string.create_workout)
        toolbar = findViewById(R.id.toolbar) as Toolbar
        next_toolbar = findViewById(R.id.next_toolbar) as TextView
        next_toolbar.setOnClickListener {
            // An empty selection shows a red snackbar instead of moving on.
            if (!exerciseListFinal.isEmpty()) {
                // The search, filter and next controls stay hidden while the second step shows;
                // confirming back in initiateAlertBoxBack makes them visible again.
                next_toolbar.visibility = View.GONE
                filter_bar.visibility = View.GONE
                search_frame.visibility = View.GONE
                val createWorkoutFragment = CreateWorkoutFragment()
                try {
                    bundle.putSerializable(Constants.SELECTED_EXERCISE_LIST, exerciseListFinal)
                } catch (e: NotSerializableException) {
                    Logger.d("serialization bug", "need not to do anything")
                }

                // DATACHANGED carries isSame as left by the last add or remove call, or true if
                // neither happened.
                bundle.putBoolean(Constants.DATACHANGED, isSame)
                bundle.putLong(Constants.WORKOUTID,workoutId)
                if (editWorkout)
                //if activity started from workout detail screen
                    bundle.putBoolean(Constants.EDIT_WORKOUT, true)
                else
                    bundle.putBoolean(Constants.EDIT_WORKOUT, false)
                bundle.putBoolean(Constants.IS_COMING_FROM_DETAIL, IS_FROM_DETAIL)

                createWorkoutFragment.arguments = bundle
                // The back-stack entry added here is what makes backStackEntryCount positive, so
                // back and up then pop this step after confirmation rather than closing the
                // activity.
                val transaction = supportFragmentManager.beginTransaction().addToBackStack(CreateWorkoutFragment.javaClass.name)
                // add leaves the list fragment underneath. The tag is title, which
                // onFilterableClicked uses to find this fragment.
                transaction.add(R.id.container, createWorkoutFragment, title)
                transaction.commit()
            } else {
                CommonUtils.showSnackBar(this@CreateWorkoutActivity, resources.getString(R.string.select_exercise_to_create_workout), resources.getColor(R.color.red), resources.getColor(R.color.white))
            }
        }
        toolbar.title = ""
        search_text = findViewById(R.id.search_text) as EditText
        iv_sort = findViewById(R.id.iv_sort) as ImageView

        iv_sort.setOnClickListener {
            initiatePopUp(iv_sort)
        }
        filter_bar = findViewById(R.id.filter_bar) as LinearLayout
        search_frame = findViewById(R.id.search_frame) as FrameLayout
        cross = findViewById(R.id.cross) as ImageView
        // Clearing the text also emits through the search stream, so after the debounce the list
        // is rebuilt with no search text.
        cross.setOnClickListener {
            search_text!!.setText("")
            cross.visibility = View.GONE
            hideSoftKeyboard()
        }
        // The search field starts unfocused with its cursor hidden; the search observer turns
        // these on once text is present.
        search_text.clearFocus()
        search_text.isCursorVisible = false
        hideSoftKeyboard()


        toolbar.setTitleTextColor(resources.getColor(R.color.fui_transparent))
        header_toolbar = findViewById<TextView>(R.id.header_toolbar)
        // title is set again here, replacing the edit-mode value chosen above. It then matches the
        // edit_workout tag that onFilterableClicked looks up.
        if (editWorkout) {
            title = getString(R.string.edit_workout)
            header_toolbar.text = CommonUtils.setName(getString(R.string.title_edit_workout))
        } else {
            title = getString(R.string.create_workout)
            header_toolbar.text = CommonUtils.setName(getString(R.string.create_workout))
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Must run after iv_filter is found, because it ends with updateIcon. The filters start
        // empty here, so the first list gets empty filter strings.
        clearFilters()


        // The first list is built from the cleared filters, the A_TO_Z default sort and whatever
        // text the search field holds.
        replaceFragmentToActivity(supportFragmentManager, CreateWorkoutExerciseListFragment.newInstance(getSelectedfilterForCategories(), getSelectedfilterForEquipments(),
                getSelectedfilterForDifficulties(), getSelectedfilterForMusclegroup(), filterId, search_text.text.toString(), editWorkout, workoutId, exerciseIdFinal, radioCheck), R.id.container, title)
        // Starts only after the first list is in place. Its skip(1) drops the current text that
        // textChanges emits on subscribe, so this list is not built a second time.
        setSearchFilter()
    }

    /**
     * Forwards the tap to whichever CreateWorkoutFragment is found under the create or edit tag;
     * if neither is present the tap is dropped.
     */
    override fun onFilterableClicked(pos: Int, filter: Filterable?, isChecked: Boolean) {
        if (supportFragmentManager.findFragmentByTag(getString(R.string.create_workout)) != null) {
            (supportFragmentManager.findFragmentByTag(getString(R.string.create_workout)) as CreateWorkoutFragment).setCheckedValue(pos, isChecked, filter)
        } else if (supportFragmentManager.findFragmentByTag(getString(R.string.edit_workout)) != null) {
            (supportFragmentManager.findFragmentByTag(getString(R.string.edit_workout)) as CreateWorkoutFragment).setCheckedValue(pos, isChecked, filter)
        }
    }


    //hide keyboard
    private fun hideSoftKeyboard() {
        // Acts only when some view has focus, since the window token comes from that view. The
        // flags ask to hide only a keyboard that was not shown explicitly or forced.
        val view = this.currentFocus
        if (view != null) {
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken,
                    InputMethodManager.HIDE_IMPLICIT_ONLY or InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    // Stops the search stream, so a search still waiting out its debounce does not replace
    // fragments on a finished activity.
    override fun onDestroy() {
        super.onDestroy()
        searchObservable?.dispose()
    }

    //for clearing the values of filter
    private fun clearFilters() {
        // Resets every source updateIcon checks, so the filter icon returns to its plain form.
        filtersWithId.clear()
        filtersWithPosition.clear()
        itemStateArrayMuscleGroupId.clear()
        itemStateArrayCategoryId.clear()
        itemStateArrayDifficultyId.clear()
        itemStateArrayEquipmentId.clear()
        radioCheck = ""
        updateIcon()
    }

    //for updating the filter icon depending on whether any filter is selected
    private fun updateIcon() {
        // The plain icon shows only when all four groups have no checked id and no radio choice is
        // set. A single checked difficulty id is enough to switch to the highlighted icon.
        if (getSelectedFilterIdList(itemStateArrayMuscleGroupId).isEmpty() &&
                getSelectedFilterIdList(itemStateArrayCategoryId).isEmpty() &&
                getSelectedFilterIdList(itemStateArrayDifficultyId).isEmpty() &&
                getSelectedFilterIdList(itemStateArrayEquipmentId).isEmpty() &&
                radioCheck.length == 0) {
            iv_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_filter_list_black))

        } else {
            iv_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_new_option_black_with_green))
        }

    }

    //for filtering the list
    private fun setSearchFilter() {
        // debounce waits 500 ms after the last change, so typing "abc" quickly gives one rebuild
        // with "abc". debounce emits off the main thread, so observeOn moves back to it before
        // fragments and views are touched.
        searchObservable = RxTextView.textChanges(search_text)
                .skip(1)
                .debounce(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<CharSequence>() {
                    override fun onNext(t: CharSequence) {
                        Logger.d("MainActivity", "setSearchFilter:onNext")
                        // Each emitted text rebuilds the list with every other piece of current
                        // state as well.
                        replaceFragmentToActivity(supportFragmentManager, CreateWorkoutExerciseListFragment.newInstance(getSelectedfilterForCategories(), getSelectedfilterForEquipments(), getSelectedfilterForDifficulties(),
                                getSelectedfilterForMusclegroup(), filterId, t.toString(), editWorkout, workoutId, exerciseIdFinal, radioCheck), R.id.container, title)

                        // Non-empty text keeps the field focused, with its cursor and the clear
                        // cross showing. Empty text returns it to the idle look set in onCreate.
                        if (t.toString().length != 0) {
                            search_text.requestFocus()
                            search_text.isCursorVisible = true
                            cross.visibility = View.VISIBLE

                        } else {
                            search_text.clearFocus()
                            search_text.isCursorVisible = false
                            cross.visibility = View.GONE

                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {
                        Logger.d("setUpSearchFilter:onComplete", "done")
                    }
                })
    }

    //open sort popup on toolbar
    private fun initiatePopUp(iv_sort: View?) {
        // Each menu item stores its sort in filterId and rebuilds the list with the current search
        // text and filters. Returning true marks the click as handled for any item.
        val popup = PopupMenu(this, iv_sort)
        val inflater = popup.menuInflater
        inflater.inflate(com.obvizo.musclematics.R.menu.sorting_menu, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            val id = item.itemId
            when (id) {
                com.obvizo.musclematics.R.id.az -> {
                    filterId = Constants.A_TO_Z
                    replaceFragmentToActivity(supportFragmentManager, CreateWorkoutExerciseListFragment.newInstance(getSelectedfilterForCategories(),
                            getSelectedfilterForEquipments(), getSelectedfilterForDifficulties(), getSelectedfilterForMusclegroup(),
                            filterId, search_text!!.text.toString(), editWorkout, workoutId, exerciseIdFinal, radioCheck), R.id.container, title)
                }

                com.obvizo.musclematics.R.id.za -> {
                    filterId = Constants.Z_TO_A
                    replaceFragmentToActivity(supportFragmentManager, CreateWorkoutExerciseListFragment.newInstance(getSelectedfilterForCategories(),
                            getSelectedfilterForEquipments(), getSelectedfilterForDifficulties(), getSelectedfilterForMusclegroup(),
                            filterId, search_text!!.text.toString(), editWorkout, workoutId, exerciseIdFinal, radioCheck), R.id.container, title)
                }


                com.obvizo.musclematics.R.id.recent -> {
                    filterId = Constants.RECENT
                    replaceFragmentToActivity(supportFragmentManager, CreateWorkoutExerciseListFragment.newInstance(getSelectedfilterForCategories(),
                            getSelectedfilterForEquipments(), getSelectedfilterForDifficulties(), getSelectedfilterForMusclegroup(),
                            filterId, search_text!!.text.toString(), editWorkout, workoutId, exerciseIdFinal, radioCheck), R.id.container, title)
                }

            }
            true
        }

        popup.show()

    }


    /**
     * Up behaves like back: with the second step on the back stack it asks before popping it,
     * otherwise it asks before closing. The return value is true for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (supportFragmentManager.backStackEntryCount > 0)
                initiateAlertBoxBack()
            else
            //back button(on toolbar select image) or android up button
                initiateAlertBox()
        }
        return true
    }

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0)
            initiateAlertBoxBack()
        else
            initiateAlertBox()
    }

    /**
     * Yes pops the second step and shows again the controls hidden by the next button. No only
     * dismisses, and both selection sets keep their contents.
     */
    private fun initiateAlertBoxBack() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.not_saved_popup)
                .setPositiveButton(android.R.string.yes) { dialog, id ->
                    supportFragmentManager.popBackStack()
                    next_toolbar.visibility = View.VISIBLE
                    filter_bar.visibility = View.VISIBLE
                    search_frame.visibility = View.VISIBLE
                }.setNegativeButton(android.R.string.no) { dialog, id -> dialog.dismiss() }

        // Create the AlertDialog
        builder.create()
        builder.show()
    }

    /**
     * Asks with the edit or the create cancel message, and yes finishes the activity, dropping the
     * selection held in memory.
     */
    private fun initiateAlertBox() {
        if (editWorkout) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.edit_cancel)
                    .setPositiveButton(android.R.string.yes) { dialog, id ->
                        finish()
                    }.setNegativeButton(android.R.string.no) { dialog, id -> dialog.dismiss() }

            // Create the AlertDialog
            builder.create()
            builder.show()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.workout_cancel)
                    .setPositiveButton(android.R.string.yes) { dialog, id ->
                        finish()
                    }.setNegativeButton(android.R.string.no) { dialog, id -> dialog.dismiss() }

            // Create the AlertDialog
            builder.create()
            builder.show()
        }

    }

    /**
     * Only a successful result for request 201 with data replaces the filters. Each of the four
     * group keys must be in filter_group_with_id, because a missing one makes its non-null cast
     * throw. The list is then rebuilt with the new filters, keeping the sort, search text and
     * selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d("MainActivity", "onActivityResult:$resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 201 && resultCode == Activity.RESULT_OK && data != null) {
            filtersWithId = data.getSerializableExtra("filter_group_with_id") as HashMap<Int, SparseBooleanArrayParcelable>
            filtersWithPosition = data.getSerializableExtra("filter_group_with_position") as HashMap<Int, SparseBooleanArrayParcelable>
            itemStateArrayMuscleGroupId = filtersWithId[Constants.MUSCLE_GROUP] as SparseBooleanArrayParcelable
            itemStateArrayCategoryId = filtersWithId[Constants.CATEGORY] as SparseBooleanArrayParcelable
            itemStateArrayDifficultyId = filtersWithId[Constants.DIFFICULTY] as SparseBooleanArrayParcelable
            itemStateArrayEquipmentId = filtersWithId[Constants.EQUIPMENT] as SparseBooleanArrayParcelable
            radioCheck = data.getStringExtra("filter_radio")
            updateIcon()

            replaceFragmentToActivity(supportFragmentManager, CreateWorkoutExerciseListFragment.newInstance(getSelectedfilterForCategories(), getSelectedfilterForEquipments(),
                    getSelectedfilterForDifficulties(), getSelectedfilterForMusclegroup(), filterId, search_text!!.text.toString(), editWorkout, workoutId, exerciseIdFinal, radioCheck), R.id.container, title)
        } else if (requestCode == 201 && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled filter screen keeps the previous filters and only refreshes the icon.
            updateIcon()
        }
    }

    //selected filter combination for muscle group from fragment
    private fun getSelectedfilterForMusclegroup(): String {
        // Joins the checked ids with commas. Checked keys 3 and 9 give "3,9,", and deleting the
        // last comma leaves "3,9". No checked ids give an empty string, and the three builders
        // below use the same form.
        val list = getSelectedFilterIdList(itemStateArrayMuscleGroupId)
        val filterStringMuscleGroups = StringBuilder()

        if (!list.isEmpty()) {
            for (i in list) {


                filterStringMuscleGroups.append(i).append(",")

            }


            filterStringMuscleGroups.deleteCharAt(filterStringMuscleGroups.lastIndexOf(","))
        }
        return filterStringMuscleGroups.toString()


    }

    //selected filter combination for difficulties from fragment
    private fun getSelectedfilterForDifficulties(): String {
        // Same joining as the muscle group string, applied to the difficulty states.
        val list = getSelectedFilterIdList(itemStateArrayDifficultyId)
        val filterStringDifficulties = StringBuilder()

        if (!list.isEmpty()) {
            for (i in list) {


                filterStringDifficulties.append(i).append(",")

            }


            filterStringDifficulties.deleteCharAt(filterStringDifficulties.lastIndexOf(","))
        }
        return filterStringDifficulties.toString()


    }

    //selected filter combination for categories from fragment
    private fun getSelectedfilterForCategories(): String {
        // Same joining, applied to the category states.
        val list = getSelectedFilterIdList(itemStateArrayCategoryId)
        val filterStringCategories = StringBuilder()

        if (!list.isEmpty()) {
            for (i in list) {


                filterStringCategories.append(i).append(",")

            }


            filterStringCategories.deleteCharAt(filterStringCategories.lastIndexOf(","))
        }
        return filterStringCategories.toString()


    }

    //selected filter combination for equipments from fragment
    private fun getSelectedfilterForEquipments(): String {
        // Same joining, applied to the equipment states.
        val list = getSelectedFilterIdList(itemStateArrayEquipmentId)
        val filterStringEquipments = StringBuilder()

        if (!list.isEmpty()) {
            for (i in list) {


                filterStringEquipments.append(i).append(",")

            }


            filterStringEquipments.deleteCharAt(filterStringEquipments.lastIndexOf(","))
        }
        return filterStringEquipments.toString()


    }

    //selected filter combination from it's id in SparseBooleanArray
    private fun getSelectedFilterIdList(mItemsStateArray: SparseBooleanArrayParcelable): List<Int> {
        // Walks the entries by index through keyAt and keeps each key whose value is true. For
        // example, {2: true, 5: false} gives [2], so an id stored as unchecked is left out.
        val selectedItemsId = ArrayList<Int>()
        for (i in 0 until mItemsStateArray.size()) {
            val key = mItemsStateArray.keyAt(i)
            if (mItemsStateArray.get(key, false)) {
                selectedItemsId.add(key)
            }
        }
        return selectedItemsId
    }

    //this function is used to remove exercises from the selected list without deleting whole workout
    override fun onRemoveClick(view: View, position: Int, exerciseList: ExerciseList, click: Boolean) {
        // Removes every selected entry with the same id, going through the iterator so removal
        // during iteration is allowed, then drops the id from the id set. Matching on id means a
        // different ExerciseList object for the same exercise is still removed.
        isSame = click
        val iter = exerciseListFinal.iterator()
        while (iter.hasNext()) {
            val selectedExercise = iter.next()
            if (exerciseList.id == selectedExercise.id) {
                iter.remove()
            }
        }
        if (exerciseIdFinal.contains(exerciseList.id)) {
            exerciseIdFinal.remove(exerciseList.id)
        }

        if (isSame) {
            Toast.makeText(this, getString(R.string.exercise_removed), Toast.LENGTH_SHORT).show()
        }
        Logger.d("finalListsize after remove", exerciseListFinal.size.toString() + "")

    }

    //this function is used to add exercises to the selected list without deleting whole workout
    override fun onAddClick(view: View, position: Int, exerciseList: ExerciseList, click: Boolean) {
        // Adds the exercise to both sets, and the id set keeps each id only once. The toast shows
        // only when click is true and puts the new count first: a third pick reads "3" followed by
        // the exercise_added text.
        Logger.d("clicked", position.toString() + "")
        isSame = click
        exerciseListFinal.add(exerciseList)
        exerciseIdFinal.add(exerciseList.id)

        if (isSame) {
            Toast.makeText(this, exerciseListFinal.size.toString() + getString(com.obvizo.musclematics.R.string.exercise_added), Toast.LENGTH_SHORT).show()
        }
        Logger.d("finalListsize after add", exerciseListFinal.size.toString() + "")
    }
    /**
     * Holds the first non-empty prefetch. An empty prefetch leaves it empty, so a later onGet can
     * still seed the selection.
     */
    var preList: List<ExerciseDetailResponse> = ArrayList()

    /**
     * Exercises prefetched by the list fragment are added to the selection already marked as
     * selected. muscleGroups must be non-null, or the !! throws. The fragment reports the workout
     * after every page it loads and again each time it is rebuilt (search, sort, filter), so the
     * exercises are taken once and kept in preList.
     */
    override fun onGet(preFetchList: List<ExerciseDetailResponse>, indexList: List<Int>) {
        if (preList.isNotEmpty()) return
        preList = preFetchList
        for (item in preFetchList) {
            val list = ExerciseList()
            list.id = item.id
            list.name = item.name
            list.selected = true
            list.typeCount = item.typeCount
            list.configTypeId = item.configTypeId
            list.bodyPart = item.muscleGroups!!
            list.category = item.category
            list.difficulty = item.difficulty
            list.equipment = item.equipment
            list.premium = item.isPremium
            list.thumbnail = item.thumbnail
            list.rest = item.rest
            // The ids are added as well, so every later rebuild of the list fragment receives the
            // prefetched exercises in exerciseIdFinal.
            exerciseListFinal.add(list)
            exerciseIdFinal.add(list.id)

        }


    }

    override fun onCardClick(view: View, position: Int, id: Long) {

    }

}
