/*
 * Shows the player's photo inside a drawn frame and lets a strip of candidate photos replace it.
 * Touches on the frame and on strip images are both handed to the owning TogglePanel's
 * toggleSlider; setExpanded animates the frame's width and, once the animation ends, either builds
 * the strip with loadThumbnails or passes the chosen bitmap to savePhoto. The stored choice lives
 * in foto.png in the app's files directory, and thumbnail, the copy onDraw paints, is only ever
 * loaded from that file or cleared. expanded is shared by onDraw, setExpanded and its final posted
 * step.
 */
package app.fenlelia.game.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.fenlelia.GameCore;

/**
 * Square frame for the player's photo. Collapsed, it draws the stored photo or a default one.
 * Expanded, it widens to the ownerPanel's width and holds a scrollable strip of photos to choose
 * from.
 */
public final class PhotoFrame extends RelativeLayout implements View.OnTouchListener {
    private final Rect bounds = new Rect();
    /**
     * Set at the start of setExpanded, before the animation runs; onDraw paints the photo only
     * while it is false.
     */
    public boolean expanded = false;
    private TogglePanel ownerPanel = null;
    /**
     * Scaled copy of foto.png, or null, in which case onDraw falls back to a default photo.
     */
    private Bitmap thumbnail = null;

    public PhotoFrame(TogglePanel parent, float squareSize) {
        super(GameCore.gameTable.getContext());
        try {
            setX(0);
            setY(0);
            LayoutParams params = new LayoutParams((int) squareSize, (int) squareSize);
            setLayoutParams(params);
            // Setting the bounds now makes getHeight() return squareSize already, which savePhoto
            // below needs to scale the stored file.
            layout(0, 0, (int) squareSize, (int) squareSize);
            setBackgroundColor(Color.TRANSPARENT);

            ownerPanel = parent;
            // With null nothing is written or deleted; this only loads an existing foto.png into
            // thumbnail.
            savePhoto(null);

        } catch (Throwable throwable) {
            GameCore.logDebug("tP_", throwable.getMessage());
        }
    }

    /**
     * Builds the photo strip inside the expanded frame: a horizontal scroller inset a quarter pile
     * on each side, holding square images as tall as the strip. Example: parent width 400, frame
     * height 100 and unitSize 40 give a 380 by 80 strip of 80 by 80 images. The two default photos
     * come first, then up to 20 files from GameCore.listPhotos; each image gets this frame as its
     * touch listener.
     */
    private void loadThumbnails() {
        try {
            // Uses the parent's width, so the frame must sit in a ViewGroup; otherwise the cast
            // fails and the strip is not built.
            int scrollWidth = ((ViewGroup) getParent()).getWidth() - GameCore.unitSize / 2;
            int scrollHeight = getHeight() - GameCore.unitSize / 2;
            SnapScrollView scrollView = GameCore.makeScrollFrame
                    (this, null, GameCore.unitSize / 4, GameCore.unitSize / 4, scrollWidth, scrollHeight);
            LinearLayout layout = GameCore.makeOrientedLayout(scrollView, scrollHeight, false);

            GameCore.makeImageView(layout, 0, 0, scrollHeight, scrollHeight, 0, GameCore.malePhoto, false).setOnTouchListener(this);
            GameCore.makeImageView(layout, 0, 0, scrollHeight, scrollHeight, 0, GameCore.femalePhoto, false).setOnTouchListener(this);
            ArrayList<String> fileNames = GameCore.listPhotos();

            int max = Math.min(20, fileNames.size());
            for (int i = 0; i < max; i++) {
                try {
                    // A null decode is skipped, and an Error such as OutOfMemoryError drops only
                    // that file; an Exception still leaves the loop through the outer catch.
                    Bitmap bitmap = GameCore.decodeFileScaled(fileNames.get(i), scrollHeight, scrollHeight);
                    if (bitmap != null) {
                        GameCore.makeImageView(layout, 0, 0, scrollHeight, scrollHeight, 0, bitmap, false).setOnTouchListener(this);
                    }
                } catch (Error e) {
                } // e.g. OutOfMemoryError while decoding
            }
            layout.requestLayout();
            layout.computeScroll();

        } catch (Throwable throwable) {
            GameCore.logDebug("tP_I", throwable.getMessage());
        }
    }

