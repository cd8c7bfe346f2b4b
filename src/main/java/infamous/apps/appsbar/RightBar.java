/*
 * Builds a bar on the right screen edge out of system-alert windows, plus a separate arrow window
 * that toggles it. initialize(command) reads the right-side settings from SQLiteBasePreferences
 * and recomputes only the pixel sizes, window params and views that the command affects, or all of
 * them on "start" or a first init. It then adds, updates or removes the windows. The root window
 * switches between full open params and small tab params, and showBar and hideBar animate the
 * inner panel and save the open state. A Handler-posted runnable hides the bar after a delay, and
 * AppsAdapter fills the grid from the database, loads icons on background tasks and launches
 * entries on tap.
 */
package infamous.apps.appsbar;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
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
 * Each instance owns one view tree: root holds parent, childFrame, the grid and the tab, and
 * rootArrow holds the arrow. It also owns three sets of window params. When the grid empties,
 * these views are replaced by fresh objects and firstInit turns true again, so any held reference
 * to root, child or tab may go stale after initialize or barIsEmpty.
 */
public class RightBar
{
	private Context c;
	private int childBarWidth;
	private int barWidth;
	private int barHeight;
	/**
	 * Start delay in ms for the open animation set in showBarCore; the close animation has no
	 * delay.
	 */
	private int barAnimOffset = 50;
	/**
	 * Pixels of the panel pushed past the right screen edge, recomputed from a stored percentage
	 * of barWidth whenever the width changes.
	 */
	private int barXOffset;
	private int indicatorTabWidth;
	private int indicatorTabHeight;
	private int indicatorTabYOffset;
	private int backgroundCorners;
	/**
	 * Transparency settings in this class are percentages from 0 to 100, turned into an alpha by
	 * adjustTransparency, where 0 means fully opaque and 100 fully transparent.
	 */
	private int backgroundTransparency;
	private int textViewWidth;
	private int textViewHeight;
	private int textPadding;
	private int textTransparency;
	private int horizontalSpace;
	private int vertialSpace;
	private int backgroundShadowWidth;
	private int backgroundShadowTransparency;
	private int backgroundColor;
	private int backgroundShadowColor;
	private int backgroundDim;
	private int indicatorTabTransparency;
	private int indicatorTabColor;
	private int indicatorArrowTransparency;
	private int indicatorArrowYOffset;
	private int indicatorArrowSize;
	private int indicatorArrowColor;
	private int barGravity;
	private int columns;
	private int iconSize;
	private int iconPadding;
	private int iconTransparency;
	/**
	 * Alpha from 0 to 1 for the tab while the bar is closed; kept separately because the tab alpha
	 * is forced to 0 while the bar is open and restored from this value on close.
	 */
	private float countedIndicatorTabTransparency;
	/**
	 * Raw screen Y of the finger at the start of an arrow drag, paired with initialY to move the
	 * arrow window by the finger's travel.
	 */
	private float initialTouchY;
	private boolean backgroundWallpaper;
	/**
	 * Set once an arrow drag moves more than 12 dp, which turns the release into a position save
	 * instead of a toggle.
	 */
	private boolean positionChanged;
	private boolean indicatorModeTab;
	private boolean textStyleBold;
	private boolean textStyleItalic;
	private boolean textStyleInLine;
	private boolean signaturesNextToTheIcons;
	private String iconPack;
	private String backgroundImage;
	private String textTypeface;
	/**
	 * Launcher activities queried by search() on each showBar; checkApps compares stored entries
	 * against it, so it must be filled before checkApps runs.
	 */
	ArrayList<ResolveInfo> searches;
	private WindowManager wm;
	private RelativeLayout root;
	private RelativeLayout parent;
	private FrameLayout childFrame;
	private DragGridView child;
	private ImageView tab;
	private RelativeLayout rootArrow;
	private ImageView arrow;
	/**
	 * Window params of the root while the bar is open; their width, height and x are set near the
	 * end of initialize depending on hideOnClick.
	 */
	private WindowManager.LayoutParams window;
	/**
	 * Params for the same root window while the bar is closed, sized to the tab alone; hideBar and
	 * showBar swap the root between these and window.
	 */
	private WindowManager.LayoutParams indicatorTab;
	/**
	 * Replaced by a new set on every show or hide; isStarted() on the current pair guards every
	 * toggle path, so a second open or close cannot start mid-animation.
	 */
	private AnimatorSet appear;
	private AnimatorSet disappear;
	/**
	 * Params of the separate arrow window, anchored at the top right; its x moves it just left of
	 * the open panel and returns to 0 when closed.
	 */
	private WindowManager.LayoutParams indicatorArrow;
	private Vibrator vibrator;
	private PackageManager pm;
	private DisplayMetrics display;
	private boolean hideOnClick;
	private boolean hideAfterClicked;
	private Resources res;
	private SQLiteBasePreferences preferences;
	private LayoutInflater inflater;
	private int vibration;
	/**
	 * Subtracted from the display height in every percentage and drag clamp, so vertical positions
	 * are measured in the area below the status bar.
	 */
	private int statusBarHeight;
	/**
	 * Reread from preferences on every initialize call; while true the windows are kept detached.
	 */
	private boolean BARS_HIDDEN;
	
	/**
	 * Only gathers system services and builds empty views; nothing reaches the window manager
	 * until initialize finds at least one grid entry.
	 */
	public RightBar(Context c)
	{
		this.c = c;
		res = c.getResources();
		pm = c.getPackageManager();
		display = res.getDisplayMetrics();
		preferences = new SQLiteBasePreferences(c);
		
		wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
		vibrator = (Vibrator)c.getSystemService(Context.VIBRATOR_SERVICE);
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = new RelativeLayout(c);
		parent = new RelativeLayout(c);
		childFrame = new FrameLayout(c);
		child = new DragGridView(c, "right");
		tab = new ImageView(c);
		rootArrow = new RelativeLayout(c);
		arrow = new ImageView(c);
		appear = new AnimatorSet();
		disappear = new AnimatorSet();
		statusBarHeight = 0;  
		// Looks up the framework's status bar height dimension by name; when it is not found the
		// height stays 0 and layouts use the full display height.
		int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");  
	    if (resourceId > 0)
	    	statusBarHeight = c.getResources().getDimensionPixelSize(resourceId);
	}
	
	/**
	 * Auto-hide tick. It closes the bar only when the bar is open and shown, has entries and no animation is
	 * running. It reschedules itself every autohide ms for as long as auto-hide is on.
	 */
	private Runnable r = new Runnable() 
	{
		public void run()
		{
			// firstInit is true while the windows are not yet added, and BARS_HIDDEN keeps them
			// out, so either case skips the hide; a running animation also blocks it so a close
			// never overlaps an open.
			if(OPENED && !BARS_HIDDEN && !firstInit)
				if(isAutohideEnabled)
					if(child.getAdapter().getCount()>0)
						if(!appear.isStarted())
							if(!disappear.isStarted())
							{
								hideBar();
								hideArrowIndicator();
								startHideIntent(false);
							}
			
			// The tick reposts itself whether or not it hid the bar, so it keeps polling while the
			// bar is closed; once auto-hide is switched off it stops reposting and autohideControl
			// removes any pending post.
			if(isAutohideEnabled)
				hand.postDelayed(r, autohide);
		}
	};

	/**
	 * True once the finger has stayed down on the tab longer than longClick ms; from then on moves
	 * drag the tab vertically instead of counting as a swipe to open.
	 */
	private boolean longModeI;
	/**
	 * Swipe start and end X on the tab; -1 marks that no swipe is in progress, and both are reset
	 * to -1 after a swipe opens the bar.
	 */
	private float startX = -1, endX = -1;
	private long startTimeI, endTimeI;
	private float initialTouchYI;
	private int initialYI;
	/**
	 * Current tutorial page, reset to 1 in showInfo and advanced by the info button up to 5.
	 */
	private int step = 1;
	/**
	 * Persisted as rightOpened; showBar sets it at once, while hideBar clears it only when the
	 * close animation ends or is cancelled.
	 */
	private boolean OPENED = true;
	/**
	 * While the tutorial runs, show and hide move the root window with updateViewLayout instead of
	 * removing and adding it again.
	 */
	private boolean TUTORIAL_MODE = false;
	private Handler hand = new Handler();
	/**
	 * Press length in ms that separates a tap from a long press, both on the tab and on grid
	 * items.
	 */
	private final int LONG_CLICK = 500;
	private int longClick = LONG_CLICK;
	private int initialY;
	/**
	 * firstInit stays true until the windows are added and turns true again when the grid empties,
	 * which makes initialize treat the next call as a full start.
	 */
	private boolean firstInit = true, isAutohideEnabled;
	/**
	 * Auto-hide delay in ms, also used as the repost interval of the tick.
	 */
	private int autohide;
	private boolean openTranslation, openAlpha, openScale;
	private int open;
	private boolean closeTranslation, closeAlpha, closeScale;
	private int close;
	private boolean clickAlpha, clickScale, clickRotation;
	private int click;
	private String iconAnimation;
	private int icon;
	private String textAnimation;
	private int text;
	private boolean whenOpenBar, whenCloseBar, whenClickIcon;
	/**
	 * X of the panel inside the root window when open: 0 when the window is exactly bar-sized,
	 * larger when the window spans the screen width for hideOnClick.
	 */
	private int OFFSET;
	private int textShadowRadius;
	private int textShadowColor;
	private int textColor;
	private int textSize;
	
