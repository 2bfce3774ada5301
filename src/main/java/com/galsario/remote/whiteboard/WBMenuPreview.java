/*
 * Shows a preview of the current paint state: setPaintState stores it and invalidates, and onDraw
 * passes the canvas, an anti-aliased paint and the view's size to updatePreview. While no state is
 * set, nothing is drawn.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galsario.remote.whiteboard.paintstate.AbstractPaintState;

public class WBMenuPreview extends View {

	private Paint paint;
	
	private AbstractPaintState paintState;
	
	public WBMenuPreview(Context context, AttributeSet attrs){
		super(context, attrs);
		
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	@Override 
	protected void onDraw(Canvas canvas){
		if(paintState != null){
			paintState.updatePreview(canvas, paint, this.getWidth(), this.getHeight());
		}
	}
	
	public void setPaintState(AbstractPaintState paintState){
		this.paintState = paintState;
		invalidate();
	}
}
