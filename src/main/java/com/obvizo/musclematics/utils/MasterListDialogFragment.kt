/*
 * Presents a bottom sheet that cannot be cancelled, listing every stored Realm entity of one
 * filter kind as radio buttons for a single choice or as checkboxes for several. Selection state
 * lives in itemStateArray, keyed by position in itemList, and the list rows, the select-all toggle
 * and the save handler all share it. The Realm instance opened in onCreateView is closed in
 * onDestroyView. setUpFilters fills itemList only after the adapter is attached. On save, the host
 * Listener (the parent fragment, or else the activity) receives one callback per listed item with
 * its checked state.
 */
package com.obvizo.musclematics.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView

import com.obvizo.musclematics.R
import com.obvizo.musclematics.data.database.Category
import com.obvizo.musclematics.data.database.Difficulty
import com.obvizo.musclematics.data.database.Eqipment
import com.obvizo.musclematics.data.database.MuscleGroup
import com.obvizo.musclematics.ui.filter.Filterable

import io.realm.Realm
import kotlinx.android.synthetic.main.fragment_master_list_dialog.view.*

const val ARG_COLUMN_COUNT = "column_count"
/**
 * Top-level keys carrying the same strings as the private companion constants, so the arguments
 * Bundle reads the same entries whichever set a caller uses.
 */
const val ARG_SELECTED_FILTERS = "arg_selected_filters"
const val ARG_FILTER_TYPE = "filter_type"
const val ARG_SELECTION_TYPE = "selection_type"

