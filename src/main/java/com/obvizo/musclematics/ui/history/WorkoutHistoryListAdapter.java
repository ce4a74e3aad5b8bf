/*
 * Binds a list of workout-history entries to rows of the workout_list_item layout, showing each
 * entry's name, up to three exercise thumbnails and a label for extra sets. onCreateViewHolder
 * inflates a row, and ViewHolder looks up the row's child views once. onBindViewHolder then fills
 * those views from the entry at the given position. Thumbnails load through Glide with the
 * activity as context, and each image has a loader view that covers it while the request runs.
 * Taps on the name or the click area go to the list listener, and taps on the option icon go to
 * the activity as OnOptionClick.
 */
package com.obvizo.musclematics.ui.history;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvizo.musclematics.GlideApp;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.rest.model.WorkoutExerciseHistoryList;
import com.obvizo.musclematics.rest.model.WorkoutHistoryList;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays the workouts of a history date.
 */
public class WorkoutHistoryListAdapter extends RecyclerView.Adapter<WorkoutHistoryListAdapter.ViewHolder> {

    /**
     * The backing list is held by reference and read directly by getItemCount and
     * onBindViewHolder, so any change to it needs a matching notify call before RecyclerView shows
     * it.
     */
    private final List<WorkoutHistoryList> mValues;
    private final SelectedDateWorkoutListActivity.OnWorkoutListItemClickListener mListener;
    OnOptionClick onOptionClick;
    private final boolean isPremium;
    /**
     * Supplies resources and serves as the Glide context in onBindViewHolder.
     */
    SelectedDateWorkoutListActivity activity;

