/*
 * Builds a scrolling row of equal-sized image pages and keeps the chosen page in currentPage. The
 * constructor sizes the pages, creates a SnapScrollView inside a quarter-pile margin, and, after a
 * delay on the main thread, adds the pages and jumps to the stored page. When a drag settles,
 * SnapScrollView calls onValue, which snaps to the nearest page and in mode 1 writes it back to
 * GameCore.backgroundStyle. pageWidth is the shared unit: both the initial jump and the snapping
 * move to pageWidth times the page index.
 */
package app.fenlelia.game.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.fenlelia.R;
import app.fenlelia.GameCore;

/**
 * Horizontally paged picker whose page index comes from the settled scroll x. Mode 1 chooses the
 * table background and stores it in GameCore.backgroundStyle. Mode 2 shows the three card sets,
 * starting at GameCore.cardSetStyle.
 */
public final class CarouselPanel extends RelativeLayout implements GameCore.IntListener {
    /**
     * Width of one page in pixels; every scroll target is a whole multiple of it.
     */
    private float pageWidth = 0;
    private float pageHeight = 0;
    private int mode = 0;
    private final Rect clipBounds = new Rect();
    private LinearLayout content;
    private SnapScrollView scroller;
    /**
     * Index of the page shown, read from GameCore in the constructor and replaced by onValue after
     * each settled drag.
     */
    public int currentPage;

