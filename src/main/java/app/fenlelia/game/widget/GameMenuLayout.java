/*
 * Builds the control strip for one screen mode and handles its clicks as a GameCore.ViewListener.
 * The constructor creates child buttons and counters through GameCore factory methods with this
 * layout as their listener, so every press comes back to onButtonClick with the button's kind.
 * Sort and connection buttons change their own kind when pressed, so the kind both selects the
 * caption and carries the choice; getConnectionKind reads it back in mode 5. onDraw paints a
 * localized label at the left edge in every mode except the main menu.
 */
package app.fenlelia.game.widget;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import app.fenlelia.GameCore;
import app.fenlelia.R;

// --------------------------------------------------------
// game controls overlay
// --------------------------------------------------------
public final class GameMenuLayout extends RelativeLayout implements GameCore.ViewListener
{
	/**
	 * Chooses which controls the constructor creates and which label onDraw paints; modes other
	 * than 1 to 5 create no children and draw an empty string.
	 */
	private int mode=0;
	private final Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private CounterView counterView=null;
	private LabelButton labelButton=null;

	// init
	public GameMenuLayout(float gridWidth, int mode)
	{
		super(GameCore.gameTable.getContext());
		try {
			this.setBackgroundColor(Color.TRANSPARENT); // transparent
			// init paint
			this.paint.setStyle(Paint.Style.FILL);
			this.paint.setTypeface(Typeface.DEFAULT);
			this.paint.setColor(-8016);
			this.paint.setTextSize(GameCore.baseTextSize);
			// init overlays
			float pos,unitWidth=gridWidth/7f,gap=GameCore.unitSize/5;
			// The grid is split into seven units and most controls fill units 3 to 7: with
			// gridWidth 700, unitWidth is 100, so a control starts at x=300 and is 400 wide,
			// leaving the left part for the label from onDraw.
			this.mode=mode;
			switch(this.mode) {
				// 2: centered status view
				case 2:
					counterView=GameCore.makeCounter(this, null, unitWidth * 3, 0, unitWidth * 4, GameCore.unitSize, 2);
					break;
				// 3: centered status view
				case 3:
					counterView=GameCore.makeCounter(this, null, unitWidth * 3, 0, unitWidth * 4, GameCore.unitSize, 3);
					break;
				// 4: sort order toggle (by suit or by value)
				case 4:
					// Initial kind follows the current sort: sortMode 1 shows kind 7 and any other
					// value shows kind 8, the same pairing the click handlers keep.
					labelButton=GameCore.makeButton(this, this, unitWidth*3, 0, unitWidth*4, GameCore.unitSize, (GameCore.sortMode==1)?7:8, R.drawable.but_1);
					break;
				// 5: connection type selector
				case 5:
					pos=unitWidth*3;
					// connectionType 1, 2 and 3 map to kinds 13, 14 and 15; any other value shows
					// kind 12.
					int connectionKind=12;
					switch(GameCore.connectionType) {
						case 1: connectionKind=13; break;
						case 2: connectionKind=14; break;
						case 3: connectionKind=15; break;
					}
					// Width is reduced by one unit plus the gap to leave room for the square
					// kind-3 button placed at the right edge.
					labelButton=GameCore.makeButton(this,this,pos,0,unitWidth*4-GameCore.unitSize-gap,GameCore.unitSize,connectionKind,R.drawable.but_2);
					// button at the right edge
					pos=gridWidth-GameCore.unitSize;
					GameCore.makeButton(this, this, pos, 0, GameCore.unitSize, GameCore.unitSize, 3, R.drawable.but_r);
					break;
				// 1: main menu - two buttons on the left and status view on top
				case 1:
					// left button
					double buttonSpan=unitWidth*1.5;
					// Each of the two menu buttons is 1.5 units wide minus the gap; with unitWidth
					// 100 and gap 12 that is 138, the second starting at 150.
					pos=(float)(buttonSpan-gap);
					GameCore.makeButton(this,this,0,0,pos,GameCore.unitSize,4,R.drawable.but_1);
					// second button, same width
					GameCore.makeButton(this,this,(float)buttonSpan,0,pos,GameCore.unitSize,5,R.drawable.but_2);
					// game status inside top field
					GameCore.makeCounter(this, null, unitWidth * 3, 0, unitWidth * 4, GameCore.unitSize, 1);
					break;
			}
		} catch(Throwable e) {
			GameCore.logDebug("tCo_",e.getMessage());
		}
	}

	// invalidate
	public void refresh()
	{
		try {
			// Only controls kept in fields are invalidated; in mode 1 and for the mode-5
			// right-edge button nothing is stored, so those views are not redrawn here.
			if(counterView!=null) counterView.invalidate();
			if(labelButton!=null) labelButton.invalidate();
			invalidate();
		} catch(Throwable e) {
			GameCore.logDebug("tCo_I",e.getMessage());
		}
	}


