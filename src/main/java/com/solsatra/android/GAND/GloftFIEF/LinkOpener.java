/*
 * Resolves a link through SplashScreenActivity.resolveLink with the owner's activity, keeps the
 * original link when that gives null, and opens it.
 */
package com.solsatra.android.GAND.GloftFIEF;

final class LinkOpener implements Runnable
{
	private WebClient owner;
	private String link;

	LinkOpener( WebClient _owner, String _link )
	{
		owner = _owner;
		link = _link;
	}

	@Override
	public final void run()
	{
		String newUrl = SplashScreenActivity.resolveLink( owner.activity, link );
		if( newUrl == null )
			newUrl = link;
		// replace removes every "link:" occurrence, not only a leading one.
		WebClient.openLink( newUrl.replace( "link:", "" ) );
	}
}
