/*
 * Every touch event goes first to a scale detector and then to a gesture detector, and subclasses
 * react by overriding the three empty callbacks. A fling counts as a swipe only if it is mostly
 * horizontal and passes both thresholds, and the sign of its x distance picks right or left. The
 * zoom value is kept in this listener across pinches and clamped at each step.
 */
package com.ixrifen.vikku.keerthanamanjari;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Turns a horizontal fling into onSwipeLeft or onSwipeRight and a pinch into onScaleZoom with the
 * running scale. Touches are not consumed, so the view still scrolls.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Pixels and pixels per second. Both are compared with absolute values, so they apply in
     * either direction.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * Starts at 1 and is never reset, so each pinch continues from the scale the previous pinch
     * left.
     */
    private float scale = 1.0f;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The framework's signature allows e1 to be null. With no start point, no distance
                // can be measured.
                if (e1 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Example: dx = 150, dy = 40 and velocityX = 300 pass and give a right swipe. dx =
                // -80 fails the distance check. dx = 120 with dy = 130 counts as vertical and is
                // ignored.
                if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY)
                    return false;
                if (dx > 0) onSwipeRight();
                else onSwipeLeft();
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: scale 2 with a factor of 1.1 becomes 2.2. At 12.5, a factor of 1.2
                // would give 15, which is clamped to 13.
                scale = Math.max(0.1f, Math.min(scale * detector.getScaleFactor(), 13));
                onScaleZoom(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, whatever the detectors did with it.
        return false;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onScaleZoom(float scale) {
    }
}
