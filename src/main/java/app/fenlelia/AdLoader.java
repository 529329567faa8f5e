/*
 * Fetches a server response in the background and, depending on its prefix, shows an image
 * gallery, a promo popup built from tagged text, or an AdMob banner. fetchGallery is the entry
 * point: a "count" reply opens GalleryView, a "promo" reply goes to showPromo, and any other
 * non-empty reply goes to scheduleAdSetup, which calls loadBannerAd. Each popup is stored in
 * GameCore.gameTable.promoDialog and shown with slide(true), always from a Runnable posted to the
 * main looper, because the network work runs on plain threads. Every branch that handles a
 * non-empty reply clears GameCore.promoAllowed, so later fetchGallery calls return at once.
 * adFailures is shared between scheduleAdSetup and the banner listener to limit retries.
 */
package app.fenlelia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import app.fenlelia.game.widget.LocalizedStrings;
import app.fenlelia.popup.AdLinkView;
import app.fenlelia.popup.GalleryView;

// --------------------------------------------------------
// ad loading helpers
// --------------------------------------------------------
final class AdLoader
{
    /**
     * Failed banner loads since the last scheduleAdSetup call. With the check at 237, the first
     * two failures each schedule a retry and the third is reported, so one schedule makes at most
     * three load attempts.
     */
    private static int adFailures=0;

    // schedule AdMob banner load if configured
    public static void scheduleAdSetup()
    {
        (new Handler(GameCore.gameTable.getContext().getMainLooper())).postDelayed(new Runnable() {
            // Runs on the main thread one second after scheduling; resetting the counter here
            // gives each schedule a fresh retry budget.
            public void run() {
                try {
                    adFailures=0;
                    // The last character of the setting is the variant: for "adMob1" it is '1',
                    // which selects the _1 IDs in loadBannerAd; any other last character selects
                    // the _2 IDs.
                    if(GameCore.adSetting.startsWith("adMob")) loadBannerAd(GameCore.adSetting.charAt(GameCore.adSetting.length()-1));
                } catch(Throwable e) { GameCore.reportAd("r_g",e.getMessage()); }
            }
        }, 1000);
    }