    public WorkoutHistoryListAdapter(List<WorkoutHistoryList> items, SelectedDateWorkoutListActivity.OnWorkoutListItemClickListener listener, boolean isPremium, SelectedDateWorkoutListActivity activity) {
        mValues = items;
        mListener = listener;
        // The activity is also the option-click handler, so the activity type passed in must
        // implement OnOptionClick.
        this.onOptionClick = activity;
        this.activity = activity;
        // The passed flag is ignored; history items are always shown unlocked.
        this.isPremium = true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so that the layout's root parameters are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.workout_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The entry is stored on the holder so that the click listeners created below read
        // whatever entry is bound to this row when it is tapped.
        holder.mItem = mValues.get(position);
        holder.name.setText(holder.mItem.getWorkoutName());
        if (isPremium) {
            holder.lock_image.setVisibility(View.GONE);
        } else {
            holder.lock_image.setVisibility(View.VISIBLE);
        }

        // The background, the option icon and the extra-sets label are set on every bind because
        // recycled rows keep what an earlier entry left in them.
        holder.root_layout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        holder.option.setVisibility(View.GONE);

        holder.extraworkout.setVisibility(View.VISIBLE);
        holder.extraworkout.setBackground(activity.getResources().getDrawable(R.drawable.no_history));
        // There are three thumbnail slots, so the label counts sets above three. With
        // getExeHisSet() returning 5, it reads "+ 2", a line break, then the sets string. At 3 or
        // fewer, the text is not set here.
        if (holder.mItem.getExeHisSet() > 3)
            holder.extraworkout.setText("+ " + (holder.mItem.getExeHisSet() - 3) + "\n" + activity.getResources().getString(R.string.sets));
        // When the exercise list is null, none of the three thumbnail or loader views are touched.
        List<WorkoutExerciseHistoryList> list = holder.mItem.getExeList();
        if (list != null) {
            // Slot 1 loads the first exercise's image URL when it exists. An empty list or a null
            // URL falls back to the no_history drawable. For example, a two-exercise list fills
            // slots 1 and 2 from URLs and slot 3 with the fallback.
            if (list.size() > 0 && list.get(0).getImgUrl() != null) {
                holder.loader1.setVisibility(View.VISIBLE);
                holder.workout1.setVisibility(View.VISIBLE);
                GlideApp.with(activity)
                        .load(list.get(0).getImgUrl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.loader1.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.loader1.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.workout1);
                // into() only starts the request, so this hides the loader right after queuing it;
                // the listener hides it again when the load ends.
                holder.loader1.setVisibility(View.GONE);
            } else {
                holder.loader1.setVisibility(View.VISIBLE);
                holder.workout1.setVisibility(View.VISIBLE);
                GlideApp.with(activity)
                        .load(R.drawable.no_history)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.loader1.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.loader1.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.workout1);
                holder.loader1.setVisibility(View.GONE);
            }
            // Same steps as slot 1, using the second exercise, which requires at least two
            // entries.
            if (list.size() > 1 && list.get(1).getImgUrl() != null) {
                holder.loader2.setVisibility(View.VISIBLE);
                holder.workout2.setVisibility(View.VISIBLE);
                GlideApp.with(activity)
                        .load(list.get(1).getImgUrl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.loader2.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.loader2.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.workout2);
                holder.loader2.setVisibility(View.GONE);
            } else {
                holder.loader2.setVisibility(View.VISIBLE);
                holder.workout2.setVisibility(View.VISIBLE);
                GlideApp.with(activity)
                        .load(R.drawable.no_history)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.loader2.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.loader2.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.workout2);
                holder.loader2.setVisibility(View.GONE);
            }
            // Same steps using the third exercise, which requires at least three entries;
            // exercises after the third get no thumbnail.
            if (list.size() > 2 && list.get(2).getImgUrl() != null) {
                holder.loader3.setVisibility(View.VISIBLE);
                holder.workout3.setVisibility(View.VISIBLE);
                GlideApp.with(activity)
                        .load(list.get(2).getImgUrl())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.loader3.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.loader3.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.workout3);
                holder.loader3.setVisibility(View.GONE);
            } else {
                holder.loader3.setVisibility(View.VISIBLE);
                holder.workout3.setVisibility(View.VISIBLE);
                GlideApp.with(activity)
                        .load(R.drawable.no_history)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.loader3.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.loader3.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(holder.workout3);
                holder.loader3.setVisibility(View.GONE);
            }
        }


        // The name and the click area report the same event. getAdapterPosition is read at tap
        // time, so it reflects later insertions or removals rather than the position at bind time.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onWorkoutListItemClick(holder.mItem, holder.getAdapterPosition());
                }
            }
        });

        holder.click_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onWorkoutListItemClick(holder.mItem, holder.getAdapterPosition());
                }
            }
        });

        // Routes the tap to the activity given to the constructor, passing the row's current
        // adapter position and its bound entry.
        holder.option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClick.onClick(v, holder.getAdapterPosition(), holder.mItem);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * Caches a row's child views, found once per inflated row, together with the entry last bound
     * to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageView lock_image;
        public WorkoutHistoryList mItem;
        private LinearLayout root_layout;
        private LinearLayout click_area;
        private TextView name;
        private TextView extraworkout;
        private ImageView workout1;
        private ImageView workout2;
        private ImageView workout3;
        private ImageView option;
        /**
         * Each loaderN covers workoutN while that image's Glide request runs.
         */
        private LinearLayout loader1;
        private LinearLayout loader2;
        private LinearLayout loader3;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            lock_image = (ImageView) view.findViewById(R.id.lock_image);
            root_layout = (LinearLayout) view.findViewById(R.id.root_layout);
            click_area = (LinearLayout) view.findViewById(R.id.click_area);
            name = (TextView) view.findViewById(R.id.name);
            extraworkout = (TextView) view.findViewById(R.id.extraworkout);
            workout1 = (ImageView) view.findViewById(R.id.workout1);
            workout2 = (ImageView) view.findViewById(R.id.workout2);
            workout3 = (ImageView) view.findViewById(R.id.workout3);
            option = (ImageView) view.findViewById(R.id.option);
            loader1 = (LinearLayout) view.findViewById(R.id.loader1);
            loader2 = (LinearLayout) view.findViewById(R.id.loader2);
            loader3 = (LinearLayout) view.findViewById(R.id.loader3);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Callback for the option icon, implemented by the activity handed to the adapter.
     */
    public interface OnOptionClick {
        void onClick(View v, int position, WorkoutHistoryList item);
    }
}
