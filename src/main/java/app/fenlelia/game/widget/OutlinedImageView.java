/*
 * Image view that remembers the bitmap it shows and can draw a thin outline around a fixed box
 * given at construction. boxWidth and boxHeight set both the size that loadBitmap decodes
 * resources to and the rectangle of the outline, independent of the view's laid-out size. Nothing
 * is drawn while the bitmap is null or recycled.
 */
package app.fenlelia.game.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import app.fenlelia.GameCore;

public class OutlinedImageView extends ImageView {
	public Bitmap bitmap = null;

	private Paint outlinePaint = null;
	private Boolean outlined = false;

	private int boxWidth = 0;
	private int boxHeight = 0;

	public OutlinedImageView(float width, float height) {
		super(GameCore.gameTable.getContext());

		try {
			boxWidth = (int)width;
			boxHeight = (int)height;
		} catch (Throwable t) { GameCore.logDebug("tIv_", t.getMessage()); }
	}

	public void enableOutline() {
		try {
			this.outlined = true;

			outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			outlinePaint.setStyle(Paint.Style.STROKE);
			// The stroke scales with uiScale: 2 pixels at scale 1, 3 at scale 1.5.
			outlinePaint.setStrokeWidth(2 * GameCore.uiScale);
			outlinePaint.setColor(0xFF006000);

			this.invalidate();
		} catch (Throwable t) { GameCore.logDebug("tIv_F", t.getMessage()); }
	}
	
	public void loadBitmap(int resId) {
		try {
			Resources res = this.getContext().getResources();
			Bitmap decoded = GameCore.decodeResourceScaled(res, resId, boxWidth, boxHeight);

			// A failed decode leaves the current bitmap in place.
			if (decoded != null) this.setBitmap(decoded);
		} catch (Throwable t) { GameCore.logDebug("tIv_IR", t.getMessage()); }
	}
	
	public void setBitmap(Bitmap bitmap) {
		try {
			if (bitmap == null) {
				this.bitmap = null;
				this.setImageBitmap(null);
			} else {
				if (!bitmap.isRecycled()) {
					this.bitmap = bitmap;
					this.setImageBitmap(this.bitmap);
				}
				else {
					// A recycled bitmap cannot be shown; keep the current one
					GameCore.logDebug("tIv_IB2", "");
					return;
				}
			}

			this.invalidate();
		} catch (Throwable t) { GameCore.logDebug("tIv_Sb", t.getMessage()); }
	}

	public Bitmap getBitmap() {
		Bitmap bitmap = null;

		try {
			// The shared placeholder photos are not reported as an own bitmap
			if ((this.bitmap != GameCore.malePhoto) && (this.bitmap != GameCore.femalePhoto)) bitmap = this.bitmap;
		} catch (Throwable t) { GameCore.logDebug("tIv_Gb", t.getMessage()); }

		return bitmap;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		try {
			// Returning before super.onDraw skips both the image and the outline.
			if (this.bitmap == null) return;
			if (this.bitmap.isRecycled()) return;

			super.onDraw(canvas);

			if (this.outlined && outlinePaint != null) {
				// The four lines trace the edges of the box from (0, 0) to (boxWidth, boxHeight),
				// not the edges of the view's current size.
				canvas.drawLine(0, 0, 		   	0, 					  boxHeight, 	 this.outlinePaint);
				canvas.drawLine(0, 0, 			boxWidth, 			0, 			   	 this.outlinePaint);
				canvas.drawLine(boxWidth, boxHeight,    boxWidth, 			0,         	 this.outlinePaint);
				canvas.drawLine(boxWidth, boxHeight,    0, 		  			boxHeight,   this.outlinePaint);
			}
		} catch (Throwable t) { GameCore.logDebug("tIv_D", t.getMessage()); }
    }

	@Override
	public boolean performClick() {
		// Listeners run through super.performClick, but the click is always reported as not
		// handled.
		super.performClick();
		
		return false;
	}
}
