package app.view;

import android.view.MotionEvent;

interface TouchEventHandler {
	boolean onTouchEvent(MotionEvent event);
}
