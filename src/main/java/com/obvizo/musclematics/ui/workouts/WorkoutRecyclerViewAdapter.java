/*
 * Renders a list of workouts into recycled rows and sends taps back to the owning fragment.
 * onBindViewHolder takes the item at the position and fills in the name, the set count and up to
 * three pictures loaded through Glide. It then picks the lock and card colour from four inputs:
 * the item's premium flag, the premium flag given to the constructor, the host's login type and
 * the user id stored in the LOGINDETAIL preferences. Each bind installs new click listeners that
 * read the holder's adapter position at tap time. The list is held by reference, so the owner must
 * call the notify methods after changing it.
 */
package com.obvizo.musclematics.ui.workouts;

import android.content.SharedPreferences;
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
import com.obvizo.musclematics.rest.model.IdName;
import com.obvizo.musclematics.rest.model.WorkoutList;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.SharedPreferenceManager;

import java.util.List;

/**
 * Binds WorkoutList items to workout_row_item rows: the name, up to three exercise pictures, the
 * set count, a lock for premium workouts the user cannot open, and a card colour from the save
 * state and owner.
 */
public class WorkoutRecyclerViewAdapter extends RecyclerView.Adapter<WorkoutRecyclerViewAdapter.ViewHolder> {

    /**
     * Number of exercise pictures a row shows; more are summed up as "+N".
     */
    private static final int MAX_IMAGES = 3;

    /**
     * The caller's own list, not a copy; getItemCount and onBindViewHolder read it directly.
     */
    private final List<WorkoutList> mValues;
    /**
     * Optional host callback; when null, a row tap reaches only onWorkoutClick.
     */
    private final WorkoutFragment.OnWorkoutListFragmentInteractionListener mListener;
    private final WorkoutFragment mFragment;
    /**
     * Fixed at construction, so a change in the user's subscription shows only in a new adapter.
     */
    private final boolean isPremium;
    /**
     * Null when the listener is not a MainActivity; then no row counts as logged in, and saved
     * workouts stay white.
     */
    private MainActivity activity;
    OnOptionClick onOptionClick;
    OnWorkoutClick onWorkoutClick;

    /**
     * The fragment must implement both click interfaces, or these assignments do not compile. The
     * adapter also uses it for strings, resources and Glide's lifecycle.
     */
    public WorkoutRecyclerViewAdapter(List<WorkoutList> items, WorkoutFragment.OnWorkoutListFragmentInteractionListener listener,
                                      WorkoutFragment fragment, boolean isPremium) {
        mValues = items;
        mListener = listener;
        mFragment = fragment;
        // The login type is read from the host; it is known only when the host is MainActivity.
        if (listener instanceof MainActivity) {
            activity = (MainActivity) listener;
        }
        // The fragment answers both the options button and the row tap.
        onOptionClick = fragment;
        onWorkoutClick = fragment;
        this.isPremium = isPremium;
    }

    /**
     * Receives the pressed options view, the current adapter position and the row's item.
     */
    public interface OnOptionClick {
        void onClick(View v, int position, WorkoutList item);
    }

    public interface OnWorkoutClick {
        void onWorkoutClick(WorkoutList workout, int position);
    }

