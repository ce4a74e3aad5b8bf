/*
 * Shows a list of muscle groups as tinted cards in a RecyclerView, each card holding the group's
 * name and one text row per muscle. SubCategoryRecyclerViewAdapter builds an instance for each
 * category, passing that category's groups and its color, so every card in one nested grid shares
 * a tint. Each bind caches the group on the holder, sets the name, applies the tint and rebuilds
 * the muscle rows, because recycled holders keep the views of whatever they showed before.
 */
package com.obvizo.musclematics.ui.exerciseDetail;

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
import com.obvizo.musclematics.utils.Logger;

import java.util.List;

public class BodyPartRecyclerAdapter extends RecyclerView.Adapter<BodyPartRecyclerAdapter.ViewHolder> {
    private final List<MuscleGroupWithMuscles> mValues;

    Context mContext;

    /**
     * A color string passed to Color.parseColor, or null to fall back to white. The same value
     * applies to every card in this adapter.
     */
    private String colorCode;

    public BodyPartRecyclerAdapter(final Context mContext, List<MuscleGroupWithMuscles> list, String colorCode) {
        this.mValues = list;
        this.mContext = mContext;
        this.colorCode = colorCode;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bodypartitem, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The group is read once from the position argument and cached on the holder. The rest of
        // the bind reads holder.mItem, so later steps need no further list lookups.
        holder.mItem = mValues.get(position);

        if (holder.mItem.getName() != null) {
            holder.bodyPartName.setText(holder.mItem.getName());
            Log.e("adapter body part name", holder.mItem.getName() + "");

        } else {
            // Clears the text left over from the group this recycled holder showed before.
            holder.bodyPartName.setText("");
        }
        if (colorCode != null) {
            Drawable background = ContextCompat.getDrawable(mContext, R.drawable.rectangle_card);
            // SRC_IN keeps the card's shape and alpha and swaps in the given color. An unreadable
            // color string throws IllegalArgumentException during binding.
            background.setColorFilter(new PorterDuffColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_IN));
            holder.card_layout.setBackground(background);
        } else {
            Drawable background = ContextCompat.getDrawable(mContext, R.drawable.rectangle_card);
            background.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN));
            holder.card_layout.setBackground(background);
        }

        // Removes the previous group's muscle rows. Without this, a recycled card would show its
        // old muscles followed by the new ones.
        holder.musclesLayout.removeAllViews();
        if (holder.mItem.getMuscles() != null && !holder.mItem.getMuscles().isEmpty()) {
            for (int i = 0; i < holder.mItem.getMuscles().size(); i++) {
                // Null muscles are skipped, so muscles [A, null, B] produce two rows, A and B.
                if (holder.mItem.getMuscles().get(i) != null) {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A null parent drops the row root's layout params, so musclesLayout gives the
                    // added row its default layout params.
                    View view = inflater.inflate(R.layout.row, null);
                    TextView myText = (TextView) view.findViewById(R.id.textout);
                    myText.setText(holder.mItem.getMuscles().get(i).getName());
                    Logger.d("muscleName", holder.mItem.getMuscles().get(i).getName());
                    myText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    myText.setTextAppearance(mContext, R.style.muscletext);


                    holder.musclesLayout.addView(view);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView bodyPartName;
        LinearLayout musclesLayout;
        LinearLayout card_layout;
        /**
         * Replaced on every bind, so it refers to the group currently shown by this holder.
         */
        public MuscleGroupWithMuscles mItem;

        public ViewHolder(View view) {
            super(view);
            musclesLayout = view.findViewById(R.id.musclesLayout);
            bodyPartName = view.findViewById(R.id.bodyPartName);
            card_layout = view.findViewById(R.id.card_layout);


        }
    }
}
