/*
 * Stand-in for Google Play services' PlusOneButton, which no registry here serves: a plain
 * view that shows a "+1" placeholder (white text on a rounded red-orange background drawn in
 * code, no resources). initialize() does nothing; nothing touches the network.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class PlusOneButton extends TextView {

	public PlusOneButton(Context context) {
		super(context);
		setUp();
	}

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	private void setUp() {
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE);
		background.setColor(Color.rgb(0xDD, 0x4B, 0x39));
		background.setCornerRadius(3 * density);
		setBackgroundDrawable(background);
		setText("+1");
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int h = (int) (8 * density);
		int v = (int) (2 * density);
		setPadding(h, v, h, v);
	}

	/** The placeholder has nothing to load for the URL. */
	public void initialize(String url, int requestCode) {
	}
}