	/**
	 * Applies the setting named by command, or all settings when command is "start" or nothing is
	 * attached yet. Each block reloads or rebuilds only what its command touches, in dependency
	 * order: stored values, then derived pixel sizes, then window params, then views, and finally
	 * the section that adds, updates or removes the windows using all of them. A command that
	 * matches no block still finishes any running animation, reapplies the tab alpha and runs that
	 * final window section.
	 */
	public void initialize(String command) 
	{
		// Both flags are reread on each call, so the window section below sees states stored by
		// hideBar, showBar or other callers.
		OPENED = preferences.getBoolean("rightOpened", true);
		BARS_HIDDEN = preferences.getBoolean("barsHidden", false);
				
		// firstInit counts as a start so that views recreated after the grid emptied get fully
		// configured on the next call.
		boolean commandStart = command.equals("start")||firstInit;
		// Icon and text styles are applied only when grid item views are created, so these
		// commands are grouped to force a new adapter further down.
		boolean commandIconChanged = command.equals("iconPack")||command.equals("iconSize")||command.equals("iconPadding")||command.equals("iconTransparency")||command.equals("iconColor");
		boolean commandTextChanged = command.equals("textTypeface")||command.equals("textStyleBold")||command.equals("textStyleItalic")||
				command.equals("textStyleInLine")||command.equals("signaturesNextToTheIcons")||command.equals("textSize")||command.equals("textPadding")||
				command.equals("textTransparency")||command.equals("textColor")||command.equals("textShadowRadius")||command.equals("textShadowColor");
		boolean commandToolOrActionIconChanged = command.equals("ToolIconColor")||command.equals("ActionIconColor");
		boolean commandBarWidth = false;
		
		// end() jumps a running set to its final values and fires its end listener, so a pending
		// close finishes its window swap and state save before params are rebuilt; cancel()
		// afterwards has nothing left to stop.
		if(appear!=null)
		{
			appear.end();
			appear.cancel();
		}
		
		if(disappear!=null)
		{
			disappear.end();
			disappear.cancel();
		}
		
		if(command.equals("iconPack")||commandStart)
			iconPack = preferences.getString("rightIconPack", Values.iconPack());
		
		if(command.equals("iconSize")||commandStart)
			iconSize = preferences.getInt("rightIconSize", Values.iconSize(c));
		
		if(command.equals("iconPadding")||commandStart)
			iconPadding = preferences.getInt("rightIconPadding", Values.iconPadding(c));
		
		if(command.equals("iconTransparency")||commandStart)
			iconTransparency = preferences.getInt("rightIconTransparency", Values.iconTransparency());
		
		if(command.equals("iconColor")||commandStart)
			iconColor = preferences.getInt("rightIconColor", Values.iconColor());
		
		if(commandToolOrActionIconChanged||commandStart)
		{
			toolIconColor = preferences.getInt("rightToolIconColor", Color.BLACK);
			actionIconColor = preferences.getInt("rightActionIconColor", Color.BLACK);
		}	
			
		if(command.equals("backgroundWallpaper")||commandStart)
			backgroundWallpaper = preferences.getBoolean("rightBackgroundWallpaper", Values.backgroundWallpaper());
		
		if(command.equals("backgroundImage")||commandStart)
			backgroundImage = preferences.getString("rightBackgroundImage", Values.backgroundImage());
		
		if(command.equals("backgroundCorners")||commandStart)
			backgroundCorners = preferences.getInt("rightBackgroundCorners", Values.backgroundCorners(c));
		
		if(command.equals("backgroundTransparency")||commandStart)
			backgroundTransparency = preferences.getInt("rightBackgroundTransparency", Values.backgroundTransparency());
		
		if(command.equals("backgroundColor")||commandStart)
			backgroundColor = preferences.getInt("rightBackgroundColor", Values.backgroundColor());
		
		if(command.equals("backgroundShadowWidth")||commandStart)
			backgroundShadowWidth = preferences.getInt("rightBackgroundShadowWidth", Values.backgroundShadowWidth(c));
		
		if(command.equals("backgroundShadowTransparency")||commandStart)
			backgroundShadowTransparency = preferences.getInt("rightBackgroundShadowTransparency", Values.backgroundTransparency());
			
		if(command.equals("backgroundShadowColor")||commandStart)
			backgroundShadowColor = preferences.getInt("rightBackgroundShadowColor", Values.backgroundShadowColor());
		
		if(command.equals("backgroundDim")||commandStart)
			backgroundDim = preferences.getInt("rightBackgroundDim", Values.backgroundDim());

		if(command.equals("textTypeface")||commandStart)
			textTypeface = preferences.getString("rightTextTypeface", Values.textTypeface());
		
		if(command.equals("textStyleBold")||commandStart)
			textStyleBold = preferences.getBoolean("rightTextStyleBold", Values.textStyleBold());
		
		if(command.equals("textStyleItalic")||commandStart)
			textStyleItalic = preferences.getBoolean("rightTextStyleItalic", Values.textStyleItalic());
		
		if(command.equals("textStyleInLine")||commandStart)
			textStyleInLine = preferences.getBoolean("rightTextStyleInLine", Values.textStyleInLine());
		
		if(command.equals("signaturesNextToTheIcons")||commandStart)
			signaturesNextToTheIcons = preferences.getBoolean("rightSignaturesNextToTheIcons", Values.signaturesNextToTheIcons());
		
		if(command.equals("textSize")||commandStart)
			textSize = preferences.getInt("rightTextSize", Values.textSize(c));
		
		if(command.equals("textPadding")||commandStart)
			textPadding = preferences.getInt("rightTextPadding", Values.textPadding(c));	
		
		if(command.equals("textTransparency")||commandStart)
			textTransparency = preferences.getInt("rightTextTransparency", Values.textTransparency());	

		if(command.equals("textColor")||commandStart)
			textColor = preferences.getInt("rightTextColor", Values.textColor());
			
		if(command.equals("textShadowRadius")||commandStart)
			textShadowRadius = preferences.getInt("rightTextShadowRadius", Values.textShadowRadius());
		
		if(command.equals("textShadowColor")||commandStart)
			textShadowColor = preferences.getInt("rightTextShadowColor", Values.textShadowColor());
		
		if(command.equals("columns")||commandStart)
			columns = preferences.getInt("rightColumns", Values.columns());
		
		if(command.equals("verticalSpace")||commandStart)
			vertialSpace = preferences.getInt("rightVerticalSpace", Values.verticalSpace());
		
		if(command.equals("horizontalSpace")||commandStart)
			horizontalSpace = preferences.getInt("rightHorizontalSpace", Values.horizontalSpace());
		
		// Commands that change the panel width; commandBarWidth set here makes later blocks
		// recompute barXOffset and resize the frame, grid and window.
		if(command.equals("backgroundShadowWidth")||command.equals("backgroundShadowTransparency")||command.equals("signaturesNextToTheIcons")||
				command.equals("textSize")||command.equals("iconSize")||command.equals("iconPadding")||command.equals("columns")||
				command.equals("horizontalSpace")||commandStart)
		{
			// Label cells are sized from a fixed 15-character sample at textSize, so the label
			// width does not depend on the entries.
			Paint paint = new Paint();
			paint.setTextSize(textSize);
			textViewWidth = (int)paint.measureText("012345678912345");
			// Height is textSize multiplied by the pixels in one dp; textSize 30 on a density-2
			// screen gives 60.
			textViewHeight = (int)(paint.getTextSize()*TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, display));

			// A shadow only takes room when it has width and is not fully transparent (100).
			// Example: iconSize 48, iconPadding 8, 2 columns, horizontalSpace 10 and shadow 12
			// give (48+16)*2 + 10 + 12 = 150 for barWidth and 138 for childBarWidth; with labels
			// beside the icons, two label widths are added.
			if(backgroundShadowWidth>0&&backgroundShadowTransparency<100)
			{
				if(!signaturesNextToTheIcons)
					barWidth = ((iconSize+iconPadding*2)*columns)+((columns-1)*horizontalSpace)+
						backgroundShadowWidth;
				else
					barWidth = ((iconSize+iconPadding*2)*columns)+((columns-1)*horizontalSpace)+
						backgroundShadowWidth+(textViewWidth*columns);

				// childBarWidth is the part of the panel that holds the grid, to the right of the
				// shadow strip.
				childBarWidth = barWidth-backgroundShadowWidth;
			}
			else
			{	
				if(!signaturesNextToTheIcons)
					barWidth = ((iconSize+iconPadding*2)*columns)+((columns-1)*horizontalSpace);
				else
					barWidth = ((iconSize+iconPadding*2)*columns)+((columns-1)*horizontalSpace)+
						(textViewWidth*columns);

				childBarWidth = barWidth;
			}

			commandBarWidth = true;
		}
		
		// Stored as a percentage of the height below the status bar; 80 on a 1920 px screen with a
		// 48 px status bar gives (int)(0.8 * 1872) = 1497.
		if(command.equals("barHeight")||commandStart)
			barHeight = (int)((float)preferences.getInt("rightBarHeight",  Values.barHeight())/100*(display.heightPixels-statusBarHeight));
		
		if(command.equals("barGravity")||commandStart)
			barGravity = preferences.getInt("rightBarGravity", Values.barGravity());
		
		// Recomputed whenever the width changes so the pushed-off share stays the same; 20 percent
		// of a 150 px bar gives 30 px.
		if(command.equals("barXOffset")||commandBarWidth||commandStart)
			barXOffset = (int)((float)preferences.getInt("rightBarXOffset",  Values.barXOffset())/100*barWidth);
			
		if(command.equals("indicatorModeTab")||commandStart)
			indicatorModeTab = preferences.getBoolean("rightIndicatorModeTab", Values.indicatorModeTab());
		
		if(command.equals("indicatorTabWidth")||commandStart)
		{
			// Tab width is a tenth of the shorter screen side scaled by the stored percentage; on
			// a 1080 x 1920 screen, 50 gives 1080/10 * 0.5 = 54 px.
			float indicatorTabWidthInside = (float)preferences.getInt("rightIndicatorTabWidth",  Values.indicatorTabWidth(c))/100;
			indicatorTabWidth = (int)(((display.widthPixels<display.heightPixels)?display.widthPixels:display.heightPixels)
					/10f*indicatorTabWidthInside);
		}
		
		// Tab height and both Y offsets are percentages of the height below the status bar; the Y
		// offsets are read as floats because the drag handlers store fractional percentages.
		if(command.equals("indicatorTabHeight")||commandStart)
			indicatorTabHeight = (int)((float)preferences.getInt("rightIndicatorTabHeight",  Values.indicatorTabHeight())/100*
					(display.heightPixels-statusBarHeight));
		
		if(command.equals("indicatorTabYOffset")||commandStart)
			indicatorTabYOffset = (int)(preferences.getFloat("rightIndicatorTabYOffset",  Values.indicatorTabYOffset())/100*
					(display.heightPixels-statusBarHeight));
		
		if(command.equals("indicatorTabTransparency")||commandStart)
			indicatorTabTransparency = preferences.getInt("rightIndicatorTabTransparency", Values.indicatorTabTransparency());
		
		if(command.equals("indicatorTabColor")||commandStart)
			indicatorTabColor = preferences.getInt("rightIndicatorTabColor", Values.indicatorTabColor());
		
		// Arrow width is a third of the shorter side scaled by the percentage; the arrow window is
		// made twice as tall in its params below.
		if(command.equals("indicatorArrowSize")||commandStart)
		{
			float indicatorArrowSizeInside = (float)preferences.getInt("rightIndicatorArrowSize",  Values.indicatorArrowSize())/100;
			indicatorArrowSize = (int)(((display.widthPixels<display.heightPixels)?display.widthPixels:display.heightPixels)
					/3f*indicatorArrowSizeInside);
		}
		
		if(command.equals("indicatorArrowYOffset")||commandStart)
			indicatorArrowYOffset = (int)(preferences.getFloat("rightIndicatorArrowYOffset",  Values.indicatorArrowYOffset())/100*
					(display.heightPixels-statusBarHeight));
		
		if(command.equals("indicatorArrowTransparency")||commandStart)
			indicatorArrowTransparency = preferences.getInt("rightIndicatorArrowTransparency", Values.indicatorArrowTransparency());
		
		if(command.equals("indicatorArrowColor")||commandStart)
			indicatorArrowColor = preferences.getInt("rightIndicatorArrowColor", Values.indicatorArrowColor());
		
		if(command.equals("hideSecondBar")||commandStart)
			hideSecondBar = preferences.getBoolean("rightHideSecondBar", Values.hideSecondBar());
		
		if(command.equals("hideOnClick")||commandStart)
			hideOnClick = preferences.getBoolean("rightHideOnClick", Values.hideOnClick());
		
		if(command.equals("hideAfterClicked")||commandStart)
			hideAfterClicked = preferences.getBoolean("rightHideAfterClicked", Values.hideAfterClicked());
		
		if(command.equals("isAutohideEnabled")||commandStart)
			isAutohideEnabled = preferences.getBoolean("rightAutohideEnabled", Values.isAutohideEnabled());
		
		if(command.equals("autohide")||commandStart)
			autohide = preferences.getInt("rightAutohide", Values.autohide());
		
		if(command.equals("openTranslation")||commandStart)
			openTranslation = preferences.getBoolean("rightOpenTranslation", Values.openTranslation());
		
		if(command.equals("openAlpha")||commandStart)
			openAlpha = preferences.getBoolean("rightOpenAlpha", Values.openAlpha());
		
		if(command.equals("openScale")||commandStart)
			openScale = preferences.getBoolean("rightOpenScale", Values.openScale());
		
		if(command.equals("open")||commandStart)
			open = preferences.getInt("rightOpen", Values.open());
		
		if(command.equals("closeTranslation")||commandStart)
			closeTranslation = preferences.getBoolean("rightCloseTranslation", Values.closeTranslation());
		
		if(command.equals("closeAlpha")||commandStart)
			closeAlpha = preferences.getBoolean("rightCloseAlpha", Values.closeAlpha());
		
		if(command.equals("closeScale")||commandStart)
			closeScale = preferences.getBoolean("rightCloseScale", Values.closeScale());
		
		if(command.equals("close")||commandStart)
			close = preferences.getInt("rightClose", Values.close());
		
		if(command.equals("clickAlpha")||commandStart)
			clickAlpha = preferences.getBoolean("rightClickAlpha", Values.clickAlpha());
		
		if(command.equals("clickScale")||commandStart)
			clickScale = preferences.getBoolean("rightClickScale", Values.clickScale());
		
		if(command.equals("clickRotation")||commandStart)
			clickRotation = preferences.getBoolean("rightClickRotation", Values.clickRotation());
		
		if(command.equals("click")||commandStart)
			click = preferences.getInt("rightClick", Values.click());
		
		if(command.equals("iconAnimation")||commandStart)
			iconAnimation = preferences.getString("rightIconAnimation", Values.iconAnimation());
		
		if(command.equals("icon")||commandStart)
			icon = preferences.getInt("rightIcon", Values.icon());
		
		if(command.equals("textAnimation")||commandStart)
			textAnimation = preferences.getString("rightTextAnimation", Values.textAnimation());
		
		if(command.equals("text")||commandStart)
			text = preferences.getInt("rightText", Values.text());
			
		if(command.equals("whenOpenBar")||commandStart)
			whenOpenBar = preferences.getBoolean("rightWhenOpenBar", Values.whenOpenBar());
		
		if(command.equals("whenCloseBar")||commandStart)
			whenCloseBar = preferences.getBoolean("rightWhenCloseBar", Values.whenCloseBar());
		
		if(command.equals("whenClickIcon")||commandStart)
			whenClickIcon = preferences.getBoolean("rightWhenClickIcon", Values.whenClickIcon());
		
