package com.solsatra.android2d.online;

import android.content.Context;
import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android.GAND.GloftFIEF.crm.HttpRequest;
import com.solsatra.android.wrapper.WrapperState;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The files of the online services (the CRM's popups) kept in the app's private folder "ows", one
 * per id, and fetched from the k_crm_url server's "popup/<id>". In mode 0 a download runs in the
 * caller's thread; in any other mode it runs on its own. The int arguments are 0 at every call.
 */
public final class OfflineWebServices
{
	/**
	 * By default a download runs on a new thread.
	 */
	private static int mode = 1;

	public static void setMode(int newMode)
	{
		mode = newMode;
	}

	private static File getFile(String id)
	{
		return new File(WrapperState.getContext().getDir("ows", Context.MODE_PRIVATE), id);
	}

	/**
	 * 1 when the file of id is here, 0 when it is not.
	 */
	public static int isOfflineWSAvailable(String id, int type)
	{
		return getFile(id).exists() ? 1 : 0;
	}

	public static void deleteOfflineWS(String id)
	{
		getFile(id).delete();
	}

	/**
	 * Fetches the files of the ids, given as "id1,id2"; one that the server does not give is left
	 * out.
	 */
	public static void downloadOfflineWS(final String ids, int type)
	{
		final String url = WrapperState.getContext().getString(R.string.k_crm_url) + "popup/";
		Runnable download = new Runnable() {
			public void run()
			{
				// There is no trimming, so "a, b" asks for " b". An empty ids string yields one
				// empty id.
				String[] list = ids.split(",");
				for (int i = 0; i < list.length; i++) {
					HttpRequest http = new HttpRequest();
					http.execute(url + list[i], null, 0);
					// Each request is awaited, so the ids download one after another.
					http.waitWhileInProgress();
					// Any other reply leaves an earlier file of that id as it was.
					if (http.responseCode == 200 && http.responseData != null) {
						try {
							FileOutputStream out = new FileOutputStream(getFile(list[i]));
							out.write(http.responseData);
							out.close();
						} catch (Exception e) {
							// A partly written file is removed so it does not count as available.
							getFile(list[i]).delete();
						}
					}
				}
			}
		};
		if (mode == 0) {
			download.run();
		} else {
			new Thread(download).start();
		}
	}
}
