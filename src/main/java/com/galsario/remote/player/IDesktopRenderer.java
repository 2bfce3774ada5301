/*
 * Contract for a desktop view: pause/resume, zoom, viewport and offset reports via Callback, and
 * attaching to a parent ViewGroup.
 */
package com.galsario.remote.player;

import android.view.ViewGroup;

public interface IDesktopRenderer
{
	interface Callback
	{
		void onViewportChanged(int width, int height);
		
		void onOffsetChanged(int offX, int offY);
	}

	boolean pause();

	boolean resume();
	
	void setZoom(float zoom, float tx, float ty);
	
	void setCallback(Callback callback);
	
	void setTargetView(ViewGroup targetView, ViewGroup.LayoutParams params);
	
	void detachFromTarget(ViewGroup targetView);
}
