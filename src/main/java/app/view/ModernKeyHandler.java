/*
 * Applies the same mapping as LegacyKeyHandler on API 5 and later. Holding back produces
 * onKeyDown(backKeyCode), then onKeyRepeat for each repeat, then onKeyUp(backKeyCode); keys other
 * than menu and back return false.
 */
package app.view;

import android.view.KeyEvent;

final class ModernKeyHandler implements KeyEventHandler {

	private GameScaler surface;

	ModernKeyHandler(GameScaler surface) {
		this.surface = surface;
	}

	@Override
	public final boolean onKeyEvent(KeyEvent keyEvent) {
		boolean handled = true;
		int keyCode = keyEvent.getKeyCode();

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			int action = keyEvent.getAction();
			if (action == KeyEvent.ACTION_DOWN) {
				// Only menu presses are tracked, so the platform follows that key through to its
				// release, including a long press; back and other keys are not tracked.
				keyEvent.startTracking();
				if (keyEvent.getRepeatCount() == 0)
					surface.onKeyDown(GameScaler.menuKeyCode);
				else
					surface.onKeyRepeat();
			} else if (action == KeyEvent.ACTION_UP) {
				surface.onKeyUp(GameScaler.menuKeyCode);
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			int action = keyEvent.getAction();

			if (action == KeyEvent.ACTION_DOWN) {
				if (keyEvent.getRepeatCount() == 0)
					surface.onKeyDown(GameScaler.backKeyCode);
				else
					surface.onKeyRepeat();
			} else if (action == KeyEvent.ACTION_UP) {
				surface.onKeyUp(GameScaler.backKeyCode);
			}
		} else {
			if (GameScaler.passThroughKeys) {
				int action = keyEvent.getAction();
				if (action == KeyEvent.ACTION_DOWN) {
					if (keyEvent.getRepeatCount() == 0)
						surface.onKeyDown(keyCode);
					else
						surface.onKeyRepeat();
				} else if (action == KeyEvent.ACTION_UP) {
					surface.onKeyUp(keyCode);
				}
			}
			// Returning false lets the platform act on keys the game does not consume.
			handled = false;
		}

		return handled;
	}
}
