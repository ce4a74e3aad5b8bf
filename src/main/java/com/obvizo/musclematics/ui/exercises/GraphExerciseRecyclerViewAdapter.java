/*
 * Turns each ExerciseList in a list into one row of an inflated layout whose views the ViewHolder
 * finds once and keeps. onBindViewHolder fills the texts, loads the thumbnail through Glide tied
 * to the host fragment, and sets the lock and card colour from the item's premium flag and the
 * user's. Taps go to the listener with the row's position at click time. The list, listener,
 * fragment and premium flag are fixed at construction and shared by every row.
 */
package com.obvizo.musclematics.ui.exercises;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvizo.musclematics.GlideApp;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.data.database.MuscleGroup;
import com.obvizo.musclematics.rest.model.ExerciseList;

import java.util.List;

/**
 * Binds the exercises that have statistics to exercise_list_item rows, like
 * ExercisesRecyclerViewAdapter but without the options menu and save colours. A tap opens the
 * exercise's graphs through the host.
 */
public class GraphExerciseRecyclerViewAdapter extends RecyclerView.Adapter<GraphExerciseRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, so getItemCount and onBindViewHolder see whatever the list
     * holds when they run.
     */
    private final List<ExerciseList> mValues;
    private final GraphExerciseList.OnGraphExerciseListFragmentInteractionListener mListener;
    /**
     * Glide requests are scoped to this fragment's lifecycle, and its resources supply the card
     * colours.
     */
    private final GraphExerciseList mFragment;
    /**
     * The user's premium state as known at construction; rows do not change if it changes later
     * unless a new adapter is built.
     */
    private final boolean isPremium;

    public GraphExerciseRecyclerViewAdapter(List<ExerciseList> items, GraphExerciseList.OnGraphExerciseListFragmentInteractionListener listener,
                                            GraphExerciseList fragment, boolean isPremium) {
        mValues = items;
        mListener = listener;
        mFragment = fragment;
        this.isPremium = isPremium;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exercise_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so the click listener reports the item bound last, not one captured
        // from an earlier bind.
        holder.mItem = mValues.get(position);
        // Each text falls back to "" so a recycled row never keeps the previous exercise's value
        // when a field is null.
        holder.name.setText(holder.mItem.getName() != null ? holder.mItem.getName() : "");
        holder.categories.setText(holder.mItem.getCategory() != null && holder.mItem.getCategory().getName() != null
                ? holder.mItem.getCategory().getName() : "");
        holder.equipments.setText(holder.mItem.getEquipment() != null && holder.mItem.getEquipment().getName() != null
                ? holder.mItem.getEquipment().getName() : "");
        holder.difficulties.setText(holder.mItem.getDifficulty() != null && holder.mItem.getDifficulty().getName() != null
                ? holder.mItem.getDifficulty().getName() : "");

        // The first muscle group is named and the others counted, e.g. "Chest +2".
        List<MuscleGroup> bodyPart = holder.mItem.getBodyPart();
        String muscleGroup = "";
        // For groups [Chest, Back, Legs] this gives "Chest +2", and for [Chest] just "Chest"; a
        // null first group or name leaves "" even when later groups exist.
        if (bodyPart != null && !bodyPart.isEmpty() && bodyPart.get(0) != null && bodyPart.get(0).getName() != null) {
            muscleGroup = bodyPart.get(0).getName();
            if (bodyPart.size() > 1) {
                muscleGroup = muscleGroup + " +" + (bodyPart.size() - 1);
            }
        }
        holder.muscleGroup.setText(muscleGroup);

        String thumbnail = holder.mItem.getThumbnail();
        if (thumbnail != null && !thumbnail.isEmpty()) {
            // The spinner stays visible until one of the listener callbacks below hides it.
            holder.iv_loading.setVisibility(View.VISIBLE);
            GlideApp.with(mFragment)
                    .load(thumbnail)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.iv_loading.setVisibility(View.GONE);
                            // Returning false leaves the result to Glide's normal handling, so the
                            // target still gets its error or placeholder.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Same as on failure: false lets Glide put the loaded drawable into
                            // the image view.
                            holder.iv_loading.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.exerciseimage);
        } else {
            // Cancels any load still pending for this recycled view and empties it, so an earlier
            // thumbnail does not show on a row without one.
            GlideApp.with(mFragment).clear(holder.exerciseimage);
            holder.iv_loading.setVisibility(View.GONE);
        }

        // A premium exercise is marked for a non-premium user, as in the exercise list. The graphs
        // show the user's own logged sets, so the row still opens.
        if (holder.mItem.getPremium() && !isPremium) {
            holder.lock.setVisibility(View.VISIBLE);
            // Both branches set the background, because a recycled card would otherwise keep the
            // grey of an earlier locked row.
            holder.card_view.setBackgroundColor(mFragment.getResources().getColor(R.color.battleshipgrey50));
        } else {
            holder.lock.setVisibility(View.GONE);
            holder.card_view.setBackgroundColor(mFragment.getResources().getColor(R.color.white));
        }

        // This list has no options menu.
        holder.options.setVisibility(View.GONE);
        // Hidden on every bind, since the shared row layout may show it by default.
        holder.iv_loading_option.setVisibility(View.GONE);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time because rows can move after binding; NO_POSITION during removal
                // or a pending layout skips the callback.
                int adapterPosition = holder.getAdapterPosition();
                if (null != mListener && adapterPosition != RecyclerView.NO_POSITION) {
                    mListener.onGraphListFragmentInteraction(holder.mItem, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * The lookups in its constructor run once per inflated row, not on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView name;
        public final ImageView exerciseimage;
        public final TextView muscleGroup;
        public final TextView equipments;
        public final TextView categories;
        public final TextView difficulties;
        /**
         * Row widgets only this adapter touches, left package-private unlike the text fields.
         */
        final ImageView lock;
        final View options;
        final View card_view;
        final ProgressBar iv_loading;
        final View iv_loading_option;
        public ExerciseList mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.exercise_name);
            exerciseimage = view.findViewById(R.id.imageView3);
            muscleGroup = view.findViewById(R.id.textView5);
            categories = view.findViewById(R.id.textView6);
            equipments = view.findViewById(R.id.textView7);
            difficulties = view.findViewById(R.id.textView8);
            lock = view.findViewById(R.id.imageView11);
            options = view.findViewById(R.id.imageView10);
            card_view = view.findViewById(R.id.card_view);
            iv_loading = view.findViewById(R.id.iv_loading);
            iv_loading_option = view.findViewById(R.id.iv_loading_option);
        }

        @Override
        public String toString() {
            // Adds the shown exercise name to the default text, so logged holders can be told
            // apart.
            return super.toString() + " '" + name.getText() + "'";
        }
    }
}
