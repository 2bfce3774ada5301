package com.galsario.remote.graphics;

import android.view.SurfaceHolder;

import com.galsario.remote.graphics.egl.ThreadedRenderLoop;

/**
 * Forwards Surface callbacks to a render loop that can be attached and detached.
 */
public class EglSurfaceCallback implements SurfaceHolder.Callback
{
	private ThreadedRenderLoop renderer;
	private boolean surfaceReady;

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder)
	{
		if (renderer != null)
		{
			renderer.attachSurface(holder);
			// Set only while a loop is attached, so surface events from before attachRenderer()
			// are ignored.
			surfaceReady = true;
		}
	}

	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (renderer != null && surfaceReady)
		{
			// A size or format change releases the loop and attaches the same holder again.
			renderer.releaseAndWait();
			renderer.attachSurface(holder);
		}
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder)
	{
		if (renderer != null && surfaceReady)
		{
			renderer.releaseAndWait();
			surfaceReady = false;
		}
	}

	public synchronized void attachRenderer(ThreadedRenderLoop loop)
	{
		this.renderer = loop;
		// A new loop starts not ready and waits for the next surfaceCreated.
		this.surfaceReady = false;
	}

	/**
	 * Releases the renderer if its surface is ready, then detaches it.
	 */
	public synchronized void detachRenderer()
	{
		if (surfaceReady)
		{
			// surfaceReady implies renderer is non-null here.
			renderer.releaseAndWait();
			surfaceReady = false;
		}
		renderer = null;
	}
}