		if(command.equals("vibration")||commandStart)
			vibration = preferences.getInt("rightVibrationValue", Values.vibration());
		
		// The open-state params start at size 0; their width, height and x are filled in by the
		// hideOnClick block near the end, so this block must run before it.
		if(command.equals("barGravity")||commandStart)
		{
			// A system-alert window that takes no focus and lets touches outside it pass through,
			// while FLAG_DIM_BEHIND darkens the screen behind it by dimAmount.
			window = new WindowManager.LayoutParams(0
					, 0
					, 0
					, 0
					, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
					, WindowManager.LayoutParams.FLAG_DIM_BEHIND |
	                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
	                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
	                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
					, PixelFormat.TRANSPARENT);
			// The window hugs the right edge; barGravity adds its vertical placement.
			window.gravity = barGravity|Gravity.RIGHT;
			// backgroundDim is a percentage; 40 gives a dim amount of 0.4.
			window.dimAmount = (float)backgroundDim/100;
		}
		
		if(command.equals("backgroundDim")||commandStart)
			window.dimAmount = (float)backgroundDim/100;
		
		// Tab params sit at x 0 from the right edge; y is the stored offset from the top.
		if(command.equals("indicatorTabWidth")||command.equals("indicatorTabHeight")||command.equals("indicatorTabYOffset")||commandStart)
		{
			indicatorTab = new WindowManager.LayoutParams(indicatorTabWidth, indicatorTabHeight
					, 0 
					, indicatorTabYOffset
					, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
					, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					, PixelFormat.TRANSPARENT);
			indicatorTab.gravity = Gravity.RIGHT|Gravity.TOP;
			indicatorTab.dimAmount = 0;
		}
		
		if(command.equals("indicatorArrowSize")||command.equals("indicatorArrowYOffset")||commandStart)
		{
			// The arrow window is indicatorArrowSize wide and twice that tall.
			indicatorArrow = new WindowManager.LayoutParams(indicatorArrowSize, indicatorArrowSize*2
					, 0 
					, indicatorArrowYOffset
					, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
					, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					, PixelFormat.TRANSPARENT);
			indicatorArrow.gravity = Gravity.RIGHT|Gravity.TOP;
			indicatorArrow.dimAmount = 0;
		}
		
		// Only one indicator is active at a time. The other keeps its window but gets zero size
		// and alpha 0, so both windows can stay attached and switching modes only changes their
		// params. Rebuilt params above are brought back to the mode too.
		if(command.equals("indicatorModeTab")||command.equals("indicatorTabWidth")||command.equals("indicatorTabHeight")||command.equals("indicatorTabYOffset")||
				command.equals("indicatorArrowSize")||command.equals("indicatorArrowYOffset")||commandStart)
			if(!indicatorModeTab)
			{
				indicatorArrow.width = indicatorArrowSize;
				indicatorArrow.height = indicatorArrowSize*2;
				indicatorArrow.y = indicatorArrowYOffset;

				indicatorArrow.alpha = 1;
				
				indicatorTab.width = 0;
				indicatorTab.height = 0;
				indicatorTab.y = 0;

				indicatorTab.alpha = 0;
			}
			else
			{
				indicatorArrow.width = 0;
				indicatorArrow.height = 0;
				indicatorArrow.y = 0;

				indicatorArrow.alpha = 0;
				
				indicatorTab.width = indicatorTabWidth;
				indicatorTab.height = indicatorTabHeight;
				indicatorTab.y = indicatorTabYOffset;

				indicatorTab.alpha = 1;
			}

		if(commandBarWidth||command.equals("barHeight")||commandStart)
			root.setLayoutParams(new RelativeLayout.LayoutParams(window.width, window.height));
		
