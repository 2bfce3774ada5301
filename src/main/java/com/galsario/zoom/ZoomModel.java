package com.galsario.zoom;

import android.graphics.PointF;
import android.util.Log;

import java.util.Observable;

/**
 * This class implements the zoom model that stores states that represents zoom state and provides operations for
 * converting coodinates between content and surface.
 * <p>
 * </p>
 * <p>
 * This class is NOT thread-safe.
 */
public class ZoomModel extends Observable
{
    private final static String TAG = "ST-Zoom";
    private final static boolean DEBUG = BuildInfo.DEBUG;

    private ZoomPolicy policy;

    /**
     * Until a policy runs, the ratio is confined to 1 to 10 and starts at 1.
     */
    private float maxRatio = 10f;
    private float minRatio = 1f;
    private float ratio = 1f;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private int offsetY = 0;
    private int offsetX = 0;
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;

    public ZoomModel(ZoomPolicy policy)
    {
        setPolicy(policy);
    }

    public ZoomPolicy setPolicy(ZoomPolicy policy)
    {
        ZoomPolicy old = this.policy;
        this.policy = policy;
        return old;
    }

    public void update()
    {
        // Nothing is applied until all four sizes are non-zero, so the policies never divide by a
        // zero media size. The policy must be non-null when this runs.
        if (surfaceWidth == 0 || surfaceHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }

        policy.applyZoom(this, surfaceWidth, surfaceHeight, videoWidth, videoHeight);
        Log.i(TAG, "Zoom initialize");
        Log.i(TAG, "  Surface " + surfaceWidth + "x" + surfaceHeight);
        Log.i(TAG, "  Video " + videoWidth + "x" + videoHeight);
        Log.i(TAG, "  Min ratio " + minRatio);
        Log.i(TAG, "  Max ratio " + maxRatio);
        // Observers are notified after every applied update, even when the policy left the state
        // unchanged.
        setChanged();
        notifyObservers();
    }

    public float getRatio()
    {
        return ratio;
    }

    /**
     * Sets the current ratio between content (such as a video image) to surface coordinates. Any value less than 1
     * indicates the whole content is shrunk in to the surface, and values greater than 1 only shows a partial region of
     * the content.
     *
     * @param ratio the target ratio
     * @param notify {@code true} to notify observer if state changes
     * @return the ratio value that is actually set
     */
    public float setRatio(float ratio, boolean notify)
    {
        float old = this.ratio;
        // The maximum is applied first and the minimum second, so the minimum wins if it exceeds
        // the maximum. With 0.5 to 10, a value of 12 becomes 10 and 0.3 becomes 0.5.
        this.ratio = Math.min(maxRatio, ratio);
        this.ratio = Math.max(minRatio, this.ratio);
        if (old != this.ratio) {
            // The change is flagged even when notify is false, so a later notifyIfChanged still
            // reports it.
            setChanged();
            if (notify) {
                notifyObservers();
            }
        }
        return this.ratio;
    }

    /**
     * Sets the size of content. Usually corresponds to the actual size of a media.
     *
     * @param width the width of the video
     * @param height the height of the video
     */
    public void setVideoSize(int width, int height)
    {
        videoWidth = width;
        videoHeight = height;
        update();
    }

    /**
     * Sets the size of surface. Usually refers to the client area of a {@link View} that displays the content by
     * drawing to the surface.
     *
     * @param width the width of the surface
     * @param height the heighe of the surface
     */
    public void setSurfaceSize(int width, int height)
    {
        surfaceWidth = width;
        surfaceHeight = height;
        update();
    }

