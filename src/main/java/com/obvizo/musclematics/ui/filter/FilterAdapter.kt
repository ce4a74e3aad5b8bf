/*
 * Shows each Filterable item as a checkbox row, labelled by the item's concrete type and ticked
 * according to itemStateArray, which is keyed by adapter position. Whoever constructs the adapter
 * shares the state array with it, so ticks survive view recycling. Binding reads the array, and
 * the checkbox listener in ViewHolder writes to it after notifying mListener and mFragment. Rows
 * are matched only by position, so mValues and itemStateArray must keep the same order.
 */
package com.obvizo.musclematics.ui.filter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.obvizo.musclematics.R
import com.obvizo.musclematics.data.database.Category
import com.obvizo.musclematics.data.database.Difficulty
import com.obvizo.musclematics.data.database.Eqipment
import com.obvizo.musclematics.data.database.MuscleGroup
import com.obvizo.musclematics.data.database.Muscles
import com.obvizo.musclematics.utils.SparseBooleanArrayParcelable

class FilterAdapter(
        private val mValues: List<Filterable>,
        val mFragment: FilterFragment,
        val mListener: FilterFragment.OnFilterCheckedListener?,
        private var itemStateArray: SparseBooleanArrayParcelable?) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // mItem is stored on the holder so the checkbox listener can pass the bound item along
        // later. A type outside these five cases leaves the label as the recycled row had it.
        holder.mItem = mValues[position]
        when (holder.mItem) {
            is MuscleGroup -> holder.name.text = (holder.mItem as MuscleGroup).name
            is Eqipment -> holder.name.text = (holder.mItem as Eqipment).name
            is Category -> holder.name.text = (holder.mItem as Category).name
            is Difficulty -> holder.name.text = (holder.mItem as Difficulty).name
            is Muscles -> holder.name.text = (holder.mItem as Muscles).name
        }

        // A position that was never recorded reads as false, so new rows start unticked.
        // itemStateArray must be non-null here, or the !! throws.
        holder.name.isChecked = itemStateArray?.get(position, false)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_filters, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val name: CheckBox = mView.findViewById(R.id.checkBox4) as CheckBox
        val container: ConstraintLayout = mView.findViewById(R.id.container) as ConstraintLayout
        var mItem: Filterable? = null

        init {
            // The external listener is told first, with the fragment's muscle group id, then the
            // fragment, and only then is the state recorded at the adapter position. Binding sets
            // the stored state, which is no change, so only a change from it is reported.
            name.setOnCheckedChangeListener { buttonView, isChecked ->
                if (itemStateArray?.get(adapterPosition, false) == isChecked) return@setOnCheckedChangeListener
                name.isChecked = isChecked
                mListener?.onFilterChecked(adapterPosition, mItem, isChecked, mFragment.musleGroupId)
                mFragment.onFilterChecked(mItem)
                itemStateArray?.put(adapterPosition, isChecked)
            }
        }

        override fun toString(): String {
            return super.toString() + " '" + name.text + "'"
        }
    }
}