		// Installed once per view tree. With hideOnClick the root window covers the screen width,
		// so a touch down that reaches the root closes the bar; every touch that reaches it is
		// consumed.
		if(commandStart)
			root.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View view, MotionEvent event)
				{
					if(OPENED)
						if(event.getAction() == MotionEvent.ACTION_DOWN)
							if(hideOnClick)
								if(!appear.isStarted())
									if(!disappear.isStarted())
									{
										hideBar();
										hideArrowIndicator();
										startHideIntent(false);
									}
						
					return true;
				}
			});
		
		if(commandBarWidth||command.equals("barHeight")||command.equals("barGravity")||command.equals("barXOffset")||command.equals("backgroundWallpaper")||command.equals("backgroundImage")||
				command.equals("backgroundCorners")||command.equals("backgroundTransparency")||command.equals("backgroundColor")||command.equals("backgroundShadowWidth")||
				command.equals("backgroundShadowTransparency")||command.equals("backgroundShadowColor")||commandStart)
		{
			// The panel is positioned inside the root by barGravity; a value other than TOP,
			// CENTER or BOTTOM adds no vertical rule.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(barWidth, barHeight);
			
			if(barGravity==Gravity.TOP)
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			else if(barGravity==Gravity.CENTER)
				params.addRule(RelativeLayout.CENTER_VERTICAL);
			else if(barGravity==Gravity.BOTTOM)
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			parent.setLayoutParams(params);
			// Must follow the size updates above, because the background layers are built from
			// barWidth, barHeight, childBarWidth and barXOffset.
			parentSetBackground();
		}
		
		if(commandBarWidth||commandStart)
    	{	
			// Frame and grid share childBarWidth; parentSetBackground shifts the frame right by
			// the shadow width when a shadow is drawn.
			childFrame.setLayoutParams(new RelativeLayout.LayoutParams(childBarWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
			child.setLayoutParams(new FrameLayout.LayoutParams(childBarWidth, FrameLayout.LayoutParams.MATCH_PARENT));
			child.setChildBarWidth(childBarWidth);
    	}
		
		if(commandStart)
		{
			child.setScrollingCacheEnabled(true);		
			child.setVerticalScrollBarEnabled(false);
			child.setHorizontalScrollBarEnabled(false);
			child.setSelector(res.getDrawable(R.drawable.transparent));
			
			// Any scroll of the grid restarts the auto-hide countdown, so the bar stays open while
			// it is being scrolled.
			child.setOnScrollListener(new AbsListView.OnScrollListener() 
			{
			    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
			    @Override
			    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			    {
			    	autohideControl();
			    }
		    }); 
		}
		
		if(command.equals("verticalSpace")||commandStart)
		{
			child.setVerticalSpace(vertialSpace);
			child.setVerticalSpacing(vertialSpace);	
		}
		
		if(command.equals("horizontalSpace")||commandStart)
		{
			child.setHorizontalSpace(horizontalSpace);
			child.setHorizontalSpacing(horizontalSpace);
		}
		
		if(command.equals("iconSize")||commandStart)
			child.setIconSize(iconSize);
		
		// The grid is told the pushed-off width whenever that width changes.
		if(command.equals("barXOffset")||commandBarWidth||commandStart)
			child.setBarOffset(barXOffset);
		
		// A new adapter reloads the entries from the database and makes every item view inflate
		// again with the current style fields.
		if(command.equals("adapter")||commandIconChanged||commandTextChanged||commandToolOrActionIconChanged||commandStart)
			child.setAdapter(new AppsAdapter(c));
		
		if(command.equals("columns")||commandStart)
			child.setNumColumns(columns);
		
		// The tab fills the root; it is the only visible part while the root uses the small
		// indicatorTab params, since the panel then sits outside the window.
		if(commandStart)
		{
			tab.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			tab.setImageDrawable(res.getDrawable(R.drawable.tab));
			tab.setScaleType(ImageView.ScaleType.FIT_XY);	
			// The tab drawable is shown rotated by 180 degrees, like the arrow bitmap built in
			// arrowSetBackground.
			tab.setRotation(180);
			// Tab gestures count only while the bar is closed: a quick horizontal swipe opens it,
			// a press held past longClick drags it vertically, and the release after a drag saves
			// the new height. While the bar is open, events are not consumed.
			tab.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View view, MotionEvent event)
				{    
					boolean consumed = !OPENED;
					
					if(!OPENED)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) 
						{
							startX = event.getX();
							startTimeI = System.currentTimeMillis();
							longModeI = false;
							initialYI = indicatorTab.y;
							initialTouchYI = event.getRawY();
						} 
						if(event.getAction() == MotionEvent.ACTION_MOVE) 
						{
							endTimeI = System.currentTimeMillis();
							// Long mode is checked only on moves, so a press held still until the
							// first move still becomes a drag.
							if((endTimeI - startTimeI)>longClick)
								longModeI = true;
							
							if(!longModeI)
							{
								endX = event.getX();
								// A swipe opens the bar once it covers half the tab width in
								// either direction, e.g. 27 px for a 54 px tab, and only while no
								// animation runs.
								if(!appear.isStarted())
									if(!disappear.isStarted())
										if(Math.abs(endX-startX)>=indicatorTabWidth/2)
											if(startX!=-1&&endX!=-1)
											{
												showBar();
												startX = -1;
												endX = -1;
											}
							}
							else
							{
								// The tab follows the finger's vertical travel from its starting
								// y, clamped to the area below the status bar: on a 1920 px screen
								// with a 48 px status bar and a 300 px tab, y stays within 0 to
								// 1572.
								indicatorTab.y = (int)((float)(initialYI + (int)(event.getRawY() - initialTouchYI))*1);
								if(indicatorTab.y<0) 
									indicatorTab.y = 0;
								if(indicatorTab.y>display.heightPixels-statusBarHeight-indicatorTab.height) 
									indicatorTab.y = display.heightPixels-statusBarHeight-indicatorTab.height;
								wm.updateViewLayout(root, indicatorTab);
							}
						} 
						
						if(event.getAction() == MotionEvent.ACTION_UP)
						{
							if(longModeI)
							{
								// The offset is saved as a percentage, the inverse of the
								// conversion in the indicatorTabYOffset block; initialize then
								// rebuilds the tab params and applies them to the closed root
								// window.
								preferences.putFloat("rightIndicatorTabYOffset", 
										((float)indicatorTab.y)/(display.heightPixels-statusBarHeight)*100);   
								initialize("indicatorTabYOffset");
							}
						}
					}
			
					return consumed;
				}
		    });
		}
		
		// MULTIPLY tints the drawable's light pixels with the chosen color.
		if(command.equals("indicatorTabColor")||commandStart)
			tab.setColorFilter(new PorterDuffColorFilter(indicatorTabColor, PorterDuff.Mode.MULTIPLY));
		
		if(command.equals("indicatorTabTransparency")||commandStart)
			countedIndicatorTabTransparency = adjustTransparency(indicatorTabTransparency);

		// Reapplied on every call; the window section below sets it back to 0 while the bar is
		// open.
		tab.setAlpha(countedIndicatorTabTransparency);
		
		if(commandStart)
		{
			rootArrow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			arrow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			// One dp in pixels, used for the 12 dp threshold that separates an arrow tap from a
			// drag.
			final int oneDp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, display);
			// The arrow can be dragged vertically in either state; a release without a drag
			// toggles the bar, and a release after a drag stores the new offset.
			arrow.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) 
				{   
					if(event.getAction() == MotionEvent.ACTION_DOWN) 
					{
						positionChanged = false;
						
				        initialY = indicatorArrow.y;
				        initialTouchY = event.getRawY();
					}
			
			        if(event.getAction() == MotionEvent.ACTION_MOVE)
			        {
			        	if(Math.abs(event.getRawY() - initialTouchY)>(oneDp*12))
			        		positionChanged = true;
			        	
			            // Same clamp as the tab drag, using the arrow height, which is twice the
			            // arrow size.
			            indicatorArrow.y = (int)((float)(initialY + (int)(event.getRawY() - initialTouchY))*1);
			            if(indicatorArrow.y<0) 
			            	indicatorArrow.y = 0;
			            if(indicatorArrow.y>display.heightPixels-statusBarHeight-indicatorArrow.height) 
			            	indicatorArrow.y = display.heightPixels-statusBarHeight-indicatorArrow.height;
			            wm.updateViewLayout(rootArrow, indicatorArrow);
			        }
			        
			        if(event.getAction() == MotionEvent.ACTION_UP)
					{
			        	// A tap while the bar animates is ignored.
			        	if(!positionChanged&&!appear.isStarted()&&!disappear.isStarted())
			        	{
			        		if(OPENED)
					        {
					        	hideBar();
								hideArrowIndicator();
								startHideIntent(false);
					        }
					        else
					        {
					        	showBar();
					        	showArrowIndicator();
					        }
					    }
						else if(positionChanged)
						{
							// Saved as a float percentage; initialize then rebuilds the arrow
							// params from it and reapplies them.
							preferences.putFloat("rightIndicatorArrowYOffset", 
									((float)indicatorArrow.y)/(display.heightPixels-statusBarHeight)*100); 
							initialize("indicatorArrowYOffset");
						}
						
						// Pushes the params once more after a toggle or save, so the arrow window
						// reflects the x set by show or hide and any rebuilt y.
						wm.updateViewLayout(rootArrow, indicatorArrow);
					}
			        
					return true;
				}
			});
		}
		
		if(command.equals("indicatorArrowTransparency")||commandStart)
			arrow.setAlpha(adjustTransparency(indicatorArrowTransparency));
		
		if(command.equals("indicatorArrowColor")||commandStart)
			arrow.setColorFilter(new PorterDuffColorFilter(indicatorArrowColor, PorterDuff.Mode.MULTIPLY));
		
		// The arrow bitmap is rebuilt at the new size.
		if(command.equals("indicatorArrowSize")||commandStart)
			arrowSetBackground();
		
		// Sizes the open-state window. Without hideOnClick the window is exactly the panel, and x
		// = -barXOffset pushes its right part off the screen. With hideOnClick the window spans
		// the screen width and full height so outside touches land on the root, and OFFSET moves
		// the panel to the right instead.
		if(command.equals("hideOnClick")||commandBarWidth||command.equals("barHeight")||command.equals("barGravity")||command.equals("barXOffset")||commandStart)
			if(!hideOnClick)
			{		
				window.width = barWidth;
				window.height = barHeight;
				window.x = -barXOffset;
				OFFSET = 0;
				// The closed panel waits one bar width to the right, outside the window, where the
				// open slide starts from.
				if(OPENED) parent.setX(0); else parent.setX(barWidth);
			}
			else if(hideOnClick)
			{
				if(barWidth<=display.widthPixels)
				{
					window.width = display.widthPixels;
					// Example: a 1080 px screen, barWidth 150 and barXOffset 30 give OFFSET 1080 -
					// 120 = 960, so the panel's last 30 px lie past the edge.
					OFFSET = display.widthPixels-(barWidth-barXOffset);	
				}
				else
				{
					// A panel wider than the screen keeps a bar-sized window.
					window.width = barWidth;
					OFFSET = barXOffset;
				}
				
				window.height = ViewGroup.LayoutParams.MATCH_PARENT;
				window.x = 0;
				// When closed, the panel sits one bar width right of OFFSET, the start point of
				// the open animation.
				if(OPENED) parent.setX(OFFSET); else parent.setX(OFFSET+barWidth);
            }
		
		// First attach needs at least one entry; with the bars hidden nothing is attached and
		// firstInit stays true, so the next call is treated as a start again.
		if(firstInit&&child.getAdapter().getCount()>0)
		{	
			if(!(BARS_HIDDEN))
			{
				childFrame.addView(child);
				parent.addView(childFrame);
				root.addView(parent);
				root.addView(tab);
				rootArrow.addView(arrow); 
				// The arrow window is added before the root; the root then gets the open or closed
				// params according to the stored state.
				wm.addView(rootArrow, indicatorArrow);

	    		if(OPENED)
	    		{
	    			// The tab is hidden while open, since the root window then shows the whole
	    			// panel.
	    			tab.setAlpha(0f);
	    			wm.addView(root, window);	
	    		}
	    		else 
	    		{
	    			tab.setAlpha(countedIndicatorTabTransparency);
	    			wm.addView(root, indicatorTab);	
	    		}

	    		if(OPENED) 
	    			showArrowIndicator();
	    		else 
	    			hideArrowIndicator();
	    		firstInit = false;
	    		// Starts the auto-hide countdown once the windows exist.
	    		autohideControl();
			}
		}
		else if(!firstInit)
		{
			// The grid became empty, so the windows are removed. The exception is barsHidden:
			// there this call is the unhide, and the windows are not attached. Fresh views replace
			// the old ones, and firstInit makes the next call rebuild everything.
			if(child.getAdapter().getCount()==0)
			{
				if(!(BARS_HIDDEN))
				{
					if(!command.equals("barsHidden"))
					{
						wm.removeView(rootArrow);
						wm.removeView(root);
					}
		    		
		    		firstInit = true;
		    		root = new RelativeLayout(c);
					parent = new RelativeLayout(c);
					childFrame = new FrameLayout(c);
					child = new DragGridView(c, "right");
					tab = new ImageView(c);
					rootArrow = new RelativeLayout(c);
					arrow = new ImageView(c);
				}
			}
			else
			{
				// Non-empty and shown: on barsHidden the windows were removed while hidden, so
				// they are added again before the params are reapplied.
				if(!(BARS_HIDDEN))
				{
					if(command.equals("barsHidden"))
					{
						wm.addView(rootArrow, indicatorArrow);
						
			    		if(OPENED)
			    		{
			    			tab.setAlpha(0f);
			    			wm.addView(root, window);
			    		}
			    		else 
			    		{
			    			tab.setAlpha(countedIndicatorTabTransparency);
			    			wm.addView(root, indicatorTab);
			    		}
					}
					
					// Every other command ends here, pushing the rebuilt params to the root and
					// moving the arrow to match the open state.
					if(OPENED)
					{
						tab.setAlpha(0f);
			    		wm.updateViewLayout(root, window);
					}
	    			else 
	    			{
	    				tab.setAlpha(countedIndicatorTabTransparency);
	    				wm.updateViewLayout(root, indicatorTab);
	    			}
	    			
	    			if(OPENED) 
	    				showArrowIndicator();
	    			else 
	    				hideArrowIndicator();
	    			
		    		autohideControl();
				}
				else
				{
					// The bars were just hidden: both windows are detached, and BARS_HIDDEN keeps
					// them out until barsHidden arrives again.
					if(command.equals("barsHidden"))
					{
						wm.removeView(rootArrow);
						wm.removeView(root);
					}
				}
			}
		}
		
		// The tutorial is offered once, when this bar has entries and the left one has none;
		// showInfo sets tutorialStarted so it is not offered again.
		if(!preferences.getBoolean("tutorialStarted", false))
		{
			SQLiteBase sql = new SQLiteBase(c);
			if(sql.isLeftBarEmpty()&&!(sql.isRightBarEmpty()))
				showInfo(); 
		}
	}
	
	/**
	 * Tears down the windows and views when the grid is empty and the bars are shown, leaving
	 * firstInit true so the next initialize starts from scratch.
	 */
	public void barIsEmpty()
	{
		if(child.getAdapter().getCount()==0)
    		if(!(BARS_HIDDEN))
    		{
    			wm.removeView(rootArrow);
    			wm.removeView(root);
        		
        		firstInit = true;
        		root = new RelativeLayout(c);
    			parent = new RelativeLayout(c);
    			childFrame = new FrameLayout(c);
    			child = new DragGridView(c, "right");
    			tab = new ImageView(c);
    			rootArrow = new RelativeLayout(c);
    			arrow = new ImageView(c);
    		}
	}
	
	/**
	 * Scales the arrow resource to indicatorArrowSize wide, keeping its aspect ratio, then rotates
	 * it by 180 degrees; a 100 x 200 source at size 120 becomes 120 x 240.
	 */
	private void arrowSetBackground()
	{
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.white_arrow);
		float ratio = (float)bitmap.getHeight()/(float)bitmap.getWidth();
		
		int scaledW = indicatorArrowSize;
		int scaledH = (int)(scaledW*ratio);
		
		Matrix m = new Matrix();
		m.postRotate(180);

		Bitmap arrowScaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true); 
		Bitmap arrowRotatedBitmap = Bitmap.createBitmap(arrowScaledBitmap, 0, 0, scaledW, scaledH, m, true); 
		arrow.setImageBitmap(arrowRotatedBitmap);
	}
	
	
	private boolean hideSecondBar;
	private int toolIconColor;
	private int actionIconColor;
	private int iconColor;
			
	/**
	 * Builds the panel background as a LayerDrawable in one of three ways: a plain color, a crop
	 * of the wallpaper, or an image from a content URI stored as a string, where the text "null"
	 * means no image. Each way can add a shadow gradient strip on the left and shifts childFrame
	 * so the grid sits right of that strip.
	 */
	private void parentSetBackground()
	{
		LayerDrawable list = null;

		// The wallpaper option takes priority over an image when both are set.
		if(!backgroundWallpaper&&backgroundImage.equals("null"))
		{
			// RIGHT_LEFT puts the first color at the strip's right edge, next to the panel; the
			// two transparent stops make the shadow fade out by the middle of the strip.
			GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { Color.argb((int)(adjustTransparency(backgroundShadowTransparency)*255), 
						   Color.red(backgroundShadowColor), Color.green(backgroundShadowColor), Color.blue(backgroundShadowColor)),
						Color.argb(0, Color.red(backgroundShadowColor), Color.green(backgroundShadowColor), Color.blue(backgroundShadowColor)),
						Color.argb(0, Color.red(backgroundShadowColor), Color.green(backgroundShadowColor), Color.blue(backgroundShadowColor))});
				
			GradientDrawable color = new GradientDrawable();
			color.setColor(backgroundColor);
			// The color layer's alpha comes from the transparency percentage; 25 gives (int)(0.75
			// * 255) = 191.
			color.setAlpha((int)(adjustTransparency(backgroundTransparency)*255));	
			
			if(backgroundShadowWidth>0&&backgroundShadowTransparency<100)
			{
				color.setCornerRadius(backgroundCorners);
				list = new LayerDrawable(new Drawable[] { shadow, color });
				// Insets confine the shadow to the left backgroundShadowWidth pixels, trimmed top
				// and bottom by the corner radius so it follows the rounded panel; the color layer
				// starts right of it.
				list.setLayerInset(0, 0, backgroundCorners, barWidth-backgroundShadowWidth, backgroundCorners);
				list.setLayerInset(1, backgroundShadowWidth, 0, 0, 0);
				childFrame.setX(backgroundShadowWidth);	
			}
			else 
			{
				color.setCornerRadius(backgroundCorners);
				list = new LayerDrawable(new Drawable[] { color });
				childFrame.setX(0);
			}	
		}
		else if(backgroundWallpaper)
		{
			// The wallpaper is cast to BitmapDrawable; a null result falls back to the plain color
			// layer and the toast below.
			BitmapDrawable wallpaper = (BitmapDrawable)WallpaperManager.getInstance(c).getDrawable();
			
			if(wallpaper!=null)
				if(wallpaper.getBitmap()!=null)
					if(wallpaper.getIntrinsicWidth()>0&&wallpaper.getIntrinsicHeight()>0)
					{
						// offset is the panel's top on screen for the chosen gravity. For CENTER
						// on a 1920 px screen with a 1497 px bar and a 48 px status bar: (1920 -
						// 1497 - 48) / 2 + 48 = 235.
						int offset = 0;
						if(barGravity==Gravity.TOP) offset = statusBarHeight;
						else if(barGravity==Gravity.CENTER) offset = ((display.heightPixels-barHeight-statusBarHeight)/2)+statusBarHeight;
						else if(barGravity==Gravity.BOTTOM) offset = display.heightPixels-barHeight;
					
						Bitmap currentWallpaper;
						// A wallpaper smaller than the display in either dimension is stretched to
						// the display size first, so the crop below stays in bounds.
						if(wallpaper.getIntrinsicWidth()>=display.widthPixels&&wallpaper.getIntrinsicHeight()>=display.heightPixels)
							currentWallpaper = wallpaper.getBitmap();
						else
							currentWallpaper = Bitmap.createScaledBitmap(wallpaper.getBitmap(), display.widthPixels, display.heightPixels, true);
						
						Bitmap adjusteddWallpaper;
						// Crops the columns the visible panel covers at the right edge: with
						// childBarWidth 138 and barXOffset 30, that is 108 px from x = 972 on a
						// 1080 px screen. A wider panel takes the whole screen width.
						if(childBarWidth-barXOffset<display.widthPixels)
							adjusteddWallpaper = Bitmap.createBitmap(currentWallpaper, display.widthPixels-(childBarWidth-barXOffset), offset, childBarWidth-barXOffset, barHeight);
						else
							adjusteddWallpaper = Bitmap.createBitmap(currentWallpaper, 0, offset, display.widthPixels, barHeight);
						
						wallpaper = new BitmapDrawable(res, adjusteddWallpaper);
						wallpaper.setAlpha((int)(adjustTransparency(backgroundTransparency)*255));	
					}
				
			GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { Color.argb((int)(adjustTransparency(backgroundShadowTransparency)*255), 
						   Color.red(backgroundShadowColor), Color.green(backgroundShadowColor), Color.blue(backgroundShadowColor)),
						Color.argb(0, Color.red(backgroundShadowColor), Color.green(backgroundShadowColor), Color.blue(backgroundShadowColor)),	
						Color.argb(0, Color.red(backgroundShadowColor), Color.green(backgroundShadowColor), Color.blue(backgroundShadowColor))});
			GradientDrawable color = new GradientDrawable();
			color.setColor(backgroundColor);
	
			if(backgroundShadowWidth>0&&backgroundShadowTransparency<100)
			{
				if(wallpaper!=null)
					list = new LayerDrawable(new Drawable[] { shadow, wallpaper });
				else
					list = new LayerDrawable(new Drawable[] { shadow, color });
				
				list.setLayerInset(0, 0, 0, barWidth-backgroundShadowWidth, 0);
				// The right inset of barXOffset keeps the wallpaper layer to the on-screen part of
				// the panel, matching the crop.
				list.setLayerInset(1, backgroundShadowWidth, 0, barXOffset, 0);
				list.setBounds(0, 0, barWidth, barHeight);
				childFrame.setX(backgroundShadowWidth);		
			}
			else
			{
				if(wallpaper!=null)
				{
					list = new LayerDrawable(new Drawable[] { wallpaper });
					list.setLayerInset(0, 0, 0, barXOffset, 0);
				}
				else
					list = new LayerDrawable(new Drawable[] { color });
				
				childFrame.setX(0);
			}
			
			// A toast reports that no wallpaper could be read; the color layer is used in its
			// place.
			if(wallpaper == null)
				Toast.makeText(c, res.getString(R.string.cantSetWallpaper), Toast.LENGTH_SHORT).show();
		}
		else if(!backgroundImage.equals("null"))
		{
			// The image is decoded from the stored URI; when decoding yields no bitmap, list stays
			// null and the current background is kept.
			InputStream input = null;
			try { input = c.getContentResolver().openInputStream(Uri.parse(backgroundImage)); } 
			catch (FileNotFoundException e) { e.printStackTrace(); }
			Bitmap image = BitmapFactory.decodeStream(input);
			try { if (input != null) input.close(); } catch (IOException e) { e.printStackTrace(); }
			
			if(image!=null)
			{
				// Scaled to the bar height keeping its ratio, but at least barWidth wide, then
				// drawn from its left edge into a childBarWidth-wide bitmap. A 1000 x 2000 image
				// with barHeight 1497 becomes 748 x 1497, and the left 138 px are kept.
				float ratio = (float)image.getWidth()/(float)image.getHeight();
				Bitmap scaledImage = Bitmap.createScaledBitmap(image, 
					(barHeight*ratio)>=barWidth ? (int)(barHeight*ratio) : barWidth, barHeight, true);
				Bitmap wall = Bitmap.createBitmap(childBarWidth, barHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(wall);
				Paint paint = new Paint();
				
				paint.setAntiAlias(true);
				canvas.drawBitmap(scaledImage, 0, 0, paint);
				BitmapDrawable imageDrawable = new BitmapDrawable(res, wall);
				imageDrawable.setAlpha((int)(adjustTransparency(backgroundTransparency)*255));

				GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
					new int[] { Color.argb((int)(adjustTransparency(backgroundShadowTransparency)*255), 
							   Color.red(backgroundShadowColor), Color.green(backgroundShadowColor), Color.blue(backgroundShadowColor)),
							Color.argb(0, Color.red(backgroundShadowColor), Color.green(backgroundShadowColor), Color.blue(backgroundShadowColor)),	
							Color.argb(0, Color.red(backgroundShadowColor), Color.green(backgroundShadowColor), Color.blue(backgroundShadowColor))});
				GradientDrawable color = new GradientDrawable();
				color.setColor(backgroundColor);

				if(backgroundShadowWidth>0&&backgroundShadowTransparency<100)
				{
					if(imageDrawable!=null)
						list = new LayerDrawable(new Drawable[] { shadow, imageDrawable });
					else
					{
						list = new LayerDrawable(new Drawable[] { shadow, color });
						Toast.makeText(c, res.getString(R.string.cantSetWallpaper), Toast.LENGTH_SHORT).show();
					}
					
					list.setLayerInset(0, 0, 0, barWidth-backgroundShadowWidth, 0);
					list.setLayerInset(1, backgroundShadowWidth, 0, 0, 0);
					childFrame.setX(backgroundShadowWidth);
				}
				else
				{
					if(imageDrawable!=null)
						list = new LayerDrawable(new Drawable[] { imageDrawable });
					else
					{
						list = new LayerDrawable(new Drawable[] { color });
						Toast.makeText(c, res.getString(R.string.cantSetWallpaper), Toast.LENGTH_SHORT).show();
					}
					
					childFrame.setX(0);
				}
			}
		}
		
		// When no branch produced layers, the panel keeps its previous background.
		if(list!=null)
			parent.setBackgroundDrawable(list); 
	}
	
	/**
	 * Closes the panel with the enabled effects. A disabled effect still gets an animator with
	 * equal start and end values, so the set always has four animators of the close duration. When
	 * the set ends or is cancelled, the root switches to the small tab params and the closed state
	 * is saved.
	 */
	private void hideBar()
	{
		ObjectAnimator disappearP;
		
		// Translation slides the panel one bar width right from its open x, OFFSET.
		if(closeTranslation)
			disappearP = ObjectAnimator.ofFloat(parent, "x", new float[] {0+OFFSET, barWidth+OFFSET});
		else
			disappearP = ObjectAnimator.ofFloat(parent, "x", new float[] {0+OFFSET, 0+OFFSET});
		
		ObjectAnimator disappearA;
		
		if(closeAlpha)
			disappearA = ObjectAnimator.ofFloat(parent, "alpha", new float[] {1f, 0f});
		else
			disappearA = ObjectAnimator.ofFloat(parent, "alpha", new float[] {1f, 1f});

		ObjectAnimator disappearX;
		ObjectAnimator disappearY;
		
		if(closeScale)
		{
			disappearX = ObjectAnimator.ofFloat(parent, "scaleX", new float[] {1f, 0f});
			disappearY = ObjectAnimator.ofFloat(parent, "scaleY", new float[] {1f, 0f});
		}
		else
		{
			disappearX = ObjectAnimator.ofFloat(parent, "scaleX", new float[] {1f, 1f});
			disappearY = ObjectAnimator.ofFloat(parent, "scaleY", new float[] {1f, 1f});
		}
		
		disappear = new AnimatorSet();
		disappear.playTogether(disappearP, disappearA, disappearX, disappearY);
		disappear.setDuration(close);
		disappear.addListener(new AnimatorListener() 
		{  
			@Override
			public void onAnimationStart(Animator animation) 
			{
				arrow.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				// The tab becomes visible at its configured alpha as the root shrinks to the tab
				// window.
				tab.setAlpha(countedIndicatorTabTransparency);
				// Outside the tutorial the root window is removed and added again with the tab
				// params; in tutorial mode only its layout is updated.
				if(TUTORIAL_MODE)
					wm.updateViewLayout(root, indicatorTab);
				else
				{
					wm.removeView(root);
					wm.addView(root, indicatorTab);
				}
				
				arrow.setClickable(true);
				// OPENED is cleared only here and in onAnimationCancel, so during the animation
				// the bar still counts as open and the isStarted guards block a repeated close.
				OPENED = false;
				preferences.putBoolean("rightOpened", OPENED);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) 
			{
				tab.setAlpha(countedIndicatorTabTransparency);
				if(TUTORIAL_MODE)
					wm.updateViewLayout(root, indicatorTab);
				else
				{
					wm.removeView(root);
					wm.addView(root, indicatorTab);
				}
				
				arrow.setClickable(true);
				OPENED = false;
				preferences.putBoolean("rightOpened", OPENED);
			}
		});
		disappear.start();
	    
		if(whenCloseBar)
			vibrator.vibrate(vibration);
	}
	
	/**
	 * With right gravity, x 0 puts the arrow against the screen edge.
	 */
	private void hideArrowIndicator()
	{		
		indicatorArrow.x = 0;
		wm.updateViewLayout(rootArrow, indicatorArrow);
	}
	
	private void showArrowIndicator()
	{		
		// Places the arrow just left of the open panel, measured from the right edge: the visible
		// panel width, plus an eighth of the shadow width when one is drawn. With childBarWidth
		// 138, shadow 12 and barXOffset 30: 138 + 1 - 30 = 109.
		if(backgroundShadowWidth>0&&backgroundShadowTransparency<100)
			indicatorArrow.x = childBarWidth+backgroundShadowWidth/8-barXOffset;
		else
			indicatorArrow.x = childBarWidth-barXOffset;
		
		wm.updateViewLayout(rootArrow, indicatorArrow);
	}
	
	/**
	 * Closes the bar on request from outside, only while it is open, shown, attached and
	 * non-empty; unlike the other close paths it does not check for a running animation. fromBar
	 * decides whether the left bar may be asked to close as well.
	 */
	public void hideFromOutside(boolean fromBar)
	{
		if(OPENED)
			if(!(BARS_HIDDEN))
				if(!firstInit)
					if(child.getAdapter().getCount()>0)
					{
						hideBar();
						hideArrowIndicator();
						if(fromBar)
							startHideIntent(false);
					}
	}
	
	/**
	 * Asks BarsService to close the left bar when hideSecondBar is on or hasto is true.
	 */
	private void startHideIntent(boolean hasto)
	{
		if(hideSecondBar||hasto)
		{
			Intent i = new Intent(c, BarsService.class);
			i.putExtra("info", "left");
			i.putExtra("command", "hideBar");
			c.startService(i);
		}
	}
	
	/**
	 * Removes and re-adds both windows with the closed params, only while the bar is closed,
	 * shown, attached and non-empty.
	 */
	public void reAddIndicatorFromOutside()
	{
		if(!OPENED)
			if(!(BARS_HIDDEN))
				if(!firstInit)
					if(child.getAdapter().getCount()>0)
					{
						wm.removeView(root);
						wm.addView(root, indicatorTab);
						
						wm.removeView(rootArrow);
						wm.addView(rootArrow, indicatorArrow);
					}
	}
	
	/**
	 * Asks BarsService to run reAddIndicator on the left bar; showBar sends it after its own root
	 * window has been added again.
	 */
	private void startReAddIndicatorIntent()
	{
		Intent i = new Intent(c, BarsService.class);
		i.putExtra("info", "left");
		i.putExtra("command", "reAddIndicator");
		c.startService(i);
	}
	
	/**
	 * Opens the bar. It marks the bar open and saves that at once, stores the action time,
	 * refreshes the launcher list and drops vanished entries. It then swaps the root to the open
	 * params and runs the animation.
	 */
	private void showBar()
	{
		tab.setAlpha(0f);
		root.setClickable(false);
		OPENED = true;
		
		// search must run before checkApps, which reads the list it fills.
		search();
		((AppsAdapter)child.getAdapter()).checkApps();
		
		preferences.putBoolean("rightOpened", OPENED);
		preferences.putLong("rightActionTime", System.currentTimeMillis());
		if(TUTORIAL_MODE)
			wm.updateViewLayout(root, window);
		else
		{
			wm.removeView(root);
			wm.addView(root, window); 
		}

		startReAddIndicatorIntent();
		showBarCore();
	}
	
	/**
	 * Mirror of the close: the panel slides in from one bar width right of OFFSET and fades and
	 * scales in as enabled, after a barAnimOffset delay; the arrow is set not clickable while it
	 * plays.
	 */
	private void showBarCore()
	{
		ObjectAnimator appearP;
		
		if(openTranslation)
			appearP = ObjectAnimator.ofFloat(parent, "x", new float[] {barWidth+OFFSET, 0+OFFSET});
		else
			appearP = ObjectAnimator.ofFloat(parent, "x", new float[] {0+OFFSET, 0+OFFSET});
		
		ObjectAnimator appearA;
		
		if(openAlpha)
			appearA = ObjectAnimator.ofFloat(parent, "alpha", new float[] {0f, 1f});
		else
			appearA = ObjectAnimator.ofFloat(parent, "alpha", new float[] {1f, 1f});

		ObjectAnimator appearX;
		ObjectAnimator appearY;
		
		if(openScale)
		{
			appearX = ObjectAnimator.ofFloat(parent, "scaleX", new float[] {0f, 1f});
			appearY = ObjectAnimator.ofFloat(parent, "scaleY", new float[] {0f, 1f});
		}
		else
		{
			appearX = ObjectAnimator.ofFloat(parent, "scaleX", new float[] {1f, 1f});
			appearY = ObjectAnimator.ofFloat(parent, "scaleY", new float[] {1f, 1f});
		}
		
		appear = new AnimatorSet();
		appear.playTogether(appearP, appearA, appearX, appearY);
		appear.setDuration(open);
		appear.setStartDelay(barAnimOffset);
		appear.addListener(new AnimatorListener() 
		{
			@Override
			public void onAnimationStart(Animator animation) 
			{
				arrow.setClickable(false);
			}

			@Override
			public void onAnimationEnd(Animator animation) 
			{
				arrow.setClickable(true);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) 
			{
				arrow.setClickable(true);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		});
	    appear.start();
	    
		if(whenOpenBar)
			vibrator.vibrate(vibration);
	}
	
	/**
	 * Queries every launcher activity and keeps the result in searches.
	 */
	private void search()
	{
		Intent search = new Intent(Intent.ACTION_MAIN, null);  
		search.addCategory(Intent.CATEGORY_LAUNCHER);  
		searches = (ArrayList<ResolveInfo>)pm.queryIntentActivities(search, PackageManager.GET_ACTIVITIES); 
	}
	
	/**
	 * Grid adapter over the right bar's database entries. Item views are styled once at inflation,
	 * and icons are loaded by background tasks. A tap launches the entry, or removes it from the
	 * database when it cannot be started.
	 */
	class AppsAdapter extends BaseAdapter 
	{
		private SQLiteBase sql;
		private ArrayList<App> listApps = new ArrayList<App>();
		private IconPackManager ipm;
		private HashMap<String, IconPackManager.IconPack> iconpacks;
		
		/**
		 * Created on the thread that builds the adapter, so notifyDataSetChanged runs on that
		 * thread's looper even when the message is sent from elsewhere.
		 */
		private Handler updateAdapter = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                notifyDataSetChanged();
            }
        };
        
        /**
         * Checks whether any stored app or shortcut no longer exists; at the first missing one,
         * the whole list is reloaded from the database and the grid is refreshed. Tools and
         * actions are not checked.
         */
        public void checkApps()
        {
        	Intent in = new Intent(Intent.ACTION_CREATE_SHORTCUT);
    		List<ResolveInfo> allShortcuts = pm.queryIntentActivities(in, 0);
    		
        	boolean reload = false;
        	for(App app : listApps)
        	{
        		if(app.getCategory().equals("app"))
        		{
        			for(ResolveInfo ri : searches)
        			{
        				// An app entry matches a launcher activity when its text contains both the
        				// class and package names and is exactly one character longer than both
        				// together: package a.b and class a.b.C need a length of 3 + 5 + 1 = 9.
        				if(app.getIndependentName().contains(ri.activityInfo.name)&&app.getIndependentName().contains(ri.activityInfo.packageName)
        						&&ri.activityInfo.name.length()+ri.activityInfo.packageName.length()+1==app.getIndependentName().length())
        				{
        					reload = false;
        					break;
        				}
        				// reload ends true for this entry only when no candidate matched; an empty
        				// candidate list leaves it false.
        				reload = true;
        			}
        		}
        		else if(app.getCategory().equals("shortcut"))
        		{
        			// A shortcut is kept while any shortcut-creating activity's class name appears
        			// in its text.
        			for(ResolveInfo ri : allShortcuts)
        				if(app.getIndependentName().contains(ri.activityInfo.name))
        				{
        					reload = false;
        		    		break;
        				}
        				else
        					reload = true;
        		}
        		
        		if(reload) break;
        	}
        		
	    	if(reload)
    		{
    			listApps = sql.getAllApps("right");
				updateAdapter.sendEmptyMessage(0);
    		}
        }
         
		/**
		 * Reads the entries and the installed icon packs at the current iconSize, which is why
		 * icon size changes rebuild the adapter.
		 */
		public AppsAdapter(Context c) 
		{	
			sql = new SQLiteBase(c);
			listApps = sql.getAllApps("right");
			
			ipm = new IconPackManager();
	    	ipm.setContext(c);
	    	ipm.setIconSize(iconSize);
	    	iconpacks = ipm.getAvailableIconPacks(true);
		}
		
		@Override
		public int getCount() 
		{
			return listApps.size();
		}

		@Override
		public App getItem(int position) 
		{
			return listApps.get(position);
		}

		@Override
		public long getItemId(final int position) 
		{
			return position;
		}
		
		/**
		 * View holder pattern: style settings are applied only when a view is inflated, while a
		 * recycled view only gets a new color filter, label, icon load, touch listener and label
		 * animation.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			final App app = listApps.get(position);
			final int pos = position;
			final View v;
			ViewHolder h;

			if(convertView == null) 
			{
				if(!signaturesNextToTheIcons)
					convertView = inflater.inflate(R.layout.app_item, null);
				else
					convertView = inflater.inflate(R.layout.app_item_horizontal, null);
				
				h = new ViewHolder();
				h.icon = (ImageView)convertView.findViewById(R.id.icon);
				h.icon.setLayoutParams(setSizeAndPadding());
				h.icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
				h.icon.setAlpha(adjustTransparency(iconTransparency));
				h.text = (TextView)convertView.findViewById(R.id.text);
				h.text.setTypeface(Typeface.create(adjustTypeface(), adjustStyle()));
				h.text.setShadowLayer(textShadowRadius, 0, 0, textShadowColor);
				h.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				h.text.setPadding(textPadding, textPadding, textPadding, textPadding);
				h.text.setAlpha(adjustTransparency(textTransparency));
				h.text.setTextColor(textColor);
		
				if(textStyleInLine)
					h.text.setLines(1);
				
				convertView.setTag(h);
			}
			else 
			{
				h = (ViewHolder) convertView.getTag();
			}
			
			// A category starting with t counts as a tool and one starting with ac as an action.
			// These get a plain color filter through setColorFilter(int), and every other icon
			// gets a MULTIPLY tint with iconColor.
			if(iconColor!=-1)
			{
				char[] category = app.getCategory().toCharArray();
	    		boolean isTool = (category[0]=='t');
	    		boolean isAction = (category[0]=='a'&&category[1]=='c');
		    	if(isTool||isAction)
					h.icon.setColorFilter(iconColor); 
				else
					h.icon.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY));
			}
			else
			{
				// When iconColor is -1, tools and actions take their own stored colors, but only
				// for icons listed in Icons.ToolsActions; other entries get a white MULTIPLY
				// filter, which leaves their colors as they are.
				char[] category = app.getCategory().toCharArray();
	    		boolean isTool = (category[0]=='t');
	    		boolean isAction = (category[0]=='a'&&category[1]=='c');
			    if(isTool||isAction)
			    {
					for(int i=0; i<Icons.ToolsActions.length; i++)
						if(app.getIcon().equals(Icons.ToolsActions[i]))
							if(isTool)
							{
								h.icon.setColorFilter(toolIconColor);
								break;
							}
						    
							else if(isAction)
							{
								h.icon.setColorFilter(actionIconColor);
								break;
							}
			    }
				else
					h.icon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
			}
			
			h.text.setText(app.getName());
			// The icon is filled in later by a background task; see loadBitmap.
			loadBitmap(position, h.icon);
			v = convertView;
			// A press released within LONG_CLICK ms opens the entry no matter how far the finger
			// moved; the listener consumes every event it gets.
			convertView.setOnTouchListener(new View.OnTouchListener()
			{
				float startX, startY;
				long startTime, endTime;
				
				public boolean onTouch(View view, MotionEvent event) 
				{
			        if(event.getAction() == MotionEvent.ACTION_DOWN) 
			        {
			        	startX = event.getX();
			        	startY = event.getY();
			        	startTime = System.currentTimeMillis();
			        } 
			        
			        if(event.getAction() == MotionEvent.ACTION_UP) 
			        {
			        	endTime = System.currentTimeMillis();
			        	if((endTime - startTime)<=LONG_CLICK)
			        		setItem(app, v, pos);
			        }
			        
					return true;
					}
			});
			
	        // Label entry animations run each time a view is bound, using the text duration; an
	        // unknown animation name leaves the label still. The offsets use the measured label
	        // width and height.
	        if(h.text.getTextSize()>0)
	        	if(textAnimation.equals("alpha"))
	        	{
	        		AlphaAnimation alpha = new AlphaAnimation(0, 1);
	        		alpha.setDuration(text);
	        		h.text.startAnimation(alpha);
	        	}
	        	else if(textAnimation.equals("translation1"))
	        	{
	        		TranslateAnimation translate1 = new TranslateAnimation(-textViewWidth, 0, 0, 0);
	        		translate1.setDuration(text);
	        		h.text.startAnimation(translate1);
	        	}
	        	else if(textAnimation.equals("translation2"))
	        	{
	        		TranslateAnimation translate2 = new TranslateAnimation(0, 0, -textViewHeight, 0);
	        		translate2.setDuration(text);
	        		h.text.startAnimation(translate2);
	        	}
	        	else if(textAnimation.equals("translation3"))
	        	{
	        		TranslateAnimation translate3 = new TranslateAnimation(0, 0, textViewHeight, 0);
	        		translate3.setDuration(text);
	        		h.text.startAnimation(translate3);
	        	}
	        	else if(textAnimation.equals("rotation1"))
	        	{
        			RotateAnimation rotate1 = new RotateAnimation(270, 360);
       				rotate1.setDuration(text);
       				h.text.startAnimation(rotate1);
	        	}
	        	else if(textAnimation.equals("rotation2"))
	        	{
        			RotateAnimation rotate2 = new RotateAnimation(90, 0);
       				rotate2.setDuration(text);
       				h.text.startAnimation(rotate2);
	        	}
	        	else if(textAnimation.equals("scale1"))
	        	{
	        		// scale1 grows from the view's top left corner, scale2 from the label's
	        		// center.
	        		ScaleAnimation scale1 = new ScaleAnimation(0, 1, 0, 1, 0, 0);
					scale1.setDuration(text);
					h.text.startAnimation(scale1);
	        	}
	        	else if(textAnimation.equals("scale2"))
	        	{
	        		ScaleAnimation scale2 = new ScaleAnimation(0, 1, 0, 1, textViewWidth/2, textViewHeight/2);
					scale2.setDuration(text);
					h.text.startAnimation(scale2);
	        	}
	        
			return convertView;
		}
		
		/**
		 * Starts a background icon load unless the same position is already loading into this
		 * view. The placeholder AsyncDrawable links the view to its task, so a recycled view can
		 * find and cancel an older load.
		 */
		public void loadBitmap(int position, ImageView imageView)
		{
		    if(cancelPotentialWork(position, imageView))
		    {
		        final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
		        final AsyncDrawable asyncDrawable = new AsyncDrawable(res, null, task);
		        imageView.setImageDrawable(asyncDrawable);
		        task.execute(position);
		    }
		}
		
		/**
		 * Returns false only when the view's pending task is for the same position; a task for
		 * another position is cancelled so it cannot overwrite the view.
		 */
		private boolean cancelPotentialWork(int data, ImageView imageView)
		{
		    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		    if(bitmapWorkerTask!=null)
		    {
		        // data is -1 until doInBackground starts, so a task still waiting to run is
		        // cancelled and replaced even for the same position.
		        final int bitmapData = bitmapWorkerTask.data;
		        if(bitmapData!=data)
		            bitmapWorkerTask.cancel(true);
		        else
		            return false;
		    }
		    
		    return true;
		}
		
		/**
		 * Placeholder drawable without a bitmap; it holds its task weakly so a finished or dropped
		 * task can be collected.
		 */
		class AsyncDrawable extends BitmapDrawable 
		{
		    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask)
		    {
		        super(res, bitmap);
		        bitmapWorkerTaskReference =
		            new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		    }

		    public BitmapWorkerTask getBitmapWorkerTask()
		    {
		        return bitmapWorkerTaskReference.get();
		    }
		}
		
		/**
		 * Returns the task linked to the view's current placeholder, or null once a real bitmap
		 * has replaced it.
		 */
		private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView)
		{
		   if(imageView!=null)
		   {
		       final Drawable drawable = imageView.getDrawable();
		       if(drawable instanceof AsyncDrawable)
		       {
		           final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
		           return asyncDrawable.getBitmapWorkerTask();
		       }
		    }
	
		    return null;
		}
		
		class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> 
		{
		    private final WeakReference<ImageView> imageViewReference;
		    /**
		     * Position this task loads, set when its work begins; -1 before that.
		     */
		    private int data = -1;

		    public BitmapWorkerTask(ImageView imageView) 
		    {
		        // Use a WeakReference to ensure the ImageView can be garbage collected
		        imageViewReference = new WeakReference<ImageView>(imageView);
		    }
		    
		    @Override
		    protected Bitmap doInBackground(Integer... params) 
		    {
		    	data = params[0];
		        // The bounds check covers entries removed from the list after the task was queued.
		        return (data<listApps.size()) ? adjustIcon(listApps.get(data)) : null;
		    }

		    @Override
		    protected void onPostExecute(Bitmap bitmap) 
		    {
		        if(isCancelled())
		            bitmap = null;
		        
		        if(imageViewReference!=null&&bitmap!=null)
		        {
		            final ImageView imageView = imageViewReference.get();
		            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		            // The bitmap is used only if the view still points to this task, so a recycled
		            // view is not given a stale icon; the chosen icon animation then plays.
		            if(this ==  bitmapWorkerTask)
		            {
		    			imageView.setImageBitmap(bitmap);
		    	        if(iconAnimation.equals("alpha"))
		    	        {
		    	    		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		    	    		alpha.setDuration(icon);
		    	    		imageView.startAnimation(alpha);
		    	        }
		    	        else if(iconAnimation.equals("translation1"))
		    	        {
		    	    		TranslateAnimation translate1 = new TranslateAnimation(-iconSize, 0, 0, 0);
		    	    		translate1.setDuration(icon);
		    	    		imageView.startAnimation(translate1);
		    	        }
		    	        else if(iconAnimation.equals("translation2"))
		    	        {
		    	    		TranslateAnimation translate2 = new TranslateAnimation(0, 0, -iconSize, 0);
		    	    		translate2.setDuration(icon);
		    	    		imageView.startAnimation(translate2);
		    	        }
		    	        else if(iconAnimation.equals("translation3"))
		    	        {
		    	    		TranslateAnimation translate3 = new TranslateAnimation(0, 0, iconSize, 0);
		    	    		translate3.setDuration(icon);
		    	    		imageView.startAnimation(translate3);
		    	        }
		    	        else if(iconAnimation.equals("rotation1"))
		    	        {
		        			RotateAnimation rotate1 = new RotateAnimation(270, 360);
		       				rotate1.setDuration(icon);
		       				imageView.startAnimation(rotate1);
		    	        }
		    	        else if(iconAnimation.equals("rotation2"))
		    	        {
		        			RotateAnimation rotate2 = new RotateAnimation(90, 0);
		       				rotate2.setDuration(icon);
		       				imageView.startAnimation(rotate2);
		    	        }
		    	        else if(iconAnimation.equals("scale1"))
		    	        {
		    	    		ScaleAnimation scale1 = new ScaleAnimation(0, 1, 0, 1, 0, 0);
		    				scale1.setDuration(icon);
		    				imageView.startAnimation(scale1);
		    	        }
		    	        else if(iconAnimation.equals("scale2"))
		    	        {
		    	    		ScaleAnimation scale2 = new ScaleAnimation(0, 1, 0, 1, iconSize/2, iconSize/2);
		    				scale2.setDuration(icon);
		    				imageView.startAnimation(scale2);
		    	        }
		            }
		        }
		    }
		}
		
		/**
		 * Turns an entry's icon text into a bitmap. If the text names a launcher activity, that
		 * activity's icon is drawn into an iconSize square. Otherwise the first character picks a
		 * format: a digit 0 means a drawable in another package, any other digit or a fixed
		 * four-character prefix means Base64 image data, and anything else is a drawable name in
		 * this app. A missing result becomes a 1 x 1 empty bitmap; otherwise an active icon pack
		 * may replace it.
		 */
		private Bitmap adjustIcon(App app)
		{
			String iconText = app.getIcon();
			Bitmap iconBitmap = null;
				
			BitmapFactory.Options options = new BitmapFactory.Options();
			int scale = 1;
			
			Intent iconIntent = new Intent(Intent.ACTION_MAIN);
			iconIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			iconIntent.setClassName(IndependentNameHelper.loadPackage(app.getIcon()), IndependentNameHelper.loadName(app.getIcon()));
			ResolveInfo result = pm.resolveActivity(iconIntent, 0);
			
			if(result!=null)
			{
		        final Drawable d = result.loadIcon(pm);
		        iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(iconBitmap);
		        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		        d.draw(canvas);
			}
			else
			{
				// Not a launcher activity: the icon is a shortcut resource, an encoded image or a bundled drawable
				int mode = 0;
				boolean isShortcut = false;
				try
				{
					// Integer.valueOf fails for a non-digit first character, leaving isShortcut
					// false.
					mode = Integer.valueOf(String.valueOf(iconText.charAt(0)));
					isShortcut = true;
				}
				catch(NumberFormatException e) {} 
				// The prefix check runs whether or not the first character was a digit; a digit
				// takes precedence below.
				boolean isImage = (iconText.charAt(0)==':'&&iconText.charAt(1)==';'&&
						iconText.charAt(2)=='?'&&iconText.charAt(3)==':'); 
					
				if(isShortcut)
				{
					if(mode==0)
					{
						String packageName = "";
						String resourceName = "";
						boolean packageNameReaded = false;
							
						// From index 2 on, the text before the first space is the package name and
						// the text after it the drawable name; every space itself is skipped.
						for(int i=2; i<iconText.length(); i++)
							if(iconText.charAt(i)==' ')
								packageNameReaded = true;
							else if(!packageNameReaded)
								packageName += String.valueOf(iconText.charAt(i));
							else
								resourceName += String.valueOf(iconText.charAt(i));
							
						try
						{
							Resources resources = c.getApplicationContext().getPackageManager()
								.getResourcesForApplication(packageName);
							// The drawable is looked up by name in that package's resources and
							// drawn into an iconSize square.
							int id = resources.getIdentifier(resourceName, "drawable", packageName);
							Drawable d = resources.getDrawable(id);
							iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(iconBitmap);
							d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
							d.draw(canvas);
						} 
						catch (PackageManager.NameNotFoundException e) 
						{
							e.printStackTrace();
						}
					}
					else
					{
						// The Base64 payload starts at index 2; if decoding fails the one-byte
						// array remains, no bitmap is decoded and the empty fallback applies.
						iconText = iconText.substring(2, iconText.length());
						byte[] bytes = new byte[1];
							
						try
						{
							bytes = Base64.decode(iconText, Base64.DEFAULT);
						}
						catch(Exception e) {}
							
						// The first pass reads only the size. The sample factor is width /
						// iconSize, so 512 / 48 gives 10, and a source narrower than iconSize
						// gives 0, which is replaced by 1.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
						scale = options.outWidth/iconSize;
							
						if(scale>0)
							options.inSampleSize = scale;
						else
							options.inSampleSize = 1;
							
						options.inJustDecodeBounds = false;
						iconBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					}
				}
				else if(isImage)
				{
					// Here the Base64 payload follows the four-character prefix.
					iconText = iconText.substring(4, iconText.length());
					byte[] bytes = new byte[1];
						
					try
					{
						bytes = Base64.decode(iconText, Base64.DEFAULT);
					}
					catch(Exception e) {}
						
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					scale = options.outWidth/iconSize;
						
					if(scale>0)
						options.inSampleSize = scale;
					else
						options.inSampleSize = 1;
						
					options.inJustDecodeBounds = false;
					iconBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
				}
				else
				{	
					// Same two-pass decode for a drawable of this app named by the icon text.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(res, res.getIdentifier(iconText, "drawable", "infamous.apps.appsbar"), options);
					scale = options.outWidth/iconSize;
						
					if(scale>0)
						options.inSampleSize = scale;
					else
						options.inSampleSize = 1;
					
					options.inJustDecodeBounds = false;
					iconBitmap = BitmapFactory.decodeResource(res, res.getIdentifier(iconText, "drawable", "infamous.apps.appsbar"), options);
				}
			}
				
			// The icon pack is matched by key and asked for the icon of the package named in the
			// icon text, with the current bitmap passed along.
			if(iconBitmap==null)
				iconBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			else
				if(!iconPack.equals("null"))
					for(Map.Entry<String, IconPackManager.IconPack> entry : iconpacks.entrySet()) 
						if(iconPack.equals(entry.getKey()))
							iconBitmap = entry.getValue().getIconForPackage(IndependentNameHelper.loadPackage(iconText), iconBitmap);
			
			return iconBitmap;
		}
		
		/**
		 * Maps the stored typeface name to a system family; unknown names fall back to sans serif.
		 */
		private Typeface adjustTypeface()
		{
			return (textTypeface.equals("Sans")) ? Typeface.SANS_SERIF : (textTypeface.equals("Serif")) ? Typeface.SERIF : 
				(textTypeface.equals("MonoS")) ? Typeface.MONOSPACE : Typeface.SANS_SERIF;
		}
		
		/**
		 * Combines the bold and italic flags; both set gives BOLD | ITALIC.
		 */
		private int adjustStyle()
		{
			int styleFlags = 0;
			
			if(textStyleBold) styleFlags|= Typeface.BOLD;
			if(textStyleItalic) styleFlags|= Typeface.ITALIC;
			
			return styleFlags;
		}
		
		/**
		 * Square icon box of iconSize plus padding on both sides, centered; 48 with 8 padding
		 * gives 64.
		 */
		private LinearLayout.LayoutParams setSizeAndPadding()
		{
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(iconSize+(iconPadding*2), iconSize+(iconPadding*2));
			param.gravity = Gravity.CENTER;
			return param;
		}
		
		/**
		 * Runs a fresh launcher query for each tap and, unlike checkApps, matches on containment
		 * alone without the length test.
		 */
		private boolean isActivityExists(App app)
		{
			Intent search = new Intent(Intent.ACTION_MAIN, null);  
			search.addCategory(Intent.CATEGORY_LAUNCHER);  
			ArrayList<ResolveInfo> searches = (ArrayList<ResolveInfo>)pm.queryIntentActivities(search, PackageManager.GET_ACTIVITIES);
			for(ResolveInfo ri : searches)
				if(app.getIndependentName().contains(ri.activityInfo.name)&&app.getIndependentName().contains(ri.activityInfo.packageName))
					return true;
			return false;
		}

		/**
		 * Starts the tapped entry by category. Apps go through a launcher intent, shortcuts
		 * through a URI stored after the first space, tools through ToolsManager, and actions run
		 * as a service. An entry whose intent cannot be built or started is deleted from the
		 * database and from the list at this position. Then the enabled click effects play, and
		 * when they finish the bar may close.
		 */
		private void setItem(App app, View icon, int position)
		{
			Intent iconIntent = null;
			
			// An app whose activity no longer exists leaves iconIntent null and is deleted below.
			if(app.getCategory().equals("app")) 
			{
				if(isActivityExists(app))
				{
					Intent application = new Intent(Intent.ACTION_MAIN);
					application.addCategory(Intent.CATEGORY_LAUNCHER);
					application.setClassName(IndependentNameHelper.loadPackage(app.getIndependentName()), IndependentNameHelper.loadName(app.getIndependentName()));
					application.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					iconIntent = application;
				}
					
			}
			else if(app.getCategory().equals("shortcut")) 	
			{
				String uri = "";
				boolean canRead = false;
				  
				// Every space is skipped, and each character after the first space is appended to
				// the URI.
				for(int i=0; i<app.getIndependentName().length(); i++)
					if(app.getIndependentName().charAt(i)==' ')
						canRead = true;
					else if(canRead)
						uri += app.getIndependentName().charAt(i);
				  
				try 
				{
					// A URI that fails to parse leaves iconIntent null, which deletes the entry
					// below.
					Intent shortcut = Intent.parseUri(uri, 0);
					shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					iconIntent = shortcut;
				} 
				catch(URISyntaxException e) { e.printStackTrace(); }
			}
			else if(app.getCategory().equals("tool")) 	
			{
				Intent tool = ToolsManager.getAction(c, app.getIndependentName());
				if(tool!=null) iconIntent = tool;
			}
			else if(app.getCategory().equals("action")) 	
			{
				// Actions run as a service and are excluded from the launch and delete step.
				Intent action = new Intent(c, ActionsManager.class);
				action.putExtra("infamous.apps.appsbar.action", app.getIndependentName());
				c.startService(action);
			}
				
			if(!app.getCategory().equals("action"))
				try
				{		     
					if(iconIntent!=null) 
						c.startActivity(iconIntent);
					else
					{
						// No intent: the entry is removed by position from the database and the
						// list, then the grid refreshes through the handler.
						SQLiteBase sql = new SQLiteBase(c);
			    		sql.deleteApp(position, "right");
			    		listApps.remove(position);
			    		updateAdapter.sendEmptyMessage(0);
					}
				}
				catch(SecurityException e)
				{
					// A SecurityException on start shows a toast and removes the entry the same
					// way.
					Toast.makeText(c, res.getString(R.string.shortcutIsntSupported), Toast.LENGTH_SHORT).show();
					
					SQLiteBase sql = new SQLiteBase(c);
		    		sql.deleteApp(position, "right");
		    		listApps.remove(position);
		    		updateAdapter.sendEmptyMessage(0);
				}
				catch(ActivityNotFoundException e)
				{
					SQLiteBase sql = new SQLiteBase(c);
		    		sql.deleteApp(position, "right");
		    		listApps.remove(position);
		    		updateAdapter.sendEmptyMessage(0);
				}
			
			ObjectAnimator alphaH = ObjectAnimator.ofFloat(icon, "alpha", new float[] {1f, 0.5f});
			ObjectAnimator alphaS = ObjectAnimator.ofFloat(icon, "alpha", new float[] {0.5f, 1f});	
			
			AnimatorSet alpha = new AnimatorSet();
			// Each effect goes to half and back: alpha to 0.5, scale to 0.5, rotation to 45
			// degrees.
			alpha.playSequentially(alphaH, alphaS);
			alpha.setDuration(click);
			
			ObjectAnimator scaleXH = ObjectAnimator.ofFloat(icon, "scaleX", new float[] {1f, 0.5f});
			ObjectAnimator scaleXS = ObjectAnimator.ofFloat(icon, "scaleX", new float[] {0.5f, 1f});
			ObjectAnimator scaleYH = ObjectAnimator.ofFloat(icon, "scaleY", new float[] {1f, 0.5f});
			ObjectAnimator scaleYS = ObjectAnimator.ofFloat(icon, "scaleY", new float[] {0.5f, 1f});
			
			AnimatorSet scale = new AnimatorSet();
			// Both axes shrink together, then both grow back.
			scale.play(scaleXH).with(scaleYH).before(scaleXS).before(scaleYS);
			scale.setDuration(click);

	        ObjectAnimator rotationH = ObjectAnimator.ofFloat(icon, "rotation", new float[] {0f, 45f});
			ObjectAnimator rotationS = ObjectAnimator.ofFloat(icon, "rotation", new float[] {45f, 0f});
	
			AnimatorSet rotation = new AnimatorSet();
			rotation.playSequentially(rotationH, rotationS);
			rotation.setDuration(click);

			ArrayList<Animator> clickList = new ArrayList<Animator>();
			AnimatorSet connect = new AnimatorSet();
			if(clickAlpha) clickList.add(alpha);
			if(clickScale) clickList.add(scale);
			if(clickRotation) clickList.add(rotation);
			
			// A one-millisecond animator with equal values is always added, so connect never plays
			// an empty list, and its listener still calls hideAfterClicked when every effect is
			// off.
			ObjectAnimator anim = ObjectAnimator.ofFloat(icon, "x",  new float[] {icon.getX(),  icon.getX()});
			anim.setDuration(1);
			clickList.add(anim);

			// All chosen effects play at once with the click duration.
			connect.playTogether(clickList);
			connect.setDuration(click);
			connect.addListener(new AnimatorListener() 
			{
				@Override
				public void onAnimationStart(Animator animation) {}

				@Override
				public void onAnimationEnd(Animator animation) 
				{
					hideAfterClicked();
				}
				
				@Override
				public void onAnimationCancel(Animator animation) 
				{
					hideAfterClicked();	
				}

				@Override
				public void onAnimationRepeat(Animator animation) {}
			});
			connect.start();
		    
			if(whenClickIcon)
				vibrator.vibrate(vibration);
		}
		
		/**
		 * Returns the adapter's own list object, so changes made through it affect the grid.
		 */
		public ArrayList<App> getListOfApps()
		{
			return listApps;
		}
	}
	
	/**
	 * Turns a transparency percentage into an alpha: 0 gives 1.0, 25 gives 0.75, 100 gives 0.
	 */
	private float adjustTransparency(int transparency)
	{
		return (100-transparency)/100f;
	}
	
	/**
	 * Restarts the countdown: pending ticks are removed before a new one is posted, so each call
	 * gives the bar a full autohide delay again; with auto-hide off, pending ticks are only
	 * removed.
	 */
	private void autohideControl()
	{
		if(isAutohideEnabled)
		{
			hand.removeCallbacks(r);
			hand.postDelayed(r, autohide);
		}
		else
			hand.removeCallbacks(r);
	}

	/**
	 * Closes the bar after a tap when the option is on and no animation runs; the left bar follows
	 * only when hideSecondBar is on.
	 */
	private void hideAfterClicked()
	{
		if(hideAfterClicked)
			if(!appear.isStarted())
				if(!disappear.isStarted())
				{
					hideBar();
					hideArrowIndicator();
					startHideIntent(false);
				}
	}
	
	/**
	 * Shows a four-page tutorial in its own full-screen dimmed window that swallows all touches.
	 * The info button moves through the pages, opening and closing the bar as it goes, and removes
	 * the window on the fifth press.
	 */
	private void showInfo()
	{
		step = 1;
		// Stored at once so initialize does not start the tutorial a second time.
		preferences.putBoolean("tutorialStarted", true); 
		final WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
		final RelativeLayout view = (RelativeLayout)LayoutInflater.from(c).inflate(R.layout.info, null);
		view.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent event) 
			{
				return true;
			}
		});
		
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		WindowManager.LayoutParams viewParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT
				, WindowManager.LayoutParams.MATCH_PARENT
				, 0
				, 0
				, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
				, WindowManager.LayoutParams.FLAG_DIM_BEHIND |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				, PixelFormat.TRANSPARENT);
		// The area behind the tutorial is dimmed with an amount of 0.4.
		viewParams.dimAmount = 0.4f;
		
		final DisplayMetrics display = c.getResources().getDisplayMetrics();
		final ImageView infoImage = (ImageView)view.findViewById(R.id.info_image);
		final TextView infoText = (TextView)view.findViewById(R.id.info_text);
		final Button infoButton = (Button)view.findViewById(R.id.info_button);
		
		final int iconWidth = iconSize+iconPadding*2;
		final int imageWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, display);
		final int imageHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, display);
		
		// Positions come from the screen size: on a 1080 x 1920 screen at density 2, imageWidth
		// 180 and imageHeight 360 give ty 288, tx 630, tx2 450 and my 480.
		final int ty = (int)(display.heightPixels*0.15f);
		final int tx = display.widthPixels-imageWidth-(display.widthPixels/4);
		final int tx2 = display.widthPixels-imageHeight-(display.widthPixels/4);	
		final int my = (int)(display.heightPixels*0.25f);
		
		final AnimatorSet translate = new AnimatorSet();
		// The hint image slides from the right edge to tx over 1500 ms and repeats until it is
		// cancelled on page 2.
		ObjectAnimator otx = ObjectAnimator.ofFloat(infoImage, "x", new float[] {display.widthPixels-imageWidth, tx});
		otx.setRepeatCount(ValueAnimator.INFINITE);
	    otx.setRepeatMode(ValueAnimator.RESTART);
		translate.play(otx);
		translate.setDuration(1500);
		
		infoImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
		infoImage.setImageDrawable(res.getDrawable(R.drawable.info1_r));
		infoText.setText(res.getString(R.string.info_1));
		infoImage.setX(display.widthPixels-imageWidth);
		infoImage.setY(ty);
		translate.start();
		
		final AnimatorSet hold = new AnimatorSet();
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(infoImage, "scaleX", new float[] {1f, 0.5f});
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(infoImage, "scaleY", new float[] {1f, 0.5f});
		
		scaleX.setRepeatCount(ValueAnimator.INFINITE);
		scaleX.setRepeatMode(ValueAnimator.RESTART);
		scaleY.setRepeatCount(ValueAnimator.INFINITE);
		scaleY.setRepeatMode(ValueAnimator.RESTART);
	    
	    hold.playTogether(scaleX, scaleY);
	    hold.setDuration(2000);
	    
	    final AnimatorSet touch = new AnimatorSet();
		ObjectAnimator hscaleX = ObjectAnimator.ofFloat(infoImage, "scaleX", new float[] {1f, 0.5f});
		ObjectAnimator hscaleY = ObjectAnimator.ofFloat(infoImage, "scaleY", new float[] {1f, 0.5f});
		
		hscaleX.setRepeatCount(ValueAnimator.INFINITE);
		hscaleX.setRepeatMode(ValueAnimator.RESTART);
		hscaleY.setRepeatCount(ValueAnimator.INFINITE);
		hscaleY.setRepeatMode(ValueAnimator.RESTART);
	    
	    touch.playTogether(hscaleX, hscaleY);
	    touch.setDuration(1500);
	    
		// Page-four animation: a shrink while y stays at ty, then a move down by half of my; each
		// child gets 3000 ms.
		final AnimatorSet holdAndMove = new AnimatorSet();
		final AnimatorSet holdam = new AnimatorSet();
		ObjectAnimator hamscaleX = ObjectAnimator.ofFloat(infoImage, "scaleX", new float[] {1f, 0.5f});
		ObjectAnimator hamscaleY = ObjectAnimator.ofFloat(infoImage, "scaleY", new float[] {1f, 0.5f});
		ObjectAnimator hamY = ObjectAnimator.ofFloat(infoImage, "y", new float[] {ty, ty});
		
		holdam.playTogether(hamscaleX, hamscaleY, hamY);
		ObjectAnimator move = ObjectAnimator.ofFloat(infoImage, "y", new float[] {ty, (my/2)+ty});
	    holdAndMove.playSequentially(holdam, move);
	    holdAndMove.setDuration(3000);
	    // The set loops by restarting from its end listener; cancel also ends the set, so the flag
	    // set in onAnimationCancel stops that restart.
	    holdAndMove.addListener(new AnimatorListener() 
		{
	    	private boolean aCanceled;
	    	
			@Override
			public void onAnimationStart(Animator animation) 
			{
				aCanceled = false;
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				if(!aCanceled)
					holdAndMove.start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) 
			{
				aCanceled = true;
			}
		});
	    
		infoButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				step++;
				// Page 2 turns on tutorial mode before opening the bar, so the root window is
				// updated instead of re-added while the overlay is shown.
				if(step==2)
				{
					TUTORIAL_MODE = true;
					if(!OPENED)
						showBar();
					
					translate.cancel();
					infoImage.setLayoutParams(new RelativeLayout.LayoutParams(imageHeight, imageHeight));
					infoImage.setImageDrawable(res.getDrawable(R.drawable.info2_r));
					infoText.setText(res.getString(R.string.info_2));
					infoImage.setX(display.widthPixels-imageHeight-(iconWidth/4));
					infoImage.setY(iconWidth/4);
					infoImage.setPivotX(imageHeight);
					infoImage.setPivotY(0);
					hold.start();
				}
				else if(step==3)
				{
					hold.cancel();
					infoImage.setLayoutParams(new RelativeLayout.LayoutParams(imageHeight, imageHeight));
					infoImage.setImageDrawable(res.getDrawable(R.drawable.info3));
					infoText.setText(res.getString(R.string.info_3));
					infoImage.setX(tx2);
					infoImage.setY(ty);
					infoImage.setPivotX(imageHeight/2);
					infoImage.setPivotY(imageHeight/2);
					touch.start();
				}
				else if(step==4)
				{
					// Page 4 closes the bar if it is open and loops the hold-and-move hint.
					if(OPENED)
						hideBar();
					
					touch.cancel();
					infoImage.setLayoutParams(new RelativeLayout.LayoutParams(imageHeight, imageHeight));
					infoImage.setImageDrawable(res.getDrawable(R.drawable.info2_r));
					infoText.setText(res.getString(R.string.info_4));
					infoImage.setX(display.widthPixels-imageHeight+(iconWidth/4));
					infoImage.setY(ty);
					infoImage.setPivotX(imageHeight);
					infoImage.setPivotY(0);
					holdAndMove.start();
				}
				else if(step==5)
				{
					// The fifth press stops the loop, removes the overlay, ends tutorial mode and
					// records that the tutorial ended.
					holdAndMove.cancel();
					wm.removeView(view);
					TUTORIAL_MODE = false;
					preferences.putBoolean("tutorialEnded", true); 
				}
			}
	    });
		
	    wm.addView(view, viewParams);	
	}
	
	/**
	 * Caches the icon and label views of one grid item so a recycled view skips findViewById.
	 */
	class ViewHolder
	{
		ImageView icon;
		TextView text;
	}
}
