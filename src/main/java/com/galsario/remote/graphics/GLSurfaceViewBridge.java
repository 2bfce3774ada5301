package com.galsario.remote.graphics;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.galsario.remote.graphics.egl.IRenderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own context factory and GL renderer, forwarding to an IRenderer and tracking whether
 * renderers and context are set up or released.
 */
public class GLSurfaceViewBridge extends GLSurfaceView implements
		GLSurfaceView.EGLContextFactory, GLSurfaceView.Renderer
{
	private IRenderer renderer;
	private boolean contextInitialized = false;
	/**
	 * Starts true, so the first initContext() skips the release step.
	 */
	private boolean contextReleased = true;
	private final GLEventRunnable releaseTask = new GLEventRunnable()
	{
		@Override
		protected void execute()
		{
			finishRendering();
		}
	};
	private final GLEventRunnable destroyTask = new GLEventRunnable()
	{
		@Override
		protected void execute()
		{
			releaseContext();
		}
	};
	private int eglContextVersion = 0;

	public GLSurfaceViewBridge(Context context)
	{
		super(context);
		setEGLContextFactory(this);
	}

	/**
	 * Sets the {@link IRenderer}, which has its own context initialization; this view
	 * acts as the GLSurfaceView renderer and forwards to it.
	 */
	public void setRenderer(IRenderer renderer)
	{
		this.renderer = renderer;
		// Registers this view, not the IRenderer, as the GLSurfaceView renderer.
		super.setRenderer(this);
	}

	@Override
	@Deprecated
	public void setRenderer(Renderer renderer)
	{
		// Plain Renderers are rejected; only the IRenderer overload may be used.
		throw new UnsupportedOperationException();
	}

	private void initContext(GL gl)
	{
		if (!contextInitialized)
		{
			// Clears any earlier context state first; later calls to initContext do nothing until
			// a release resets the flag.
			releaseContext();
			contextInitialized = true;
			contextReleased = false;
			renderer.onContextCreated(EGLContext.getEGL(), gl);
		}
	}

	/**
	 * Release the renderers. This method has no effect if they are not initialized or
	 * no context is current.
	 */
	final void finishRendering()
	{
		if (contextInitialized)
		{
			EGL10 egl = (EGL10) EGLContext.getEGL();
			// Renderers are released only while a context is current on this thread.
			if (egl.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT)
			{
				renderer.releaseRenderers();
				contextInitialized = false;
			}
		}
	}

	/**
	 * Release the underlying context. This method has no effect if the underlying context is
	 * already released.
	 */
	final void releaseContext()
	{
		if (!contextReleased)
		{
			finishRendering();
			renderer.onContextReleased();
			contextInitialized = false;
			contextReleased = true;
		}
	}

	/**
	 * Releases the renderers on the GL thread and waits for it before pausing.
	 */
	@Override
	public void onPause()
	{
		// Release runs on the GL thread and must finish before super.onPause() stops that thread.
		releaseTask.post();
		releaseTask.await();
		super.onPause();
	}

	/**
	 * Wait for release of the underlying context. Note this statement blocks the current thread
	 * until the resource is released.
	 */
	public void waitForRelease()
	{
		destroyTask.post();
		destroyTask.await();
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		initContext(gl);
		renderer.drawFrame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		initContext(gl);
		renderer.onSizeChanged(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		initContext(gl);
	}

	@Override
	public void setEGLContextClientVersion(int version)
	{
		// Kept here for createContext() instead of being passed to GLSurfaceView.
		eglContextVersion = version;
	}

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
	{
		// 0x3098 is EGL_CONTEXT_CLIENT_VERSION
		int[] attrib_list =
				{ 0x3098, eglContextVersion, EGL10.EGL_NONE };

		// A version of 0 passes no attribute list.
		return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
				eglContextVersion == 0 ? null : attrib_list);
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display,
			EGLContext context)
	{
		egl.eglDestroyContext(display, context);
		// The renderer is told of the release after the EGL context is destroyed.
		releaseContext();
	}

	/**
	 * One-shot GL-thread task: post() queues it and await() blocks until run() has finished
	 * execute().
	 */
	public abstract class GLEventRunnable implements Runnable
	{
		private boolean done = false;

		@Override
		public void run()
		{
			execute();
			synchronized (GLEventRunnable.this)
			{
				done = true;
				GLEventRunnable.this.notify();
			}
		}

		public void post()
		{
			// Reset before queueing, so await() waits for this run and not an earlier one.
			done = false;
			queueEvent(GLEventRunnable.this);
		}

		public synchronized void await()
		{
			// Loops to recheck done after each wakeup; interrupts are ignored and the wait
			// resumes.
			while (!done)
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
					// Should not interrupt
				}
			}
		}

		protected abstract void execute();
	}
}
