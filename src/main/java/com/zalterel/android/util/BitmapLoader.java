package com.zalterel.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Decodes remote bitmaps at a reduced size to limit memory use.
 */
public final class BitmapLoader {
	/**
	 * Calculates a power-of-two inSampleSize, to decode a Bitmap at reduced size.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images already within the requested box keep a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			// Half of the height and width, compared against the requested height and width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Doubling stops while both halved dimensions still exceed the request, so the result
			// is never smaller than asked. Example: 4000x3000 with 500x500 gives 4, decoding at
			// 1000x750.
			while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Downloads a bitmap, given two <em>equal</em> HttpUrlConnections, resampled to fit in a box of the requested width and height.
	 * Both connections are connected here and disconnected afterwards.
	 * @param decodeBoundsConnection used to read the bitmap bounds
	 * @param decodeBitmapConnection used to decode the resampled bitmap
	 * @throws IOException if reading from either connection fails
	 */
	public static Bitmap downloadBitmap(int reqWidth, int reqHeight, HttpURLConnection decodeBoundsConnection, HttpURLConnection decodeBitmapConnection) throws IOException {
		BufferedInputStream decodeBoundsStream = null;
		BufferedInputStream decodeBitmapStream = null;
		Bitmap ret;
		try {
			// first GET : only the bounds of the bitmap are read
			decodeBoundsConnection.connect();
			decodeBoundsStream = new BufferedInputStream(decodeBoundsConnection.getInputStream());

			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Bounds-only decoding returns no bitmap and only fills outWidth and outHeight.
			opt.inJustDecodeBounds = true;
			// calling 'decodeStream' for it's side effect only (retrieving the width and height of the desired bitmap from the URL)
			BitmapFactory.decodeStream(decodeBoundsStream, null, opt);
			opt.inSampleSize = BitmapLoader.calculateInSampleSize(opt, reqWidth, reqHeight);
			opt.inJustDecodeBounds = false;

			// second GET : this one will load the scaled-down bitmap
			decodeBitmapConnection.connect();
			decodeBitmapStream = new BufferedInputStream(decodeBitmapConnection.getInputStream());
			ret = BitmapFactory.decodeStream(decodeBitmapStream, null, opt);
		} finally {
			// Cleanup runs even when connecting or decoding throws, so neither connection is left
			// open.
			decodeBitmapConnection.disconnect();
			decodeBoundsConnection.disconnect();
			if (decodeBoundsStream != null) {
				decodeBoundsStream.close();
			}
			if (decodeBitmapStream != null) {
				decodeBitmapStream.close();
			}
		}
		return ret;
	}
}
