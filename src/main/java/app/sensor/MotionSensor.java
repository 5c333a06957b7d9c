package app.sensor;

import android.content.Context;
import app.net.ResourceHandle;
import com.solsatra.android.wrapper.WrapperState;

public final class MotionSensor implements ResourceHandle {
  public static ResourceHandle instance;
  
  /**
   * Requires the WrapperState context to be set before construction; otherwise the constructor
   * throws a RuntimeException.
   */
  public MotionSensor() {
    if(WrapperState.getContext() == null)
      throw new RuntimeException("Utils.context is null, can't init motion sensor");
    // The sensor service is only looked up; the result is not kept.
    WrapperState.getContext().getSystemService(Context.SENSOR_SERVICE);
  }

	@Override
	public final void close() 
	{
	}

}
