/*
 * Inflates a floating icon strip into a RelativeLayout container, with a transparent overlay
 * filling the container on top of it to receive drag events. Tapping one of the strip's buttons
 * sends that button's own empty message to the given Handler, and a long press anywhere on the
 * strip starts a system drag whose local state is this object. During the drag, the overlay limits
 * the pointer's vertical position and passes it to positionUpdater, which moves the strip by
 * rewriting its margins. The overlay also tints a top band while dragging, and when the drag ends
 * it saves the last point as fractions of its own size in app preferences. The saved point is
 * reapplied whenever the overlay or the strip changes size.
 */
package com.galsario.remote.xpad.bar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galsario.enterprise.CACHATTO.R;
import com.galsario.remote.session.SizeObserverableLinearLayout;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileBarIcon {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    private final RelativeLayout container;
    private SizeObserverableLinearLayout iconLayout;
    private ProfileBarDragOverlay dragOverlay;
    private final Context context;
    private Handler handler;

    public ProfileBarIcon(Context context, RelativeLayout container, Handler handler) {
        this.context = context;
        this.container = container;
        this.handler = handler;
        // The context must be an Activity for getLayoutInflater; inflating with no parent lets the
        // RelativeLayout params below decide placement.
        iconLayout = (SizeObserverableLinearLayout) ((Activity) context).getLayoutInflater()
                .inflate(R.layout.xpad_profile_icon, null);
        // Each resize of the strip becomes the overlay's anchor, which also restores the saved
        // position. The callback comes from layout, after this constructor has assigned
        // dragOverlay.
        iconLayout.setOnSizeChangeListener(new SizeObserverableLinearLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChanged2(int w, int h, int oldw, int oldh) {
                dragOverlay.setAnchor(w, h);
            }
        });
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(iconLayout, relParams);

        // Added after the strip, so it sits above it and spans the whole container to catch drag
        // events everywhere.
        dragOverlay = new ProfileBarDragOverlay(context, null);
        dragOverlay.setPositionListener(positionUpdater);
        container.addView(dragOverlay, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Touches on the strip's body start a drag on long press, and every ACTION_DOWN also sends
        // message 5. Returning true keeps the rest of each gesture coming here.
        iconLayout.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(ProfileBarIcon.this.context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            startDrag();
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ProfileBarIcon.this.handler.sendEmptyMessage(5);
                }
                return true;
            }
        });

        // Each button sends its own message code on a confirmed single tap (1 here, then 2, 3 and
        // 6 below) and starts a drag on long press. onTouch always returns true, so the detector's
        // false return is ignored.
        View indicatorView = iconLayout.findViewById(R.id.xpad_toolbar_indicator);
        indicatorView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(ProfileBarIcon.this.context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            startDrag();
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent event) {
                            ProfileBarIcon.this.handler.sendEmptyMessage(1);
                            return false;
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        View allKeyView = iconLayout.findViewById(R.id.xpad_toolbar_allkeys);
        allKeyView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(ProfileBarIcon.this.context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            startDrag();
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent event) {
                            ProfileBarIcon.this.handler.sendEmptyMessage(2);
                            return false;
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        View browserView = iconLayout.findViewById(R.id.xpad_toolbar_browseprofiles);
        browserView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(ProfileBarIcon.this.context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            startDrag();
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent event) {
                            ProfileBarIcon.this.handler.sendEmptyMessage(3);
                            return false;
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        View exitView = iconLayout.findViewById(R.id.xpad_toolbar_exit);
        exitView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(ProfileBarIcon.this.context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            startDrag();
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent event) {
                            ProfileBarIcon.this.handler.sendEmptyMessage(6);
                            return false;
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Scales the left margin by the ratio of the new width to the current container width, keeping
     * the strip's relative horizontal place. Below HONEYCOMB_MR2 the container's height stands in
     * for the new width; from that level on, screenWidthDp converted to pixels is used. For
     * example, margin 200 with a 1280 px container and an 800 px new width gives 125. The top
     * margin is left as it is.
     */
    public void onConfigurationChanged(final Configuration config) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconLayout.getLayoutParams();
        int marginLeft = params.leftMargin;

        float scaleRotateX = (float) container.getHeight() / (float) container.getWidth();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            scaleRotateX = (float) ViewUtil.dpToPx(
                    iconLayout.getContext(), config.screenWidthDp)
                    / (float) container.getWidth();
        }

        // The compound assignment casts the float product back to int, truncating it.
        marginLeft *= scaleRotateX;

        params.leftMargin = marginLeft;
        iconLayout.setLayoutParams(params);
    }

    public void onResume() {
    }

    /**
     * Detaches both views and drops the handler reference.
     */
    public void destroy() {
        container.removeView(iconLayout);
        container.removeView(dragOverlay);
        handler = null;
    }

    /**
     * Passing this as local state is how the overlay tells this icon's drag from any other drag.
     * The strip itself moves only as location events arrive.
     */
    public void startDrag() {
        iconLayout.startDrag(null, new View.DragShadowBuilder(iconLayout), this, 0);
    }

    public void setVisibility(int newValue) {
        iconLayout.setVisibility(newValue);
        // Moving the strip to the end of the container's children draws it above the overlay.
        if (newValue == View.VISIBLE)
            iconLayout.bringToFront();
    }

    public View findChildView(int id) {
        return iconLayout != null ? iconLayout.findViewById(id) : null;
    }

    /**
     * Returns 0 whenever the strip is not VISIBLE.
     */
    public int getIconHeight() {
        return iconLayout.getVisibility() == View.VISIBLE ? iconLayout.getHeight() : 0;
    }

    public interface OnPositionUpdateListener {
        void onPositionChanged(int x, int y);
    }

    /**
     * Takes the point the strip should be centred on and subtracts half its size to get the
     * top-left corner. It then clamps that corner so the strip stays within the overlay and
     * applies it as margins; (-1, -1) is treated as the origin. For example, x 50 with a width of
     * 200 gives -50, which is clamped to 0.
     */
    private OnPositionUpdateListener positionUpdater = new OnPositionUpdateListener() {
        @Override
        public void onPositionChanged(int x, int y) {
            int currentWidth = iconLayout.getWidth();
            int currentHeight = iconLayout.getHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (x == -1 && y == -1) {
                x = y = 0;
            }
            x -= currentWidth / 2;
            y -= currentHeight / 2;
            if (x < 0)
                x = 0;
            if (x > dragOverlay.getWidth() - currentWidth)
                x = dragOverlay.getWidth() - currentWidth;
            if (y < 0)
                y = 0;
            if (y > dragOverlay.getHeight() - currentHeight)
                y = dragOverlay.getHeight() - currentHeight;
            params.setMargins(x, y, -currentWidth, -currentHeight);
            iconLayout.setLayoutParams(params);
        }
    };

    class ProfileBarDragOverlay extends View {
        /**
         * dragX and dragY hold the last point reported for this drag; -1 in both means none was
         * recorded, and nothing is saved.
         */
        private boolean dragActive = false;
        private float dragX = -1;
        private float dragY = -1;
        private OnPositionUpdateListener positionListener;
        private Paint highlightPaint = new Paint();
        private Rect highlightRect = new Rect();
        private int anchorX, anchorY, leftOffset, bottomLimit;
        /**
         * Saved fractions (0 when absent) are scaled by the overlay's current size, so the
         * position follows size changes. The task is posted so it runs after the pending layout,
         * when getWidth and getHeight hold the new size.
         */
        private Runnable restorePositionTask = new Runnable() {
            @Override
            public void run() {
                if (positionListener != null) {
                    SharedPreferences prefs = Common
                            .getAppPreferences(getContext());
                    float relX = prefs.getFloat(
                            "PROFILE_BAR_ICON_POSITION_HORIZONTAL", 0);
                    float relY = prefs.getFloat(
                            "PROFILE_BAR_ICON_POSITION_VERTICAL", 0);
                    PointF p = clampPoint(relX * getWidth(), relY * getHeight());
                    positionListener.onPositionChanged((int) p.x, (int) p.y);
                }
            }
        };

        public ProfileBarDragOverlay(Context context, Bitmap image) {
            super(context);
            highlightPaint.setColor(0x88FF6C00);
        }

        public void restorePosition() {
            post(restorePositionTask);
        }

        /**
         * w and h are the strip's size; bottomLimit is h minus h / 2, so a strip 80 px tall gives
         * 40. That limit is what clampPoint applies to y.
         */
        public void setAnchor(int w, int h) {
            anchorX = w;
            anchorY = h;
            leftOffset = anchorX - w / 2;
            bottomLimit = anchorY - h / 2;
            restorePosition();
        }

        public void setPositionListener(OnPositionUpdateListener l) {
            positionListener = l;
        }

        /**
         * ACTION_DRAG_STARTED returns true only for this icon's drag; any other drag clears the
         * saved point to -1, so its end writes nothing. A view that declines the start gets no
         * further events for that drag except the end.
         */
        @Override
        public boolean onDragEvent(DragEvent event) {
            boolean result = false;
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    PointF p = clampPoint(event.getX(), event.getY());
                    if (positionListener != null) {
                        positionListener.onPositionChanged((int) p.x, (int) p.y);
                    }
                    dragX = p.x;
                    dragY = p.y;
                    result = true;
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    Object obj = event.getLocalState();
                    if (ProfileBarIcon.this.equals(obj)) {
                        dragActive = true;
                        invalidate();
                        result = true;
                    } else {
                        dragX = -1;
                        dragY = -1;
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    dragActive = false;
                    invalidate();
                    if (dragX < 0 && dragY < 0) {
                        result = true;
                        break;
                    }

                    SharedPreferences pref = Common.getAppPreferences(getContext());
                    SharedPreferences.Editor edit = pref.edit();
                    // Stored as fractions of the overlay's size, so a restore can rescale them;
                    // for example, dragX 300 in a 1200 px overlay is stored as 0.25. commit writes
                    // synchronously.
                    edit.putFloat("PROFILE_BAR_ICON_POSITION_HORIZONTAL",
                            dragX / getWidth());
                    edit.putFloat("PROFILE_BAR_ICON_POSITION_VERTICAL",
                            dragY / getHeight());
                    edit.commit();
                    result = true;
                    break;
                case DragEvent.ACTION_DROP:
                    result = true;
                    break;
                default:
                    result = true;
                    break;
            }
            return result;
        }

        /**
         * Only y is limited: any y whose absolute value exceeds bottomLimit becomes bottomLimit,
         * and x passes through. With bottomLimit 40, y 300 becomes 40, which positionUpdater turns
         * into a top of 40 - 40 = 0.
         */
        private PointF clampPoint(float x, float y) {
            PointF result = new PointF(x, y);
            result.y = Math.abs(y) > bottomLimit ? bottomLimit : y;
            return result;
        }

        /**
         * The saved position depends on this view's size, so it is reapplied after each resize.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            restorePosition();
            super.onSizeChanged(w, h, oldw, oldh);
        }

        /**
         * While this icon's drag is active, tints a band from the top down to anchorY (the strip's
         * height) across the full width.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (dragActive) {
                highlightRect.set(0, 0, canvas.getWidth(), anchorY);
                canvas.drawRect(highlightRect, highlightPaint);
            }
            super.onDraw(canvas);
        }
    }
}
