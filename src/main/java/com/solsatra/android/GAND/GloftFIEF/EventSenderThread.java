/*
 * Runs a polling worker thread that sends stored analytics events to the tracking server one
 * package at a time and reacts to the server's answer. run() moves through state 0 (wait for
 * server config and build a ResponseHandler), state 1 (pick the next stored slot and post it, or
 * fold slot 2's batch events back into the event queue) and state 2 (poll the handler until
 * onResponse moves the state back). prepareMessage records which slot and how many events went out
 * in sendingId and versionCutIndex. trimSentEvents uses that same pair after the answer to drop
 * exactly those events from the store. finishSending stops the loop and waits for the thread to
 * end.
 */
package com.solsatra.android.GAND.GloftFIEF;

import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventSenderThread extends GameConfig implements Runnable
{
	private AnalyticsSession analytics;
	private StreamStore eventStore;
	private boolean finished;
	
	/**
	 * Workflow step read by run(): 0 waits for server config, 1 picks a message, 2 polls the
	 * pending request; onResponse sets it back after an answer.
	 */
	private int state;
	private TrackingPayload currentMessage;
	/**
	 * Consecutive failed sends of the current package; reset on success and again once it reaches
	 * retryCount.
	 */
	private int failCount;
	
	private Thread worker;
	/**
	 * Store slot of the message in flight (prepareMessage is called with 1 or 0), or -1 when none;
	 * trimSentEvents and saveRejectedMessage act only while it is set.
	 */
	private int sendingId;
	/**
	 * UUID of the package in flight, used in error reports: "N/A" before the first send and empty
	 * after a successful one.
	 */
	private String packageUuid;
	/**
	 * False until the first slot-2 pass completes; while false, leftover partial batches are
	 * promoted to normal events instead of being queued back as batches.
	 */
	protected boolean batchesPromoted;
	/**
	 * Count of leading events that share the first event's version, as found by
	 * findVersionMismatch for the package in flight; -1 when all events share it or nothing is in
	 * flight.
	 */
	private int versionCutIndex;
	
	private ResponseHandler responseHandler;
	/**
	 * Server-requested pause set by setDelay; run() skips picking messages until more than this
	 * many whole seconds have passed since delayStartTime.
	 */
	private int delaySeconds;
	private long delayStartTime;
	
	EventSenderThread(AnalyticsSession analytics) 
	{
		this.worker = null;
		this.batchesPromoted = false;
		this.failCount = 0;
		this.sendingId = -1;
		this.packageUuid = "N/A";
		this.versionCutIndex = -1;
		this.delaySeconds = 0;
		this.state = 0;
		
		this.analytics = analytics;
		this.eventStore = StreamStore.getInstance();
		this.finished = false;
		this.state = 0;
	}
	
	/**
	 * Returns the index of the first event, from index 1 on, whose data.ver differs from
	 * current_version, or -1 when every event matches. An event whose data or ver cannot be read
	 * counts as a mismatch. For example, versions [a, a, b, a] give 2, so only the first two
	 * events go in this package.
	 */
	private static int findVersionMismatch(JSONArray arr, String current_version)
	{
		int result = -1;

		// Index 0 holds the reference version, so the scan starts at 1.
		int i = 1;
		while (i < arr.length()) 
		{
			try 
			{
				JSONObject jo = arr.getJSONObject(i);
				JSONObject data = jo.getJSONObject("data");
				String version = data.getString("ver");
				if (version.compareTo(current_version) == 0) { i++; continue; }
			}
			catch(JSONException e) 
			{
				// Falls through to the cut below, so an unreadable event ends the run of
				// same-version events.
				StorageUtils.log("[Network]: (!) CheckGameVersion: Exception catched");
			}
			
			result = i;
			break;
		}

		return result;
	}

	/**
	 * Wall-clock seconds as a decimal string; prepareMessage parses it into ts and
	 * saveRejectedMessage puts it in a file name.
	 */
	private static String timestampSeconds()
	{
		return "" + System.currentTimeMillis() / 1000;
	}
	
	/**
	 * After a send, removes the events that went out from the stored message. With a version cut
	 * between 1 and maxEventsPerPackage, the first versionCutIndex events are dropped; otherwise
	 * the first maxEventsPerPackage are. For example, 120 events with a cap of 50 leave 70. The
	 * slot is cleared when nothing remains.
	 */
	private void trimSentEvents() 
	{
		if (this.sendingId != -1) 
		{
			TrackingPayload sentMsg = this.eventStore.getAsync(this.sendingId);	
			if (sentMsg != null) 
			{
				try 
				{
					JSONObject payload = sentMsg.payload;
					JSONArray events = sentMsg.payload.getJSONArray("events");
					int eventSize = events.length();

					JSONArray newEvents;

					// This must mirror prepareMessage: it sends the first min(cut, maxEventsPerPackage)
					// events, so those are exactly the ones trimmed here.
					if (this.versionCutIndex <= 0 || 
						this.versionCutIndex > maxEventsPerPackage)
					{
						if (eventSize > maxEventsPerPackage)
						{
							newEvents = new JSONArray();
							for (int i=maxEventsPerPackage; i < eventSize; i++)
							{
								newEvents.put(events.get(i));
							}
							
							payload.remove("events");
							// keep only the events that were not sent
							sentMsg.payload.put("events", newEvents);
							this.eventStore.writeAsync(sentMsg, this.sendingId);
						}
						else 
						{
							// With no version cut and no more events than the cap, every stored
							// event was sent, so the whole slot goes.
							this.eventStore.clearAsync(this.sendingId);
						}
					}
					else 
					{
						newEvents = new JSONArray();
						for (int i=this.versionCutIndex; i < eventSize; i++) 
						{
							newEvents.put(events.get(i));
						}
						
						payload.remove("events");
						sentMsg.payload.put("events", newEvents);
						this.eventStore.writeAsync(sentMsg, this.sendingId);
					}
				}
				catch (Exception e) 
				{
					StorageUtils.logException(e);
				}
			}
			else 
			{
				this.eventStore.clearAsync(this.sendingId);
			}
			
			// Reset so that a second call, for example on a later failure path, cannot trim the
			// same package twice.
			this.sendingId = -1;
			this.versionCutIndex = -1;
		}
	}

	/**
	 * Stamps the message, adds identity fields when they are missing, and limits the events to one
	 * game version and at most maxEventsPerPackage. It then posts the message through a fresh
	 * HttpRequestThread. The events are edited in this in-memory copy only, and the stored slot
	 * keeps them all until trimSentEvents runs.
	 */
	private void prepareMessage(TrackingPayload msg, int id) 
	{
		if (msg == null) 
		{
			StorageUtils.logLine("!!!!!!!!!!! ERROR !!!!!!!! message NULL");
			return;
		}

		String timestamp = EventSenderThread.timestampSeconds();
		String localTimestamp = ""+AnalyticsSession.getLocalTimestamp();
		try 
		{
			// ts and ts_local are written on every attempt, so a retried package carries the time
			// of its latest send.
			msg.payload.put("ts", Integer.parseInt(timestamp));
			msg.payload.put("ts_local", Integer.parseInt(localTimestamp));
			this.packageUuid = msg.getUuid();
		}
		catch (JSONException e1) 
		{

		}

		// Identity fields are filled only when absent, so values already in the stored payload are
		// kept.
		if (!msg.payload.has("fed_access_token")) 
		{
			if (AnalyticsSession.hasFedAccess()) 
			{
				String token = this.analytics.getFedAccessToken();
				if (token != null && !token.equals("")) 
				{
					try 
					{
						msg.payload.put("fed_access_token", StringUtil.normalize(token));
					}
					catch (JSONException e) 
					{
					}
				}
			} 
		}

		if (!msg.payload.has("gdid")) 
		{
			String gdid  = this.analytics.getGdid();
			if (gdid != null && gdid != "") 
			{
				try 
				{
					msg.payload.put("gdid", StringUtil.normalize(gdid));
				}
				catch (JSONException e) 
				{
				}
			} 
		}

		try 
		{
			JSONArray events = msg.payload.getJSONArray("events");

			try 
			{
				JSONObject jo = events.getJSONObject(0);
				jo = jo.getJSONObject("data");
				
				String version = jo.getString("ver");

				// A cut index above 0 means events of another version follow; only the leading
				// same-version run is sent now and the rest wait for a later package.
				this.versionCutIndex = EventSenderThread.findVersionMismatch(events, version);
				if (this.versionCutIndex > 0) 
				{
					JSONArray newEvents = new JSONArray();
					for (int i=0; i < this.versionCutIndex; i++)
					{
						newEvents.put(events.get(i));
					}

					msg.payload.remove("events");
					// send only the events of the first version
					msg.payload.put("events", newEvents);
				}
			}
			catch (JSONException e)
			{
				StorageUtils.log("[Network]: (!) Exception catched when getting game version");
				StorageUtils.logException(e);
			}

			// The array is read again because the version cut may have replaced it, and the cap
			// then applies to the cut list. With a cut of 80 and a cap of 50, 50 events are sent;
			// trimSentEvents matches this by treating cuts above the cap as no cut.
			events = msg.payload.getJSONArray("events");
			if (events.length() > maxEventsPerPackage)
			{
				JSONArray newEvents = new JSONArray();
				for (int i=0; i < maxEventsPerPackage; i++) 
				{
					newEvents.put(events.get(i));
				}

				msg.payload.remove("events");
				// limit number of event to send
				msg.payload.put("events", newEvents);
			}
		}
		catch (Exception e1) 
		{
			StorageUtils.logException(e1);
		}
		
		// Set before posting so that the answer, success or failure, can be matched back to this
		// slot.
		this.sendingId = id;
		// start sending
		ResponseHandler handler = this.responseHandler;
		String content = msg.payload.toString();
        // Each package gets a new HttpRequestThread, so the startPost below launches a worker
        // instead of polling an old request.
        handler.connection = new HttpRequestThread(handler);

        // Without a URL the message stays unsent in the store, but sendingId has already been set.
        if(handler.url == null) 
        {
        	StorageUtils.log("SERVERCONFIG HAS NOT BEEN LOADED YET !!!!!");
            return;
        }
        handler.pendingData = content;
        handler.connection.startPost(handler.url, handler.pendingData);
        handler.finished = false;
	}

	/**
	 * Returns 0 for text that is not a whole integer, which onResponse treats as having no numeric
	 * code.
	 */
	private static int parseStatusCode(String statusCodeString) 
	{
		int statusCode = 0;
		try 
		{
			statusCode = Integer.parseInt(statusCodeString);
		}
		catch (Exception e) 
		{
			StorageUtils.logLine(""+e.getMessage());
		}
		return statusCode;
	}

	/**
	 * Returns the message in a store slot only when a session has started and the message has
	 * events. Empty or missing slots are cleared. With no session, nothing is read or cleared and
	 * null is returned.
	 */
	private TrackingPayload loadMessage(int id) 
	{
		TrackingPayload ret = null;

		if (this.analytics.sessionStartTime <= 0) 
		{
			StorageUtils.log("AttempToCreateMessageFromSaveFile NULLLLLLLLLLLLLLLLLL");
		}
		else 
		{

			TrackingPayload tempMsg = this.eventStore.getAsync(id);	
			if (tempMsg != null) 
			{
				if (tempMsg.getEventCount() <= 0) 
				{
					this.eventStore.clearAsync(id);
				}
				else 
				{
					StorageUtils.logDebug("MSG Created \n" + tempMsg, 1);
					ret = tempMsg;
				}
			}
			else 
			{
				this.eventStore.clearAsync(id);
			}
		}

		return ret;
	}

	/**
	 * Writes a copy of the rejected events, at most maxEventsPerPackage of them, to an external file
	 * named after the code and the time in seconds.
	 */
	private void saveRejectedMessage(int errorCode)
	{
		if (this.sendingId != -1) 
		{
			TrackingPayload erroredMsg = this.eventStore.getAsync(this.sendingId);	
			if (erroredMsg != null) 
			{
				try 
				{
					JSONArray events = erroredMsg.payload.getJSONArray("events");
					if (events.length() > maxEventsPerPackage) 
					{
						JSONArray newEvents = new JSONArray();

						for (int i=0; i < maxEventsPerPackage; i++) 
						{
							newEvents.put(events.get(i));
						}

						erroredMsg.payload.remove("events");
						// keep only the events that were sent
						erroredMsg.payload.put("events", newEvents);
					}

					// The name joins the status code and the seconds, so rejections with the same
					// code in the same second append to one file.
					StorageUtils.appendExternalFile("Refused_"+errorCode+"_"+EventSenderThread.timestampSeconds()+".bin", erroredMsg.toString());
				}
				catch (Exception e) 
				{
					StorageUtils.logException(e);
				}
			}
		}
	}

	// Workflow callback **** internal
	protected final void onResponse(String response, boolean success)
	{
		if (success) 
		{
			// reset the failCount
			this.failCount = 0;
			// Trimming relies on the sendingId and versionCutIndex that prepareMessage set for
			// this package.
			this.trimSentEvents();
			this.currentMessage = null;
			this.analytics.refreshState();
			this.state = 1;

			StorageUtils.log("Reponse: " + response + " for package UUID: " + this.packageUuid);
			this.packageUuid = ""; // Reset the uuid of this package because it is no longer needed
		}
		else 
		{
			this.failCount++;
			if (this.failCount < retryCount) 
			{
				// Nothing is trimmed, so the next pick reloads the same slot and posts the same
				// events again.
				this.state = 1;
			}
			else 
			{
				// Again reset sending on fail
				StorageUtils.logLine("SEND MESSAGE FAILD");
				this.failCount = 0;
				
				if (response != null)
				{
					int statusCode = EventSenderThread.parseStatusCode(response);
					// When the whole text is not a number, the first three characters are tried:
					// "996 Rejected" fails to parse, so "996" is parsed instead.
					if (statusCode == 0 && response != "0" && response.length() > 3) 
					{
						statusCode = EventSenderThread.parseStatusCode(response.substring(0, 3));
					}

					// A code still 0 here is reported as non-numeric and then also reaches the
					// default branch below.
					if (statusCode == 0) 
					{
						this.analytics.trackError(1407, "[Network]: (!) Received non-numeric HTTP status code! Code was: "+response, this.packageUuid);
					}

					// Codes 989, 992, 993, 996, 997 and 998 copy the rejected events to a file and
					// drop them from the store; 990, 994, 995 and 999 only report, leaving the
					// events for a later attempt; 991 blocks sending without dropping anything;
					// 992 and 993 also block sending, and 993 disables tracking too; any other
					// code blocks sending and drops the events without a copy.
					switch(statusCode) 
					{
						case 989:
							this.analytics.trackError(989, "[Network]: (!) ETS - Invalid protocol!", this.packageUuid);
							this.saveRejectedMessage(statusCode);
							this.trimSentEvents();
							break;
						case 990:
							this.analytics.trackError(990, "[Network]: (!) ETS - GGI/Version rejected by admin!", this.packageUuid);
							break;
						case 991:
							this.analytics.trackError(991, "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending!", this.packageUuid);
							this.analytics.sendingBlocked = true;
							this.analytics.trackingDisabled = false;
							break;
						case 992:
							this.analytics.trackError(992, "[Network]: (!) ETS - GGI/Version blocked by admin! Stop sending, erase from device!", this.packageUuid);
							this.saveRejectedMessage(statusCode);
							this.trimSentEvents();
							this.analytics.sendingBlocked = true;
							this.analytics.trackingDisabled = false;
							break;
						case 993:
							this.analytics.trackError(993, "[Network]: (!) ETS - GGI/Version blocked by admin! Disable tracking, stop, erase!", this.packageUuid);
							this.saveRejectedMessage(statusCode);
							this.trimSentEvents();
							this.analytics.sendingBlocked = true;
							this.analytics.trackingDisabled = true;
							break;
						case 994:
							this.analytics.trackError(994, "[Network]: (!) ETS - Server is shutting down, retrying sending", this.packageUuid);
							break;
						case 995:
							this.analytics.trackError(995, "[Network]: (!) ETS - Batch storage refused, retrying sending", this.packageUuid);
							break;
						case 996:
							this.analytics.trackError(996, "[Network]: (!) ETS - Rejected the events!", this.packageUuid);
							this.saveRejectedMessage(statusCode);
							this.trimSentEvents();
							break;
						case 997:
							this.analytics.trackError(997, "[Network]: (!) ETS - Rejected the package!", this.packageUuid);
							this.saveRejectedMessage(statusCode);
							this.trimSentEvents();
							break;
						case 998:
							this.analytics.trackError(998, "[Network]: (!) ETS - Rejected the headers!", this.packageUuid);
							this.saveRejectedMessage(statusCode);
							this.trimSentEvents();
							break;
						case 999:
							this.analytics.trackError(999, "[Network]: (!) ETS - Time has expired!", this.packageUuid);
							break;
						default:
							this.analytics.trackError(1500, "[Network]: (!) Received unknown status code! Code was: "+statusCode, this.packageUuid);

							this.analytics.sendingBlocked = true;
							this.analytics.trackingDisabled = false;

							this.trimSentEvents();

							break;
					}
				}
				
				// msg finished, go for ANOTHER ONE
				this.currentMessage = null;
				this.analytics.refreshState();
				this.state = 1;
				// The final state is 0, so run() rebuilds the ResponseHandler from the server
				// config before picking again.
				this.state = 0;
				this.analytics.refreshState();
			}
		}
	}
	
	// Workflow initialization
	public final void startThread() 
	{
		// Waits for any previous worker to leave run() before starting a new one, so only one loop
		// drives this object.
		if (this.worker != null) 
		{
			try {this.worker.join();} catch (Exception e) { }
		}
		
		this.worker = new Thread(this);
		this.worker.start();
	}
	
	/**
	 * Sets finished before joining, so the worker leaves run() at its next check after the 50 ms
	 * wait or the step it is in, and the join then returns.
	 */
	final void finishSending() 
	{
		StorageUtils.logDebug("[Network] FinishNetwork called", 1);
		
		// Signal the worker to shut down
		this.finished = true;
		this.analytics.networkActive = false;
		
		// Wait for the thread to shut down	
		if (this.worker != null) 
		{
			try 
			{
				this.worker.join();
			} catch (Exception e) { }
		}
		this.worker = null;
	}
	
	protected final String getPackageUuid()
	{
		return this.packageUuid;
	}
	
	protected final void setDelay(int seconds) 
	{
		this.delaySeconds = seconds;
		// elapsedRealtime is a monotonic clock, so changes to the wall clock do not shorten or
		// stretch the pause.
		this.delayStartTime = SystemClock.elapsedRealtime();

		StorageUtils.log("[Network]: (!) ETS has delayed sending for "+this.delaySeconds+" second(s).");
	}	
	
	@Override
	public final void run() 
	{
		while (!this.finished) 
		{
			// Give up any remaining timeslice!
			try 
			{
				// wait(50) releases the monitor and sleeps up to 50 ms, which sets the pace of the
				// loop; a notify on this object ends the wait early.
				synchronized (this) 
				{
					this.wait(50L);
				}
			} catch (Exception e) { }
			
			if(this.finished)
				break;
			
			switch (this.state) 
			{
				default:
					break;
				case 0: // init
					// A server URL of "0" counts as not configured, so the loop stays in state 0.
					if (this.analytics.configLoaded && this.analytics.serverConfigUrl.compareTo("0") != 0) 
					{
						// The handler is rebuilt every time state 0 is reached, including after a
						// package fails for good.
						this.responseHandler = new ResponseHandler(this.analytics.serverConfigUrl);
						this.responseHandler.callback = this;
						this.responseHandler.listener = this.analytics;
						this.state = 1;
					}
					break;
				case 1: // pick message
				{
					if (this.analytics.networkActive && this.analytics.isOnline()) 
					{
						int delay = this.delaySeconds;
						if (delay <= 0) 
						{
							delay = 0;
						}
						else 
						{
							long msTime = SystemClock.elapsedRealtime() - this.delayStartTime;
							// Whole seconds must exceed the delay: with 5 seconds, 5999 ms gives 5
							// and keeps waiting, while 6000 ms gives 6 and resumes.
							if (msTime / 1000 > delay) 
							{
								delay = 0;
								this.delaySeconds = 0;
							}
						}
						
						if (delay == 0) 
						{
							// Slot 1 is tried first, then slot 0, then slot 2. The plain break
							// after a send leaves the whole switch case, so at most one slot is
							// handled per pass.
							if (this.eventStore.isAsyncReady(1)) 
							{
								current_message_state:
								{
	
									this.currentMessage = this.loadMessage(1);
									// The labeled break leaves only this block, so an empty slot 1
									// falls through to slot 0.
									if (this.currentMessage == null)
										break current_message_state;
								
									this.prepareMessage(this.currentMessage, 1);
									this.analytics.refreshState();
									this.state = 2;
									break;
								}
							}
							
							if (this.eventStore.isAsyncReady(0)) 
							{
								current_message_state:
								{
	
									this.currentMessage = this.loadMessage(0);
									if (this.currentMessage == null)
										break current_message_state;

									this.prepareMessage(this.currentMessage, 0);
									this.analytics.refreshState();
									this.state = 2;
									break;
								}
							}
							
							// Slot 2 holds stored batch events; they are not posted but merged,
							// promoted or queued back, and the state stays 1.
							if (this.eventStore.isAsyncReady(2))
							{
								this.currentMessage = this.loadMessage(2);
								if (this.currentMessage != null)
								{
									try 
									{
										JSONArray batchEvent = this.currentMessage.payload.getJSONArray("events");
										if(batchEvent.length() > 0) 
										{
											boolean promoted = false; // have we promoted any events?
											for (int i=0;i<batchEvent.length();i++) 
											{
												int eventId = batchEvent.getJSONObject(i).getInt("type");
												// Each event's type keys its schema in
												// eventDefinitions, which gives batch_size and the
												// params list. A param marked batching is summed on
												// merge instead of compared.
												JSONObject eventSchema = this.analytics.eventDefinitions.getJSONObject(""+eventId);
												int batchSize = eventSchema.getInt("batch_size");
												JSONArray params = eventSchema.getJSONArray("params");
												boolean skip_count = false;
									
												int len = params.length();
												for (int p=0;p<len;p++) 
												{
													if (params.getJSONObject(p).has("batching")) 
													{
														skip_count = true;
														break;
													}
												}
											
												// Merge later events of the same id into the one at position i,
												// until batch_size is reached
												boolean again = true;
												// Each pass merges one later event of the same type
												// with equal non-batching params into event i,
												// adding count and any batching params, then removes
												// it. For example, with batch_size 3 and three
												// matching events of count 1, two passes reach count
												// 3 and the event is promoted.
												while (again) 
												{
													again = false; // by default, bail out
						
													JSONObject joterm = batchEvent.getJSONObject(i).getJSONObject("data");
													// forceBatchFlush promotes event i at once without
													// merging. A merge can push count past batch_size,
													// for example 2 + 2 = 4. When no match is found the
													// loop ends and event i stays a partial batch.
													if (!this.analytics.forceBatchFlush && joterm.getInt("count") < batchSize) 
													{
														for (int next=i+1;next<batchEvent.length();next++) 
														{ 
															if (batchEvent.getJSONObject(next).getInt("type") != eventId) 
																continue;

															JSONObject joNext = batchEvent.getJSONObject(next).getJSONObject("data");
							
															// match of the content of both batches:
															boolean match = true;
															for (int p=0;p<len;p++) 
															{
																JSONObject param = params.getJSONObject(p);
																String keyName = param.getString("p");
								
																if (!param.has("batching") && !joNext.get(keyName).equals(joterm.get(keyName))) 
																{
																	match = false;
																	break; // data not matching
																}
															}
															if (match) 
															{
																joterm.put("count",joNext.getInt("count") + joterm.getInt("count"));
																
																if (skip_count) 
																{
																	// merge all properties marked with 'batching'
																	for(int p=0;p<len;p++) 
																	{
																		JSONObject param = params.getJSONObject(p);
																		String keyName = param.getString("p");
																		if (param.has("batching")) 
																		{
																			joterm.put(keyName, joNext.getInt(keyName) + joterm.getInt(keyName));
																		}
																	}
																}
								
																batchEvent = StorageUtils.withoutIndex(batchEvent, next);
																again = true;
																break;
															}
														}
														// batch not full yet, keep it
														continue;
													}
												
													// handle skip_count
													if (skip_count) 
													{
														// With batching params, the merged count moves to
														// count_sb and count becomes 1; otherwise count_sb
														// is 1 and count keeps the total.
														joterm.put("count_sb", joterm.getInt("count"));
														joterm.put("count", 1);
													}
													else 
													{
														joterm.put("count_sb", 1);
													}

													// Full batch, turn it to 'normal' event!
													GameEvent e = new GameEvent();
													e.type = 0;
													e.id = eventId;
													// The whole stored event object, not only its data,
													// becomes the data of the new normal event, with
													// token and fresh timestamps added.
													e.data = batchEvent.getJSONObject(i);
													e.data.put("token", this.analytics.getToken() );
													
													String timestamp = "" + AnalyticsSession.getTimestamp();
													String localTimestamp = "" + AnalyticsSession.getLocalTimestamp();
													e.data.put("ts", Integer.parseInt(timestamp));
													e.data.put("ts_local", Integer.parseInt(localTimestamp));
													this.analytics.eventQueue.offer(e, false);
													
													StorageUtils.logDebug("Promoted batch event " + eventId + " to normal events:" + e.toString(), 1);
													
													// Removing index i shifts the next event into it,
													// and i-- keeps the for loop from skipping that
													// event.
													batchEvent = StorageUtils.withoutIndex(batchEvent, i);
													i--;
													promoted = true; // at least one
												}
											}
							
											// Re-append all batch event back to batches.
											for (int i=0;i<batchEvent.length();i++) 
											{
												int eventId = batchEvent.getJSONObject(i).getInt("type");
												GameEvent e = new GameEvent();
												e.type = 2;
												e.id = eventId;
												// Only on the first pass since construction are
												// leftover partial batches promoted; later passes
												// queue them back as batch events.
												if(!this.batchesPromoted) 
												{
													// These batches will be promoted to normal events
													JSONArray params = this.analytics.eventDefinitions.getJSONObject(""+eventId).getJSONArray("params");
													boolean skip_count = false;
													int len = params.length();
													for (int p=0;p<len;p++) 
													{
														JSONObject joterm = params.getJSONObject(p);
														if (joterm.has("batching")) 
														{
															skip_count = true;
															break;
														}
													}
										
													// handle skip_count and remove count
													JSONObject data = batchEvent.getJSONObject(i).getJSONObject("data");
													if (skip_count) 
													{
														data.put("count_sb", data.getInt("count"));
														data.put("count", 1);
													}
													else 
													{
														data.put("count_sb", 1);
													}
													
													// prepare event for push
													e.type = 0;
													e.data = batchEvent.getJSONObject(i);
													e.data.put("token", this.analytics.getToken());
													String timestamp = "" + AnalyticsSession.getTimestamp();
													String localTimestamp = "" + AnalyticsSession.getLocalTimestamp();
													e.data.put("ts", Integer.parseInt(timestamp));
													e.data.put("ts_local", Integer.parseInt(localTimestamp));
													
													this.analytics.eventQueue.offer(e, false);		// do not force onto the queue
													
													promoted = true;
													StorageUtils.logDebug("Promoted [first time] batch event " + eventId + " to normal events:" + e.toString(), 1);
												}
												else 
												{
													e.data = batchEvent.getJSONObject(i);
													this.analytics.eventQueue.offer(e, true);	// force back onto the queue
													StorageUtils.logDebug("Appended back batch event " + eventId + ":" + e.toString(), 1);
												}
											}
											
											this.batchesPromoted = true; // all disk batches are now promoted to memory events!
								
											// events were promoted, queue a push
											if (promoted) 
											{
												GameEvent pushEvent = new GameEvent(0, 3);
												this.analytics.eventQueue.offer(pushEvent, false);
											}
										}
									}
									catch (Exception jsonException) 
									{
										StorageUtils.logException(jsonException);
									}
									// The slot is cleared on every path where a message was
									// loaded, including after an exception part way through.
									this.eventStore.clearAsync(2);
									this.analytics.refreshState();
								}
							}
						}
					}
					break;
				}
				case 2: // sending
					// checkResponse is polled on every pass while a post is in flight.
					if (this.responseHandler != null)
						this.responseHandler.checkResponse();
					break;
			}
		}
	}
}