    // display image with text and link from embedded data
    public static void showPromo(final String data)
    {
        try {
            // Nothing to show for empty data, and no second popup while one is already open.
            if(data.length()==0 || GameCore.gameTable.promoDialog!=null) return;
            String imageUrl="",message="",link="";
            int start,end,length=data.length();
            // message flag
            int mode=0;
            // Each tag pair is found with indexOf, so only the first occurrence counts, and a
            // missing tag gives -1, which fails the start>=0 / end>0 checks and leaves the default
            // value.
            start=data.indexOf("[mess]");
            end=data.indexOf("[/mess]");
            try {
                // start+6 skips the six characters of "[mess]"; for "[mess]3[/mess]" the substring
                // is "3". Non-numeric content falls to mode 0.
                if(start>=0 && start<length && end>0 && end<length && start<end) mode=Integer.parseInt(data.substring(start+6,end));
            } catch(Throwable e) { mode=0; }
            // image url
            start=data.indexOf("[img]");
            end=data.indexOf("[/img]");
            if(start>=0 && start<length && end>0 && end<length && start<end) {
                // start+5 skips "[img]". With no image tag the URL stays empty, new URL then
                // throws in the worker thread and no popup is shown.
                imageUrl=data.substring(start+5,end);
            }
            // link
            start=data.indexOf("[link]");
            end=data.indexOf("[/link]");
            if(start>=0 && start<length && end>0 && end<length && start<end) {
                link=data.substring(start+6,end);
            }
            // text
            start=data.indexOf("[text]");
            end=data.indexOf("[/text]");
            if(start>=0 && start<length && end>0 && end<length && start<end) {
                message="";
                // Text parts are separated by '^'; empty parts are dropped and each kept part ends
                // with CRLF, so "Hi^^there" becomes "Hi\r\nthere\r\n".
                String parts[]=data.substring(start+6,end).split("\\^");
                for(String p:parts) if(p.length()>0) message+=(p+"\r\n");
            }
            final String promoImageUrl=imageUrl,promoLink=link,promoMessage=message;
            final int promoMode;
            // Any non-zero mode collapses to 1, so AdLinkView only ever receives 0 or 1.
            if(mode==0) promoMode=0; else promoMode=1;
            // run background processing
            (new Thread() {
                public void run() {
                    try {
                        // retrieve image
                        URL url=new URL(promoImageUrl);
                        // The image is downloaded here, off the main thread, because network
                        // access is not allowed on it.
                        final URLConnection conn=url.openConnection();
                        conn.setDoInput(true);
                        Bitmap bmp=null;
                        try (InputStream is = conn.getInputStream()) {
                            // A failed decode only leaves the bitmap null; the popup is still
                            // shown, just without an image.
                            bmp = BitmapFactory.decodeStream(is);
                        } catch(Throwable e) { bmp=null; }
                        // check activity
                        final Activity activity=(Activity)GameCore.gameTable.getContext();
                        // wait while the table is busy
                        while(GameCore.gameTable.busy) {
                            // Polls every 500 ms with no limit until the table stops being busy,
                            // so the popup never opens during table work.
                            try { Thread.sleep(500); } catch(Throwable e) {}
                        }
                        // fire event in UI thread
                        final Bitmap bmp2=bmp;
                        (new Handler(activity.getMainLooper())).postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    GameCore.gameTable.promoDialog=new AdLinkView(promoMode,bmp2,promoMessage,promoLink);
                                    GameCore.gameTable.promoDialog.slide(true);
                                    // play sound
                                    ((MainActivity)activity).playRawSound(R.raw.rotation);
                                } catch(Throwable e) { GameCore.reportAd("r_M5",e.getMessage()); }
                            }
                        }, 500);
                    } catch(Throwable e) { GameCore.reportAd("r_M4",e.getMessage()); }
                }
            }).start();
        } catch(Throwable e) {
            GameCore.reportAd("r_M",e.getMessage());
        }
    }

    // load and display gallery, promo or ad banner
    public static void fetchGallery()
    {
        // Both checks run on the caller's thread before any thread is started.
        if(!GameCore.isNetworkAvailable()) return;
        if(!GameCore.promoAllowed) return;

        // load in background thread
        (new Thread() {
            public void run() {
                try {
                    Activity activity=(Activity)GameCore.gameTable.getContext();
                    StringBuilder sb = new StringBuilder("");
                    try {
                        // Query holds the prefixed, URL-encoded user key, the app versionCode, the
                        // fixed OS tag and the current language name.
                        URL url = new URL("https://" + GameCore.mirrorHost + "/fenlelia/gallery.aspx?us=" + GameCore.userKeyPrefix + URLEncoder.encode(GameCore.userKey, "utf-8") + "&bd=" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + "&os=and_&la=" + LocalizedStrings.languageNames[LocalizedStrings.languageId][0]);
                        final URLConnection conn=url.openConnection();
                        conn.setDoInput(true);
                        // Lines are appended with no separator, so the whole reply becomes one
                        // string.
                        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                            String line;
                            while ((line = in.readLine()) != null) sb.append(line);
                        }
                    } catch(Throwable e) { GameCore.reportAd("r_G4",e.getMessage()); }
                    // check server response
                    String data=sb.toString();
                    // An empty reply, including one left empty by a network failure at r_G4,
                    // returns without clearing promoAllowed, so a later call tries again.
                    if(data.length()==0) return;
                    // check if gallery should be displayed
                    if(GameCore.isRussianRegion() && data.startsWith("count")) {
                        // get image count
                        int imageCount=0;
                        // substring(5) drops "count"; "count250" gives 250.
                        try{imageCount= Integer.parseInt(data.substring(5));}catch(Throwable e){GameCore.reportAd("r_G3",e.getMessage()); imageCount=0;}

                        // Only counts from 101 to 999 open the gallery. Any other count falls
                        // through, and since the data does not start with "promo" it ends in
                        // scheduleAdSetup.
                        if(imageCount>100&&imageCount<1000) {
                            // display gallery
                            final int count=imageCount;
                            (new Handler(activity.getMainLooper())).postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        GameCore.gameTable.promoDialog = new GalleryView(count);
                                        GameCore.gameTable.promoDialog.slide(true);
                                    } catch(Throwable e) { GameCore.reportAd("r_G2",e.getMessage()); }
                                }
                            }, 1000);
                            // Cleared at once on this thread, before the delayed gallery Runnable
                            // runs.
                            GameCore.promoAllowed=false;
                            return;
                        }
                    }
                    // check if promo banner should be displayed
                    if(data.startsWith("promo")) {
                        // display promo banner
                        showPromo(data.substring(5));
                        // showPromo is called from this worker thread; it starts its own thread
                        // and posts the dialog to the UI thread itself.
                        GameCore.promoAllowed=false;
                    }
                    else {
                        // check AdMob setting
                        scheduleAdSetup();
                        // scheduleAdSetup only posts to the main looper, so calling it from this
                        // thread is enough.
                        GameCore.promoAllowed=false;
                    }
                } catch(Throwable e) {
                    GameCore.reportAd("r_G",e.getMessage());
                }
            }
        }).start();
    }

    // load ad banner for the given variant
    private static void loadBannerAd(final char variant)
    {
        try {
            // Build type picks the ID set; only 0 and 1 are handled, and any other value reports
            // "def1" and stops before SDK initialization.
            final int buildType = GameCore.getBuildType();
            final Context context = GameCore.gameTable.getContext();
            String appId = "";
            switch (buildType) {
            	case 0:
            		appId = "YOUR_ADMOB_APP_ID_0_2"; 
            		if (variant == '1')
            			appId = "YOUR_ADMOB_APP_ID_0_1";
            		break;
            	case 1:
            		appId = "YOUR_ADMOB_APP_ID_1_2";
            		if (variant == '1')
            			appId = "YOUR_ADMOB_APP_ID_1_1";
            		break;
            	default:
            		GameCore.reportAd("r_am", "def1");
            		return;
            }
            // The SDK is initialized on each call, retries included, and the banner is built one
            // second later on the main thread.
            MobileAds.initialize(context, appId);
            (new Handler(context.getMainLooper())).postDelayed(new Runnable() {
                public void run() {
                    try {
                        String adUnitId = "";
                        // Same build type and variant choice as above, now for the ad unit ID.
                        switch (buildType) {
                        	case 0:
                        		adUnitId = "YOUR_ADMOB_AD_UNIT_ID_0_2";
                        		if (variant=='1')
                        			adUnitId = "YOUR_ADMOB_AD_UNIT_ID_0_1";
                        		break;
                        	case 1:
                        		adUnitId = "YOUR_ADMOB_AD_UNIT_ID_1_2";
                        		if (variant=='1')
                        			adUnitId = "YOUR_ADMOB_AD_UNIT_ID_1_1";
                        		break;
                        	default:
                        		GameCore.reportAd("r_am", "def2");
                        		return;
                        }
                        // A new AdView is created on every attempt, each with its own listener.
                        final AdView view = new AdView(context);
                        view.setAdSize(AdSize.MEDIUM_RECTANGLE);
                        view.setAdUnitId(adUnitId);
                        view.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                            }

                            @Override
                            public void onAdFailedToLoad(int errorcode) {
                                // Each retry waits five seconds and calls loadBannerAd again with
                                // the same variant, which repeats the initialization and the
                                // one-second delay.
                                if(adFailures<2) {
                                    adFailures++;
                                    (new Handler(GameCore.gameTable.getContext().getMainLooper())).postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                loadBannerAd(variant);
                                            } catch (Throwable e) {
                                                GameCore.reportAd("r_am", "sec_" + e.getMessage());
                                            }
                                        }
                                    }, 5000);
                                } else {
                                    String s="";
                                    // Only the four listed codes get a name; any other code is
                                    // reported as a bare "fail_".
                                    switch(errorcode) {
                                        case AdRequest.ERROR_CODE_INTERNAL_ERROR: s="INTERNAL_ERROR"; break;
                                        case AdRequest.ERROR_CODE_INVALID_REQUEST: s="INVALID_REQUEST"; break;
                                        case AdRequest.ERROR_CODE_NETWORK_ERROR: s="NETWORK_ERROR"; break;
                                        case AdRequest.ERROR_CODE_NO_FILL: s="NO_FILL"; break;
                                    }
                                    GameCore.reportAd("r_am","fail_"+s);
                                }
                            }

                            @Override
                            public void onAdLeftApplication() {
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdLoaded() {
                                // fire event in UI thread
                                (new Handler(context.getMainLooper())).postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            // Detaching the listener means later events from this
                                            // view no longer trigger retries or further popups.
                                            view.setAdListener(null);
                                            // The loaded AdView itself becomes the popup content.
                                            GameCore.gameTable.promoDialog = new AdLinkView(view);
                                            GameCore.gameTable.promoDialog.slide(true);
                                            // play sound
                                            ((MainActivity) GameCore.gameTable.getContext()).playRawSound(R.raw.rotation);
                                            GameCore.reportAd("r_am_OK","");
                                        } catch (Throwable e) {
                                            GameCore.reportAd("r_am3", e.getMessage());
                                        }
                                    }
                                }, 1000);
                            }
                        });
                        AdRequest adRequest = new AdRequest.Builder().build();
                        view.loadAd(adRequest);
                    } catch (Throwable e) {
                        GameCore.reportAd("r_am2", e.getMessage());
                    }
                }
            }, 1000);
        } catch(Throwable e) {
            GameCore.reportAd("r_am", e.getMessage());
        }
    }
}
