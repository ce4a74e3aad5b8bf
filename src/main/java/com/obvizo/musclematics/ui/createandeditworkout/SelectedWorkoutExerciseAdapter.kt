/*
 * Binds a RecyclerView to a list of chosen exercises. Each row shows a name, a thumbnail, and
 * remove, configure, repeat and drag controls. Row taps go to the hosting CreateWorkoutFragment
 * through OnBtnClick. A press on the drag handle goes to it through OnStartDragListener, and the
 * drag helper then calls onItemMove, which reorders mValues in place. The adapter keeps the list
 * reference it was given, so every swap changes that same list object.
 */
package com.obvizo.musclematics.ui.createandeditworkout

import android.support.v4.view.MotionEventCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.obvizo.musclematics.GlideApp
import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.ExerciseList
import com.obvizo.musclematics.utils.DragHelper.ItemTouchHelperAdapter
import com.obvizo.musclematics.utils.DragHelper.OnStartDragListener

import java.util.Collections

internal class SelectedWorkoutExerciseAdapter(private val mValues: ArrayList<ExerciseList>, private val mContext: CreateWorkoutFragment) :
        RecyclerView.Adapter<SelectedWorkoutExerciseAdapter.ViewHolder>(), ItemTouchHelperAdapter {
    /**
     * Both fields are set from mContext in init, which compiles only because CreateWorkoutFragment
     * implements OnBtnClick and OnStartDragListener.
     */
    internal var onBtnClick: OnBtnClick
    internal var mDragStartListener: OnStartDragListener

    init {
        this.onBtnClick = mContext
        this.mDragStartListener = mContext
    }

    /**
     * Collections.swap exchanges only the two slots, so [A,B,C] with (0,1) becomes [B,A,C].
     * notifyItemMoved then animates the row, and returning true tells the caller the move was
     * accepted.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        Collections.swap(mValues, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.selectedlayout_workout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mItem = mValues[position]
        holder.name.text = holder.mItem!!.name

        // Visibility is set in both branches because a recycled holder may still show the remove
        // icon from a previous item.
        if (holder.mItem!!.isSelected) {
            holder.remove.visibility = View.VISIBLE
        } else {
            holder.remove.visibility = View.GONE
        }
        val thumbnail = holder.mItem!!.thumbnail
        // Glide is asked to load only when a non-empty thumbnail is present; otherwise the view is
        // cleared of a recycled row's image.
        if (thumbnail != null && thumbnail.length != 0) {
            GlideApp.with(mContext).load(thumbnail).into(holder.exerciseimage)
        } else {
            GlideApp.with(mContext).clear(holder.exerciseimage)
        }
        // A press on the handle starts a drag at once. Returning false leaves the touch event
        // unconsumed.
        holder.shuffle.setOnTouchListener{view, event ->
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                mDragStartListener.onStartDrag(holder)
            }
            false
        }
        holder.remove.setOnClickListener {
            // adapterPosition is read at click time, not bind time, so it reflects any moves made
            // since this row was bound. A row being removed has none, and its taps are ignored.
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                onBtnClick.onRemoveClick(it, holder.adapterPosition, mValues.size)
        }
        // The configure callback receives the item now at this position, looked up at click time.
        holder.configureLayout.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                onBtnClick.onConfigureClick(it, holder.adapterPosition, mValues[holder.adapterPosition])
        }
        holder.repeatlayout.setOnClickListener {
            if (holder.adapterPosition != RecyclerView.NO_POSITION)
                onBtnClick.onRepeatClick(it, holder.adapterPosition, mValues.size)
        }
        // The card callback sends the id of the item last bound to this holder, together with its
        // current adapter position.
        holder.card_view.setOnClickListener {
            onBtnClick.onCardClick(it, holder.adapterPosition, holder.mItem!!.id)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Child views are looked up once when the holder is created. mItem is replaced on every bind,
     * so it always points to the item this row currently shows.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val name: TextView
        val exerciseimage: ImageView
        internal val shuffle: ImageView
        internal val card_view: RelativeLayout
        internal val remove: ImageView
        internal var linearLayout: LinearLayout
        internal var configureLayout: LinearLayout
        internal var repeatlayout: LinearLayout
        var mItem: ExerciseList? = null

        init {
            name = mView.findViewById(R.id.exercise_name)
            exerciseimage = mView.findViewById(R.id.imageView3)
            shuffle = mView.findViewById(R.id.shuffle)
            card_view = mView.findViewById(R.id.card_view)
            remove = mView.findViewById(R.id.remove)
            linearLayout = mView.findViewById(R.id.constraintLayout)
            configureLayout = mView.findViewById(R.id.configure_layout)
            repeatlayout = mView.findViewById(R.id.repeat_layout)
        }

        /**
         * Adds the shown exercise name to the default holder text, which makes holders easier to
         * tell apart in logs.
         */
        override fun toString(): String {
            return super.toString() + " '" + name.text + "'"
        }
    }

    /**
     * The fragment implements these callbacks. The size arguments hold mValues.size at the moment
     * of the tap, and position is the holder's adapter position.
     */
    interface OnBtnClick {
        fun onConfigureClick(view: View, position: Int, exerciseObject: ExerciseList)

        fun onRepeatClick(view: View, position: Int, size: Int)

        fun onRemoveClick(view: View, position: Int, size: Int)

        fun onCardClick(view: View, position: Int, id: Long)
    }
}
