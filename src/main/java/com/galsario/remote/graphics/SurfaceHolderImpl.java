/*
 * Wraps a Surface supplied from outside as a SurfaceHolder with at most one callback.
 * attachSurface and detachSurface stand in for the system's create and destroy events, firing the
 * callback's surfaceCreated and surfaceDestroyed. Attach and detach must alternate, starting with
 * attach, or they throw IllegalStateException. Drawing, sizing and format methods throw
 * UnsupportedOperationException.
 */
package com.galsario.remote.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * This class provides a way to imitate a SurfaceHolder.
 */
public class SurfaceHolderImpl implements SurfaceHolder
{
	private Surface surface;
	private Callback callback;

	/**
	 * Attach a Surface instance.
	 * @param surface the Surface instance
	 */
	public synchronized void attachSurface(Surface surface)
	{
		if (this.surface != null)
		{
			throw new IllegalStateException();
		}
		this.surface = surface;

		// With no callback registered the surface is stored silently; a later addCallback does not
		// replay surfaceCreated.
		if (callback != null)
		{
			callback.surfaceCreated(this);
		}
	}

	/**
	 * Detach the Surface instance.
	 */
	public synchronized void detachSurface()
	{
		if (surface == null)
		{
			throw new IllegalStateException();
		}

		// The callback runs before the field is cleared so it can still read getSurface while
		// releasing.
		if (callback != null)
		{
			callback.surfaceDestroyed(this);
		}
		surface = null;
	}

	/**
	 * Add the callback instance. Only one callback is supported.
	 * @param callback the callback instance
	 */
	@Override
	public synchronized void addCallback(Callback callback)
	{
		// A second addCallback throws, even with the same instance.
		if (this.callback != null)
		{
			throw new UnsupportedOperationException();
		}
		this.callback = callback;
	}

	@Override
	public synchronized void removeCallback(Callback callback)
	{
		// Only the registered instance can be removed; passing any other instance throws.
		if (this.callback != callback)
		{
			throw new IllegalArgumentException();
		}
		this.callback = null;
	}

	@Override
	public Surface getSurface()
	{
		return surface;
	}

	@Override
	public Rect getSurfaceFrame()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Canvas lockCanvas()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Canvas lockCanvas(Rect dirty)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCreating()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	@Deprecated
	public void setType(int type)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setFixedSize(int width, int height)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setSizeFromLayout()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setFormat(int format)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setKeepScreenOn(boolean screenOn)
	{
		throw new UnsupportedOperationException();
	}
}
