/*
 * Shows the remote desktop in a TextureView, hands the view's surface to one of two decoders and
 * applies zoom as a view transform instead of redrawing. The constructor picks
 * VideoRenderMediaCodec when listenPort is 4 and VideoRenderNative otherwise. The texture listener
 * methods wrap the SurfaceTexture in a Surface and pass create, resize and destroy events to that
 * decoder. setZoom and desktop size changes store state and post applyTransform to the view's
 * thread, which turns the video size, scale and view size into a matrix.
 */
package com.galsario.remote.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.galsario.remote.SessionContext;
import com.galsario.remote.player.support.VideoRenderBase;
import com.galsario.remote.player.support.VideoRenderMediaCodec;
import com.galsario.remote.player.support.VideoRenderNative;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(14)
public class TextureViewRenderer implements TextureView.SurfaceTextureListener, IDesktopRenderer {
    private static final Logger logger;

    private final TextureView textureView;
    private VideoRenderBase renderer;
    private Surface surface;
    /**
     * Video size in pixels used by applyTransform. It starts from the session values and is
     * updated by onDesktopSizeChanged and ForwardingCallback.
     */
    private int videoWidth;
    private int videoHeight;
    private float offsetX;
    private float offsetY;
    private float scale;
    private IDesktopRenderer.Callback callback;
    private ViewGroup targetView;

    static {
        logger = LoggerFactory.getLogger("ST-View");
    }

    public TextureViewRenderer(Context context, final SessionContext sessionContext, final int listenPort, final Handler msgHandler) {

        super();

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);

        if (listenPort == 4) {
            renderer = new VideoRenderMediaCodec(sessionContext);
            // The error description is dropped; the handler receives only empty message 202.
            if (msgHandler != null) {
                ((VideoRenderMediaCodec) renderer).setErrorListener(new VideoRenderMediaCodec.OnMediaCodecErrorListener() {

                    @Override
                    public void onMediaCodecError(String description) {
                        msgHandler.sendEmptyMessage(202);
                    }

                });
            }
        }
        else {
            renderer = new VideoRenderNative(sessionContext);
        }

        videoWidth = sessionContext.getVideoWidth();
        videoHeight = sessionContext.getVideoHeight();
        scale = 1.0f;
    }

    @Override
    public boolean pause() {
        logger.trace("");

        return true;
    }

    @Override
    public boolean resume() {
        logger.trace("");

        return true;
    }

    @Override
    public void setZoom(float offsetX, float offsetY, float scale) {
        logger.trace("left:{}, top:{}, scale:{}", offsetX, offsetY, scale);

        // Stored here and read later by applyTransform when the posted runnable runs.
        synchronized (this) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.scale = scale;
        }

        textureView.post(new Runnable() {

            @Override
            public void run() {
                applyTransform();
            }

        });
    }

    @Override
    public void setCallback(IDesktopRenderer.Callback callback) {
        this.callback = callback;

        // Only the MediaCodec decoder is given the callback, wrapped so that its size reports also
        // update videoWidth and videoHeight; the native decoder is not given it.
        if (renderer instanceof VideoRenderMediaCodec) {
            ((VideoRenderMediaCodec) renderer).setCallback(new ForwardingCallback(callback));
        }
    }

    @Override
    public void setTargetView(ViewGroup target, ViewGroup.LayoutParams layoutParams) {
        if (targetView != null) {
            targetView.removeView(textureView);
        }

        targetView = target;

        if (targetView != null) {
            targetView.addView(textureView, 0, layoutParams);
        }
    }

    @Override
    public void detachFromTarget(ViewGroup target) {
        if (targetView != null) {
            targetView.removeView(textureView);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface0, int width, int height) {
        logger.trace("width:{}, height:{}", width, height);

        // A single Surface wrapper is created when the texture becomes available and is reused for
        // the resize and destroy calls.
        surface = new Surface(surface0);

        if (callback != null) {
            callback.onViewportChanged(width, height);
        }

        renderer.surfaceCreated(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface0, int width, int height) {
        logger.trace("");

        if (callback != null) {
            callback.onViewportChanged(width, height);
        }

        // Format is passed as 0 on every resize.
        renderer.surfaceChanged(surface, 0, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface0) {
        logger.trace("");

        renderer.surfaceDestroyed(surface);

        surface = null;

        // Returning true lets the TextureView release the SurfaceTexture after the decoder has
        // dropped its Surface.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface0) {
    }

    /**
     * Must run on the view's thread, which is why callers post it. TextureView stretches its
     * content to fill the view, and scaling by video size times scale over view size undoes that
     * stretch. For example, a 1920-wide video at scale 1 in a 960-wide view gives scaleX 2.0, so
     * the content spans 1920 view pixels. The matrix then shifts by the offsets, and scaling
     * pivots at the top-left corner.
     */
    private void applyTransform() {
        logger.trace("");

        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();

        float scaleX = videoWidth * scale / viewWidth;
        float scaleY = videoHeight * scale / viewHeight;

        Matrix matrix = textureView.getTransform(null);
        matrix.setScale(scaleX, scaleY, 0.0f, 0.0f);
        matrix.postTranslate(offsetX, offsetY);

        textureView.setTransform(matrix);
        textureView.invalidate();
    }

    public void onDesktopSizeChanged(final int width, final int height) {
        logger.trace("this:0x{} width:{} height:{}", Integer.toHexString(hashCode()), width, height);

        // Nothing is posted when the size is unchanged, so repeated reports of the same size
        // neither reapply the transform nor notify the callback again.
        if ((videoWidth != width) || (videoHeight != height)) {
            videoWidth = width;
            videoHeight = height;

            textureView.post(new Runnable() {

                @Override
                public void run() {
                    applyTransform();

                    if (callback != null) {
                        callback.onOffsetChanged(width, height);
                    }
                }
            });
        }
    }

    /**
     * As an inner class, it passes each size report on to the delegate and then writes the new
     * size into the enclosing renderer's videoWidth and videoHeight.
     */
    class ForwardingCallback implements IDesktopRenderer.Callback {
        final IDesktopRenderer.Callback delegate;

        public ForwardingCallback(IDesktopRenderer.Callback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onOffsetChanged(int width, int height) {
            logger.trace("width:{}, height:{}", width, height);

            delegate.onOffsetChanged(width, height);

            videoWidth = width;
            videoHeight = height;
        }

        @Override
        public void onViewportChanged(int width, int height) {
            logger.trace("width:{}, height:{}", width, height);

            delegate.onViewportChanged(width, height);
        }
    }

}
