/*
 * Builds and runs an overlay bar of app icons on the left screen edge, made of three system-alert
 * windows: the panel (root holding parent, childFrame and the child grid), a thin tab and an arrow
 * indicator. initialize(command) rereads only the preferences tied to the command, or all of them
 * on "start" or while firstInit is set, then recomputes pixel sizes and adds, updates or removes
 * the windows according to OPENED, BARS_HIDDEN and whether the list is empty. Opening and closing
 * run animator sets on parent and move root between the full window params and the tab params.
 * Touches on the tab, arrow, background and icons, plus a repeating autohide runnable, start these
 * transitions. The nested AppsAdapter loads entries from the database, decodes icons on background
 * tasks and launches the chosen item, so the constructor and one full initialize must run before
 * any other call.
 */
package infamous.apps.appsbar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every setting lives here as a plain field filled in by initialize. Values stored as percentages
 * in preferences (bar height, x offset, indicator sizes and offsets) are kept here already
 * converted to pixels. Transparency fields stay on the 0–100 scale and go through
 * adjustTransparency only when they are applied to a view or drawable.
 */
public class LeftBar {
	// all apps
	ArrayList<ResolveInfo> searches;
	// 0 step - hide, others - show (steps)
	private int step = 1;
	// if opened - true
	private boolean OPENED = true;
	// if tutorial started - true
	private boolean TUTORIAL_MODE = false;
	// values
	private boolean BARS_HIDDEN, positionChanged, firstInit, longModeI,
			clickRotation, clickScale, clickAlpha, openTranslation, closeAlpha,
			closeScale, closeTranslation, openAlpha, openScale, whenOpenBar,
			whenCloseBar, whenClickIcon, textStyleItalic, textStyleBold,
			backgroundWallpaper, indicatorModeTab, hideSecondBar, hideOnClick,
			hideAfterClicked, isAutohideEnabled, signaturesNextToTheIcons,
			textStyleInLine;
	/**
	 * Sizes are in pixels. open, close, click, icon and text are animation durations in
	 * milliseconds passed to setDuration, autohide is the handler delay in milliseconds, and
	 * vibration is the vibrate length. The transparency fields run from 0 (opaque) to 100
	 * (invisible). An iconColor of -1 means no global tint.
	 */
	private int textSize, columns, vertialSpace, horizontalSpace, barGravity,
			backgroundColor, barHeight, autohide, backgroundTransparency,
			barWidth, barXOffset, indicatorTabColor, indicatorTabTransparency,
			indicatorTabWidth, indicatorTabHeight, indicatorTabYOffset,
			indicatorArrowSize, indicatorArrowTransparency,
			indicatorArrowColor, indicatorArrowYOffset, click, close, open,
			text, icon, textColor, textTransparency, textPadding,
			backgroundCorners, backgroundDim, backgroundShadowColor,
			backgroundShadowWidth, backgroundShadowTransparency, vibration,
			textShadowRadius, textShadowColor, toolIconColor, actionIconColor,
			iconSize, iconPadding, iconTransparency, iconColor, textViewHeight,
			textViewWidth, childBarWidth;
	/**
	 * textTypeface is matched against "Sans", "Serif" and "MonoS" in adjustTypeface. The two
	 * animation names choose one branch in getView or onPostExecute, and an unknown name plays
	 * nothing. iconPack holds the string "null" when no icon pack is chosen.
	 */
	private String textTypeface, textAnimation, iconAnimation, iconPack;
	/**
	 * The string "null" means no picked image; any other value is parsed as a content URI in
	 * parentSetBackground.
	 */
	private String backgroundImage;
	// view's
	private RelativeLayout root, rootArrow, parent;
	/**
	 * The grid that holds the icons. barIsEmpty and the empty-list branch of initialize replace it
	 * with a fresh instance, together with every other view.
	 */
	private DragGridView child;
	private FrameLayout childFrame;
	private ImageView tab, arrow;
	private LayoutInflater inflater;
	private DisplayMetrics display;
	private Vibrator vibrator;
	private PackageManager pm;
	private Resources res;
	/**
	 * Created empty in the constructor so that the isStarted checks never meet null. hideBar and
	 * showBarCore replace them with a new set on every close and open.
	 */
	private AnimatorSet appear, disappear;
	/**
	 * window holds root's params while the bar is open, and indicatorTab holds root's params while
	 * it is closed. indicatorArrow always belongs to rootArrow. The same root view is moved
	 * between the first two.
	 */
	private WindowManager.LayoutParams window, indicatorTab, indicatorArrow;
	/**
	 * Subtracted from heightPixels to give the usable height, which every vertical percentage and
	 * every drag clamp is measured against.
	 */
	private int statusBarHeight;
	private Context context;
	/**
	 * Bound to the looper of the thread that built this object; it carries the autohide runnable.
	 */
	private Handler hand = new Handler();
	private WindowManager wm;
	private SQLiteBasePreferences preferences;
	/**
	 * Maps a 0–100 transparency to an alpha from 1 to 0. For example 30 gives 0.7, 0 gives 1
	 * (opaque) and 100 gives 0.
	 */
	private float adjustTransparency(int transparency) {
		return (100 - transparency) / 100f;
	}

	// to auto-hide menu
	private Runnable autohideRunnable = new Runnable() {
		// Runs on the handler and closes the bar, the same way a tap on the arrow does, without
		// asking the service to hide the other bar unless hideSecondBar is set.
		@Override
		public void run() {
			// Hides only an open, shown, non-empty bar that is not animating.
			if (OPENED && !BARS_HIDDEN && !firstInit) {
				if (isAutohideEnabled) {
					if (child.getAdapter().getCount() > 0) {
						// A run that meets an open or close animation does nothing, and the next
						// run tries again.
						if (!appear.isStarted() && !disappear.isStarted()) {
							hideBar();
							hideArrowIndicator();
							startHideIntent(false);
						}
					}
				}
			}

			// The runnable reposts itself every autohide milliseconds for as long as autohide
			// stays enabled, even when nothing was hidden. Once autohide is switched off the chain
			// stops here.
			if (isAutohideEnabled) {
				hand.postDelayed(autohideRunnable, autohide);
			}
		}
	};

	/**
	 * Restarts the countdown. Removing pending posts first keeps at most one queued run, so each
	 * call (for example every grid scroll) pushes the close back by a full autohide delay. When
	 * autohide is disabled it only cancels the queued run.
	 */
	private void autohideControl() {
		if (isAutohideEnabled) {
			hand.removeCallbacks(autohideRunnable);
			hand.postDelayed(autohideRunnable, autohide);
		} else {
			hand.removeCallbacks(autohideRunnable);
		}
	}

	/**
	 * Called from the end or cancel listener of an icon's click animation. It closes the bar only
	 * when the preference is on and no open or close animation is running.
	 */
	private void hideAfterClicked() {
		if (hideAfterClicked && !appear.isStarted() && !disappear.isStarted()) {
			hideBar();
			hideArrowIndicator();
			startHideIntent(false);
		}
	}

	/**
	 * command names the one setting that changed. Each block below runs only for its own command,
	 * for a related command, or when initialized is true. A value derived from several settings
	 * must therefore also be rebuilt when any of its inputs changes, which is why some conditions
	 * list many commands. The window, indicatorTab and indicatorArrow params are first created on
	 * a full reload, so single-setting commands need one full run before them.
	 */
	public void initialize(final String command) {
		// Read again on every call, so state saved by hideBar, showBar or another component is
		// picked up before any window is touched.
		OPENED = preferences.getBoolean("leftOpened", true);
		BARS_HIDDEN = preferences.getBoolean("barsHidden", false);

		boolean initialized = firstInit;
		// These flags group commands whose effect only lives inside item views built by
		// AppsAdapter. Further down they only force a new adapter.
		boolean initializedIcon = command.equals("iconPack")
				|| command.equals("iconSize") || command.equals("iconPadding")
				|| command.equals("iconTransparency")
				|| command.equals("iconColor");
		boolean initializedText = command.equals("textTypeface")
				|| command.equals("textStyleBold")
				|| command.equals("textStyleItalic")
				|| command.equals("textStyleInLine")
				|| command.equals("signaturesNextToTheIcons")
				|| command.equals("textSize") || command.equals("textPadding")
				|| command.equals("textTransparency")
				|| command.equals("textColor")
				|| command.equals("textShadowRadius")
				|| command.equals("textShadowColor");
		// These two commands start with a capital letter, unlike all the others, and are compared
		// exactly.
		boolean initializedToolActionIcon = command.equals("ToolIconColor")
				|| command.equals("ActionIconColor");

		// A full reload happens on "start" and also on any command while firstInit is still set,
		// for example after the list became empty.
		if (command.equals("start") || firstInit) {
			initialized = true;
		}

		// Set once the bar width has been recomputed. It then also forces the x offset, the layout
		// params, the grid width and the window sizing to be redone.
		boolean initializedWindowSize = false;

		// Ends any open or close animation in progress, so its listener (which swaps root's params
		// and saves OPENED) finishes before the settings change under it.
		if (appear != null) {
			appear.end();
			appear.cancel();
		}
		if (disappear != null) {
			disappear.end();
			disappear.cancel();
		}

		// ICON
		// iconPacks
		if (command.equals("iconPack") || initialized) {
			// Each block in this section reads one setting from its "left"-prefixed key and falls
			// back to the Values default when the key is absent.
			iconPack = preferences.getString("leftIconPack",
					Values.iconPack());
		}
		// iconSize
		if (command.equals("iconSize") || initialized) {
			iconSize = preferences.getInt("leftIconSize",
					Values.iconSize(context));
		}
		// iconPadding
		if (command.equals("iconPadding") || initialized) {
			iconPadding = preferences.getInt("leftIconPadding",
					Values.iconPadding(context));
		}
		// iconTransparency
		if (command.equals("iconTransparency") || initialized) {
			iconTransparency = preferences.getInt(
					"leftIconTransparency", Values.iconTransparency());
		}
		// iconColor
		if (command.equals("iconColor") || initialized) {
			iconColor = preferences.getInt("leftIconColor",
					Values.iconColor());
		}
		// tool and action icons color
		if (initializedToolActionIcon || initialized) {
			toolIconColor = preferences.getInt("leftToolIconColor",
					Color.BLACK);
			actionIconColor = preferences.getInt("leftActionIconColor",
					Color.BLACK);
		}
		// BACKGROUND
		// backgroundWallpaper
		if (command.equals("backgroundWallpaper") || initialized) {
			// Both the wallpaper flag and the image URI are read together here and in the next
			// block, so a change to either one refreshes the pair.
			backgroundWallpaper = preferences.getBoolean(
					"leftBackgroundWallpaper", Values.backgroundWallpaper());
			backgroundImage = preferences.getString(
					"leftBackgroundImage", Values.backgroundImage());
		}
		// backgroundImage
		if (command.equals("backgroundImage") || initialized) {
			backgroundWallpaper = preferences.getBoolean(
					"leftBackgroundWallpaper", Values.backgroundWallpaper());
			backgroundImage = preferences.getString(
					"leftBackgroundImage", Values.backgroundImage());
		}
		// backgroundCorners
		if (command.equals("backgroundCorners") || initialized) {
			backgroundCorners = preferences.getInt(
					"leftBackgroundCorners", Values.backgroundCorners(context));
		}
		// backgroundTransparency
		if (command.equals("backgroundTransparency") || initialized) {
			backgroundTransparency = preferences.getInt(
					"leftBackgroundTransparency",
					Values.backgroundTransparency());
		}
		// backgroundColor
		if (command.equals("backgroundColor") || initialized) {
			backgroundColor = preferences.getInt(
					"leftBackgroundColor", Values.backgroundColor());
		}
		// backgroundShadowWidth
		if (command.equals("backgroundShadowWidth") || initialized) {
			backgroundShadowWidth = preferences.getInt(
					"leftBackgroundShadowWidth",
					Values.backgroundShadowWidth(context));
		}
		// backgroundShadowTransparency
		if (command.equals("backgroundShadowTransparency") || initialized) {
			backgroundShadowTransparency = preferences.getInt(
					"leftBackgroundShadowTransparency",
					Values.backgroundTransparency());
		}
		// backgroundShadowColor
		if (command.equals("backgroundShadowColor") || initialized) {
			backgroundShadowColor = preferences.getInt(
					"leftBackgroundShadowColor",
					Values.backgroundShadowColor());
		}
		if (command.equals("backgroundDim") || initialized) {
			backgroundDim = preferences.getInt("leftBackgroundDim",
					Values.backgroundDim());
		}
		// TEXT
		// textTypeface
		if (command.equals("textTypeface") || initialized) {
			textTypeface = preferences.getString("leftTextTypeface",
					Values.textTypeface());
		}
		// textStyleBold
		if (command.equals("textStyleBold") || initialized) {
			textStyleBold = preferences.getBoolean(
					"leftTextStyleBold", Values.textStyleBold());
		}
		// textStyleItalic
		if (command.equals("textStyleItalic") || initialized) {
			textStyleItalic = preferences.getBoolean(
					"leftTextStyleItalic", Values.textStyleItalic());
		}
		// textStyleInLine
		if (command.equals("textStyleInLine") || initialized) {
			textStyleInLine = preferences.getBoolean(
					"leftTextStyleInLine", Values.textStyleInLine());
		}
		// signaturesNextToTheIcons
		if (command.equals("signaturesNextToTheIcons") || initialized) {
			signaturesNextToTheIcons = preferences.getBoolean(
					"leftSignaturesNextToTheIcons",
					Values.signaturesNextToTheIcons());
		}
		// textSize
		if (command.equals("textSize") || initialized) {
			textSize = preferences
					.getInt("leftTextSize", Values.textSize(context));
		}
		// textPadding
		if (command.equals("textPadding") || initialized) {
			textPadding = preferences.getInt("leftTextPadding",
					Values.textPadding(context));
		}
		// textTransparency
		if (command.equals("textTransparency") || initialized) {
			textTransparency = preferences.getInt(
					"leftTextTransparency", Values.textTransparency());
		}
		// textColor
		if (command.equals("textColor") || initialized) {
			textColor = preferences.getInt("leftTextColor",
					Values.textColor());
		}
		// textShadowRadius
		if (command.equals("textShadowRadius") || initialized) {
			textShadowRadius = preferences.getInt(
					"leftTextShadowRadius", Values.textShadowRadius());
		}
		// textShadowColor
		if (command.equals("textShadowColor") || initialized) {
			textShadowColor = preferences.getInt(
					"leftTextShadowColor", Values.textShadowColor());
		}
		// columns
		if (command.equals("columns") || initialized) {
			columns = preferences.getInt("leftColumns",
					Values.columns());
		}
		// vertical space
		if (command.equals("verticalSpace") || initialized) {
			vertialSpace = preferences.getInt("leftVerticalSpace",
					Values.verticalSpace());
		}
		// horizontal space
		if (command.equals("horizontalSpace") || initialized) {
			horizontalSpace = preferences.getInt("leftHorizontalSpace",
					Values.horizontalSpace());
		}
		// calculating barWidth and childBarWidth
		if (command.equals("backgroundShadowWidth")
				|| command.equals("backgroundShadowTransparency")
				|| command.equals("signaturesNextToTheIcons")
				|| command.equals("textSize") || command.equals("iconSize")
				|| command.equals("iconPadding")
				|| command.equals("columns")
				|| command.equals("horizontalSpace")
				|| initialized) {

			// The widths depend on icon, text, column and shadow settings, so any of those
			// commands brings the calculation here.
			Paint pTextView = new Paint();
			// 15 is signature's maxLength
			pTextView.setTextSize(textSize);
			// The pixel width of the 15-character sample at textSize. It serves as the text width
			// of each column when signatures sit beside the icons, and as the slide distance of
			// "translation1".
			textViewWidth = (int) pTextView.measureText("012345678912345");
			// textSize multiplied by the pixels per dp. For example a textSize of 30 on a density
			// of 2 gives 60, which is used as the vertical slide and scale pivot for text
			// animations.
			textViewHeight = (int) (TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1, display) * pTextView
					.getTextSize());

			// barWidth
			if (backgroundShadowWidth > 0 && backgroundShadowTransparency < 100) {
				if (!signaturesNextToTheIcons) {
					// Example: iconSize 48, iconPadding 4, 2 columns, horizontalSpace 8 and shadow
					// 10 give (48+8)*2 + 1*8 + 10 = 130, and childBarWidth is then 120.
					barWidth = (iconSize + iconPadding * 2) * columns
							+ (columns - 1) * horizontalSpace
							+ backgroundShadowWidth;
				} else {
					barWidth = (iconSize + iconPadding * 2) * columns
							+ (columns - 1) * horizontalSpace
							+ backgroundShadowWidth + columns * textViewWidth;
				}
				childBarWidth = barWidth - backgroundShadowWidth;
			} else {
				if (!signaturesNextToTheIcons) {
					barWidth = (iconSize + iconPadding * 2) * columns
							+ (columns - 1) * horizontalSpace;
				} else {
					barWidth = (iconSize + iconPadding * 2) * columns
							+ (columns - 1) * horizontalSpace
							+ columns * textViewWidth;
				}
				childBarWidth = barWidth;
			}

			initializedWindowSize = true;
		}

