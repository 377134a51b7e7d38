/*
 * Draws an audio waveform as one vertical bar per dp, mirrored around the view's vertical middle,
 * with a horizontal baseline under the bars. Raw samples from setWaveform are turned into bar
 * heights by computeHeights, which needs the measured height. If samples arrive before the first
 * measure, onLayout computes the heights later, and onDraw then paints them. The fields measured
 * and heightsReady control when that computation runs.
 */
package com.bridetor.djapp.ar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bridetor.djapp.R;

import app.waveform.decode.metadata.AudioMetadataReader;

/**
 * A view that displays an audio waveform.
 *
 */
public class VelnoFenSimpleWaveformView extends View {

	//empty fallback used when no waveform has been set
	public int[] defaultWaveform = new int[0];
	
	//the original waveform
	public int[] waveform;

	//the processed height array
	public int[] barHeights;

	//set once onMeasure has run
	public boolean measured = false;
	
	//flag for height array processed
	public boolean heightsReady;

	// the paint for drawing
	public Paint paint;

	/**
	 * Color resource read by init, so it must be set before a view is constructed; changing it
	 * later does not recolor existing views.
	 */
	public static int waveformColorRes;
	
	public static void setWaveformColorRes(int res){
		waveformColorRes = res;
	}
	
	//this method does a variant of histogram equalization on the array: the lowest 1/20 and the highest 1/100 of the
	//samples are trimmed, then each sample is normalized to 0~1 and squared
	
	// values are scaled to 0.0 ~ 255.0
	public final void computeHeights(int[] waveform) {

		int length = waveform.length;

		// scale to unity
		double sw = 1.0;
		// sw is the largest sample, at least 1.0; w shrinks samples so the largest maps to 255
		// (max 510 gives w = 0.5, so 200 becomes 100), and leaves peaks at or below 255 unscaled.
		for (int idx = 0; idx < length; ++idx) if (waveform[idx] > sw) sw = waveform[idx];
		double w = (sw > 255.0) ? 255.0 / sw : 1.0;

		// compute a histogram of samples
		int[] histogram = new int[256];
		double maxValue = 0.0;
		for (int idx = 0; idx < length; ++idx) {
			int value = (int) (waveform[idx] * w);
			if (value < 0) value = 0;
			if (value > 255) value = 255;
			if (value > maxValue) maxValue = value;
			histogram[value]++;
		}

		// trim
		double minValue = 0.0;
		int count = 0;
		// Walks bins upward until at least length/20 samples are counted, so minValue ends one
		// past the last bin taken; with 1000 samples the lowest 50 fall below it, and an empty
		// array skips the loop.
		while (minValue < 255.0 && count < length / 20) {
			count += histogram[(int) minValue];
			minValue += 1.0;
		}
		count = 0;
		// Same trim from the top for length/100 samples, stopping at 2 so maxValue cannot reach
		// the low end.
		while (maxValue > 2.0 && count < length / 100) {
			count += histogram[(int) maxValue];
			maxValue -= 1.0;
		}

		//normalization
		double[] hh = new double[length];

		double range = (maxValue - minValue);
		// Guards against division by zero when every sample lands in one bin or the array is
		// empty.
		if (range <= 0.0) range = 1.0;
		for (int idx = 0; idx < length; ++idx) {
			// Example: minValue 20, maxValue 220, scaled sample 120 gives h = 0.5, squared to
			// 0.25; at measured height 400, amp is 200 and the bar is 50 px each side of the
			// middle.
			double h = ((waveform[idx] * w) - minValue) / range;
			if (h < 0.0) h = 0.0;
			if (h > 1.0) h = 1.0;
			
			//the square of original height
			h *= h;
			hh[idx] = h;
		}

		int amp = getMeasuredHeight() / 2;

		barHeights = new int[length];
		for (int idx = 0; idx < length; ++idx) {
			barHeights[idx] = (int) (hh[idx] * amp);
		}

		heightsReady = true;
	}

	/**
	 * Packs each bar as one line segment (x, mid+h, x, mid-h) into the buffer for a single
	 * drawLines call.
	 */
	public final void drawWaveform(Canvas canvas) {

		int len = barHeights.length;

		int mid = getMeasuredHeight() / 2;
		
		// Draws at most one bar per dp of measured width, the spacing used below.
		if (len > getMeasuredWidth() / AudioMetadataReader.dpToPx(1)) {

			len = (int) (getMeasuredWidth() / AudioMetadataReader.dpToPx(1));
		}
		
		float stub = AudioMetadataReader.dpToPx(1);
		
		// Four floats per bar plus four for the closing baseline from x = 0 to the end of the last
		// bar.
		float[] drawBuffer = new float[4*len+4];
		
		int ptr = 0;
		
		for(int i = 0; i < len ; i++){
			
			drawBuffer[ptr] = i * stub;
			drawBuffer[ptr+1] = mid + barHeights[i];
			
			drawBuffer[ptr+2] = i * stub;
			drawBuffer[ptr+3] = mid - barHeights[i];
			
			ptr += 4;
		}
		
		drawBuffer[ptr] = 0;
		drawBuffer[ptr+1] = mid;
		drawBuffer[ptr+2] = stub * len;
		drawBuffer[ptr+3] = mid;
		
		canvas.drawLines(drawBuffer, 0, 4*len+4, paint);
	}

	public VelnoFenSimpleWaveformView(Context context) {

		super(context);
		init(context);
	}

	public VelnoFenSimpleWaveformView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init(context);
	}

	public VelnoFenSimpleWaveformView(Context context, AttributeSet attrs, int style) {

		super(context, attrs, style);
		init(context);
	}

	public final void init(Context context) {
		
		setFocusable(false);

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(AudioMetadataReader.dpToPx(1));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(waveformColorRes));
		
		waveform = null;
		heightsReady = false;
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (barHeights == null) {

			return;
		}

		drawWaveform(canvas);
	}

	@Override
	public void onLayout(boolean sizeChanged,
            int left,
            int top,
            int right,
            int bottom){

		super.onLayout(sizeChanged, left, top, right, bottom);
		
		// Covers waveforms set before the first measure, and a view with no waveform, which gets
		// an empty bar array.
		if(measured && !heightsReady){
			
			if(this.waveform != null){
				
				computeHeights(waveform);
			}
			else{
				computeHeights(defaultWaveform);
			}
		}
	}

	
	@Override
	public void onMeasure(int widthSpec, int heightSpec) {

		super.onMeasure(widthSpec, heightSpec);

		if (!measured) {

			measured = true;
		}

		int width = MeasureSpec.getSize(widthSpec);

		width = resolveSize(width, widthSpec);
		setMeasuredDimension(width, heightSpec);
	}


	@Override
	public void setSelected(boolean selected) {
		
		super.setSelected(selected);
		
		if(selected){
			paint.setColor(getContext().getResources().getColor(R.color.adm_velnofen_md_grey_500));
		}
		else{
			paint.setColor(getContext().getResources().getColor(R.color.adm_velnofen_md_grey_700));
		}
	}

	public void setWaveform(int[] waveform) {
		
		if (waveform != null) {
			
			this.waveform = waveform;
			// Until computeHeights runs, barHeights holds the raw samples.
			this.barHeights = waveform;
			
			if (measured) {

				computeHeights(waveform);
			}
			
		}
		
		else {

			if (measured) {

				computeHeights(defaultWaveform);
			}
		}
		requestLayout();
	}
}
