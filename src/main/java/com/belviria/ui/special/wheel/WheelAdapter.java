package com.belviria.ui.special.wheel;

/**
 * Wheel adapter interface.
 * @deprecated Use {@link WheelViewAdapter} instead.
 */
@Deprecated
public interface WheelAdapter {
    /**
     * Returns count of wheel items
     *
     * @return
     *          the count of wheel items
     */
    int getItemsCount();

    /**
     * Returns the wheel item by <i>index</i>
     *
     * @param index
     *            the item index
     * @return the wheel item text or null
     */
    String getItem(int index);

    /**
     * Returns the maximum length of wheel item. Used to prepare wheel view buffers which keep generated values.
     *
     * @return the maximum length of item
     */
    int getMaximumLength();
}
