/*
 * Stand-in for uCrop's crop screen (com.yalantis:ucrop), which no registry here serves.
 * It has no UI: in onCreate it reads the source image through the ContentResolver, crops the
 * centred square, writes it as PNG to the destination Uri and returns RESULT_OK with that Uri
 * (RESULT_CANCELED when the source cannot be read or decoded, or the output cannot be written).
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

	/** Larger sources are decoded subsampled so that neither edge much exceeds this. */
	private static final int MAX_EDGE = 2048;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
		Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);

		Bitmap cropped = (source == null || destination == null) ? null : cropSquare(source);
		if (cropped != null && write(cropped, destination)) {
			setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** Decodes the source and returns its centred square, or null when it cannot be decoded. */
	private Bitmap cropSquare(Uri source) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(source);
			if (in == null) {
				return null;
			}
			BitmapFactory.decodeStream(in, null, bounds);
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}

		int sample = 1;
		while (bounds.outWidth / sample > MAX_EDGE || bounds.outHeight / sample > MAX_EDGE) {
			sample *= 2;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap decoded;
		in = null;
		try {
			in = getContentResolver().openInputStream(source);
			if (in == null) {
				return null;
			}
			decoded = BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			close(in);
		}
		if (decoded == null || decoded.getWidth() <= 0 || decoded.getHeight() <= 0) {
			return null;
		}

		int w = decoded.getWidth();
		int h = decoded.getHeight();
		if (w == h) {
			return decoded;
		}
		int side = Math.min(w, h);
		return Bitmap.createBitmap(decoded, (w - side) / 2, (h - side) / 2, side, side);
	}

	/** Writes the bitmap as PNG to the destination; true on success. */
	private boolean write(Bitmap bitmap, Uri destination) {
		OutputStream out = null;
		try {
			if (ContentResolver.SCHEME_FILE.equals(destination.getScheme()) || destination.getScheme() == null) {
				out = new FileOutputStream(destination.getPath());
			} else {
				out = getContentResolver().openOutputStream(destination);
			}
			if (out == null) {
				return false;
			}
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
