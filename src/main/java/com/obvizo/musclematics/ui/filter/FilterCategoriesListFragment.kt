/*
 * Lists the filter categories for FilterActivity in a RecyclerView, each as an IdName with an id,
 * label, icon and count of selected items. onCreateView opens a Realm instance and fills
 * categoryList. When the activity's action is the muscle filter, it uses every stored MuscleGroup;
 * otherwise it uses four fixed categories whose counts come from the activity. The adapter holds
 * the same list object, so the notify methods refill it in place and redraw. onAttach must run
 * before the fills so that activity and mListener are set.
 */
package com.obvizo.musclematics.ui.filter

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvizo.musclematics.R
import com.obvizo.musclematics.data.database.MuscleGroup
import com.obvizo.musclematics.rest.model.IdName
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.IntentActions
import io.realm.Realm

class FilterCategoriesListFragment : Fragment() {
    private var adapter: FilterCategoriesAdapter? = null
    private var categoryList: ArrayList<IdName>? = null
    private var activity: FilterActivity? = null
    private var mListener: OnCategoryListFragmentInteractionListener? = null
    private var mParam1: String? = null
    private var mParam2: String? = null
    private var mRecyclerView: RecyclerView? = null

    private lateinit var realm: Realm
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = arguments!!.getString(ARG_PARAM1)
            mParam2 = arguments!!.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_filter_categories_list, container, false)

        realm = Realm.getDefaultInstance()

        mRecyclerView = view.findViewById(R.id.filter_categories)
        val context = view.context
        categoryList = ArrayList()
        // If the action is set to anything other than the muscle filter, nothing is filled and the
        // list stays empty. With no action at all, the four general categories are used.
        if (activity?.action != null) {
            if (activity?.action.equals(IntentActions.ACTION_FILTERS_FOR_MUSCLES, false)) {
                fillDataForMuscles()
            }
        } else {
            fillData()
        }

        // The adapter is handed this categoryList object, which fillData and fillDataForMuscles
        // later refill.
        adapter = FilterCategoriesAdapter(categoryList!!, this, mListener)
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        mRecyclerView?.adapter = adapter
        return view


    }


    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    private fun fillData() {

        // The list is cleared in place rather than replaced, because the adapter keeps this same
        // list. Each category's count reflects the activity's current selection.
        categoryList!!.clear()

        categoryList!!.add(IdName(Constants.MUSCLE_GROUP, context?.resources?.getString(R.string.muscle_group), R.drawable.ic_muscle_group, activity!!.getSelectedMuscleGroupCount()))
        categoryList!!.add(IdName(Constants.EQUIPMENT, context?.resources?.getString(R.string.equipment), R.drawable.ic_equipment, activity!!.getSelectedEquipmentCount()))
        categoryList!!.add(IdName(Constants.CATEGORY, context?.resources?.getString(R.string.category), R.drawable.ic_category, activity!!.getSelectedCategoryCount()))
        categoryList!!.add(IdName(Constants.DIFFICULTY, context?.resources?.getString(R.string.difficulty), R.drawable.ic_difficulty, activity!!.getSelectedDifficultyCount()))

    }

    private fun fillDataForMuscles() {
        categoryList!!.clear()
        // notifyItemForMuscles can run after onDestroyView has closed the instance, so a closed
        // one is replaced before querying.
        if (realm.isClosed) realm = Realm.getDefaultInstance()
        realm.where(MuscleGroup::class.java).findAll()?.let {
            if (it.size > 0) {
                it.forEach {

                    // A group for which the activity returns a null count gets no row at all.
                    // Every muscle group row uses 0 as its icon.
                    var count = activity!!.getSelectedMusclesCount(it.id)
                    if (count != null) {
                        categoryList!!.add(IdName(it.id, it.name, 0, count))
                    }
                }
            }
        }


    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // activity is set only when the host is a FilterActivity, but the fill methods dereference
        // it with !!, so any other host fails on the first fill.
        if (context is FilterActivity) {
            activity = context
        }

        if (context is OnCategoryListFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The instance may already be closed, so it is closed only if it is still open.
        if (!realm.isClosed) realm.close()
    }

    /**
     * Always rebuilds the four general categories, whatever the activity's action is.
     */
    fun notifyItemChanged() {
        fillData()
        adapter?.notifyDataSetChanged()
    }

    fun notifyItemForMuscles() {
        fillDataForMuscles()
        adapter?.notifyDataSetChanged()
    }

    interface OnCategoryListFragmentInteractionListener {
        fun onCategorySelected(filterType: Int, item: IdName?)
    }

    companion object {
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"

        fun newInstance(param1: String, param2: String): FilterCategoriesListFragment {
            val fragment = FilterCategoriesListFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
