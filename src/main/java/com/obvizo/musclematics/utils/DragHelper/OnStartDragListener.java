package com.obvizo.musclematics.utils.DragHelper;

import android.support.v7.widget.RecyclerView;

/**
 * Called by an adapter when a row's drag handle is pressed, so the owner of the ItemTouchHelper
 * can start the drag.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
