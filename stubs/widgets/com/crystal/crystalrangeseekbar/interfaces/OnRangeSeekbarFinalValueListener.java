/*
 * Stand-in for OnRangeSeekbarFinalValueListener of the com.crystal "crystalrangeseekbar" library,
 * which no registry here serves: told the selected range when a thumb is released.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
