package com.belviria.ui.special.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
    /**
     * Returns count of wheel items
     *
     * @return
     *          the count of wheel items
     */
    int getItemsCount();

    /**
     * Returns the wheel item view by <i>index</i>
     *
     * @param index
     *            the item index
     * @param cachedView
     *            the old view for reusing if possible
     * @param parent
     *            the parent that this view will eventually be attached to
     * @return the wheel item view
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
    * Returns view to prepare for loading next item
    *
    * @param cachedView
    *            the old view for reusing if possible
    * @param parent
    *            the parent that this view will eventually be attached to
    * @return the wheel item view
    */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Registers an observer that is called when changes happen to the data
     * used by this adapter.
     * @param observer the observer to register
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer from the adapter.
     * @param observer the observer to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
