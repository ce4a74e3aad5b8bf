/*
 * Runs a filter picker in one of two modes and hands the picks back to the caller as the activity
 * result. In the general mode the user checks items in four filter types and may pick a
 * saved/created radio option. In the muscle mode the user checks muscles in each muscle group.
 * Every pick is kept twice: once keyed by list position, which drives the checkbox state passed to
 * FilterFragment, and once keyed by entity id, which the caller gets back.
 * FilterCategoriesListFragment (tag CATEGORIES) reports type changes through onCategorySelected,
 * which swaps FilterFragment (tag FILTER); the checkbox callbacks update both stores and notify
 * the categories fragment; button4 packs the maps into the result.
 */
package com.obvizo.musclematics.ui.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.obvizo.musclematics.R
import com.obvizo.musclematics.data.database.Category
import com.obvizo.musclematics.data.database.Difficulty
import com.obvizo.musclematics.data.database.Eqipment
import com.obvizo.musclematics.data.database.MuscleGroup
import com.obvizo.musclematics.data.database.Muscles
import com.obvizo.musclematics.rest.model.IdName
import com.obvizo.musclematics.ui.main.BaseActivity
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.IntentActions
import com.obvizo.musclematics.utils.Logger
import com.obvizo.musclematics.utils.SparseBooleanArrayParcelable

import io.realm.Realm

import java.util.ArrayList

