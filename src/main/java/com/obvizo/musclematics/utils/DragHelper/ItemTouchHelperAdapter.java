package com.obvizo.musclematics.utils.DragHelper;

/**
 * Implemented by an adapter whose rows can be reordered by dragging.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called each time a dragged row passes another one. Returns true if the adapter moved it.
     */
    boolean onItemMove(int fromPosition, int toPosition);
}
