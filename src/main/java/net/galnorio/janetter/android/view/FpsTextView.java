/*
 * Measures drawing rate. Each onDraw counts a frame, and once at least 500 ms have passed the
 * count becomes a frames-per-second sample. The latest 40 samples are kept, and the highest and
 * lowest are posted as two lines of text.
 */
package net.galnorio.janetter.android.view;

import android.graphics.Canvas;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedList;

public class FpsTextView extends TextView {
	
	private long lastSampleTime;
	private LinkedList<Float> fpsSamples = new LinkedList<Float>();
	private int frameCount;
	
	protected FpsTextView() {
		super(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = System.currentTimeMillis();
		if(lastSampleTime == 0) {
			lastSampleTime = now;
		}
		else if(now - lastSampleTime >= 500) {
			// Example: 30 frames over 500 ms gives 30*1000/500 = 60.0. The draw that closes a
			// window is not counted.
			float fps = (float) (frameCount * 1000) / (now - lastSampleTime);
			fpsSamples.offer(fps);
			while(fpsSamples.size() > 40)
				fpsSamples.remove();
			lastSampleTime = now;
			frameCount = 0;
			post(new Runnable() {
				@Override
				public void run() {
					Float[] samples = fpsSamples.toArray(new Float[0]);
					Arrays.sort(samples);
					setText(String.format("%4.1f%n%4.1f", samples[samples.length - 1], samples[0]));
				}
			});
		}
		else {
			frameCount++;
		}
	}
}
