/*
 * A linear layout manager that centres a short row of fixed-width items by padding both sides
 * equally once their total width is less than the parent's width.
 */
package com.obrovio.solar.remotev2.adapters;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLayoutManager extends LinearLayoutManager {

    private final int parentWidth;
    private final int itemWidth;
    private final int numItems;

    public MyLayoutManager(Context context, int orientation, int parentWidth, int itemWidth, int numItems) {
        super(context, orientation, false);

        this.parentWidth = parentWidth;
        this.itemWidth = itemWidth;
        this.numItems = numItems;
    }

    @Override
    public int getPaddingLeft() {
        final int totalWidth = itemWidth * numItems;
        if (totalWidth >= parentWidth){
            return super.getPaddingLeft();
        } else {
            // For example, a parent 900 wide holding 3 items of 200 gives total 600, so the
            // padding is (450 - 300) / 3 = 50.
            return Math.round(((parentWidth / 2.0f) - (totalWidth / 2.0f)) / 3.0f);
        }
    }

    @Override
    public int getPaddingRight() {
        // Mirrors the left padding so the content sits symmetrically.
        return getPaddingLeft();
    }
}
