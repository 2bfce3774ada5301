/*
 * Draws the remote cursor as an ImageView over a parent view and swaps its image when the data
 * channel delivers a new one. updatePosition places the image so that its hotspot lies on the
 * given point, with negative margins near the right and bottom edges. show loads the bundled image
 * and resets the hotspot, and hide fades the image out and frees its bitmap. attachReceiver
 * registers CursorDataHandler under a fixed header and release unregisters it. Images are decoded
 * on the receiving callback's thread, and the view change is posted to the handler created with
 * this object.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.JNILib;
import com.galsario.remote.bean.SessionDataBean;
import com.galsario.remote.session.receiver.DataMessageReceiver;
import com.galsario.zoom.ZoomController;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadCursor {

    private static final Logger logger = LoggerFactory.getLogger("ST-Trackpad");

    public static final int TIMEOUT_MS = 5000;

    private final View parentView;
    private ImageView cursorImage;

    private final Context context;
    private final Handler handler = new Handler();

    /**
     * Offset in pixels of the click point inside the cursor image; updatePosition subtracts it so
     * this point of the image lands on the cursor coordinates.
     */
    private int hotspotX = 1;
    private int hotspotY = 1;
    private DataMessageReceiver dataReceiver;
    /**
     * Key under which the cursor handler is registered and later unregistered; both calls must use
     * the same string.
     */
    private final String header = SessionDataBean.getHeaderString(0, 0xFF);
    private Trackpad trackpad;
    private ZoomController zoomController;

    /**
     * Bytes at the start of each data-channel message before the image data; decoding starts after
     * them.
     */
    public static final int HEADER_SIZE = 72;
    private int viewWidth;
    private int viewHeight;

    public TrackpadCursor(Context context, View parentView, Trackpad trackpad) {
        this.context = context;
        this.parentView = parentView;
        this.trackpad = trackpad;
        this.zoomController = this.trackpad.getZoomController();

        // Only a first reading; updatePosition rereads the parent's size on every call.
        viewWidth = parentView.getWidth();
        viewHeight = parentView.getHeight();

        cursorImage = (ImageView) parentView.findViewById(R.id.trackpad_cursor_image);
    }

    public void setHotspot(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Builds new WRAP_CONTENT params on every call, with left and top margins that put the image's
     * hotspot at (x, y).
     */
    public void updatePosition(int x, int y) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        viewWidth = parentView.getWidth();
        viewHeight = parentView.getHeight();
        int w = viewWidth - zoomController.getMarginBottom() - zoomController.getMarginTop();
        int h = viewHeight - zoomController.getMarginRight() - zoomController.getMarginLeft();

        int rmargin = 0;
        int bmargin = 0;

        int iw = cursorImage.getWidth();
        int ih = cursorImage.getHeight();
        int left = x - hotspotX;
        int top = y - hotspotY;

        // Near the right edge the right margin goes negative: w 1000, an image 32 wide and x 980
        // give rmargin -12. The check is skipped while the size is still 0.
        if ((w > 0) && (x >= w - iw)) {
            rmargin = w - iw - x;
        }

        if ((h > 0) && (y >= h - ih)) {
            bmargin = h - ih - y;
        }

        params.setMargins(x - hotspotX, y - hotspotY, rmargin, bmargin);
        cursorImage.setLayoutParams(params);
    }

    /**
     * Always returns to the default image with hotspot (1, 1), dropping any image received
     * earlier; it fades in only if the view is not already shown.
     */
    public void show() {
        // Reset to the default cursor image.
        recycleBitmap();

        hotspotX = 1;
        hotspotY = 1;

        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.cursor);
        BitmapDrawable icon = new BitmapDrawable(context.getResources(), b);
        cursorImage.setImageDrawable(icon);

        Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        if (!cursorImage.isShown()) {
            cursorImage.startAnimation(fadeIn);
            cursorImage.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        if (cursorImage.isShown()) {
            cursorImage.startAnimation(fadeOut);
            cursorImage.setVisibility(View.GONE);
        }

        recycleBitmap();
    }

    /**
     * Recycles the bitmap behind the current drawable and then clears the image. Any failure, such
     * as a drawable that is not a BitmapDrawable, is swallowed and the image is still cleared.
     */
    private void recycleBitmap() {
        try {
            BitmapDrawable drawable = (BitmapDrawable) cursorImage.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
                drawable.getBitmap().recycle();
            }
        } catch (Exception e) {
        }

        cursorImage.setImageBitmap(null);
    }

    /**
     * The hide, move, show order puts the default image back at the parent's centre.
     */
    public void recenter() {
        hide();
        updatePosition(viewWidth / 2, viewHeight / 2);
        show();
    }

    /**
     * Scales by display density, e.g. 10 at density 2.0 gives 20.
     */
    private float toPx(int px) {
        return (px * context.getResources().getDisplayMetrics().density);
    }

    // Receives cursor images from the data channel.
    class CursorDataHandler implements DataMessageReceiver.DataHandler {

        @Override
        public void onDataReceived(SessionDataBean data) {

            try {
                // The hotspot gives the offset within the cursor image
                // to where the click location. Thus to know where we are in
                // relation to the screen we offset the input location
                // (x,y) by the hotspot location.
                hotspotX = (int) toPx(data.getHotspotX());
                hotspotY = (int) toPx(data.getHotspotY());

                // dataSize counts the header plus the image. The message is decoded only when the
                // native read returns exactly that many bytes; otherwise it is silently dropped.
                final int dataSize = data.getDataSize();
                byte[] jpegdata = new byte[dataSize];
                int nLen = dataSize - HEADER_SIZE;

                if (dataSize == JNILib.nativeGetDataChannel(jpegdata, dataSize)) {
                    InputStream ins = new ByteArrayInputStream(jpegdata,
                            HEADER_SIZE, nLen);

                    // Decodes as if the image were at 160 dpi and scales it to the device density,
                    // matching the toPx scaling applied to the hotspot.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    options.inTargetDensity = dm.densityDpi;
                    options.inScaled = true;

                    final Bitmap bitmap = BitmapFactory.decodeStream(ins, null, options);
                    ins.close();
                    if (bitmap == null) {
                        logger.info("skip null bitmap");
                    } else {
                        // The old bitmap is recycled only once a new one has decoded, and the swap
                        // runs through the handler.
                        handler.post(new Runnable() {
                            public void run() {

                                // Release the previous cursor bitmap.
                                recycleBitmap();

                                // Show the new cursor.
                                BitmapDrawable icon = new BitmapDrawable(
                                        cursorImage.getResources(), bitmap);
                                cursorImage.setImageDrawable(icon);
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                logger.error(ex.toString());
            }
        }
    }

    /**
     * Only the last receiver is remembered, so release unregisters from that one alone.
     */
    public void attachReceiver(DataMessageReceiver receiver) {
        dataReceiver = receiver;
        dataReceiver.registerHandler(header, new CursorDataHandler());
    }

    private void detachReceiver() {
        if (dataReceiver != null) {
            dataReceiver.unregisterHandler(header);
        }
    }

    public void release() {
        detachReceiver();
    }
}
