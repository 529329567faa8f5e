/*
 * Builds an information panel: a scrolling column of four icon-and-text rows, a longer text block,
 * a feedback field and a send button, with the app name, version and a logo painted above the
 * column. Sending runs on a new thread. The typed text is flattened to one line and sent
 * URL-encoded through GameCore.fetchPage, and the result is shown as a toast. On success the field
 * is cleared through the main looper. Size and start position come from BasePanel mode 2.
 */
package app.fenlelia.popup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URLEncoder;

import app.fenlelia.GameCore;
import app.fenlelia.R;
import app.fenlelia.game.widget.BorderedEditText;
import app.fenlelia.game.widget.LocalizedStrings;

public final class AboutPanel extends BasePanel
{
    /**
     * Created by the constructor and read later from the send thread.
     */
    private BorderedEditText feedback;
    /**
     * Decoded once when the panel is constructed; build type 1 picks one icon and any other build
     * type picks the other.
     */
    private final Bitmap logo = BitmapFactory.decodeResource(getResources(), GameCore.getBuildType() == 1 ? R.drawable.ico_chi : R.drawable.ico_pik);

    public AboutPanel()
    {
        // Mode 2 makes the panel as wide as the short screen side and one unitSize less high.
        super(2);
        try
        {
            // This works inside the constructor because BasePanel has already called layout, so
            // getWidth returns the panel size rather than 0.
            float viewWidth = getWidth();
            float viewHeight = getHeight();
            // The layout is measured in ninths of the width. For a width of 1080, itemSize is 120
            // and the scroll area starts at x 180, y 300, with width 840 and height viewHeight
            // minus 360, which leaves the header free.
            float itemSize = viewWidth / 9;
            LinearLayout column = GameCore.makeOrientedLayout(GameCore.makeScrollView(this, itemSize * 1.5f, itemSize * 2.5f, itemSize * 7, viewHeight - itemSize * 3), itemSize * 7, true);
            GameCore.makeLinearLayout(column, GameCore.unitSize / 5);

            RelativeLayout infoRow0 = GameCore.makeRelativeLayout(column, itemSize * 7, itemSize + (GameCore.unitSize / 3), false);
            GameCore.makeImageView(infoRow0, 0, 0, itemSize, itemSize, R.drawable.ico_andr, null, true);
            // The text starts 1.5 items in, beside the icon, and 3 uiScale above the row's top.
            GameCore.makeTextView(infoRow0, itemSize * 1.5f, -3 * GameCore.uiScale, itemSize * 5.5f, itemSize + (GameCore.unitSize / 3), LocalizedStrings.getText(53), 0, true);

            RelativeLayout infoRow1 = GameCore.makeRelativeLayout(column, itemSize * 7.5f, itemSize + (GameCore.unitSize / 3), false);
            GameCore.makeImageView(infoRow1, 0, 0, itemSize, itemSize, R.drawable.ico_btoo, null, true);
            GameCore.makeTextView(infoRow1, itemSize * 1.5f, -3 * GameCore.uiScale, itemSize * 5.5f, itemSize + (GameCore.unitSize / 3), LocalizedStrings.getText(54), 0, true);

            RelativeLayout infoRow2 = GameCore.makeRelativeLayout(column, itemSize * 7.5f, itemSize + (GameCore.unitSize / 3), false);
            GameCore.makeImageView(infoRow2, 0, 0, itemSize, itemSize, R.drawable.ico_inet, null, true);
            GameCore.makeTextView(infoRow2, itemSize * 1.5f, -3 * GameCore.uiScale, itemSize * 5.5f, itemSize + (GameCore.unitSize / 3), LocalizedStrings.getText(55), 0, true);

            RelativeLayout infoRow3 = GameCore.makeRelativeLayout(column, itemSize * 7.5f, itemSize + GameCore.unitSize, false);
            GameCore.makeImageView(infoRow3, 0, 0, itemSize, itemSize, R.drawable.ico_wifi, null, true);
            GameCore.makeTextView(infoRow3, itemSize * 1.5f, -3 * GameCore.uiScale, itemSize * 5.5f, itemSize + (GameCore.unitSize / 3), LocalizedStrings.getText(56), 0, true);

            // The two texts are joined with a blank line between them.
            GameCore.makeTextView(column, 0, 0, itemSize * 7.5f, 0, LocalizedStrings.getText(31) + "\r\n\r\n" + LocalizedStrings.getText(32), 0, false);

            //
            // Feedback
            //

            GameCore.makeLinearLayout(column, GameCore.unitSize / 5);
            feedback = GameCore.makeEditText(column, 0, 0, itemSize * 6.5f, GameCore.unitSize * 2, false);

            //
            // Send feedback button
            //

            GameCore.makeLinearLayout(column, GameCore.unitSize / 5);
            // Tag 33 is the only tag onButtonClick reacts to.
            GameCore.makeButton(column, this, itemSize * 2, 0, itemSize * 4.5f, GameCore.unitSize, 33, R.drawable.but_1);
            GameCore.makeLinearLayout(column, itemSize / 2);
        }
        catch (Throwable ex)
        {
            GameCore.logDebug("dA_", ex.getMessage());
        }
    }