    /**
     * Sets the offset of the zoomed content. The offset is relative to the surface coordinates.
     *
     * @param x the x value of the offset
     * @param y the y value of the offset
     * @param notify Whether to notify if the offset is changed
     */
    public void setOffset(int x, int y, boolean notify)
    {
        // This is the offset that aligns the content's right edge with the surface's right edge.
        // With a 1000-wide surface and 800-wide video at ratio 2, it is -600.
        int surfaceRight = surfaceWidth - (int) (videoWidth * ratio);
        int surfaceBottom = surfaceHeight - (int) (videoHeight * ratio);

        // x is bounded by the fourth and second margins, y by the first and third
        int l = 0 + marginBottom;
        int u = 0 + marginLeft;
        int r = surfaceRight - marginTop;
        int d = surfaceBottom - marginRight;

        // Taking the min and max keeps the range valid whether the scaled content is wider or
        // narrower than the surface. Narrower content may sit anywhere between the two edges.
        int horizontalMin = Math.min(l, r);
        int horizontalMax = Math.max(l, r);
        x = horizontalMin > x ? horizontalMin : x;
        x = horizontalMax < x ? horizontalMax : x;

        int verticalMin = Math.min(u, d);
        int verticalMax = Math.max(u, d);
        y = verticalMin > y ? verticalMin : y;
        y = verticalMax < y ? verticalMax : y;

        if (offsetX != x || offsetY != y) {
            offsetX = x;
            offsetY = y;
            setChanged();
            if (notify) {
                notifyObservers();
            }
        }
    }

    public void setMargins(int marginLeft, int marginTop, int marginRight, int marginBottom)
    {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        // Re-clamps the current offset against the new margins and notifies if it moves.
        setOffset(offsetX, offsetY, true);
    }

    /**
     * Whether surface coordinates is outside of the video.
     *
     * @param x the x value
     * @param y the y value
     * @return {@code true} if the surface coordinates is outside of the video
     */
    public boolean isOutside(float x, float y)
    {
        PointF point = toContent(x, y);
        // The bounds are inclusive, so a point that maps exactly to videoWidth or videoHeight
        // counts as inside.
        return point.x < 0 || point.x > videoWidth
            || point.y < 0 || point.y > videoHeight;
    }

    /**
     * Converts from surface coordinates to content coordinates.
     *
     * @param x the x coordinate relative to the parent
     * @param y the y coordinate relative to the parent
     * @return the content coordinates after the conversion.
     */
    public PointF toContent(float x, float y)
    {
        // Inverse of toSurface. With ratio 2 and offset -100, surface x 100 maps to content x 100.
        x = (x - offsetX) / ratio;
        y = (y - offsetY) / ratio;
        return new PointF(x, y);
    }

    /**
     * Converts from content coordinates to surface coordinates.
     *
     * @param x the x coordinate relative to the content
     * @param y the y coordinate relative to the content
     * @return the surface coordinates after the conversion.
     */
    public PointF toSurface(float x, float y)
    {
        x = ratio * x + offsetX;
        y = ratio * y + offsetY;
        return new PointF(x, y);
    }

    public int getVideoWidth()
    {
        return videoWidth;
    }

    public int getVideoHeight()
    {
        return videoHeight;
    }

    public int getSurfaceWidth()
    {
        return surfaceWidth;
    }

    public int getSurfaceHeight()
    {
        return surfaceHeight;
    }

    public int getOffsetY()
    {
        return offsetY;
    }

    public int getOffsetX()
    {
        return offsetX;
    }

    public int getOverflowX()
    {
        // Space left between the right edge of the scaled content and the right edge of the
        // surface. It is negative while the content extends past the surface.
        return surfaceWidth - (int) (videoWidth * ratio) - offsetX;
    }

    public int getOverflowY()
    {
        return surfaceHeight - (int) (videoHeight * ratio) - offsetY;
    }

    public int getMarginLeft()
    {
        return marginLeft;
    }

    public int getMarginTop()
    {
        return marginTop;
    }

    public int getMarginRight()
    {
        return marginRight;
    }

    public int getMarginBottom()
    {
        return marginBottom;
    }

    public void setMinRatio(float ratio)
    {
        // The current ratio is not clamped again here. The new minimum applies from the next
        // setRatio call.
        minRatio = ratio;
    }

    public void notifyIfChanged()
    {
        // notifyObservers clears the changed flag, so a second call does nothing until state
        // changes again.
        if (hasChanged()) {
            notifyObservers();
        }
    }
}
