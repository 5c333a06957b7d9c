package com.solsatra.android.GAND.GloftFIEF;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.wrapper.WrapperState;

/**
 * The tracking session behind Engine. Its thread fetches the tracking (etsv2) and device-id (gdid)
 * URLs through ConfigLoader, then the global device id, and every pollIntervalMs queues a push,
 * which hands the stored events to the sender. The EventDispatcher stores the game's events per
 * stream; the EventSenderThread sends them once the config is loaded.
 */
public final class AnalyticsSession extends GameConfig implements Runnable
{
	/**
	 * Static and set by create, so a second session overwrites the values of the first.
	 */
	private static int ggi;
	private static String version;

	long sessionStartTime;
	boolean sendingBlocked;
	boolean trackingDisabled;
	boolean networkActive;
	boolean configLoaded;
	boolean forceBatchFlush;
	boolean sendTriggered;
	/**
	 * Holds "0" until the config loads. Until then, resolveString gives the fallback for "etsv2".
	 */
	String serverConfigUrl = "0";
	/**
	 * The game's events by type: {"<type>":{"batch_size":n,"priority"?,"params":[{"p":name,
	 * "batching"?}]}}. A batch_size above 1 makes the events batched, priority sends them first.
	 */
	JSONObject eventDefinitions;
	EventDispatcher eventQueue;

	private final String clientId;
	private final DeviceInfo deviceInfo = new DeviceInfo();
	private final ConfigLoader configLoader;
	private final GlobalDeviceIdManager deviceIdManager = new GlobalDeviceIdManager();
	private final EventSenderThread sender;
	private boolean released;
	private long lastPushTime;

	/**
	 * ggi is the game's numeric id; clientId also names its config on the config server.
	 */
	public static AnalyticsSession create(String ggi, String version, String clientId, String eventDefinitions)
	{
		// A ggi that is not a number throws here, before any thread starts.
		AnalyticsSession.ggi = Integer.parseInt(ggi);
		AnalyticsSession.version = version;
		return new AnalyticsSession(clientId, eventDefinitions);
	}

	private AnalyticsSession(String clientId, String definitions)
	{
		this.clientId = clientId;
		try
		{
			// Unreadable definitions leave an empty object, so every event is dropped.
			eventDefinitions = new JSONObject(definitions);
		}
		catch (JSONException e)
		{
			StorageUtils.logException(e);
			eventDefinitions = new JSONObject();
		}
		// The threads start last, once every field they read is set.
		sessionStartTime = getTimestamp();
		networkActive = true;
		configLoader = new ConfigLoader(clientId);
		eventQueue = new EventDispatcher(this);
		sender = new EventSenderThread(this);
		eventQueue.start();
		sender.startThread();
		new Thread(this).start();
	}

	@Override
	public final void run()
	{
		while (!released)
		{
			if (!configLoaded)
			{
				// The answer is read before asking again: a new request would drop it.
				if (configLoader.parseConfigResponse())
				{
					serverConfigUrl = configLoader.getEtsv2();
					// The device-id request needs the gdid value that comes with the config.
					deviceIdManager.start(deviceInfo, clientId, configLoader.gdidValue);
					configLoaded = true;
				}
				else
					configLoader.getEtsv2();
			}
			else
				deviceIdManager.onPoll(getTimestamp());

			// lastPushTime starts at 0, so the first pass of the loop pushes at once.
			if (System.currentTimeMillis() - lastPushTime >= pollIntervalMs)
				refresh();

			try
			{
				synchronized (this)
				{
					// The loop wakes once a second. The notify in release ends the wait early.
					wait(1000);
				}
			}
			catch (InterruptedException e) { }
		}
	}

