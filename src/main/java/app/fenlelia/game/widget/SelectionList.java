/*
 * Scrollable framed list whose entries report a click to the target panel through onItemSelected.
 * Each of the three fill methods posts its work to the main looper, so it may be called from any
 * thread and takes effect later; addSortedItems and addPlainItems clear the list first, while
 * addItem appends. A clicked entry turns bold white and passes its shown text, the third entry of
 * its triple, or its full item, depending on the method that built it. target must be a BasePanel
 * for the click to reach it.
 */
package app.fenlelia.game.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.fenlelia.GameCore;
import app.fenlelia.popup.BasePanel;

public final class SelectionList extends RelativeLayout {
	private View target;

	private LinearLayout list;

	private final Rect bounds = new Rect();
	
	public SelectionList(View target, float width, float height) {
		super(GameCore.gameTable.getContext());

		try {
			// Laid out at once at the given size, so getWidth, used for item widths, is set before
			// the view is added anywhere.
			this.layout(0, 0, (int)width, (int)height);

			this.setBackgroundColor(Color.TRANSPARENT);

			this.target = target;

			// The scroll view is inset by a fifth of unitSize on every side: with unitSize 100 and
			// width 500 it starts at 20 and is 460 wide.
			list = GameCore.makeOrientedLayout(GameCore.makeScrollView(this, GameCore.unitSize / 5, GameCore.unitSize / 5, width - (GameCore.unitSize / 5 * 2), height - (GameCore.unitSize / 5 * 2)), width, true);
		} catch (Throwable t) { GameCore.logDebug("tL_", t.getMessage()); }
	}

	public void clearItems() {
		try {
			if (list != null) list.removeAllViews();
		}
		catch (Throwable t) { GameCore.logDebug("tL_C", t.getMessage()); }
	}

	public void addItem(final String text) {
		if (list == null) return;

		new Handler(this.getContext().getMainLooper()).post(new Runnable() { public void run() {
			try {
				// Skip texts that are already listed
				for (int i = 0; i < list.getChildCount(); i++) {
					TextView child = (TextView)list.getChildAt(i);

					String childText = child.getText().toString();
					if (childText.compareTo(text) == 0) return;
				}

				TextView itemView = GameCore.makeTextView(list, 0, 0, getWidth(), GameCore.unitSize, text, Typeface.BOLD, false);

				// Text size in dip: baseTextSize 30 at uiScale 2 gives 1.2 * 30 / 2 = 18.
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(1.2d * GameCore.baseTextSize / GameCore.uiScale));
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView text = (TextView)v;
						text.setTypeface(Typeface.DEFAULT_BOLD);
						text.setTextColor(Color.WHITE);

						// The listener reads the text at click time.
						if (target != null) ((BasePanel)target).onItemSelected(text.getText().toString());
					}
				});

				list.requestLayout();
				list.computeScroll();
			} catch (Throwable t) { GameCore.logDebug("tL_A", t.getMessage()); }
		}});
	}

	public void addSortedItems(final String[] items) {
		// Fewer than three entries cannot hold one triple, so the list is left untouched, not even
		// cleared.
		if (items.length < 3) return;

		new Handler(this.getContext().getMainLooper()).post(new Runnable() { public void run() {
			try {
				// Clearing inside the posted runnable keeps it together with the additions on the
				// main thread.
				clearItems();

				List<String[]> sortedItems = new ArrayList<String[]>();

				// Items come in triples; those whose third entry is the own key are left out,
				// the rest is sorted by the first entry, ignoring case
				for (int i = 0; i < items.length; i += 3) {
					// One or two trailing entries that do not fill a triple are ignored.
					if ((i + 2) >= items.length) break;

					if (items[i + 2].compareTo(GameCore.userKey) != 0) {
						String next = items[i].toUpperCase();

						int j = 0;
						while (j < sortedItems.size()) {
							String current = sortedItems.get(j)[0].toUpperCase();
							// The scan stops at the first strictly greater key, so equal keys keep
							// their input order; bob, Al, bo sort as Al, bo, bob.
							if (next.compareTo(current) < 0) break;

							j++;
						}

						if (j < sortedItems.size()) sortedItems.add(j, new String[]{items[i], items[i + 1], items[i + 2]});
						else sortedItems.add(new String[]{items[i], items[i + 1], items[i + 2]});
					}
				}

				for (int i = 0; i < sortedItems.size(); i++) {
					String[] item = sortedItems.get(i);
					// Both cells of a row send this third entry, not the shown text.
					final String value = item[2];

					LinearLayout row = GameCore.makeLinearLayout(list, GameCore.unitSize);
					// Cells take half and 45 percent of the width, with a 5 percent spacer
					// between: 250, 25 and 225 at width 500.
					TextView firstCell = GameCore.makeTextView(row, 0, 0, (float)(0.5d * getWidth()), GameCore.unitSize, item[0], Typeface.BOLD, false);
					
					firstCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(1.2d * GameCore.baseTextSize / GameCore.uiScale));
					firstCell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView text = (TextView)v;
							text.setTypeface(Typeface.DEFAULT_BOLD);
							text.setTextColor(Color.WHITE);

							if (target != null) ((BasePanel)target).onItemSelected(value);
						}
					});

					GameCore.makeColumnLayout(row, (float)(0.05d * getWidth()));

					TextView secondCell = GameCore.makeTextView(row, 0, 0, (float)(0.45d * getWidth()), GameCore.unitSize, item[1], Typeface.BOLD, false);
					secondCell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView text = (TextView)v;
							text.setTypeface(Typeface.DEFAULT_BOLD);
							text.setTextColor(Color.WHITE);

							if (target != null) ((BasePanel)target).onItemSelected(value);
						}
					});
				}

				list.requestLayout();
				list.computeScroll();
			} catch (Throwable t) { GameCore.logDebug("tL_So", t.getMessage()); }
		}});
	}

	public void addPlainItems(final String[] items) {
		new Handler(this.getContext().getMainLooper()).post(new Runnable() { public void run() {
			try {
				clearItems();

				for (int i = 0; i < items.length; i++) {
					// The first empty item ends the list; later items are not shown.
					if (items[i].length() <= 0) break;
				
					// The first nine characters of an item, the "fenlelia_" of its service name, are not shown
					TextView itemView = GameCore.makeTextView(list, 0, 0, getWidth(), GameCore.unitSize, items[i].substring(9), Typeface.BOLD, false);

					itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(1.2d * GameCore.baseTextSize / GameCore.uiScale));

					// Copied into a final local so each listener keeps its own index.
					final int id = i;
					
					itemView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							TextView text = (TextView)v;
							text.setTypeface(Typeface.DEFAULT_BOLD);
							text.setTextColor(Color.WHITE);

							// The full item, including the hidden first nine characters, is sent.
							if (target != null) ((BasePanel)target).onItemSelected(items[id]);
						}
					});
				}

				list.requestLayout();
				list.computeScroll();
			} catch (Throwable t) { GameCore.logDebug("tL_Sw", t.getMessage()); }
		}});
	}

    @Override
    public void onDraw(Canvas canvas) {
		try {
			// The frame spans the whole view, around the inset scroll view.
			GameCore.drawFrame(0, 0, getWidth(), getHeight(), canvas, bounds);
		} catch (Throwable t) { GameCore.logDebug("tL_D", t.getMessage()); }
    }
}
