/*
 * Shows a list of exercises as rows in a RecyclerView. Each row gives the name, a short body-part
 * summary, category, equipment, difficulty, a thumbnail loaded by Glide, and a set count.
 * onCreateViewHolder inflates a row and ExerciseViewHolder looks up its child views once.
 * onBindViewHolder then fills those views from the item at the given position. Tapping any of the
 * row's set controls passes the exercise id and name to viewSetListener.
 */
package com.obvizo.musclematics.ui.history

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvizo.musclematics.GlideApp
import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.ExerciseList

/**
 * list is a var, and getItemCount and binding read it directly, so the RecyclerView only sees a
 * replaced list after one of the adapter's notify calls.
 */
class HistoryExerciseAdapter(
    var list: List<ExerciseList>,
    val viewSetListener: ViewSetListener,
    val editLogListener: EditLogListener,
    val context: Context
) : RecyclerView.Adapter<HistoryExerciseAdapter.ExerciseViewHolder>()
{

    override fun onBindViewHolder(holder: ExerciseViewHolder, position: Int)
    {
        if (list[position] != null)
        {
            holder.txtTitle.text = list[position].name
            // More than one body part shows the first part and a count of the rest, so ["Chest",
            // "Triceps", "Shoulders"] becomes "Chest + 2". A single part shows just its name, and
            // a null or empty list shows an empty string.
            if (list[position].bodyPart != null && list[position].bodyPart.size > 1)
                holder.txtBodyParts.text = list[position].bodyPart[0].name + " + " + (list[position].bodyPart.size - 1)
            else if (list[position].bodyPart == null || list[position].bodyPart.isEmpty())
                holder.txtBodyParts.text = ""
            else
                holder.txtBodyParts.text = list[position].bodyPart[0].name

            // Each optional field is set to "" when it is null, so a recycled row never shows text
            // left over from an earlier exercise.
            if (list[position].category != null)
                holder.txtCategory.text = list[position].category.name
            else
                holder.txtCategory.text = ""

            if (list[position].equipment != null)
                holder.txtEquipments.text = list[position].equipment.name
            else
                holder.txtEquipments.text = ""

            if (list[position].difficulty != null)
                holder.txtDifficulty.text = list[position].difficulty.name
            else
                holder.txtDifficulty.text = ""

            GlideApp.with(context)
                .load(list[position].thumbnail)
                .into(holder.ivImage)


            // The text, the icon and the surrounding layout all give the same callback, so the
            // whole set area acts as one tap target.
            holder.txtViewSets.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View)
                {
                    viewSetListener.onClickViewSet(list[position].id, list[position].name)
                }
            })

            holder.ivViewSets.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View)
                {
                    viewSetListener.onClickViewSet(list[position].id,list[position].name)
                }
            })

            holder.viewSetLayout.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View)
                {
                    viewSetListener.onClickViewSet(list[position].id,list[position].name)
                }
            })

            // Only a non-null, non-zero set count shows the set area. For example, 3 shows "3 "
            // followed by the sets string, and 1 shows "1 " followed by the view_set string.
            if (list[position].sets != null && list[position].sets != 0L)
            {
                // Recycled rows may have been hidden for an exercise without sets
                holder.txtSetsCount.visibility = View.VISIBLE
                holder.viewSetLayout.visibility = View.VISIBLE
                if (list[position].sets > 1)
                    holder.txtSetsCount.text = list[position].sets.toString() + " " + context.getString(R.string.sets)
                else
                    holder.txtSetsCount.text = list[position].sets.toString() + " " + context.getString(R.string.view_set)
            }
            else
            {
                // Hiding the layout as well as the count also removes the tap targets for
                // exercises without sets.
                holder.txtSetsCount.visibility = View.GONE
                holder.viewSetLayout.visibility = View.GONE
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseViewHolder
    {
        // attachToRoot is false because the RecyclerView adds the row itself. parent still
        // supplies the layout params.
        var view = LayoutInflater.from(parent.context).inflate(R.layout.history_exercise_list_row, parent, false)
        return ExerciseViewHolder(view)
    }

    override fun getItemCount(): Int
    {
        return list.size
    }

    /**
     * Each child view is looked up once when the holder is created, so later binds reuse these
     * references.
     */
    class ExerciseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        var txtTitle: TextView = itemView.findViewById(R.id.txt_title)
        var ivImage: ImageView = itemView.findViewById(R.id.iv_image)
        var txtCategory: TextView = itemView.findViewById(R.id.txt_category)
        var txtBodyParts: TextView = itemView.findViewById(R.id.txt_body_parts)
        var txtEquipments: TextView = itemView.findViewById(R.id.txt_equipment)
        var txtDifficulty: TextView = itemView.findViewById(R.id.txt_difficulty)
        var ivEdit: ImageView = itemView.findViewById(R.id.iv_edit)
        var ivViewSets: ImageView = itemView.findViewById(R.id.iv_view_sets)
        var txtEdit: TextView = itemView.findViewById(R.id.txt_edit)
        var txtViewSets: TextView = itemView.findViewById(R.id.txt_view_sets)
        var txtSetsCount: TextView = itemView.findViewById(R.id.txt_sets_count)
        var viewSetLayout: LinearLayout = itemView.findViewById(R.id.view_sets_layout)

    }

    /**
     * Implemented by the screen that opens an exercise's sets. It receives the id and name of the
     * tapped row.
     */
    interface ViewSetListener
    {
        fun onClickViewSet(exerciseId: Long, name: String)
    }

    interface EditLogListener
    {
        fun onClickEditLog()
    }
}