    /**
     * There is only one row type, so viewType is ignored; attachToRoot is false because
     * RecyclerView adds the view itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.workout_row_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // mItem is replaced on every bind, and the click listeners read it at tap time, so a tap
        // acts on the workout the row shows now.
        holder.mItem = mValues.get(position);
        holder.name.setText(holder.mItem.getName() != null ? holder.mItem.getName() : "");

        // R.string.set is used for exactly one set and R.string.sets for any other count; zero or
        // a negative count hides the label.
        int totalSets = holder.mItem.getTotalSets();
        if (totalSets > 0) {
            holder.sets.setVisibility(View.VISIBLE);
            holder.sets.setText(totalSets + " " + mFragment.getString(totalSets == 1 ? R.string.set : R.string.sets));
        } else {
            holder.sets.setVisibility(View.GONE);
        }

        // Each picture slot is filled from the list or hidden; a hidden slot is cleared so a
        // recycled row does not keep the previous workout's picture.
        List<IdName> images = holder.mItem.getImages();
        // A null image list counts as empty, so all three slots are hidden.
        int imageCount = images != null ? images.size() : 0;
        for (int i = 0; i < MAX_IMAGES; i++) {
            ImageView imageView = holder.images[i];
            final ProgressBar loader = holder.loaders[i];
            // Slot i takes the name of image i as its URL; a null entry or a slot past the end of
            // the list gives no URL.
            String url = i < imageCount && images.get(i) != null ? images.get(i).getName() : null;
            if (url != null && !url.isEmpty()) {
                imageView.setVisibility(View.VISIBLE);
                // The spinner shows until one of the listener callbacks below hides it on success
                // or on failure.
                loader.setVisibility(View.VISIBLE);
                GlideApp.with(mFragment)
                        .load(url)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                loader.setVisibility(View.GONE);
                                // Returning false lets Glide still deliver the failure to the
                                // ImageView target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                loader.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(imageView);
            } else {
                // Clearing cancels any pending request for this view, so a late load for the
                // previous item cannot land in it.
                GlideApp.with(mFragment).clear(imageView);
                // A slot inside the list but without a URL keeps its space; a slot past the list
                // is removed. For images [a, null], slot 1 is INVISIBLE and slot 2 is GONE.
                imageView.setVisibility(i < imageCount ? View.INVISIBLE : View.GONE);
                loader.setVisibility(View.GONE);
            }
        }
        // For five images, slots 0 to 2 show the first three and the label reads "+2".
        if (imageCount > MAX_IMAGES) {
            holder.more.setVisibility(View.VISIBLE);
            holder.more.setText("+" + (imageCount - MAX_IMAGES));
        } else {
            holder.more.setVisibility(View.GONE);
        }

        // Card colour precedence, as in the exercise list: a premium workout for a non-premium
        // user is locked and grey; the user's own saved workout is green; another saved workout of
        // a logged-in user is red; everything else is white.
        SharedPreferences loginPreferences = SharedPreferenceManager.getSharedPreference(mFragment.getActivity(), Constants.LOGINDETAIL);
        // The value is -1 when no id is stored. It is read again on every bind, so a change of
        // user shows after a rebind.
        long loginUserId = loginPreferences.getLong(mFragment.getResources().getString(R.string.shared_id), -1);
        // The lock check comes first, so a premium workout a non-premium user cannot open stays
        // grey even when it is saved.
        if (holder.mItem.isPremium() && !isPremium) {
            holder.lock.setVisibility(View.VISIBLE);
            holder.card_view.setBackgroundColor(mFragment.getResources().getColor(R.color.battleshipgrey50));
        } else {
            holder.lock.setVisibility(View.GONE);
            Constants.LoginType loginType = activity != null ? activity.getUserType() : null;
            boolean loggedIn = loginType != null && loginType == Constants.LoginType.LOGIN_USER;
            if (loggedIn && holder.mItem.getSaveType() == Constants.IS_SAVED && holder.mItem.getAddBy() == loginUserId) {
                holder.card_view.setBackgroundColor(mFragment.getResources().getColor(R.color.green_transparent));
            } else if (loggedIn && holder.mItem.getSaveType() == Constants.IS_SAVED) {
                holder.card_view.setBackgroundColor(mFragment.getResources().getColor(R.color.red_transparent));
            } else {
                holder.card_view.setBackgroundColor(mFragment.getResources().getColor(R.color.white));
            }
        }

        // The position is read at click time; a row whose layout is pending reports NO_POSITION
        // and is ignored.
        holder.click_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // The host listener runs before the fragment's callback, and both get the same
                // item and position.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem, adapterPosition);
                }
                if (null != onWorkoutClick) {
                    onWorkoutClick.onWorkoutClick(holder.mItem, adapterPosition);
                }
            }
        });

        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same NO_POSITION guard as the row tap.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onOptionClick.onClick(v, adapterPosition, holder.mItem);
                }
            }
        });

        // While the workout is being saved (save type 1) a spinner replaces the options button.
        if (holder.mItem.getSaveType() == Constants.IS_SAVING) {
            holder.loading_option.setVisibility(View.VISIBLE);
            holder.options.setVisibility(View.GONE);
        } else {
            holder.loading_option.setVisibility(View.GONE);
            holder.options.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up every view once, when the row is created. images and loaders are parallel arrays
     * indexed by slot, and their length of three must match MAX_IMAGES, which bounds the bind
     * loop.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        final View card_view;
        final View click_area;
        public final TextView name;
        public final TextView sets;
        public final TextView more;
        final ImageView[] images;
        final ProgressBar[] loaders;
        final ImageView lock;
        final ImageView options;
        final ProgressBar loading_option;
        /**
         * Set on each bind; null until the first one.
         */
        public WorkoutList mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            card_view = view.findViewById(R.id.workout_card);
            click_area = view.findViewById(R.id.workout_click_area);
            name = view.findViewById(R.id.workout_name);
            sets = view.findViewById(R.id.workout_sets);
            more = view.findViewById(R.id.workout_more_images);
            images = new ImageView[]{view.findViewById(R.id.workout_image1),
                    view.findViewById(R.id.workout_image2), view.findViewById(R.id.workout_image3)};
            loaders = new ProgressBar[]{view.findViewById(R.id.workout_image1_loading),
                    view.findViewById(R.id.workout_image2_loading), view.findViewById(R.id.workout_image3_loading)};
            lock = view.findViewById(R.id.workout_lock);
            options = view.findViewById(R.id.workout_options);
            loading_option = view.findViewById(R.id.workout_loading_option);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + name.getText() + "'";
        }
    }
}