		// barHeight
		if (command.equals("barHeight") || initialized) {
			// A percentage of the usable height. For example 50 with a screen height of 1920 and a
			// status bar of 60 gives 930 px.
			barHeight = (int) (((float) preferences.getInt(
					"leftBarHeight", Values.barHeight())
					/ 100f) * (display.heightPixels - statusBarHeight));
		}
		// barGravity
		if (command.equals("barGravity") || initialized) {
			barGravity = preferences.getInt("leftBarGravity",
					Values.barGravity());
		}
		// barXOffset
		if (command.equals("barXOffset") || initializedWindowSize || initialized) {
			// The stored value is a percentage of barWidth, for example 10 of 150 gives 15 px. It
			// is recomputed for "barXOffset", a new barWidth or a full reload.
			barXOffset = (int) (((float) preferences.getInt(
					"leftBarXOffset", Values.barXOffset()) / 100f) * barWidth);
		}
		// indicatorModeTab
		if (command.equals("indicatorModeTab") || initialized) {
			indicatorModeTab = preferences.getBoolean(
					"leftIndicatorModeTab", Values.indicatorModeTab());
		}
		// indicatorTabWidth
		if (command.equals("indicatorTabWidth") || initialized) {
			float tabWidth = (float) preferences.getInt(
					"leftIndicatorTabWidth", Values.indicatorTabWidth(context)) / 100f;
			// A percentage of a tenth of the shorter screen side. For example a 1080 px short side
			// at 50 gives 54 px.
			indicatorTabWidth = (int) ((display.widthPixels < display.heightPixels ? display.widthPixels
					: display.heightPixels) / 10f * tabWidth);
		}
		// indicatorTabHeight
		if (command.equals("indicatorTabHeight") || initialized) {
			indicatorTabHeight = (int) (((float) preferences.getInt(
					"leftIndicatorTabHeight", Values.indicatorTabHeight()) / 100f) * (display.heightPixels - statusBarHeight));
		}
		// indicatorTabYOffset
		if (command.equals("indicatorTabYOffset") || initialized) {
			// Stored as a float percentage because the tab drag writes fractional values back to
			// this key.
			indicatorTabYOffset = (int) ((preferences
					.getFloat("leftIndicatorTabYOffset",
							Values.indicatorTabYOffset()) / 100f) * (display.heightPixels - statusBarHeight));
		}
		// indicatorTabTransparency
		if (command.equals("indicatorTabTransparency") || initialized) {
			indicatorTabTransparency = preferences.getInt(
					"leftIndicatorTabTransparency",
					Values.indicatorTabTransparency());
		}
		// indicatorTabColor
		if (command.equals("indicatorTabColor") || initialized) {
			indicatorTabColor = preferences.getInt(
					"leftIndicatorTabColor", Values.indicatorTabColor());
		}
		// indicatorArrowSize
		if (command.equals("indicatorArrowSize") || initialized) {
			float arrowSize = (float) preferences.getInt(
					"leftIndicatorArrowSize", Values.indicatorArrowSize()) / 100f;
			// A percentage of a third of the shorter screen side. For example a 1080 px short side
			// at 20 gives 72 px, and the arrow window is twice that tall.
			indicatorArrowSize = (int) ((display.widthPixels < display.heightPixels ? display.widthPixels
					: display.heightPixels) / 3f * arrowSize);
		}
		// indicatorArrowYOffset
		if (command.equals("indicatorArrowYOffset") || initialized) {
			indicatorArrowYOffset = (int) ((preferences
					.getFloat("leftIndicatorArrowYOffset",
							Values.indicatorArrowYOffset()) / 100f) * (display.heightPixels - statusBarHeight));
		}
		// indicatorArrowTransparency
		if (command.equals("indicatorArrowTransparency") || initialized) {
			indicatorArrowTransparency = preferences.getInt(
					"leftIndicatorArrowTransparency",
					Values.indicatorArrowTransparency());
		}
		// indicatorArrowColor
		if (command.equals("indicatorArrowColor") || initialized) {
			if (command.equals("indicatorArrowColor") || initialized) {
				indicatorArrowColor = preferences.getInt(
						"leftIndicatorArrowColor",
						Values.indicatorArrowColor());
			}
		}
		// hideSecondBar
		if (command.equals("hideSecondBar") || initialized) {
			hideSecondBar = preferences.getBoolean(
					"leftHideSecondBar", Values.hideSecondBar());
		}
		// hideOnClick
		if (command.equals("hideOnClick") || initialized) {
			hideOnClick = preferences.getBoolean("leftHideOnClick",
					Values.hideOnClick());
		}
		// hideAfterClicked
		if (command.equals("hideAfterClicked") || initialized) {
			hideAfterClicked = preferences.getBoolean(
					"leftHideAfterClicked", Values.hideAfterClicked());
		}
		// isAutohideEnabled
		if (command.equals("isAutohideEnabled") || initialized) {
			isAutohideEnabled = preferences.getBoolean(
					"leftAutohideEnabled", Values.isAutohideEnabled());
		}
		// autohide
		if (command.equals("autohide") || initialized) {
			autohide = preferences.getInt("leftAutohide",
					Values.autohide());
		}
		// ANIMATIONS
		// openTranslation
		if (command.equals("openTranslation") || initialized) {
			openTranslation = preferences.getBoolean(
					"leftOpenTranslation", Values.openTranslation());
		}
		// openAlpha
		if (command.equals("openAlpha") || initialized) {
			openAlpha = preferences.getBoolean("leftOpenAlpha",
					Values.openAlpha());
		}
		// openScale
		if (command.equals("openScale") || initialized) {
			openScale = preferences.getBoolean("leftOpenScale",
					Values.openScale());
		}
		// open
		if (command.equals("open") || initialized) {
			open = preferences.getInt("leftOpen", Values.open());
		}
		// closeTranslation
		if (command.equals("closeTranslation") || initialized) {
			closeTranslation = preferences.getBoolean(
					"leftCloseTranslation", Values.closeTranslation());
		}
		// closeAlpha
		if (command.equals("closeAlpha") || initialized) {
			closeAlpha = preferences.getBoolean("leftCloseAlpha",
					Values.closeAlpha());
		}
		// closeScale
		if (command.equals("closeScale") || initialized) {
			closeScale = preferences.getBoolean("leftCloseScale",
					Values.closeScale());
		}
		// close
		if (command.equals("close") || initialized) {
			close = preferences.getInt("leftClose", Values.close());
		}
		// clickAlpha
		if (command.equals("clickAlpha") || initialized) {
			clickAlpha = preferences.getBoolean("leftClickAlpha",
					Values.clickAlpha());
		}
		// clickScale
		if (command.equals("clickScale") || initialized) {
			clickScale = preferences.getBoolean("leftClickScale",
					Values.clickScale());
		}
		// clickRotation
		if (command.equals("clickRotation") || initialized) {
			clickRotation = preferences.getBoolean(
					"leftClickRotation", Values.clickRotation());
		}
		// click
		if (command.equals("click") || initialized) {
			click = preferences.getInt("leftClick", Values.click());
		}
		// iconAnimation
		if (command.equals("iconAnimation") || initialized) {
			iconAnimation = preferences.getString("leftIconAnimation",
					Values.iconAnimation());
		}
		// icon
		if (command.equals("icon") || initialized) {
			icon = preferences.getInt("leftIcon", Values.icon());
		}
		// textAnimation
		if (command.equals("textAnimation") || initialized) {
			textAnimation = preferences.getString(
					"leftTextAnimation", Values.textAnimation());
		}
		// text
		if (command.equals("text") || initialized) {
			text = preferences.getInt("leftText", Values.text());
		}
		// FEEDBACK
		// whenOpenBar
		if (command.equals("whenOpenBar") || initialized) {
			whenOpenBar = preferences.getBoolean("leftWhenOpenBar",
					Values.whenOpenBar());
		}
		// whenCloseBar
		if (command.equals("whenCloseBar") || initialized) {
			whenCloseBar = preferences.getBoolean("leftWhenCloseBar",
					Values.whenCloseBar());
		}
		// whenClickIcon
		if (command.equals("whenClickIcon") || initialized) {
			whenClickIcon = preferences.getBoolean(
					"leftWhenClickIcon", Values.whenClickIcon());
		}
		// vibration
		if (command.equals("vibration") || initialized) {
			vibration = preferences.getInt("leftVibrationValue",
					Values.vibration());
		}

