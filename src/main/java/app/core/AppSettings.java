package app.core;

import android.app.KeyguardManager;
import android.content.Context;

import com.solsatra.android.GAND.GloftFIEF.crm.DisplayBridge;
import com.solsatra.android.wrapper.WrapperState;

/**
 * Runtime state of the hosted game: its engine, and whether the host activity is paused.
 */
public final class AppSettings {
	/**
	 * True while the host activity is paused; the canvas draws nothing then.
	 */
	public static boolean paused = false;

	public static DisplayBridge engine;

	/**
	 * True while the keyguard covers the screen, so the game is not resumed under it.
	 */
	public static boolean isLocked() {
		// With no context yet, the screen counts as unlocked.
		Context context = WrapperState.getContext();
		if (context == null)
			return false;
		KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A missing keyguard service also counts as unlocked.
		return keyguard != null && keyguard.inKeyguardRestrictedInputMode();
	}
}
