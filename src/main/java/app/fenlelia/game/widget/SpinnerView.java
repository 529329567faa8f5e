/*
 * Animates an eight-frame image while spinning is on. setSpinning(true) sets frame 1 and starts a
 * worker thread that posts an invalidate to the main thread, sleeps 200 ms and advances the frame,
 * wrapping from 8 back to 1, so a full cycle takes 1.6 s; onDraw paints the bitmap for frameIndex
 * and nothing for 0. setSpinning(false) clears worker and frameIndex, which ends the loop after
 * its current sleep. The stop path and the worker's increment both hold this object's lock.
 */
package app.fenlelia.game.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;

import app.fenlelia.R;
import app.fenlelia.GameCore;

public final class SpinnerView extends PositionedView {

    /**
     * Field initializers run after the superclass constructor, so getResources() is already usable
     * here.
     */
    private final Bitmap frame1 = BitmapFactory.decodeResource(getResources(), R.drawable.cur1);
    private final Bitmap frame2 = BitmapFactory.decodeResource(getResources(), R.drawable.cur2);
    private final Bitmap frame3 = BitmapFactory.decodeResource(getResources(), R.drawable.cur3);
    private final Bitmap frame4 = BitmapFactory.decodeResource(getResources(), R.drawable.cur4);
    private final Bitmap frame5 = BitmapFactory.decodeResource(getResources(), R.drawable.cur5);
    private final Bitmap frame6 = BitmapFactory.decodeResource(getResources(), R.drawable.cur6);
    private final Bitmap frame7 = BitmapFactory.decodeResource(getResources(), R.drawable.cur7);
    private final Bitmap frame8 = BitmapFactory.decodeResource(getResources(), R.drawable.cur8);
    /**
     * 0 means no frame is drawn; 1 to 8 select frame1 to frame8.
     */
    private volatile int frameIndex = 0;
    private boolean spinning = false;
    // Only the latest worker advances frames; one that was stopped or replaced ends after its sleep.
    private volatile Thread worker = null;

    public SpinnerView(float x, float y, float width, float height) {
        super(GameCore.gameTable.getContext(), null, x, y, width, height);
        try {
            // bounds, inherited from PositionedView, covers the whole view, so each frame is
            // scaled to fill it.
            bounds.set(0, 0, (int) width, (int) height);

        } catch (Throwable throwable) {
            GameCore.logDebug("tPr_", throwable.getMessage());
        }
    }

    public synchronized void setSpinning(boolean spin) {
        try {
            spinning = spin;

            if (spinning) {
                // Each start restarts at frame 1.
                frameIndex = 1;
                worker = new Thread() {
                    @Override
                    public void run() {
                        try {
                            while ((worker == this) && (1 <= frameIndex) && (frameIndex <= 8)) {
                                new Handler(SpinnerView.this.getContext().getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            invalidate();
                                        } catch (Throwable throwable) {
                                            // A failed redraw sets frame 0, which ends the
                                            // worker's loop.
                                            frameIndex = 0;
                                            GameCore.logDebug("tPr_O3", throwable.getMessage());
                                        }
                                    }
                                });
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException interruptedException) {
                                }

                                synchronized (SpinnerView.this) {
                                    // The increment happens only if this worker is current and not
                                    // stopped, under the same lock setSpinning holds, so a stop
                                    // cannot be undone by a late increment; frame 8 becomes 9 and
                                    // wraps to 1.
                                    if ((worker == this) && (frameIndex > 0) && (++frameIndex > 8))
                                        frameIndex = 1;
                                }
                            }
                        } catch (Throwable throwable) {
                            GameCore.logDebug("tPr_O2", throwable.getMessage());
                        }
                    }
                };
                worker.start();

            } else {
                worker = null;
                frameIndex = 0;
                invalidate();
            }
        } catch (Throwable throwable) {
            GameCore.logDebug("tPr_O", throwable.getMessage());
        }
    }

    /**
     * Reports the last requested state, not whether a worker is still running.
     */
    public boolean isSpinning() {
        return spinning;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            Bitmap bitmap;
            switch (frameIndex) {
                case 1:
                    bitmap = frame1;
                    break;
                case 2:
                    bitmap = frame2;
                    break;
                case 3:
                    bitmap = frame3;
                    break;
                case 4:
                    bitmap = frame4;
                    break;
                case 5:
                    bitmap = frame5;
                    break;
                case 6:
                    bitmap = frame6;
                    break;
                case 7:
                    bitmap = frame7;
                    break;
                case 8:
                    bitmap = frame8;
                    break;
                default:
                    // Frame 0 or any other value draws nothing.
                    return;
            }

            if (bitmap != null)
                canvas.drawBitmap(bitmap, null, bounds, null);
        } catch (Throwable throwable) {
            GameCore.logDebug("tPr_D", throwable.getMessage());
        }
    }
}
