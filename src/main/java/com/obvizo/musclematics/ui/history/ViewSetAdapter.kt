/*
 * Binds a list of ViewSetModel sets to rows showing a 1-based index, optional notes and a text
 * built from weight, unit, reps and config type. Each row's menu icon reports the icon view and
 * its bound position to the DialogClickListener given at construction.
 */
package com.obvizo.musclematics.ui.history

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.ViewSetModel
import com.obvizo.musclematics.utils.Constants

class ViewSetAdapter(
    var list: MutableList<ViewSetModel>,
    val context: Context,
    val dialogClickListener: DialogClickListener
) : RecyclerView.Adapter<ViewSetAdapter.ViewSetViewHolder>() {

    override fun onBindViewHolder(holder: ViewSetViewHolder, position: Int) {
        // The listener receives the position captured when this row was bound.
        holder.iv_menu.setOnClickListener {
            dialogClickListener.onDialogClickListener(holder.iv_menu, position)
        }
        holder.txtIndex.text = (position + 1).toString()
        // Only a non-null empty string hides the notes. Null notes leave the view visible with its
        // text set to null.
        if (list[position].notes != null && list[position].notes?.length == 0) {
            holder.txt_notes.visibility = View.GONE
        } else {
            holder.txt_notes.visibility = View.VISIBLE
            holder.txt_notes.text = list[position].notes
        }
        var measurement = ""

        // Any measurementId other than MEASUREMENT_METRIC, including null, falls back to the lbs
        // string.
        if (list[position].measurementId == Constants.MEASUREMENT_METRIC) {
            measurement = context.getString(R.string.kgs)
        } else {
            measurement = context.getString(R.string.lbs)
        }
        var count = ""
        // A null or zero weight is left out.
        if (list[position].weight != null && list[position].weight != 0) {
            // For example, weight 20 with a metric id gives 20 followed by the kgs string.
            count = "${list[position].weight} $measurement"
        }
        if (list[position].reps != null) {
            // config type 12 counts repetitions, every other type counts seconds
            if (count.isEmpty()) {
                // Without a weight, the text is only the reps and their unit, for example 10
                // followed by the secs string for a config type that is not REP_BASED.
                count =
                    if (list[position].configTypeId == Constants.REP_BASED) {
                        "${list[position].reps} ${context.resources.getString(R.string.reps)}"
                    } else {
                        "${list[position].reps} ${context.resources.getString(R.string.secs)}"
                    }
            } else {
                // With a weight, both parts are joined by " X ", for example 20 kgs X 8 reps.
                count =
                    if (list[position].configTypeId == Constants.REP_BASED) {
                        "$count X ${list[position].reps} ${context.resources.getString(R.string.reps)}"
                    } else {
                        "$count X ${list[position].reps} ${context.resources.getString(R.string.secs)}"
                    }
            }
        }
        // When the weight is null or zero and reps is null, the row shows an empty string.
        holder.txt_reps_count.text = count


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewSetViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.sets_row_item, parent, false)
        return ViewSetViewHolder(view)
    }

    /**
     * Reads the list on each call, so changes to list show once the adapter is notified.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    class ViewSetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txt_notes: TextView = itemView.findViewById(R.id.txt_notes)
        var txtIndex: TextView = itemView.findViewById(R.id.txt_index)
        var txt_reps_count: TextView = itemView.findViewById(R.id.txt_reps_count)
        var iv_menu: ImageView = itemView.findViewById(R.id.iv_menu)
    }

    interface DialogClickListener {
        fun onDialogClickListener(view: View, position: Int)
    }
}