class MasterListDialogFragment : BottomSheetDialogFragment() {
    private var mListener: Listener? = null
    private lateinit var selectAll: TextView
    private var columnCount = 1
    // 101 muscle groups, 102 equipment, 103 categories, 104 difficulty levels
    private var filterType = Constants.MUSCLE_GROUP
    /**
     * True shows checkboxes and the select-all toggle; false shows radio buttons.
     */
    private var isMultiselected = false
    private var itemList = ArrayList<Filterable>()
    private var realm: Realm? = null
    /**
     * Maps list position to checked state; a position that was never stored reads as false.
     */
    private var itemStateArray: SparseBooleanArrayParcelable? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Back presses and outside taps do not dismiss, which leaves close and save as the only
        // exits, and both of them require a selection.
        isCancelable = false
        // A fresh default Realm is opened for each view; the matching close is in onDestroyView.
        realm = Realm.getDefaultInstance()
        val contextThemeWrapper: Context = ContextThemeWrapper(activity, R.style.AppTheme_NoActionBar)
        val localInflater = inflater.cloneInContext(contextThemeWrapper)
        return localInflater.inflate(R.layout.fragment_master_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        columnCount = arguments!!.getInt(ARG_COLUMN_COUNT)
        filterType = arguments!!.getInt(FILTER_TYPE)
        isMultiselected = arguments!!.getBoolean(SELECTION_TYPE)
        // Without a passed state, the selection starts empty and nothing is checked.
        itemStateArray = arguments!!.getParcelable(ARG_SELECTED_FILTERS) ?: SparseBooleanArrayParcelable()
        selectAll = view.findViewById(R.id.select_all)
        // Any count above 1 gives a two-column grid, so a count of 3 still yields 2 columns.
        if (columnCount > 1) {
            requireView().list.layoutManager = GridLayoutManager(context, 2)
        } else {
            requireView().list.layoutManager = LinearLayoutManager(context)
        }

        requireView().btn_close.setOnClickListener {
            // Closing needs at least one checked item but, unlike save, sends no callback.
            if (selectedValueCount > 0) {
                dismiss()
            } else {
                CommonUtils.showSnackBar(
                    activity as Activity, getString(R.string.select_one_option),
                    activity!!.resources.getColor(R.color.red), activity!!.resources.getColor(R.color.white)
                )
            }
        }
        requireView().buttonSave.setOnClickListener {
            if (selectedValueCount > 0) {
                // Every item is reported, unchecked ones included, so the host sees false for each
                // deselected position; with 3 items and only index 1 checked, the three calls
                // carry false, true, false.
                for ((i, filterable) in itemList.withIndex()) {
                    if (mListener != null) {
                        mListener!!.onFilterableClicked(i, filterable, itemStateArray!!.get(i,false))
                    }
                }
                dismiss()
            } else {
                CommonUtils.showSnackBar(
                    activity as Activity, getString(R.string.select_one_option),
                    activity!!.resources.getColor(R.color.red), activity!!.resources.getColor(R.color.white)
                )
            }
        }

        // The adapter is attached while itemList is still empty; setUpFilters at the end fills the
        // list and notifies the adapter.
        requireView().list.adapter = FilterableAdapter()
        if (isMultiselected) {
            requireView().select_all.visibility = View.VISIBLE
        } else {
            requireView().select_all.visibility = View.GONE
        }
        requireView().select_all.setOnClickListener {
            // The label's own text decides the action, compared without regard to case; if it
            // matches neither string, only the refresh below runs.
            if (requireView().select_all.text.toString().equals(getString(R.string.select_all), ignoreCase = true)) {
                for ((i, filterable) in itemList.withIndex()) {
                    itemStateArray?.put(i, true)
                }
                val spanString = SpannableString(getString(R.string.unselect_all))
                spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
                requireView().select_all.text = spanString
            } else if (requireView().select_all.text.toString()
                    .equals(getString(R.string.unselect_all), ignoreCase = true)
            ) {
                for ((i, filterable) in itemList.withIndex()) {
                    itemStateArray?.put(i, false)
                }
                val spanString = SpannableString(getString(R.string.select_all))
                spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
                requireView().select_all.text = spanString
            }
            // Rebinds all rows so that each checkbox reflects the new states.
            requireView().list.adapter!!.notifyDataSetChanged()
        }
        setUpFilters()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with getDefaultInstance in onCreateView, which runs again for each new view.
        if (realm != null && !realm!!.isClosed) {
            realm!!.close()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment != null) {
            // A parent fragment takes priority; the host must implement Listener, or the cast
            // throws ClassCastException.
            mListener = parentFragment as Listener
        } else {
            mListener = context as Listener
        }
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    interface Listener {
        fun onFilterableClicked(pos: Int, filter: Filterable?, isChecked: Boolean)
    }

    private fun setUpFilters() {
        // Positions in itemStateArray refer to this list's order, which is the order findAll
        // returns, so passed-in states line up with items only while that order is unchanged.
        itemList.clear()
        // A filterType that matches none of these four constants leaves the list empty and the
        // title as laid out.
        when (filterType) {
            Constants.MUSCLE_GROUP -> {
                val allMuscleGroup =
                    if (realm != null) realm!!.where(MuscleGroup::class.java)?.findAll() else null
                if (allMuscleGroup != null) {
                    for (muscleGroup in allMuscleGroup) {
                        itemList.add(muscleGroup)
                    }
                    requireView().list.adapter?.notifyDataSetChanged()
                }
                requireView().title.text = getString(R.string.select_muscle_group)
            }
            Constants.EQUIPMENT -> {
                val allEqipment =
                    if (realm != null) realm!!.where(Eqipment::class.java)?.findAll() else null
                if (allEqipment != null) {
                    for (eqipment in allEqipment) {
                        itemList.add(eqipment)
                    }
                    requireView().list.adapter?.notifyDataSetChanged()
                }
                requireView().title.text = getString(R.string.select_equipment)
            }
            Constants.CATEGORY -> {
                val allCategory =
                    if (realm != null) realm!!.where(Category::class.java)?.findAll() else null
                if (allCategory != null) {
                    for (category in allCategory) {
                        itemList.add(category)
                    }
                    requireView().list.adapter?.notifyDataSetChanged()
                }
                requireView().title.text = getString(R.string.select_category)
            }
            Constants.DIFFICULTY -> {
                val allDifficulty =
                    if (realm != null) realm!!.where(Difficulty::class.java)?.findAll() else null
                if (allDifficulty != null) {
                    for (difficulty in allDifficulty) {
                        itemList.add(difficulty)
                    }
                    requireView().list.adapter?.notifyDataSetChanged()
                }
                requireView().title.text = getString(R.string.select_difficulty)
            }
        }
    }

    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.fragment_master_list_dialog_item,
                parent, false
            )
        ) {
        /**
         * Each row holds both controls and shows one of them, chosen once per holder from
         * isMultiselected.
         */
        internal val radio: RadioButton = itemView.findViewById(R.id.radio)
        internal val checkbox: CheckBox = itemView.findViewById(R.id.selected_checkbox)

        init {
            if (isMultiselected) {
                radio.visibility = View.GONE
                checkbox.visibility = View.VISIBLE
            } else {
                radio.visibility = View.VISIBLE
                checkbox.visibility = View.GONE
            }
            radio.setOnClickListener {
                // Radio mode keeps a single choice: every position is cleared before the clicked
                // one is stored, and the refresh then unchecks the other rows.
                for ((i, v) in itemList.withIndex()) {
                    itemStateArray?.put(i, false)
                }
                // States are recorded only while a listener is attached.
                if (mListener != null) {
                    itemStateArray?.put(adapterPosition, radio.isChecked)
                }
                requireView().list.adapter!!.notifyDataSetChanged()
            }
            checkbox.setOnClickListener {
                if (mListener != null) {
                    itemStateArray?.put(adapterPosition, checkbox.isChecked)
                }
                // Keeps the toggle label in step with the checks: with 4 items, checking the
                // fourth gives 4 == 4 and shows the unselect label, while unchecking one gives 3
                // and restores the select label.
                if (selectedValueCount == itemList.size) {
                    val spanString = SpannableString(getString(R.string.unselect_all))
                    spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
                    selectAll.text = spanString
                } else {
                    val spanString = SpannableString(getString(R.string.select_all))
                    spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
                    selectAll.text = spanString
                }
            }
        }
    }

    private inner class FilterableAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MasterListDialogFragment.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(
            holder: MasterListDialogFragment.ViewHolder,
            position: Int
        ) {
            val filterable = itemList[position]
            // All four entity kinds bind the same way; any other type keeps whatever text the
            // recycled row already had.
            when (filterable) {
                is MuscleGroup -> {
                    holder.radio.text = filterable.name
                    holder.checkbox.text = filterable.name

                }
                is Eqipment -> {
                    holder.radio.text = filterable.name
                    holder.checkbox.text = filterable.name
                }
                is Category -> {
                    holder.radio.text = filterable.name
                    holder.checkbox.text = filterable.name
                }
                is Difficulty -> {
                    holder.radio.text = filterable.name
                    holder.checkbox.text = filterable.name
                }
            }
            // Both controls are reset from stored state on every bind, because rows are recycled
            // and would otherwise keep the checks of an earlier position.
            holder.checkbox.isChecked = itemStateArray!!.get(position,false)
            holder.radio.isChecked = itemStateArray!!.get(position,false)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }
    }

    companion object {
        private const val ARG_COLUMN_COUNT = "column_count"
        private const val FILTER_TYPE = "filter_type"
        private const val SELECTION_TYPE = "selection_type"
        private const val ARG_SELECTED_FILTERS = "arg_selected_filters"

        /**
         * itemStateArray may be null; onViewCreated then substitutes an empty array.
         */
        fun newInstance(
            columnCount: Int,
            filterType: Int,
            isMultiSelect: Boolean,
            itemStateArray: SparseBooleanArrayParcelable?
        ): MasterListDialogFragment {
            val fragment = MasterListDialogFragment()
            val args = Bundle()
            args.putInt(ARG_COLUMN_COUNT, columnCount)
            args.putInt(FILTER_TYPE, filterType)
            args.putBoolean(SELECTION_TYPE, isMultiSelect)
            args.putParcelable(ARG_SELECTED_FILTERS, itemStateArray)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Counts stored entries whose value is true and ignores entries stored as false: keys 0→true,
     * 2→false, 5→true give 2.
     */
    private val selectedValueCount : Int
    get () {
        // Iterates the array's own keys rather than itemList, so every stored position is counted.
        return (0 until itemStateArray?.size()!!).map { index ->
            itemStateArray!!.keyAt(index)
        }.map {
            itemStateArray!!.get(it)
        }.count {
            it
        }
    }

}
