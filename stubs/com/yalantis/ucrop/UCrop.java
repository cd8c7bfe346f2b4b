/*
 * Stand-in for uCrop's UCrop builder (com.yalantis:ucrop), which no registry here serves.
 * A small working replacement with only what the app calls: of(source, destination),
 * withOptions(Options), start(Activity, requestCode) which starts UCropActivity for a result,
 * and getOutput(Intent) which reads the cropped image's Uri from that result.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {

	/** Extra holding the Uri of the image to crop. */
	public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.stub.InputUri";
	/** Extra holding the Uri the crop is written to (in the request and in the result). */
	public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.stub.OutputUri";

	private final Uri source;
	private final Uri destination;

	private UCrop(Uri source, Uri destination) {
		this.source = source;
		this.destination = destination;
	}

	public static UCrop of(Uri source, Uri destination) {
		return new UCrop(source, destination);
	}

	public UCrop withOptions(Options options) {
		return this;
	}

	/** Starts UCropActivity for a result; the result comes back to the activity's onActivityResult. */
	public void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, UCropActivity.class);
		intent.putExtra(EXTRA_INPUT_URI, source);
		intent.putExtra(EXTRA_OUTPUT_URI, destination);
		activity.startActivityForResult(intent, requestCode);
	}

	/** The Uri of the cropped image in a result intent, or null when it has none. */
	public static Uri getOutput(Intent result) {
		if (result == null) {
			return null;
		}
		return result.getParcelableExtra(EXTRA_OUTPUT_URI);
	}

	/** Crop options. The app passes default options only, so this holds nothing. */
	public static class Options {
	}
}
