/*
 * Hosts a SurfaceView and ties a RenderThread's lifetime to that view's surface. surfaceCreated
 * starts the VideoRenderCanvas and a new thread sized from the session's video dimensions, and
 * surfaceDestroyed stops and joins that thread. Zoom changes and the callback are passed to
 * whichever thread is alive, and the callback also gets the viewport size whenever the surface
 * changes.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.galsario.remote.SessionContext;
import com.galsario.remote.player.support.VideoRenderCanvas;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurfaceViewRenderer implements SurfaceHolder.Callback, IDesktopRenderer {
    private static final Logger logger;

    private final SurfaceView surfaceView;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed.
     */
    private RenderThread renderThread;
    /**
     * Kept here so that a thread created by a later surfaceCreated still receives a callback that
     * was set earlier.
     */
    private IDesktopRenderer.Callback callback;
    private ViewGroup targetView;
    private final SessionContext sessionContext;
    private final VideoRenderCanvas videoRender;

    static {
        logger = LoggerFactory.getLogger("ST-View");
    }

    public SurfaceViewRenderer(Context app, SessionContext sessionContext) {
        super();

        surfaceView = new SurfaceView(app);
        surfaceView.getHolder().addCallback(this);

        this.sessionContext = sessionContext;
        this.videoRender = new VideoRenderCanvas(sessionContext);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        logger.debug("DesktopView::surfaceCreated");

        videoRender.start();

        this.renderThread = new RenderThread(
                surfaceView.getHolder(),
                sessionContext.getVideoWidth(),
                sessionContext.getVideoHeight(),
                videoRender);
        if (this.callback != null) {
            this.renderThread.setCallback(this.callback);
        }
        this.renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        logger.debug("DesktopView::surfaceChanged format:" + format + " width:" + width + " height:" + height);

        if (callback != null) {
            callback.onViewportChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        logger.debug("DesktopView::surfaceDestroyed");

        // Blocks until the render thread has exited, so that thread no longer draws on the surface
        // once this callback returns.
        renderThread.stopRendering();
        renderThread = null;
    }

    public void onLayoutChanged(int left, int top, int right, int bottom) {
    }

    /**
     * Pausing and resuming do nothing here and always report success.
     */
    @Override
    public boolean pause() {
        return true;
    }

    @Override
    public boolean resume() {
        return true;
    }

    @Override
    public void setZoom(float offsetX, float offsetY, float scale) {
        // The field is read once into a local because surfaceDestroyed may clear it between the
        // null check and the call. The redraw then happens on the calling thread.
        RenderThread thread = renderThread;
        if (thread != null) {
            thread.updateZoom(offsetX, offsetY, scale);
        }
    }

    @Override
    public void setCallback(IDesktopRenderer.Callback callback) {
        this.callback = callback;

        if (renderThread != null) {
            renderThread.setCallback(callback);
        }
    }

    /**
     * Moves the surface view from any previous parent into the new one at index 0, placing it
     * beneath the target's other children; a null target only detaches it.
     */
    @Override
    public void setTargetView(ViewGroup target, ViewGroup.LayoutParams layoutParams) {
        if (targetView != null) {
            targetView.removeView(surfaceView);
        }

        this.targetView = target;

        if (targetView != null) {
            targetView.addView(surfaceView, 0, layoutParams);
        }
    }

    @Override
    public void detachFromTarget(ViewGroup target) {
        if (targetView != null) {
            targetView.removeView(surfaceView);
        }
    }

}
