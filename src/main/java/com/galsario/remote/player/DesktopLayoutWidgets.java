/*
 * A RelativeLayout whose default child params fill the parent, with saveState and restoreState
 * hooks that store nothing.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class DesktopLayoutWidgets extends RelativeLayout
{
	public DesktopLayoutWidgets(Context context)
	{
		super(context);
	}
	
	public RelativeLayout.LayoutParams getDefaultLayoutParams()
	{
		return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	public void saveState(Bundle s)
	{
	}
	public void restoreState(Bundle s)
	{
	}
}
