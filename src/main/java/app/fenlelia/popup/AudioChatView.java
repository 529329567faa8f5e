/*
 * Provides a popup panel that sends either a short voice clip or a typed chat line to other seats
 * at the game table. The constructor either starts a background thread that records from the
 * microphone into GameCore.outPath, or places a text field and raises the soft keyboard. In both
 * cases it adds a button for each other active seat, plus one in slot 38 when player4 is active.
 * onButtonClick stops any recording, builds a byte message with a target prefix, sends it over a
 * socket chosen by connection type and seat, then calls slide(false). The recorder thread,
 * onButtonClick and onClose share recorder, recording and closed, and take the panel's lock around
 * recorder.
 */
package app.fenlelia.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;

import app.fenlelia.GameCore;
import app.fenlelia.R;
import app.lobby.RemoteGameLink;
import app.fenlelia.game.widget.BorderedEditText;
import app.fenlelia.game.widget.LocalizedStrings;

public final class AudioChatView extends BasePanel {
	
	/**
	 * Fixed by the constructor: true records audio, false shows a text field. onButtonClick,
	 * onClose and onDraw all branch on it.
	 */
	private boolean recordMode;
	
	private Bitmap iconBitmap, dotBitmap;
	private boolean recording = false;
	// Set when the panel closes, so a recorder still to start in the first second stays off.
	private boolean closed = false;
	/**
	 * Counts half-second recording steps from 0 up to 11. The recorder thread writes it, and
	 * onDraw reads it to blink the icon and place the progress dot.
	 */
	private int frame = 0;
	private MediaRecorder recorder;
	private BorderedEditText chatInput;
	
	public AudioChatView(boolean recordMode) {
		super(1);
		try {
			float x, y, unit, w;
			int buttonHeight;
			this.recordMode = recordMode;
			w = getWidth();
			// Positions below are in ninths of the panel width, e.g. width 900 gives unit 100.
			unit = w / 9.0f;
			
			dotBitmap = null;
			recorder = null;
			iconBitmap = null;
			frame = 0;
			recording = false;
			
			if (recordMode) {
				(new Thread() {
					@Override
					public void run() {
						try {
							File file = new File(GameCore.outPath);
							// Removing the old clip means onButtonClick, which returns when the
							// file is missing, sends nothing until this recording has produced a
							// new file.
							if (file.exists()) file.delete();
							
							try { sleep(1000); } catch (Throwable t) { }
							
							iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.but_audi2);
							dotBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.dot);
							
							recorder = new MediaRecorder();
							recorder.setAudioSource(MediaRecorder.AudioSource.MIC);  
					        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					        recorder.setAudioChannels(1);
					        recorder.setAudioEncodingBitRate(24000);
					        recorder.setAudioSamplingRate(44100);
					        recorder.setOutputFile(GameCore.outPath);
					        
					        try {
					            recorder.prepare();	            
					            recorder.start();
					            
					            // recording turns true only if onClose has not run; otherwise the
					            // loop below ends at once and the block after it stops and
					            // releases the recorder.
					            synchronized (AudioChatView.this) {
					            	recording = !closed;
					            }
					            
					            // records for at most 11 half-second frames, redrawing the progress dot each time
					            for (frame = 0; frame < 11; frame++) {
					            	// onButtonClick and onClose clear recording, which ends the
					            	// loop on its next pass.
					            	if (!recording) break;
					            	(new Handler(getContext().getMainLooper())).post(new Runnable() {
										@Override
										public void run() {
											try {
												AudioChatView.this.invalidate();
											} catch (Throwable t) {
												GameCore.logDebug("dC_2", t.getMessage());
											}
										}
					            	});
									// Eleven 500 ms frames cap a clip near 5.5 seconds.
									try { sleep(500); } catch (Throwable t) { }
					            }
					        } catch (Throwable t) {
					        	GameCore.logDebug("dC_mR", t.getMessage());
					        }
					        
					        // A null recorder means onButtonClick or onClose already stopped and
					        // released it. stop throws when too little was recorded; release still runs.
					        synchronized (AudioChatView.this) {
						        if (recorder == null) return;
						        
						        try {
							        recorder.stop();
						        } catch (Throwable t) { }
						        recorder.release();
						        recorder = null;
					        }
						} catch (Throwable t) {
				        	GameCore.reportException("dC_1", t.getMessage());
						}
					}
				}).start();
			} else {
				x = unit * 4;
				y = (float)(unit * 1.5);
				chatInput = GameCore.makeEditText(this, x, unit, x, y, true);
				
				iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.but_chat2);
				
