/*
 * Down plays a scale animation from 1.0 to 0.9 and marks the view pressed. Dragging out of bounds,
 * lifting, cancelling or an outside touch plays 0.9 back to 1.0 and clears pressed. The pressed
 * flag keeps the restore from repeating within one gesture, and only an up while still pressed
 * clicks.
 */
package com.daldedex.view;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import app.mood.ViewAnimators;

/**
 * @description 按钮触摸后，缩放恢复的效果
 */
public class PressedScaleTouchListener implements View.OnTouchListener {
    private ValueAnimator scaleAnimator;
    private ValueAnimator restoreAnimator;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                scale(v);
                v.setPressed(true);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // After a drag has already left the bounds and reset, later moves are ignored.
                if (!v.isPressed()) {
                    return true;
                }
                // The comparisons are strict, so x or y exactly 0 counts as outside.
                boolean isWithinBoundaries = event.getX() > 0 && event.getX() < v.getWidth() && event.getY() > 0 && event.getY() < v.getHeight();
                if (!isWithinBoundaries) {
                    reset(v);
                }
                break;
            }

            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (v.isPressed()) {
                    reset(v);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Every event returns true, so the view's own click handling never sees
                        // the up, and the click is fired here instead.
                        v.performClick();
                    }
                }
                break;

            default:
                return true;
        }

        return true;
    }

    private void reset(View v) {
        // Built once with the view from the first call, then restarted on later touches.
        if (restoreAnimator == null) {
            restoreAnimator = ViewAnimators.animateScale(v, new float[]{0.9f, 1.0f}, new float[]{0.9f, 1.0f}, 100L);
        }
        restoreAnimator.start();
        v.setPressed(false);
    }

    private void scale(View v) {
        if (scaleAnimator == null) {
            scaleAnimator = ViewAnimators.animateScale(v, new float[]{1.0f, 0.9f}, new float[]{1.0f, 0.9f}, 100L);
        }
        scaleAnimator.start();
    }
}
