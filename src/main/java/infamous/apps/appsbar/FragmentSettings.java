/*
 * Builds a settings screen of collapsible sections and tells a background service about each
 * change. onCreateView inflates the layout and calls one method per section. Each section method
 * finds its widgets, loads stored values from SQLiteBasePreferences under keys prefixed with SIDE
 * (falling back to Values defaults), and attaches listeners. Those listeners write the new value
 * and call startIntent with a command name, which startIntent sends together with SIDE to
 * BarsService. update() rebinds all sections against the already inflated view. A background image
 * is chosen through a pick-then-crop round trip that ends in onActivityResult.
 */
package infamous.apps.appsbar;

import static infamous.apps.appsbar.BarSide.SIDE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Widget fields are filled by the section methods, not at construction, so they stay null until
 * onCreateView has run. Listeners read these fields only when they fire. That is why some
 * listeners can be attached before the fields they touch are assigned, as long as nothing checks a
 * button until those fields exist.
 */
public class FragmentSettings extends UpdatedFragment {
	
	/**
	 * Root of the inflated layout. Every section method looks its widgets up here, so update() can
	 * only run after onCreateView has set it.
	 */
	private View view;
	/**
	 * Taken from the host activity in onCreateView. It is used to open preferences, build dynamic
	 * buttons, show pickers and start the service, so sections must bind while the fragment is
	 * attached.
	 */
	private Context context;
	private Resources res;
	/**
	 * Screen metrics used by adjustBackground to turn the 1dp swatch border into whole pixels.
	 */
	private DisplayMetrics display;
	
	/**
	 * Store for every setting on this screen. Keys are SIDE followed by a setting name, so values
	 * for different SIDE values never collide. Reads pass a default from Values for keys that were
	 * never written.
	 */
	private SQLiteBasePreferences preferences;
	
	//indicator
	private LinearLayout indicatorLay;
    /**
     * indicatorSet is the tappable header and indicatorLay the body it shows and hides. The same
     * Lay, Set and Expanded trio repeats for every section below, with the same toggle logic.
     */
    private LinearLayout indicatorSet;
    /**
     * Mirrors whether indicatorLay is visible. The header click flips both together, and update()
     * resets this to false because indicator() hides the layout again; a stale true would make the
     * first tap after a rebind hide an already hidden body.
     */
    private boolean indicatorExpanded = false;
    
	private RadioGroup indicators;
	private RadioButton indicatorTab;
	private RadioButton indicatorArrow;
    /**
     * Each numeric setting is a TextView label paired with a SeekBar named with a Value suffix.
     * The label text is rebuilt from the slider in four places per slider (initial text and three
     * callbacks), so a change to the label format has to be made in all four.
     */
    private TextView indicatorTabHeight;
    private SeekBar indicatorTabHeightValue;
    private TextView indicatorTabWidth;
    private SeekBar indicatorTabWidthValue;
	private TextView indicatorTabYOffset;
	private SeekBar indicatorTabYOffsetValue;
    private TextView indicatorTabTransparency;
    private SeekBar indicatorTabTransparencyValue;
    private TextView indicatorTabColor;
    /**
     * ImageView swatches show the stored colour and open a colour picker when tapped.
     */
    private ImageView indicatorTabColorValue;
    private TextView indicatorArrowSize;
    private SeekBar indicatorArrowSizeValue;
	private TextView indicatorArrowYOffset;
	private SeekBar indicatorArrowYOffsetValue;
	private TextView indicatorArrowTransparency;
	private SeekBar indicatorArrowTransparencyValue;
    private TextView indicatorArrowColor;
    private ImageView indicatorArrowColorValue;
	
    private LinearLayout iconPackLay;
    private LinearLayout iconPackSet;
    private boolean iconPackExpanded = false;
    
    private LinearLayout iconsLay;
    private LinearLayout iconsSet;
    private boolean iconsExpanded = false;
    
    /**
     * Request codes that let onActivityResult tell the gallery pick result from the crop result.
     * The two only need to differ from each other for the branches there to work.
     */
    private final int REQUEST_PICK = 4333;
    private final int REQUEST_CROP = 4331;
    
    private LinearLayout backgroundLay;
    private LinearLayout backgroundSet;
    private boolean backgroundExpanded = false;

    private LinearLayout signaturesLay;
    private LinearLayout signaturesSet;
    private boolean signaturesExpanded = false;
    
    private LinearLayout columnsLay;
    private LinearLayout columnsSet;
    private boolean columnsExpanded = false;
    
    private LinearLayout barLay;
    private LinearLayout barSet;
    /**
     * Has no initialiser, but a boolean field defaults to false, which matches barLay starting
     * hidden.
     */
    private boolean barExpanded;
    
    private LinearLayout animationLay;
    private LinearLayout animationSet;
    private boolean animationExpanded = false;
    
    private LinearLayout vibrationLay;
    private LinearLayout vibrationSet;
    private boolean vibrationExpanded = false;
    
    private LinearLayout autohideLay;
    private LinearLayout autohideSet;
    private boolean autohideExpanded = false;
    
    /**
     * The typeface buttons map to the stored names Sans, Serif and MonoS. The MonoS choice hides
     * the bold and italic boxes.
     */
    private RadioGroup typefaces;
    private RadioButton typefaceSans;
    private RadioButton typefaceSerif;
    private RadioButton typefaceMonoS;
    
    private CheckBox backgroundWallpaper;
    private CheckBox backgroundImage;
    private TextView backgroundColor;
    private ImageView backgroundColorValue;
    private TextView backgroundTransparency;
    private SeekBar backgroundTransparencyValue;
    private TextView backgroundCorners;
    private SeekBar backgroundCornersValue;
    private TextView backgroundShadowColor;
    private ImageView backgroundShadowColorValue;
    private TextView backgroundShadowTransparency;
    private SeekBar backgroundShadowTransparencyValue;
    private TextView backgroundShadowWidth;
    private SeekBar backgroundShadowWidthValue;
    private TextView backgroundDim;
    private SeekBar backgroundDimValue;
    
    private CheckBox styleBold;
    private CheckBox styleItalic;
    private CheckBox styleInLine;
    
    private CheckBox signaturesNextToTheIcons;
    
    private SeekBar iconSizeValue;
    private TextView iconSize;
    private TextView iconPadding;
    private SeekBar iconPaddingValue;
    private TextView iconTransparency;
    private SeekBar iconTransparencyValue;
    private TextView iconColor;
    private ImageView iconColorValue;
    
    private TextView textSize;
    private SeekBar textSizeValue;
    private TextView textPadding;
    private SeekBar textPaddingValue;
    private TextView textTransparency;
    private SeekBar textTransparencyValue;
    private ImageView textColorValue;
    
    private TextView textShadowRadius;
    private SeekBar textShadowRadiusValue;
    private ImageView textShadowColorValue;
    
    private RadioGroup columns;
    private RadioButton column1;
    private RadioButton column2;
    private RadioButton column3;
    private RadioButton column4;
    private RadioButton column5;
    private RadioButton column6;
    private TextView verticalSpace;
    private SeekBar verticalSpaceValue;
    private TextView horizontalSpace;
    private SeekBar horizontalSpaceValue;
    
    private CheckBox openTranslation;
    private CheckBox openAlpha;
    private CheckBox openScale;
    private TextView open;
    private SeekBar openValue;
    
    private CheckBox closeTranslation;
    private CheckBox closeAlpha;
    private CheckBox closeScale;
    private TextView close;
    private SeekBar closeValue;
        
    private CheckBox clickAlpha;
    private CheckBox clickScale;
    private CheckBox clickRotation;
    private TextView click;
    private SeekBar clickValue;
    
    /**
     * The i-prefixed buttons choose the icon animation and the t-prefixed ones the label
     * animation. Each set of nine is spread over three radio groups that animation() looks up only
     * as locals.
     */
    private RadioButton iAlpha;
    private RadioButton iTranslation1;
    private RadioButton iTranslation2;
    private RadioButton iTranslation3;
    private RadioButton iRotation1;
    private RadioButton iRotation2;
    private RadioButton iScale1;
    private RadioButton iScale2;
    private RadioButton iNone;
    private TextView icon;
    private SeekBar iconValue;
    private RadioButton tAlpha;
    private RadioButton tTranslation1;
    private RadioButton tTranslation2;
    private RadioButton tTranslation3;
    private RadioButton tRotation1;
    private RadioButton tRotation2;
    private RadioButton tScale1;
    private RadioButton tScale2;
    private RadioButton tNone;
    private TextView text;
    private SeekBar textValue;
    
    private CheckBox hideSecondBar;
    private CheckBox hideOnClick;
    private CheckBox hideAfterClicked;
    private SeekBar autohideValue;
    private TextView autohide;
    private RadioGroup autohideGroup;
    private RadioButton autohideEnabled;
    private RadioButton autohideDisabled;
    
    private TextView barHeight;
    private SeekBar barHeightValue;
    private RadioGroup barGravityGroup;
    private TextView barGravity;
    private RadioButton barGravityTop;
    private RadioButton barGravityCenter;
    private RadioButton barGravityBottom;
    private TextView barXOffset;
    private SeekBar barXOffsetValue;
	
    private CheckBox whenOpenBar;
    private CheckBox whenCloseBar;
    private CheckBox whenClickIcon;
    private TextView when;
    private SeekBar vibrationValue;
    private TextView vibration;
    
    /**
     * Sets the shared context, resources and metrics first, because every section method reads
     * them. It then creates a fresh preferences object for this view and binds the sections, and
     * the returned view is what the fragment displays.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
    	
    	context = getActivity();
		res = context.getResources();
    	display = res.getDisplayMetrics();
    	
    	preferences = new SQLiteBasePreferences(context);
    	
    	// Inflating with a null parent means the root's own layout params from the XML are
    	// ignored. The fragment framework attaches the returned view to its container itself.
    	view = inflater.inflate(R.layout.list_preferences, null);
    	
    	// The section methods do not depend on each other's widgets; each uses only its own views
    	// plus the shared fields set above. They can therefore be reordered without breaking
    	// bindings.
    	indicator();
		iconPack();
		icons();

		background();
		signatures();
		columns();
		bar();
		animation();
		vibration();
		autohide();
		
		return view;
    }
    
    /**
     * Re-applies stored values to every section of the existing view. All ten expanded flags are
     * cleared in one chained assignment because each section method hides its body layout again.
     * If a flag stayed true, the next header tap would take the "hide" branch on a hidden body, so
     * opening it would take two taps.
     */
    @Override
    public void update() {
    	indicatorExpanded = iconPackExpanded = iconsExpanded = backgroundExpanded = signaturesExpanded = columnsExpanded = barExpanded = animationExpanded = vibrationExpanded = autohideExpanded = false;
    	indicator();
		iconPack();
		icons();
		background();
		signatures();
		columns();
		bar();
		animation();
		vibration();
		autohide();
    }
    
