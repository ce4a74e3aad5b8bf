/*
 * Shows one kind of filter (muscle groups, equipment, categories, difficulties, or the muscles of
 * one group) as a checkable list, loaded from Realm and paired with a selection array. newInstance
 * packs the filter type, an optional muscle group id and the selection state into arguments, which
 * onCreate reads back. onCreateView then builds the adapter over an empty list, and onStart opens
 * Realm, fills that list and sets the select-all label. The host must implement
 * OnFilterCheckedListener and may implement OnSelectAllListener; when it is a FilterActivity it
 * also supplies selection counts and fresh selection arrays. The select-all label both shows and
 * drives the state, since its text decides whether a click selects or clears every entry.
 */
package com.obvizo.musclematics.ui.filter

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.obvizo.musclematics.R
import com.obvizo.musclematics.data.database.Category
import com.obvizo.musclematics.data.database.Difficulty
import com.obvizo.musclematics.data.database.Eqipment
import com.obvizo.musclematics.data.database.MuscleGroup
import com.obvizo.musclematics.data.database.Muscles
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.SparseBooleanArrayParcelable

import io.realm.Realm
import io.realm.RealmResults

/**
 * Fragment that displays a list of filters
 */
class FilterFragment : Fragment() {
    /**
     * Holds the Realm objects for the current filter type. It is created empty in onCreateView and
     * refilled in place by setUpFilters, so the adapter built over this same list sees every
     * refill.
     */
    private var filterList: ArrayList<Filterable>? = null
    private var mListener: OnFilterCheckedListener? = null
    private var mListenerSelectAll: OnSelectAllListener? = null
    private var mSelectAll: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var adapter: FilterAdapter? = null
    private var realm: Realm? = null
    /**
     * One of the Constants filter types. It stays null when no arguments were supplied, and then
     * setUpFilters loads nothing.
     */
    private var filterType: Int? = null
    /**
     * Holds -1 when newInstance got no muscle group id; only the MUSCLES query uses it, to narrow
     * rows by body part.
     */
    private var muscleGroupId: Int? = null
    /**
     * Selection state by list position: key i is true when entry i of filterList is checked.
     */
    private var itemStateArray: SparseBooleanArrayParcelable? = null
    /**
     * Set only when the host is a FilterActivity; otherwise the count and refresh calls below do
     * nothing through their safe calls.
     */
    private var activity: FilterActivity? = null

