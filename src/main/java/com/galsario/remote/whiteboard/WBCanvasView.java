/*
 * Draws whiteboard strokes from single-finger touches, handing buffering and painting to an
 * AbstractPaintState and sharing one Paint with it. handleTouch sets the stroke width from the
 * state's size scaled by the zoom ratio, updates the state's buffer, and invalidates only the area
 * that changed. A touch up starts a one-second delayed clear, and a new touch down cancels it, so
 * quick follow-up strokes keep earlier content. initPaint must run before a non-null paint state
 * is set or a touch is handled, since both use paint.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;
import com.galsario.zoom.ZoomModel;

import java.util.Timer;
import java.util.TimerTask;

public class WBCanvasView extends View {

	/**
	 * Null until setPaintState is called; while null, onDraw draws nothing and touches change no
	 * pixels.
	 */
	private AbstractPaintState paintState;
	
	private Paint paint;
	/**
	 * Created with the constructing thread's Looper, so posts from the timer thread run there.
	 */
	private Handler handler = new Handler();
	
	/**
	 * onDraw draws only while this is true. clearAndRefresh sets it false, and a touch down sets it
	 * true again.
	 */
	private boolean repaintPending = true;
	private DelayedRedraw delayedRedraw = new DelayedRedraw();
	
	public WBCanvasView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WBCanvasView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WBCanvasView(Context context) {
		this(context, null);
	}

	public AbstractPaintState getPaintState(){
		return paintState;
	}
	
	/**
	 * Must be called before setPaintState with a non-null state, because setPaintState hands this
	 * paint to updatePaint.
	 */
	public void initPaint(){
		paint = new Paint();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	public void setPaintState(AbstractPaintState paintState) {
		this.paintState = paintState;
		if(this.paintState == null)
			return;
		// Copies the state's settings onto the shared paint so later onDraw and touch strokes use
		// them.
		this.paintState.updatePaint(paint);
	}
	
	public void clearAndRefresh() {
		if(paintState!=null)
			paintState.clearCanvas();
		repaintPending = false;
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(!repaintPending || paintState == null){
			return;
		}
		
		// The saved canvas is repainted first, then updateCanvas draws over it with the shared
		// paint.
		paintState.repaintLastCanvas(canvas);
		paintState.updateCanvas(canvas, paint);
		
	}
	
	public boolean handleTouch(MotionEvent event, ZoomModel zoomModel){
		boolean handled = false;

		// A hidden view returns false and changes nothing.
		if(this.getVisibility() != View.VISIBLE)
			return handled;
		
		// Multi-pointer events fall through and return false.
		if(event.getPointerCount() == 1) {
			
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				// Cancelling here keeps the last strokes if a new touch starts within the delay.
				if(delayedRedraw.isScheduled()) {
					delayedRedraw.cancel();
				}
				repaintPending = true; // when touch down, we need to reactivate repainting CANVAS
			}
			else if(MotionEvent.ACTION_UP == event.getAction()){
				// After a clear runs, scheduled stays true until the next touch down cancels it,
				// so a repeated up never stacks timers.
				if(!delayedRedraw.isScheduled()) {
					delayedRedraw.schedule(handler);
				}
			}
			else if(MotionEvent.ACTION_MOVE == event.getAction()){
			}
			
			if(paintState != null){
				// Example: a converted size of 4 at zoom ratio 1.5 gives 4 * 1.5 = 6.0, rounded to
				// 6.
				paint.setStrokeWidth(Math.round(paintState.convertToPaintSize(paintState.getSize()) * zoomModel.getRatio()));
				RectF updateArea = paintState.updateBufferBitmap(null, paint, event);
				// A null area means nothing needs redrawing; otherwise only the bound computed
				// from the area and stroke width is invalidated.
				if(updateArea != null)
					invalidate(AbstractPaintState.calculateMinBoundByStrokeWidth(updateArea, paint.getStrokeWidth()));
			}
				
			// Any single-pointer event counts as handled, even with no paint state.
			handled = true;
		}
		
		return handled;
	}
	
	// Clears the canvas on the UI thread a fixed delay after the last touch up
	private class DelayedRedraw {
		private final int delayMillis = 1000;
		private boolean scheduled = false;
		private Timer timer;
		private TimerTask task;
		
		private DelayedRedraw(){}
		
		public void schedule(final Handler handler){
			// A new Timer per schedule; the task captures it so it cancels its own timer, not
			// whatever the field holds later.
			final Timer currentTimer = new Timer();
			timer = currentTimer;
			task = new TimerTask() {
				@Override
				public void run() {
					// The task runs once, so its Timer thread can end here.
					currentTimer.cancel();
					// run executes on the Timer's background thread, so clearAndRefresh, which
					// invalidates the view, is posted to the handler's thread.
					handler.post(new Runnable(){
						@Override
						public void run() {
							clearAndRefresh();
						}
					});
				}
			};
			timer.schedule(task, delayMillis);
			scheduled = true;
		}
		
		public void cancel(){
			// Only valid after schedule has set timer; handleTouch calls it only while isScheduled
			// is true.
			timer.cancel();
			scheduled = false;
		}
		
		public boolean isScheduled(){
			return scheduled;
		}
	}
}
