/*
 * A GLSurfaceView that draws the remote desktop through a VideoRenderGL2, asking for an OpenGL ES
 * 2 context and drawing only when a render is requested. Frames come from three places. A poller
 * thread loops on renderer.poll and either requests a render or queues drawRunnable on the GL
 * thread. The GL callbacks schedule a fallback render one second after each frame or size change.
 * drawRunnable asks for another render whenever draw returns true. surfaceCreated starts the
 * renderer and poller before GL setup, and surfaceDestroyed stops both.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.galsario.remote.SessionContext;
import com.galsario.remote.player.support.VideoRenderGL2;
import com.galsario.remote.utils.ThreadHelper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopGLView extends GLSurfaceView implements IDesktopRenderer
{
	private static final Logger log = LoggerFactory.getLogger("ST-View");

	private final VideoRenderGL2 renderer;
	private Callback callback;
	private ViewGroup targetView;
	/**
	 * Passed to renderer.draw to say which path is drawing.
	 */
	public static final int DRAW_SURFACE_CREATED = 1;
	public static final int DRAW_SURFACE_CHANGED = 2;
	public static final int DRAW_RUNNABLE = 3;
	public static final int DRAW_FRAME = 4;

	/**
	 * Bit flags in the value poll returns. When both are set, only the render request is acted on.
	 */
	public static final int POLL_RENDER = 1;
	public static final int POLL_QUEUE_EVENT = 2;
	private RenderPollerThread pollerThread;
	final Runnable drawRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (renderer.draw(DRAW_RUNNABLE))
			{
				requestRender();
			}
		}
	};
	
	class GlRenderer implements Renderer, Runnable
	{
		/**
		 * Guarded by the synchronized methods so that at most one delayed render is queued at a
		 * time.
		 */
		boolean renderPending;
		private synchronized void scheduleRender()
		{
			if (!renderPending)
			{
				renderPending = true;
				// View.postDelayed runs this on the UI thread after 1000 ms, so a frame still
				// happens with no poller events.
				postDelayed(this, 1000);
			}
		};
		
		public synchronized void run()
		{
			// run is only posted by scheduleRender after it sets the flag, so a false flag means
			// that rule was broken.
			if (!renderPending)
				throw new IllegalStateException();
			requestRender();
			renderPending = false;
		}
		
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			renderer.draw(DRAW_SURFACE_CREATED);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			renderer.setSurfaceSize(width, height);
			scheduleRender();
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			renderer.draw(DRAW_FRAME);
			scheduleRender();
		}
	}

	class RenderPollerThread extends ThreadHelper
	{
		public void run()
		{
			log.debug("DesktopGLView::VideoRenderGL2Poller::run+");
			while (!isInterrupted())
			{
				int evt = renderer.poll();
				// A negative poll result ends the loop, as does an interrupt from
				// surfaceDestroyed.
				if (evt < 0)
					break;
				if ((evt & POLL_RENDER) > 0)
					requestRender();
				else if ((evt & POLL_QUEUE_EVENT) > 0)
					queueEvent(drawRunnable);
			}
			log.debug("DesktopGLView::VideoRenderGL2Poller::run-");
		}
	}
	
	private static class EglContextFactory implements
		GLSurfaceView.EGLContextFactory
	{
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		public EGLContext createContext(EGL10 egl, EGLDisplay display,
			EGLConfig eglConfig)
		{
			// EGL attribute lists are key/value pairs ended by EGL_NONE, and this one asks for
			// client version 2.
			int[] attrib_list =
			{ EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			return egl.eglCreateContext(display, eglConfig,
				EGL10.EGL_NO_CONTEXT, attrib_list);
		}

		public void destroyContext(EGL10 egl, EGLDisplay display,
			EGLContext context)
		{
			egl.eglDestroyContext(display, context);
		}
	}
	
	public DesktopGLView(Context context, SessionContext sessionContext)
	{
		super(context);
		renderer = new VideoRenderGL2(sessionContext);
		setEGLContextFactory(new EglContextFactory());
		setEGLConfigChooser(new Rgb565ConfigChooser(5, 6, 5, 0, 0, 0));
		setRenderer(new GlRenderer());
		// With this mode nothing draws until requestRender or queueEvent, so the poller and
		// scheduleRender drive every frame.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		log.debug("DesktopGLView::surfaceDestroyed+");
		super.surfaceDestroyed(holder);
		// pollerThread is set in surfaceCreated, which must have run first or this throws
		// NullPointerException.
		renderer.stop();
		pollerThread.interrupt();
		log.debug("DesktopGLView::surfaceDestroyed-");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		log.debug("DesktopGLView::surfaceCreated+");
		// The renderer and poller are running before super.surfaceCreated hands the surface to the
		// GL thread.
		renderer.start();
		pollerThread = new RenderPollerThread();
		pollerThread.start();
		super.surfaceCreated(holder);
		log.debug("DesktopGLView::surfaceCreated-");
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
		int height)
	{
		super.surfaceChanged(holder, format, width, height);
		// setCallback must have been called before the first surface change, or this throws
		// NullPointerException.
		callback.onViewportChanged(width, height);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Only the renderer stops here, and the poller thread keeps running until the surface is
		// destroyed.
		renderer.stop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		renderer.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean pause()
	{
		onPause();
		return true;
	}

	@Override
	public boolean resume()
	{
		onResume();
		return true;
	}

	@Override
	public void setZoom(float zoom, float tx, float ty)
	{
		renderer.zoom(zoom, tx, ty);
	}

	@Override
	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}

	@Override
	public void setTargetView(ViewGroup targetView, ViewGroup.LayoutParams params)
	{
		// Leaves the old parent first, then joins the new one at index 0 so it sits beneath the
		// parent's other children. A null target only detaches.
		if (this.targetView != null)
			this.targetView.removeView(this);
		this.targetView = targetView;
		if (this.targetView != null)
			this.targetView.addView(this, 0, params);
	}

	@Override
	public void detachFromTarget(ViewGroup parent)
	{
		// Removes the view from the group last given to setTargetView, and the stored field stays
		// set.
		if (targetView != null)
			targetView.removeView(this);
	}
}
