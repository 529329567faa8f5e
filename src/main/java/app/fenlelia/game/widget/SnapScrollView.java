/*
 * Turns a stream of horizontal scroll changes into a single report of where scrolling stopped.
 * onScrollChanged stores the x and the time, and starts one ScrollEndChecker per burst; the
 * checker reposts itself until events have paused, then resets the state and passes x to the
 * target as a GameCore.IntListener.
 */
package app.fenlelia.game.widget;

import android.view.View;
import android.widget.HorizontalScrollView;

import app.fenlelia.GameCore;

public class SnapScrollView extends HorizontalScrollView {
    /**
     * -1 means no checker is pending, so the next scroll change starts one.
     */
    private long lastScrollTime = -1;
    private int scrollX = 0;
    private View target;

    public SnapScrollView(View targetListener) {
        super(GameCore.gameTable.getContext());
        try {
            target = targetListener;

        } catch (Throwable throwable) {
            GameCore.logDebug("tSh_", throwable.getMessage());
        }
    }

    private void notifyScrollEnd() {
        try {
            if (target != null)
                ((GameCore.IntListener)target).onValue(scrollX);

        } catch (Throwable throwable) {
            GameCore.logDebug("tSh_E", throwable.getMessage());
        }
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        try {
            super.onScrollChanged(left, top, oldLeft, oldTop);
            scrollX = left;

            if (lastScrollTime == -1)
                postDelayed(new ScrollEndChecker(), 200);
            lastScrollTime = System.currentTimeMillis();

        } catch (Throwable throwable) {
            GameCore.logDebug("tSh_C", throwable.getMessage());
        }
    }

    // Reports the scroll position once no scroll event came for 100 ms
    private class ScrollEndChecker implements Runnable {
        @Override
        public void run() {
            try {
                // Example: with events arriving steadily until 350 ms after the first, the checks
                // at 200, 300 and 400 see gaps of at most 100 and repost, and the check at 500
                // sees 150 and reports.
                if ((System.currentTimeMillis() - lastScrollTime) > 100) {
                    lastScrollTime = -1;
                    notifyScrollEnd();
                } else {
                    postDelayed(this, 100);
                }

            } catch (Throwable throwable) {
                GameCore.logDebug("tSh_H", throwable.getMessage());
            }
        }
    }
}
