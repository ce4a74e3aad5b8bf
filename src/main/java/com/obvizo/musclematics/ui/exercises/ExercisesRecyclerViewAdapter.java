/*
 * Binds a list of exercises into RecyclerView rows: each row shows the exercise name, its
 * category, equipment, difficulty, first muscle group with a count of any others, and a thumbnail.
 * The thumbnail is loaded through Glide, with a spinner that is hidden once the load succeeds or
 * fails. The lock icon and row background depend on three things: whether the exercise is premium,
 * whether the signed-in user is premium, and who added the exercise and its save state. Taps on
 * the image, name or container go to the list listener, and taps on the options icon go to the
 * fragment. While an item is saving, its options icon is replaced by a spinner.
 */
package com.obvizo.musclematics.ui.exercises;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvizo.musclematics.GlideApp;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.data.database.Category;
import com.obvizo.musclematics.data.database.Difficulty;
import com.obvizo.musclematics.data.database.Eqipment;
import com.obvizo.musclematics.data.database.MuscleGroup;
import com.obvizo.musclematics.rest.model.ExerciseList;
import com.obvizo.musclematics.ui.main.MainActivity;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.SharedPreferenceManager;

import java.util.List;
import java.util.Set;

public class ExercisesRecyclerViewAdapter extends RecyclerView.Adapter<ExercisesRecyclerViewAdapter.ViewHolder> {

    /**
     * Held as passed in, not copied, so item count and positions always come from the caller's
     * list; callers that change it must notify the adapter.
     */
    private final List<ExerciseList> mValues;
    private final ExercisesFragment.OnExerciseListFragmentInteractionListener mListener;
    /**
     * Set only when the listener is a MainActivity; the last branch of the background choice in
     * onBindViewHolder reads the login type from it.
     */
    private MainActivity activity;
    OnOptionClick onOptionClick;
    /**
     * Final, so the premium status seen by every bind is the one given at construction.
     */
    private final boolean isPremium;
    Set<Long> savedId;
    private final ExercisesFragment mFragment;

    /**
     * Because onOptionClick is assigned from mFragment, this only compiles when ExercisesFragment
     * implements OnOptionClick, and the fragment must not be null.
     */
    public ExercisesRecyclerViewAdapter(List<ExerciseList> items, ExercisesFragment.OnExerciseListFragmentInteractionListener listener, ExercisesFragment mFragment, Set<Long> savedId, boolean isLoginUserPremiumUser) {
        mValues = items;
        mListener = listener;
        this.mFragment=mFragment;
        if (mListener instanceof MainActivity) {
            activity = (MainActivity) mListener;
        }
        this.savedId = savedId;
        onOptionClick=mFragment;
        isPremium = isLoginUserPremiumUser;
    }

    /**
     * Receives the tapped view, the holder's adapter position at tap time and the bound item.
     */
    public interface OnOptionClick {
        void onClick(View v, int position, ExerciseList item);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters, with attachToRoot false, because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exercise_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is stored on the holder so click listeners read whatever item the row shows at
        // tap time, not the one from an earlier bind.
        holder.mItem = mValues.get(position);
        holder.name.setText(holder.mItem.getName());

        // Each text field is set on every path, falling back to an empty string, because recycled
        // rows would otherwise keep the previous exercise's text.
        Category category = holder.mItem.getCategory();
        if (category != null) {
            String name = category.getName();
            if (name != null) {
                holder.categories.setText(name);
            } else {
                holder.categories.setText("");
            }
        } else {
            holder.categories.setText("");
        }

        Eqipment equipment = holder.mItem.getEquipment();
        if (equipment != null) {
            String name = equipment.getName();
            if (name != null) {
                holder.equipments.setText(name);
            } else {
                holder.equipments.setText("");
            }
        } else {
            holder.equipments.setText("");
        }

        Difficulty difficulty = holder.mItem.getDifficulty();
        if (difficulty != null) {
            String name = difficulty.getName();
            if (name != null) {
                holder.difficulties.setText(name);
            } else {
                holder.difficulties.setText("");
            }
        } else {
            holder.difficulties.setText("");
        }

        // Only the first muscle group is named and the rest are counted: with three groups whose
        // first is named Chest the row shows "Chest +2", with one it shows "Chest", and a null
        // list, empty list, null first entry or null name shows nothing.
        List<MuscleGroup> bodyPart = holder.mItem.getBodyPart();
        if (bodyPart != null && bodyPart.size() > 0) {
            MuscleGroup muscleGroup = bodyPart.get(0);
            if (muscleGroup != null) {
                String name = muscleGroup.getName();
                if (name != null && bodyPart.size() > 1) {
                    holder.muscleGroup.setText(name + " +" + (bodyPart.size() - 1));
                } else if (name == null) {
                    holder.muscleGroup.setText("");
                } else {
                    holder.muscleGroup.setText(name);
                }
            } else {
                holder.muscleGroup.setText("");
            }
        } else {
            holder.muscleGroup.setText("");
        }

