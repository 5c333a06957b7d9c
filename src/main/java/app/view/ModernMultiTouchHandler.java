package app.view;

import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Multi-touch for Froyo and later, which reads the action and its pointer with the masked calls.
 */
final class ModernMultiTouchHandler extends MultiTouchHandler {

	ModernMultiTouchHandler(GameScaler surface, Method setCurrentPointer) {
		super(surface, setCurrentPointer);
	}

	@Override
	int actionCode(MotionEvent motionEvent) {
		// Same values that the base class gets with ACTION_MASK and the pointer shift, read
		// through the API 8 calls.
		return motionEvent.getActionMasked();
	}

	@Override
	int actionIndex(MotionEvent motionEvent) {
		return motionEvent.getActionIndex();
	}
}
