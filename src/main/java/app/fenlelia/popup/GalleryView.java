/*
 * Shows a horizontally scrolling strip of gallery pictures downloaded from GameCore.mirrorHost
 * while a streamed mp3 plays. The constructor builds itemCount fixed-size GalleryItem views inside
 * a SnapScrollView and starts the audio on a background thread. It then schedules a jump to a
 * random item and, later, a smooth scroll to the next one. onValue treats its argument as a scroll
 * offset in pixels, turns it into an item index, and keeps bitmaps loaded only within two items of
 * it. onClose releases the player and unloads every item, and each item downloads its numbered jpg
 * on its own thread and installs it on the main thread.
 */
package app.fenlelia.popup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import app.fenlelia.GameCore;
import app.fenlelia.game.widget.SnapScrollView;

public final class GalleryView extends BasePanel implements GameCore.IntListener {
	private final ArrayList<GalleryItem> items;
	private MediaPlayer player;
	/**
	 * Index last handled by onValue; -1 until the first call so that call always loads images.
	 */
	private int selected;
	
	public GalleryView(final int itemCount) {
		super(4);	
		SnapScrollView scrollView;
		selected = -1;
		items = new ArrayList<GalleryItem>();
		player = null;
		try {
			float itemWidth, itemHeight, w, h, unit, lx, ty;
			w = getWidth();
			h = getHeight();
			unit = w / 9.0f;
			// Each item is w − 2.5 units wide with unit/2 spacing, so items repeat every itemWidth +
			// unit/2. With w = 900 that is unit = 100, itemWidth = 650 and a stride of 700.
			itemWidth = (int)(w - unit * 2.5);
			// Each item is as tall as the scroll frame.
			itemHeight = h - unit * 2;			
			lx = unit;
			ty = unit;
			scrollView = GameCore.makeScrollFrame(this, this, lx, ty, w - unit * 2, h - unit * 2);
			LinearLayout row = GameCore.makeOrientedLayout(scrollView, w - unit * 2, false);
			lx = unit / 2;
			GameCore.makeColumnLayout(row, lx);			
			// The float lx is reused as the loop counter and cast to each item's index.
			for (lx = 0; lx < itemCount; lx++) {
				GalleryItem item = new GalleryItem(itemWidth, itemHeight, (int)lx);
				items.add(item);
				row.addView(item);
				GameCore.makeColumnLayout(row, unit / 2);
			}
			row.requestLayout();
			row.computeScroll();			
			 (new Thread() {
		    	@Override
		    	public void run() {
					try {
						player = new MediaPlayer();
		        		// prepare blocks while the stream is fetched, so the player is set up off
		        		// the main thread; any failure leaves no sound.
		        		player.setDataSource("https://"+GameCore.mirrorHost + "/adv/don.mp3");
		        		player.prepare();
		        		player.start();
					} catch (Throwable t) { }
		    	}
			 }).start();			
			// jump to a random item, then scroll smoothly to the next one
			int startIndex = (int)((itemCount - 1) * Math.random());
			// Math.random() is below 1, so for itemCount ≥ 2, startIndex lies in 0..itemCount−2 and
			// nextIndex never passes the last item.
			int nextIndex = startIndex + 1;
			
			(new Handler(getContext().getMainLooper())).postDelayed(new Runnable() {
				 @Override
				 public void run() {
				 try {
					 // With stride 700 and unit/4 = 25, item 3 is reached at offset 2125.
					 scrollView.scrollTo(startIndex * (int)(itemWidth + (unit / 2)) + (int)(unit / 4), 0);
				 	} catch (Throwable t) {
				 		 GameCore.logDebug("dG_2", t.getMessage());
				 	}
				 }
			}, 500);
			
			(new Handler(getContext().getMainLooper())).postDelayed(new Runnable() {
				 @Override
				 public void run() {
				 try {
					 // 3.5 seconds after the jump; e.g. startIndex 3 scrolls smoothly to 4 × 700 +
					 // 25 = 2825.
					 scrollView.smoothScrollTo(nextIndex * (int)(itemWidth + (unit / 2)) + (int)(unit / 4), 0);
				 	} catch (Throwable t) {
				 		 GameCore.logDebug("dG_3", t.getMessage());
				 	}
				 }
			}, 4000);
		} catch (final Throwable t) {
			 GameCore.logDebug("dG_", t.getMessage());
		}
	}
	
