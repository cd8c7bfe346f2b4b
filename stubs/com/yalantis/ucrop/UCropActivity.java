/*
 * Stand-in for uCrop's crop screen (com.yalantis:ucrop), which no registry here serves.
 * It has no UI: in onCreate it reads the source image through the ContentResolver, crops the
 * centred square, writes it as PNG to the destination file and returns RESULT_OK with that Uri
 * (RESULT_CANCELED when the source cannot be read or the output cannot be written).
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
		Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		setResult(RESULT_CANCELED);
		try {
			InputStream in = getContentResolver().openInputStream(source);
			Bitmap decoded = BitmapFactory.decodeStream(in);
			in.close();
			if (decoded != null) {
				int side = Math.min(decoded.getWidth(), decoded.getHeight());
				Bitmap square = Bitmap.createBitmap(decoded, (decoded.getWidth() - side) / 2,
						(decoded.getHeight() - side) / 2, side, side);
				OutputStream out = new FileOutputStream(destination.getPath());
				square.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
			}
		} catch (Exception e) {
			// the source could not be read or the crop not written: the result stays RESULT_CANCELED
		}
		finish();
	}
}
