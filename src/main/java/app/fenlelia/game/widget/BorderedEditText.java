/*
 * Text input that draws without a background and adds a frame over its own full bounds on every
 * draw. readText and writeText wrap text access so that failures are logged instead of thrown, and
 * readText then gives an empty string.
 */
package app.fenlelia.game.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.EditText;

import app.fenlelia.GameCore;

public final class BorderedEditText extends EditText {
	private final Rect textBounds = new Rect();

	public BorderedEditText() {
		super(GameCore.gameTable.getContext());

		try {
			this.setBackgroundColor(Color.TRANSPARENT);
		} catch (Throwable t) { GameCore.logDebug("tEt_", t.getMessage()); }
	}

	public String readText() {
		String text = "";

		try {
			text = this.getText().toString();
		}
		catch (Throwable t) { GameCore.logDebug("tEt_GT", t.getMessage()); }

		return text;
	}

	public void writeText(String text) {
		try {
			this.setText(text);
		}
		catch (Throwable t) { GameCore.logDebug("tEt_ST", t.getMessage()); }
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			float width = this.getWidth();
			float height = this.getHeight();

			super.onDraw(canvas);
			// Drawn after super.onDraw so the frame sits on top of the text; one textBounds Rect
			// is reused for every draw.
			GameCore.drawFrame(0f, 0f, width, height, canvas, textBounds);
		} catch (Throwable t) { GameCore.logDebug("tEt_D", t.getMessage()); }
	}	
}