    @Override
    public void onButtonClick(View sender, int tag)
    {
        if (33 == tag)
        {
            try
            {
                // Without a network no thread starts and only toast 28 is shown.
                if (GameCore.isNetworkAvailable()) new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Line breaks become spaces so the message is sent as one line. Fewer
                            // than 5 characters ends the thread quietly, with no toast.
                            String text = feedback.readText().replace("\r\n", " ").replace("\n", " ");
                            if (text.length() < 5) return;
                            // Defaults to the failure message; only the exact reply "00" switches
                            // it to 26.
                            int messageId = 27;
                            // The text is URL-encoded as UTF-8 so spaces and symbols survive in
                            // the query string.
                            String reply = GameCore.fetchPage("log.aspx?a0=feed&a1=" + URLEncoder.encode(text, "utf-8") + "&a2=a2");
                            if (0 < reply.length() && reply.equals("00"))
                            {
                                messageId = 26;
                                // The field is cleared by posting to the main looper, because
                                // Android views may only be changed on the UI thread.
                                new Handler(getContext().getMainLooper()).post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            feedback.writeText("");
                                        }
                                        catch (Throwable ex)
                                        {
                                            GameCore.logDebug("dA_B3", ex.getMessage());
                                        }
                                    }
                                });
                            }
                            // Reached for both success and failure.
                            GameCore.showToast(messageId, Toast.LENGTH_LONG);
                        }
                        catch (Throwable ex)
                        {
                            GameCore.logDebug("dA_B2", ex.getMessage());
                        }
                    }
                }.start();
                else GameCore.showToast(28, Toast.LENGTH_LONG);
            }
            catch (Throwable ex)
            {
                GameCore.logDebug("dA_B", ex.getMessage());
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        try
        {
            super.onDraw(canvas);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(GameCore.baseTextSize);
            paint.setColor(0xffffe0b0);
            // The version name is read from the package manager on every draw.
            String about = getContext().getString(R.string.app_name) + ",    v " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            float itemSize = getWidth() / 9;
            // The header text starts at x 3.5 items, to the right of the logo at 1..2.5 items; the
            // second line sits 1.5 text sizes lower.
            canvas.drawText(about, itemSize * 3.5f, (int)(itemSize + GameCore.baseTextSize), paint);
            canvas.drawText("Example Games Co.", itemSize * 3.5f, (int)(itemSize + GameCore.baseTextSize * 2.5), paint);
            // If the logo failed to decode or was recycled, the text is still drawn and only the
            // logo is skipped.
            if (null == logo || logo.isRecycled()) return;
            bounds.set((int)(itemSize), (int)(itemSize), (int)(itemSize * 2.5), (int)(itemSize * 2.5));
            canvas.drawBitmap(logo, null, bounds, null);
        }
        catch (Throwable ex)
        {
            GameCore.logDebug("dA_D", ex.getMessage());
        }
    }

}
