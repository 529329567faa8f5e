/*
 * Horizontal row of a small left icon, a photo-sized icon and a bold label, with spacers of half
 * baseTextSize between them, aligned to the bottom unless alignTop is called. The middle icon
 * starts with the shared malePhoto, outlined and center-cropped. setIconBitmap replaces that
 * bitmap, or with null removes the icon from the row for good. Each accessor catches and logs its
 * own failure, so the getters fall back to an empty string or null.
 */
package app.fenlelia.game.widget;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.fenlelia.GameCore;

public final class IconLabelRow extends LinearLayout {
	private OutlinedImageView leftIcon;
	private OutlinedImageView icon;
	private TextView label;

	public IconLabelRow(String text) {
		super(GameCore.gameTable.getContext());

		try {
			RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rowParams.leftMargin = 0;
			rowParams.topMargin = 0;
			this.setLayoutParams(rowParams);
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.BOTTOM);

			leftIcon = GameCore.makeImageView(this, 0, 0, GameCore.baseTextSize, GameCore.baseTextSize, 0, null, false);

			GameCore.makeColumnLayout(this, GameCore.baseTextSize / 2);
			icon = GameCore.makeImageView(this, 0, 0, GameCore.photoSize, GameCore.photoSize, 0, null, false);

			GameCore.makeColumnLayout(this, GameCore.baseTextSize / 2);
			label = GameCore.makeTextView(this, 0, 0, GameCore.cardWidth * 2, 0, text, Typeface.BOLD, false);

			icon.setBitmap(GameCore.malePhoto);
			icon.enableOutline();
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} catch (Throwable t) { GameCore.logDebug("tL_", t.getMessage()); }
	}

	public String getLabelText() {
		String text = "";

		try {
			text = label.getText().toString();
		} catch (Throwable t) { GameCore.logDebug("tL_Gt", t.getMessage()); }

		return text;
	}

	public void setIconRotation(float rotation) {
		try {
			icon.setRotation(rotation);
		}
		catch (Throwable t) { GameCore.logDebug("tL_R", t.getMessage()); }
	}

	public void setLeftBitmap(Bitmap bitmap) {
		// Posted to the main looper so callers on other threads may use it; the bitmap is set
		// later, not by the time this method returns.
		new Handler(this.getContext().getMainLooper()).post(new Runnable() { public void run() {
			try {
				leftIcon.setBitmap(bitmap);
			} catch (Throwable t) { GameCore.logDebug("tL_Tr", t.getMessage()); }
		}});
	}

	public void setIconBitmap(Bitmap bitmap, float rotation) {
		try {
			if (bitmap == null) {
				this.removeView(icon);
				// With the field null, getIconBitmap returns null from here on.
				icon = null;
			}
			else {
				icon.setBitmap(bitmap);
				icon.setRotation(rotation);
			}
		}
		catch (Throwable t) { GameCore.logDebug("tL_Sp", t.getMessage()); }
	}

	public Bitmap getIconBitmap() {
		Bitmap bitmap = null;

		try {
			// Right after construction this is null too, since the icon still shows malePhoto,
			// which getBitmap leaves out.
			if (icon != null) bitmap = icon.getBitmap();
		}
		catch (Throwable t) { GameCore.logDebug("tL_Sp", t.getMessage()); }

		return bitmap;
	}

	public void alignTop() {
		try {
			this.setGravity(Gravity.TOP);
		} catch (Throwable t) { GameCore.logDebug("tL_G", t.getMessage()); }
	}
}
