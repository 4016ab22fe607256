/*
 * Stand-in for the SpeedView gauge of the com.github.anastr "speedviewlib" library, which no
 * registry here serves. It has only what this app calls: the speed range, the low and medium zone
 * percentages and speedTo. It draws the zones as a green, yellow and red arc, a needle and the
 * value.
 */
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SpeedView extends View {

    // The dial runs clockwise from lower left to lower right.
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private float minSpeed = 0;
    private float maxSpeed = 100;
    private float speed;
    private int lowSpeedPercent = 60;
    private int mediumSpeedPercent = 87;
    private ValueAnimator animator;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8 * density);
        needlePaint.setStrokeWidth(3 * density);
        needlePaint.setColor(Color.DKGRAY);
        needlePaint.setTextAlign(Paint.Align.CENTER);
        needlePaint.setTextSize(14 * density);
    }

    public void setMinSpeed(float minSpeed) {
        this.minSpeed = minSpeed;
        invalidate();
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setLowSpeedPercent(int lowSpeedPercent) {
        this.lowSpeedPercent = lowSpeedPercent;
        invalidate();
    }

    public void setMediumSpeedPercent(int mediumSpeedPercent) {
        this.mediumSpeedPercent = mediumSpeedPercent;
        invalidate();
    }

    // Moves the needle from the current value to the new one over moveDuration milliseconds.
    public void speedTo(float speed, long moveDuration) {
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofFloat(this.speed, speed);
        animator.setDuration(moveDuration);
        animator.addUpdateListener(animation -> {
            this.speed = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        arcRect.set(left, top, left + size, top + size);

        float low = SWEEP_ANGLE * lowSpeedPercent / 100;
        float medium = SWEEP_ANGLE * mediumSpeedPercent / 100;
        arcPaint.setColor(Color.rgb(76, 175, 80));
        canvas.drawArc(arcRect, START_ANGLE, low, false, arcPaint);
        arcPaint.setColor(Color.rgb(255, 193, 7));
        canvas.drawArc(arcRect, START_ANGLE + low, medium - low, false, arcPaint);
        arcPaint.setColor(Color.rgb(244, 67, 54));
        canvas.drawArc(arcRect, START_ANGLE + medium, SWEEP_ANGLE - medium, false, arcPaint);

        // The needle stays on the dial when the value is outside the range.
        float fraction = Math.max(0, Math.min(1, (speed - minSpeed) / (maxSpeed - minSpeed)));
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction);
        float cx = arcRect.centerX();
        float cy = arcRect.centerY();
        float length = size / 2 - inset;
        canvas.drawLine(cx, cy, cx + (float) (length * Math.cos(angle)), cy + (float) (length * Math.sin(angle)), needlePaint);
        canvas.drawText(String.format("%.1f", speed), cx, cy + size / 3, needlePaint);
    }
}
