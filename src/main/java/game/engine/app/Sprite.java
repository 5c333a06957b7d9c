package game.engine.app;

import android.app.Activity;

/**
 * The launcher activity's base: Start runs as a plain Android activity.
 */
public class Sprite extends Activity
{
}
