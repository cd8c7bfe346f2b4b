/*
 * Encodes a bitmap into PNG bytes held entirely in memory.
 */
package infamous.apps.appsbar;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

/**
 * Turns a bitmap into PNG bytes.
 */
public class BitmapConverter {

	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
}
