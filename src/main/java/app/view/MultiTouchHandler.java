package app.view;

import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Multi-touch for Eclair up to before Froyo: each pointer's event is reported after selecting that
 * pointer through the canvas's Pointer_SetCurrentPointer.
 */
class MultiTouchHandler implements TouchEventHandler {

	private GameScaler surface;
	private Method setCurrentPointer;

	MultiTouchHandler(GameScaler surface, Method setCurrentPointer) {
		this.surface = surface;
		this.setCurrentPointer = setCurrentPointer;
	}

	int actionCode(MotionEvent motionEvent) {
		return motionEvent.getAction() & MotionEvent.ACTION_MASK;
	}

	int actionIndex(MotionEvent motionEvent) {
		// The pointer index sits in bits 8 to 15. For example, action 0x0105 is POINTER_DOWN (5)
		// for index 1.
		return (motionEvent.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		int action = actionCode(motionEvent);
		// A move carries every pointer; the other actions concern one.
		if (action == MotionEvent.ACTION_MOVE) {
			// Each pointer of a move is selected and reported in turn.
			for (int i = 0; i < motionEvent.getPointerCount(); i++)
				dispatch(motionEvent, i, action);
		} else {
			dispatch(motionEvent, actionIndex(motionEvent), action);
		}
		// Always consumed, so the view keeps getting the rest of the gesture.
		return true;
	}

	private void dispatch(MotionEvent motionEvent, int index, int action) {
		try {
			// If the pointer cannot be selected, this pointer's event is dropped, since its
			// position would go to the wrong pointer.
			setCurrentPointer.invoke(surface, motionEvent.getPointerId(index));
		} catch (Exception e) {
			return;
		}
		// Screen to game coordinates: divide by the scale, then subtract the offset. For example,
		// x 100 with scale 2 and offset 10 gives 40, truncated toward zero.
		int x = (int) (motionEvent.getX(index) / GameScaler.scaleX - GameScaler.offsetX);
		int y = (int) (motionEvent.getY(index) / GameScaler.scaleY - GameScaler.offsetY);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			surface.onTouchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			surface.onTouchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		// A cancel counts as a lift, so no pointer is left held down.
		case MotionEvent.ACTION_CANCEL:
			surface.onTouchUp(x, y);
			break;
		// Other actions are ignored, although the pointer has already been selected.
		default:
			break;
		}
	}
}