    /**
     * Read-only access to muscleGroupId for callers outside the fragment.
     */
    val musleGroupId: Int?
        get() = muscleGroupId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            filterType = arguments!!.getInt(ARG_PARAM1)
            // Defaults to -1 because newInstance leaves this key out when the id is null.
            muscleGroupId = arguments!!.getInt(ARG_PARAM2, -1)
            itemStateArray = arguments!!.getParcelable<Parcelable>(ARG_SELECTED_FILTERS) as SparseBooleanArrayParcelable?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_filter, container, false)
        val context = view.context

        mRecyclerView = view.findViewById<View>(R.id.filters) as RecyclerView?
        filterList = ArrayList()
        // The adapter receives the listener captured in onAttach, so onAttach must run first. The
        // list is still empty here and is filled later in onStart.
        adapter = FilterAdapter(filterList!!, this, mListener, itemStateArray)
        if (mRecyclerView != null) {
            mRecyclerView!!.layoutManager = LinearLayoutManager(context)
        }
        if (mRecyclerView != null) {
            mRecyclerView!!.adapter = adapter
        }

        mSelectAll = view.findViewById(R.id.textView11)
        if (mSelectAll != null) {
            mSelectAll!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The current label picks the action. Text equal to the select-all string,
                    // ignoring case, marks every position true, and the unselect-all string marks
                    // every position false. Any other text changes no state, though the listener
                    // and redraw below still run.
                    if (mSelectAll?.text.toString().equals(getString(R.string.select_all), true)) {
                        for ((i, filter) in filterList!!.withIndex()) {
                            // Positions 0 to size-1 are written, so with three entries keys 0, 1
                            // and 2 become true.
                            itemStateArray?.put(i, true)
                        }

                        // After selecting everything the label flips to offer the opposite action,
                        // underlined across its whole length.
                        val content = SpannableString(getString(R.string.unselect_all))
                        content.setSpan(UnderlineSpan(), 0, content.length, 0)
                        if (mSelectAll != null) {
                            mSelectAll!!.setText(content)
                        }
                    } else if (mSelectAll?.text.toString().equals(getString(R.string.unselect_all), true)) {
                        for ((i, filter) in filterList!!.withIndex()) {
                            itemStateArray?.put(i, false);
                        }

                        val content = SpannableString(getString(R.string.select_all))
                        content.setSpan(UnderlineSpan(), 0, content.length, 0)
                        if (mSelectAll != null) {
                            mSelectAll!!.setText(content)
                        }
                    }
                    // The host is told only after the state has changed and only when a filter
                    // type is known, so it receives the updated array along with this type and
                    // group.
                    filterType?.let { type ->
                        mListenerSelectAll?.onSelectAll(
                            type,
                            filterList,
                            itemStateArray,
                            muscleGroupId
                        )
                    }
                    // Redraws every row so the checkboxes reflect the bulk change.
                    adapter!!.notifyDataSetChanged()
                }
            })
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Realm is open from onStart to onStop. setUpFilters needs it open, because with a null
        // instance each query is skipped and the list stays empty.
        realm = Realm.getDefaultInstance()
        setUpFilters()

        // True only when the list is non-empty and every item is selected
        var allSelected = false
        // With an empty list the loop never runs and allSelected stays false, so the label reads
        // "select all".
        for ((i, filter) in filterList!!.withIndex()) {
            // For states true, true, false the flag goes true, true, then false and the loop
            // stops, so the label offers select all.
            if (itemStateArray?.get(i, false)!!) {
                allSelected = true
            } else {
                allSelected = false
                break;
            }
        }

        if (allSelected) {
            val content = SpannableString(getString(R.string.unselect_all))
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            if (mSelectAll != null) {
                mSelectAll!!.setText(content)
            }
        } else {
            val content = SpannableString(getString(R.string.select_all))
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            if (mSelectAll != null) {
                mSelectAll!!.setText(content)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (realm != null) {
            // Closes the instance opened in onStart; the next onStart opens a new one and reloads
            // the list.
            realm!!.close()
        }
    }

    /**
     * Clears the list and refills it with every row of the table matching filterType, or for
     * MUSCLES only the rows whose bodyPartId equals muscleGroupId. An unknown type leaves the list
     * empty. Each branch notifies the adapter once, after all rows are added.
     */
    private fun setUpFilters() {
        if (filterList != null) {
            filterList!!.clear()
        }
        if (filterType != null) {
            if (filterType == Constants.MUSCLE_GROUP) {
                var result : RealmResults<MuscleGroup>? = null
                realm?.let {
                    result = it.where(MuscleGroup::class.java)?.findAll()
                }
                if (result!= null) {
                    for (muscleGroup in result!!) {
                        filterList?.add(muscleGroup)
                    }
                    adapter?.notifyDataSetChanged()
                }
            } else if (filterType == Constants.EQUIPMENT) {
                var result : RealmResults<Eqipment>? = null
                realm?.let {
                    result = it.where(Eqipment::class.java)?.findAll()
                }
                if (result!= null) {
                    for (eqipment in result!!) {
                        filterList?.add(eqipment)
                    }
                    adapter?.notifyDataSetChanged()
                }
            } else if (filterType == Constants.CATEGORY) {
                var result : RealmResults<Category>? = null
                realm?.let {
                    result = it.where(Category::class.java)?.findAll()
                }
                if (result!= null) {
                    for (category in result!!) {
                        filterList?.add(category)
                    }
                    adapter?.notifyDataSetChanged()
                }
            } else if (filterType == Constants.DIFFICULTY) {
                var result : RealmResults<Difficulty>? = null
                realm?.let {
                    result = it.where(Difficulty::class.java)?.findAll()
                }
                if (result!= null) {
                    for (difficulty in result!!) {
                        filterList?.add(difficulty)
                    }
                    adapter?.notifyDataSetChanged()
                }
            } else if (filterType == Constants.MUSCLES) {
                var result : RealmResults<Muscles>? = null
                realm?.let {
                    // When no group id was passed, muscleGroupId is the -1 default, so the query
                    // compares bodyPartId against -1.
                    result = it.where(Muscles::class.java)?.equalTo("bodyPartId", muscleGroupId)?.findAll()
                }
                if (result!= null) {
                    for (muscle in result!!) {
                        filterList?.add(muscle)
                    }
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The three checks are independent, so one context can fill all three roles.
        if (context is FilterActivity) {
            activity = context
        }
        if (context is OnSelectAllListener) {
            mListenerSelectAll = context
        }
        if (context is OnFilterCheckedListener) {
            mListener = context
        } else {
            // Attaching to a host without OnFilterCheckedListener fails immediately.
            throw RuntimeException(
                context.toString() +
                        " must implement OnListFragmentInteractionListener"
            )
        }
    }

    /**
     * Called after each select-all click, with the new state of every position in this fragment's
     * list.
     */
    interface OnSelectAllListener {
        fun onSelectAll(
            filterType: Int,
            filterList: ArrayList<Filterable>?,
            itemStateArray: SparseBooleanArrayParcelable?,
            muscleGroupId: Int?
        )
    }

    /**
     * Receives a single entry's checked change; the instance is handed to the adapter in
     * onCreateView.
     */
    interface OnFilterCheckedListener {
        fun onFilterChecked(pos: Int, filter: Filterable?, isChecked: Boolean, muscleGroupId: Int?)
    }

    /**
     * Replaces the local selection array with the host's current one for this filter type and
     * redraws. With no FilterActivity host the array becomes null.
     */
    fun notifyItemChanged(filterType: Int) {
        itemStateArray = activity?.getSelectedFilters(filterType)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Works like notifyItemChanged, but fetches the selection for this fragment's muscle group.
     */
    fun notifyItemChangedForMuscles() {
        itemStateArray = activity?.getSelectedMuscles(muscleGroupId)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Re-derives the select-all label after a single change. When the host's selected count for
     * the item's type equals the list size, every entry is checked and the label offers unselect
     * all. For example, 4 selected of 4 categories shows unselect all, while 3 of 4 shows select
     * all. Items of any other type, including Muscles, leave the label unchanged.
     */
    fun onFilterChecked(item: Filterable?) {
        if (item is MuscleGroup) {
            if (activity?.getSelectedMuscleGroupCount() == filterList?.size) {
                val content = SpannableString(getString(R.string.unselect_all))
                content.setSpan(UnderlineSpan(), 0, content.length, 0)
                if (mSelectAll != null) {
                    mSelectAll!!.setText(content)
                }
            } else {
                val content = SpannableString(getString(R.string.select_all))
                content.setSpan(UnderlineSpan(), 0, content.length, 0)
                if (mSelectAll != null) {
                    mSelectAll!!.setText(content)
                }
            }
        } else if (item is Category) {
            if (activity?.getSelectedCategoryCount() == filterList?.size) {
                val content = SpannableString(getString(R.string.unselect_all))
                content.setSpan(UnderlineSpan(), 0, content.length, 0)
                if (mSelectAll != null) {
                    mSelectAll!!.setText(content)
                }
            } else {
                val content = SpannableString(getString(R.string.select_all))
                content.setSpan(UnderlineSpan(), 0, content.length, 0)
                if (mSelectAll != null) {
                    mSelectAll!!.setText(content)
                }
            }

        } else if (item is Eqipment) {
            if (activity?.getSelectedEquipmentCount() == filterList?.size) {
                val content = SpannableString(getString(R.string.unselect_all))
                content.setSpan(UnderlineSpan(), 0, content.length, 0)
                if (mSelectAll != null) {
                    mSelectAll!!.setText(content)
                }
            } else {
                val content = SpannableString(getString(R.string.select_all))
                content.setSpan(UnderlineSpan(), 0, content.length, 0)
                if (mSelectAll != null) {
                    mSelectAll!!.setText(content)
                }
            }

        } else if (item is Difficulty) {
            if (activity?.getSelectedDifficultyCount() == filterList?.size) {
                val content = SpannableString(getString(R.string.unselect_all))
                content.setSpan(UnderlineSpan(), 0, content.length, 0)
                if (mSelectAll != null) {
                    mSelectAll!!.setText(content)
                }
            } else {
                val content = SpannableString(getString(R.string.select_all))
                content.setSpan(UnderlineSpan(), 0, content.length, 0)
                if (mSelectAll != null) {
                    mSelectAll!!.setText(content)
                }
            }
        }
    }

    companion object {
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"
        private val ARG_SELECTED_FILTERS = "arg_selected_filters"

        /**
         * Builds the fragment with its arguments. The muscle group id is stored only when
         * non-null, and onCreate turns a missing id into -1.
         */
        fun newInstance(
            filterType: Int,
            muscleGroupId: Int?,
            itemStateArray: SparseBooleanArrayParcelable
        ): FilterFragment {
            val fragment = FilterFragment()
            val args = Bundle()
            args.putInt(ARG_PARAM1, filterType)
            if (muscleGroupId != null)
                args.putInt(ARG_PARAM2, muscleGroupId)
            args.putParcelable(ARG_SELECTED_FILTERS, itemStateArray)
            fragment.arguments = args
            return fragment
        }
    }
}