	/**
	 * Seconds since 1970.
	 */
	public static long getTimestamp()
	{
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Seconds since 1970 on the local clock, the time zone's offset added.
	 */
	public static long getLocalTimestamp()
	{
		long now = System.currentTimeMillis();
		// getOffset includes daylight saving. At UTC+2 it adds 7200 seconds.
		return (now + TimeZone.getDefault().getOffset(now)) / 1000;
	}

	/**
	 * No federated sign-in runs here, so no access token is sent.
	 */
	static boolean hasFedAccess()
	{
		return false;
	}

	static boolean useFedAccessToken()
	{
		return false;
	}

	String getFedAccessToken()
	{
		return null;
	}

	static boolean hasConnectivity()
	{
		return WrapperState.isNetworkAvailable();
	}

	final boolean isOnline()
	{
		return hasConnectivity();
	}

	/**
	 * The tracking protocol's version: GLOT v3, as the sender's user agent says.
	 */
	static int getProtocolVersion()
	{
		return 3;
	}

	static int getGgi()
	{
		return ggi;
	}

	static String getVersion()
	{
		return version;
	}

	final String getClientId()
	{
		return clientId;
	}

	final DeviceInfo getDeviceInfo()
	{
		return deviceInfo;
	}

	/**
	 * The global device id that the server assigned, or null before it has.
	 */
	final String getGdid()
	{
		String gdid = deviceIdManager.getResult();
		// An empty result means no id yet, and is reported as null.
		return gdid.equals("") ? null : gdid;
	}

	/**
	 * Marks the events of this session.
	 */
	final Object getToken()
	{
		// The start time in seconds, boxed as a Long.
		return sessionStartTime;
	}

	/**
	 * Sending stops once the server has blocked it, or the session is released.
	 */
	final void refreshState()
	{
		networkActive = !sendingBlocked && !released;
	}

	final void trackError(int code, String message, String packageUuid)
	{
		StorageUtils.logLine(code + " " + message + " (package " + packageUuid + ")");
	}

	/**
	 * Queues the game event of type command: args are its params, in the order that its
	 * definition lists them. An event with no definition, or any once the server has disabled
	 * tracking, is dropped.
	 */
	public final void dispatchCommand(int command, String[] args)
	{
		// The definition's key is the command number written in decimal.
		JSONObject definition = eventDefinitions.optJSONObject("" + command);
		if (trackingDisabled || definition == null)
		{
			StorageUtils.logLine("Event " + command + " dropped");
			return;
		}
		try
		{
			// batch_size above 1 wins over priority: {"batch_size":5,"priority":true} goes to
			// stream 2.
			int stream = definition.optInt("batch_size", 1) > 1 ? 2 : definition.optBoolean("priority") ? 1 : 0;
			GameEvent event = new GameEvent(command, stream);
			JSONObject data = new JSONObject();
			data.put("ver", version);
			data.put("count", 1);
			JSONArray params = definition.getJSONArray("params");
			// Extra args are ignored. Params with no arg are left out of data.
			for (int i = 0; i < params.length() && i < args.length; i++)
			{
				JSONObject param = params.getJSONObject(i);
				// batching params are numbers that merged events add up
				data.put(param.getString("p"), param.has("batching") ? (Object) Integer.valueOf(args[i]) : args[i]);
			}
			event.data.put("type", command);
			event.data.put("data", data);
			// Batched events carry no session token or timestamps.
			if (stream != 2)
			{
				event.data.put("token", getToken());
				event.data.put("ts", getTimestamp());
				event.data.put("ts_local", getLocalTimestamp());
			}
			// Any new event cancels a flush that is still pending.
			forceBatchFlush = false;
			eventQueue.offer(event, false);
		}
		catch (JSONException e)
		{
			StorageUtils.logException(e);
		}
	}

	/**
	 * Hands what is stored to the sender.
	 */
	public final void refresh()
	{
		// Restarts the poll timer, so a manual push also delays the next timed one.
		lastPushTime = System.currentTimeMillis();
		refreshState();
		eventQueue.offer(new GameEvent(0, 3), false);
	}

	/**
	 * Hands what is stored to the sender, batches that are not full included.
	 */
	public final void flush()
	{
		// Set before refresh queues the push.
		forceBatchFlush = true;
		refresh();
	}

	/**
	 * 2 once the global device id is assigned, 1 once the config is loaded, 0 before; -1 when the
	 * server has blocked sending, -2 when it has disabled tracking.
	 */
	public final int queryStatus()
	{
		if (trackingDisabled)
			return -2;
		if (sendingBlocked)
			return -1;
		// Disabled tracking is reported before blocked sending.
		return !configLoaded ? 0 : getGdid() == null ? 1 : 2;
	}

	/**
	 * The session's value named key ("ggi", "ver", "client_id", "gdid" or "etsv2"), or fallback
	 * when it has none.
	 */
	public final String resolveString(String key, String fallback)
	{
		// Unknown keys, a gdid not yet assigned, or "etsv2" before the config loads all give the
		// fallback.
		String value = key.equals("ggi") ? "" + ggi : key.equals("ver") ? version : key.equals("client_id") ? clientId
				: key.equals("gdid") ? getGdid() : key.equals("etsv2") && configLoaded ? serverConfigUrl : null;
		return value != null ? value : fallback;
	}

	/**
	 * Stops the session's threads; what is stored stays for the next session.
	 */
	public final void release()
	{
		// Set first, so the run loop exits once notify wakes it.
		released = true;
		eventQueue.stop();
		sender.finishSending();
		synchronized (this)
		{
			notify();
		}
	}
}
