package app.view;

import android.view.KeyEvent;

/**
 * Key input path of a view. The result says whether the event was consumed.
 */
interface KeyEventHandler {
	boolean onKeyEvent(KeyEvent event);
}
