/*
 * Panel built once in the constructor: a PhotoFrame slider on the left three sevenths, a name
 * field and a tappable gender image on the right four, and two localized labels drawn above them.
 * Tapping the image flips GameCore.gender between 1 and 0 with a two-part rotation and redraws the
 * slider afterwards. toggleSlider hides the field and image while the slider is expanded and shows
 * them again when it collapses; onDraw skips the labels in that state. sanitizeInput cleans the
 * field text, writes it back and returns it.
 */
package app.fenlelia.game.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.fenlelia.GameCore;

/**
 * Holds a photo slider, an input field prefilled with playerName, and an image that flips between
 * the two shared photos to switch gender between 1 and 0.
 */
public final class TogglePanel extends RelativeLayout {
	private PhotoFrame slider;
	private BorderedEditText inputField;
	
	private final Paint textPaint;

	private ImageView toggleImage = null;

	public TogglePanel(float width, float height) {
		super(GameCore.gameTable.getContext());

		// Assigned before the try because a final field must be definitely assigned on every path,
		// including the one where the try fails.
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		try {
			this.setLayoutParams(new LinearLayout.LayoutParams((int)width, (int)height));
			this.layout(0, 0, (int)width, (int)height);
			this.setBackgroundColor(Color.TRANSPARENT);

			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTypeface(Typeface.DEFAULT);
			textPaint.setColor(0xFFFFE0B0);
			textPaint.setTextSize(GameCore.baseTextSize);

			// The width is split into sevenths, three for the slider and four for the field: width
			// 700 and unitSize 100 give a slider of 280 and a photoSize of 140.
			float smallWidth = (width / 7f);
			float slideWidth = (smallWidth * 3) - (GameCore.unitSize / 5);

			float photoSize = slideWidth / 2;								

			slider = new PhotoFrame(this, slideWidth);
			this.addView(slider);

			// With width 700 and unitSize 100 the field sits at x 300, y 40 and is 400 by 100, so
			// its bottom lines up with the photoSize height of 140.
			inputField = GameCore.makeEditText(this, smallWidth * 3, photoSize - GameCore.unitSize, smallWidth * 4, GameCore.unitSize, true);
			inputField.writeText(GameCore.playerName);

			toggleImage = new ImageView(this.getContext());
			// Same example: the image is placed at x 560, y 150 and sized 140 by 130,
			// right-aligned below the field.
			toggleImage.setX((int)(width - photoSize));
			toggleImage.setY((int)((GameCore.unitSize / 10) + photoSize));

			toggleImage.setLayoutParams(new LayoutParams((int)photoSize, (int)(photoSize - (GameCore.unitSize / 10))));
			// gender 1 shows malePhoto, any other value femalePhoto.
			toggleImage.setImageBitmap(GameCore.gender == 1 ? GameCore.malePhoto : GameCore.femalePhoto);
			toggleImage.setClickable(true);

			this.addView(toggleImage);
			toggleImage.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					try {
						switch (e.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN: {
								// Consuming the down event keeps the following up event coming to
								// this listener.
								return true;
							}
							case MotionEvent.ACTION_UP: {
								// Any value other than 1 becomes 1, so an unexpected gender also
								// toggles to the male photo.
								GameCore.gender = GameCore.gender == 1 ? 0 : 1;

								// Flip the image half way, swap the bitmap, then flip it back
								AnimatorSet set = new AnimatorSet();
								// Each half of the flip lasts animationDelay milliseconds.
								set.setDuration(GameCore.animationDelay);

								try {
									ObjectAnimator anim = ObjectAnimator.ofFloat(toggleImage, "rotationY", 0f, 90f);
									set.play(anim);
								}
								catch (Throwable ignored) {
									// If the animator cannot be built, the image is turned at once
									// and the set starts empty.
									toggleImage.setRotationY(90f);
								}

								set.addListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										AnimatorSet set = new AnimatorSet();
										set.setDuration(GameCore.animationDelay);

										try {
											// The bitmap is swapped only after the first half
											// ends, so the change happens while the image stands
											// edge-on.
											toggleImage.setImageBitmap(GameCore.gender == 1 ? GameCore.malePhoto : GameCore.femalePhoto);
											ObjectAnimator anim = ObjectAnimator.ofFloat(toggleImage, "rotationY", -90f, 0f);
											set.play(anim);
										}
										catch (Throwable ignored) {
											toggleImage.setRotationY(0f);
										}

										set.start();
									}
								});
								set.start();

								Handler handler = new Handler(getContext().getMainLooper());
								// The slider is redrawn once both halves are over, after twice
								// animationDelay.
								handler.postDelayed(new Runnable() { public void run() {
									try {
										slider.invalidate();
									} catch (Throwable t) { GameCore.logDebug("tPN_", t.getMessage()); }
								}}, GameCore.animationDelay * 2);

								return true;
							}
							case MotionEvent.ACTION_POINTER_DOWN:
							case MotionEvent.ACTION_POINTER_UP:
							default:
								break;
						}
					} catch (Throwable t) { GameCore.logDebug("tPN_Ot", t.getMessage()); }

					// Other actions are left unhandled so the event may pass on.
					onIdle();
					return false;
				}

				void onIdle() {}
			});			
		} catch (Throwable t) { GameCore.logDebug("tPN_", t.getMessage()); }
	}

	public String sanitizeInput() {
		String text = "";
				
		try {
			StringBuilder builder = new StringBuilder();

			text = inputField.readText().trim();

			// Keep only letters, digits and spaces
			for (int i = 0; i < text.length(); i++) {
				char letter = text.charAt(i);

				// Only kept characters count toward the limit: scanning stops after a kept
				// character at index 16 or later, so at most 17 characters survive; "Ann!a " trims
				// and becomes "Anna".
				if (Character.isDigit(letter) || Character.isLetter(letter) || (letter == ' ')) {
					builder.append(letter);
					if (i > 15) break;
				}
			}

			inputField.writeText(builder.toString());
			text = builder.toString();
		} catch (Throwable t) { GameCore.logDebug("tPN_N", t.getMessage()); }

		return text;
	}

	public void toggleSlider(Bitmap bitmap, boolean visible) {
		try {
			boolean showing = true;

			// A bitmap expands the slider unless it is already expanded;
			// without a bitmap the flag opens or closes it when its state differs
			if (bitmap != null) {
				// With a bitmap the slider opens when collapsed and closes when expanded.
				if (slider.expanded) showing = false;
			}
			else if (visible && !slider.expanded) bitmap = null;
			else if (!visible && slider.expanded) showing = false;
			else return;

			if (showing) {
				inputField.setVisibility(View.INVISIBLE);
				toggleImage.setVisibility(View.INVISIBLE);
			}
			else {
				inputField.setVisibility(View.VISIBLE);
				toggleImage.setVisibility(View.VISIBLE);
			}

			slider.setExpanded(bitmap, showing);
		} catch (Throwable t) { GameCore.logDebug("tPN_P", t.getMessage()); }
	}

    @Override
    public void onDraw(Canvas canvas) {
		try {
			if (slider.expanded) return;

			// Labels start at three sevenths of the width, matching the field's x; width 700 gives
			// x 300 and a second baseline at 150 plus baseTextSize.
			int smallWidth = getWidth() / 7;

			String text = "   " + LocalizedStrings.getText(29);
			float height = GameCore.baseTextSize - GameCore.uiScale;
			canvas.drawText(text, smallWidth * 3, height, textPaint);

			text = "   " + LocalizedStrings.getText(60);
			height = (int)(smallWidth * 1.5d + GameCore.baseTextSize);
			canvas.drawText(text, smallWidth * 3, height, textPaint);
		} catch (Throwable t) { GameCore.logDebug("tPN_D", t.getMessage()); }
    }
}
