package com.bellario.displaymodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * One pane of a DisplayManagerView: shows the last video frame given to displayVideo, scaled to
 * fit the pane and keeping its shape, on black.
 */
public class DisplayView extends View {
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect target = new Rect();
	/** The frame shown; guarded by this, as frames come from the decoding thread. */
	private Bitmap frame;
	private Object userData;

	public DisplayView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	/** What the owner of the pane keeps with it (the device shown there). */
	public Object userData() {
		return userData;
	}

	/**
	 * Shows a planar YUV420 frame (I420: width*height Y samples, then the U and V planes at half
	 * width and height). Any thread may call it. turnType 0 shows the frame as it is, the only
	 * value given.
	 */
	public void displayVideo(byte[] yuv, int width, int height, int turnType) {
		if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) {
			return;
		}
		int[] argb = new int[width * height];
		int uPlane = width * height;
		int vPlane = uPlane + (width / 2) * (height / 2);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = (yuv[y * width + x] & 0xFF) - 16;
				int chroma = (y / 2) * (width / 2) + x / 2;
				int d = (yuv[uPlane + chroma] & 0xFF) - 128;
				int e = (yuv[vPlane + chroma] & 0xFF) - 128;
				int r = clip((298 * c + 409 * e + 128) >> 8);
				int g = clip((298 * c - 100 * d - 208 * e + 128) >> 8);
				int b = clip((298 * c + 516 * d + 128) >> 8);
				argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
			}
		}
		synchronized (this) {
			if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
				frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			frame.setPixels(argb, 0, width, 0, 0, width, height);
		}
		postInvalidate();
	}

	private static int clip(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (this) {
			if (frame == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			float scale = Math.min((float) getWidth() / frame.getWidth(),
					(float) getHeight() / frame.getHeight());
			int w = Math.round(frame.getWidth() * scale);
			int h = Math.round(frame.getHeight() * scale);
			target.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2,
					(getHeight() + h) / 2);
			canvas.drawBitmap(frame, null, target, paint);
		}
	}
}
