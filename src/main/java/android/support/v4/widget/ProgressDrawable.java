/*
 * Subclass of MaterialProgressDrawable that only passes its constructor arguments through and adds
 * two constants, LARGE and DEFAULT.
 */
package android.support.v4.widget;

import android.content.Context;
import android.view.View;

public class ProgressDrawable extends MaterialProgressDrawable
{
	public static final int LARGE = 0;
	public static final int DEFAULT = 1;
	public ProgressDrawable(Context context, View parent)
	{
		super(context, parent);
	}
	
}
