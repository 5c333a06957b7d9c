/*
 * Drains GameScaler's queue of focus changes on a background thread. A gain resumes the engine and
 * starts rendering; a loss stops rendering and pauses the engine. The thread exits once the queue
 * is empty, so that setFocus can start a new one.
 */
package app.view;

import java.util.ArrayList;

import app.core.AppSettings;

final class EventLoop implements Runnable {

	private GameScaler surface;

	EventLoop(GameScaler surface) {
		this.surface = surface;
	}

	@Override
	public final void run() {
		while (true) {
			int count;
			boolean focusGained;
			synchronized (surface.pendingEvents) {
				count = surface.pendingEvents.size();
				if (count == 0) {
					surface.eventThreadRunning = false;
					break;
				}
				focusGained = ((Boolean) surface.pendingEvents.get(0)).booleanValue();
			}
			if (focusGained) {
				// While the settings lock is held, the gain event stays at the head of the queue
				// and is retried every 300 ms.
				if (AppSettings.isLocked()) {
					try {
						Thread.sleep(300);
					} catch (Exception e) {
					}
					continue;
				}
				AppSettings.engine.resume();

				surface.onStart();
				surface.postInvalidate();
				surface.drawState = 1;

				synchronized (surface.pendingEvents) {
					surface.pendingEvents.remove(0);

					// If the newest queued event matches the one just applied, the whole queue is
					// cleared. For example, [true, false, true] handles true, leaves [false,
					// true], and then drops both as a net no-op.
					if (surface.pendingEvents.size() > 0) {
						if (((Boolean) surface.pendingEvents.get(surface.pendingEvents.size() - 1)).booleanValue() == focusGained)
							surface.pendingEvents.clear();
					}
				}
			} else {
				surface.onStop();
				AppSettings.engine.pause();

				surface.drawState = 0;
				synchronized (surface.pendingEvents) {
					surface.pendingEvents.remove(0);

					if (surface.pendingEvents.size() > 0) {
						if (((Boolean) surface.pendingEvents.get(surface.pendingEvents.size() - 1)).booleanValue() == focusGained)
							surface.pendingEvents.clear();
					}
				}
			}
		}
	}
}
