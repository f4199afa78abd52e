/*
 * Builds the values minValue to maxValue once, for the count. Each text is computed from minValue
 * plus the index and the current label.
 */
package com.melsator.txapp.view.wheelview.adapter;

import android.content.Context;

/**
 * Wheel items for the whole numbers from minValue to maxValue, each written with the format
 * (e.g. "%02d") and followed by the label, if one is set.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<Integer> {

    private int minValue;
    private String format;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, range(minValue, maxValue));
        this.minValue = minValue;
        this.format = format;
    }

    private static Integer[] range(int minValue, int maxValue) {
        // From 1 to 12 this gives 12 values; a maxValue below minValue gives an empty array.
        Integer[] values = new Integer[Math.max(0, maxValue - minValue + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = minValue + i;
        }
        return values;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        // With format "%02d", the value 7 gives "07"; a null format gives plain digits.
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return text + label;
    }
}
