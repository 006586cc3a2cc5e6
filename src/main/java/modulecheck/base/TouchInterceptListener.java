/*
 * Stops MCULManager.containerView from intercepting a gesture on the touched view. Down and move
 * events tell the container not to intercept, and an up event lets it intercept again.
 */
package modulecheck.base;

import android.view.MotionEvent;
import android.view.View;

import cn.norrovia.module.modulecheck.MCULManager;

public class TouchInterceptListener implements View.OnTouchListener {

    public TouchInterceptListener() {
    }

    /**
     * The int argument is ignored.
     */
    public TouchInterceptListener(int i) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            MCULManager.containerView.requestDisallowInterceptTouchEvent(true);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            MCULManager.containerView.requestDisallowInterceptTouchEvent(true);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            MCULManager.containerView.requestDisallowInterceptTouchEvent(false);
        }
        // Returning false lets the view itself still handle every event.
        return false;
    }
}