    public CarouselPanel(float panelWidth, float panelHeight, int carouselMode) {
        super(GameCore.gameTable.getContext());
        try {
            setBackgroundColor(Color.TRANSPARENT);
            mode = carouselMode;
            // Pages are half a pile size smaller than the panel, leaving a quarter pile on each
            // side. Example: panel 600, unitSize 80 gives pages 560 wide.
            pageWidth = (int) (panelWidth - GameCore.unitSize / 2);
            pageHeight = (int) (panelHeight - GameCore.unitSize / 2);

            // This panel is also passed as the second argument; it implements
            // GameCore.IntListener, the type SnapScrollView casts its target to when a scroll
            // settles.
            scroller = GameCore.makeScrollFrame(this, this, GameCore.unitSize / 4, GameCore.unitSize / 4, pageWidth, pageHeight);
            content = GameCore.makeOrientedLayout(scroller, pageHeight, false);

            switch (mode) {
                case 1:
                    // Background mode accepts 0 to 3, matching the four pages drawBackgrounds
                    // adds; anything else falls back to page 1.
                    currentPage = GameCore.backgroundStyle;
                    if ((currentPage < 0) || (currentPage > 3))
                        currentPage = 1;

                    // The pages are filled in 500 ms later on the main thread, and the jump to the
                    // stored page waits for a further posted message after the layout request
                    // instead of running while the row is still empty.
                    new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                drawBackgrounds();

                                content.requestLayout();
                                content.computeScroll();

                                if (currentPage > 0) {
                                    new Handler(CarouselPanel.this.getContext().getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The cast applies to pageWidth before the multiply,
                                                // so pageWidth 560 and page 2 give scroll x 1120;
                                                // this jump also ends in a settle, so onValue runs
                                                // once more with the same page.
                                                scroller.scrollTo((int) pageWidth * currentPage, 0);
                                            } catch (Throwable throwable) {
                                                GameCore.logDebug("tS_8", throwable.getMessage());
                                            }
                                        }
                                    });
                                }
                            } catch (Throwable throwable) {
                                GameCore.logDebug("tS_7", throwable.getMessage());
                            }
                        }
                    }, 500);
                    break;

                case 2:
                    // Card-set mode accepts 0 to 2 for its three pages; anything else falls back
                    // to page 0.
                    currentPage = GameCore.cardSetStyle;
                    if ((currentPage < 0) || (currentPage >= 3))
                        currentPage = 0;

                    // Same sequence as background mode, with a 1000 ms delay.
                    new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                drawCardSets();

                                content.requestLayout();
                                content.computeScroll();

                                if (currentPage > 0) {
                                    new Handler(CarouselPanel.this.getContext().getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                scroller.scrollTo((int) pageWidth * currentPage, 0);
                                            } catch (Throwable throwable) {
                                                GameCore.logDebug("tS_6", throwable.getMessage());
                                            }
                                        }
                                    });
                                }
                            } catch (Throwable throwable) {
                                GameCore.logDebug("tS_5", throwable.getMessage());
                            }
                        }
                    }, 1000);
                    break;
            }

        } catch (Throwable throwable) {
            GameCore.logDebug("tS_", throwable.getMessage());
        }
    }

    /**
     * Adds four pages in the order that defines the stored index: page 0 is a plain bitmap filled
     * with opaque dark green, and pages 1 to 3 are the bg1, bg2 and bg3 drawables.
     */
    private void drawBackgrounds() {
        try {
            Bitmap backgroundImage = Bitmap.createBitmap((int) pageWidth, (int) pageHeight, Bitmap.Config.RGB_565);
            int green = 0xff006000; // A, R, G, B
            backgroundImage.eraseColor(green);
            GameCore.makeImageView(content, 0, 0, pageWidth, pageHeight, 0, backgroundImage, false);

            GameCore.makeImageView(content, 0, 0, pageWidth, pageHeight, R.drawable.bg1, null, false);
            GameCore.makeImageView(content, 0, 0, pageWidth, pageHeight, R.drawable.bg2, null, false);
            GameCore.makeImageView(content, 0, 0, pageWidth, pageHeight, R.drawable.bg3, null, false);

        } catch (Throwable throwable) {
            GameCore.logDebug("tS_B", throwable.getMessage());
        }
    }

    /**
     * Adds three pages whose positions 0, 1 and 2 are the card-set indices.
     */
    private void drawCardSets() {
        try {
            GameCore.makeImageView(content, 0, 0, pageWidth, pageHeight, R.drawable.set_a, null, false);
            GameCore.makeImageView(content, 0, 0, pageWidth, pageHeight, R.drawable.set_b, null, false);
            GameCore.makeImageView(content, 0, 0, pageWidth, pageHeight, R.drawable.set_c, null, false);

        } catch (Throwable throwable) {
            GameCore.logDebug("tS_D", throwable.getMessage());
        }
    }

    @Override
    public void onValue(int scrollX) {
        try {
            // Only modes up to 2 snap; larger modes leave the scroll where the user stopped.
            if (mode > 2)
                return;

            // snap to the nearest page
            if (scrollX > 3.5 * pageWidth) {
                currentPage = 4;
                scroller.smoothScrollTo((int) pageWidth * currentPage, 0);

            } else if (scrollX > 2.5 * pageWidth) {
                currentPage = 3;
                scroller.smoothScrollTo((int) pageWidth * currentPage, 0);

            } else if (scrollX > 1.5 * pageWidth) {
                currentPage = 2;
                scroller.smoothScrollTo((int) pageWidth * currentPage, 0);

            } else if (scrollX > 0.5 * pageWidth) {
                currentPage = 1;
                scroller.smoothScrollTo((int) pageWidth, 0);

            } else {
                currentPage = 0;
                scroller.smoothScrollTo(0, 0);
            }
            // Only background mode stores the page; an index outside 0 to 3, such as page 4, is
            // stored as 1.
            if (1 == mode) {
                GameCore.backgroundStyle = currentPage;
                if ((GameCore.backgroundStyle < 0) || (GameCore.backgroundStyle > 3))
                    GameCore.backgroundStyle = 1;
            }

        } catch (Throwable throwable) {
            GameCore.logDebug("tS_SC", throwable.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Paints the border over the whole panel, reusing the clipBounds rect rather than
            // allocating one per draw.
            GameCore.drawFrame(0, 0, getWidth(), getHeight(), canvas, clipBounds);

        } catch (Throwable throwable) {
            GameCore.logDebug("tS_D", throwable.getMessage());
        }
    }
}