	@Override
	public void onValue(int pos) {
		try {
			float w = getWidth();
			float unit = w / 9.0f;
			// w now holds the item stride, e.g. width 900 gives 650 + 50 = 700, so offset 2125
			// maps to item 3.
			w = (int)(w - unit * 2.5) + (unit / 2);
			pos = (int)(pos / w);
			if (pos == selected) return;
			selected = pos;
			// keep images loaded only around the visible item
			for (int k = 0, count = items.size(); k < count; k++) {
				GalleryItem item = items.get(k);
				// Items within two of pos load and the rest unload; at pos 3 that is items 1 to 5.
				item.loadImage(k >= (pos - 2) && k <= (pos + 2));
			}
		} catch (final Throwable t) {
			 GameCore.logDebug("dG_HS", t.getMessage());
		}
	}

	@Override
	public void onClose() {
		try {
			if (player != null) {
				player.release();
				player = null;
			}
			for (int j = 0; j < items.size(); j++) {
				// Unloading also clears wanted, so a download still in flight recycles its bitmap
				// on arrival.
				items.get(j).loadImage(false);
			}
		} catch (final Throwable t) {
			 GameCore.logDebug("dG_C", t.getMessage());
		}
	}

	@Override
    public void onDraw(Canvas canvas) {
      	try {
      		super.onDraw(canvas);    		
      		int w = getWidth();
      		int h = getHeight();
        	// The frame is inset by w/18 on each side, half of the panel's unit.
        	int inset = w / 18;
          	GameCore.drawFrame(w / 18, w / 18, w - inset, h - inset, canvas, bounds);    	
      	} catch (Throwable t) {
      		GameCore.logDebug("dG_D", t.getMessage());
      	}
   }
	
	private class GalleryItem extends ImageView {
		private Bitmap image;
		// Whether the last loadImage call asked for the picture; a download that finishes after
		// an unload is dropped.
		private boolean wanted;
		public int width, height, index;
		
		GalleryItem(final float itemWidth, final float itemHeight, final int itemIndex) {
			super(GameCore.gameTable.getContext());
			image = null;
			try {
				width = (int)itemWidth;
				height = (int)itemHeight;
				index = itemIndex;
			} catch (final Throwable t) {
				 GameCore.logDebug("dGG_", t.getMessage());
			}
		}
		
		 /**
		  * Skips the download when a live bitmap is already held; a recycled one counts as absent.
		  */
		 void loadImage(final boolean load) {			 
			try {
				wanted = load;
				if (load) {
					if (image != null) {
						if (!image.isRecycled()) return;
					}
				    (new Thread() {
				    	@Override
				    	public void run() {
							InputStream is = null;
							try {
								// Names are index + 1 padded to three digits, e.g. index 0 fetches
								// 001.jpg.
								URL imageURL = new URL("https://" + GameCore.mirrorHost + "/gallery/" + String.format(Locale.US, "%03d", index + 1) + ".jpg");
								URLConnection urlConnection = imageURL.openConnection();
						    	urlConnection.setDoInput(true);
						    	is = urlConnection.getInputStream();
						    	Bitmap bitmap = BitmapFactory.decodeStream(is);
						    	// A stream that does not decode leaves the item empty.
						    	if (bitmap == null) return;
								(new Handler(GalleryView.this.getContext().getMainLooper())).
									post(new Runnable() {
										 @Override
										 public void run() {
											try {
												// The bitmap is stored and handed to the view on
												// the main thread, where it is drawn and unloaded.
												if (!wanted) { bitmap.recycle(); return; }
										    	// An older bitmap is recycled before the new one
										    	// replaces it.
										    	if (image != null) {
										    		if (!image.isRecycled()) image.recycle();
										    		image = null;
										    	}
										    	image = bitmap;
												setImageBitmap(image);
												invalidate();
											 } catch (Throwable t) {
												  GameCore.logDebug("dGG_O3", t.getMessage());
											 }
										 }
								});
							} catch (final Throwable t) {
								GameCore.logDebug("dGG_O2", t.getMessage());
							} finally {
								if (is != null) {
									try {
										is.close();
									} catch (Throwable t) { }
								}
							}
				    	}
				    }).start();
				} else {
					// Recycling frees the pixels now; onDraw then draws nothing for this item.
					if (image != null) {
						if (!image.isRecycled()) image.recycle();
					}
					image = null;
					invalidate();
				}
			} catch (final Throwable t) {
				 GameCore.logDebug("dGG_O", t.getMessage());
			}
		}

		@Override
		public void onDraw(final Canvas canvas) {
			try {
				// Draws only with a live bitmap, so the ImageView never draws a recycled one.
				if (image == null) return;
				if (image.isRecycled()) return;
				super.onDraw(canvas);
			} catch (Throwable t) {}
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			try {
				// Size is fixed to the constructor's values, whatever the measure specs ask.
				setMeasuredDimension(width, height);
			} catch (Exception e) {
				GameCore.logDebug("dGG_M", e.getMessage());
			}
		}
		
	}
	
}
