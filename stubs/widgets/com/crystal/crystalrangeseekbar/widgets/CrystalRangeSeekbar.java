/*
 * Stand-in for the CrystalRangeSeekbar view of the com.crystal "crystalrangeseekbar" library, which
 * no registry here serves. It has only what this app calls: start values applied with apply(), the
 * right thumb's colour and the two listeners. The bar spans android:min to android:max from the
 * layout (0 to 100 when not set) in whole steps; a touch moves the nearer thumb.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {

    private final float minValue, maxValue;
    private float minStartValue, maxStartValue;
    private float selectedMin, selectedMax;
    // Which thumb the current touch moves: true for the left (minimum) one.
    private boolean movingLeft;
    private int leftThumbColor = Color.rgb(255, 152, 0);
    private int rightThumbColor = Color.rgb(255, 152, 0);
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // android:max comes before android:min because the ids must be in ascending order.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.min});
        maxValue = a.getInt(0, 100);
        minValue = a.getInt(1, 0);
        a.recycle();
        selectedMin = minStartValue = minValue;
        selectedMax = maxStartValue = maxValue;
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(thumbRadius / 2);
    }

    public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    public CrystalRangeSeekbar setRightThumbColor(int rightThumbColor) {
        this.rightThumbColor = rightThumbColor;
        invalidate();
        return this;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener finalValueListener) {
        this.finalValueListener = finalValueListener;
    }

    // Moves the thumbs to the start values and reports the new range.
    public void apply() {
        selectedMin = clamp(minStartValue);
        selectedMax = clamp(maxStartValue);
        invalidate();
        if (changeListener != null)
            changeListener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float toX(float value) {
        return thumbRadius + (getWidth() - 2 * thumbRadius) * (value - minValue) / (maxValue - minValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(leftThumbColor);
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, thumbRadius, paint);
        paint.setColor(rightThumbColor);
        canvas.drawCircle(toX(selectedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float value = Math.round(clamp(minValue + (event.getX() - thumbRadius) * (maxValue - minValue)
                / (getWidth() - 2 * thumbRadius)));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                movingLeft = Math.abs(value - selectedMin) < Math.abs(value - selectedMax)
                        || (value < selectedMin);
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(value);
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                break;
            case MotionEvent.ACTION_UP:
                moveThumb(value);
                // falls through: both report the final range
            case MotionEvent.ACTION_CANCEL:
                if (finalValueListener != null)
                    finalValueListener.finalValue(Math.round(selectedMin), Math.round(selectedMax));
                break;
        }
        return true;
    }

    // A thumb cannot pass the other one.
    private void moveThumb(float value) {
        if (movingLeft)
            selectedMin = Math.min(value, selectedMax);
        else
            selectedMax = Math.max(value, selectedMin);
        invalidate();
        if (changeListener != null)
            changeListener.valueChanged(Math.round(selectedMin), Math.round(selectedMax));
    }
}
