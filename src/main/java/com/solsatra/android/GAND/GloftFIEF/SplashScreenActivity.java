package com.solsatra.android.GAND.GloftFIEF;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

import com.solsatra.android.GAND.GloftFIEF.S800x480.ProductInfo;
import com.solsatra.android.GAND.GloftFIEF.S800x480.ProfileClient;
import com.solsatra.android.wrapper.WrapperState;

/**
 * The splash screen. A WelcomePageLoader downloads the welcome (news) page from the template of
 * the k_welcome_url string; once it is saved, the page shows in a web view of the size that the
 * loader computed, its links opening through WebClient. SplashBridge's messages show in a line of
 * text, and the values that it reports are kept for its queries.
 */
public class SplashScreenActivity extends Activity
{
	static boolean isLoadingWelcome;
	static boolean welcomePageExists;
	static boolean welcomeDownloadFailed;
	static boolean welcomePageReady;
	static int languageIndex;
	static int screenWidth;
	static int screenHeight;
	static int webViewWidth;
	static int webViewHeight;
	/** The page's languages; the device's language picks one, else the first. */
	static String[] languages = { "EN", "FR", "DE", "IT", "ES", "PT", "JA", "ZH", "KO", "RU" };
	static String welcomeUrl;
	static String welcomeUrlTemplate;
	static String welcomePagePath;

	private static SplashScreenActivity current;
	private static final Hashtable<String, Integer> values = new Hashtable<String, Integer>();
	private LinearLayout layout;
	private TextView messageView;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		current = this;
		WrapperState.setActivity( this );
		welcomeUrlTemplate = getString( R.string.k_welcome_url );
		layout = new LinearLayout( this );
		layout.setOrientation( LinearLayout.VERTICAL );
		layout.setGravity( Gravity.CENTER );
		messageView = new TextView( this );
		layout.addView( messageView );
		setContentView( layout );

		// This flag is static, so it is reset before the loader starts. A re-created activity
		// would otherwise show a stale page.
		welcomePageReady = false;
		// indexOf gives -1 when the device's language is not in the list. Locale.US keeps the case
		// change fixed: under a Turkish default, "it" would become "İT" and miss "IT".
		final Thread loader = new Thread( new WelcomePageLoader( Arrays.asList( languages ).indexOf( Locale.getDefault().getLanguage().toUpperCase( Locale.US ) ) ) );
		loader.start();
		final Handler handler = new Handler();
		// Polls every 100 ms on the UI thread instead of joining the loader. If the page is not
		// ready when the loader ends, only the message line shows.
		handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				if( loader.isAlive() )
					handler.postDelayed( this, 100 );
				else if( welcomePageReady )
					showPage();
			}
		} );
	}

	private void showPage()
	{
		WebView view = new WebView( this );
		view.getSettings().setAllowFileAccess( true );
		view.setWebViewClient( new WebClient( this ) );
		view.setWebChromeClient( new ConsoleSilencer( this ) );
		view.setOnLongClickListener( new LongClickBlocker( this ) );
		view.loadUrl( "file://" + welcomePagePath );
		// Index 0 puts the page above the message line.
		layout.addView( view, 0, new LinearLayout.LayoutParams( webViewWidth, webViewHeight ) );
	}

	/**
	 * Whether the player pays: the profile's total_spent is above 0.
	 */
	static boolean isPau()
	{
		ProductInfo profile = new ProductInfo();
		// getField returns 0 when it filled profile. The && keeps profile unread otherwise.
		return ProfileClient.getInstance().getField( "total_spent", profile ) == 0 && profile.getNumber( "total_spent" ).intValue() > 0;
	}

	static void deleteDirectory( File directory )
	{
		// listFiles is null for a plain file or an unreadable directory. Children are deleted
		// first, as a directory that still holds files is not deleted.
		File[] files = directory.listFiles();
		if( files != null )
			for( File file : files )
				deleteDirectory( file );
		directory.delete();
	}

	/**
	 * A market link that no app on the device opens resolves to its page on the store's site;
	 * other links are not resolved (null).
	 */
	static String resolveLink( Activity activity, String link )
	{
		// Every "link:" is removed, not just a leading one.
		String target = link.replace( "link:", "" );
		if( target.startsWith( "market://" ) && activity.getPackageManager().resolveActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( target ) ), 0 ) == null )
			return "https://play.google.com/store/apps/" + target.substring( 9 );
		return null;
	}

	public static void showMessage( final String message )
	{
		// Read once, so the check and the posted task see the same activity.
		final SplashScreenActivity splash = current;
		if( splash != null )
			splash.runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					splash.messageView.setText( message );
				}
			} );
	}

	public static void showDefaultMessage()
	{
		if( current != null )
			showMessage( current.getString( R.string.splash_message ) );
	}

	/**
	 * Keeps value under key for queryValue.
	 */
	public static void reportStatus( String key, int value )
	{
		// The status code shares this table with the keyed values. queryDefaultValue reads it,
		// giving 0 if none was reported.
		values.put( key, value );
	}

	public static void reportStatusCode( int value )
	{
		reportStatus( "", value );
	}

	/**
	 * The value reported under key, else value.
	 */
	public static int queryValue( String key, int value )
	{
		Integer reported = values.get( key );
		return reported != null ? reported : value;
	}

	public static int queryDefaultValue()
	{
		return queryValue( "", 0 );
	}
}
