/*
 * Binds a shared list of exercises into rows showing name, thumbnail, category, equipment,
 * difficulty and a muscle-group summary, with add and remove icons toggled by each item's
 * isSelected flag. Click handling goes to onBtnClick, which starts as the hosting
 * CreateWorkoutActivity. An add or remove click first notifies onBtnClick, then flips isSelected
 * on the item and swaps the icons in place without a rebind. Because the flag lives on the item, a
 * later rebind of the same item shows the same icon.
 */
package com.obvizo.musclematics.ui.createandeditworkout

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.obvizo.musclematics.GlideApp
import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.ExerciseList

/**
 * [RecyclerView.Adapter] that displays [ExerciseList] items and forwards add, remove and card
 * clicks to [OnBtnClick].
 */
class CreateWorkoutExerciseAdapter constructor(
        private val mValues: ArrayList<ExerciseList>,
        private val mListener: CreateWorkoutExerciseListFragment.OnExerciseListFragmentInteractionListener?,
        private val mContext: CreateWorkoutActivity
) : RecyclerView.Adapter<CreateWorkoutExerciseAdapter.ViewHolder>() {
    /**
     * Can be reassigned to route clicks elsewhere; it is read on each click, so a change also
     * applies to rows already bound.
     */
    internal var onBtnClick: OnBtnClick = mContext

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.create_workout_exercise_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each view below is reset on every bind, since a recycled holder still carries the views
        // and item of an earlier row.
        holder.mItem = mValues[position]
        holder.name.text = holder.mItem!!.name
        if (holder.mItem!!.isSelected) {
            holder.add.visibility = View.GONE
            holder.remove.visibility = View.VISIBLE
        } else {
            holder.add.visibility = View.VISIBLE
            holder.remove.visibility = View.GONE
        }

        // A missing category, equipment or difficulty shows no text, not a recycled row's.
        holder.categories.text = holder.mItem!!.category?.name
        holder.equipments.text = holder.mItem!!.equipment?.name
        holder.difficulties.text = holder.mItem!!.difficulty?.name
        // Shows the first muscle group plus a count of the rest. For example, three groups
        // starting with Chest give "Chest +2". No groups, or a null first entry, show no text.
        holder.muscleGroup.text = null
        holder.mItem!!.bodyPart?.let { bodyPart ->
            if (bodyPart.size > 0) {
                bodyPart[0]?.let { group ->
                    val groupName = group.name
                    if (groupName != null && bodyPart.size > 1)
                        holder.muscleGroup.text = "$groupName +${bodyPart.size - 1}"
                    else
                        holder.muscleGroup.text = groupName
                }
            }

        }

        // Glide loads only when a non-empty thumbnail is present. The view is cleared first, so a
        // row without one shows no image of a recycled row.
        GlideApp.with(mContext).clear(holder.exerciseimage)
        holder.mItem!!.thumbnail?.let {
            if (!it.isNullOrEmpty()) {
                GlideApp.with(mContext)
                        .load(it)
                        .into(holder.exerciseimage)
            }
        }
        // Listeners are replaced on each bind and read holder.mItem and adapterPosition at click
        // time, so a recycled row acts on its current item and position.
        holder.add.setOnClickListener { v ->

                onBtnClick.onAddClick(v, holder.adapterPosition,holder.mItem!!,false)
            // The callback runs before the flag is set, so it still sees the item as unselected.
            with(holder.mItem!!) {
                this.isSelected=true
            }
            holder.add.visibility=View.GONE
            holder.remove.visibility=View.VISIBLE

        }
        holder.remove.setOnClickListener { v ->

                onBtnClick.onRemoveClick(v,holder.adapterPosition,holder.mItem!!,false)
            // Mirrors the add case, so the callback still sees the item as selected.
            with(holder.mItem!!) {
                this.isSelected = false
            }
            holder.add.visibility=View.VISIBLE
            holder.remove.visibility=View.GONE

        }
        // Card taps pass only the item id, not the item itself.
        holder.card_view.setOnClickListener { v ->

            onBtnClick.onCardClick(v,holder.adapterPosition,holder.mItem!!.id)
        }

    }

    /**
     * Reads the list live, so whoever changes mValues has to notify the adapter afterwards.
     */
    override fun getItemCount(): Int = mValues.size

    /**
     * The hosting activity implements this, and this adapter passes false as the click flag in
     * both add and remove calls.
     */
    interface OnBtnClick {
        fun onAddClick(view: View, position: Int, exerciseList: ExerciseList, click: Boolean)
        fun onRemoveClick(view: View, position: Int, exerciseList: ExerciseList, click: Boolean)
        fun onCardClick(view: View, position: Int, id: Long)
    }


    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val name: TextView = mView.findViewById(R.id.exercise_name)
        val exerciseimage: ImageView = mView.findViewById(R.id.imageView3)
        val muscleGroup: TextView = mView.findViewById(R.id.textView5)
        val equipments: TextView = mView.findViewById(R.id.textView7)
        val categories: TextView = mView.findViewById(R.id.textView6)
        val difficulties: TextView = mView.findViewById(R.id.textView8)
        internal val card_view: RelativeLayout = mView.findViewById(R.id.card_view)
        internal val add: ImageView = mView.findViewById(R.id.add)
        internal val remove: ImageView = mView.findViewById(R.id.remove)
        internal var constraintLayout: LinearLayout = mView.findViewById(R.id.constraintLayout)
        /**
         * Set on each bind, and null only before the holder is first bound.
         */
        var mItem: ExerciseList?=null

        /**
         * Appends the row's displayed name in quotes to the default description.
         */
        override fun toString(): String {
            return super.toString() + " '" + name.text + "'"
        }
    }
}