    /**
     * Records a choice and refreshes thumbnail. A bitmap other than the two defaults, compared by
     * reference, is written to foto.png as PNG; either default deletes the file and clears
     * thumbnail; null changes nothing. In every case thumbnail is then reloaded from foto.png if
     * it exists, scaled to the frame height less half a pile.
     */
    private void savePhoto(Bitmap photo) {
        try {
            if ((photo != null) && (photo != GameCore.malePhoto) && (photo != GameCore.femalePhoto)) {
                File file = new File(getContext().getFilesDir(), "foto.png");
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    photo.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                } catch (Throwable throwable) {
                    GameCore.logDebug("tP_P2", throwable.getMessage());
                } finally {
                    // The stream is closed even when compress throws, and a failing close is
                    // ignored.
                    if (null != outputStream) {
                        try {
                            outputStream.close();
                        } catch (Throwable throwable) {
                        }
                    }
                }

            } else if (photo != null) {
                // a default photo was chosen: drop the stored one
                File file = new File(getContext().getFilesDir(), "foto.png");
                if (file.exists())
                    file.delete();
                thumbnail = null;
            }

            File file = new File(getContext().getFilesDir(), "foto.png");
            if (file.exists()) {
                int height = getHeight() - GameCore.unitSize / 2;
                thumbnail = GameCore.decodeFileScaled(file.getAbsolutePath(), height, height);
            }

        } catch (Throwable throwable) {
            GameCore.logDebug("tP_P", throwable.getMessage());
        }
    }

    /**
     * Animates the width between the frame height (collapsed square) and the ownerPanel width. A
     * worker thread posts each step to the main thread, growing or shrinking by half the height
     * every 30 ms. A call that matches the current state returns at once. Example, height 100 and
     * width 400: expanding posts 100, 150 ... 350, then the final 400.
     */
    public void setExpanded(final Bitmap photo, final boolean expand) {
        try {
            if (expand == expanded)
                return;
            // Drops the strip before either direction of the animation, so a collapse starts from
            // an empty frame.
            removeAllViews();
            expanded = expand;
            final int height = getHeight();
            // Both sizes are captured once on the calling thread; the worker never reads the views
            // itself.
            final int width = ownerPanel.getWidth();

            new Thread() {
                @Override
                public void run() {
                    try {
                        int x = 0;
                        // Steps by half the height, integer-divided, and stops before the target,
                        // so the exact final size is set only by the last posted step. Collapsing
                        // with height 100 and width 400 posts 400, 350 ... 150, then the final
                        // 100.
                        for (x = expand ? height : width; (expand && (x < width)) || (!expand && (x > height)); x += expand ? height / 2 : -height / 2) {
                            final int w = x;
                            // Layout changes must run on the main thread, so each width is posted
                            // there; w is copied because the loop variable keeps changing.
                            new Handler(PhotoFrame.this.getContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LayoutParams params = new LayoutParams(w, height);
                                        setLayoutParams(params);
                                    } catch (Throwable throwable) {
                                        GameCore.logDebug("tP_SM4", throwable.getMessage());
                                    }
                                }
                            });
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException interruptedException) {
                            }
                        }

                        new Handler(PhotoFrame.this.getContext().getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A later call that turned the frame back finishes instead.
                                    if (expand != expanded)
                                        return;
                                    LayoutParams params = new LayoutParams(expand ? width : height, height);
                                    setLayoutParams(params);

                                    // Expanding ends by filling the widened frame; collapsing ends
                                    // by storing the bitmap given to this call.
                                    if (expand) {
                                        loadThumbnails();
                                    } else {
                                        savePhoto(photo);
                                    }
                                } catch (Throwable throwable) {
                                    GameCore.logDebug("tP_SM3", throwable.getMessage());
                                }
                            }
                        });
                    } catch (Throwable throwable) {
                        GameCore.logDebug("tP_SM2", throwable.getMessage());
                    }
                }
            }.start();

        } catch (Throwable throwable) {
            GameCore.logDebug("tP_SM", throwable.getMessage());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            int width = getWidth();
            int height = getHeight();

            if (!expanded) {
                // Inset by a quarter pile so the photo sits inside the frame drawn afterwards.
                bounds.set(GameCore.unitSize / 4, GameCore.unitSize / 4, width - GameCore.unitSize / 4, height - GameCore.unitSize / 4);
                Bitmap bitmap = null;
                Rect rect = null;
                if (thumbnail != null) {
                    bitmap = thumbnail;
                    rect = GameCore.fitRect(bounds, thumbnail.getWidth(), thumbnail.getHeight());
                } else {
                    // gender 1 shows the male default photo; any other value shows the female
                    // one.
                    bitmap = GameCore.gender == 1 ? GameCore.malePhoto : GameCore.femalePhoto;
                    // Passes 50 by 50 rather than the bitmap's own size when fitting the default
                    // photo.
                    rect = GameCore.fitRect(bounds, 50, 50);
                }
                canvas.drawBitmap(bitmap, null, rect, null);
            }

            // Drawn in both states and after the photo, so it paints on top.
            GameCore.drawFrame(0, 0, width, height, canvas, bounds);
        } catch (Throwable throwable) {
            GameCore.logDebug("tP_D", throwable.getMessage());
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Touch listener for the strip's images. DOWN is consumed so that UP is delivered, and UP
     * calls toggleSlider(image, false). The touched view is cast to OutlinedImageView; any
     * other view ends in the catch and returns false.
     */
    @Override
    public boolean onTouch(View touched, MotionEvent event) {
        try {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    touched.performClick();
                    if (ownerPanel != null)
                        ownerPanel.toggleSlider(((OutlinedImageView) touched).bitmap, false);
                    return true;
            }

        } catch (Throwable throwable) {
            GameCore.logDebug("tP_T", throwable.getMessage());
        }
        return false;
    }

    /**
     * Touches on the frame itself: UP calls toggleSlider(malePhoto, true). performClick() is
     * reached only for other actions or after an exception.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    if (ownerPanel != null)
                        ownerPanel.toggleSlider(GameCore.malePhoto, true);
                    return true;
            }

        } catch (Throwable throwable) {
            GameCore.logDebug("tP_Te", throwable.getMessage());
        }
        performClick();
        return false;
    }
}