		// VISUAL OBJECTS
		// window
		if (command.equals("barGravity") || initialized) {
			// window
			window = new WindowManager.LayoutParams(0, 0, 0, 0,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					PixelFormat.TRANSLUCENT);
			// The params start with zero width, height and x. The hideOnClick block near the end
			// sets them, and it also runs for barGravity and full reloads. FLAG_NOT_TOUCH_MODAL
			// lets touches outside the window reach what lies below, and FLAG_DIM_BEHIND uses
			// dimAmount to darken the screen behind.
			window.gravity = barGravity | Gravity.LEFT;
			// The 0–100 dim setting becomes a 0–1 amount, for example 40 gives 0.4.
			window.dimAmount = (float) backgroundDim / 100f;
		}
		// This runs alone for "backgroundDim" and relies on window having been built by an earlier
		// full run.
		if (command.equals("backgroundDim") || initialized) {
			window.dimAmount = (float) backgroundDim / 100f;
		}
		// indicator's window
		if (command.equals("indicatorTabWidth")
				|| command.equals("indicatorTabHeight")
				|| command.equals("indicatorTabYOffset") || initialized) {
			// indicatorTab
			indicatorTab = new WindowManager.LayoutParams(indicatorTabWidth,
					indicatorTabHeight, 0, indicatorTabYOffset,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			// With TOP|LEFT gravity, x and y are counted from the top-left corner, so the stored y
			// offset is a distance from the top of the usable area. There is no dim flag, so a
			// dimAmount of 0 only makes that explicit.
			indicatorTab.gravity = Gravity.TOP | Gravity.LEFT;
			indicatorTab.dimAmount = 0;
		}
		if (command.equals("indicatorArrowSize")
				|| command.equals("indicatorArrowYOffset") || initialized) {
			// indicatorArrow
			indicatorArrow = new WindowManager.LayoutParams(indicatorArrowSize,
					indicatorArrowSize * 2, 0, indicatorArrowYOffset,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			// Uses the same corner-based placement as the tab; the height is set to twice
			// indicatorArrowSize.
			indicatorArrow.gravity = Gravity.TOP | Gravity.LEFT;
			indicatorArrow.dimAmount = 0;
		}
		// Only one indicator is visible. The other keeps its window but is zero-sized and fully
		// transparent, also after its params were rebuilt above.
		if (command.equals("indicatorModeTab")
				|| command.equals("indicatorTabWidth")
				|| command.equals("indicatorTabHeight")
				|| command.equals("indicatorTabYOffset")
				|| command.equals("indicatorArrowSize")
				|| command.equals("indicatorArrowYOffset") || initialized) {
			// Runs after the params above may have been rebuilt, since a new params object would
			// otherwise show both indicators.
			if (!indicatorModeTab) {
				indicatorArrow.width = indicatorArrowSize;
				indicatorArrow.height = indicatorArrowSize * 2;
				indicatorArrow.y = indicatorArrowYOffset;
				indicatorArrow.alpha = 1f;
				indicatorTab.width = 0;
				indicatorTab.height = 0;
				indicatorTab.y = 0;
				indicatorTab.alpha = 0f;
			} else {
				indicatorArrow.width = 0;
				indicatorArrow.height = 0;
				indicatorArrow.y = 0;
				indicatorArrow.alpha = 0f;
				indicatorTab.width = indicatorTabWidth;
				indicatorTab.height = indicatorTabHeight;
				indicatorTab.y = indicatorTabYOffset;
				indicatorTab.alpha = 1f;
			}
		}
		// root
		if (initializedWindowSize || command.equals("barHeight")
				|| initialized) {
			// root
			root.setLayoutParams(new RelativeLayout.LayoutParams(
					window.width, window.height));
		}
		// Registered only on a full reload, so every freshly created root gets its listener. root
		// is wider than the panel only when hideOnClick sizes the window to the screen, so a press
		// outside the grid closes the bar. Presses are ignored while the tutorial runs or an
		// animation is in progress.
		if (initialized) {
			root.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (OPENED) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if (hideOnClick && !TUTORIAL_MODE
									&& !appear.isStarted()
									&& !disappear.isStarted()) {
								hideBar();
								hideArrowIndicator();
								startHideIntent(false);
							}
						}
					}

					// The touch is consumed even when nothing happens, so it does not reach the
					// windows below through this view.
					return true;
				}
			});
		}
		// parent
		if (initializedWindowSize || command.equals("barHeight")
				|| command.equals("barGravity")
				|| command.equals("barXOffset")
				|| command.equals("backgroundWallpaper")
				|| command.equals("backgroundImage")
				|| command.equals("backgroundCorners")
				|| command.equals("backgroundTransparency")
				|| command.equals("backgroundColor")
				|| command.equals("backgroundShadowWidth")
				|| command.equals("backgroundShadowTransparency")
				|| command.equals("backgroundShadowColor") || initialized) {
			// parent
			RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
					barWidth, barHeight);
			// Any gravity other than these three adds no rule and leaves parent at the top.
			if (barGravity == Gravity.TOP) {
				parentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else if (barGravity == Gravity.CENTER) {
				parentParams.addRule(RelativeLayout.CENTER_VERTICAL);
			} else if (barGravity == Gravity.BOTTOM) {
				parentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			parent.setLayoutParams(parentParams);

			// Called after the new params because the background is cut to barWidth, barHeight and
			// barXOffset.
			parentSetBackground();
		}
		// childFrame & child
		if (initializedWindowSize || initialized) {
			// childFrame
			childFrame.setLayoutParams(new RelativeLayout.LayoutParams(
					childBarWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
			// child
			child.setLayoutParams(new FrameLayout.LayoutParams(childBarWidth,
					FrameLayout.LayoutParams.MATCH_PARENT));
			// The custom grid is also told its own width, next to the layout params.
			child.setChildBarWidth(childBarWidth);
		}
		// These listeners and view flags are set once per view instance, on full reloads only.
		if (initialized) {
			// child
			child.setScrollingCacheEnabled(true);
			child.setVerticalScrollBarEnabled(false);
			child.setHorizontalScrollBarEnabled(false);
			child.setSelector(res.getDrawable(R.drawable.transparent));
			child.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Every scroll callback restarts the autohide countdown, so browsing the list
					// keeps the bar open.
					autohideControl();
				}
			});
		}
		// vertical space
		if (command.equals("verticalSpace") || initialized) {
			// Both the grid's own setter and GridView's spacing get the same value.
			child.setVerticalSpace(vertialSpace);
			child.setVerticalSpacing(vertialSpace);
		}
		// horizontal space
		if (command.equals("horizontalSpace") || initialized) {
			child.setHorizontalSpace(horizontalSpace);
			child.setHorizontalSpacing(horizontalSpace);
		}
		// iconSize for child
		if (command.equals("iconSize") || initialized) {
			child.setIconSize(iconSize);
		}
		if (command.equals("barXOffset") || initializedWindowSize || initialized) {
			child.setBarOffset(barXOffset);
		}
		// adapter
		if (command.equals("adapter") || initializedIcon || initializedText
				|| initializedToolActionIcon || initialized) {
			// A new adapter rereads the list from the database and reloads the icon packs. Item
			// views take icon and text styling only when they are inflated, so those settings need
			// a fresh adapter to show.
			child.setAdapter(new AppsAdapter(context));
		}
		// columns
		if (command.equals("columns") || initialized) {
			child.setNumColumns(columns);
		}
		// The tab image is stretched over root. It is only visible while root uses the
		// indicatorTab params, because showBar sets its alpha to 0.
		if (initialized) {
			// tab
			tab.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			tab.setImageDrawable(res.getDrawable(R.drawable.tab));
			tab.setScaleType(ImageView.ScaleType.FIT_XY);
			tab.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Acts only while the bar is closed. When open it returns false and lets the
					// touch pass on.
					if (!OPENED) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							startX = event.getX();
							startTimeI = System.currentTimeMillis();
							longModeI = false;
							initialYI = indicatorTab.y;
							initialTouchYI = event.getRawY();
						}
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							endTimeI = System.currentTimeMillis();
							// A move that comes more than longClick (500 ms) after the press
							// switches the gesture into drag mode for the rest of the gesture.
							if ((endTimeI - startTimeI) > longClick
									&& startTimeI != -2) { // Long Click
								longModeI = true; // Set Flag for 'on Long
													// Click'
							}

							if (!longModeI) { // if long click not active
								endX = event.getX();

								if (!appear.isStarted()
										&& !disappear.isStarted()) {
									// A horizontal swipe of at least half the tab width opens the
									// bar once, for example 27 px for a 54 px tab. Resetting
									// startX and endX to -1 stops later moves in the same gesture
									// from opening it again.
									if (Math.abs(endX - startX) >= indicatorTabWidth / 2
											&& startX != -1 && endX != -1) {
										showBar();
										startX = -1;
										endX = -1;
									}
								}
							} else {
								// New y is the starting y plus the finger's vertical travel, kept
								// within 0 and usable height minus tab height. For example with a
								// usable height of 1860 and a 300 px tab, y stays between 0 and
								// 1560.
								indicatorTab.y = (int) ((initialYI + (int) (event
										.getRawY() - initialTouchYI)) * 1.0f);
								if (indicatorTab.y < 0) {
									indicatorTab.y = 0;
								}
								if (indicatorTab.y > display.heightPixels
										- statusBarHeight - indicatorTab.height) {
									indicatorTab.y = display.heightPixels
											- statusBarHeight
											- indicatorTab.height;
								}
								// Moves root itself, because while closed root is the window shown
								// with the indicatorTab params.
								wm.updateViewLayout(root, indicatorTab);
							}
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (longModeI) {
								// The position is saved as a percentage of the usable height, for
								// example 465 of 1860 gives 25.0. initialize then rebuilds
								// indicatorTab from it, and its final block applies the new params
								// to root.
								preferences.putFloat(
										"leftIndicatorTabYOffset",
										(float) (indicatorTab.y) / (display.heightPixels - statusBarHeight) * 100f);
								initialize("indicatorTabYOffset");
							}
						}
						return true;
					} else {
						return false;
					}
				}
			});
		}
		// tabColor
		if (command.equals("indicatorTabColor") || initialized) {
			// MULTIPLY tints the tab image with the chosen colour.
			tab.setColorFilter(new PorterDuffColorFilter(
					indicatorTabColor, PorterDuff.Mode.MULTIPLY));
		}
		// tabTransparency
		if (command.equals("indicatorTabTransparency") || initialized) {
			// Kept in a field because every close restores the tab to this alpha.
			countedIndicatorTabTransparency = adjustTransparency(indicatorTabTransparency);
			tab.setAlpha(countedIndicatorTabTransparency);
		}
		// rootArrow
		if (initialized) {
			// rootArrow
			rootArrow.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			// arrow
			arrow.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			// One dp in pixels. The 12 dp threshold below separates a tap from a drag, for example
			// 36 px on a density of 3.
			final int oneDp = (int) (TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 1, display));
			arrow.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						positionChanged = false;
						initialY = indicatorArrow.y;
						initialTouchY = event.getRawY();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// Once the finger has travelled past the threshold, the gesture stays a
						// drag even if the finger comes back.
						if (Math.abs(event.getRawY() - initialTouchY) > oneDp * 12) {
							positionChanged = true;
						}

						// The arrow follows the finger on every move, even below the threshold,
						// kept between 0 and usable height minus arrow height.
						indicatorArrow.y = (int) ((initialY + (int) (event
								.getRawY() - initialTouchY)) * 1.0f);
						if (indicatorArrow.y < 0) {
							indicatorArrow.y = 0;
						}
						if (indicatorArrow.y > display.heightPixels - statusBarHeight
								- indicatorArrow.height) {
							indicatorArrow.y = display.heightPixels - statusBarHeight
									- indicatorArrow.height;
						}
						wm.updateViewLayout(rootArrow, indicatorArrow);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// A touch that did not drag toggles the bar, unless the bar is animating; a
						// drag saves the new position as a percentage of the usable height.
						if (!positionChanged && !appear.isStarted() && !disappear.isStarted()) {
							if (OPENED) {
								hideBar();
								hideArrowIndicator();
								startHideIntent(false);
							} else {
								showBar();
								showArrowIndicator();
							}
						} else if (positionChanged) {
							// Saved as a percentage of the usable height in the same way as the
							// tab, then rebuilt into indicatorArrow by initialize.
							preferences.putFloat(
									"leftIndicatorArrowYOffset",
									(float) (indicatorArrow.y) / (display.heightPixels - statusBarHeight) * 100f);
							initialize("indicatorArrowYOffset");
						}

						// Applies the current params again on every release, whether it was a tap
						// or a drag.
						wm.updateViewLayout(rootArrow, indicatorArrow);
					}
					return true;
				}
			});
		}
		// arrowTransparency
		if (command.equals("indicatorArrowTransparency") || initialized) {

			// Transparency and colour act on the view, so they survive arrowSetBackground
			// replacing the bitmap.
			arrow.setAlpha(adjustTransparency(indicatorArrowTransparency));
		}
		// arrowColor
		if (command.equals("indicatorArrowColor") || initialized) {

			arrow.setColorFilter(new PorterDuffColorFilter(indicatorArrowColor, PorterDuff.Mode.MULTIPLY));
		}
		// arrowSize
		if (command.equals("indicatorArrowSize") || initialized) {
			// The arrow bitmap is rescaled only when its size changes.
			arrowSetBackground();
		}
		// hideOnClick
		if (command.equals("hideOnClick") || initializedWindowSize
				|| command.equals("barHeight") || command.equals("barGravity")
				|| command.equals("barXOffset") || initialized) {
			// Without hideOnClick the window is exactly the panel, moved left by barXOffset, so
			// that part of the panel sits off screen. With hideOnClick the window spans the screen
			// width and full height to catch outside presses, and the left shift moves into
			// OFFSET, which the open and close animators use as parent's resting x. Example:
			// barWidth 130 and barXOffset 13 give window.x -13 without it, or parent x -13 when
			// open and -143 when closed with it.
			if (!hideOnClick) {
				window.width = barWidth;
				window.height = barHeight;
				window.x = -barXOffset;
				OFFSET = 0;
				if (OPENED) {
					parent.setX(0);
				} else {
					parent.setX(-barWidth);
				}
			} else if (hideOnClick) {
				// A panel wider than the screen keeps its own width, so it is never cut by the
				// window.
				if (barWidth <= display.widthPixels) {
					window.width = display.widthPixels;
				} else {
					window.width = barWidth;
				}
				window.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				window.x = 0;
				OFFSET = -barXOffset;
				if (OPENED) {
					parent.setX(OFFSET);
				} else {
					parent.setX(OFFSET - barWidth);
				}
			}
		}

		// The first run with items and visible bars builds the view tree and adds both windows.
		// firstInit is cleared only here, so every call keeps doing a full reload while the list
		// is empty or the bars are hidden.
		if (firstInit && child.getAdapter().getCount() > 0) {
			if (!BARS_HIDDEN) {
				childFrame.addView(child);
				parent.addView(childFrame);
				root.addView(parent);
				root.addView(tab);
				rootArrow.addView(arrow);
				wm.addView(rootArrow, indicatorArrow);
				if (OPENED) {
					tab.setAlpha(0f);
					// While open, root uses the full window params and the tab image is hidden.
					// While closed, root uses the tab params and the tab shows at its own alpha.
					wm.addView(root, window);
				} else {
					tab.setAlpha(countedIndicatorTabTransparency);
					wm.addView(root, indicatorTab);
				}
				if (OPENED) {
					showArrowIndicator();
				} else {
					hideArrowIndicator();
				}

				firstInit = false;

				// Starts the autohide countdown once the windows exist.
				autohideControl();
			}
		} else if (!firstInit) {
			// When the list has become empty, both windows are removed (hiding the bars has already
			// removed them) and every view is recreated. The old views still hold each other as children, and addView on a view
			// that already has a parent throws. firstInit is set again so the next call rebuilds
			// everything.
			if (child.getAdapter().getCount() == 0) {
				if (!BARS_HIDDEN) {
					// "barsHidden" with BARS_HIDDEN false means the bars were just shown again, so
					// no windows are attached to remove.
					if (!command.equals("barsHidden")) {
						wm.removeView(rootArrow);
						wm.removeView(root);
					}

					firstInit = true;

					root = new RelativeLayout(context);
					parent = new RelativeLayout(context);
					childFrame = new FrameLayout(context);
					child = new DragGridView(context, "left");
					tab = new ImageView(context);
					rootArrow = new RelativeLayout(context);
					arrow = new ImageView(context);
				}
			} else {
				if (!BARS_HIDDEN) {
					// The bars were just shown again, so both windows removed while hidden are
					// added back before the updates below apply the same params again.
					if (command.equals("barsHidden")) {
						wm.addView(rootArrow, indicatorArrow);
						if (OPENED) {
							tab.setAlpha(0f);
							wm.addView(root, window);
						} else {
							tab.setAlpha(countedIndicatorTabTransparency);
							wm.addView(root, indicatorTab);
						}
					}
					// For every other command the current params are pushed to the attached
					// windows, so size, offset and gravity changes take effect.
					if (OPENED) {
						tab.setAlpha(0f);
						wm.updateViewLayout(root, window);
					} else {
						tab.setAlpha(countedIndicatorTabTransparency);
						wm.updateViewLayout(root, indicatorTab);
					}
					if (OPENED) {
						showArrowIndicator();
					} else {
						hideArrowIndicator();
					}

					autohideControl();
				} else {
					// While hidden, only the "barsHidden" command touches the windows. Other
					// commands only update fields and apply once the bars are shown again.
					if (command.equals("barsHidden")) {
						wm.removeView(rootArrow);
						wm.removeView(root);
					}
				}
			}
		}

		// Starts the tutorial only once: showInfo saves tutorialStarted, and the database must
		// hold at least one entry for the left bar.
		if (!preferences.getBoolean("tutorialStarted", false)
				&& !new SQLiteBase(context).isLeftBarEmpty()) {
			showInfo();
		}
	}

	/**
	 * Teardown for when the list has become empty: both windows are removed and every view is
	 * rebuilt. firstInit is set again, so the next initialize call assembles everything from
	 * scratch.
	 */
	public void barIsEmpty() {
		if (child.getAdapter().getCount() == 0 && !BARS_HIDDEN) {
			wm.removeView(rootArrow);
			wm.removeView(root);

			firstInit = true;

			root = new RelativeLayout(context);
			parent = new RelativeLayout(context);
			childFrame = new FrameLayout(context);
			child = new DragGridView(context, "left");
			tab = new ImageView(context);
			rootArrow = new RelativeLayout(context);
			arrow = new ImageView(context);
		}
	}

	// background of the arrow for indicator
	private void arrowSetBackground() {
		// Scales the arrow resource to indicatorArrowSize wide while keeping its aspect ratio. For
		// example a 100×200 source at size 72 becomes 72×144.
		Bitmap unscaledBitmap = BitmapFactory.decodeResource(res,
				R.drawable.white_arrow);
		float contentSizeRatio = (float) unscaledBitmap.getHeight()
				/ unscaledBitmap.getWidth();
		int contentWidth = indicatorArrowSize;
		int contentHeight = (int) (contentWidth * contentSizeRatio);
		Matrix matrix = new Matrix();
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap,
				contentWidth, contentHeight, true);
		scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, contentWidth,
				contentHeight, matrix, true);
		this.arrow.setImageBitmap(scaledBitmap);
	}

	// background of the view via preferences
	@SuppressWarnings("deprecation")
	private void parentSetBackground() {
		// Builds parent's background from one of three sources: the system wallpaper cropped to
		// where the bar sits, a picked image, or a plain colour with rounded corners. Each can
		// have a shadow strip at the right edge. drawableL stays null only when the picked image
		// cannot be decoded, and then the previous background is kept.
		LayerDrawable drawableL = null;

		if (backgroundWallpaper || !backgroundImage.equals("null")) {
			if (backgroundWallpaper) {
				BitmapDrawable wallpaper = (BitmapDrawable) WallpaperManager
						.getInstance(context).getDrawable();

				if (wallpaper != null && wallpaper.getBitmap() != null
						&& wallpaper.getIntrinsicWidth() > 0
						&& wallpaper.getIntrinsicHeight() > 0) {
					// top is the screen row where the bar starts, so the cropped wallpaper lines
					// up with what lies behind the bar. For example CENTER with a height of 1920,
					// a bar of 930 and a status bar of 60 gives (1920-930-60)/2+60 = 525.
					int top = 0;

					if (barGravity == Gravity.TOP) {
						top = statusBarHeight;
					} else if (barGravity == Gravity.CENTER) {
						top = (display.heightPixels - barHeight - statusBarHeight)
								/ 2 + statusBarHeight;
					} else if (barGravity == Gravity.BOTTOM) {
						top = display.heightPixels - barHeight;
					}

					Bitmap unscaledBitmap;
					// A wallpaper at least as large as the screen is used as it is and cut from
					// its top-left corner. A smaller one is stretched to exactly the screen size
					// first.
					if (wallpaper.getIntrinsicWidth() >= display.widthPixels
							&& wallpaper.getIntrinsicHeight() >= display.heightPixels) {
						unscaledBitmap = wallpaper.getBitmap();
					} else {
						// stretch the wallpaper to the screen size
						unscaledBitmap = Bitmap.createScaledBitmap(
								wallpaper.getBitmap(), display.widthPixels,
								display.heightPixels, true);
					}

					// The crop starts at x 0 and covers only the part of the panel left visible
					// after the barXOffset shift, capped at the screen width. For example 120 - 13
					// gives 107 px.
					if (childBarWidth - barXOffset < display.widthPixels) {
						unscaledBitmap = Bitmap.createBitmap(unscaledBitmap,
								0, top, childBarWidth - barXOffset, barHeight);
					} else {
						unscaledBitmap = Bitmap.createBitmap(unscaledBitmap,
								0, top, display.widthPixels, barHeight);
					}
					wallpaper = new BitmapDrawable(res, unscaledBitmap);
					// Alpha on the 0–255 scale, for example a transparency of 20 gives 204.
					wallpaper.setAlpha((int) (255f * adjustTransparency(backgroundTransparency)));
				}

				// The three stops go from the shadow colour at its alpha to fully transparent, so
				// the strip fades over its first half and is clear over the rest.
				GradientDrawable drawableS = new GradientDrawable(
						GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
								Color.argb(
										(int) (255f * adjustTransparency(backgroundShadowTransparency)),
										Color.red(backgroundShadowColor),
										Color.green(backgroundShadowColor),
										Color.blue(backgroundShadowColor)),
								Color.argb(0,
										Color.red(backgroundShadowColor),
										Color.green(backgroundShadowColor),
										Color.blue(backgroundShadowColor)),
								Color.argb(0,
										Color.red(backgroundShadowColor),
										Color.green(backgroundShadowColor),
										Color.blue(backgroundShadowColor)) });
				GradientDrawable drawableB = new GradientDrawable();
				drawableB.setColor(backgroundColor);
				// Layer 0, the shadow, keeps only the rightmost backgroundShadowWidth pixels, for
				// example 120–130 of a 130 px bar. Layer 1 starts at barXOffset and stops that
				// many pixels before the right edge.
				if (backgroundShadowWidth > 0
						&& backgroundShadowTransparency < 100) {
					if (wallpaper != null) {
						drawableL = new LayerDrawable(new Drawable[] {
								drawableS, wallpaper });
					} else {
						drawableL = new LayerDrawable(new Drawable[] {
								drawableS, drawableB });
						if (backgroundWallpaper) {
							// The toast appears only when the wallpaper was asked for but could
							// not be used, and the plain colour takes its place.
							Toast.makeText(context,
									res.getString(R.string.cantSetWallpaper),
									Toast.LENGTH_SHORT).show();
						}
					}
					drawableL.setLayerInset(0, barWidth
							- backgroundShadowWidth, 0, 0, 0);
					drawableL.setLayerInset(1, barXOffset, 0,
							backgroundShadowWidth, 0);
				} else {
					if (wallpaper != null) {
						drawableL = new LayerDrawable(new Drawable[] { wallpaper });
						drawableL.setLayerInset(0, barXOffset, 0, 0, 0);
					} else {
						drawableL = new LayerDrawable(new Drawable[] { drawableB });
						if (backgroundWallpaper) {
							Toast.makeText(context,
									res.getString(R.string.cantSetWallpaper),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {
				// When the URI cannot be opened the exception is only logged. With no decoded
				// bitmap, drawableL stays null and the old background remains.
				InputStream ims = null;
				try {
					ims = context.getContentResolver().openInputStream(
							Uri.parse(backgroundImage));
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				}
				Bitmap wallpaper = BitmapFactory.decodeStream(ims);
				try {
					if (ims != null) ims.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				if (wallpaper != null) {
					float ratio = (float) wallpaper.getWidth()
							/ wallpaper.getHeight();

					Bitmap scaledBitmap = null;
					// Scales to barHeight while keeping the aspect ratio, unless the result would
					// be narrower than the bar, in which case it is stretched to
					// barWidth×barHeight. For example a 1000×500 image with barHeight 930 becomes
					// 1860×930.
					if (barHeight * ratio >= barWidth) {
						scaledBitmap = Bitmap.createScaledBitmap(wallpaper,
								(int) (barHeight * ratio), barHeight, true);
					} else {
						scaledBitmap = Bitmap.createScaledBitmap(wallpaper,
								barWidth, barHeight, true);
					}

					// Drawing at 0,0 onto a childBarWidth×barHeight canvas keeps the image's left
					// part and drops the rest.
					wallpaper = Bitmap.createBitmap(childBarWidth, barHeight,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(wallpaper);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					canvas.drawBitmap(scaledBitmap, 0f, 0f, paint);

					BitmapDrawable imageDrawable = new BitmapDrawable(res, wallpaper);

					imageDrawable.setAlpha((int) (255f * adjustTransparency(backgroundTransparency)));

					GradientDrawable drawableS = new GradientDrawable(
							GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
									Color.argb(
											(int) (255f * adjustTransparency(backgroundShadowTransparency)),
											Color.red(backgroundShadowColor),
											Color.green(backgroundShadowColor),
											Color.blue(backgroundShadowColor)),
									Color.argb(0,
											Color.red(backgroundShadowColor),
											Color.green(backgroundShadowColor),
											Color.blue(backgroundShadowColor)),
									Color.argb(0,
											Color.red(backgroundShadowColor),
											Color.green(backgroundShadowColor),
											Color.blue(backgroundShadowColor)) });
					GradientDrawable drawableB = new GradientDrawable();
					drawableB.setColor(backgroundColor);

					if (backgroundShadowWidth > 0
							&& backgroundShadowTransparency < 100) {
						if (imageDrawable != null) {
							drawableL = new LayerDrawable(new Drawable[] {
									drawableS, imageDrawable });
						} else {
							drawableL = new LayerDrawable(new Drawable[] {
									drawableS, drawableB });
							Toast.makeText(context,
									res.getString(R.string.cantSetWallpaper),
									Toast.LENGTH_SHORT).show();
						}
						// Same layering as the wallpaper case, except that the image layer starts
						// at x 0 instead of barXOffset.
						drawableL.setLayerInset(0, barWidth
								- backgroundShadowWidth, 0, 0, 0);
						drawableL.setLayerInset(1, 0, 0, backgroundShadowWidth, 0);

						// Both branches put the grid back at x 0 inside its frame.
						child.setX(0);
					} else {
						if (imageDrawable != null) {
							drawableL = new LayerDrawable(new Drawable[] { imageDrawable });
						} else {
							drawableL = new LayerDrawable(new Drawable[] { drawableB });
							Toast.makeText(context,
									res.getString(R.string.cantSetWallpaper),
									Toast.LENGTH_SHORT).show();
						}
						child.setX(0);
					}
				}
			}
		} else {
			GradientDrawable drawableS = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
							Color.argb(
									(int) (255f * adjustTransparency(backgroundShadowTransparency)),
									Color.red(backgroundShadowColor),
									Color.green(backgroundShadowColor),
									Color.blue(backgroundShadowColor)),
							Color.argb(0,
									Color.red(backgroundShadowColor),
									Color.green(backgroundShadowColor),
									Color.blue(backgroundShadowColor)),
							Color.argb(0,
									Color.red(backgroundShadowColor),
									Color.green(backgroundShadowColor),
									Color.blue(backgroundShadowColor)) });
			GradientDrawable drawableB = new GradientDrawable();
			drawableB.setColor(backgroundColor);
			// Only this plain-colour branch rounds the corners; the wallpaper and image
			// backgrounds stay square.
			drawableB.setAlpha((int) (255f * adjustTransparency(backgroundTransparency)));
			if (backgroundShadowWidth > 0
					&& backgroundShadowTransparency < 100) {
				drawableB.setCornerRadius((float) backgroundCorners);

				drawableL = new LayerDrawable(new Drawable[] { drawableS,
						drawableB });
				// The shadow is inset top and bottom by the corner radius, so with 16 px corners
				// it runs from y 16 to 16 px above the bottom and does not stick out past the
				// rounded corners.
				drawableL.setLayerInset(0, barWidth - backgroundShadowWidth,
						backgroundCorners, 0, backgroundCorners);
				drawableL.setLayerInset(1, 0, 0, backgroundShadowWidth, 0);
			} else {
				drawableB.setCornerRadius((float) backgroundCorners);

				drawableL = new LayerDrawable(new Drawable[] { drawableB });
			}
		}

		if (drawableL != null) {
			// setBackgroundDrawable is the deprecated call, which is why the method suppresses
			// deprecation warnings.
			this.parent.setBackgroundDrawable(drawableL);
		}
	}

	// animation to hide menu
	private void hideBar() {
		// A new set is built on every close. Disabled effects use equal start and end values, so
		// the set always holds four animators and always lasts close ms. The slide goes from
		// OFFSET to OFFSET - barWidth.
		ObjectAnimator disappearP;
		if (closeTranslation) {
			disappearP = ObjectAnimator.ofFloat(parent, "x", new float[] {
					OFFSET + 0, -barWidth + OFFSET });
		} else {
			disappearP = ObjectAnimator.ofFloat(parent, "x", new float[] { OFFSET,
					OFFSET });
		}
		ObjectAnimator disappearA;
		if (closeAlpha) {
			disappearA = ObjectAnimator.ofFloat(parent, "alpha", new float[] {
					1, 0 });
		} else {
			disappearA = ObjectAnimator.ofFloat(parent, "alpha", new float[] {
					1, 1 });
		}
		ObjectAnimator disappearX;
		ObjectAnimator disappearY;
		if (closeScale) {
			disappearX = ObjectAnimator.ofFloat(parent, "scaleX", new float[] {
					1, 0 });
			disappearY = ObjectAnimator.ofFloat(parent, "scaleY", new float[] {
					1, 0 });
		} else {
			disappearX = ObjectAnimator.ofFloat(parent, "scaleX", new float[] {
					1, 1 });
			disappearY = ObjectAnimator.ofFloat(parent, "scaleY", new float[] {
					1, 1 });
		}
		disappear = new AnimatorSet();
		disappear.playTogether(disappearP, disappearA, disappearX, disappearY);
		disappear.setDuration(close);
		// The arrow cannot be clicked while the set runs. On end or cancel, root is moved to the
		// tab params: outside the tutorial by removing and adding the window again, during the
		// tutorial by updating it in place. The tab alpha is restored and OPENED false is saved.
		disappear.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				arrow.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				tab.setAlpha(countedIndicatorTabTransparency);
				if (TUTORIAL_MODE) {
					wm.updateViewLayout(root, indicatorTab);
				} else {
					wm.removeView(root);
					wm.addView(root, indicatorTab);
				}
				arrow.setClickable(true);
				OPENED = false;
				preferences.putBoolean("leftOpened",
						OPENED);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				tab.setAlpha(countedIndicatorTabTransparency);
				if (TUTORIAL_MODE) {
					wm.updateViewLayout(root, indicatorTab);
				} else {
					wm.removeView(root);
					wm.addView(root, indicatorTab);
				}
				arrow.setClickable(true);
				OPENED = false;
				preferences.putBoolean("leftOpened",
						OPENED);
			}
		});
		disappear.start();

		// vibrator
		if (whenCloseBar) {
			// Vibrates on close only when whenCloseBar is set.
			vibrator.vibrate(vibration);
		}
	}

	// close
	private void hideArrowIndicator() {
		// Moves the arrow to the screen edge, where the closed bar sits.
		indicatorArrow.x = 0;
		wm.updateViewLayout(rootArrow, indicatorArrow);
	}

	// show
	private void showArrowIndicator() {
		// Places the arrow just right of the visible panel, plus an eighth of the shadow when one
		// is drawn. For example 120 + 10/8 - 13 = 108 in integer pixels.
		if (backgroundShadowWidth > 0 && backgroundShadowTransparency < 100) {
			indicatorArrow.x = childBarWidth + backgroundShadowWidth / 8
					- barXOffset;
		} else {
			indicatorArrow.x = childBarWidth - barXOffset;
		}
		wm.updateViewLayout(rootArrow, indicatorArrow);
	}

	/**
	 * Used by outside callers. It has the same guards as autohide, so nothing happens before the
	 * windows exist. Even with startIntent true, the other bar is asked to hide only when
	 * hideSecondBar is set, because startHideIntent is passed false.
	 */
	public void hideFromOutside(boolean startIntent) {
		if (OPENED && !BARS_HIDDEN && !firstInit
				&& child.getAdapter().getCount() > 0) {
			hideBar();
			hideArrowIndicator();
			if (startIntent) {
				startHideIntent(false);
			}
		}
	}

	/**
	 * Sends the "hideBar" command for "right" to BarsService. anyway skips the hideSecondBar
	 * check.
	 */
	private void startHideIntent(boolean anyway) {
		if (hideSecondBar || anyway) {
			Intent i = new Intent(context, BarsService.class);
			i.putExtra("info", "right");
			i.putExtra("command", "hideBar");
			context.startService(i);
		}
	}

	/**
	 * Removes and adds both indicator windows again while the bar is closed, and only when those
	 * windows are attached.
	 */
	public void reAddIndicatorFromOutside() {
		if (!OPENED && !BARS_HIDDEN && !firstInit
				&& child.getAdapter().getCount() > 0) {

			wm.removeView(root);
			wm.addView(root, indicatorTab);
			wm.removeView(rootArrow);
			wm.addView(rootArrow, indicatorArrow);
		}
	}

	// return indicator after an animation
	private void startReAddIndicatorIntent() {
		// Asks BarsService to re-add the right bar's indicator, right after root has been re-added
		// here.
		Intent i = new Intent(context, BarsService.class);
		i.putExtra("info", "right");
		i.putExtra("command", "reAddIndicator");
		context.startService(i);
	}

	/**
	 * The tab is hidden before root grows to the full window. search must run before checkApps,
	 * which compares the stored entries against the fresh searches list.
	 */
	private void showBar() {
		tab.setAlpha(0f);

		OPENED = true;
		search();
		((AppsAdapter) child.getAdapter()).checkApps();
		preferences.putBoolean("leftOpened", OPENED);
		preferences.putLong("leftActionTime", System.currentTimeMillis());

		if (TUTORIAL_MODE) {
			wm.updateViewLayout(root, window);
		} else {
			wm.removeView(root);
			wm.addView(root, window);
		}
		startReAddIndicatorIntent();
		showBarCore();
	}

	/**
	 * parent's resting x, set by the window sizing in initialize: 0 without hideOnClick,
	 * -barXOffset with it.
	 */
	private int OFFSET;

	// animation to show menu
	private void showBarCore() {
		// Mirror of hideBar. It slides from OFFSET - barWidth to OFFSET, fades from 0 and scales
		// from 0 when those effects are on, and again always holds four animators.
		ObjectAnimator appearP;
		if (openTranslation) {
			appearP = ObjectAnimator.ofFloat(parent, "x", new float[] {
					-barWidth + OFFSET, OFFSET + 0 });
		} else {
			appearP = ObjectAnimator.ofFloat(parent, "x", new float[] { OFFSET, OFFSET });
		}
		ObjectAnimator appearA;
		if (openAlpha) {
			appearA = ObjectAnimator.ofFloat(parent, "alpha", new float[] { 0,
					1 });
		} else {
			appearA = ObjectAnimator.ofFloat(parent, "alpha", new float[] { 1,
					1 });
		}
		ObjectAnimator appearX;
		ObjectAnimator appearY;
		if (openScale) {
			appearX = ObjectAnimator.ofFloat(parent, "scaleX", new float[] { 0,
					1 });
			appearY = ObjectAnimator.ofFloat(parent, "scaleY", new float[] { 0,
					1 });
		} else {
			appearX = ObjectAnimator.ofFloat(parent, "scaleX", new float[] { 1,
					1 });
			appearY = ObjectAnimator.ofFloat(parent, "scaleY", new float[] { 1,
					1 });
		}
		appear = new AnimatorSet();
		appear.playTogether(appearP, appearA, appearX, appearY);
		appear.setDuration(open);
		// Starts barAnimOffset (50 ms) after the window swap made in showBar.
		appear.setStartDelay(barAnimOffset);
		appear.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				arrow.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				arrow.setClickable(true);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				arrow.setClickable(true);
			}
		});
		appear.start();

		// vibrator
		if (whenOpenBar) {
			vibrator.vibrate(vibration);
		}
	}

	/**
	 * Loads every launcher activity into searches, which checkApps then reads.
	 */
	private void search() {
		Intent search = new Intent(Intent.ACTION_MAIN, null);
		search.addCategory(Intent.CATEGORY_LAUNCHER);
		searches = (ArrayList<ResolveInfo>) pm.queryIntentActivities(search,
				PackageManager.GET_ACTIVITIES);
	}

	private int barAnimOffset = 50;

	/**
	 * 500 ms. It is the press length that turns a tab gesture into a drag, and the longest press
	 * that still counts as a tap on an icon.
	 */
	private final int LONG_CLICK = 500;
	/**
	 * startX and endX hold -1 while no swipe is being measured on the tab.
	 */
	private float startX = -1;
	private long startTimeI, endTimeI;
	/**
	 * The tab's alpha from 0 to 1, computed from indicatorTabTransparency.
	 */
	private float countedIndicatorTabTransparency;
	private int longClick = LONG_CLICK, initialY, initialYI;
	private float initialTouchY, initialTouchYI;
	private float endX = -1;

	/**
	 * Caches an item's icon and label views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView icon;
		TextView text;
	}

	/**
	 * Holds the left bar's entries read from the database. A position in listApps is also what
	 * deleteApp receives. Icon size and style are fixed when the adapter is built, so initialize
	 * replaces the whole adapter when they change.
	 */
	class AppsAdapter extends BaseAdapter {
		private ArrayList<App> listApps = new ArrayList<App>();
		private IconPackManager ipm;
		private SQLiteBase sql;
		private HashMap<String, IconPackManager.IconPack> iconpacks;

		/**
		 * Refreshes go through this handler's queue, so notifyDataSetChanged runs after the
		 * current touch or callback has returned.
		 */
		private Handler updateAdapter = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				notifyDataSetChanged();
			}
		};

		/**
		 * Looks for the first entry whose target is gone and then reloads the list from the
		 * database. An app matches a launcher activity when its name contains both the class and
		 * package and is exactly one character longer than both together. For example package
		 * "p.q" (3) with class "p.q.Main" (8) needs a length of 12. Shortcuts only need to contain
		 * a shortcut-creating activity's name. Tools and actions are not checked.
		 */
		public void checkApps() {
			Intent in = new Intent("android.intent.action.CREATE_SHORTCUT");
			List<ResolveInfo> allShortcuts = pm.queryIntentActivities(in, 0);

			boolean reload = false;
			for (App app : listApps) {
				if (app.getCategory().equals("app")) {
					for (ResolveInfo ri : searches) {
						if (app.getIndependentName().contains(
								ri.activityInfo.name)
								&& app.getIndependentName().contains(
										ri.activityInfo.packageName)
								&& ri.activityInfo.name.length()
										+ ri.activityInfo.packageName.length()
										+ 1 == app.getIndependentName()
										.length()) {
							reload = false;
							break;
						} else {
							reload = true;
						}
					}
				} else if (app.getCategory().equals("shortcut")) {
					for (ResolveInfo ri : allShortcuts) {
						if (app.getIndependentName().contains(
								ri.activityInfo.name)) {
							reload = false;
							break;
						} else {
							reload = true;
						}
					}
				}
				if (reload) {
					break;
				}
			}

			if (reload) {
				listApps = sql.getAllApps("left");
				updateAdapter.sendEmptyMessage(0);
			}
		}

		/**
		 * iconSize is read here once, which is why initialize builds a new adapter for icon size
		 * changes.
		 */
		public AppsAdapter(Context context) {
			// DB
			sql = new SQLiteBase(context);
			listApps = sql.getAllApps("left");

			// icon packs
			ipm = new IconPackManager();
			ipm.setContext(context);
			ipm.setIconSize(iconSize);
			iconpacks = ipm.getAvailableIconPacks(true);
		}

		@Override
		public int getCount() {
			return listApps.size();
		}

		@Override
		public App getItem(int position) {
			return listApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final App app = getItem(position);
			final int pos = position;

			ViewHolder holder;
			if (convertView == null) {
				// The layout and all text and icon styling are applied only when a view is
				// inflated. Recycled views keep them.
				if (!signaturesNextToTheIcons) {
					convertView = inflater.inflate(R.layout.app_item, null);
				} else {
					convertView = inflater.inflate(
							R.layout.app_item_horizontal, null);
				}
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.icon.setLayoutParams(setSizeAndPadding());
				holder.icon.setPadding(iconPadding, iconPadding,
						iconPadding, iconPadding);
				holder.icon.setAlpha(adjustTransparency(iconTransparency));
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.text.setTypeface(Typeface.create(adjustTypeface(),
						adjustStyle()));
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.text.setPadding(textPadding, textPadding,
						textPadding, textPadding);
				holder.text.setAlpha(adjustTransparency(textTransparency));
				holder.text.setTextColor(textColor);
				holder.text.setShadowLayer(textShadowRadius, 0f, 0f,
						textShadowColor);
				if (textStyleInLine) {
					holder.text.setLines(1);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Tools and actions (a category starting with "t", or with "ac", which tells "action"
			// apart from "app") are recoloured through setColorFilter(int), which uses SRC_ATOP
			// and fills the whole shape. Other icons are multiplied by the colour, which keeps
			// their shading.
			if (iconColor != -1) {
				char[] chars = app.getCategory().toCharArray();
				if (chars[0] == 't' || (chars[0] == 'a' && chars[1] == 'c')) {
					holder.icon.setColorFilter(iconColor);
				} else {
					holder.icon.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY));
				}
			} else {
				// Without a global colour, only tool and action icons found in Icons.ToolsActions
				// get their own colour. Other icons are multiplied by white, which leaves their
				// colours as they are.
				char[] chars = app.getCategory().toCharArray();
				boolean tool = chars[0] == 't';
				boolean action = chars[0] == 'a' && chars[1] == 'c';
				if (tool || action) {
					for (int i = 0; i < Icons.ToolsActions.length; i++) {
						if (app.getIcon().equals(Icons.ToolsActions[i])) {
							if (tool) {
								holder.icon.setColorFilter(toolIconColor);
							} else if (action) {
								holder.icon.setColorFilter(actionIconColor);
							}
							break;
						}
					}
				} else {
					holder.icon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
				}
			}
			holder.text.setText(app.getName());
			// Starts an asynchronous decode for this position; the view shows the placeholder
			// until it finishes.
			loadBitmap(position, holder.icon);

			final View row = convertView;
			// A release within LONG_CLICK of the press counts as a tap and launches the item.
			// Every event is consumed, and moves are ignored here.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				float startX;
				float startY;
				long startTime;
				long endTime;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							startX = event.getX();
							startY = event.getY();
							startTime = System.currentTimeMillis();
							break;
						}
						case MotionEvent.ACTION_MOVE: {
							break;
						}
						case MotionEvent.ACTION_UP: {
							endTime = System.currentTimeMillis();
							// if the touch was a click, not a drag
							if ((endTime - startTime) <= LONG_CLICK) {
								setItem(app, row, pos);
							}

							break;
						}
						default:
							break;
					}
					return true;
				}
			});
			// The text animation plays every time getView returns a row, including when rows
			// scroll back into view. translation1 slides in from the left by textViewWidth,
			// translation2 from above, translation3 from below, the rotations start at 270° or
			// 90°, scale1 grows from the top-left, and scale2 grows from the text box centre.
			if (holder.text.getTextSize() > 0) {
				if (textAnimation.equals("alpha")) {
					Animation alphaText = new AlphaAnimation(0.0f, 1.0f);
					alphaText.setDuration(text);
					holder.text.startAnimation(alphaText);
				} else if (textAnimation.equals("translation1")) {
					Animation animTrans = new TranslateAnimation(
							-textViewWidth, 0, 0, 0);
					animTrans.setDuration(text);
					holder.text.startAnimation(animTrans);
				} else if (textAnimation.equals("translation2")) {
					Animation animTrans = new TranslateAnimation(0, 0,
							-textViewHeight, 0);
					animTrans.setDuration(text);
					holder.text.startAnimation(animTrans);
				} else if (textAnimation.equals("translation3")) {
					Animation animTrans = new TranslateAnimation(0, 0,
							textViewHeight, 0);
					animTrans.setDuration(text);
					holder.text.startAnimation(animTrans);
				} else if (textAnimation.equals("rotation1")) {
					Animation animRot = new RotateAnimation(270f, 360f);
					animRot.setDuration(text);
					holder.text.startAnimation(animRot);
				} else if (textAnimation.equals("rotation2")) {
					Animation animRot = new RotateAnimation(90f, 0f);
					animRot.setDuration(text);
					holder.text.startAnimation(animRot);
				} else if (textAnimation.equals("scale1")) {
					Animation animScale = new ScaleAnimation(0f,
							1f, 0f, 1f, 0f, 0f);
					animScale.setDuration(text);
					holder.text.startAnimation(animScale);
				} else if (textAnimation.equals("scale2")) {
					Animation animScale = new ScaleAnimation(0f,
							1f, 0f, 1f, textViewWidth / 2, textViewHeight / 2);
					animScale.setDuration(text);
					holder.text.startAnimation(animScale);
				}
			}

			return convertView;
		}

		/**
		 * The placeholder AsyncDrawable keeps a weak link to its task, which marks the ImageView
		 * as loading and lets a later call find and cancel that task.
		 */
		private void loadBitmap(int position, ImageView imageView) {
			if (cancelPotentialWork(position, imageView)) {
				final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				final AsyncDrawable asyncDrawable =
						new AsyncDrawable(res, null, task);
				imageView.setImageDrawable(asyncDrawable);
				task.execute(position);
			}
		}

		class AsyncDrawable extends BitmapDrawable {
			private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

			public AsyncDrawable(Resources res, Bitmap bitmap,
					BitmapWorkerTask bitmapWorkerTask) {
				super(res, bitmap);
				bitmapWorkerTaskReference =
						new WeakReference<>(bitmapWorkerTask);
			}

			public BitmapWorkerTask getBitmapWorkerTask() {
				return bitmapWorkerTaskReference.get();
			}
		}

		/**
		 * Returns false when this view is already loading the same position. It cancels a task for
		 * a different position, as happens with a recycled row. data is only set once
		 * doInBackground starts, so a task that has not started yet still reads -1 and gets
		 * cancelled and replaced.
		 */
		private boolean cancelPotentialWork(int data, ImageView imageView) {
			final BitmapWorkerTask bitmapWorkerTask =
					getBitmapWorkerTask(imageView);

			if (bitmapWorkerTask != null) {
				final int bitmapData = bitmapWorkerTask.data;
				if (bitmapData != data) {
					// Cancel previous task
					bitmapWorkerTask.cancel(true);
				} else {
					// The same work is already in progress
					return false;
				}
			}
			// No task associated with the ImageView, or an existing task was
			// cancelled
			return true;
		}

		// task which currently loads the icon of the ImageView, if any
		private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
			// A view whose drawable is not a placeholder has no task, and null is returned.
			if (imageView != null) {
				final Drawable drawable = imageView.getDrawable();
				if (drawable instanceof AsyncDrawable) {
					final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
					return asyncDrawable.getBitmapWorkerTask();
				}
			}
			return null;
		}

		class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
			private final WeakReference<ImageView> imageViewReference;
			private int data = -1;

			public BitmapWorkerTask(ImageView imageView) {
				// Use a WeakReference to ensure the ImageView can be garbage
				// collected
				imageViewReference = new WeakReference<>(imageView);
			}

			// Decode image in background.
			@Override
			protected Bitmap doInBackground(Integer... params) {
				// The index is checked against the current size because setItem can remove entries
				// while a decode is pending. An index out of range returns null, and nothing is
				// set.
				data = params[0];
				return data < listApps.size() ? adjustIcon(listApps
						.get(data)) : null;
			}

			// Once complete, see if ImageView is still around and set bitmap.
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (isCancelled()) {
					bitmap = null;
				}

				// The bitmap is set only when the view still points to this task. A recycled view
				// therefore never shows the icon of its previous position. A collected view gives
				// null, which never equals this task.
				if (imageViewReference != null && bitmap != null) {
					final ImageView imageView = imageViewReference.get();
					final BitmapWorkerTask bitmapWorkerTask =
							getBitmapWorkerTask(imageView);
					if (this == bitmapWorkerTask) {
						imageView.setImageBitmap(bitmap);
						// Uses the same animation names as the text, with iconSize as the distance
						// and pivot.
						if (iconAnimation.equals("alpha")) {
							Animation alpha = new AlphaAnimation(0.0f, 1.0f);
							alpha.setDuration(icon);
							imageView.startAnimation(alpha);
						} else if (iconAnimation.equals("translation1")) {
							Animation animTrans = new TranslateAnimation(
									-iconSize, 0, 0, 0);
							animTrans.setDuration(icon);
							imageView.startAnimation(animTrans);
						} else if (iconAnimation.equals("translation2")) {
							Animation animTrans = new TranslateAnimation(0,
									0, -iconSize, 0);
							animTrans.setDuration(icon);
							imageView.startAnimation(animTrans);
						} else if (iconAnimation.equals("translation3")) {
							Animation animTrans = new TranslateAnimation(0,
									0, iconSize, 0);
							animTrans.setDuration(icon);
							imageView.startAnimation(animTrans);
						} else if (iconAnimation.equals("rotation1")) {
							Animation animRot = new RotateAnimation(270f,
									360f);
							animRot.setDuration(icon);
							imageView.startAnimation(animRot);
						} else if (iconAnimation.equals("rotation2")) {
							Animation animRot = new RotateAnimation(90f,
									0f);
							animRot.setDuration(icon);
							imageView.startAnimation(animRot);
						} else if (iconAnimation.equals("scale1")) {
							Animation animScale = new ScaleAnimation(0f,
									1f, 0f, 1f, 0f, 0f);
							animScale.setDuration(icon);
							imageView.startAnimation(animScale);
						} else if (iconAnimation.equals("scale2")) {
							Animation animScale = new ScaleAnimation(0f,
									1f, 0f, 1f, iconSize / 2, iconSize / 2);
							animScale.setDuration(icon);
							imageView.startAnimation(animScale);
						}
					}
				}
			}
		}

		// decodes the icon of an app, shortcut, tool or action
		private Bitmap adjustIcon(App app) {
			// Tries the sources in this order: a launcher activity named by the icon string; then,
			// when the first character is a digit, a resource in another package (0) or Base64
			// data after two characters (any other digit); then Base64 data after the
			// four-character marker; and finally a drawable of this app by name. When nothing
			// decodes it returns a 1×1 empty bitmap, and a chosen icon pack may replace the
			// result.
			String icon = app.getIcon();
			Bitmap bitmap = null;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			int id;
			Drawable mDrawable;

			// if icon belongs to a launcher activity
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setClassName(
					IndependentNameHelper.loadPackage(app.getIcon()),
					IndependentNameHelper.loadName(app.getIcon()));
			// A non-null result means that activity is installed; its icon is drawn into an
			// iconSize square.
			ResolveInfo resolveInfo = pm.resolveActivity(i, 0);

			if (resolveInfo != null) {
				Drawable drawable = resolveInfo.loadIcon(pm);
				bitmap = Bitmap.createBitmap(iconSize, iconSize,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			} else {
				boolean parsed = false;
				int parsedInt = 0;
				try {
					// Parsing only the first character, so "0" and "7" count as digits and a
					// letter falls through to the marker test.
					parsedInt = Integer.valueOf(String.valueOf(icon.charAt(0)));
					parsed = true;
				} catch (NumberFormatException nfe) {
				}
				boolean isImage = false;
				if (icon.charAt(0) == ':' && icon.charAt(1) == ';'
						&& icon.charAt(2) == '?' && icon.charAt(3) == ':') {
					isImage = true;
				}

				// if shortcut
				if (parsed) {
					if (parsedInt == 0) {
						String pack = "";
						String name = "";
						boolean packageNameRead = false;
						// From the third character, everything before the first space is the
						// package and everything after it is the resource name, with any further
						// spaces dropped. For example "0|p.q icon" gives the package "p.q" and the
						// name "icon".
						for (int charIndex = 2; charIndex < icon.length(); charIndex++) {
							if (icon.charAt(charIndex) == ' ') {
								packageNameRead = true;
							} else if (!packageNameRead) {
								pack += String.valueOf(icon.charAt(charIndex));
							} else {
								name += String.valueOf(icon.charAt(charIndex));
							}
						}

						Resources resources;
						try {
							resources = context.getApplicationContext()
									.getPackageManager()
									.getResourcesForApplication(pack);
							id = resources.getIdentifier(name,
									"drawable", pack);
							mDrawable = resources.getDrawable(id);
							bitmap = Bitmap.createBitmap(iconSize,
									iconSize, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bitmap);
							mDrawable.setBounds(0, 0,
									canvas.getWidth(), canvas.getHeight());
							mDrawable.draw(canvas);
						} catch (PackageManager.NameNotFoundException ex) {
							ex.printStackTrace();
						}
					} else {
						// A failed Base64 decode leaves the one-byte array, which does not decode
						// to an image, so the placeholder is used.
						icon = icon.substring(2, icon.length());
						byte[] decodedString = new byte[1];
						try {
							decodedString = Base64.decode(icon,
									Base64.DEFAULT);
						} catch (Exception ex) {
						}

						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(decodedString, 0,
								decodedString.length, opts);
						// The first pass reads only the bounds. The sample size is the width
						// divided by iconSize, rounded down and at least 1, for example 512 / 96 =
						// 5, and the second pass decodes with it.
						int scale = opts.outWidth / iconSize;
						if (scale > 0) {
							opts.inSampleSize = scale;
						} else {
							opts.inSampleSize = 1;
						}
						opts.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeByteArray(decodedString,
								0, decodedString.length, opts);
					}
					// if encoded image
				} else if (isImage) {
					icon = icon.substring(4, icon.length());
					byte[] decodedString = new byte[1];
					try {
						decodedString = Base64.decode(icon,
								Base64.DEFAULT);
					} catch (Exception ex) {
					}

					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(decodedString, 0,
							decodedString.length, opts);
					int scale = opts.outWidth
							/ iconSize;
					if (scale > 0) {
						opts.inSampleSize = scale;
					} else {
						opts.inSampleSize = 1;
					}
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
							decodedString.length, opts);
				} else {
					// drawable of this app
					opts.inJustDecodeBounds = true;
					// Looks up a drawable by name in this app's own package.
					BitmapFactory.decodeResource(res, res.getIdentifier(icon,
							"drawable", "infamous.apps.appsbar"), opts);
					int scale = opts.outWidth
							/ iconSize;
					if (scale > 0) {
						opts.inSampleSize = scale;
					} else {
						opts.inSampleSize = 1;
					}
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeResource(res, res.getIdentifier(
							icon, "drawable", "infamous.apps.appsbar"),
							opts);
				}
			}

			if (bitmap == null) { // nothing could be decoded
				// The entry whose key equals the chosen pack name receives the package part of the
				// icon string and the decoded bitmap, and its return value replaces the bitmap.
				bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			} else if (!iconPack.equals("null") && bitmap != null) {
				// if iconPacks selected and enabled
				for (Map.Entry<String, IconPackManager.IconPack> entry : iconpacks.entrySet()) {
					if (iconPack.equals(entry.getKey())) {
						bitmap = entry.getValue().getIconForPackage(
								IndependentNameHelper.loadPackage(icon), bitmap);
					}
				}
			}

			return bitmap;
		}

		private Typeface adjustTypeface() {
			// Any name other than the three listed falls back to sans serif.
			return textTypeface.equals("Sans") ? Typeface.SANS_SERIF
					: textTypeface.equals("Serif") ? Typeface.SERIF
							: textTypeface.equals("MonoS") ? Typeface.MONOSPACE
									: Typeface.SANS_SERIF;
		}

		private int adjustStyle() {
			// Combines the style bits, so bold and italic together give BOLD | ITALIC.
			int style = 0;

			if (textStyleBold) {
				style = style | Typeface.BOLD;
			}
			if (textStyleItalic) {
				style = style | Typeface.ITALIC;
			}

			return style;
		}

		private LinearLayout.LayoutParams setSizeAndPadding() {
			// A square of iconSize plus padding on both sides, for example 48 + 2*4 = 56.
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					iconSize + iconPadding * 2, iconSize + iconPadding
							* 2);
			imageParams.gravity = Gravity.CENTER;
			return imageParams;
		}

		/**
		 * A looser check than checkApps: it queries launcher activities again and needs only that
		 * both the class and package names appear in the entry's name.
		 */
		private boolean isActivityExists(App app) {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ArrayList<ResolveInfo> searches = (ArrayList<ResolveInfo>) pm.queryIntentActivities(intent,
					PackageManager.GET_ACTIVITIES);
			for (ResolveInfo ri : searches) {
				if (app.getIndependentName().contains(ri.activityInfo.name)
						&& app.getIndependentName().contains(
								ri.activityInfo.packageName)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Builds an intent for the entry's category and starts it. When no intent could be built,
		 * or starting it is refused or finds no activity, the entry at this position is deleted
		 * from the database and from the list. An action goes to ActionsManager as a service and
		 * is never deleted here.
		 */
		private void setItem(final App app, final View icon,
				final int position) {
			Intent activity = null;
			if (app.getCategory().equals("app")) {
				if (isActivityExists(app)) {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					i.setClassName(
							IndependentNameHelper.loadPackage(app
									.getIndependentName()),
							IndependentNameHelper.loadName(app
									.getIndependentName()));
					// start in a new task
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					activity = i;
				}
			} else if (app.getCategory().equals("shortcut")) {
				// The shortcut's URI is every non-space character after the first space in the
				// entry's name.
				String uri = "";
				boolean canRead = false;
				for (int i = 0; i < app.getIndependentName().length(); i++) {
					if (app.getIndependentName().charAt(i) == ' ') {
						canRead = true;
					} else {
						if (canRead) {
							uri += app.getIndependentName().charAt(i);
						}
					}
				}
				try {
					Intent shortcut = Intent.parseUri(uri, 0);
					shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					activity = shortcut;
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			} else if (app.getCategory().equals("tool")) {
				Intent tool = ToolsManager
						.getAction(context, app.getIndependentName());
				if (tool != null) {
					activity = tool;
				}
			} else if (app.getCategory().equals("action")) {
				Intent action = new Intent(context, ActionsManager.class);
				action.putExtra("infamous.apps.appsbar.action",
						app.getIndependentName());
				context.startService(action);
			}

			if (!app.getCategory().equals("action")) {
				try {
					// A null activity means the app is no longer found, the URI did not parse or
					// ToolsManager returned nothing.
					if (activity != null) {
						context.startActivity(activity);
					} else {
						SQLiteBase b = new SQLiteBase(context);
						b.deleteApp(position, "left");
						listApps.remove(position);
						updateAdapter.sendEmptyMessage(0);
					}
				} catch (SecurityException se) {
					// A refused launch shows a toast first and then deletes the entry the same
					// way.
					Toast.makeText(context,
							res.getString(R.string.shortcutIsntSupported),
							Toast.LENGTH_SHORT).show();

					SQLiteBase b = new SQLiteBase(context);
					b.deleteApp(position, "left");
					listApps.remove(position);
					updateAdapter.sendEmptyMessage(0);
				} catch (ActivityNotFoundException anfe) {
					SQLiteBase b = new SQLiteBase(context);
					b.deleteApp(position, "left");
					listApps.remove(position);
					updateAdapter.sendEmptyMessage(0);
				}
			}

			// Each effect goes to half (or 45° for rotation) and back. The outer setDuration gives
			// every inner animator click ms, so each effect lasts two click periods.
			ObjectAnimator alphaHide = ObjectAnimator.ofFloat(icon, "alpha",
					new float[] { 1, 0.5f });
			ObjectAnimator alphaShow = ObjectAnimator.ofFloat(icon, "alpha",
					new float[] { 0.5f, 1 });
			AnimatorSet alpha = new AnimatorSet();
			alpha.playSequentially(alphaHide, alphaShow);
			alpha.setDuration(click);
			ObjectAnimator scaleXHide = ObjectAnimator.ofFloat(icon, "scaleX",
					new float[] { 1, 0.5f });
			ObjectAnimator scaleXShow = ObjectAnimator.ofFloat(icon, "scaleX",
					new float[] { 0.5f, 1 });
			ObjectAnimator scaleYHide = ObjectAnimator.ofFloat(icon, "scaleY",
					new float[] { 1, 0.5f });
			ObjectAnimator scaleYShow = ObjectAnimator.ofFloat(icon, "scaleY",
					new float[] { 0.5f, 1 });
			AnimatorSet scale = new AnimatorSet();
			scale.play(scaleXHide).with(scaleYHide).before(scaleXShow)
					.before(scaleYShow);
			scale.setDuration(click);
			ObjectAnimator rotationHide = ObjectAnimator.ofFloat(icon,
					"rotation", new float[] { 0f, 45f });
			ObjectAnimator rotationShow = ObjectAnimator.ofFloat(icon,
					"rotation", new float[] { 45f, 0f });
			AnimatorSet rotation = new AnimatorSet();
			rotation.playSequentially(rotationHide, rotationShow);
			rotation.setDuration(click);
			ArrayList<Animator> animsClick = new ArrayList<Animator>();
			AnimatorSet animationClick = new AnimatorSet();
			if (clickAlpha) {
				animsClick.add(alpha);
			}
			if (clickScale) {
				animsClick.add(scale);
			}
			if (clickRotation) {
				animsClick.add(rotation);
			}
			// A 1 ms hold of x at its current value that is always added, so the set is never
			// empty even with every effect off, and its end listener can run hideAfterClicked.
			ObjectAnimator stopMove = ObjectAnimator.ofFloat(icon, "x",
					new float[] { icon.getX(), icon.getX() });
			stopMove.setDuration(1);
			animsClick.add(stopMove);
			animationClick.playTogether(animsClick);
			animationClick.setDuration(click);
			animationClick.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					hideAfterClicked();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					hideAfterClicked();
				}
			});
			animationClick.start();

			// vibrator
			if (whenClickIcon) {
				// Vibrates on a tap only when whenClickIcon is set.
				vibrator.vibrate(vibration);
			}
		}

		/**
		 * Returns the adapter's own list, not a copy.
		 */
		public ArrayList<App> getListOfApps() {
			return listApps;
		}
	}

	/**
	 * Shows a four-step tutorial in a full-screen dimmed overlay. Each press of the button
	 * advances step: 2 opens the bar and sets TUTORIAL_MODE, 3 shows a tap hint, 4 closes the bar
	 * with a hold-and-drag hint, and 5 removes the overlay and clears TUTORIAL_MODE. While
	 * TUTORIAL_MODE is set, open and close update root in place and background presses do not
	 * close the bar.
	 */
	private void showInfo() {
		step = 1;

		preferences.putBoolean("tutorialStarted", true);

		// A local WindowManager for the overlay, fetched again and hiding the field of the same
		// name.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		final RelativeLayout v = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.info, null);
		// Presses anywhere on the overlay except the button are consumed and go no further.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		v.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		final WindowManager.LayoutParams p = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, 0, 0,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				PixelFormat.TRANSLUCENT);
		p.dimAmount = 0.4f;
		final DisplayMetrics d = context.getResources().getDisplayMetrics();
		final ImageView image = (ImageView) v.findViewById(R.id.info_image);
		final TextView text = (TextView) v.findViewById(R.id.info_text);
		final Button button = (Button) v.findViewById(R.id.info_button);

		final int iconWidth = iconSize + iconPadding * 2;
		final int imageWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 90, d);
		final int imageHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 180, d);
		// Positions are screen fractions. For example 1920×1080 gives a start y of 288, a swipe
		// end x of 270 and a move of 480.
		final int translateFrom = (int) (d.heightPixels * 0.15f);
		final int translateTo = d.widthPixels / 4;
		final int move = (int) (d.heightPixels * 0.25f);

		// The swipe hint repeats from the start without end until step 2 cancels it.
		final AnimatorSet translation = new AnimatorSet();
		ObjectAnimator translationS = ObjectAnimator.ofFloat(image, "x",
				new float[] { 0, translateTo });
		translationS.setRepeatCount(ValueAnimator.INFINITE);
		translationS.setRepeatMode(ValueAnimator.RESTART);
		translation.play(translationS);
		translation.setDuration(1500);

		image.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth,
				imageHeight));
		image.setImageDrawable(res.getDrawable(R.drawable.info1));
		text.setText(res.getString(R.string.info_1));
		image.setX(0);
		image.setY(translateFrom);

		translation.start();

		final AnimatorSet hold = new AnimatorSet();
		ObjectAnimator scaleHX = ObjectAnimator.ofFloat(image, "scaleX",
				new float[] { 1, 0.5f });
		ObjectAnimator scaleHY = ObjectAnimator.ofFloat(image, "scaleY",
				new float[] { 1, 0.5f });
		scaleHX.setRepeatCount(ValueAnimator.INFINITE);
		scaleHX.setRepeatMode(ValueAnimator.RESTART);
		scaleHY.setRepeatCount(ValueAnimator.INFINITE);
		scaleHY.setRepeatMode(ValueAnimator.RESTART);
		hold.playTogether(scaleHX, scaleHY);
		hold.setDuration(2000);

		final AnimatorSet touch = new AnimatorSet();
		ObjectAnimator scaleHX2 = ObjectAnimator.ofFloat(image, "scaleX",
				new float[] { 1, 0.5f });
		ObjectAnimator scaleHY2 = ObjectAnimator.ofFloat(image, "scaleY",
				new float[] { 1, 0.5f });
		scaleHX2.setRepeatCount(ValueAnimator.INFINITE);
		scaleHX2.setRepeatMode(ValueAnimator.RESTART);
		scaleHY2.setRepeatCount(ValueAnimator.INFINITE);
		scaleHY2.setRepeatMode(ValueAnimator.RESTART);
		touch.playTogether(scaleHX2, scaleHY2);
		touch.setDuration(1500);

		final AnimatorSet holdAndMove = new AnimatorSet();
		final AnimatorSet holdam = new AnimatorSet();
		ObjectAnimator scaleHX3 = ObjectAnimator.ofFloat(image, "scaleX",
				new float[] { 1, 0.5f });
		ObjectAnimator scaleHY3 = ObjectAnimator.ofFloat(image, "scaleY",
				new float[] { 1, 0.5f });
		ObjectAnimator animY = ObjectAnimator.ofFloat(image, "y", new float[] {
				translateFrom, translateFrom });
		holdam.playTogether(scaleHX3, scaleHY3, animY);
		ObjectAnimator moveFromStart = ObjectAnimator.ofFloat(image, "y",
				new float[] { translateFrom, translateFrom + move / 2 });
		// Holds and shrinks at the start y, then moves down by half of move. An AnimatorSet cannot
		// repeat, so the listener restarts it after each end unless it was cancelled.
		holdAndMove.playSequentially(holdam, moveFromStart);
		holdAndMove.setDuration(3000);
		holdAndMove.addListener(new Animator.AnimatorListener() {
			private boolean aCanceled;

			@Override
			public void onAnimationStart(Animator animation) {
				// Reset on every start, so only a cancel made during the current run stops the
				// restart.
				this.aCanceled = false;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!this.aCanceled) {
					holdAndMove.start();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				this.aCanceled = true;
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// step starts at 1 each time showInfo runs, so the first press moves to step 2.
				step++;

				if (step == 2) {
					TUTORIAL_MODE = true;

					// The bar is opened only when closed. TUTORIAL_MODE, set just before, makes
					// showBar update root in place.
					if (!OPENED) {
						showBar();
					}
					translation.cancel();
					image.setLayoutParams(new RelativeLayout.LayoutParams(
							imageHeight, imageHeight));
					image.setImageDrawable(res.getDrawable(R.drawable.info2));
					text.setText(res.getString(R.string.info_2));
					image.setX(iconWidth / 4);
					image.setY(iconWidth / 4);
					image.setPivotX(0);
					image.setPivotY(0);

					hold.start();
				} else if (step == 3) {
					hold.cancel();
					image.setLayoutParams(new RelativeLayout.LayoutParams(
							imageHeight, imageHeight));
					image.setImageDrawable(res.getDrawable(R.drawable.info3));
					text.setText(res.getString(R.string.info_3));
					image.setX(translateTo);
					image.setY(translateFrom);
					image.setPivotX(imageHeight / 2);
					image.setPivotY(imageHeight / 2);

					touch.start();
				} else if (step == 4) {
					// Closes the bar in tutorial mode, so root is updated in place rather than
					// removed and added again.
					if (OPENED) {
						hideBar();
					}
					touch.cancel();
					image.setLayoutParams(new RelativeLayout.LayoutParams(
							imageHeight, imageHeight));
					image.setImageDrawable(res.getDrawable(R.drawable.info2));
					text.setText(res.getString(R.string.info_4));
					image.setX(-iconWidth / 4);
					image.setY(translateFrom);
					image.setPivotX(0);
					image.setPivotY(0);

					holdAndMove.start();
				} else if (step == 5) {
					// Stops the looping hint before the overlay is removed and the tutorial is
					// marked as ended.
					holdAndMove.cancel();
					wm.removeView(v);
					TUTORIAL_MODE = false;
					preferences.putBoolean("tutorialEnded", true);
				}
			}
		});

		// The overlay is added last, after its views and listeners are ready.
		wm.addView(v, p);
	}

	// CONSTRUCTOR
	public LeftBar(final Context cntxt) {
		// firstInit makes the first initialize call a full reload. The views start empty, and
		// appear and disappear start as empty sets, so the animation checks work before any open
		// or close.
		firstInit = true;
		context = cntxt;

		this.res = context.getResources();
		this.pm = this.context.getPackageManager();

		this.display = this.res.getDisplayMetrics();

		preferences = new SQLiteBasePreferences(context);

		// "window" is the value of Context.WINDOW_SERVICE.
		this.wm = ((WindowManager) this.context.getSystemService("window"));
		this.vibrator = ((Vibrator) this.context
				.getSystemService(Context.VIBRATOR_SERVICE));

		this.inflater = ((LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		this.root = new RelativeLayout(this.context);

		this.parent = new RelativeLayout(this.context);

		this.childFrame = new FrameLayout(this.context);

		this.child = new DragGridView(this.context, "left");

		this.tab = new ImageView(this.context);

		this.rootArrow = new RelativeLayout(this.context);

		this.arrow = new ImageView(this.context);

		this.appear = new AnimatorSet();

		this.disappear = new AnimatorSet();

		// Status Bar Height
		statusBarHeight = 0;
		// Reads the platform's status bar height resource. The height stays 0 when that resource
		// is not found.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(
					resourceId);
		}
	}
}
