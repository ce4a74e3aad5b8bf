/*
 * Binds a list of exercise responses to RecyclerView rows, each showing the name, a thumbnail,
 * category, equipment, difficulty, the first muscle group and a seconds-or-reps count. The host
 * activity picks one of two flows. When it is a WorkoutExerciseListActivity, each row shows a log
 * button. Two position-keyed boolean arrays set that button's label and the row background, and a
 * tap reports the row's adapter position to the listener. In any other host the log button is
 * hidden and a grey background marks a premium exercise that a non-premium user cannot use.
 */
package com.obvizo.musclematics.ui.workoutDetail;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.musclematics.GlideApp;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.data.database.Category;
import com.obvizo.musclematics.data.database.Difficulty;
import com.obvizo.musclematics.data.database.Eqipment;
import com.obvizo.musclematics.data.database.MuscleGroup;
import com.obvizo.musclematics.rest.model.ExerciseDetailResponse;
import com.obvizo.musclematics.ui.main.BaseActivity;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.SparseBooleanArrayParcelable;

import java.util.List;

public class WorkoutExerciseRecyclerAdapter extends RecyclerView.Adapter<WorkoutExerciseRecyclerAdapter.ViewHolder> {

    /**
     * Backing list, read by position in onBindViewHolder and sized in getItemCount. The adapter
     * keeps the reference it was given, so changes to that list need a notify call before rows
     * reflect them.
     */
    private final List<ExerciseDetailResponse> mValues;
    private BaseActivity workoutDetailActivity;
    /**
     * Boxed flag that is unboxed whenever a premium exercise is bound, so it must be non-null if
     * any item is premium.
     */
    private Boolean isUserPremium;
    private OnLogExerciseClickListener onLogExerciseClickListener;
    /**
     * Keyed by adapter position; a missing key reads as false (not logged). Read only when the
     * host is a WorkoutExerciseListActivity.
     */
    private SparseBooleanArrayParcelable isExerciseLoggedArray;
    /**
     * Same keying as the logged array; a true entry paints the row grey in the list-activity flow.
     */
    private SparseBooleanArrayParcelable isExerciseCompletedArray;

    /**
     * Callback for the log button, given the row's adapter position.
     */
    interface OnLogExerciseClickListener{
        void onLogExerciseClicked(int position);
    }

    public WorkoutExerciseRecyclerAdapter(BaseActivity workoutDetailActivity, List<ExerciseDetailResponse> items,
                                          OnLogExerciseClickListener onLogExerciseClickListener,
                                          SparseBooleanArrayParcelable isExerciseLoggedArray,
                                          SparseBooleanArrayParcelable isExerciseCompletedArray,
                                          Boolean isUserPremium) {
        mValues = items;
        this.workoutDetailActivity = workoutDetailActivity;
        this.isUserPremium = isUserPremium;
        this.onLogExerciseClickListener = onLogExerciseClickListener;
        this.isExerciseLoggedArray = isExerciseLoggedArray;
        this.isExerciseCompletedArray = isExerciseCompletedArray;
    }

