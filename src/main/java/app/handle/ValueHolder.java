/*
 * Wraps a string as a resource handle whose close does nothing.
 */
package app.handle;

import app.net.ResourceHandle;

public class ValueHolder implements ResourceHandle
{
	String value = "";
	public ValueHolder(String val)
	{
		value = val;
	}
    @Override
    public void close()
    {
    }
}