        String thumbnail = holder.mItem.getThumbnail();
        // A null or empty URL skips Glide, which prevents a request that could only fail.
        if (thumbnail != null && !thumbnail.isEmpty()) {
            holder.iv_loading.setVisibility(View.VISIBLE);
            // Glide is tied to the fragment's lifecycle, so the request is paused or cancelled
            // along with the fragment. Both listener callbacks return false, so Glide still does
            // its normal work of placing the image or failure drawable into the target.
            GlideApp.
                    with(mFragment)
                    .load(thumbnail)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.iv_loading.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.iv_loading.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.exerciseimage);
        } else {
            // A recycled row may still show, or be loading, the previous item's picture.
            GlideApp.with(mFragment).clear(holder.exerciseimage);
            // No request runs on this path, so the spinner would otherwise stay visible from an
            // earlier bind.
            holder.iv_loading.setVisibility(View.GONE);
        }
        boolean premium = holder.mItem.getPremium();
        // The signed-in user's id is read from preferences on every bind, falling back to -1 when
        // none is stored; it is compared with the item's adder below.
        SharedPreferences loginPreferences = SharedPreferenceManager.getSharedPreference(mFragment.getActivity(), Constants.LOGINDETAIL);
        Long loginUserId = loginPreferences.getLong(mFragment.getResources().getString(R.string.shared_id), -1);
        // The cases are checked in order and the first match wins. A premium exercise for a
        // non-premium user gets the lock and a grey background. For a premium user, their own
        // saved exercise is tinted green. Every other row hides the lock, so a recycled row never
        // keeps a stale lock.
        if (premium && !isPremium) {
            holder.lock.setVisibility(View.VISIBLE);
            holder.card_view.setBackgroundColor(mFragment.getResources().getColor(R.color.battleshipgrey50));
        }else if (holder.mItem.getAddBy().equals(loginUserId) && isPremium && holder.mItem.getSaveType() == Constants.IS_SAVED) {
            holder.lock.setVisibility(View.GONE);
            holder.card_view.setBackgroundColor(mFragment.getResources().getColor(R.color.green_transparent));
        } else {
            holder.lock.setVisibility(View.GONE);
            Constants.LoginType loginType = activity.getUserType();
            // Among the remaining rows, saved items are tinted red only for a logged-in user type;
            // a null or other type, or an unsaved item, gets white.
            if (loginType != null && loginType == Constants.LoginType.LOGIN_USER && holder.mItem.getSaveType() == Constants.IS_SAVED) {
                holder.card_view.setBackgroundColor(mFragment.getResources().getColor(R.color.red_transparent));
            } else {
                holder.card_view.setBackgroundColor(mFragment.getResources().getColor(R.color.white));
            }
        }


        // Listeners are set again on each bind and read the holder's current item and position
        // when tapped. getAdapterPosition can be RecyclerView.NO_POSITION if the row was just
        // removed.
        holder.exerciseimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem, holder.getAdapterPosition());
                }
            }
        });

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem, holder.getAdapterPosition());
                }
            }
        });

        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem, holder.getAdapterPosition());
                }
            }
        });

        // Options taps go to the fragment through onOptionClick rather than to mListener, and they
        // have no null check.
        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onOptionClick.onClick(v, holder.getAdapterPosition(),holder.mItem);
            }
        });

        // While the save is in progress (IS_SAVING), the options icon is hidden behind a spinner,
        // which stops a second options tap. Both views are set on each path so recycled rows show
        // the right one.
        if (holder.mItem.getSaveType() == Constants.IS_SAVING) {
            holder.iv_loading_option.setVisibility(View.VISIBLE);
            holder.options.setVisibility(View.GONE);
        } else {
            holder.iv_loading_option.setVisibility(View.GONE);
            holder.options.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list, so it follows any changes made to that list after
        // construction.
        return mValues.size();
    }

    /**
     * Looks up the row's views once per inflated layout so each bind reuses them; as an inner
     * class it can reach the adapter's fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView name;
        public final ImageView exerciseimage;
        public final TextView muscleGroup;
        public final TextView equipments;
        public final TextView categories;
        public final TextView difficulties;
        public final ImageView lock;
        public final ProgressBar iv_loading;
        public final ProgressBar iv_loading_option;
        final RelativeLayout card_view;
        final ImageView options;
        LinearLayout constraintLayout;
        /**
         * Replaced on every bind; the listeners set in onBindViewHolder read it when a tap
         * happens.
         */
        public ExerciseList mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = (TextView) view.findViewById(R.id.exercise_name);
            exerciseimage = (ImageView) view.findViewById(R.id.imageView3);
            muscleGroup = (TextView) view.findViewById(R.id.textView5);
            equipments = (TextView) view.findViewById(R.id.textView7);
            categories = (TextView) view.findViewById(R.id.textView6);
            difficulties = (TextView) view.findViewById(R.id.textView8);
            lock = (ImageView) view.findViewById(R.id.imageView11);
            card_view = (RelativeLayout) view.findViewById(R.id.card_view);
            options = (ImageView) view.findViewById(R.id.imageView10);
             constraintLayout= (LinearLayout) view.findViewById(R.id.constraintLayout);
            iv_loading = (ProgressBar) view.findViewById(R.id.iv_loading);
            iv_loading_option = (ProgressBar) view.findViewById(R.id.iv_loading_option);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + name.getText() + "'";
        }
    }
}