	// on child element selection
	@Override
	public void onButtonClick(View view, int kind)
	{
		switch(kind) {
			case 3: // upgrade or forward to table listener
				try {
					// With no table there is nothing to forward to. If an upgrade is pending the
					// upgrade panel wins; otherwise the click is passed to an open options dialog,
					// if any.
					if(GameCore.gameTable==null) return;
					if(GameCore.upgradeFlag) GameCore.gameTable.showUpgradePanel(); else
					if(GameCore.gameTable.optionsDialog!=null) GameCore.gameTable.optionsDialog.onButtonClick(view,kind);
				} catch(Throwable e) {
					GameCore.logDebug("tCo_B",e.getMessage());
				}
				break;
			case 4: // open wikipedia
				try {
					// English article by default; languages without their own case keep it.
					String url="http://en.wikipedia.org/wiki/Fenlelia";
					switch(LocalizedStrings.languageId) {
						case 1: url="http://uk.wikipedia.org/wiki/%D0%94%D1%83%D1%80%D0%B5%D0%BD%D1%8C_%28%D0%BA%D0%B0%D1%80%D1%82%D0%B8%29"; break; // uk
						case 2: url="http://be.wikipedia.org/wiki/%D0%94%D1%83%D1%80%D0%B0%D0%BD%D1%8C,_%D0%BA%D0%B0%D1%80%D1%82%D0%B0%D1%87%D0%BD%D0%B0%D1%8F_%D0%B3%D1%83%D0%BB%D1%8C%D0%BD%D1%8F"; break; // be
						case 24: url="http://ru.wikipedia.org/wiki/%D0%94%D1%83%D1%80%D0%B0%D0%BA_%28%D0%BA%D0%B0%D1%80%D1%82%D0%BE%D1%87%D0%BD%D0%B0%D1%8F_%D0%B8%D0%B3%D1%80%D0%B0%29"; break; // ru
						case 26: url="http://ja.wikipedia.org/wiki/%E3%83%89%E3%82%A5%E3%83%A9%E3%83%BC%E3%82%AF"; break; // jp
						case 21: url="http://es.wikipedia.org/wiki/Fenlelia"; break; // es
						case 9: url="http://fr.wikipedia.org/wiki/Fenlelia"; break; // fr
						case 10: url="http://de.wikipedia.org/wiki/Fenlelia_%28Kartenspiel%29"; break; // de
						case 18: url="http://pl.wikipedia.org/wiki/Dure%C5%84"; break; // pl
						case 17: url="http://nl.wikipedia.org/wiki/Doerak_%28kaartspel%29"; break; // nl
						case 22: url="http://sv.wikipedia.org/wiki/Fenlelia"; break; // sv
						case 7: url="http://et.wikipedia.org/wiki/Turakas"; break; // et
						case 8: url="http://fi.wikipedia.org/wiki/Fenlelia_%28korttipeli%29"; break; // fi
						case 16: url="http://lt.wikipedia.org/wiki/Durnius_%28kort%C5%B3_%C5%BEaidimas%29"; break; // lt
						case 15: url="http://lv.wikipedia.org/wiki/C%C5%ABkas_%28k%C4%81r%C5%A1u_sp%C4%93le%29"; break; // lv
					}
					// ACTION_VIEW hands the URL to whatever app handles web links.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					getContext().startActivity(browserIntent);
				} catch(Throwable e) {
					GameCore.logDebug("tCo_B",e.getMessage());
				}
				break;
			case 5:
				try {
					GameCore.gameTable.showAboutPanel();
				} catch(Throwable e) {
					GameCore.logDebug("tCo_B",e.getMessage());
				}
				break;
			case 7: // toggle sort order
				try{
					// Setting the shared sort mode and switching the button to the opposite kind
					// keep the caption matched to the current order.
					GameCore.sortMode=0;
					((LabelButton)view).setKind(8);
				} catch(Throwable e) {
					GameCore.logDebug("tCo_B",e.getMessage());
				}
				break;
			case 8: // toggle sort order
				try{
					GameCore.sortMode=1;
					((LabelButton)view).setKind(7);
				} catch(Throwable e) {
					GameCore.logDebug("tCo_B",e.getMessage());
				}
				break;
			case 12: // cycle connection type
				try{
					((LabelButton)view).setKind(13);
				} catch(Throwable e) {
					GameCore.logDebug("tCo_B",e.getMessage());
				}
				break;
			case 13: // cycle connection type
				try{
					((LabelButton)view).setKind(15);
				} catch(Throwable e) {
					GameCore.logDebug("tCo_B",e.getMessage());
				}
				break;
			case 14: // cycle connection type
				try{
					((LabelButton)view).setKind(12);
				} catch(Throwable e) {
					GameCore.logDebug("tCo_B",e.getMessage());
				}
				break;
			case 15: // cycle connection type
				try{
					((LabelButton)view).setKind(14);
				} catch(Throwable e) {
					GameCore.logDebug("tCo_B",e.getMessage());
				}
				break;
		}
	}

	// get selected connection type (mode 5 only)
	public int getConnectionKind()
	{
		try {
			// Returns 0 in every other mode or when no button exists.
			if(5==mode && labelButton!=null) return labelButton.getKind();
		} catch(Throwable e) {
			GameCore.logDebug("tCo_GB",e.getMessage());
		}
		return 0;
	}


	// on self drawing
	@Override
	public void onDraw(Canvas canvas)
	{
		try {
			// get label to display according to mode
			String txt="";
			switch(mode) {
				// The main menu has no label, so nothing is drawn.
				case 1: return; // main menu
				case 2:
					txt = LocalizedStrings.getText(9);
					break;
				case 3:
					txt = LocalizedStrings.getText(10);
					break;
				case 4:
					txt = LocalizedStrings.getText(6);
					break;
				case 5:
					txt = LocalizedStrings.getText(11);
					break;
			}
			// draw label
			canvas.drawText(txt, 0, GameCore.unitSize / 5 + GameCore.baseTextSize, paint);
		} catch(Throwable e) {
			GameCore.logDebug("tCo_D",e.getMessage());
		}
	}
}
