/*
 * Lists muscle categories in a RecyclerView. Each row shows the category name in the category's
 * color and, under it, a nested two-column staggered grid of that category's muscle groups. Every
 * bind gives the nested grid a new layout manager and a new BodyPartRecyclerAdapter, built from a
 * fresh copy of the category's group list and tinted with the category's color. A category with no
 * groups gets no nested adapter.
 */
package com.obvizo.musclematics.ui.exerciseDetail;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.data.database.MuscleCategory;
import com.obvizo.musclematics.data.database.MuscleGroupWithMuscles;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryRecyclerViewAdapter extends RecyclerView.Adapter<SubCategoryRecyclerViewAdapter.ViewHolder> {

    private final List<MuscleCategory> mValues;
    Context mContext;
    /**
     * Both fields hold only the values from the most recent bind. Each nested adapter keeps its
     * own reference to the list it was given.
     */
    StaggeredGridLayoutManager mLayoutManager;
    List<MuscleGroupWithMuscles> bodyPart;

    public SubCategoryRecyclerViewAdapter(final Context mContext, List<MuscleCategory> list) {
        this.mValues = list;
        this.mContext = mContext;
    }

    @Override
    public SubCategoryRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subcategoryrecycleritem, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);

        // Start from an empty list so a category without groups doesn't reuse the previous one's
        bodyPart = new ArrayList<>();
        if (holder.mItem.getMuscleGroups() != null && holder.mItem.getMuscleGroups().size() > 0) {
            bodyPart.addAll(holder.mItem.getMuscleGroups());
        }

        if (holder.mItem.getName() != null) {
            holder.textHeading.setText(holder.mItem.getName());
            // The color is only parsed when the name is set. A named category with a null or
            // unreadable color throws during binding.
            holder.textHeading.setTextColor(Color.parseColor(holder.mItem.getColor()));


        } else {
            holder.textHeading.setText("");
        }
        // When there are no groups, the nested recycler's layout manager is left as it is and the
        // adapter is removed, so a recycled row shows no other category's groups.
        if (bodyPart.size() > 0) {

            // Two vertical spans, so group cards fill two columns. Each new card goes into
            // whichever column is shorter, and each card keeps its own height.
            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            holder.bodyPartRecycler.setLayoutManager(mLayoutManager);
            // Turns off item prefetch for the nested grid, so it does not lay out items ahead of
            // time while the outer list scrolls.
            mLayoutManager.setItemPrefetchEnabled(false);
            BodyPartRecyclerAdapter adapter = new BodyPartRecyclerAdapter(mContext, bodyPart, holder.mItem.getColor());
            holder.bodyPartRecycler.setAdapter(adapter);
            // Keeps the nested grid from taking focus away from the outer list's row.
            holder.bodyPartRecycler.setFocusable(false);

        } else {
            holder.bodyPartRecycler.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        // One row per category, including categories with no groups; those rows show only the
        // heading.
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView bodyPartRecycler;
        public TextView textHeading;
        public MuscleCategory mItem;

        public ViewHolder(View view) {
            super(view);
            textHeading = view.findViewById(R.id.textHeading);
            bodyPartRecycler = view.findViewById(R.id.bodypartrecycler);
        }
    }
}
