package engine.core.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that the billing shows its confirmations and progress in.
 */
public class LoadingDialog extends Dialog
{
	/**
	 * A plain Dialog; callers give it its content and show it.
	 */
	public LoadingDialog(Context context)
	{
		super(context);
	}
}
