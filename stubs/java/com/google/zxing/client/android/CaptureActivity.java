/*
 * Stand-in for the QR scanner activity of the zxing Android app, which scans through the phone
 * camera; a camera is a device this build has not got. Instead it reads the picture a camera
 * would have seen from a PNG (or JPEG) file, and decodes it with zxing's core library.
 *
 * Setting: the system property "scan.picture" names the picture file
 * (System.setProperty("scan.picture", "/path/qr.png") before the activity starts).
 *
 * Result: RESULT_OK with the decoded text under the extra "scan.result@mail.example" (the key that
 * AddDevice and ConfigOnekeyWifi read), or RESULT_CANCELED with no data when the property is
 * unset, the file cannot be read, or it holds no QR code. It shows no layout and finishes at once.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
	public static final String PICTURE_PROPERTY = "scan.picture";
	public static final String RESULT_KEY = "scan.result@mail.example";
	private static final String tag = "CaptureActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(System.getProperty(PICTURE_PROPERTY));
		if (text != null) {
			Intent data = new Intent();
			data.putExtra(RESULT_KEY, text);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Returns the text of the QR code in the picture at path, or null.
	 */
	private String decode(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			// Read whole and decoded from memory: Robolectric's native decoder cannot open a
			// file descriptor on Java 17 without extra JVM flags.
			byte[] png = Files.readAllBytes(new File(path).toPath());
			bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		} catch (IOException e) {
		}
		if (bitmap == null) {
			Log.i(tag, "no picture at " + path);
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
				DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(image, hints).getText();
		} catch (ReaderException e) {
			Log.i(tag, "no QR code in " + path);
			return null;
		}
	}
}