    /**
     * Binds the indicator section: a tab or arrow mode choice, plus one set of sliders and a
     * colour per mode. Only the rows for the chosen mode are visible. Every slider follows the
     * same pattern: set the range, restore the position, write the label, and attach a listener
     * that persists on release.
     */
    @SuppressLint("InflateParams") 
    private void indicator() {
		
		indicators = (RadioGroup) view.findViewById(R.id.indicators);
		indicatorTab = (RadioButton) view.findViewById(R.id.indicatorTab);
		indicatorArrow = (RadioButton) view.findViewById(R.id.indicatorArrow);
		// This group listener is attached before the tab and arrow row fields below are assigned.
		// That works because it only runs when a button gets checked, and the first programmatic
		// check happens near the end of this method, after all those fields exist. Both branches
		// send the same command, so the service hears of a mode change in either direction.
		indicators.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.indicatorTab) {
					preferences.putBoolean(SIDE+"IndicatorModeTab", true);
					indicatorTabHeight.setVisibility(View.VISIBLE);
					indicatorTabHeightValue.setVisibility(View.VISIBLE);
					indicatorTabWidth.setVisibility(View.VISIBLE);
					indicatorTabWidthValue.setVisibility(View.VISIBLE);
					indicatorTabYOffset.setVisibility(View.VISIBLE);
					indicatorTabYOffsetValue.setVisibility(View.VISIBLE);
					indicatorTabTransparency.setVisibility(View.VISIBLE);
					indicatorTabTransparencyValue.setVisibility(View.VISIBLE);
					indicatorTabColor.setVisibility(View.VISIBLE);
					indicatorTabColorValue.setVisibility(View.VISIBLE);
					indicatorArrowSize.setVisibility(View.GONE);
					indicatorArrowSizeValue.setVisibility(View.GONE);
					indicatorArrowYOffset.setVisibility(View.GONE);
					indicatorArrowYOffsetValue.setVisibility(View.GONE);
					indicatorArrowTransparency.setVisibility(View.GONE);
					indicatorArrowTransparencyValue.setVisibility(View.GONE);
					indicatorArrowColor.setVisibility(View.GONE);
					indicatorArrowColorValue.setVisibility(View.GONE);
					startIntent("indicatorModeTab");
				} else if (checkedId == R.id.indicatorArrow) {
					preferences.putBoolean(SIDE+"IndicatorModeTab", false);
					indicatorTabHeight.setVisibility(View.GONE);
					indicatorTabHeightValue.setVisibility(View.GONE);
					indicatorTabWidth.setVisibility(View.GONE);
					indicatorTabWidthValue.setVisibility(View.GONE);
					indicatorTabYOffset.setVisibility(View.GONE);
					indicatorTabYOffsetValue.setVisibility(View.GONE);
					indicatorTabTransparency.setVisibility(View.GONE);
					indicatorTabTransparencyValue.setVisibility(View.GONE);
					indicatorTabColor.setVisibility(View.GONE);
					indicatorTabColorValue.setVisibility(View.GONE);
					indicatorArrowSize.setVisibility(View.VISIBLE);
					indicatorArrowSizeValue.setVisibility(View.VISIBLE);
					indicatorArrowYOffset.setVisibility(View.VISIBLE);
					indicatorArrowYOffsetValue.setVisibility(View.VISIBLE);
					indicatorArrowTransparency.setVisibility(View.VISIBLE);
					indicatorArrowTransparencyValue.setVisibility(View.VISIBLE);
					indicatorArrowColor.setVisibility(View.VISIBLE);
					indicatorArrowColorValue.setVisibility(View.VISIBLE);
					startIntent("indicatorModeTab");
				}
			}
		});
		
		indicatorTabHeight = (TextView) view.findViewById(R.id.indicatorTabHeight);
		indicatorTabHeightValue = (SeekBar) view.findViewById(R.id.indicatorTabHeightValue);
		// Offset slider. SeekBar progress starts at 0, so the bar spans max minus min and the
		// stored value is shifted down by min. With a minimum of 10 and a maximum of 100, the bar
		// runs 0 to 90 and a stored 40 puts the thumb at 30; the label and the saved value add the
		// 10 back. setProgress clamps, so a stored value outside the range lands at the nearer
		// end.
		indicatorTabHeightValue.setMax(Values.indicatorTabHeightMax() - Values.indicatorTabHeightMin());
		indicatorTabHeightValue.setProgress(preferences.getInt(SIDE+"IndicatorTabHeight", Values.indicatorTabHeight()) - Values.indicatorTabHeightMin());
		indicatorTabHeight.setText(res.getString(R.string.height) + " " + (indicatorTabHeightValue.getProgress() + Values.indicatorTabHeightMin()) + "%");
		// All three callbacks refresh the label, but only releasing the thumb stores the value and
		// notifies the service. A whole drag therefore costs one write and one command instead of
		// one per step.
		indicatorTabHeightValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				indicatorTabHeight.setText(res.getString(R.string.height) + " " + (indicatorTabHeightValue.getProgress() + Values.indicatorTabHeightMin()) + "%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				indicatorTabHeight.setText(res.getString(R.string.height) + " " + (indicatorTabHeightValue.getProgress() + Values.indicatorTabHeightMin()) + "%");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				indicatorTabHeight.setText(res.getString(R.string.height) + " " + (indicatorTabHeightValue.getProgress() + Values.indicatorTabHeightMin()) + "%");
				// Adds the minimum back, so the stored number is in the same units as the default
				// read above rather than a raw slider position.
				preferences.putInt(SIDE+"IndicatorTabHeight", seekBar.getProgress() + Values.indicatorTabHeightMin());
				startIntent("indicatorTabHeight");
			}
		});
		
		indicatorTabWidth = (TextView) view.findViewById(R.id.indicatorTabWidth);
	    indicatorTabWidthValue = (SeekBar) view.findViewById(R.id.indicatorTabWidthValue);
	    indicatorTabWidthValue.setMax(Values.indicatorTabWidthMax() - Values.indicatorTabWidthMin());
	    // The width default takes the context, unlike the height default. Otherwise this slider
	    // uses the same minimum-offset scheme as height.
	    indicatorTabWidthValue.setProgress(preferences.getInt(SIDE+"IndicatorTabWidth", Values.indicatorTabWidth(context)) - Values.indicatorTabWidthMin());
	    indicatorTabWidth.setText(res.getString(R.string.width) + " " + (indicatorTabWidthValue.getProgress() + Values.indicatorTabWidthMin()) + "%");
	    indicatorTabWidthValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	indicatorTabWidth.setText(res.getString(R.string.width) + " " + (indicatorTabWidthValue.getProgress() + Values.indicatorTabWidthMin()) + "%");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	indicatorTabWidth.setText(res.getString(R.string.width) + " " + (indicatorTabWidthValue.getProgress() + Values.indicatorTabWidthMin()) + "%");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	indicatorTabWidth.setText(res.getString(R.string.width) + " " + (indicatorTabWidthValue.getProgress() + Values.indicatorTabWidthMin()) + "%");
			    preferences.putInt(SIDE+"IndicatorTabWidth", seekBar.getProgress() + Values.indicatorTabWidthMin());
			    startIntent("indicatorTabWidth");
		    }
	    });
	    
	    indicatorTabYOffset = (TextView) view.findViewById(R.id.indicatorTabYOffset);
		indicatorTabYOffsetValue = (SeekBar) view.findViewById(R.id.indicatorTabYOffsetValue);
		// The Y offset slider has no minimum, so its progress equals the stored value. The value
		// is kept as a float, but the slider only produces whole numbers, and the cast truncates
		// on read: a stored 12.7 would show as 12.
		indicatorTabYOffsetValue.setMax(Values.indicatorTabYOffsetMax());
		indicatorTabYOffsetValue.setProgress((int) preferences.getFloat(SIDE+"IndicatorTabYOffset", Values.indicatorTabYOffset()));
		indicatorTabYOffset.setText(res.getString(R.string.offsetY) + " " + indicatorTabYOffsetValue.getProgress() + "%");
		indicatorTabYOffsetValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				indicatorTabYOffset.setText(res.getString(R.string.offsetY) + " " + indicatorTabYOffsetValue.getProgress() + "%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				indicatorTabYOffset.setText(res.getString(R.string.offsetY) + " " + indicatorTabYOffsetValue.getProgress() + "%");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				indicatorTabYOffset.setText(res.getString(R.string.offsetY) + " " + indicatorTabYOffsetValue.getProgress() + "%");
				// The int progress widens to float here, matching the getFloat read used when
				// restoring.
				preferences.putFloat(SIDE+"IndicatorTabYOffset", seekBar.getProgress());
				startIntent("indicatorTabYOffset");
			}
		});
		
		indicatorTabTransparency = (TextView) view.findViewById(R.id.indicatorTabTransparency);
		indicatorTabTransparencyValue = (SeekBar) view.findViewById(R.id.indicatorTabTransparencyValue);
		indicatorTabTransparencyValue.setMax(Values.indicatorTabTransparencyMax());
		// Transparency has no offset: the slider position, the label and the stored value are the
		// same number.
		indicatorTabTransparencyValue.setProgress(preferences.getInt(SIDE+"IndicatorTabTransparency", Values.indicatorTabTransparency()));
		indicatorTabTransparency.setText(res.getString(R.string.transparency) + " " + indicatorTabTransparencyValue.getProgress() + "%");
		indicatorTabTransparencyValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				indicatorTabTransparency.setText(res.getString(R.string.transparency) + " " + indicatorTabTransparencyValue.getProgress() + "%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				indicatorTabTransparency.setText(res.getString(R.string.transparency) + " " + indicatorTabTransparencyValue.getProgress() + "%");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				indicatorTabTransparency.setText(res.getString(R.string.transparency) + " " + indicatorTabTransparencyValue.getProgress() + "%");
				preferences.putInt(SIDE+"IndicatorTabTransparency", seekBar.getProgress());
				startIntent("indicatorTabTransparency");
			}
		});
		
		indicatorTabColor = (TextView) view.findViewById(R.id.indicatorTabColor);
		indicatorTabColorValue = (ImageView) view.findViewById(R.id.indicatorTabColorValue);
		// The swatch shows the stored colour as a bordered rectangle from adjustBackground.
		// setBackgroundDrawable is the deprecated form of setBackground and behaves the same.
		indicatorTabColorValue.setBackgroundDrawable(adjustBackground(preferences.getInt(SIDE+"IndicatorTabColor", Values.indicatorTabColor())));
		indicatorTabColorValue.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// A new dialog is built on every tap and given Color.WHITE rather than the stored
				// colour. When a colour is selected, it is stored as the int the dialog reports,
				// the swatch is repainted from that same int, and the service is told.
				ColorPickerDialog dialog = new ColorPickerDialog(context, Color.WHITE, new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						preferences.putInt(SIDE+"IndicatorTabColor", color);
						indicatorTabColorValue.setBackgroundDrawable(adjustBackground(color));
						startIntent("indicatorTabColor");
					}
				});
				dialog.show();
            }
        });
		
		indicatorArrowSize = (TextView) view.findViewById(R.id.indicatorArrowSize);
	    indicatorArrowSizeValue = (SeekBar) view.findViewById(R.id.indicatorArrowSizeValue);
	    indicatorArrowSizeValue.setMax(Values.indicatorArrowSizeMax() - Values.indicatorArrowSizeMin());
	    indicatorArrowSizeValue.setProgress(preferences.getInt(SIDE+"IndicatorArrowSize", Values.indicatorArrowSize()) - Values.indicatorArrowSizeMin());
	    indicatorArrowSize.setText(res.getString(R.string.size) + " " + (indicatorArrowSizeValue.getProgress() + Values.indicatorArrowSizeMin()) + "%");
	    indicatorArrowSizeValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	indicatorArrowSize.setText(res.getString(R.string.size) + " " + (indicatorArrowSizeValue.getProgress() + Values.indicatorArrowSizeMin()) + "%");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	indicatorArrowSize.setText(res.getString(R.string.size) + " " + (indicatorArrowSizeValue.getProgress() + Values.indicatorArrowSizeMin()) + "%");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	indicatorArrowSize.setText(res.getString(R.string.size) + " " + (indicatorArrowSizeValue.getProgress() + Values.indicatorArrowSizeMin()) + "%");
			    preferences.putInt(SIDE+"IndicatorArrowSize", seekBar.getProgress() + Values.indicatorArrowSizeMin());
			    startIntent("indicatorArrowSize");
		    }
	    });
	    
	    indicatorArrowYOffset = (TextView) view.findViewById(R.id.indicatorArrowYOffset);
		indicatorArrowYOffsetValue = (SeekBar) view.findViewById(R.id.indicatorArrowYOffsetValue);
		indicatorArrowYOffsetValue.setMax(Values.indicatorArrowYOffsetMax());
		indicatorArrowYOffsetValue.setProgress((int) preferences.getFloat(SIDE+"IndicatorArrowYOffset", Values.indicatorArrowYOffset()));
		indicatorArrowYOffset.setText(res.getString(R.string.offsetY) + " " + indicatorArrowYOffsetValue.getProgress() + "%");
		indicatorArrowYOffsetValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				indicatorArrowYOffset.setText(res.getString(R.string.offsetY) + " " + indicatorArrowYOffsetValue.getProgress() + "%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				indicatorArrowYOffset.setText(res.getString(R.string.offsetY) + " " + indicatorArrowYOffsetValue.getProgress() + "%");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				indicatorArrowYOffset.setText(res.getString(R.string.offsetY) + " " + indicatorArrowYOffsetValue.getProgress() + "%");
				preferences.putFloat(SIDE+"IndicatorArrowYOffset", seekBar.getProgress());
				startIntent("indicatorArrowYOffset");
			}
		});
		
		indicatorArrowTransparency = (TextView) view.findViewById(R.id.indicatorArrowTransparency);
		indicatorArrowTransparencyValue = (SeekBar) view.findViewById(R.id.indicatorArrowTransparencyValue);
		indicatorArrowTransparencyValue.setMax(Values.indicatorArrowTransparencyMax());
		indicatorArrowTransparencyValue.setProgress(preferences.getInt(SIDE+"IndicatorArrowTransparency", Values.indicatorArrowTransparency()));
		indicatorArrowTransparency.setText(res.getString(R.string.transparency) + " " + indicatorArrowTransparencyValue.getProgress() + "%");
		indicatorArrowTransparencyValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				indicatorArrowTransparency.setText(res.getString(R.string.transparency) + " " + indicatorArrowTransparencyValue.getProgress() + "%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				indicatorArrowTransparency.setText(res.getString(R.string.transparency) + " " + indicatorArrowTransparencyValue.getProgress() + "%");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				indicatorArrowTransparency.setText(res.getString(R.string.transparency) + " " + indicatorArrowTransparencyValue.getProgress() + "%");
				preferences.putInt(SIDE+"IndicatorArrowTransparency", seekBar.getProgress());
				startIntent("indicatorArrowTransparency");
			}
		});
		
		indicatorArrowColor = (TextView) view.findViewById(R.id.indicatorArrowColor);
		indicatorArrowColorValue = (ImageView) view.findViewById(R.id.indicatorArrowColorValue);
		indicatorArrowColorValue.setBackgroundDrawable(adjustBackground(preferences.getInt(SIDE+"IndicatorArrowColor", Values.indicatorArrowColor())));
		indicatorArrowColorValue.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				ColorPickerDialog dialog = new ColorPickerDialog(context, Color.WHITE, new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						preferences.putInt(SIDE+"IndicatorArrowColor", color);
						indicatorArrowColorValue.setBackgroundDrawable(adjustBackground(color));
						startIntent("indicatorArrowColor");
					}
				});
				dialog.show();
            }
        });
		
		// Restoring the mode runs only after every row field is assigned, because checking a
		// button fires the group listener above, which toggles those rows. When the check actually
		// changes, that listener also writes the mode back and sends indicatorModeTab. The
		// visibility lines here repeat its work, which covers the case where the button was
		// already checked and no callback runs. A missing key selects tab mode.
		boolean indicatorModeTab = preferences.getBoolean(SIDE+"IndicatorModeTab", true);
		if (indicatorModeTab) {
			indicatorTab.setChecked(true);
			indicatorTabHeight.setVisibility(View.VISIBLE);
			indicatorTabHeightValue.setVisibility(View.VISIBLE);
			indicatorTabWidth.setVisibility(View.VISIBLE);
			indicatorTabWidthValue.setVisibility(View.VISIBLE);
			indicatorTabYOffset.setVisibility(View.VISIBLE);
			indicatorTabYOffsetValue.setVisibility(View.VISIBLE);
			indicatorTabTransparency.setVisibility(View.VISIBLE);
			indicatorTabTransparencyValue.setVisibility(View.VISIBLE);
			indicatorTabColor.setVisibility(View.VISIBLE);
			indicatorTabColorValue.setVisibility(View.VISIBLE);
			indicatorArrowSize.setVisibility(View.GONE);
			indicatorArrowSizeValue.setVisibility(View.GONE);
			indicatorArrowYOffset.setVisibility(View.GONE);
			indicatorArrowYOffsetValue.setVisibility(View.GONE);
			indicatorArrowTransparency.setVisibility(View.GONE);
			indicatorArrowTransparencyValue.setVisibility(View.GONE);
			indicatorArrowColor.setVisibility(View.GONE);
			indicatorArrowColorValue.setVisibility(View.GONE);
		} else {
			indicatorArrow.setChecked(true);
			indicatorTabHeight.setVisibility(View.GONE);
			indicatorTabHeightValue.setVisibility(View.GONE);
			indicatorTabWidth.setVisibility(View.GONE);
			indicatorTabWidthValue.setVisibility(View.GONE);
			indicatorTabYOffset.setVisibility(View.GONE);
			indicatorTabYOffsetValue.setVisibility(View.GONE);
			indicatorTabTransparency.setVisibility(View.GONE);
			indicatorTabTransparencyValue.setVisibility(View.GONE);
			indicatorTabColor.setVisibility(View.GONE);
			indicatorTabColorValue.setVisibility(View.GONE);
			indicatorArrowSize.setVisibility(View.VISIBLE);
			indicatorArrowSizeValue.setVisibility(View.VISIBLE);
			indicatorArrowYOffset.setVisibility(View.VISIBLE);
			indicatorArrowYOffsetValue.setVisibility(View.VISIBLE);
			indicatorArrowTransparency.setVisibility(View.VISIBLE);
			indicatorArrowTransparencyValue.setVisibility(View.VISIBLE);
			indicatorArrowColor.setVisibility(View.VISIBLE);
			indicatorArrowColorValue.setVisibility(View.VISIBLE);
		}
		
		// Each section starts collapsed. The matching flag is false at this point: by default on
		// the first bind, and on a rebind because update() cleared it.
		indicatorLay = (LinearLayout) view.findViewById(R.id.indicatorLay);
		indicatorLay.setVisibility(View.GONE);
		
		indicatorSet = (LinearLayout) view.findViewById(R.id.indicatorSet);
		// A header tap toggles the body's visibility and keeps the flag in step with it.
		indicatorSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!indicatorExpanded) {
					indicatorLay.setVisibility(View.VISIBLE);
					indicatorExpanded = true;
				} else {
					indicatorLay.setVisibility(View.GONE);
					indicatorExpanded = false;
				}
			}
		});
	}
    
    /**
     * Rebuilds the icon pack choices from what IconPackManager reports. The list is a fixed none
     * entry, stored as the string null, followed by one radio button per pack, stored by its map
     * key. The buttons are created in code, so the group is emptied first; otherwise each update()
     * would append another copy of every option.
     */
    @SuppressLint("SetTextI18n")
    public void iconPack() {
		//create instance
		IconPackManager ipm = new IconPackManager();
		ipm.setContext(context);
		
		// The literal string null, not a Java null, means no pack is chosen. It is also the
		// fallback for a missing key, so nothing stored selects the none entry.
		String iconPack = preferences.getString(SIDE+"IconPack", "null");
		
		final RadioGroup iconPackGroup = (RadioGroup) view.findViewById(R.id.iconPackGroup);
		// Testing for a first child is the same as testing whether the group has any children; an
		// empty group is left alone.
		if (iconPackGroup.getChildAt(0) != null) iconPackGroup.removeAllViews();
		RadioButton none = new RadioButton(context);
		none.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
		none.setGravity(Gravity.CENTER);
		none.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		none.setText(res.getString(R.string.none));
		// A listener on each button, rather than on the group, fires for both the button being
		// checked and the one being unchecked. The b test keeps the unchecked side from storing
		// anything, so only the new choice is written and sent.
		none.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					preferences.putString(SIDE+"IconPack", "null");
					startIntent("iconPack");
				}
			}
		});
		iconPackGroup.addView(none);
		// Checking a button here runs the listener just attached, so restoring the stored choice
		// also writes it back and sends iconPack. Calling setChecked(false) on a button that is
		// already unchecked fires nothing.
		if (iconPack.equals("null")) {
			none.setChecked(true);
		} else {
			none.setChecked(false);
		}
		// The packs arrive in a HashMap, so the buttons below follow its iteration order, not pack
		// names. If the stored key is not among the available packs, only setChecked(false) is
		// called, and no button ends up checked.
		HashMap<String, IconPackManager.IconPack> iconpacks = ipm.getAvailableIconPacks(true);
		for (final Map.Entry<String, IconPackManager.IconPack> entry : iconpacks.entrySet()) {
			RadioButton button = new RadioButton(context);
			button.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
			button.setGravity(Gravity.CENTER);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			// The button shows the pack's name field, while the map key is what gets stored and
			// compared on restore.
			button.setText(entry.getValue().name);
			button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (b) {
						// entry is final so the anonymous listener can capture it, and each button
						// stores its own key.
						preferences.putString(SIDE+"IconPack", entry.getKey());
						startIntent("iconPack");
					}
				}
			});
			iconPackGroup.addView(button);
			if (iconPack.equals(entry.getKey())) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
		}
		
		iconPackLay = (LinearLayout) view.findViewById(R.id.iconPackLay);
		iconPackLay.setVisibility(View.GONE);
		
		iconPackSet = (LinearLayout) view.findViewById(R.id.iconPackSet);
		iconPackSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!iconPackExpanded) {
					iconPackLay.setVisibility(View.VISIBLE);
					iconPackExpanded = true;
				} else {
					iconPackLay.setVisibility(View.GONE);
					iconPackExpanded = false;
				}
			}
		});
    }
    
    /**
     * Binds icon size, padding, transparency and colour. Size uses the minimum-offset slider
     * scheme, and the others store the raw slider position. The size and padding limits take the
     * context and are recomputed on every use instead of being cached.
     */
    @SuppressLint({ "SetTextI18n", "InflateParams" })
    public void icons() {
    	
    	iconSize = (TextView) view.findViewById(R.id.iconSize);
		iconSizeValue = (SeekBar) view.findViewById(R.id.iconSizeValue);
	    // Example: with a size range of 24 to 96, the slider runs 0 to 72, and a position of 40 is
	    // labelled and stored as 64px.
	    iconSizeValue.setMax(Values.iconSizeMax(context) - Values.iconSizeMin(context));
	    iconSizeValue.setProgress(preferences.getInt(SIDE+"IconSize", Values.iconSize(context)) - Values.iconSizeMin(context));
	    iconSize.setText(res.getText(R.string.size) + " " + (iconSizeValue.getProgress() + Values.iconSizeMin(context)) + "px");
	    iconSizeValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	iconSize.setText(res.getText(R.string.size) + " " + (iconSizeValue.getProgress() + Values.iconSizeMin(context)) + "px");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	iconSize.setText(res.getText(R.string.size) + " " + (iconSizeValue.getProgress() + Values.iconSizeMin(context)) + "px");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	iconSize.setText(res.getText(R.string.size) + " " + (iconSizeValue.getProgress() + Values.iconSizeMin(context)) + "px");
			    // Stores pixels, the unit shown in the label, as the minimum plus the slider
			    // position.
			    preferences.putInt(SIDE+"IconSize", seekBar.getProgress() + Values.iconSizeMin(context));
			    startIntent("iconSize");
		    }
	    });
	    
	    iconPadding = (TextView) view.findViewById(R.id.iconPadding);
		iconPaddingValue = (SeekBar) view.findViewById(R.id.iconPaddingValue);
		// Padding has no minimum, so a stored value and the slider progress are the same number.
		iconPaddingValue.setMax(Values.iconPaddingMax(context));
		iconPaddingValue.setProgress(preferences.getInt(SIDE+"IconPadding", Values.iconPadding(context)));
		iconPadding.setText(res.getText(R.string.padding) + " " + iconPaddingValue.getProgress() + "px");
		iconPaddingValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				iconPadding.setText(res.getText(R.string.padding) + " " + iconPaddingValue.getProgress() + "px");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				iconPadding.setText(res.getText(R.string.padding) + " " + iconPaddingValue.getProgress() + "px");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				iconPadding.setText(res.getText(R.string.padding) + " " + iconPaddingValue.getProgress() + "px");
				preferences.putInt(SIDE+"IconPadding", seekBar.getProgress());
				startIntent("iconPadding");
			}
		});
		
		iconTransparency = (TextView) view.findViewById(R.id.iconTransparency);
		iconTransparencyValue = (SeekBar) view.findViewById(R.id.iconTransparencyValue);
		iconTransparencyValue.setMax(Values.iconTransparencyMax());
		iconTransparencyValue.setProgress(preferences.getInt(SIDE+"IconTransparency", Values.iconTransparency()));
		iconTransparency.setText(res.getText(R.string.transparency) + " " + iconTransparencyValue.getProgress() + "%");
		iconTransparencyValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				iconTransparency.setText(res.getText(R.string.transparency) + " " + iconTransparencyValue.getProgress() + "%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				iconTransparency.setText(res.getText(R.string.transparency) + " " + iconTransparencyValue.getProgress() + "%");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				iconTransparency.setText(res.getText(R.string.transparency) + " " + iconTransparencyValue.getProgress() + "%");
				preferences.putInt(SIDE+"IconTransparency", seekBar.getProgress());
				startIntent("iconTransparency");
			}
		});
		
		iconColor = (TextView) view.findViewById(R.id.iconColor);
		iconColorValue = (ImageView) view.findViewById(R.id.iconColorValue);
		// Same swatch and picker flow as the indicator colours, under the IconColor key with the
		// iconColor command.
		iconColorValue.setBackgroundDrawable(adjustBackground(preferences.getInt(SIDE+"IconColor", Values.iconColor())));
		iconColorValue.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				ColorPickerDialog dialog = new ColorPickerDialog(context, Color.WHITE, new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						preferences.putInt(SIDE+"IconColor", color);
						iconColorValue.setBackgroundDrawable(adjustBackground(color));
						startIntent("iconColor");
					}
				});
				dialog.show();
            }
        });
		
		iconsLay = (LinearLayout) view.findViewById(R.id.iconsLay);
		iconsLay.setVisibility(View.GONE);
		
		iconsSet = (LinearLayout) view.findViewById(R.id.iconsSet);
		iconsSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!iconsExpanded) {
					iconsLay.setVisibility(View.VISIBLE);
					iconsExpanded = true;
				} else {
					iconsLay.setVisibility(View.GONE);
					iconsExpanded = false;
				}
			}
		});
    }
    
    /**
     * Completes the background image choice in two rounds. A successful pick hands the image URI
     * to UCrop, which writes the crop to a cache file and reports back under REQUEST_CROP; a
     * successful crop stores that file's URI. The picker and the cropper are launched through the
     * activity, so results reach this method only if the host activity passes them on. Any
     * cancelled result, whatever its request code, unchecks the image box, whose listener then
     * stores null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
			// If the pick returned no URI, no crop starts, and the image box stays checked with
			// nothing stored.
			if (data.getData() != null) {
				// The output file name is fixed, so each crop overwrites the previous one, and the
				// stored URI string is identical every time.
				UCrop.of(data.getData(), Uri.fromFile(new File(getActivity().getCacheDir(), "cropped")))
				.withOptions(new UCrop.Options())
				.start(getActivity(), REQUEST_CROP);
			}
		} else if (requestCode == REQUEST_CROP && resultCode == Activity.RESULT_OK) {
			if (UCrop.getOutput(data) != null) {
				// Unchecking the wallpaper box runs its listener if it was checked, which stores
				// false and sends backgroundWallpaper. Together with the wallpaper listener, this
				// keeps wallpaper and image mutually exclusive from both sides.
				backgroundWallpaper.setChecked(false);
				String imageUri = UCrop.getOutput(data).toString();
				preferences.putString(SIDE+"BackgroundImage", imageUri);
				startIntent("backgroundImage");
			} else {
				// The crop returned no output. Unchecking the box makes its listener store null
				// and send backgroundImage.
				backgroundImage.setChecked(false);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			backgroundImage.setChecked(false);
		}
	}
    
    /**
     * Binds the background section: wallpaper and image boxes that exclude each other, shadow
     * width, transparency and colour, corner radius, fill transparency and colour, and dim. Only
     * the image option leaves this fragment, through the gallery picker.
     */
    @SuppressLint("SetTextI18n")
    public void background() {
    	
    	backgroundWallpaper = (CheckBox) view.findViewById(R.id.backgroundWallpaper);
        // Restored before its listener is attached in this call, so on the first bind restoring
        // neither writes nor notifies.
        backgroundWallpaper.setChecked(preferences.getBoolean(SIDE+"BackgroundWallpaper", Values.backgroundWallpaper()));
        backgroundWallpaper.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.putBoolean(SIDE+"BackgroundWallpaper", isChecked);
                // Choosing the wallpaper clears the image. Unchecking the image box runs its
                // listener, which already stores null and sends backgroundImage, and the next line
                // stores null once more before backgroundWallpaper is sent.
                if (isChecked) {
                	backgroundImage.setChecked(false);
                	preferences.putString(SIDE+"BackgroundImage", "null");
                }
                startIntent("backgroundWallpaper");
            }
        });
        
        // The old listener is removed before restoring because on a rebind it would still be
        // attached, and checking the box through it would open the gallery picker. The box counts
        // as set whenever the stored string is anything other than the literal null.
        backgroundImage = (CheckBox) view.findViewById(R.id.backgroundImage);
        backgroundImage.setOnCheckedChangeListener(null);
        if (preferences.getString(SIDE+"BackgroundImage", Values.backgroundImage()).equals("null")) {
        	backgroundImage.setChecked(false);
        } else {
        	backgroundImage.setChecked(true);
        }
        // Checking the box only opens the gallery; the value is stored later, when the crop comes
        // back in onActivityResult. Unchecking clears the stored image at once.
        backgroundImage.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			    if (isChecked) {
				    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				    // Started from the activity rather than the fragment, so the activity's result
				    // callback receives the request code unchanged.
				    getActivity().startActivityForResult(intent, REQUEST_PICK);
			    } else {
					preferences.putString(SIDE+"BackgroundImage", "null");
					startIntent("backgroundImage");
			    }
			}
        });
        
        backgroundShadowWidth = (TextView) view.findViewById(R.id.backgroundShadowWidth);
		backgroundShadowWidthValue = (SeekBar) view.findViewById(R.id.backgroundShadowWidthValue);
		// Shadow width in pixels with no minimum; its limit and default both take the context.
		backgroundShadowWidthValue.setMax(Values.backgroundShadowWidthMax(context));
		backgroundShadowWidthValue.setProgress(preferences.getInt(SIDE+"BackgroundShadowWidth", Values.backgroundShadowWidth(context)));
		backgroundShadowWidth.setText(res.getText(R.string.shadowWidth) + " " + backgroundShadowWidthValue.getProgress() + "px");
		backgroundShadowWidthValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				backgroundShadowWidth.setText(res.getText(R.string.shadowWidth) + " " + backgroundShadowWidthValue.getProgress() + "px");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				backgroundShadowWidth.setText(res.getText(R.string.shadowWidth) + " " + backgroundShadowWidthValue.getProgress() + "px");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				backgroundShadowWidth.setText(res.getText(R.string.shadowWidth) + " " + backgroundShadowWidthValue.getProgress() + "px");
				preferences.putInt(SIDE+"BackgroundShadowWidth", seekBar.getProgress());
				startIntent("backgroundShadowWidth");
			}
		});
		
		backgroundShadowTransparency = (TextView) view.findViewById(R.id.backgroundShadowTransparency);
		backgroundShadowTransparencyValue = (SeekBar) view.findViewById(R.id.backgroundShadowTransparencyValue);
		backgroundShadowTransparencyValue.setMax(Values.backgroundTransparencyMax());
		// Stored under its own key, but its range and default come from the same Values calls as
		// the fill transparency slider below.
		backgroundShadowTransparencyValue.setProgress(preferences.getInt(SIDE+"BackgroundShadowTransparency", Values.backgroundTransparency()));
		backgroundShadowTransparency.setText(res.getText(R.string.shadowTransparency) + " " + backgroundShadowTransparencyValue.getProgress() + "%");
		backgroundShadowTransparencyValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				backgroundShadowTransparency.setText(res.getText(R.string.shadowTransparency) + " " + backgroundShadowTransparencyValue.getProgress() + "%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				backgroundShadowTransparency.setText(res.getText(R.string.shadowTransparency) + " " + backgroundShadowTransparencyValue.getProgress() + "%");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				backgroundShadowTransparency.setText(res.getText(R.string.shadowTransparency) + " " + backgroundShadowTransparencyValue.getProgress() + "%");
				preferences.putInt(SIDE+"BackgroundShadowTransparency", seekBar.getProgress());
				startIntent("backgroundShadowTransparency");
			}
		});
		
		backgroundShadowColor = (TextView) view.findViewById(R.id.backgroundShadowColor);
		backgroundShadowColorValue = (ImageView) view.findViewById(R.id.backgroundShadowColorValue);
		backgroundShadowColorValue.setBackgroundDrawable(adjustBackground(preferences.getInt(SIDE+"BackgroundShadowColor", Values.backgroundShadowColor())));
		backgroundShadowColorValue.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// The shadow and text colour pickers receive Color.BLACK, while the fill and
				// indicator pickers receive Color.WHITE.
				ColorPickerDialog dialog = new ColorPickerDialog(context, Color.BLACK, new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						preferences.putInt(SIDE+"BackgroundShadowColor", color);
						backgroundShadowColorValue.setBackgroundDrawable(adjustBackground(color));
						startIntent("backgroundShadowColor");
					}
				});
				dialog.show();
            }
        });
		
		backgroundCorners = (TextView) view.findViewById(R.id.backgroundCorners);
		backgroundCornersValue = (SeekBar) view.findViewById(R.id.backgroundCornersValue);
		backgroundCornersValue.setMax(Values.backgroundCornersMax(context));
		// Corner radius in pixels with no offset; its limit and default take the context.
		backgroundCornersValue.setProgress(preferences.getInt(SIDE+"BackgroundCorners", Values.backgroundCorners(context)));
		backgroundCorners.setText(res.getText(R.string.corners) + " " + backgroundCornersValue.getProgress() + "px");
		backgroundCornersValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				backgroundCorners.setText(res.getText(R.string.corners) + " " + backgroundCornersValue.getProgress() + "px");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				backgroundCorners.setText(res.getText(R.string.corners) + " " + backgroundCornersValue.getProgress() + "px");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				backgroundCorners.setText(res.getText(R.string.corners) + " " + backgroundCornersValue.getProgress() + "px");
				preferences.putInt(SIDE+"BackgroundCorners", seekBar.getProgress());
				startIntent("backgroundCorners");
			}
		});
		
        backgroundTransparency = (TextView) view.findViewById(R.id.backgroundTransparency);
        backgroundTransparencyValue = (SeekBar) view.findViewById(R.id.backgroundTransparencyValue);
        backgroundTransparencyValue.setMax(Values.backgroundTransparencyMax());
        backgroundTransparencyValue.setProgress(preferences.getInt(SIDE+"BackgroundTransparency", Values.backgroundTransparency()));
        backgroundTransparency.setText(res.getText(R.string.transparency) + " " + backgroundTransparencyValue.getProgress() + "%");
        backgroundTransparencyValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                backgroundTransparency.setText(res.getText(R.string.transparency) + " " + backgroundTransparencyValue.getProgress() + "%");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            	backgroundTransparency.setText(res.getText(R.string.transparency) + " " + backgroundTransparencyValue.getProgress() + "%");
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	backgroundTransparency.setText(res.getText(R.string.transparency) + " " + backgroundTransparencyValue.getProgress() + "%");
                preferences.putInt(SIDE+"BackgroundTransparency", seekBar.getProgress());
                startIntent("backgroundTransparency");
            }
        });
		
		backgroundColorValue = (ImageView) view.findViewById(R.id.backgroundColorValue);
		backgroundColorValue.setBackgroundDrawable(adjustBackground(preferences.getInt(SIDE+"BackgroundColor", Values.backgroundColor())));
		backgroundColorValue.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				ColorPickerDialog dialog = new ColorPickerDialog(context, Color.WHITE, new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						preferences.putInt(SIDE+"BackgroundColor", color);
						backgroundColorValue.setBackgroundDrawable(adjustBackground(color));
						startIntent("backgroundColor");
					}
				});
				dialog.show();
            }
        });
		
		backgroundDim = (TextView) view.findViewById(R.id.backgroundDim);
		backgroundDimValue = (SeekBar) view.findViewById(R.id.backgroundDimValue);
		// Dim amount with no offset, labelled as a percentage of the slider position.
		backgroundDimValue.setMax(Values.backgroundDimMax());
		backgroundDimValue.setProgress(preferences.getInt(SIDE+"BackgroundDim", Values.backgroundDim()));
		backgroundDim.setText(res.getText(R.string.dim) + " " + backgroundDimValue.getProgress() + "%");
		backgroundDimValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				backgroundDim.setText(res.getText(R.string.dim) + " " + backgroundDimValue.getProgress() + "%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				backgroundDim.setText(res.getText(R.string.dim) + " " + backgroundDimValue.getProgress() + "%");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				backgroundDim.setText(res.getText(R.string.dim) + " " + backgroundDimValue.getProgress() + "%");
				preferences.putInt(SIDE+"BackgroundDim", seekBar.getProgress());
				startIntent("backgroundDim");
			}
		});
        
        // Starts collapsed, in step with backgroundExpanded being false here.
        backgroundLay = (LinearLayout) view.findViewById(R.id.backgroundLay);
		backgroundLay.setVisibility(View.GONE);
        
        backgroundSet = (LinearLayout) view.findViewById(R.id.backgroundSet);
		backgroundSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!backgroundExpanded) {
					backgroundLay.setVisibility(View.VISIBLE);
					backgroundExpanded = true;
				} else {
					backgroundLay.setVisibility(View.GONE);
					backgroundExpanded = false;
				}
			}
		});
    }
    
    /**
     * Binds the label text settings: typeface with bold and italic styles, the in-line style,
     * labels next to icons, size, padding, transparency, colour, and shadow radius and colour.
     * Bold and italic are hidden while MonoS is chosen.
     */
    @SuppressLint({ "SetTextI18n", "InflateParams" })
    public void signatures() {
    	
    	typefaces = (RadioGroup) view.findViewById(R.id.typefaces);
		// The group listener is attached before the style boxes are found. It reads them only when
		// a typeface gets checked, which first happens in the restore below, after they are
		// assigned. The ids are distinct, so at most one of the three ifs matches.
		typefaces.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.typefaceSans) {
					preferences.putString(SIDE+"TextTypeface", "Sans");
					styleBold.setVisibility(View.VISIBLE);
					styleItalic.setVisibility(View.VISIBLE);
				}
				if (checkedId == R.id.typefaceSerif) {
					preferences.putString(SIDE+"TextTypeface", "Serif");
					styleBold.setVisibility(View.VISIBLE);
					styleItalic.setVisibility(View.VISIBLE);
				}
				if (checkedId == R.id.typefaceMonoS) {
					preferences.putString(SIDE+"TextTypeface", "MonoS");
					styleBold.setVisibility(View.GONE);
					styleItalic.setVisibility(View.GONE);
				}
				// Sent after the ifs, so it goes out even when the checked id matched none of
				// them.
				startIntent("textTypeface");
			}
		});
		
		styleBold = (CheckBox) view.findViewById(R.id.styleBold);
        styleItalic = (CheckBox) view.findViewById(R.id.styleItalic);
        styleInLine = (CheckBox) view.findViewById(R.id.styleInLine);
        
        signaturesNextToTheIcons = (CheckBox) view.findViewById(R.id.signaturesNextToTheIcons);
        
        // The four boxes are restored before any listener is attached in this call, so on the
        // first bind restoring neither writes nor notifies.
        if (preferences.getBoolean(SIDE+"TextStyleBold", Values.textStyleBold())) {
        	styleBold.setChecked(true);
        } else {
        	styleBold.setChecked(false);
        }
        
        if (preferences.getBoolean(SIDE+"TextStyleItalic", Values.textStyleItalic())) {
        	styleItalic.setChecked(true);
        } else {
        	styleItalic.setChecked(false);
        }
        if (preferences.getBoolean(SIDE+"TextStyleInLine", Values.textStyleInLine())) {
        	styleInLine.setChecked(true);
        } else {
        	styleInLine.setChecked(false);
        }
        
        if (preferences.getBoolean(SIDE+"SignaturesNextToTheIcons", Values.signaturesNextToTheIcons())) {
        	signaturesNextToTheIcons.setChecked(true);
        } else {
        	signaturesNextToTheIcons.setChecked(false);
        }
        
        // Each box stores its own flag and sends a command named after the key; the boxes do not
        // affect one another.
        styleBold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	preferences.putBoolean(SIDE+"TextStyleBold", isChecked);
                startIntent("textStyleBold");
            }
        });
        styleItalic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	preferences.putBoolean(SIDE+"TextStyleItalic", isChecked);
                startIntent("textStyleItalic");
            }
        });
        styleInLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	preferences.putBoolean(SIDE+"TextStyleInLine", isChecked);
                startIntent("textStyleInLine");
            }
        });
        
        signaturesNextToTheIcons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		preferences.putBoolean(SIDE+"SignaturesNextToTheIcons", isChecked);
        		startIntent("signaturesNextToTheIcons");
        	}
        });
        
    	typefaceSans = (RadioButton) view.findViewById(R.id.typefaceSans);
    	typefaceSerif = (RadioButton) view.findViewById(R.id.typefaceSerif);
    	typefaceMonoS = (RadioButton) view.findViewById(R.id.typefaceMonoS);
    	// An unrecognised stored name checks no button and leaves the bold and italic boxes at
    	// their current visibility.
    	String typeface = preferences.getString(SIDE+"TextTypeface", Values.textTypeface());
    	if (typeface.equals("Sans")) {
    		// Checking a button fires the group listener above. When the selection changes, that
    		// listener writes the same typeface back and sends textTypeface; the visibility lines
    		// repeat its work for the case where nothing changed.
    		typefaceSans.setChecked(true);
    		styleBold.setVisibility(View.VISIBLE);
    		styleItalic.setVisibility(View.VISIBLE);
    	} else if (typeface.equals("Serif")) {
    		typefaceSerif.setChecked(true);
    		styleBold.setVisibility(View.VISIBLE);
    		styleItalic.setVisibility(View.VISIBLE);
    	} else if (typeface.equals("MonoS")) {
    		typefaceMonoS.setChecked(true);
    		styleBold.setVisibility(View.GONE);
    		styleItalic.setVisibility(View.GONE);
    	}
    	
    	textSize = (TextView) view.findViewById(R.id.textSize);
		textSizeValue = (SeekBar) view.findViewById(R.id.textSizeValue);
		// Text size uses no offset, unlike icon size: a position of 14 stores 14 and shows 14px.
		textSizeValue.setMax(Values.textSizeMax(context));
	    textSizeValue.setProgress(preferences.getInt(SIDE+"TextSize", Values.textSize(context)));
	    textSize.setText(res.getText(R.string.size) + " " + textSizeValue.getProgress() + "px");
	    textSizeValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	textSize.setText(res.getText(R.string.size) + " " + textSizeValue.getProgress() + "px");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	textSize.setText(res.getText(R.string.size) + " " + textSizeValue.getProgress() + "px");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	textSize.setText(res.getText(R.string.size) + " " + textSizeValue.getProgress() + "px");
			    preferences.putInt(SIDE+"TextSize", seekBar.getProgress());
			    startIntent("textSize");
		    }
	    });
	    
	    textPadding = (TextView) view.findViewById(R.id.textPadding);
		textPaddingValue = (SeekBar) view.findViewById(R.id.textPaddingValue);
		textPaddingValue.setMax(Values.textPaddingMax(context));
		textPaddingValue.setProgress(preferences.getInt(SIDE+"TextPadding", Values.textPadding(context)));
		textPadding.setText(res.getText(R.string.padding) + " " + textPaddingValue.getProgress() + "px");
		textPaddingValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textPadding.setText(res.getText(R.string.padding) + " " + textPaddingValue.getProgress() + "px");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				textPadding.setText(res.getText(R.string.padding) + " " + textPaddingValue.getProgress() + "px");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				textPadding.setText(res.getText(R.string.padding) + " " + textPaddingValue.getProgress() + "px");
				preferences.putInt(SIDE+"TextPadding", seekBar.getProgress());
				startIntent("textPadding");
			}
		});
		
		textTransparency = (TextView) view.findViewById(R.id.textTransparency);
		textTransparencyValue = (SeekBar) view.findViewById(R.id.textTransparencyValue);
		textTransparencyValue.setMax(Values.textTransparencyMax());
		textTransparencyValue.setProgress(preferences.getInt(SIDE+"TextTransparency", Values.textTransparency()));
		textTransparency.setText(res.getText(R.string.transparency) + " " + textTransparencyValue.getProgress() + "%");
		textTransparencyValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textTransparency.setText(res.getText(R.string.transparency) + " " + textTransparencyValue.getProgress() + "%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				textTransparency.setText(res.getText(R.string.transparency) + " " + textTransparencyValue.getProgress() + "%");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				textTransparency.setText(res.getText(R.string.transparency) + " " + textTransparencyValue.getProgress() + "%");
				preferences.putInt(SIDE+"TextTransparency", seekBar.getProgress());
				startIntent("textTransparency");
			}
		});
    	
		textColorValue = (ImageView) view.findViewById(R.id.textColorValue);
		textColorValue.setBackgroundDrawable(adjustBackground(preferences.getInt(SIDE+"TextColor", Values.textColor())));
		textColorValue.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				ColorPickerDialog dialog = new ColorPickerDialog(context, Color.BLACK, new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						preferences.putInt(SIDE+"TextColor", color);
						textColorValue.setBackgroundDrawable(adjustBackground(color));
						startIntent("textColor");
					}
				});
				dialog.show();
            }
        });
		
		textShadowRadius = (TextView) view.findViewById(R.id.textShadowRadius);
		textShadowRadiusValue = (SeekBar) view.findViewById(R.id.textShadowRadiusValue);
		textShadowRadiusValue.setMax(Values.textShadowRadiusMax(context));
		// The shadow radius limit takes the context, while its default does not.
		textShadowRadiusValue.setProgress(preferences.getInt(SIDE+"TextShadowRadius", Values.textShadowRadius()));
		textShadowRadius.setText(res.getText(R.string.shadowRadius) + " " + textShadowRadiusValue.getProgress() + "px");
		textShadowRadiusValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textShadowRadius.setText(res.getText(R.string.shadowRadius) + " " + textShadowRadiusValue.getProgress() + "px");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				textShadowRadius.setText(res.getText(R.string.shadowRadius) + " " + textShadowRadiusValue.getProgress() + "px");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				textShadowRadius.setText(res.getText(R.string.shadowRadius) + " " + textShadowRadiusValue.getProgress() + "px");
				preferences.putInt(SIDE+"TextShadowRadius", seekBar.getProgress());
				startIntent("textShadowRadius");
			}
		});
		
		textShadowColorValue = (ImageView) view.findViewById(R.id.textShadowColorValue);
		textShadowColorValue.setBackgroundDrawable(adjustBackground(preferences.getInt(SIDE+"TextShadowColor", Values.textShadowColor())));
		textShadowColorValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ColorPickerDialog dialog = new ColorPickerDialog(context, Color.BLACK, new ColorPickerDialog.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						preferences.putInt(SIDE+"TextShadowColor", color);
						textShadowColorValue.setBackgroundDrawable(adjustBackground(color));
						startIntent("textShadowColor");
					}
				});
				dialog.show();
			}
		});
		
		signaturesLay = (LinearLayout) view.findViewById(R.id.signaturesLay);
        signaturesLay.setVisibility(View.GONE);
    	
    	signaturesSet = (LinearLayout) view.findViewById(R.id.signaturesSet);
		signaturesSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!signaturesExpanded) {
					signaturesLay.setVisibility(View.VISIBLE);
					signaturesExpanded = true;
				} else {
					signaturesLay.setVisibility(View.GONE);
					signaturesExpanded = false;
				}
			}
		});
    }
    
    /**
     * Binds the column count and the vertical and horizontal spacing in pixels. The six buttons
     * map to the counts 1 to 6 in both directions, and a stored count outside that range leaves no
     * button checked.
     */
    @SuppressLint("SetTextI18n")
    private void columns() {
    	
    	columns = (RadioGroup) view.findViewById(R.id.columns);
    	column1 = (RadioButton) view.findViewById(R.id.column1);
    	column2 = (RadioButton) view.findViewById(R.id.column2);
    	column3 = (RadioButton) view.findViewById(R.id.column3);
    	column4 = (RadioButton) view.findViewById(R.id.column4);
    	column5 = (RadioButton) view.findViewById(R.id.column5);
    	column6 = (RadioButton) view.findViewById(R.id.column6);
    	// The restore runs before the listener below is attached in this call, so on the first
    	// bind it does not send columns.
    	int columnsAmount = preferences.getInt(SIDE+"Columns", Values.columns());
    	if (columnsAmount == 1) {
    		column1.setChecked(true);
    	} else if (columnsAmount == 2) {
    		column2.setChecked(true);
    	} else if (columnsAmount == 3) {
    		column3.setChecked(true);
    	} else if (columnsAmount == 4) {
    		column4.setChecked(true);
    	} else if (columnsAmount == 5) {
    		column5.setChecked(true);
    	} else if (columnsAmount == 6) {
    		column6.setChecked(true);
    	}
    	// Every selection change sends columns, even when the id matched none of the six branches
    	// and nothing was stored.
    	columns.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		@Override
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			if (checkedId == R.id.column1) {
    				preferences.putInt(SIDE+"Columns", 1);
    			} else if (checkedId == R.id.column2) {
    				preferences.putInt(SIDE+"Columns", 2);
    			} else if (checkedId == R.id.column3) {
    				preferences.putInt(SIDE+"Columns", 3);
    			} else if (checkedId == R.id.column4) {
    				preferences.putInt(SIDE+"Columns", 4);
    			} else if (checkedId == R.id.column5) {
    				preferences.putInt(SIDE+"Columns", 5);
    			} else if (checkedId == R.id.column6) {
    				preferences.putInt(SIDE+"Columns", 6);
    			}
    			startIntent("columns");
    		}
    	});
    	
    	verticalSpace = (TextView) view.findViewById(R.id.verticalSpace);
		verticalSpaceValue = (SeekBar) view.findViewById(R.id.verticalSpaceValue);
		// Spacing has no offset; the limit takes the context and the default does not.
		verticalSpaceValue.setMax(Values.verticalSpaceMax(context));
		verticalSpaceValue.setProgress(preferences.getInt(SIDE+"VerticalSpace", Values.verticalSpace()));
		verticalSpace.setText(res.getString(R.string.verticalSpace) + " " + verticalSpaceValue.getProgress() + "px");
		verticalSpaceValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				verticalSpace.setText(res.getString(R.string.verticalSpace) + " " + verticalSpaceValue.getProgress() + "px");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				verticalSpace.setText(res.getString(R.string.verticalSpace) + " " + verticalSpaceValue.getProgress() + "px");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				verticalSpace.setText(res.getString(R.string.verticalSpace) + " " + verticalSpaceValue.getProgress() + "px");
				preferences.putInt(SIDE+"VerticalSpace", seekBar.getProgress());
				startIntent("verticalSpace");
			}
		});
		
    	horizontalSpace = (TextView) view.findViewById(R.id.horizontalSpace);
		horizontalSpaceValue = (SeekBar) view.findViewById(R.id.horizontalSpaceValue);
		horizontalSpaceValue.setMax(Values.horizontalSpaceMax(context));
		horizontalSpaceValue.setProgress(preferences.getInt(SIDE+"HorizontalSpace", Values.horizontalSpace()));
		horizontalSpace.setText(res.getString(R.string.horizontalSpace) + " " + horizontalSpaceValue.getProgress() + "px");
		horizontalSpaceValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			    horizontalSpace.setText(res.getString(R.string.horizontalSpace) + " " + horizontalSpaceValue.getProgress() + "px");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
			    horizontalSpace.setText(res.getString(R.string.horizontalSpace) + " " + horizontalSpaceValue.getProgress() + "px");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
			    horizontalSpace.setText(res.getString(R.string.horizontalSpace) + " " + horizontalSpaceValue.getProgress() + "px");
			    preferences.putInt(SIDE+"HorizontalSpace", seekBar.getProgress());
			    startIntent("horizontalSpace");
		    }
	    });
		
		columnsLay = (LinearLayout) view.findViewById(R.id.columnsLay);
		columnsLay.setVisibility(View.GONE);
		
		columnsSet = (LinearLayout) view.findViewById(R.id.columnsSet);
		columnsSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!columnsExpanded) {
					columnsLay.setVisibility(View.VISIBLE);
					columnsExpanded = true;
				} else {
					columnsLay.setVisibility(View.GONE);
					columnsExpanded = false;
				}
			}
		});
    }
    
    /**
     * Binds bar height (a percentage with a minimum offset), vertical gravity and horizontal
     * offset.
     */
    @SuppressLint("SetTextI18n")
    public void bar() {
    	
    	barHeight = (TextView) view.findViewById(R.id.barHeight);
		barHeightValue = (SeekBar) view.findViewById(R.id.barHeightValue);
		// The height range combines a context-dependent maximum with a fixed minimum. For example,
		// a minimum of 20 and a maximum of 80 give a 0 to 60 slider, and a stored 50 sits at
		// position 30.
		barHeightValue.setMax(Values.barHeightMax(context) - Values.barHeightMin());
		barHeightValue.setProgress(preferences.getInt(SIDE+"BarHeight", Values.barHeight()) - Values.barHeightMin());
		barHeight.setText(res.getString(R.string.height) + " " + (barHeightValue.getProgress() + Values.barHeightMin()) + "%");
		barHeightValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				barHeight.setText(res.getString(R.string.height) + " " + (barHeightValue.getProgress() + Values.barHeightMin()) + "%");
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				barHeight.setText(res.getString(R.string.height) + " " + (barHeightValue.getProgress() + Values.barHeightMin()) + "%");
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				barHeight.setText(res.getString(R.string.height) + " " + (barHeightValue.getProgress() + Values.barHeightMin()) + "%");
				preferences.putInt(SIDE+"BarHeight", seekBar.getProgress() + Values.barHeightMin());
				startIntent("barHeight");
			}
		});
		
		barGravity = (TextView) view.findViewById(R.id.barGravity);
        barGravityGroup = (RadioGroup) view.findViewById(R.id.barGravityGroup);
        barGravityTop = (RadioButton) view.findViewById(R.id.barGravityTop);
        barGravityCenter = (RadioButton) view.findViewById(R.id.barGravityCenter);
        barGravityBottom = (RadioButton) view.findViewById(R.id.barGravityBottom);
    	// Stores the Gravity constant itself, which the restore below compares against exactly.
    	// Gravity.CENTER is the combined horizontal and vertical centre, so a stored
    	// CENTER_VERTICAL alone would match no button.
    	barGravityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		@Override
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			if (checkedId == R.id.barGravityTop) {
    				preferences.putInt(SIDE+"BarGravity", Gravity.TOP);
    			} else if (checkedId == R.id.barGravityCenter) {
    				preferences.putInt(SIDE+"BarGravity", Gravity.CENTER);
    			} else if (checkedId == R.id.barGravityBottom) {
    				preferences.putInt(SIDE+"BarGravity", Gravity.BOTTOM);
    			}
    			startIntent("barGravity");
    		}
    	});
    	// Restored after the listener is attached, so when this check changes the selection, the
    	// same gravity is written back and barGravity is sent.
    	int gravity = preferences.getInt(SIDE+"BarGravity", Values.barGravity());
    	if (gravity == Gravity.TOP) {
    		barGravityTop.setChecked(true);
    	} else if (gravity == Gravity.CENTER) {
    		barGravityCenter.setChecked(true);
    	} else if (gravity == Gravity.BOTTOM) {
    		barGravityBottom.setChecked(true);
    	}
    	
    	barXOffset = (TextView) view.findViewById(R.id.barXOffset);
		barXOffsetValue = (SeekBar) view.findViewById(R.id.barXOffsetValue);
		// Horizontal offset with no minimum; the label shows the slider position as a percentage.
		barXOffsetValue.setMax(Values.barXOffsetMax(context));
		barXOffsetValue.setProgress(preferences.getInt(SIDE+"BarXOffset", Values.barXOffset()));
		barXOffset.setText(res.getString(R.string.offsetX) + " " + barXOffsetValue.getProgress() + "%");
		barXOffsetValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	barXOffset.setText(res.getString(R.string.offsetX) + " " + barXOffsetValue.getProgress() + "%");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	barXOffset.setText(res.getString(R.string.offsetX) + " " + barXOffsetValue.getProgress() + "%");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	barXOffset.setText(res.getString(R.string.offsetX)+ " " + barXOffsetValue.getProgress() + "%");
			    preferences.putInt(SIDE+"BarXOffset", seekBar.getProgress());
			    startIntent("barXOffset");
		    }
	    });
		
		barLay = (LinearLayout) view.findViewById(R.id.barLay);
		barLay.setVisibility(View.GONE);
		
		barSet = (LinearLayout) view.findViewById(R.id.barSet);
		barSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!barExpanded) {
					barLay.setVisibility(View.VISIBLE);
					barExpanded = true;
				} else {
					barLay.setVisibility(View.GONE);
					barExpanded = false;
				}
			}
		});
    }
    
    /**
     * Binds open, close and click effects with their lengths, plus the icon and label animation
     * styles with theirs. Open and close each keep at least one of translation, alpha and scale
     * checked. The icon and label styles are each a single choice spread over three radio groups.
     */
    @SuppressLint({ "SetTextI18n", "InflateParams" })
    public void animation() {
    	
    	openTranslation = (CheckBox) view.findViewById(R.id.openTranslation) ;
        openAlpha = (CheckBox) view.findViewById(R.id.openAlpha);
        openScale = (CheckBox) view.findViewById(R.id.openScale);
        // Restored before the listeners are attached in this call, so on the first bind restoring
        // does not store or notify.
        openTranslation.setChecked(preferences.getBoolean(SIDE+"OpenTranslation", Values.openTranslation()));
        openAlpha.setChecked(preferences.getBoolean(SIDE+"OpenAlpha", Values.openAlpha()));
        openScale.setChecked(preferences.getBoolean(SIDE+"OpenScale", Values.openScale()));
        // Keeps at least one open effect checked. If this box is unchecked while the other two are
        // off, it is checked again and nothing is stored. The re-check calls this listener once
        // more with the box checked; the same test still holds, setChecked(true) is then a no-op,
        // and the recursion ends there.
        openTranslation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if (!openAlpha.isChecked() && !openScale.isChecked()) {
            		openTranslation.setChecked(true);
            	} else {
            		// Reached when another open effect is still checked, so both checking and
            		// unchecking this box are stored here.
            		preferences.putBoolean(SIDE+"OpenTranslation", isChecked);
            		startIntent("openTranslation");
            	}
            }
        });
        openAlpha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if (!openTranslation.isChecked() && !openScale.isChecked()) {
            		openAlpha.setChecked(true);
            	} else {
            		preferences.putBoolean(SIDE+"OpenAlpha", isChecked);
            		startIntent("openAlpha");
            	}
            }
        });
        openScale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if (!openTranslation.isChecked() && !openAlpha.isChecked()) {
            		openScale.setChecked(true);
            	} else {
            		preferences.putBoolean(SIDE+"OpenScale", isChecked);
            		startIntent("openScale");
            	}
            }
        });
        
        open = (TextView) view.findViewById(R.id.open);
	    openValue = (SeekBar) view.findViewById(R.id.openValue);
	    // Open length in ms with a minimum offset: with a minimum of 100 and a maximum of 1000,
	    // the slider runs 0 to 900, and a position of 150 stores 250.
	    openValue.setMax(Values.openMax() - Values.openMin());
	    openValue.setProgress(preferences.getInt(SIDE+"Open", Values.open()) - Values.openMin());
	    open.setText(res.getString(R.string.length) + " " + (openValue.getProgress() + Values.openMin()) + "ms");
	    openValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	open.setText(res.getString(R.string.length) + " " + (openValue.getProgress() + Values.openMin()) + "ms");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	open.setText(res.getString(R.string.length) + " " + (openValue.getProgress() + Values.openMin()) + "ms");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	open.setText(res.getString(R.string.length) + " " + (openValue.getProgress() + Values.openMin()) + "ms");
			    preferences.putInt(SIDE+"Open", seekBar.getProgress() + Values.openMin());
			    startIntent("open");
		    }
	    });
	    
        // The length row is shown when any open effect is checked. This is decided once per bind;
        // the checkbox listeners do not change it.
        if (openTranslation.isChecked() || openAlpha.isChecked() || openScale.isChecked()) {
	    	open.setVisibility(View.VISIBLE);
	    	openValue.setVisibility(View.VISIBLE);
	    } else {
	    	open.setVisibility(View.GONE);
	    	openValue.setVisibility(View.GONE);
	    }
        
        closeTranslation = (CheckBox) view.findViewById(R.id.closeTranslation) ;
        closeAlpha = (CheckBox) view.findViewById(R.id.closeAlpha);
        closeScale = (CheckBox) view.findViewById(R.id.closeScale);
        closeTranslation.setChecked(preferences.getBoolean(SIDE+"CloseTranslation", Values.closeTranslation()));
        closeAlpha.setChecked(preferences.getBoolean(SIDE+"CloseAlpha", Values.closeAlpha()));
        closeScale.setChecked(preferences.getBoolean(SIDE+"CloseScale", Values.closeScale()));
        // The close effects keep the same at-least-one rule as the open effects, under their own
        // keys and commands.
        closeTranslation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if (!closeAlpha.isChecked() && !closeScale.isChecked()) {
            		closeTranslation.setChecked(true);
            	} else {
            		preferences.putBoolean(SIDE+"CloseTranslation", isChecked);
            		startIntent("closeTranslation");
            	}
            }
        });
        closeAlpha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if (!closeTranslation.isChecked() && !closeScale.isChecked()) {
            		closeAlpha.setChecked(true);
            	} else {
            		preferences.putBoolean(SIDE+"CloseAlpha", isChecked);
            		startIntent("closeAlpha");
            	}
            }
            
        });
        closeScale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	if (!closeTranslation.isChecked() && !closeAlpha.isChecked()) {
            		closeScale.setChecked(true);
            	} else {
            		preferences.putBoolean(SIDE+"CloseScale", isChecked);
            		startIntent("closeScale");
            	}
            }
        });
                
	    close = (TextView) view.findViewById(R.id.close);
	    closeValue = (SeekBar) view.findViewById(R.id.closeValue);
	    closeValue.setMax(Values.closeMax() - Values.closeMin());
	    closeValue.setProgress(preferences.getInt(SIDE+"Close", Values.close()) - Values.closeMin());
	    close.setText(res.getString(R.string.length) + " " + (closeValue.getProgress() + Values.closeMin()) + "ms");
	    closeValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	close.setText(res.getString(R.string.length) + " " + (closeValue.getProgress() + Values.closeMin()) + "ms");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	close.setText(res.getString(R.string.length) + " " + (closeValue.getProgress() + Values.closeMin()) + "ms");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	close.setText(res.getString(R.string.length) + " " + (closeValue.getProgress() + Values.closeMin()) + "ms");
			    preferences.putInt(SIDE+"Close", seekBar.getProgress() + Values.closeMin());
			    startIntent("close");
		    	}
	    	});
        
        // The close length row follows the same once-per-bind visibility rule as the open row.
        if (closeTranslation.isChecked() || closeAlpha.isChecked() || closeScale.isChecked()) {
	    	close.setVisibility(View.VISIBLE);
	    	closeValue.setVisibility(View.VISIBLE);
	    } else {
	    	close.setVisibility(View.GONE);
	    	closeValue.setVisibility(View.GONE);
	    }
        
        // The click effects have no at-least-one rule, so all three may be off at once.
        clickAlpha = (CheckBox) view.findViewById(R.id.clickAlpha);
        clickScale = (CheckBox) view.findViewById(R.id.clickScale);
        clickRotation = (CheckBox) view.findViewById(R.id.clickRotation);
        clickAlpha.setChecked(preferences.getBoolean(SIDE+"ClickAlpha", Values.clickAlpha()));
        clickScale.setChecked(preferences.getBoolean(SIDE+"ClickScale", Values.clickScale()));
        clickRotation.setChecked(preferences.getBoolean(SIDE+"ClickRotation", Values.clickRotation()));
        clickAlpha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	preferences.putBoolean(SIDE+"ClickAlpha", isChecked);
                startIntent("clickAlpha");
            }
        });
        clickScale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	preferences.putBoolean(SIDE+"ClickScale", isChecked);
                startIntent("clickScale");
            }
        });
        clickRotation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	preferences.putBoolean(SIDE+"ClickRotation", isChecked);
                startIntent("clickRotation");
            }
        });
        
        click = (TextView) view.findViewById(R.id.click);
	    clickValue = (SeekBar) view.findViewById(R.id.clickValue);
	    // The click length has no minimum, so the slider position is stored and shown as is.
	    clickValue.setMax(Values.clickMax());
	    clickValue.setProgress(preferences.getInt(SIDE+"Click", Values.click()));
	    click.setText(res.getString(R.string.length) + " " + clickValue.getProgress() + "ms");
	    clickValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	click.setText(res.getString(R.string.length) + " " + clickValue.getProgress() + "ms");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	click.setText(res.getString(R.string.length) + " " + clickValue.getProgress() + "ms");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	click.setText(res.getString(R.string.length) + " " + clickValue.getProgress() + "ms");
			    preferences.putInt(SIDE+"Click", seekBar.getProgress());
			    startIntent("click");
		    	}
	    	});
        
        // The nine icon animation choices sit in three radio groups, and a RadioGroup keeps only
        // its own children exclusive. Every click handler below therefore clears all three groups
        // and then checks its own button.
        final RadioGroup iconAnimationGroup1 = (RadioGroup) view.findViewById(R.id.iconAnimationGroup1);
        final RadioGroup iconAnimationGroup2 = (RadioGroup) view.findViewById(R.id.iconAnimationGroup2);
        final RadioGroup iconAnimationGroup3 = (RadioGroup) view.findViewById(R.id.iconAnimationGroup3);
        iAlpha = (RadioButton) view.findViewById(R.id.iAlpha);
        iTranslation1 = (RadioButton) view.findViewById(R.id.iTranslation1);
        iTranslation2 = (RadioButton) view.findViewById(R.id.iTranslation2);
        iTranslation3 = (RadioButton) view.findViewById(R.id.iTranslation3);
        iRotation1 = (RadioButton) view.findViewById(R.id.iRotation1);
        iRotation2 = (RadioButton) view.findViewById(R.id.iRotation2);
        iScale1 = (RadioButton) view.findViewById(R.id.iScale1);
        iScale2 = (RadioButton) view.findViewById(R.id.iScale2);
        iNone = (RadioButton) view.findViewById(R.id.iNone);
        // All nine are unchecked first, because checking a button in one group would leave a
        // checked button in another group untouched. An unknown stored name leaves all nine
        // unchecked.
        iAlpha.setChecked(false);
        iTranslation1.setChecked(false);
        iTranslation2.setChecked(false);
        iTranslation3.setChecked(false);
        iRotation1.setChecked(false);
        iRotation2.setChecked(false);
        iScale1.setChecked(false);
        iScale2.setChecked(false);
        iNone.setChecked(false);
    	String iconAnimation = preferences.getString(SIDE+"IconAnimation", Values.iconAnimation());
    	if (iconAnimation.equals("alpha")) {
    		iAlpha.setChecked(true);
    	} else if (iconAnimation.equals("translation1")) {
    		iTranslation1.setChecked(true);
    	} else if (iconAnimation.equals("translation2")) {
    		iTranslation2.setChecked(true);
    	} else if (iconAnimation.equals("translation3")) {
    		iTranslation3.setChecked(true);
    	} else if (iconAnimation.equals("rotation1")) {
    		iRotation1.setChecked(true);
    	} else if (iconAnimation.equals("rotation2")) {
    		iRotation2.setChecked(true);
    	} else if (iconAnimation.equals("scale1")) {
    		iScale1.setChecked(true);
    	} else if (iconAnimation.equals("scale2")) {
    		iScale2.setChecked(true);
    	} else if (iconAnimation.equals("none")) {
    		iNone.setChecked(true);
    	}
    	// Click listeners are used instead of check-change ones, so the clearCheck and setChecked
    	// calls inside do not re-enter them. Each handler stores and sends first, then clears
    	// every group (which also unchecks this button) and checks this button again. Any choice
    	// other than none brings back a length row that none had hidden.
    	iAlpha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"IconAnimation", "alpha");
				startIntent("iconAnimation");
				iconAnimationGroup1.clearCheck();
				iconAnimationGroup2.clearCheck();
				iconAnimationGroup3.clearCheck();
				iAlpha.setChecked(true);
				if (icon.getVisibility() == View.GONE) {
					icon.setVisibility(View.VISIBLE);
					iconValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	iTranslation1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"IconAnimation", "translation1");
				startIntent("iconAnimation");
				iconAnimationGroup1.clearCheck();
				iconAnimationGroup2.clearCheck();
				iconAnimationGroup3.clearCheck();
				iTranslation1.setChecked(true);
				if (icon.getVisibility() == View.GONE) {
					icon.setVisibility(View.VISIBLE);
					iconValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	iTranslation2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"IconAnimation", "translation2");
				startIntent("iconAnimation");
				iconAnimationGroup1.clearCheck();
				iconAnimationGroup2.clearCheck();
				iconAnimationGroup3.clearCheck();
				iTranslation2.setChecked(true);
				if (icon.getVisibility() == View.GONE) {
					icon.setVisibility(View.VISIBLE);
					iconValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	iTranslation3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"IconAnimation", "translation3");
				startIntent("iconAnimation");
				iconAnimationGroup1.clearCheck();
				iconAnimationGroup2.clearCheck();
				iconAnimationGroup3.clearCheck();
				iTranslation3.setChecked(true);
				if (icon.getVisibility() == View.GONE) {
					icon.setVisibility(View.VISIBLE);
					iconValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	iRotation1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"IconAnimation", "rotation1");
				startIntent("iconAnimation");
				iconAnimationGroup1.clearCheck();
				iconAnimationGroup2.clearCheck();
				iconAnimationGroup3.clearCheck();
				iRotation1.setChecked(true);
				if (icon.getVisibility() == View.GONE) {
					icon.setVisibility(View.VISIBLE);
					iconValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	iRotation2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"IconAnimation", "rotation2");
				startIntent("iconAnimation");
				iconAnimationGroup1.clearCheck();
				iconAnimationGroup2.clearCheck();
				iconAnimationGroup3.clearCheck();
				iRotation2.setChecked(true);
				if (icon.getVisibility() == View.GONE) {
					icon.setVisibility(View.VISIBLE);
					iconValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	iScale1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"IconAnimation", "scale1");
				startIntent("iconAnimation");
				iconAnimationGroup1.clearCheck();
				iconAnimationGroup2.clearCheck();
				iconAnimationGroup3.clearCheck();
				iScale1.setChecked(true);
				if (icon.getVisibility() == View.GONE) {
					icon.setVisibility(View.VISIBLE);
					iconValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	iScale2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"IconAnimation", "scale2");
				startIntent("iconAnimation");
				iconAnimationGroup1.clearCheck();
				iconAnimationGroup2.clearCheck();
				iconAnimationGroup3.clearCheck();
				iScale2.setChecked(true);
				if (icon.getVisibility() == View.GONE) {
					icon.setVisibility(View.VISIBLE);
					iconValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	iNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"IconAnimation", "none");
				startIntent("iconAnimation");
				iconAnimationGroup1.clearCheck();
				iconAnimationGroup2.clearCheck();
				iconAnimationGroup3.clearCheck();
				iNone.setChecked(true);
				// Choosing none hides the length row, but the stored length itself is kept for a
				// later choice.
				icon.setVisibility(View.GONE);
				iconValue.setVisibility(View.GONE);
			}
		});
        
        // Assigned after the click listeners above, which read icon and iconValue only when a
        // button is clicked.
        icon = (TextView) view.findViewById(R.id.icon);
	    iconValue = (SeekBar) view.findViewById(R.id.iconValue);
	    iconValue.setMax(Values.iconMax() - Values.iconMin());
	    // The icon length uses the minimum-offset scheme: the stored ms value minus the minimum
	    // gives the slider position.
	    iconValue.setProgress(preferences.getInt(SIDE+"Icon", Values.icon()) - Values.iconMin());
	    icon.setText(res.getString(R.string.length) + " " + (iconValue.getProgress() + Values.iconMin()) + "ms");
	    // A stored "none" hides the length row, as choosing it does.
	    icon.setVisibility(iconAnimation.equals("none") ? View.GONE : View.VISIBLE);
	    iconValue.setVisibility(iconAnimation.equals("none") ? View.GONE : View.VISIBLE);
	    iconValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	icon.setText(res.getString(R.string.length) + " " + (iconValue.getProgress() + Values.iconMin()) + "ms");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	icon.setText(res.getString(R.string.length) + " " + (iconValue.getProgress() + Values.iconMin()) + "ms");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	icon.setText(res.getString(R.string.length) + " " + (iconValue.getProgress() + Values.iconMin()) + "ms");
			    preferences.putInt(SIDE+"Icon", seekBar.getProgress() + Values.iconMin());
			    startIntent("icon");
		    }
	    });
        
        // Same three-group arrangement as the icon choices, with its own key, groups, command and
        // length row.
        final RadioGroup textAnimationGroup1 = (RadioGroup) view.findViewById(R.id.textAnimationGroup1);
        final RadioGroup textAnimationGroup2 = (RadioGroup) view.findViewById(R.id.textAnimationGroup2);
        final RadioGroup textAnimationGroup3 = (RadioGroup) view.findViewById(R.id.textAnimationGroup3);
        tAlpha = (RadioButton) view.findViewById(R.id.tAlpha);
        tTranslation1 = (RadioButton) view.findViewById(R.id.tTranslation1);
        tTranslation2 = (RadioButton) view.findViewById(R.id.tTranslation2);
        tTranslation3 = (RadioButton) view.findViewById(R.id.tTranslation3);
        tRotation1 = (RadioButton) view.findViewById(R.id.tRotation1);
        tRotation2 = (RadioButton) view.findViewById(R.id.tRotation2);
        tScale1 = (RadioButton) view.findViewById(R.id.tScale1);
        tScale2 = (RadioButton) view.findViewById(R.id.tScale2);
        tNone = (RadioButton) view.findViewById(R.id.tNone);
        tAlpha.setChecked(false);
        tTranslation1.setChecked(false);
        tTranslation2.setChecked(false);
        tTranslation3.setChecked(false);
        tRotation1.setChecked(false);
        tRotation2.setChecked(false);
        tScale1.setChecked(false);
        tScale2.setChecked(false);
        tNone.setChecked(false);
    	String textAnimation = preferences.getString(SIDE+"TextAnimation", Values.textAnimation());
    	if (textAnimation.equals("alpha") ) {
    		tAlpha.setChecked(true);
    	} else if (textAnimation.equals("translation1")) {
    		tTranslation1.setChecked(true);
    	}  else if (textAnimation.equals("translation2")) {
    		tTranslation2.setChecked(true);
    	} else if (textAnimation.equals("translation3")) {
    		tTranslation3.setChecked(true);
    	} else if (textAnimation.equals("rotation1")) {
    		tRotation1.setChecked(true);
    	} else if (textAnimation.equals("rotation2")) {
    		tRotation2.setChecked(true);
    	} else if (textAnimation.equals("scale1")) {
    		tScale1.setChecked(true);
    	} else if (textAnimation.equals("scale2")) {
    		tScale2.setChecked(true);
    	} else if (textAnimation.equals("none")) {
    		tNone.setChecked(true);
    	}
    	tAlpha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"TextAnimation", "alpha");
				startIntent("textAnimation");
				textAnimationGroup1.clearCheck();
				textAnimationGroup2.clearCheck();
				textAnimationGroup3.clearCheck();
				tAlpha.setChecked(true);
				if (text.getVisibility() == View.GONE) {
					text.setVisibility(View.VISIBLE);
					textValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	tTranslation1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"TextAnimation", "translation1");
				startIntent("textAnimation");
				textAnimationGroup1.clearCheck();
				textAnimationGroup2.clearCheck();
				textAnimationGroup3.clearCheck();
				tTranslation1.setChecked(true);
				if (text.getVisibility() == View.GONE) {
					text.setVisibility(View.VISIBLE);
					textValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	tTranslation2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"TextAnimation", "translation2");
				startIntent("textAnimation");
				textAnimationGroup1.clearCheck();
				textAnimationGroup2.clearCheck();
				textAnimationGroup3.clearCheck();
				tTranslation2.setChecked(true);
				if (text.getVisibility() == View.GONE) {
					text.setVisibility(View.VISIBLE);
					textValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	tTranslation3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"TextAnimation", "translation3");
				startIntent("textAnimation");
				textAnimationGroup1.clearCheck();
				textAnimationGroup2.clearCheck();
				textAnimationGroup3.clearCheck();
				tTranslation3.setChecked(true);
				if (text.getVisibility() == View.GONE) {
					text.setVisibility(View.VISIBLE);
					textValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	tRotation1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"TextAnimation", "rotation1");
				startIntent("textAnimation");
				textAnimationGroup1.clearCheck();
				textAnimationGroup2.clearCheck();
				textAnimationGroup3.clearCheck();
				tRotation1.setChecked(true);
				if (text.getVisibility() == View.GONE) {
					text.setVisibility(View.VISIBLE);
					textValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	tRotation2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"TextAnimation", "rotation2");
				startIntent("textAnimation");
				textAnimationGroup1.clearCheck();
				textAnimationGroup2.clearCheck();
				textAnimationGroup3.clearCheck();
				tRotation2.setChecked(true);
				if (text.getVisibility() == View.GONE) {
					text.setVisibility(View.VISIBLE);
					textValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	tScale1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"TextAnimation", "scale1");
				startIntent("textAnimation");
				textAnimationGroup1.clearCheck();
				textAnimationGroup2.clearCheck();
				textAnimationGroup3.clearCheck();
				tScale1.setChecked(true);
				if (text.getVisibility() == View.GONE) {
					text.setVisibility(View.VISIBLE);
					textValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	tScale2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"TextAnimation", "scale2");
				startIntent("textAnimation");
				textAnimationGroup1.clearCheck();
				textAnimationGroup2.clearCheck();
				textAnimationGroup3.clearCheck();
				tScale2.setChecked(true);
				if (text.getVisibility() == View.GONE) {
					text.setVisibility(View.VISIBLE);
					textValue.setVisibility(View.VISIBLE);
				}
			}
		});
    	// Like the icon none choice, this hides the label length row and leaves the stored length
    	// unchanged.
    	tNone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				preferences.putString(SIDE+"TextAnimation", "none");
				startIntent("textAnimation");
				textAnimationGroup1.clearCheck();
				textAnimationGroup2.clearCheck();
				textAnimationGroup3.clearCheck();
				tNone.setChecked(true);
				text.setVisibility(View.GONE);
				textValue.setVisibility(View.GONE);
			}
		});
        
    	text = (TextView) view.findViewById(R.id.text);
	    textValue = (SeekBar) view.findViewById(R.id.textValue);
	    textValue.setMax(Values.textMax() - Values.textMin());
	    textValue.setProgress(preferences.getInt(SIDE+"Text", Values.text()) - Values.textMin());
	    text.setText(res.getString(R.string.length) + " " + (textValue.getProgress() + Values.textMin()) + "ms");
	    // The label length row starts hidden or shown from the stored text animation, matching
	    // what the tNone and other handlers do on click.
	    text.setVisibility(textAnimation.equals("none") ? View.GONE : View.VISIBLE);
	    textValue.setVisibility(textAnimation.equals("none") ? View.GONE : View.VISIBLE);
	    textValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	text.setText(res.getString(R.string.length) + " " + (textValue.getProgress() + Values.textMin()) + "ms");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	text.setText(res.getString(R.string.length) + " " + (textValue.getProgress() + Values.textMin()) + "ms");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	text.setText(res.getString(R.string.length) + " " + (textValue.getProgress() + Values.textMin()) + "ms");
			    preferences.putInt(SIDE+"Text", seekBar.getProgress() + Values.textMin());
			    startIntent("text");
		    }
	    });
		
		animationLay = (LinearLayout) view.findViewById(R.id.animationLay);
		animationLay.setVisibility(View.GONE);
		
		animationSet = (LinearLayout) view.findViewById(R.id.animationSet);
		animationSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!animationExpanded) {
					animationLay.setVisibility(View.VISIBLE);
					animationExpanded = true;
				} else {
					animationLay.setVisibility(View.GONE);
					animationExpanded = false;
				}
			}
		});
    }
    
    /**
     * Binds when to vibrate (the WhenOpenBar, WhenCloseBar and WhenClickIcon flags) and the
     * vibration length in ms. The three boxes are independent, and the length row stays visible
     * regardless of them.
     */
    @SuppressLint({ "SetTextI18n", "InflateParams" })
    public void vibration() {
    	
    	when = (TextView) view.findViewById(R.id.when);
    	
        whenOpenBar = (CheckBox) view.findViewById(R.id.whenOpenBar);
        whenCloseBar = (CheckBox) view.findViewById(R.id.whenCloseBar);
        whenClickIcon = (CheckBox) view.findViewById(R.id.whenClickIcon);
        whenOpenBar.setChecked(preferences.getBoolean(SIDE+"WhenOpenBar", Values.whenOpenBar()));
        whenCloseBar.setChecked(preferences.getBoolean(SIDE+"WhenCloseBar", Values.whenCloseBar()));
        whenClickIcon.setChecked(preferences.getBoolean(SIDE+"WhenClickIcon", Values.whenClickIcon()));
        whenOpenBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.putBoolean(SIDE+"WhenOpenBar", isChecked);
                startIntent("whenOpenBar");
            }
        });
        whenCloseBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.putBoolean(SIDE+"WhenCloseBar", isChecked);
                startIntent("whenCloseBar");
            }
        });
        whenClickIcon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.putBoolean(SIDE+"WhenClickIcon", isChecked);
                startIntent("whenClickIcon");
            }
        });
		
        vibration = (TextView) view.findViewById(R.id.vibration);
	    vibrationValue = (SeekBar) view.findViewById(R.id.vibrationValue);
	    vibrationValue.setMax(Values.vibrationMax());
	    // Stored under the key VibrationValue, while the command sent is vibration; the key and
	    // the command name differ here, unlike most settings.
	    vibrationValue.setProgress(preferences.getInt(SIDE+"VibrationValue", Values.vibration()));
	    vibration.setText(res.getString(R.string.length) + " " + vibrationValue.getProgress() + "ms");
	    vibrationValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	vibration.setText(res.getString(R.string.length) + " " + vibrationValue.getProgress() + "ms");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	vibration.setText(res.getString(R.string.length) + " " + vibrationValue.getProgress() + "ms");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	vibration.setText(res.getString(R.string.length) + " " + vibrationValue.getProgress() + "ms");
			    preferences.putInt(SIDE+"VibrationValue", seekBar.getProgress());
			    startIntent("vibration");
		    }
	    });
	    
	    vibrationLay = (LinearLayout) view.findViewById(R.id.vibrationLay);
		vibrationLay.setVisibility(View.GONE);
		
		vibrationSet = (LinearLayout) view.findViewById(R.id.vibrationSet);
		vibrationSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!vibrationExpanded) {
					vibrationLay.setVisibility(View.VISIBLE);
					vibrationExpanded = true;
				} else {
					vibrationLay.setVisibility(View.GONE);
					vibrationExpanded = false;
				}
			}
		});
    }
    
    /**
     * Binds the HideSecondBar, HideOnClick and HideAfterClicked flags and a timed auto-hide that
     * can be switched on or off. The delay row is shown only while auto-hide is enabled.
     */
    @SuppressLint({ "SetTextI18n", "InflateParams" })
    public void autohide() {
        
    	hideSecondBar = (CheckBox) view.findViewById(R.id.hideSecondBar);
        hideSecondBar.setChecked(preferences.getBoolean(SIDE+"HideSecondBar", Values.hideSecondBar()));
        hideSecondBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.putBoolean(SIDE+"HideSecondBar", isChecked);
                startIntent("hideSecondBar");
            }
        });
    	
        hideOnClick = (CheckBox) view.findViewById(R.id.hideOnClick);
        hideOnClick.setChecked(preferences.getBoolean(SIDE+"HideOnClick", Values.hideOnClick()));
        hideOnClick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.putBoolean(SIDE+"HideOnClick", isChecked);
                startIntent("hideOnClick");
            }
        });
        
        hideAfterClicked = (CheckBox) view.findViewById(R.id.hideAfterClicked);
        hideAfterClicked.setChecked(preferences.getBoolean(SIDE+"HideAfterClicked", Values.hideAfterClicked()));
        hideAfterClicked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.putBoolean(SIDE+"HideAfterClicked", isChecked);
                startIntent("hideAfterClicked");
            }
        });
        
        autohide = (TextView) view.findViewById(R.id.autohide);
	    autohideValue = (SeekBar) view.findViewById(R.id.autohideValue);
	    // The delay in ms uses the minimum-offset scheme: with a minimum of 500, a slider position
	    // of 1500 stores and shows 2000.
	    autohideValue.setMax(Values.autohideMax() - Values.autohideMin());
	    autohideValue.setProgress(preferences.getInt(SIDE+"Autohide", Values.autohide()) - Values.autohideMin());
	    autohide.setText(res.getString(R.string.after) + " " + (autohideValue.getProgress() + Values.autohideMin()) + "ms");
	    autohideValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	autohide.setText(res.getString(R.string.after) + " " + (autohideValue.getProgress() + Values.autohideMin()) + "ms");
		    }
		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    	autohide.setText(res.getString(R.string.after) + " " + (autohideValue.getProgress() + Values.autohideMin()) + "ms");
		    }
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	autohide.setText(res.getString(R.string.after) + " " + (autohideValue.getProgress() + Values.autohideMin()) + "ms");
			    preferences.putInt(SIDE+"Autohide", seekBar.getProgress() + Values.autohideMin());
			    startIntent("autohide");
		    }
	    });
	    
        autohideGroup = (RadioGroup) view.findViewById(R.id.autohideGroup);
    	// The group listener is set before restoring, so when the check below changes the
    	// selection, the flag is written back and isAutohideEnabled is sent. It reads autohide and
    	// autohideValue, which are already assigned above.
    	autohideGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		@Override
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			if (checkedId == R.id.autohideEnabled) {
    				preferences.putBoolean(SIDE+"AutohideEnabled", true);
    				autohide.setVisibility(View.VISIBLE);
    				autohideValue.setVisibility(View.VISIBLE);
    			} else if (checkedId == R.id.autohideDisabled) {
    				preferences.putBoolean(SIDE+"AutohideEnabled", false);
    				autohide.setVisibility(View.GONE);
    				autohideValue.setVisibility(View.GONE);
    			}
    			startIntent("isAutohideEnabled");
    		}
    	});
		autohideEnabled = (RadioButton) view.findViewById(R.id.autohideEnabled);
		autohideDisabled = (RadioButton) view.findViewById(R.id.autohideDisabled);
		// The visibility lines repeat the listener's work for the case where the stored button was
		// already checked and no callback runs.
		boolean isAutohideEnabled = preferences.getBoolean(SIDE+"AutohideEnabled", Values.isAutohideEnabled());
		if (isAutohideEnabled) {
			autohideEnabled.setChecked(true);
			autohide.setVisibility(View.VISIBLE);
			autohideValue.setVisibility(View.VISIBLE);
		} else {
			autohideDisabled.setChecked(true);
			autohide.setVisibility(View.GONE);
			autohideValue.setVisibility(View.GONE);
		}
		
		// The layout ids for this section are hideLay and hideSet, not autohide-prefixed like the
		// field names.
		autohideLay = (LinearLayout) view.findViewById(R.id.hideLay);
		autohideLay.setVisibility(View.GONE);
		
		autohideSet = (LinearLayout) view.findViewById(R.id.hideSet);
		autohideSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!autohideExpanded) {
					autohideLay.setVisibility(View.VISIBLE);
					autohideExpanded = true;
				} else {
					autohideLay.setVisibility(View.GONE);
					autohideExpanded = false;
				}
			}
		});
    }
    
    /**
     * Makes a swatch drawable: a rectangle filled with the given ARGB colour and a 1dp border in
     * R.color.blue. applyDimension multiplies by the screen density and the cast truncates, so a
     * density of 2.0 gives a 2px border and 1.5 gives 1px. A new drawable is returned on every
     * call, so swatches never share one.
     */
    private GradientDrawable adjustBackground(int color) {
		GradientDrawable gradient = new GradientDrawable();
	    gradient.setShape(GradientDrawable.RECTANGLE);
	    gradient.setColor(color);
	    gradient.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, display), res.getColor(R.color.blue));
	    return gradient;
	}
    
    /**
     * Tells BarsService that one setting changed. The command extra names the setting, and info
     * carries SIDE so the change can be matched to its key prefix. Only the setting's name travels
     * in the intent, not its value, so callers store the value first. startService hands the
     * intent to the service, starting it if needed.
     */
    private void startIntent(String command) {
    	Intent intent = new Intent(context, BarsService.class);
    	intent.putExtra("info", SIDE);
    	intent.putExtra("command", command);
        context.startService(intent);
    }
    
}
