/*
 * Stand-in for OnRangeSeekbarChangeListener of the com.crystal "crystalrangeseekbar" library,
 * which no registry here serves: told the selected range whenever it changes.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
