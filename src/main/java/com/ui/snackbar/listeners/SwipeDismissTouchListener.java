/*
 * Turns horizontal drags on a view into swipe-to-dismiss. A down records the start point and
 * obtains a VelocityTracker; moves past the touch slop drag and fade the view; the up either
 * animates it off-screen, ending in callbacks.onDismissed, or animates it back. Gesture state
 * lives in fields that up and cancel reset, and up, cancel and move are ignored when no tracker
 * exists, so a gesture must begin with a down. callbacks.onSwipeStateChanged gets true on down and
 * false on up or cancel.
 */
package com.ui.snackbar.listeners;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public final class SwipeDismissTouchListener implements View.OnTouchListener {
    private float downX;
    private float downY;
    private boolean swiping;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long animDuration;
    
    /**
     * Last drag distance while swiping; each incoming event's location is offset by it, and up or
     * cancel reset it to 0.
     */
    private float translationOffset;
    /**
     * Signed slop at the moment swiping began, subtracted from the translation so the view doesn't
     * jump: slop 16 and deltaX 20 give a translation of 4.
     */
    private int slopOffset;
    private VelocityTracker velocityTracker;
    private Object token;
    /**
     * Starts at 1 so the first touch reads the view's width; it is read again on each touch while
     * below 2.
     */
    private int viewWidth = 1;

    View view;
    SwipeCallbacks callbacks;

    public SwipeDismissTouchListener(View v, SwipeCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(v.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // Only flicks at sixteen times the system minimum fling speed count; the maximum is the
        // system's own.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animDuration = v.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        view = v;
        token = null;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.offsetLocation(translationOffset, 0.0F);
        if (viewWidth < 2)
            viewWidth = view.getWidth();
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                callbacks.onSwipeStateChanged(true);
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_UP: {
                // An up with no tracker, meaning no down was seen, changes nothing.
                if (velocityTracker == null) {
                    break;
                }
                callbacks.onSwipeStateChanged(false);
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Units of 1000 give pixels per second, the unit of the fling limits.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean willDismiss = false;
                boolean dismissRight = false;
                // A drag past half the width dismisses in the drag direction: with width 300, a
                // deltaX of -160 while swiping goes left.
                if (Math.abs(deltaX) > (float)(viewWidth / 2) && swiping) {
                    willDismiss = true;
                    dismissRight = deltaX > 0.0F;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= (float)maxFlingVelocity && absVelocityY < absVelocityX && absVelocityY < absVelocityX && swiping) {
                    boolean flingLeft = velocityX < 0.0F;
                    if (flingLeft == deltaX < 0.0F) {
                        willDismiss = true;
                    }
                    dismissRight = velocityTracker.getXVelocity() > 0.0F;
                }
                if (willDismiss) {
                    // Slides the view a full width off in the dismiss direction while fading it;
                    // the listener reports onDismissed at the end.
                    view.animate().translationX(dismissRight ? (float)viewWidth : (float)(-viewWidth)).alpha(0.0F).setDuration(animDuration).setListener(new SwipeDismissAnimListener(this));
                } else if (swiping) {
                    view.animate().translationX(0.0F).alpha(1.0F).setDuration(animDuration).setListener(null);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                translationOffset = 0.0F;
                downX = 0.0F;
                downY = 0.0F;
                swiping = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    break;
                }
                callbacks.onSwipeStateChanged(false);
                // A cancel restores position and opacity even when no swipe had started.
                view.animate().translationX(0.0F).alpha(1.0F).setDuration(animDuration).setListener(null);
                velocityTracker.recycle();
                velocityTracker = null;
                translationOffset = 0.0F;
                downX = 0.0F;
                downY = 0.0F;
                swiping = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // Swiping starts once the horizontal drag passes the slop and the vertical drag is
                // under half of it: slop 16, dx 30, dy 10 qualifies, dy 15 does not.
                if (Math.abs(deltaX) > (float)touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2.0F) {
                    swiping = true;
                    slopOffset = deltaX > 0.0F ? touchSlop : -touchSlop;
                    // Keeps the parent, such as a scrolling container, from intercepting the rest
                    // of the gesture.
                    if (view.getParent() != null)
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    // The view receives a synthetic cancel so any press it was tracking from the
                    // down is cancelled; the action keeps the original pointer index.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    translationOffset = deltaX;
                    view.setTranslationX(deltaX - (float) slopOffset);
                    // Alpha falls linearly to 0 at half the width, clamped to 0..1: width 300 and
                    // deltaX 75 give 1 - 150/300 = 0.5.
                    view.setAlpha(Math.max(0.0F, Math.min(1.0F, 1.0F - 2.0F * Math.abs(deltaX) / (float)viewWidth)));
                    // Moves are consumed while swiping; every other path returns false so the
                    // view's own handling continues.
                    return true;
                }
                break;

            default:

                break;

        }
        return false;

    }

}
