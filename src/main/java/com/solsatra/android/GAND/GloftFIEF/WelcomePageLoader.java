/*
 * Builds and downloads the welcome page on a background thread, writing every result into static
 * fields of SplashScreenActivity. run claims the shared isLoadingWelcome flag, picks the language
 * and sizes the web view from the screen. It then fills the URL template with device and locale
 * values and encodes the query into one data parameter. Last, it clears the storage folder and
 * fetches welcome.html into it. Readers check welcomePageReady, welcomePagePath,
 * welcomeDownloadFailed and welcomePageExists once isLoadingWelcome turns false.
 */
package com.solsatra.android.GAND.GloftFIEF;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.Locale;

import com.solsatra.android.wrapper.ScreenConfig;
import com.solsatra.android.wrapper.WrapperState;

import game.engine.app.GameSettings;

final class WelcomePageLoader implements Runnable
{
    private int langIndex;
	
	WelcomePageLoader( int _index )
	{
		langIndex = _index;
	}
	
	@Override
	public final void run()
	{
		// One loader at a time checks and sets the flag.
		synchronized( WelcomePageLoader.class )
		{
			// The wait runs while holding the class lock, so other loaders block on the lock
			// rather than poll the flag.
			if( SplashScreenActivity.isLoadingWelcome )
			{
				while(SplashScreenActivity.isLoadingWelcome)
				{
					try
					{
						Thread.sleep( 100 );
					}
					catch( Exception localException )
					{
					}
				}
			}
			SplashScreenActivity.isLoadingWelcome = true;
		}
		SplashScreenActivity.languageIndex = langIndex;
		// An out-of-range index falls back to 0; with three languages, both 3 and -1 select
		// languages[0].
		if( ( SplashScreenActivity.languageIndex < 0 ) || ( SplashScreenActivity.languageIndex >= SplashScreenActivity.languages.length ) )
			SplashScreenActivity.languageIndex = 0;
		
		String udid = WrapperState.getDeviceId();
		String country = Locale.getDefault().getCountry();
		String deviceName = Build.MANUFACTURER + "_" + Build.MODEL;
		String firmware = Build.VERSION.RELEASE;
		WindowManager windowManager = (WindowManager)WrapperState.getContext().getSystemService( Context.WINDOW_SERVICE );
		Display display=windowManager.getDefaultDisplay();
		SplashScreenActivity.screenHeight = display.getHeight();
		SplashScreenActivity.screenWidth = display.getWidth();
		int maxWidth = Math.round(0.8F * SplashScreenActivity.screenWidth);
		int maxHeight = Math.round(0.835F * SplashScreenActivity.screenHeight);
		SplashScreenActivity.webViewHeight = 0;
		SplashScreenActivity.webViewWidth = 0;
		// Width-to-height ratio of the web view; the portrait value is below 1, so the view is
		// taller than it is wide.
		float ratio = 1.5079365F;
		if( ScreenConfig.orientation.compareTo( "portrait" ) == 0 )
			ratio = 0.6631579F;
		// Height grows by 1 until either side passes its bound, then steps back to the last size
		// within it. Example: on a 1280x720 landscape screen, maxWidth is 1024 and maxHeight is
		// 601. The loop ends at height 602, so the size is 601, width round(601*1.5079365) = 906.
		while( ( SplashScreenActivity.webViewWidth <= maxWidth ) && ( SplashScreenActivity.webViewHeight <= maxHeight ) )
		{
			SplashScreenActivity.webViewHeight += 1;
			SplashScreenActivity.webViewWidth = Math.round( SplashScreenActivity.webViewHeight * ratio );
		}
		SplashScreenActivity.webViewHeight -= 1;
		SplashScreenActivity.webViewWidth = Math.round( SplashScreenActivity.webViewHeight * ratio );
		SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrlTemplate.replace("VERSION", GameSettings.VERSION);
		SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("LANG", SplashScreenActivity.languages[SplashScreenActivity.languageIndex]);
		SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("COUNTRY", country);
		SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("FROM", GameSettings.getSetting( WrapperState.getContext(), "GAME-IGP-CODE" ));
		SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("DEVICE", deviceName);
		SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("FIRMWARE", firmware);
		SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("ANDROIDID", WrapperState.getAndroidId());
		SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("UDIDPHONE", udid);
		SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replace("HDIDFV", WrapperState.getHdidfv());
		// Spaces are removed after all substitutions, for example from a model name that contains
		// a space.
		SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl.replaceAll(" ", "");
		// Size, dl and is_pau are appended before encoding, so they end up inside the encoded
		// data.
		SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl + "&width=" + SplashScreenActivity.webViewWidth;
		SplashScreenActivity.welcomeUrl = SplashScreenActivity.welcomeUrl + "&height=" + SplashScreenActivity.webViewHeight;
		SplashScreenActivity.welcomeUrl += "&dl=1";
		SplashScreenActivity.welcomeUrl += SplashScreenActivity.isPau() ? "&is_pau=1" : "&is_pau=0";
		// Send the query part encoded as a single data parameter
		String[] urlParts = SplashScreenActivity.welcomeUrl.split("[?]");
		SplashScreenActivity.welcomeUrl = urlParts[0] + "?data=";
		SplashScreenActivity.welcomeUrl += com.solsatra.android.GAND.GloftFIEF.util.DataEncoder.encode(urlParts[1]);
		SplashScreenActivity.welcomeUrl += "&enc=1";
		String storagePath = "";
        if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
            storagePath = WrapperState.getContext().getExternalFilesDir( null ) + "/welcome";
        else
            storagePath = WrapperState.getContext().getFilesDir() + "/welcome";
        
		// Old files are deleted before the fetch, so a failed download cannot leave an earlier
		// page behind.
		SplashScreenActivity.deleteDirectory( new File( storagePath ) );
		SplashScreenActivity.welcomePageExists = true;
		SplashScreenActivity.welcomeDownloadFailed = false;
		try
		{
			PageDownloader page = new PageDownloader( SplashScreenActivity.welcomeUrl, storagePath, "welcome.html" );
			page.fetchPage();
			// On a failed fetch the path is emptied, the failure flag is set, and
			// welcomePageExists takes the downloader's pageExists.
			if( !page.needsRetry )
			{
				SplashScreenActivity.welcomePagePath = storagePath + "/welcome.html";
				SplashScreenActivity.welcomePageReady = true;
			}
			else
			{
				SplashScreenActivity.welcomePageReady = false;
				SplashScreenActivity.welcomePagePath = "";
				SplashScreenActivity.welcomeDownloadFailed = true;
				SplashScreenActivity.welcomePageExists = page.pageExists;
			}
		}
		catch( Exception localException ) {}
		// The flag is cleared last, so waiting loaders and readers see the result fields already
		// set.
		SplashScreenActivity.isLoadingWelcome = false;
	}
}
