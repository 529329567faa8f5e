/*
 * View placed at an absolute position with a fixed pixel size. place sets x and y, lays the view
 * out at that size and makes onMeasure report the same size whatever the parent asks.
 */
package app.fenlelia.game.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import app.fenlelia.GameCore;

public class PositionedView extends View {
	protected PositionedView(Context context, View listener, float x, float y, float w, float h) {
		super(context);

		try {
			this.setBackgroundColor(Color.TRANSPARENT);
			this.listener = listener;
			place(x, y, w, h);
		} catch (Exception e) {
			GameCore.logDebug("tC_", e.getMessage());
        }
	}

	/**
	 * Field initializers run right after super(context), before the constructor's try block, so
	 * the listener and sizes set there are not reset.
	 */
	View listener = null;
	protected final Rect bounds = new Rect();	
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int width = 0;
	private int height = 0;
	
	public void place(float x, float y, float w, float h) {
		try {
			this.setX(x);
			this.setY(y);

			// Sizes are truncated, so 120.7 becomes 120.
			width = (int)w;
			height = (int)h;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			this.setLayoutParams(params);

			layout(0, 0, width, height);
			this.invalidate();			
		} catch (Exception e) {
			GameCore.logDebug("tC_Ss", e.getMessage());
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			setMeasuredDimension(width, height);
		} catch (Exception e) {
			GameCore.logDebug("tC_M", e.getMessage());
        }
	}
}
