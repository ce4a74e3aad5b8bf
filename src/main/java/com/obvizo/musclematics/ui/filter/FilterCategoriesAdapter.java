/*
 * Shows filter categories as rows, each with an optional icon and a count badge, and keeps one
 * highlighted row in focusedItem. The highlight moves in two ways: tapping a row, which also
 * reports that category to the listener, or D-pad up/down key events on the attached RecyclerView,
 * which only move and scroll. Each move notifies both the old and the new position so both rows
 * rebind and refresh their selected state.
 */
package com.obvizo.musclematics.ui.filter;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.musclematics.GlideApp;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.rest.model.IdName;
import com.obvizo.musclematics.utils.Constants;

import java.util.List;

public class FilterCategoriesAdapter extends RecyclerView.Adapter<FilterCategoriesAdapter.ViewHolder> {

    private final List<IdName> mValues;
    private final FilterCategoriesListFragment.OnCategoryListFragmentInteractionListener mListener;
    private final FilterCategoriesListFragment mFragment;

    public FilterCategoriesAdapter(List<IdName> items,
                                   FilterCategoriesListFragment fragment,
                                   FilterCategoriesListFragment.OnCategoryListFragmentInteractionListener listener) {
        mValues = items;
        mFragment = fragment;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_categories_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.name.setText(holder.mItem.getName());
        // Set on every bind so a recycled row drops a stale highlight.
        holder.container.setSelected(position == focusedItem);
        // A drawable resource id of 0 hides the icon; any other id is loaded by Glide, tied to the
        // fragment's lifecycle.
        if (holder.mItem.getDrawable() == 0) {
            holder.image.setVisibility(View.GONE);
        } else {
            GlideApp.with(mFragment).load(holder.mItem.getDrawable()).into(holder.image);
        }
        // The badge shows only for a positive count, so 3 shows "3" while 0 or less hides it; the
        // empty-string concatenation converts the int to text.
        if(holder.mItem.getCount() > 0) {
            holder.badgeContainer.setVisibility(View.VISIBLE);
            holder.count.setText(holder.mItem.getCount()+"");
        } else{
            holder.badgeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted before any
     * input.
     */
    private int focusedItem = 0;

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Set on the RecyclerView itself, so it fires only while the list holds key focus. Only
        // key-down events for up and down are handled, and everything else returns false so other
        // handlers still see it.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return tryMoveSelection(layoutManager, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return tryMoveSelection(layoutManager, -1);
                    }
                }

                return false;
            }
        });
    }

    /**
     * Returns true to consume the key only when the move stays in range. With 5 rows and
     * focusedItem 4, moving down tries 5, which is not below 5, so nothing changes and false lets
     * focus leave the list. From 2, moving down highlights 3 and scrolls to it.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        final int tryFocusItem = focusedItem + direction;

        // If still within valid bounds, move the selection, notify to redraw, and scroll
        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            // The old index must be notified before focusedItem is overwritten, because afterwards
            // that index is no longer known and the old row would stay highlighted.
            notifyItemChanged(focusedItem);
            focusedItem = tryFocusItem;
            notifyItemChanged(focusedItem);
            lm.scrollToPosition(focusedItem);
            return true;
        }

        return false;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView name;
        public final ImageView image;
        public final ConstraintLayout container;
        public final RelativeLayout badgeContainer;
        public final TextView count;
        public IdName mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = (TextView) view.findViewById(R.id.textView10);
            image = (ImageView) view.findViewById(R.id.imageView13);
            container = (ConstraintLayout) view.findViewById(R.id.container);
            badgeContainer = (RelativeLayout) view.findViewById(R.id.frameLayout2);
            count = (TextView) view.findViewById(R.id.count);
            // Set once per holder. getLayoutPosition is read at tap time, so the highlight follows
            // whichever item the row currently shows. Nothing happens when no listener is set.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        notifyItemChanged(focusedItem);
                        focusedItem=getLayoutPosition();
                        notifyItemChanged(focusedItem);
                        // Ids 101-104 are passed through; any other id is reported as 105
                        if(mItem.getId()== Constants.MUSCLE_GROUP) {
                            mListener.onCategorySelected(mItem.getId(), mItem);
                        } else if(mItem.getId() == Constants.CATEGORY){
                            mListener.onCategorySelected(mItem.getId(),mItem);
                        } else if(mItem.getId() == Constants.EQUIPMENT) {
                            mListener.onCategorySelected(mItem.getId(), mItem);
                        } else if(mItem.getId() == Constants.DIFFICULTY) {
                            mListener.onCategorySelected(mItem.getId(), mItem);
                        } else {
                            // The reported category becomes Constants.MUSCLES, while mItem still
                            // carries the row's own id for the listener.
                            mListener.onCategorySelected(Constants.MUSCLES, mItem);
                        }
                    }
                }
            });
        }

        @Override
        public String toString() {
            return super.toString() + " '" + name.getText() + "'";
        }
    }
}
