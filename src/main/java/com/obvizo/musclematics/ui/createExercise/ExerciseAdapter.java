/*
 * Shows each muscle group of a list as a tinted card in a RecyclerView, with the group's name on
 * top and one text row per muscle stacked below it. Holders inflate the bodypartitem layout once.
 * Each bind sets the name, tints the card drawable with the single adapter-wide color, and
 * rebuilds the muscle rows from scratch. The list is kept by reference, so changes to it must be
 * followed by notifying the adapter.
 */
package com.obvizo.musclematics.ui.createExercise;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.data.database.MuscleGroupWithMuscles;

import java.util.List;

public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ViewHolder> {
    private final List<MuscleGroupWithMuscles> mValues;
    Context mContext;
    /**
     * One color string for every card, passed to Color.parseColor, e.g. "#FF5722". When it is
     * null, cards are tinted white instead.
     */
    private String colorCode;

    public ExerciseAdapter(final Context mContext, List<MuscleGroupWithMuscles> list, String colorCode) {
        this.mValues = list;
        this.mContext = mContext;
        this.colorCode = colorCode;
    }

    @Override
    public ExerciseAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bodypartitem, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Every lookup goes through holder.getAdapterPosition(), not the position argument. When
        // the name is null, the TextView is cleared of what this recycled holder showed last.
        if (mValues.get(holder.getAdapterPosition()).getName() != null) {
            holder.bodyPartName.setText(mValues.get(holder.getAdapterPosition()).getName());
            Log.e("adapter body part name", mValues.get(holder.getAdapterPosition()).getName() + "");

        } else {
            holder.bodyPartName.setText(null);
        }
        if (colorCode != null) {
            Drawable background = ContextCompat.getDrawable(mContext, R.drawable.rectangle_card);
            // SRC_IN keeps the drawable's shape and alpha but replaces its color, so the rounded
            // card takes the given color. A string that Color.parseColor cannot read throws
            // IllegalArgumentException here, during binding.
            background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_IN));
            holder.card_layout.setBackground(background);
        } else {
            Drawable background = ContextCompat.getDrawable(mContext, R.drawable.rectangle_card);
            background.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN));
            holder.card_layout.setBackground(background);
        }

        // Holders are recycled, so the rows of the group this holder showed before must be
        // removed. Without this, the new rows would be appended after the old ones.
        holder.musclesLayout.removeAllViews();
        if (mValues.get(holder.getAdapterPosition()).getMuscles() != null && !mValues.get(holder.getAdapterPosition()).getMuscles().isEmpty()) {
            for (int i = 0; i < mValues.get(holder.getAdapterPosition()).getMuscles().size(); i++) {
                // Null entries are skipped, so there can be fewer rows than list entries; e.g.
                // muscles [A, null, B] give two rows.
                if (mValues.get(holder.getAdapterPosition()).getMuscles().get(i) != null) {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflating with a null parent drops the row root's layout params, so
                    // musclesLayout applies its own defaults when the view is added.
                    View view = inflater.inflate(R.layout.row, null);
                    TextView myText = (TextView) view.findViewById(R.id.textout);
                    myText.setText(mValues.get(holder.getAdapterPosition()).getMuscles().get(i).getName());
                    Log.e("adapter body part name", mValues.get(holder.getAdapterPosition()).getMuscles().get(i).getName().toString());
                    myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    myText.setTextAppearance(mContext, R.style.muscletext);
                    holder.musclesLayout.addView(view);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // One card per muscle group. A muscle group with no muscles still gets a card, showing
        // only its name.
        return mValues.size();
    }

    /**
     * Looks up the three views once per holder, so binding does not repeat findViewById. The class
     * is non-static, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView bodyPartName;
        LinearLayout musclesLayout;
        LinearLayout card_layout;


        public ViewHolder(View view) {
            super(view);
            musclesLayout = view.findViewById(R.id.musclesLayout);
            bodyPartName = view.findViewById(R.id.bodyPartName);
            card_layout = view.findViewById(R.id.card_layout);
        }
    }
}