class FilterActivity : BaseActivity(),
    FilterCategoriesListFragment.OnCategoryListFragmentInteractionListener,
    FilterFragment.OnFilterCheckedListener, FilterFragment.OnSelectAllListener {

    /**
     * Intent action. A non-null value equal to ACTION_FILTERS_FOR_MUSCLES selects the muscle mode
     * and null selects the general mode; any other non-null action sets up neither mode.
     */
    var action: String? = null
    /**
     * Chooses the muscle-mode title for values 1 to 5; any other value leaves the title as it is.
     */
    var subCategoryType: Int = 0
    var isRadioShow: Boolean = false
    /**
     * Compared with the savedworkout and createdworkout string resources to preselect a radio
     * button; the save handler writes the same strings back.
     */
    var radioCheck: String = ""
    var exerciseRadio: Boolean = false
    /**
     * Position-keyed selections. In the general mode the outer key is a filter type constant; in
     * the muscle mode it is a muscle group id. The inner array maps list position to checked.
     */
    private var filters = HashMap<Int, SparseBooleanArrayParcelable>()
    private var itemStateArrayMuscleGroup = SparseBooleanArrayParcelable()

    /**
     * Same outer keys as filters, but each inner array maps an entity id to checked; this is what
     * the caller reads ids from.
     */
    private var filtersWithId = HashMap<Int, SparseBooleanArrayParcelable>()
    /**
     * The four id-keyed arrays are written together with their position-keyed counterparts in
     * onFilterChecked and onSelectAll, so the two stay in step.
     */
    private var itemStateArrayMuscleGroupId = SparseBooleanArrayParcelable()
    private var itemStateArrayEquipmentId = SparseBooleanArrayParcelable()
    private var itemStateArrayCategoryId = SparseBooleanArrayParcelable()
    private var itemStateArrayDifficultyId = SparseBooleanArrayParcelable()

    /**
     * Opened in onCreate and closed in onDestroy; the setup methods reopen it if it has been
     * closed before they query it.
     */
    private lateinit var realm: Realm
    /**
     * Fragment tags used to look up the fragments that the callbacks must notify.
     */
    private val FILTER = "filters"
    private val CATEGORIES = "filter_categories"

    private lateinit var title: TextView

    private var itemStateArrayEquipment = SparseBooleanArrayParcelable()
    private var itemStateArrayCategory = SparseBooleanArrayParcelable()
    private var itemStateArrayDifficulty = SparseBooleanArrayParcelable()
    lateinit var radioGroup2: RadioGroup
    lateinit var savedWorkout_radio: RadioButton
    lateinit var createdworkout_radio: RadioButton

    /**
     * Last type reported by onCategorySelected; the reset handler uses it to refresh the visible
     * FilterFragment. It is 0 until a category is picked.
     */
    private var filterType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened before either setup method runs, because both may query it.
        realm = Realm.getDefaultInstance()
        setContentView(R.layout.activity_filter)

        Logger.d("FilterActivity", "onCreate()")
        action = intent.action
        subCategoryType = intent.getIntExtra("sub_category_type", 0)
        isRadioShow = intent.getBooleanExtra(Constants.VISIBLE_FRAGMENT, false)
        radioCheck = intent.getStringExtra("filter_radio")
        savedWorkout_radio = findViewById<RadioButton>(R.id.savedWorkout_radio)
        createdworkout_radio = findViewById<RadioButton>(R.id.createdworkout_radio)
        exerciseRadio = intent.getBooleanExtra("filter_exercise_radio", false)
        if (exerciseRadio) {
            savedWorkout_radio.text = getString(R.string.show_saved_exercise)
            createdworkout_radio.text = getString(R.string.show_exercise_created)
        } else {
            savedWorkout_radio.text = getString(R.string.show_saved_workouts)
            createdworkout_radio.text = getString(R.string.workout_created_by_me)
        }
        radioGroup2 = findViewById<RadioGroup>(R.id.radioGroup2)
        if (isRadioShow == true) {
            radioGroup2.visibility = View.VISIBLE
        } else {
            radioGroup2.visibility = View.GONE
        }
        title = findViewById<TextView>(R.id.title)
        // Both maps must be present in the launching intent: a missing extra yields null, and the
        // cast to a non-null HashMap then throws.
        filters =
            intent.getSerializableExtra("filter_group_with_position") as HashMap<Int, SparseBooleanArrayParcelable>
        filtersWithId =
            intent.getSerializableExtra("filter_group_with_id") as HashMap<Int, SparseBooleanArrayParcelable>
        if (radioCheck == getString(R.string.savedworkout)) {
            radioGroup2.check(R.id.savedWorkout_radio)
        } else if (radioCheck == getString(R.string.createdworkout)) {
            radioGroup2.check(R.id.createdworkout_radio)
        }

        val cancel = findViewById<ImageView>(R.id.cancel)
        cancel.setOnClickListener {
            // Returns the launching intent unchanged, so the caller gets its own extras back and
            // the edits made here are dropped.
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }

        // The mode is chosen by the action alone.
        if (action != null) {
            if (action?.equals(IntentActions.ACTION_FILTERS_FOR_MUSCLES) == true) {
                setUpForMusclesSelection()
                // Relabels the confirm button in the muscle mode only.
                findViewById<TextView>(R.id.button4).text = getString(R.string.save)
            }
        } else {
            setUpForFilters()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance only when it is still open.
        if(!realm.isClosed)
            realm.close()
    }
    override fun onBackPressed() {
        // Set before super finishes the activity, so back returns what cancel returns.
        setResult(Activity.RESULT_CANCELED, intent)
        super.onBackPressed()
        finish()
    }

    // Filter types: 101 muscle groups, 102 equipment, 103 categories, 104 difficulty, 105 muscles
    override fun onSelectAll(filterType: Int, filterList: ArrayList<Filterable>?, itemStateArray: SparseBooleanArrayParcelable?, muscleGroupId: Int?) {
        Logger.d("FilterActivity", "onSelectAll:")
        // Assumes the categories fragment was added under CATEGORIES; both setup methods add it
        // before any FilterFragment can call back.
        val fragment: FilterCategoriesListFragment = supportFragmentManager.findFragmentByTag(CATEGORIES) as FilterCategoriesListFragment
        when (filterType) {
            Constants.MUSCLE_GROUP -> {
                // Takes the incoming array as the new position state, then rebuilds the id entries
                // by pairing filterList[i] with valueAt(i). This needs one entry per list item, in
                // list order. Example: items with ids 7 and 9 and state {0:true, 1:true} give
                // 7→true and 9→true. Id entries for items not in filterList are kept.
                itemStateArrayMuscleGroup = itemStateArray!!
                filterList?.forEachIndexed { index, filterable ->
                    if (filterable is MuscleGroup) {
                        itemStateArrayMuscleGroupId.put(filterable.id, itemStateArray.valueAt(index))
                    }
                }
                fragment.notifyItemChanged()
            }
            Constants.EQUIPMENT -> {
                itemStateArrayEquipment = itemStateArray!!
                filterList?.forEachIndexed { index, filterable ->
                    if (filterable is Eqipment) {
                        itemStateArrayEquipmentId.put(filterable.id, itemStateArray.valueAt(index))
                    }
                }
                fragment.notifyItemChanged()
            }
            Constants.CATEGORY -> {
                itemStateArrayCategory = itemStateArray!!
                filterList?.forEachIndexed { index, filterable ->
                    if (filterable is Category) {
                        itemStateArrayCategoryId.put(filterable.id, itemStateArray.valueAt(index))
                    }
                }
                fragment.notifyItemChanged()
            }
            Constants.DIFFICULTY -> {
                itemStateArrayDifficulty = itemStateArray!!
                filterList?.forEachIndexed { index, filterable ->
                    if (filterable is Difficulty) {
                        itemStateArrayDifficultyId.put(filterable.id, itemStateArray.valueAt(index))
                    }
                }
                fragment.notifyItemChanged()
            }
            // The muscle array is stored under its group id. Id entries are written only if the
            // group already has an id array; the setup methods seed one for each group.
            Constants.MUSCLES -> {
                if (muscleGroupId != null) {
                    if (itemStateArray != null) {
                        filters[muscleGroupId] = itemStateArray
                    }
                }
                filterList?.forEachIndexed { index, filterable ->
                    if (filterable is Muscles && itemStateArray != null) {
                        val isChecked = itemStateArray.valueAt(index)
                        filtersWithId[muscleGroupId]?.put(filterable.id, isChecked)
                    }
                }
                // Muscle changes use the muscle-specific notification, not the per-type one.
                fragment.notifyItemForMuscles()
            }
        }
    }

    /**
     * Handles a single toggle. The runtime class of filter picks which pair of arrays gets
     * pos→isChecked and id→isChecked. A null filter or an unknown class changes nothing.
     */
    override fun onFilterChecked(pos: Int, filter: Filterable?, isChecked: Boolean, muscleGroupId: Int?) {
        Logger.d("FilterActivity", "onFilterChecked:${filter?.toString()} $isChecked")

        val fragment: FilterCategoriesListFragment = supportFragmentManager.findFragmentByTag(CATEGORIES) as FilterCategoriesListFragment
        if (filter is MuscleGroup) {
            itemStateArrayMuscleGroup.put(pos, isChecked)
            itemStateArrayMuscleGroupId.put(filter.id, isChecked)
            fragment.notifyItemChanged()
        } else if (filter is Eqipment) {
            itemStateArrayEquipment.put(pos, isChecked)
            itemStateArrayEquipmentId.put(filter.id, isChecked)
            fragment.notifyItemChanged()
        } else if (filter is Category) {
            itemStateArrayCategory.put(pos, isChecked)
            itemStateArrayCategoryId.put(filter.id, isChecked)
            fragment.notifyItemChanged()
        } else if (filter is Difficulty) {
            itemStateArrayDifficulty.put(pos, isChecked)
            itemStateArrayDifficultyId.put(filter.id, isChecked)
            fragment.notifyItemChanged()
        } else if (filter is Muscles) {
            // Muscle toggles are stored only for a group that already has entries in both maps.
            filters[muscleGroupId]?.put(pos, isChecked)
            filtersWithId[muscleGroupId]?.put(filter.id, isChecked)
            fragment.notifyItemForMuscles()
        }
    }

//region Retrieve or Clear Filters
    fun getSelectedMuscleGroupCount(): Int {
        // Counts only true values, so items that were unchecked and stored as false are not
        // counted. Example: {0:true, 2:false, 5:true} gives 2.
        var count = 0

        var numOfGroups = itemStateArrayMuscleGroup.size()
        for (i in 0 until numOfGroups) {
            // keyAt(i) returns the position stored in slot i, and get() reads its value, so each
            // stored entry is visited once.
            val index = itemStateArrayMuscleGroup.keyAt(i)
            if (itemStateArrayMuscleGroup.get(index)) {
                count ++
            }
        }
        return count
    }

    /**
     * Counts the true entries in the same way as the muscle group count.
     */
    fun getSelectedEquipmentCount(): Int {
        var count = 0

        var numOfGroups = itemStateArrayEquipment.size()
        for (i in 0 until numOfGroups) {
            val index = itemStateArrayEquipment.keyAt(i)
            if (itemStateArrayEquipment.get(index)) {
                count ++
            }
        }
        return count
    }

    /**
     * Counts the true entries in the same way as the muscle group count.
     */
    fun getSelectedCategoryCount(): Int {
        var count = 0

        var numOfGroups = itemStateArrayCategory.size()
        for (i in 0 until numOfGroups) {
            val index = itemStateArrayCategory.keyAt(i)
            if (itemStateArrayCategory.get(index)) {
                count ++
            }
        }
        return count
    }

    /**
     * Counts the true entries in the same way as the muscle group count.
     */
    fun getSelectedDifficultyCount(): Int {
        var count = 0

        var numOfGroups = itemStateArrayDifficulty.size()
        for (i in 0 until numOfGroups) {
            val index = itemStateArrayDifficulty.keyAt(i)
            if (itemStateArrayDifficulty.get(index)) {
                count ++
            }
        }
        return count
    }

    /**
     * Returns 0, never null, when the group has no array or the array is empty.
     */
    fun getSelectedMusclesCount(muscleGroupId: Int?): Int? {
        var count = 0
        val selectedMuscles = filters[muscleGroupId]

        if (selectedMuscles != null && selectedMuscles.size() > 0) {
            var numOfMuscles = selectedMuscles.size()
            for (i in 0 until numOfMuscles) {
                val index = selectedMuscles.keyAt(i)
                if (selectedMuscles.get(index)) {
                    count ++
                }
            }
            return count
        }
        return 0
    }

    /**
     * MUSCLES and unknown types get a new empty array, so writes to it are not kept; muscles are
     * read through getSelectedMuscles.
     */
    fun getSelectedFilters(filterType: Int): SparseBooleanArrayParcelable {
        return when (filterType) {
            Constants.MUSCLE_GROUP -> itemStateArrayMuscleGroup
            Constants.EQUIPMENT -> itemStateArrayEquipment
            Constants.CATEGORY -> itemStateArrayCategory
            Constants.DIFFICULTY -> itemStateArrayDifficulty
            else -> SparseBooleanArrayParcelable()
        }
    }

    fun getSelectedMuscles(muscleGroupId: Int?): SparseBooleanArrayParcelable? {
        // Null when no array is stored under this group id.
        return filters[muscleGroupId]
    }

    /**
     * Empties the existing arrays in place rather than replacing them, so the fields and any map
     * entries still point to the same objects.
     */
    private fun clearFilters() {
        filters.clear()
        filtersWithId.clear()

        itemStateArrayMuscleGroup.clear()
        itemStateArrayEquipment.clear()
        itemStateArrayCategory.clear()
        itemStateArrayDifficulty.clear()

        itemStateArrayMuscleGroupId.clear()
        itemStateArrayEquipmentId.clear()
        itemStateArrayCategoryId.clear()
        itemStateArrayDifficultyId.clear()
        // Clearing the radio group makes the save handler write an empty filter_radio.
        radioGroup2.clearCheck()
        radioCheck = ""
    }

    /**
     * Resets the muscle mode by rebuilding it: new fragments replace the old ones, and every
     * muscle group gets new empty arrays in place of the ones it had before.
     */
    private fun clearFiltersForMuscles() {
        filters.clear()
        filtersWithId.clear()
        BaseActivity.replaceFragmentToActivity(
            this.supportFragmentManager,
            FilterCategoriesListFragment.newInstance("", ""), R.id.container_filter_categories, CATEGORIES
        )
        // The query below needs an open instance.
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        val muscleGroupsFilters = realm.where(MuscleGroup::class.java).findAll()

        if (muscleGroupsFilters != null && muscleGroupsFilters!!.size > 0) {

            for (group in muscleGroupsFilters) {
                filters.put(group.id, SparseBooleanArrayParcelable())
                filtersWithId.put(group.id, SparseBooleanArrayParcelable())
            }

            // Shows the first group's muscles; its filters entry was just put for this id, so the
            // lookup is non-null.
            BaseActivity.replaceFragmentToActivity(
                this.supportFragmentManager,
                FilterFragment.newInstance(
                    Constants.MUSCLES,
                    muscleGroupsFilters[0]?.id, filters[muscleGroupsFilters[0]?.id]!!
                ), R.id.container_filters, FILTER
            )
        }
    }
//endregion

//region set up for Filters or Muscles
    private fun setUpForMusclesSelection() {
        // Values outside 1 to 5 leave the title unchanged.
        when (subCategoryType) {
            1 -> title.text =CommonUtils.setName(getString(R.string.select_primary_muscles))
            2 -> title.text = CommonUtils.setName(getString(R.string.select_secondary_muscles))
            3 -> title.text =CommonUtils.setName( getString(R.string.select_concentric_muscles))
            4 -> title.text =CommonUtils.setName(getString(R.string.select_eccentric_muscles))
            5 -> title.text =CommonUtils.setName( getString(R.string.select_passively_muscles))
        }

        // Uses add rather than replace because this is the first time the containers are filled.
        BaseActivity.addFragmentToActivity(
            this.supportFragmentManager,
            FilterCategoriesListFragment.newInstance("", ""), R.id.container_filter_categories, CATEGORIES
        )
        if(realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        val muscleGroupsFilters = realm.where(MuscleGroup::class.java).findAll()

        if (muscleGroupsFilters != null && muscleGroupsFilters!!.size > 0) {

            // Keeps the selections the caller passed in for each group and seeds empty arrays for
            // groups that have none. Groups in the incoming maps that Realm does not return are
            // kept unchanged.
            for (group in muscleGroupsFilters) {
                val existingFilters = filters[group.id]
                if (existingFilters != null) {
                    filters.put(group.id, existingFilters)
                } else {
                    filters.put(group.id, SparseBooleanArrayParcelable())
                }

                val existingFiltersWithId = filtersWithId[group.id]
                if (existingFiltersWithId != null) {
                    filtersWithId.put(group.id, existingFiltersWithId)
                } else {
                    filtersWithId.put(group.id, SparseBooleanArrayParcelable())
                }
            }

            // Starts on the first muscle group returned by the query; nothing is shown in the
            // filter container if Realm has no groups.
            BaseActivity.addFragmentToActivity(
                this.supportFragmentManager,
                FilterFragment.newInstance(
                    Constants.MUSCLES,
                    muscleGroupsFilters[0]?.id, filters[muscleGroupsFilters[0]?.id]!!
                ), R.id.container_filters, FILTER
            )
        }

        findViewById<TextView>(R.id.reset).setOnClickListener {
            clearFiltersForMuscles()
        }

        // In the muscle mode the result holds only the two maps and no filter_radio extra.
        findViewById<Button>(R.id.button4).setOnClickListener {
            val intent = Intent()
            intent.putExtra(
                "filter_group_with_id",
                filtersWithId
            )
            intent.putExtra(
                "filter_group_with_position",
                filters
            )
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun setUpForFilters() {
        // A non-empty incoming map must hold all four type keys; a missing key makes the non-null
        // assertion throw. The save handler below always writes all four, so a result passed back
        // in meets this.
        if (filters.size > 0) {
            itemStateArrayMuscleGroup = filters[Constants.MUSCLE_GROUP]!!
            itemStateArrayCategory = filters[Constants.CATEGORY]!!
            itemStateArrayDifficulty = filters[Constants.DIFFICULTY]!!
            itemStateArrayEquipment = filters[Constants.EQUIPMENT]!!
        }

        // The same four-key rule applies to the id map.
        if (filtersWithId.size > 0) {
            itemStateArrayMuscleGroupId = filtersWithId[Constants.MUSCLE_GROUP]!!
            itemStateArrayCategoryId = filtersWithId[Constants.CATEGORY]!!
            itemStateArrayDifficultyId = filtersWithId[Constants.DIFFICULTY]!!
            itemStateArrayEquipmentId = filtersWithId[Constants.EQUIPMENT]!!
        }

        BaseActivity.addFragmentToActivity(
            this.supportFragmentManager,
            FilterCategoriesListFragment.newInstance("", ""), R.id.container_filter_categories, CATEGORIES
        )

        // Opens on the muscle group list; -1 is the group id passed for non-muscle types.
        BaseActivity.addFragmentToActivity(
            this.supportFragmentManager,
            FilterFragment.newInstance(
                Constants.MUSCLE_GROUP,
                -1, itemStateArrayMuscleGroup
            ), R.id.container_filters, FILTER
        )

        // Clears the state, then refreshes both fragments; FILTER is refreshed with the type last
        // picked in the categories list.
        findViewById<TextView>(R.id.reset).setOnClickListener {
            clearFilters()
            (supportFragmentManager.findFragmentByTag(CATEGORIES) as FilterCategoriesListFragment).notifyItemChanged()
            (supportFragmentManager.findFragmentByTag(FILTER) as FilterFragment).notifyItemChanged(filterType)
        }

        findViewById<Button>(R.id.button4).setOnClickListener {
            // Writes the current arrays back under their type keys, because onSelectAll may have
            // replaced the field references since the maps were read.
            filters.put(Constants.MUSCLE_GROUP, itemStateArrayMuscleGroup)
            filters.put(Constants.EQUIPMENT, itemStateArrayEquipment)
            filters.put(Constants.CATEGORY, itemStateArrayCategory)
            filters.put(Constants.DIFFICULTY, itemStateArrayDifficulty)

            filtersWithId.put(Constants.MUSCLE_GROUP, itemStateArrayMuscleGroupId)
            filtersWithId.put(Constants.EQUIPMENT, itemStateArrayEquipmentId)
            filtersWithId.put(Constants.CATEGORY, itemStateArrayCategoryId)
            filtersWithId.put(Constants.DIFFICULTY, itemStateArrayDifficultyId)

            val intent = Intent()
            intent.putExtra(
                "filter_group_with_id",
                filtersWithId
            )
            intent.putExtra(
                "filter_group_with_position",
                filters
            )
            // Maps the checked radio button back to the same resource strings that onCreate
            // compares against; no selection gives an empty string.
            if (radioGroup2.getCheckedRadioButtonId() == R.id.createdworkout_radio) {
                intent.putExtra("filter_radio", getString(R.string.createdworkout))
            } else if (radioGroup2.getCheckedRadioButtonId() == R.id.savedWorkout_radio) {
                intent.putExtra("filter_radio", getString(R.string.savedworkout))
            } else {
                intent.putExtra("filter_radio", "")
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onCategorySelected(filterType: Int, item: IdName?) {
        // Saved so that the reset handler refreshes the fragment of the type now shown.
        this.filterType = filterType
        setUpFilters(filterType, item)
    }

    /**
     * The four general types ignore item and pass -1. For MUSCLES, item must be non-null and name
     * a group present in filters, or the non-null assertion on state throws.
     */
    private fun setUpFilters(filterType: Int, item: IdName?) {
        when (filterType) {
            Constants.MUSCLE_GROUP -> replaceFragmentToActivity(
                this.supportFragmentManager,
                FilterFragment.newInstance(
                    filterType, -1,
                    itemStateArrayMuscleGroup
                ), R.id.container_filters, FILTER
            )

            Constants.EQUIPMENT -> replaceFragmentToActivity(
                this.supportFragmentManager,
                FilterFragment.newInstance(
                    filterType, -1,
                    itemStateArrayEquipment
                ), R.id.container_filters, FILTER
            )

            Constants.CATEGORY -> replaceFragmentToActivity(
                this.supportFragmentManager,
                FilterFragment.newInstance(
                    filterType, -1,
                    itemStateArrayCategory
                ), R.id.container_filters, FILTER
            )

            Constants.DIFFICULTY -> replaceFragmentToActivity(
                this.supportFragmentManager,
                FilterFragment.newInstance(
                    filterType, -1,
                    itemStateArrayDifficulty
                ), R.id.container_filters, FILTER
            )

            Constants.MUSCLES -> {
                val id = item?.id
                // Looks up the position array of the chosen group so its checkboxes open with
                // their saved state.
                val state = filters[item?.id]
                replaceFragmentToActivity(
                    this.supportFragmentManager,
                    FilterFragment.newInstance(
                        Constants.MUSCLES, id,
                        state!!
                    ), R.id.container_filters, FILTER
                )
            }
        }
    }
//endregion
}
