package app.handle;

import app.core.io.Sprite;

public class ValueHolder implements Sprite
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