				(new Handler(getContext().getMainLooper())).postDelayed(new Runnable() {
					 @Override
					 public void run() {
					 try {
					 		chatInput.setFocusableInTouchMode(true);
					        // The keyboard is requested half a second after construction, and only
					        // if the field actually takes focus.
					        if (chatInput.requestFocus()) {
					        	InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					            if (imm != null) { 
									imm.showSoftInput(chatInput, 0, null);
									chatInput.requestFocus();
					            }
					        }
					 	} catch (Throwable t) {
					 		 GameCore.logDebug("dC_imm", t.getMessage());
					 	}
					 }
				}, 500);	
			}
			
			// Target buttons are stacked downward, each 1.2 × unitSize below the previous one.
			// With unitSize 100 the first sits at 2.5 units + 20 and the next at 2.5 units + 140.
			y = (float)(unit * 2.5 + (GameCore.unitSize / 5));
			
			// Slot 38 reaches the default case in onButtonClick and gets target 0, which the host
			// sends to every socket.
			if (GameCore.player4.active) {
				x = unit * 4;
				buttonHeight = GameCore.unitSize;
				GameCore.makeButton(this, this, x, y, x, buttonHeight, 38, R.drawable.but_1);
				y += (float)(buttonHeight * 1.2);
			}
			// A seat's button is skipped when localSeat equals that seat's number.
			if (GameCore.localSeat != 1 && GameCore.player1.active) {
				x = unit * 4;
				buttonHeight = GameCore.unitSize;
				// Slots 34 to 37 become targets 1 to 4 in onButtonClick, and each label comes from
				// the table panel for that seat: bottom, left, top, right.
				GameCore.makeButton(this, this, x, y, x, buttonHeight, 34, R.drawable.but_2).
					setLabel(GameCore.gameTable.bottomPanel.getLabelText());
				y += (float)(buttonHeight * 1.2);
			}
			if (GameCore.localSeat != 2 && GameCore.player2.active) {
				x = unit * 4;
				buttonHeight = GameCore.unitSize;
				GameCore.makeButton(this, this, x, y, x, buttonHeight, 35, R.drawable.but_1).
					setLabel(GameCore.gameTable.leftPanel.getLabelText());
				y += (float)(buttonHeight * 1.2);
			}
			if (GameCore.localSeat != 3 && GameCore.player3.active) {
				x = unit * 4;
				buttonHeight = GameCore.unitSize;
				GameCore.makeButton(this, this, x, y, x, buttonHeight, 36, R.drawable.but_2).
					setLabel(GameCore.gameTable.topPanel.getLabelText());
				y += (float)(buttonHeight * 1.2);
			}
			if (GameCore.localSeat != 4 && GameCore.player4.active) {
				x = unit * 4;
				buttonHeight = GameCore.unitSize;
				GameCore.makeButton(this, this, x, y, x, buttonHeight, 37, R.drawable.but_1).
					setLabel(GameCore.gameTable.rightPanel.getLabelText());
			}
		} catch (Throwable t) {
			GameCore.logDebug("dC_", t.getMessage());
		}
	}

	@Override
	public void onButtonClick(View v, final int slot) {
		try {
			// The turn flag read here is written back just after the send thread is started,
			// before slide(false).
			final boolean myTurn = GameCore.gameTable.myTurn;
			(new Thread() {
				public void run() {
					try {
						byte[] buff;
						String msg;
						// Only slots 34 to 37 name a single seat; any other slot falls to target
						// 0.
						switch (slot) {
						case 34:
							// msg is the localSeat digit plus the target, e.g. localSeat 1 and
							// slot 35 give "1_2_". The header code below assumes localSeat is a
							// single character.
							msg = GameCore.localSeat + "_1_";
							break;
						case 35:
							msg = GameCore.localSeat + "_2_";
							break;
						case 36:
							msg = GameCore.localSeat + "_3_";
							break;
						case 37:
							msg = GameCore.localSeat + "_4_";
							break;
						default:
							msg = GameCore.localSeat + "_0_";
						}	
						if (recordMode) {
							// Stopping under the same lock as the recorder thread and onClose
							// means the recorder is stopped and released once; null means one of
							// them already did it.
							synchronized (AudioChatView.this) {
								if (recorder != null) {
									try {
										recorder.stop();
									} catch (Throwable t) {	}
									recorder.release();
									recorder = null;
								}
							}
							// Also ends the recorder thread's frame loop if it is still running.
							recording = false;
							File file = new File(GameCore.outPath);
							if (!file.exists()) return;
							// The buffer holds header then clip, e.g. a 20000-byte clip gives a
							// 20009-byte message.
							int len = (int)file.length();
							FileInputStream fin = new FileInputStream(file);
							// 9-byte header ("audi_" plus the target prefix), followed by the recorded file
							String header = "audi_" + msg;
							buff = new byte[len + 9];
							int i;
							// Copies one byte per character, e.g. "audi_1_2_" for seat 1 sending
							// to seat 2.
							for (i = 0; i < 9; i++) buff[i] = (byte)header.charAt(i);
							fin.read(buff, 9, len);
							fin.close();
						} else {
							// Line breaks become spaces and the result is trimmed, so input of
							// only whitespace sends nothing.
							String text = chatInput.readText().replace("\r\n", " ").replace("\n", " ").trim();
							if (text.length() == 0) return;
							// Chat messages have no fixed-length header; the text follows the
							// four-character prefix directly.
							buff = ("chat_" + msg + text).getBytes();
						}
						// When connectionType is 2, everything goes to the server socket. A localSeat
						// of 1 relays over up to three sockets. Any other value sends to the
						// client socket.
						if (GameCore.connectionType == 2) {
							((RemoteGameLink)GameCore.gameTable).sendBytes(buff, true, GameCore.serverSocket);
						} else if (GameCore.localSeat == 1) {
							// The target digit, e.g. "1_3_" gives '3' and only seat3Socket is
							// used, while '0' writes to all three seat sockets.
							int target = msg.charAt(2);
							if (target == '2' || target == '0') {
								((RemoteGameLink)GameCore.gameTable).sendBytes(buff, true, GameCore.seat2Socket);
							}
							if (target == '3' || target == '0') {
								((RemoteGameLink)GameCore.gameTable).sendBytes(buff, true, GameCore.seat3Socket);
							}
							if (target == '4' || target == '0') {
								((RemoteGameLink)GameCore.gameTable).sendBytes(buff, true, GameCore.seat4Socket);
							}
						} else {
							((RemoteGameLink)GameCore.gameTable).sendBytes(buff, true, GameCore.clientSocket);
						}
					} catch (Throwable t) {
				        GameCore.reportException("dC_Bt", t.getMessage());
					}
				}
			}).start();
			GameCore.gameTable.myTurn = myTurn;
			slide(false);
		} catch (Throwable t) {
	        GameCore.logDebug("dC_B", t.getMessage());
		}
	}

	@Override
	public void onClose() {
		if (!recordMode) {
			(new Handler(getContext().getMainLooper())).postDelayed(new Runnable() {
				 @Override
				 public void run() {
				 try {
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				    if (imm != null) { 
						imm.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
				   }
				 	} catch (Throwable t) {
						 GameCore.logDebug("dC_C", t.getMessage());
				 	}
			 }
			}, 500);
		} else {
			// The same lock as the recorder thread and onButtonClick makes the null check, stop
			// and release happen once among them.
			synchronized (this) {
				closed = true;
				recording = false;
				if (recorder != null) {
					try {
				        recorder.stop();
					} catch (Throwable t) { }
			        recorder.release();
			        recorder = null;
				}
			}
		}
	}

	@Override
    public void onDraw(Canvas canvas) {
      	try {
      		super.onDraw(canvas);    		
      		float x, y, step;
      		// Integer division here, so positions are whole pixels.
      		int unit = getWidth() / 9;
          	if (!recordMode) {
          		if (iconBitmap != null) {
	          		bounds.set(unit, unit, (int)(unit * 2.5), (int)(unit * 2.5));
	          		canvas.drawBitmap(iconBitmap, null, bounds, null);
          		}
	   		} else {
	   			// Drawing the icon on even frames only makes it blink once per second while
	   			// recording.
	   			if (iconBitmap != null && (frame % 2) == 0) {
	   				bounds.set(unit, unit, (int)(unit * 2.5), (int)(unit * 2.5));
	   				canvas.drawBitmap(iconBitmap, null, bounds, null);
	   			}
      	
	      		x = unit * 4;
	      		// The step is chosen so the dot reaches the bar's right end at frame 10. 4·unit +
	      		// 10·step = 8·unit − unitSize/2, and the dot is unitSize/2 wide.
	      		step = (x - (GameCore.unitSize / 2)) / 10.0f;
	      		// With unit 100 and unitSize 100, step is (400 − 50) / 10 = 35, so frame 4 puts
	      		// the dot at x 540.
	      		x = x + frame * step; 
	      		y = (float)(unit * 1.5);
	      	
	      		// The progress bar spans 4 to 8 units across and 16 uiScale tall, centred at 1.5
	      		// units down.
	      		GameCore.drawFrame(unit * 4, y - (GameCore.uiScale * 8), unit * 8, y + (GameCore.uiScale * 8), canvas, bounds);    	
	      		if (dotBitmap != null) {
	      			bounds.set((int)x, (int)(y - (GameCore.unitSize / 2)), (int)(x + (GameCore.unitSize / 2)), (int)(y + (GameCore.unitSize / 2)));
	      			canvas.drawBitmap(dotBitmap, null, bounds, null);
	      		}
	   		}
      		paint.setTypeface(Typeface.DEFAULT);        		
     		paint.setStyle(Paint.Style.FILL);
     		paint.setTextSize(GameCore.baseTextSize);
     		paint.setColor(0xFFFFE0B0);
     		
     		String titleText = LocalizedStrings.getText(33);
     		titleText += ":";

  			// With unit 100, unitSize 100 and text size 30 the baseline is 250 + 40 + 30 = 320.
  			y = (int)(unit * 2.5 + (GameCore.unitSize / 5)*2 + GameCore.baseTextSize);
     		canvas.drawText(titleText, unit, y, paint);
     		
      	} catch (Throwable e) {
      		GameCore.logDebug("dC_D", e.getMessage());
      	}
   }

}
