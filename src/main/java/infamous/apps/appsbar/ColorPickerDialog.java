/*
 * Builds a dialog in code: a colour swatch over three 0–255 seek bars for red, green and blue,
 * then an OK button. Moving any bar repaints the swatch from the three current values. OK reports
 * that same combined colour to the listener, if one was given, and then dismisses. Only the
 * channels of the initial colour seed the bars, so its alpha is dropped and the result is always
 * opaque.
 */
package infamous.apps.appsbar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Lets the user pick an opaque colour with red, green and blue seek bars.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private final OnColorSelectedListener listener;

	View preview;
	SeekBar red, green, blue;
	Button ok;

	public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener onColorSelectedListener) {
		super(context);
		listener = onColorSelectedListener;

		// Sizes are given in dp and turned into pixels. At density 2.0 the padding is 32 px and
		// the swatch is 96 px tall.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		preview = new View(context);
		layout.addView(preview, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		// Color.red, green and blue each return 0..255, which matches setMax(255), so each bar
		// starts on the initial colour's channel.
		red = createSeekBar(context, Color.red(initialColor));
		green = createSeekBar(context, Color.green(initialColor));
		blue = createSeekBar(context, Color.blue(initialColor));
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		barParams.topMargin = padding / 2;
		layout.addView(red, barParams);
		// Each later bar gets its own copy of the params rather than sharing one LayoutParams
		// object with the first bar.
		layout.addView(green, new LinearLayout.LayoutParams(barParams));
		layout.addView(blue, new LinearLayout.LayoutParams(barParams));

		ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onColorSelected(getColor());
				dismiss();
			}
		});
		LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		okParams.topMargin = padding;
		layout.addView(ok, okParams);

		// Paints the swatch once here, because progress set before the listener was attached fires
		// no change callback.
		updatePreview();
		setContentView(layout);
	}

	private SeekBar createSeekBar(Context context, int value) {
		SeekBar bar = new SeekBar(context);
		bar.setMax(255);
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updatePreview();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		return bar;
	}

	private int getColor() {
		// Color.rgb fixes alpha at 255. For example, bars at 255, 128 and 0 give 0xFFFF8000.
		return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
	}

	private void updatePreview() {
		// Skips painting until all three bars exist.
		if (red == null || green == null || blue == null) return;
		preview.setBackgroundColor(getColor());
	}
}
