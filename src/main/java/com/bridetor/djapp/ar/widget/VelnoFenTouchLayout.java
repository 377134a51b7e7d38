/*
 * Makes a FrameLayout follow vertical finger drags with a resistance that grows as the drag gets
 * longer. On release it animates back to its resting translation and may report an upward or
 * downward threshold crossing to a ThresholdListener. A touch listener set up by every constructor
 * handles all events and keeps the drag state in the layout's fields.
 */
package com.bridetor.djapp.ar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.waveform.decode.metadata.AudioMetadataReader;

public class VelnoFenTouchLayout extends FrameLayout {
	
	public static final int THRESHOLD;
	public static final int UP_THRESHOLD;
	public static final int DOWN_THRESHOLD;
	static{
		THRESHOLD = (int)AudioMetadataReader.dpToPx(250);
		// Thresholds compare the damped offset: upward past a quarter of THRESHOLD, downward past
		// 40 percent.
		UP_THRESHOLD = (int)(THRESHOLD * 0.25);
		DOWN_THRESHOLD = (int)(THRESHOLD * 0.4);
	}
	
	/**
	 * Chosen so radius * atan(x / radius) tends to THRESHOLD as the drag grows; a drag of exactly
	 * radius gives THRESHOLD / 2.
	 */
	public final float radius = (float) ((double)THRESHOLD / (double)(0.5*Math.PI));
				
	/**
	 * 1 while one finger drags, 2 once a second finger is down, -1 after any extra finger lifts;
	 * only mode 1 moves the view.
	 */
	public int touchMode = -1;
	
	public float dragDelta = 0.0f;
	
	public float offset = 0.0f;
	
	public float downY = 0;
	
	/**
	 * Resting translation, added to every drag offset and used as the spring-back target.
	 */
	public float restOffset = 0;
	
	public ThresholdListener thresholdListener;
	
	public interface ThresholdListener{
		public void onUpperThreshold();
		
		public void onLowerThreshold();
		
		public void onPress();
		
		public void onRelease();
	}
	
	public final void initTouchListener(){
		
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction() & MotionEvent.ACTION_MASK){
				
					case MotionEvent.ACTION_DOWN:
						touchMode = 1;
						downY = event.getY();
						// Resets the offset so a tap with no movement crosses no threshold.
						offset = 0;
						dragDelta = 0;
						
						if(thresholdListener != null){
							thresholdListener.onPress();
						}
						break;
						
					case MotionEvent.ACTION_POINTER_DOWN:
						touchMode = 2;
						break;
					
					case MotionEvent.ACTION_MOVE:
						
						if(touchMode == 1){
							
							dragDelta = event.getY() - downY;
							offset = dragDelta;
							// damp the drag so the offset approaches the radius asymptotically
							offset = (float) (radius * Math.atan(offset/radius));
							setTranslationY(offset + restOffset);
						}
						
						break;
					
					case MotionEvent.ACTION_POINTER_UP:
						touchMode = -1;
						break;
						
					case MotionEvent.ACTION_UP:
						
						VelnoFenTouchLayout.this.performClick();
						animate().translationY(restOffset).start();
						
						//check threshold
						if(offset < -UP_THRESHOLD){
							if(thresholdListener != null){
								thresholdListener.onUpperThreshold();
							}
						}
						else if(offset > DOWN_THRESHOLD){
							if(thresholdListener != null){
								thresholdListener.onLowerThreshold();
							}
						}
						
						if(thresholdListener != null){
							thresholdListener.onRelease();
						}
						break;

					case MotionEvent.ACTION_CANCEL:
						// A gesture taken over by the parent springs back and releases, with no
						// threshold.
						animate().translationY(restOffset).start();
						if(thresholdListener != null){
							thresholdListener.onRelease();
						}
						break;
				}
				// Consuming every event keeps the gesture's later moves and up events coming to
				// this listener.
				return true;
			}
		});
	}
	
	public void setOnThresholdListener(ThresholdListener listener){
		this.thresholdListener = listener;
	}
	
	public VelnoFenTouchLayout(Context context){
		super(context);
		initTouchListener();
	}
	
	public VelnoFenTouchLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		initTouchListener();
	}
	
	public VelnoFenTouchLayout(Context context, AttributeSet attrs, int style){
		super(context, attrs, style);
		initTouchListener();
	}
}
