/*
 * Maps key events to GameScaler's key hooks on platforms below API 5. Menu and back are reported
 * as menuKeyCode and backKeyCode and consumed. Other keys are forwarded unchanged when
 * passThroughKeys is set, but false is returned so the platform also handles them. The first down
 * calls onKeyDown, held-key repeats call onKeyRepeat, and up calls onKeyUp; other actions are
 * ignored.
 */
package app.view;

import android.view.KeyEvent;

final class LegacyKeyHandler implements KeyEventHandler {

	private GameScaler surface;

	LegacyKeyHandler(GameScaler surface) {
		this.surface = surface;
	}

	@Override
	public final boolean onKeyEvent(KeyEvent keyEvent) {
		boolean handled = true;
		int keyCode = keyEvent.getKeyCode();

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			int action = keyEvent.getAction();
			if (action == KeyEvent.ACTION_DOWN) {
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
			// Set whether or not the key was forwarded to the game.
			handled = false;
		}

		return handled;
	}
}
