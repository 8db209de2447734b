/*
 * Touch listener that passes each event to a GestureDetector and, when a context was given, to a
 * ScaleGestureDetector. Recognized gestures become calls to empty hook methods that subclasses can
 * override. Taps, double taps and long presses go straight to their hooks. A fling goes to one of
 * four swipe hooks depending on its dominant axis, distance and speed, and a pinch goes to
 * onScaleAction.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class TouchGestureHandler implements View.OnTouchListener {
    private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());
    private ScaleGestureDetector scaleDetector;

    private Context context;

    public TouchGestureHandler(Context context) {
        this.context = context;
        scaleDetector =  new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With a non-null context, events go to the scale detector too.
        if (context != null)
            scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning false lets the view's own onTouchEvent run as well.
        return false;
    }

    final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int MIN_SWIPE_DISTANCE = 100;
        private static final int MIN_SWIPE_VELOCITY = 100;

        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            TouchGestureHandler.this.onSingleTap();
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            TouchGestureHandler.this.onDoubleTapAction();
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            TouchGestureHandler.this.onLongPressAction();
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,  float velocityX, float velocityY) {
            try {
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();
                // The larger movement picks the axis, and both thresholds are strict. For example,
                // dx 150 and dy -40 with velocityX 300 calls onSwipeRight, while dx exactly 100
                // calls nothing.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > MIN_SWIPE_DISTANCE && Math.abs(velocityX) > MIN_SWIPE_VELOCITY) {
                        if (diffX > 0) {
                            TouchGestureHandler.this.onSwipeRight();
                        } else {
                            TouchGestureHandler.this.onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > MIN_SWIPE_DISTANCE && Math.abs(velocityY) > MIN_SWIPE_VELOCITY) {
                        if (diffY > 0) {
                            TouchGestureHandler.this.onSwipeDown();
                        } else {
                            TouchGestureHandler.this.onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return false;
        }
    }

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The hook's result goes back to the detector. The default true tells it the scale was
            // handled, so each call reports the change since the previous call.
            return TouchGestureHandler.this.onScaleAction(detector);
        }
    }

    /**
     * These default hooks do nothing; override them to react to each gesture.
     */
    public void onSingleTap(){};

    public boolean onScaleAction(ScaleGestureDetector detector) {return true;};

    public void onDoubleTapAction() {};

    public void onLongPressAction(){};

    public void onSwipeRight() {};

    public void onSwipeLeft() {};

    public void onSwipeUp() {};

    public void onSwipeDown() {};
}
