/*
 * Runs a loop that pulls desktop frames from a VideoRenderCanvas into an RGB_565 bitmap and paints
 * them onto a SurfaceHolder, scaled and offset by the current zoom. Both the loop thread and
 * callers of updateZoom draw through drawFrame. The bitmap, the source and destination rects, the
 * zoom values and the last frame size are therefore shared, and they are read or written only
 * while holding this object's monitor. stopRendering ends the loop and waits for the thread to
 * finish.
 */
package com.galsario.remote.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.galsario.remote.player.support.VideoRenderCanvas;
import com.galsario.remote.utils.ThreadHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RenderThread extends ThreadHelper {
    private static final Logger logger = LoggerFactory.getLogger("ST-Video");

    private IDesktopRenderer.Callback callback;
    private final VideoRenderCanvas videoRender;
    private SurfaceHolder surfaceHolder;
    private Bitmap bitmap;

    /**
     * Bitmap filtering smooths the image when the destination rect is scaled away from the source
     * size.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private float scale = 1.0f;

    /**
     * Size of the last frame that getBitmap reported. A change triggers onOffsetChanged, and
     * drawFrame uses this size, times scale, as the drawn size.
     */
    private int lastWidth;
    private int lastHeight;

    private boolean stopped = false;

    public RenderThread(SurfaceHolder surfaceHolder, int VideoWidth, int VideoHeight, final VideoRenderCanvas videoRender) {
        super();

        this.videoRender = videoRender;
        this.surfaceHolder = surfaceHolder;
        this.bitmap = createBitmap(VideoWidth, VideoHeight);
    }

    /**
     * For example, a width of 1366 becomes (1366 + 15) & 0xFFF0 = 1376, while 1360 stays 1360; the
     * height is used as given.
     */
    private Bitmap createBitmap(int VideoWidth, int VideoHeight) {
        // Round the width up to the next multiple of 16 pixels
        return Bitmap.createBitmap((VideoWidth + 15) & (0xFFF0), VideoHeight,
                Bitmap.Config.RGB_565);
    }

    @Override
    public void run() {
        logger.debug("VideoRender::run+");

        Rect desktopRect = new Rect();

        while (true) {
            if (stopped) {
                break;
            }

            // getBitmap fills the bitmap and writes the frame area into desktopRect. A result of 0
            // means a frame is ready, -2 means the bitmap must be replaced with one sized to
            // desktopRect, and any other value ends the loop.
            int ret = videoRender.getBitmap(bitmap, desktopRect);

            if (ret == 0) {
                boolean sizeChanged = false;
                int width = desktopRect.width();
                int height = desktopRect.height();

                synchronized (this) {
                    // Only the desktopRect area of the bitmap is copied to the screen, so padding
                    // columns beyond it are not drawn.
                    srcRect.set(desktopRect);

                    if (lastWidth != width || lastHeight != height) {
                        lastWidth = width;
                        lastHeight = height;
                        sizeChanged = true;
                    }
                }

                // The callback runs on this thread, outside the lock, and only when the frame size
                // differs from the previous one. Because the sizes start at zero, this includes
                // the first non-empty frame.
                if (sizeChanged && callback != null) {
                    callback.onOffsetChanged(width, height);
                }

                drawFrame();
            }
            else if (ret == -2) {
                // The replacement is allocated outside the lock and swapped in under it, so a
                // drawFrame running on another thread never draws the recycled bitmap.
                Bitmap newBitmap = createBitmap(desktopRect.width(), desktopRect.height());

                logger.debug("VideoRender::renew bitmap, Width:" + desktopRect.width() + ", Height:"
                        + desktopRect.height());

                synchronized (this) {
                    bitmap.recycle();
                    bitmap = newBitmap;
                }
            }
            else {
                break;
            }
        }

        logger.debug("VideoRender::run-");

        return;
    }

    /**
     * Runs both on the render thread and on any thread calling updateZoom. Example: offset (10,
     * 20), last size 800x600 and scale 1.5 give a destination rect of (10, 20, 1210, 920).
     */
    public void drawFrame() {
        Canvas canvas = surfaceHolder.lockCanvas();

        if (canvas != null) {
            // Fills the whole canvas with opaque black so the area outside the scaled image shows
            // no stale pixels.
            canvas.drawColor(0xff000000);

            synchronized (this) {
                dstRect.set((int) offsetX, (int) offsetY, (int) (offsetX + lastWidth * scale),
                        (int) (offsetY + lastHeight * scale));
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }

            // Posting the canvas can throw on some Android 4.3 systems
            try {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            catch (Exception e) {
                logger.warn("VideoRender::drawBitmap meet Android 4.3's system bug?", e);
            }
        }
        else {
            logger.warn("VideoRender::drawBitmap lock canvas failed");
        }
    }

    public void updateZoom(float offsetX, float offsetY, float scale) {
        synchronized (this) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.scale = scale;
        }

        drawFrame();
    }

    public void setCallback(IDesktopRenderer.Callback callback) {
        this.callback = callback;
    }

    /**
     * Stops the frame source first, then sets the flag the loop checks, then joins. An interrupt
     * while joining is ignored and the join is retried, so this returns only after run has exited.
     */
    public void stopRendering() {
        videoRender.stop();

        stopped = true;

        while (true) {
            try {
                join();
                break;
            }
            catch (InterruptedException e) {
                continue;
            }
        }

    }

}
