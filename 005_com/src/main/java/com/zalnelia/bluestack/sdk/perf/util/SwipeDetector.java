package com.zalnelia.bluestack.sdk.perf.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Detects back-and-forth horizontal swipe gestures over the current view
 */
public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

    /**
     * Default number of pixels required to slide to finally detect a swipe gesture
     */
    private float swipeThreshold = 100;

    /**
     * Records that the threshold in that direction was already reached on the current leg, so
     * later checks pass without re-measuring.
     */
    private boolean leftDone;
    private boolean rightDone;
    private float anchorX;
    private float lastX;
    private int stepCount;
    private SwipeState state = SwipeState.UNSET;

    /**
     * Threshold is min(100, width / 3), so a 240 px wide view gives 80 px. A view not yet laid out
     * (width 0) keeps 100.
     */
    public SwipeDetector(View sizeView) {
        if (sizeView != null && sizeView.getWidth() > 0) {
            //use a third of the view width as threshold if it is smaller
            swipeThreshold = Math.min(swipeThreshold, sizeView.getWidth() / 3f);
        }
    }

    /**
     * reset state of swipe detector
     */
    void reset() {
        clearState();
    }

    /**
     * Tracks horizontal movement going right then left repeatedly;
     * the swipe is finished after reaching the left threshold four times
     */
    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
        // FINISHED and FAILED are terminal until clearState(). FAILED also falls through the
        // switch default.
        if (state == SwipeState.FINISHED) {
            return super.onScroll(downEvent, currentEvent, distanceX, distanceY);
        }
        // Vertical drift is measured from the down event, not per step.
        if (exceedsVerticalLimit(downEvent.getY(), currentEvent.getY())) {
            //non horizontal movements are out
            state = SwipeState.FAILED;
            return super.onScroll(downEvent, currentEvent, distanceX, distanceY);
        }
        float currentX;

        switch (state) {
            case UNSET:
                //initialize cycle at new movement
                anchorX = downEvent.getX();
                currentX = currentEvent.getX();
                updateRightward(currentX);
                break;
            case GOING_RIGHT:
                currentX = currentEvent.getX();
                updateLeftward(currentX);
                break;
            case GOING_LEFT:
                currentX = currentEvent.getX();
                checkRightSwipe(currentX);
                break;
            default:
                break;
        }


        // Updated after the state checks so the isMoving tests compare against the previous event.
        lastX = currentEvent.getX();
        return super.onScroll(downEvent, currentEvent, distanceX, distanceY);
    }

    enum SwipeState {
        UNSET,
        GOING_RIGHT,
        GOING_LEFT,
        FINISHED,
        FAILED
    }

    /**
     * non-horizontal movements are out
     *
     * @param startY vertical position where the gesture started
     * @param currentY current vertical position
     * @return whether the vertical distance is more than 50 pixels
     */
    private boolean exceedsVerticalLimit(float startY, float currentY) {
        return Math.abs(currentY - startY) > 50;
    }

    private void updateRightward(float currentX) {
        if (currentX > anchorX) {
            state = SwipeState.GOING_RIGHT;
        }
    }

    private void updateLeftward(float currentX) {
        if (reachedRightThreshold(currentX) && isMovingLeft(currentX)) {
            //we turn left, verify first to go as far as threshold
            state = SwipeState.GOING_LEFT;
            anchorX = currentX;
        }
    }

    private void checkRightSwipe(float currentX) {
        if (reachedLeftThreshold(currentX) && isMovingRight(currentX)) {
            //we turn right again after having gone far enough left
            state = SwipeState.GOING_RIGHT;
            anchorX = currentX;
        }
    }

    private boolean reachedRightThreshold(float currentX) {
        if (rightDone) {
            return true;
        }
        if (currentX >= (anchorX + swipeThreshold)) {
            //Have we reached the required threshold once again?
            leftDone = false; //reset left side
            rightDone = true;
            return true;
        }
        return false;
    }

    private boolean reachedLeftThreshold(float currentX) {
        if (leftDone) {
            return true;
        }
        if (currentX <= (anchorX - swipeThreshold)) {
            //Have we reached the required threshold in opposit direction
            rightDone = false; //reset right side
            leftDone = true;
            // A step is counted only when the left threshold is reached, so the fourth such turn
            // finishes the gesture.
            advanceStep();
            return true;
        }
        return false;
    }

    private boolean isMovingRight(float currentX) {
        return currentX > lastX;
    }

    private boolean isMovingLeft(float currentX) {
        return currentX < lastX;
    }

    private void advanceStep() {
        stepCount++;
        if (stepCount >= 4) {
            state = SwipeState.FINISHED;
        }
    }

    /**
     * Only the count and state are reset. anchorX, lastX and the done flags carry over into the
     * next gesture.
     */
    void clearState() {
        stepCount = 0;
        state = SwipeState.UNSET;
    }
}
