package syvivel.labs.crave.callbacks;

import syvivel.labs.crave.util.ActivityItem;

/**
 * Holds no members of its own and cannot be instantiated. It only serves as the enclosing name for
 * ItemActionListener.
 */
public abstract class ItemListeners {

    /**
     * onItemRemoved asks for the action an item carries; onItemAdded reports that it was done.
     */
    public interface ItemActionListener {
        void onItemAdded(int position, ActivityItem item);
        void onItemRemoved(int position, ActivityItem item);
    }
}
