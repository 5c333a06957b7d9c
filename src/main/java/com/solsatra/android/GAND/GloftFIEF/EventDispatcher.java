package com.solsatra.android.GAND.GloftFIEF;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues game events and stores them in per-type messages on a background thread; an event of type
 * 3 triggers sending.
 */
public final class EventDispatcher extends GameConfig implements Runnable {

	private Thread worker;
	private boolean stopRequested;
	@SuppressWarnings("rawtypes")
    private Vector pendingEvents;
	private AnalyticsSession session;
	private StreamStore messageStore;
	private boolean sendEnabled;
	private boolean recoveredOnce;

	EventDispatcher(AnalyticsSession session) {
		this.session = null;
		worker = null;
		sendEnabled = true;
		pendingEvents = new Vector();
		recoveredOnce = false;
		this.session = session;
		messageStore = StreamStore.getInstance();
		stopRequested = false;
	}
	
	/**
	 * Adds the event to the stored message of its type if that message still accepts it, otherwise
	 * starts a new message with the session fields. Serialised on this object with pushBackEvents.
	 */
	private boolean saveEvent(GameEvent event) {
	    boolean ret = false;
	    
        synchronized (this) {
            try {
                TrackingPayload message;
                message = messageStore.load(event.type);
                if (message != null) {
                    if (message.addEvent(event)) {
                        StorageUtils.log("Saving event " + event.id + " to old message");
                        ret = StreamStore.write(message, event.type);
                        return ret;
                    }
                    StorageUtils.log("Can not saving event " + event.id + " to old message");
                }
                DeviceInfo device = session.getDeviceInfo();
                message = new TrackingPayload(AnalyticsSession.getGgi(), StringUtil.normalize(device
                        .getImei()), StringUtil.normalize(device.getMacAddress()), StringUtil
                        .normalize(device.getHdidfv()), StringUtil.normalize(session.getGdid()), ""
                        + AnalyticsSession.getProtocolVersion(), null, StringUtil.normalize(session
                        .getFedAccessToken()), StringUtil.normalize(device.getAndroidId()), StringUtil
                        .normalize(DeviceInfo.getSerialNumber()), StringUtil.normalize(session.getClientId()));
                message.addEvent(event);
                StorageUtils.log("Saving event " + event.id + " to new message");
                ret = StreamStore.write(message, event.type);
            } catch (Exception e) {
            	StorageUtils.log("ERROR when saving message");
            	StorageUtils.logException(e);
            }
        }
	    
	    return ret;
	}

	/**
	 * Urgent events are never in the queue, so only queued ones are removed, and only after a
	 * successful save; a failed save leaves the event at the head to be tried again. Returns
	 * whether the event was saved.
	 */
	private boolean processEvent(GameEvent event, boolean pairRequired) {
		boolean ret = saveEvent(event);
		if (!pairRequired && ret) {
			pendingEvents.removeElement(event);
		}
		return ret;
	}

	/**
	 * Prepends the events of the in-flight message of the given type to the stored message,
	 * keeping their order, then clears the in-flight copy, unless the merge could not be stored:
	 * then the sender still has it. An unreadable in-flight copy is cleared.
	 */
	private void pushBackEvents(int type) {
		synchronized(this) {
			if (messageStore.hasAsync(type)) {
				try {
					TrackingPayload fromMsg = messageStore.getAsync(type);
					TrackingPayload msg = messageStore.load(type);
					JSONArray fromArray = fromMsg.payload.getJSONArray("events");
					for (int i = fromArray.length() - 1; i >= 0; --i) {
                        int eventType = ((JSONObject) fromArray.get(i)).getInt("type");
                        StorageUtils.logDebug("[Recover]: Pushing back event " + eventType + ":" 
						            + ((JSONObject) fromArray.get(i)).toString(), 1);
					}
					// The in-flight events go first, then those of the stored message, if there is
					// one (JSONArray's put(0, e) would replace the first event, not insert before it).
					if (msg == null)
						msg = fromMsg;
					else {
						JSONArray toArray = msg.payload.getJSONArray("events");
						for (int i = 0; i < toArray.length(); ++i)
							fromArray.put(toArray.get(i));
						msg.payload.put("events", fromArray);
					}
					if (!StreamStore.write(msg, type))
						return;
				} catch (Exception e) {
					StorageUtils.log("ERROR when pushback event: " + type);
				}
				messageStore.clearAsync(type);
			}
		}
	}

	/**
	 * Urgent events are saved at once on the caller's thread; others wait for the worker. Returns
	 * false only for null.
	 */
	public final boolean offer(GameEvent event, boolean urgent) {
		boolean ret = false;
		if (event != null) {
			ret = true;
			if (urgent) {
				AnalyticsSession.hasConnectivity();
				processEvent(event, urgent);
			} else {
				pendingEvents.addElement(event);
			}
		}
		return ret;
	}

	/**
	 * Waits for any earlier worker to finish before starting a new one. stopRequested is never
	 * reset, so after stop() a new worker leaves its loop at once.
	 */
	public final void start() {
		if (worker != null) {
			try {
				worker.join();
			} catch (Exception exc) {
			}
		}
		worker = new Thread(this);
		worker.start();
	}

	public final void stop() {
		stopRequested = true;
		if (worker != null) {
			try {
				worker.join();
			} catch (Exception exc) {
			}
		}
		worker = null;
	}

	@Override
	public final void run() {
	    while (!stopRequested) {
		    try {
		        synchronized (this) {
		            wait(50L);
		        }
		    } catch (Exception e) {}
		    // Once a stop is requested, the loop exits; until then it drains the queue on each pass,
		    // up to an event that fails to save, which waits for the next pass.
		    if (!stopRequested || pendingEvents.size() != 0) {
		        while (pendingEvents.size() > 0) {
		            GameEvent event = (GameEvent) pendingEvents.elementAt(0);
		            // Type 3 triggers recovery and sending of the stored messages
		            if (event.type == 3) {
		                pendingEvents.removeElement(event);
		                // Unfinished in-flight messages are merged back only once per dispatcher,
		                // before the first send.
		                if (!recoveredOnce) {
		                    recoveredOnce = true;
		                    pushBackEvents(1);
		                    pushBackEvents(0);
		                    pushBackEvents(2);
		                }
		                StorageUtils.log("m_manager.HasConnectivity() : " + AnalyticsSession.hasConnectivity());
		                if (AnalyticsSession.hasConnectivity()) {
		                    // A type is sent only when none of its messages is already in flight.
		                    if (sendEnabled && !messageStore.hasAsync(1)) {
		                        messageStore.consume(1);
		                    }
		                    if (sendEnabled && !messageStore.hasAsync(0)) {
		                        messageStore.consume(0);
		                    }
		                    if (sendEnabled && !messageStore.hasAsync(2)) {
		                        messageStore.consume(2);
		                    }
		                    session.sendTriggered = true;
		                }
		            } else {
		                AnalyticsSession.hasConnectivity();
		                if (!processEvent(event, false))
		                    break;
		            }
		        }
		    } else
		        return;
		}
		return;

	}
}