    /**
     * Leaves the listener and both arrays null. This suits hosts other than
     * WorkoutExerciseListActivity, whose bind path neither reads the arrays nor shows the log
     * button.
     */
    public WorkoutExerciseRecyclerAdapter(BaseActivity workoutDetailActivity, List<ExerciseDetailResponse> items,Boolean isUserPremium) {
        mValues = items;
        this.isUserPremium = isUserPremium;
        this.workoutDetailActivity = workoutDetailActivity;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.workout_exercise_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.name.setText(holder.mItem.getName());

        if (workoutDetailActivity instanceof WorkoutExerciseListActivity) {
            holder.logExcercise.setVisibility(View.VISIBLE);

            // A logged position relabels the button as an edit action, otherwise it offers to log.
            if (isExerciseLoggedArray.get(position, false)) {
                holder.logExcercise.setText(R.string.edit_log);
            } else {
                holder.logExcercise.setText(R.string.log_exercise);
            }

            // The lock shows only for a premium exercise when the user is not premium; both other
            // cases hide it.
            if (!holder.mItem.isPremium()) {
                holder.lock.setVisibility(View.GONE);
            } else {
                if (isUserPremium) {
                    holder.lock.setVisibility(View.GONE);
                } else {
                    holder.lock.setVisibility(View.VISIBLE);
                }
            }

            // In this flow the background follows completion, not premium status. A locked but
            // uncompleted row stays white.
            if (isExerciseCompletedArray.get(position, false)) {
                holder.card_view.setBackgroundColor(ContextCompat.getColor(workoutDetailActivity, R.color.battleshipgrey50));
            } else {
                holder.card_view.setBackgroundColor(ContextCompat.getColor(workoutDetailActivity, R.color.white));
            }

        } else {
            // Outside the list activity, the grey background and the lock appear together, only
            // for premium exercises and non-premium users.
            holder.logExcercise.setVisibility(View.GONE);

            if (!holder.mItem.isPremium()) {
                holder.card_view.setBackgroundColor(workoutDetailActivity.getResources().getColor(R.color.white));
                holder.lock.setVisibility(View.GONE);
            } else {
                if (isUserPremium) {
                    holder.card_view.setBackgroundColor(workoutDetailActivity.getResources().getColor(R.color.white));
                    holder.lock.setVisibility(View.GONE);
                } else {
                    holder.lock.setVisibility(View.VISIBLE);
                    holder.card_view.setBackgroundColor(workoutDetailActivity.getResources().getColor(R.color.battleshipgrey50));
                }
            }

        }


        // Category, equipment, difficulty and muscle group are emptied first and only written when
        // present, so a recycled row shows nothing of the previous exercise.
        holder.categories.setText("");
        holder.equipments.setText("");
        holder.difficulties.setText("");
        holder.muscleGroup.setText("");
        Category category = holder.mItem.getCategory();
        if (category != null) {
            String name = category.getName();
            if (name != null)
                holder.categories.setText(name);
        }

        Eqipment eqipment = holder.mItem.getEquipment();
        if (eqipment != null) {
            String name = eqipment.getName();
            if (name != null)
                holder.equipments.setText(name);
        }

        Difficulty difficulty = holder.mItem.getDifficulty();
        if (difficulty != null) {
            String name = difficulty.getName();
            if (name != null)
                holder.difficulties.setText(name);
        }

        // Only the first group's name is shown, with a count of the rest. For example, three
        // groups whose first is named "Chest" give "Chest +2". A null first group or a null name
        // leaves the field empty.
        List<MuscleGroup> muscleGroups = holder.mItem.getMuscleGroups();
        if (muscleGroups != null && muscleGroups.size() > 0) {

            MuscleGroup muscleGroup = muscleGroups.get(0);
            if (muscleGroup != null) {
                String name = muscleGroup.getName();
                if (name != null) {


                    if (muscleGroups.size() > 1) {
                        holder.muscleGroup.setText(name + " +" + (muscleGroups.size() - 1));

                    } else {
                        holder.muscleGroup.setText(name);

                    }


                }
            }
        }

        String thumbnail = holder.mItem.getThumbnail();

        // Clearing on a null thumbnail cancels any pending load and drops the image a recycled row
        // held for its previous exercise.
        if (thumbnail != null) {
            GlideApp
                    .with(workoutDetailActivity)
                    .load(thumbnail)
                    .into(holder.exerciseimage);
        } else {
            GlideApp
                    .with(workoutDetailActivity)
                    .clear(holder.exerciseimage);
        }


        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Only config type 11 (seconds) and 12 (reps) produce text. For example, a count of 30
        // with type 11 gives "30 " followed by the seconds string. A zero count or any other type
        // leaves the view empty.
        holder.time_or_rep.setText("");
        // A zero or negative count skips both branches, leaving the text emptied above.
        if (holder.mItem.getTypeCount() > 0) {

            if (holder.mItem.getConfigTypeId() > 0
                    && holder.mItem.getConfigTypeId() == Constants.TIME_BASED) {
                holder.time_or_rep.setText(holder.mItem.getTypeCount() + " " + workoutDetailActivity.getResources().getString(R.string.seconds));
            } else if (holder.mItem.getConfigTypeId() > 0
                    && holder.mItem.getConfigTypeId() == Constants.REP_BASED) {
                holder.time_or_rep.setText(holder.mItem.getTypeCount() + " " + workoutDetailActivity.getResources().getString(R.string.reps));

            }
        }


    }

    @Override
    public int getItemCount() {
        // Row count is the backing list's current size.
        return mValues.size();
    }

    /**
     * An inner (non-static) class, so the click handler in its constructor can reach the adapter's
     * listener field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView name;
        public final TextView logExcercise;
        public final ImageView exerciseimage;
        public final TextView muscleGroup;
        public final TextView equipments;
        public final TextView categories;
        public final TextView difficulties;
        public final ImageView lock;
        public final TextView time_or_rep;
        public ExerciseDetailResponse mItem;
        RelativeLayout card_view;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = (TextView) view.findViewById(R.id.exercise_name);
            logExcercise = (TextView) view.findViewById(R.id.log_exercise);
            // The view ids are the layout's own names. The field each is assigned to sets which
            // text goes where in onBindViewHolder.
            exerciseimage = (ImageView) view.findViewById(R.id.imageView3);
            muscleGroup = (TextView) view.findViewById(R.id.textView5);
            equipments = (TextView) view.findViewById(R.id.textView7);
            categories = (TextView) view.findViewById(R.id.textView6);
            difficulties = (TextView) view.findViewById(R.id.textView8);
            lock = (ImageView) view.findViewById(R.id.imageView11);
            time_or_rep = (TextView) view.findViewById(R.id.time_or_rep);
            card_view = (RelativeLayout) view.findViewById(R.id.card_view);

            // Attached once per holder rather than per bind, so the position is looked up at click
            // time instead of being captured when the row was bound.
            logExcercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // RecyclerView reports NO_POSITION (-1) while the row awaits a layout pass,
                    // and the value is forwarded as is. The listener must not be null when the
                    // button is visible, which it is only in the list-activity flow.
                    onLogExerciseClickListener.onLogExerciseClicked(getAdapterPosition());
                }
            });
        }

        @Override
        public String toString() {
            // Appends the bound exercise name to the default holder description.
            return super.toString() + " '" + name.getText() + "'";
        }
    }
}
