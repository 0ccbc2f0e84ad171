/*
 * Touch listener that classifies a drag as left-to-right, right-to-left, top-to-bottom or
 * bottom-to-top once it has travelled past a 100-pixel threshold. ACTION_DOWN records the start
 * point and clears the result; each ACTION_MOVE measures from that point, and callers then read
 * swipeDetected and getAction. The result persists after the finger lifts until the next
 * ACTION_DOWN.
 */
package com.galnenix.pomtask.views;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener{

    private static final String LogTag = "SwipeDetector";
    private static final int HORIZONTAL_MIN_DISTANCE = 100;
    private static final int VERTICAL_MIN_DISTANCE = 100;

    private float downX, downY, upX, upY;
    public static enum Action {
        LR, RL, TB, BT, None
    }
    private Action mSwipeDetected = Action.None;

    public boolean swipeDetected(){
        return mSwipeDetected != Action.None;
    }
    public Action getAction(){
        return mSwipeDetected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = Action.None;
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                upX = event.getX();
                upY = event.getY();

                // Deltas are start minus current, so a positive deltaX means the finger moved
                // left: down at x=300 and moved to x=150 gives 150, above 100, so RL.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                //horizonal swipe detection
                if (Math.abs(deltaX) >HORIZONTAL_MIN_DISTANCE){
                    //left or right
                    if (deltaX < 0){
                        Log.e(LogTag, "Swipe Left to Right");
                        mSwipeDetected = Action.LR;
                        return true;
                    }
                    if (deltaX > 0){
                        Log.e(LogTag, "Swipe Right to Left");
                        mSwipeDetected = Action.RL;
                        return true;
                    }
                    return false;
                }

                //vertical swipe detection
                if (Math.abs(deltaY) > VERTICAL_MIN_DISTANCE){
                    //vertocal up or down

                    if (deltaY < 0){
                        Log.e(LogTag, "Swipe Top to Botton");
                        mSwipeDetected = Action.TB;
                        return false;
                    }
                    if (deltaY > 0){
                        Log.e(LogTag, "Swipe Bottom to Top");
                        mSwipeDetected = Action.BT;
                        return false;
                    }
                }
                // Moves that have not passed either threshold return true, as horizontal swipes
                // do; vertical swipes return false.
                return true;
            }
        }
        return false;
    }
}
