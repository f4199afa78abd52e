/*
 * Serves a WheelView from a fixed array, giving the count and each index's text while it measures
 * and draws.
 */
package com.melsator.txapp.view.wheelview.adapter;

import android.content.Context;

/**
 * Wheel items taken from an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> {

    protected Context context;
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * Outside the array this gives null, which WheelView skips; a null element gives empty text.
     */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
