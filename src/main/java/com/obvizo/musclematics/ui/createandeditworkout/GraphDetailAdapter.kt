/*
 * Renders one row per GraphDetailList entry as a dated horizontal bar, choosing which value to
 * show from the selected tab and open_type. Tab 0 uses the reps-or-time fields and any other tab
 * uses the weight fields, while open_type 0, 1 and 2 pick total, average or maximum. Every row's
 * bar max comes from the matching limit getter on the shared itemDetail, so all bars in the list
 * share one scale. Row taps are forwarded through RootClickListener with the bound item and its
 * position.
 */
package com.obvizo.musclematics.ui.createandeditworkout

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.GraphDetailList
import com.obvizo.musclematics.rest.model.GraphDetailResponse
import com.obvizo.musclematics.ui.graphs.GraphFragment
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.ProgressBarAnimation
import java.text.SimpleDateFormat
import java.util.Date

class GraphDetailAdapter(
    private val rootClickListener: RootClickListener,
    private val mValues: ArrayList<GraphDetailList>,
    private val mContext: GraphFragment,
    private val configType: Int?,
    private val selectedTab: Int?,
    private val open_type: Int,
    private val itemDetail: GraphDetailResponse
) : RecyclerView.Adapter<GraphDetailAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.graph_item_layout, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding only assigns values;
     * mItem keeps the item last bound so the click handler can read it.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        var progressBar: ProgressBar = mView.findViewById(R.id.graphvalue)
        var date: TextView =   mView.findViewById(R.id.date)
        var workoutName: TextView =   mView.findViewById(R.id.workoutName)
        var sets_count: TextView =   mView.findViewById(R.id.sets_count)
        var finalReps: TextView =  mView.findViewById(R.id.finalReps)
        var root_layout: LinearLayout =   mView.findViewById(R.id.root_layout)
        var mItem: GraphDetailList? = null

        /**
         * Styling runs once per holder, not on every bind: the bar is stretched six times
         * vertically, tinted with a fixed color and made determinate so the progress values set
         * during binding are drawn.
         */
        init {
            progressBar.scaleY = 6f
            progressBar.progressDrawable.setColorFilter(
                Color.parseColor("#199d7a"), PorterDuff.Mode.SRC_IN
            )
            progressBar.isIndeterminate = false
        }

    }


    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.mItem = mValues[position]
        // Only counts above one get the plural string; one set, and also zero, use the singular
        // label.
        if (holder.mItem!!.sets > 1) holder.sets_count.text =
            holder.mItem!!.sets.toString() + " " + mContext.getString(R.string.sets) else holder.sets_count.text =
            holder.mItem!!.sets.toString() + " " + mContext.getString(R.string.set)

        holder.workoutName.text = CommonUtils.setName(holder.mItem!!.workoutName)
        // Resetting to 0 keeps a recycled row from showing the previous item's bar before the new
        // animation starts.
        holder.progressBar.progress = 0
        // The lambda captures position as it was at bind time and passes the holder's current
        // item.
        holder.root_layout.setOnClickListener {
            rootClickListener.onRootClickListener(holder.mItem!!, position)
        }
        // With the "d/MMM" pattern a date on the fifth of March formats as "5/Mar", so index 0
        // gives the day and index 1 the month, shown on two lines; the date is formatted twice,
        // once for each part.
        holder.date.text = getDateandMonth(holder.mItem!!.addDate).split("/")[0] + "\n" +
                getDateandMonth(holder.mItem!!.addDate).split("/")[1]


        if (selectedTab == 0) {
            when (open_type) {
                0 -> {
                    // The limit is truncated to Int and becomes the bar's full length; for example
                    // a limit of 200 and an item value of 50 end with the bar a quarter full.
                    holder.progressBar.max = itemDetail.getTotalRepsOrTimeLimit().toInt()
                    holder.finalReps.text = holder.mItem!!.totalRepsOrTime.toString()
                    // The animation is given the bar, a start value of 0 and the item's value as
                    // its end.
                    val anim = ProgressBarAnimation(
                        holder.progressBar, 0, holder.mItem!!.totalRepsOrTime
                    )
                    // Each bar animation lasts 1000 milliseconds, the same in all six branches.
                    anim.setDuration(1000)
                    holder.progressBar.startAnimation(anim)
                }
                1 -> {
                    holder.progressBar.max = itemDetail.getAvgRepsOrTimeLimit().toInt()
                    holder.finalReps.text = holder.mItem!!.avgRepsOrTime.toString()
                    val anim = ProgressBarAnimation(
                        holder.progressBar, 0, holder.mItem!!.avgRepsOrTime
                    )
                    anim.setDuration(1000)
                    holder.progressBar.startAnimation(anim)
                }
                2 -> {
                    holder.progressBar.max = itemDetail.getMaxRepsOrTimeLimit().toInt()
                    holder.finalReps.text = holder.mItem!!.maxRepsOrTime.toString()
                    val anim = ProgressBarAnimation(
                        holder.progressBar, 0, holder.mItem!!.maxRepsOrTime
                    )
                    anim.setDuration(1000)
                    holder.progressBar.startAnimation(anim)
                }
            }
            if (configType == Constants.REP_BASED) {
            } else if (configType == Constants.TIME_BASED) {
            }
        } else {
            // The weight fields follow the same open_type mapping as the reps-or-time branch: 0
            // total, 1 average, 2 maximum.
            when (open_type) {
                0 -> {
                    holder.progressBar.max = itemDetail.getTotalWeightLimit().toInt()
                    holder.finalReps.text = holder.mItem!!.totalWeight.toString()
                    val anim = ProgressBarAnimation(
                        holder.progressBar, 0, holder.mItem!!.totalWeight
                    )
                    anim.setDuration(1000)
                    holder.progressBar.startAnimation(anim)
                }
                1 -> {
                    holder.progressBar.max = itemDetail.getAvgWeightLimit().toInt()
                    holder.finalReps.text = holder.mItem!!.avgWeight.toString()
                    val anim = ProgressBarAnimation(
                        holder.progressBar, 0, holder.mItem!!.avgWeight
                    )
                    anim.setDuration(1000)
                    holder.progressBar.startAnimation(anim)
                }
                2 -> {
                    holder.progressBar.max = itemDetail.getMaxWeightLimit().toInt()
                    holder.finalReps.text = holder.mItem!!.maxWeight.toString()
                    val anim = ProgressBarAnimation(
                        holder.progressBar, 0, holder.mItem!!.maxWeight
                    )
                    anim.setDuration(1000)
                    holder.progressBar.startAnimation(anim)
                }
            }
        }
    }

    /**
     * Converts epoch milliseconds using the default locale and time zone, since the
     * SimpleDateFormat is built with neither; a new formatter is created on each call.
     */
    private fun getDateandMonth(addDate: Long): String {

        return SimpleDateFormat("d/MMM").format(Date(addDate))
    }

    /**
     * The row count tracks the list passed in, so changes to mValues show only after the adapter
     * is notified.
     */
    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Implemented by the host to react when a row's root layout is tapped.
     */
    interface RootClickListener {
        fun onRootClickListener(graphDetailList: GraphDetailList, position: Int)


    }

}
