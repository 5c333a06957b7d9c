/*
 * Keeps the device's billing profiles in static state and moves them between preferences, the
 * network and the item store. initialize loads the line saved under a key built from the
 * subscriber number, then loads the catalog, terms text and flow text and builds the store pages
 * from the profiles. update starts a ProfileUpdater thread, which calls fetchProfiles and
 * fetchContentUpdates; both download XML and feed it to a SAX handler through the shared
 * xmlReader, and ProfileXmlHandler fills the list through clear and addProfile before save writes
 * it back. The saved flag stops further updates once a non-empty list has been written.
 */
package com.solsatra.android2d.iap.carrier;

import android.text.TextUtils;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.HttpRequest;
import com.solsatra.android2d.iap.utils.PrefsStore;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class OfflineCheck
{
	private static ArrayList<ItemData> profiles = new ArrayList<>();
	private static Hashtable<String, Long> timestamps = new Hashtable<>();
	private static String profileId = "";
	private static boolean saved = false;
	/**
	 * Set by each fetch method and used by parseSource, so the two fetches must not overlap.
	 */
	private static XMLReader xmlReader;

	public static void setTimestamp(String key, long value)
	{
		timestamps.put(key, value);
	}

	private static void parseSource(InputSource inputSource)
	{
		try
		{
			// Parse errors are swallowed, so a partly parsed response leaves whatever the handler
			// had already added.
			xmlReader.parse(inputSource);
		}
		catch (Exception exception)
		{
			// ignored
		}
	}

	public static void clear()
	{
		profiles.clear();
		// Also drops timestamps. Called before a saved line is reloaded and at the start of a
		// profiles element.
		timestamps.clear();
	}

	public static void setProfileId(String id)
	{
		profileId = id;
	}

	public static void addProfile(ItemData profile)
	{
		profiles.add(profile);
	}

	public static ItemData getProfile(int index)
	{
		return profiles.get(0);
	}

	public static boolean initialize()
	{
		boolean result = false;
		try
		{
			// The catalog and text loads run only when at least one saved profile parsed; any
			// exception leaves the result false.
			if (loadSavedProfiles())
			{
				if (ItemCatalog.load())
				{
					TncText.loadTncText();
					FlowMessages.loadFlowText(false);
					IapManager.getStorage().itemStore = PurchaseManager.buildPageData(profiles);
					IapManager.getItemStore().setCurrencyItems(AndroidHelper.getString(R.string.k_ItemCash).toLowerCase(), AndroidHelper.getString(R.string.k_ItemCoin).toLowerCase());
					result = true;
				}
			}
		}
		catch (Exception exception)
		{
			// ignored
		}
		return result;
	}

	public static String getProfileId()
	{
		return profileId;
	}

	static boolean fetchProfiles()
	{
		boolean success = false;
		try
		{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			SAXParser parser = parserFactory.newSAXParser();
			// Stored in the static field because parseSource reads it after the wait.
			xmlReader = parser.getXMLReader();
			ProfileXmlHandler handler = new ProfileXmlHandler();
			xmlReader.setContentHandler(handler);
			DeviceInfo deviceInfo = new DeviceInfo();
			HttpRequest request = new HttpRequest(deviceInfo, true);
			request.start();
			long time = 0L;
			// Wait for the request to finish
			while (!request.isDone())
			{
				try
				{
					Thread.sleep(50L);
				}
				catch (Exception exception)
				{
					// ignored
				}
				if (System.currentTimeMillis() - time > 1500L)
				{
					time = System.currentTimeMillis();
				}
			}
			// Only status 0 is parsed, yet the method still returns true for other statuses and
			// for swallowed parse errors; only an exception before this point gives false.
			if (request.getStatus() == 0)
			{
				parseSource(new InputSource(new ByteArrayInputStream(request.getResponse().content.getBytes())));
			}
			success = true;
		}
		catch (Exception exception)
		{
			// ignored
		}
		return success;
	}

	static boolean fetchContentUpdates()
	{
		boolean success = false;
		try
		{
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			SAXParser parser = parserFactory.newSAXParser();
			xmlReader = parser.getXMLReader();
			FreemiumFeedParser handler = new FreemiumFeedParser();
			xmlReader.setContentHandler(handler);
			DeviceInfo deviceInfo = new DeviceInfo();
			HttpRequest request = new HttpRequest(deviceInfo, true);
			request.startContentRequest();
			long time = 0L;
			// Wait for the request to finish
			while (!request.isDone())
			{
				try
				{
					Thread.sleep(50L);
				}
				catch (Exception exception)
				{
					// ignored
				}
				if (System.currentTimeMillis() - time > 1500L)
				{
					time = System.currentTimeMillis();
				}
			}
			if (request.getStatus() == 0)
			{
				parseSource(new InputSource(new ByteArrayInputStream(request.getResponse().content.getBytes())));
			}
			success = true;
		}
		catch (Exception exception)
		{
			// ignored
		}
		return success;
	}

	private static boolean loadSavedProfiles()
	{
		boolean result = false;
		try
		{
			// Also resets profileId, so later saves go under the current subscriber's key.
			profileId = DeviceInfo.getSubscriberNo();
			String profilesData = PrefsStore.getPref(AndroidHelper.getString(R.string.k_IAPSaveUpdateProfilePrefix) + profileId);
			if (profilesData != null)
			{
				if (!profilesData.equals(""))
				{
					// The old list is cleared only when stored data exists, so an empty or missing
					// key keeps the current profiles.
					clear();
					// Profiles are joined by '@'. Entries that fail ItemData.parse are skipped,
					// and the result is true only if at least one survives.
					String[] profileParts = profilesData.split("@");
					for (int i = 0; i < profileParts.length; ++i)
					{
						ItemData profile = ItemData.parse(profileParts[i]);
						if (profile != null)
						{
							addProfile(profile);
						}
					}
					if (profiles.size() > 0)
					{
						result = true;
					}
				}
			}
		}
		catch (Exception exception)
		{
			// ignored
		}
		return result;
	}

	/**
	 * Writes three keys independently, and each is skipped when its value is empty. The operator id
	 * is recomputed before each profile is serialized.
	 */
	public static void save()
	{
		if (profiles.size() > 0)
		{
			// Set before writing, so later update() calls start no updater.
			saved = true;
			String profilesData = "";
			for (int i = 0; i < profiles.size(); ++i)
			{
				ItemData profile = (ItemData)profiles.get(i);
				profile.operatorId = FlowMessages.getOperatorId(profile);
				profilesData = profilesData + profile.toString();
				if (i < (profiles.size() - 1))
				{
					profilesData = profilesData + "@";
				}
			}
			if ((!profilesData.equals("")) && (profiles.size() > 0))
			{
				PrefsStore.putPref(AndroidHelper.getString(R.string.k_IAPSaveUpdateProfilePrefix) + profileId, profilesData);
			}
		}
		String feedText = FreemiumFeedParser.getFeedText();
		if (!TextUtils.isEmpty(feedText))
		{
			PrefsStore.putPref(AndroidHelper.getString(R.string.k_IAPSaveUpdateUpdateContent), feedText);
		}
		if (IapManager.getItemStore() != null)
		{
			String platformId = IapManager.getItemStore().platformId;
			if (AndroidHelper.isNotEmpty(platformId))
			{
				PrefsStore.putPref(AndroidHelper.getString(R.string.k_IAPSaveUpdatePlatformIdRMSName), platformId);
			}
		}
	}

	public static void update()
	{
		// Only a save that had profiles sets saved, so an empty fetch lets the next call try
		// again.
		if (!saved)
		{
			ProfileUpdater updater = new ProfileUpdater();
			updater.start();
		}
	}
}
