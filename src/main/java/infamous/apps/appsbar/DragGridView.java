/*
 * Shows a side bar's entries in a grid whose items can be reordered, removed, edited or hidden by
 * dragging. onInterceptTouchEvent detects a press held still for half a second, which switches
 * onTouchEvent into drag mode. Drag mode snapshots the pressed cell into a translucent floating
 * copy and shows three target icons beside the bar in the parent FrameLayout. Moves highlight the
 * cell underneath, auto-scroll near the edges and slide hovered targets outward; lifting swaps two
 * entries, deletes one, opens editItemDialog or sends BarsService a hideFromBar command, then
 * removes the overlay. Changes go to the adapter's list, to SQLiteBase and out as intents carrying
 * the bar side, while the nested adapters feed the edit dialog's icon pickers and share
 * choosenIcon with it.
 */
package infamous.apps.appsbar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Expects its parent to be a FrameLayout, because the floating copy and the targets are added to
 * and removed from getParent() through that cast. Expects its adapter to be LeftBar.AppsAdapter or
 * RightBar.AppsAdapter, as selected by SIDE.
 */
public class DragGridView extends GridView {

	private Context con;
	private DisplayMetrics display;
	private PackageManager pm;
	private Resources res;
	private View currentView;
	private View downView;
	private View upView;
	/**
	 * Adapter position of the cell pressed when drag mode began; reset to 0 after each drop or
	 * cancel.
	 */
	private int downPosition = 0;
	/**
	 * Position of the entry being edited, copied from downPosition before editItemDialog so the Ok
	 * handler still has it after the drag state is reset; a local of the same name in onTouchEvent
	 * hides this field there.
	 */
	private int currentPosition;
	private int upPosition = 0;
	/**
	 * Horizontal position of the three targets within the parent, computed for each drag from
	 * SIDE, barOffset and fixedIconSize.
	 */
	private int xCordinate = 0;
	/**
	 * Offset of the finger from the pressed cell's top-left corner, kept so the floating copy
	 * stays under the same grab point while it follows the finger.
	 */
	private int xdistance;
	private int ydistance;
	private Vibrator v;
	private ImageView floatingView;
	private ImageView remove;
	private ImageView edit;
	private ImageView hide;
	/**
	 * Set on each move while the finger is inside the remove, edit or hide target, and read on
	 * ACTION_UP to pick the action.
	 */
	private boolean isInRemove;
	private boolean isInEdit;
	private boolean isInHide;
	/**
	 * Edge length of each target in pixels: iconSize plus a quarter, capped at a third of the
	 * parent's height so the three stacked targets fit.
	 */
	private int fixedIconSize;
	/**
	 * iconSize, barOffset and childBarWidth come from the setters below; they size and place the
	 * targets and bound the drag.
	 */
	private int iconSize;
	private int barOffset;
	private int childBarWidth;
	/**
	 * Either "left" or "right"; it selects the adapter type, the clamping direction and the target
	 * placement, and every intent sent here carries it.
	 */
	private String SIDE;
	private String currentIcon;
	private String currentName;
	/**
	 * Pixels per dp, truncated to int; the 5 dp slop test in onInterceptTouchEvent multiplies it.
	 */
	private int dp;
	/**
	 * Raw screen coordinates and time of the last ACTION_DOWN; onTouchEvent uses the coordinates
	 * to find the pressed cell when drag mode starts.
	 */
	private float startX;
	private float startY;
	private long startTime;
	private long endTime;
	/**
	 * True once a long press is detected, which routes onTouchEvent to the drag logic instead of
	 * plain GridView handling; only the ACTION_DOWN branch of onInterceptTouchEvent clears it.
	 */
	private boolean canSwipe;
	/**
	 * True only until the first onTouchEvent after the long press, which uses it to build the
	 * floating copy and the targets once.
	 */
	private boolean longClickStarted;
	private final int LONG_CLICK = 500;
	/**
	 * Cell size of the icon pickers in the edit dialog, 30 dp in pixels; padding is a tenth of it.
	 */
	private int size;
	private int padding;
	/**
	 * Icon name picked in the edit dialog; it starts as the entry's current icon, so that icon is
	 * highlighted and kept if Ok is pressed without a new pick.
	 */
	private String choosenIcon;
	private int horizontalSpace;
	private int verticalSpace;
	private int columns;

	/**
	 * Only this constructor sets SIDE, which the touch, position and persistence code all read.
	 */
	public DragGridView(Context context, String side) {
		super(context);
		SIDE = side;
		init(context);
	}

	public DragGridView(Context context) {
		super(context);
		init(context);
	}

	public DragGridView(Context context, AttributeSet atts) {
		super(context, atts);
		init(context);
	}

	public DragGridView(Context context, AttributeSet atts, int style) {
		super(context, atts, style);
		init(context);
	}

	/**
	 * Caches the services and the dp-based sizes. At density 2.0, dp is 2, size is 60 and padding
	 * is 6; at 1.5 the int cast gives dp 1, size 45 and padding 4.
	 */
	private void init(Context context) {
		con = context;
		res = con.getResources();
		pm = con.getPackageManager();
		display = res.getDisplayMetrics();
		v = (Vibrator) con.getSystemService(Context.VIBRATOR_SERVICE);
		dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				res.getDisplayMetrics());
		size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				30, res.getDisplayMetrics());
		padding = size / 10;
	}

	// A press held still past LONG_CLICK starts drag mode; moving away early lets the grid scroll
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The base result is ignored; this method alone decides whether to take the gesture.
		super.onInterceptTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			canSwipe = false;
			startX = ev.getRawX();
			startY = ev.getRawY();
			startTime = System.currentTimeMillis();
			// Feeding the down to the GridView itself keeps its scroll and click tracking in step,
			// even if the gesture is later intercepted.
			super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Within 5 dp of the start point the press counts as still. The elapsed time is
			// checked only when a move event arrives, so the long press fires on the first small
			// move after 500 ms.
			if (Math.abs(ev.getRawX() - startX) <= dp * 5
					&& Math.abs(ev.getRawY() - startY) <= dp * 5) {
				super.onTouchEvent(ev);
				endTime = System.currentTimeMillis();
				if (endTime - startTime > LONG_CLICK) {
					v.vibrate(100);
					canSwipe = true;
					longClickStarted = true;
					// Returning true steals the rest of the gesture into onTouchEvent, where
					// canSwipe selects drag mode.
					return true;
				}

			} else {
				// Leaving the slop before the timeout intercepts too, but with canSwipe false
				// onTouchEvent hands the events to GridView, which scrolls.
				return true;
			}
		}
		return false;
	};

	/**
	 * Always consumes the event. With drag mode off or no children it acts as a plain GridView;
	 * otherwise the first event sets up the drag, moves track it, and ACTION_UP or ACTION_CANCEL
	 * end it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (canSwipe == true && getChildCount() > 0) {

			columns = getNumColumns();

			// The cell size is taken from the first child, so every cell is treated as that size.
			float itemHeight = getChildAt(0).getHeight();
			float itemWidth = getChildAt(0).getWidth();

			// longClickStarted makes this branch run on the first event after interception,
			// usually a move, so the pressed cell is found from the stored startX and startY
			// rather than from this event.
			if (longClickStarted || ev.getAction() == MotionEvent.ACTION_DOWN) {

				longClickStarted = false;
				isInRemove = false;
				isInEdit = false;
				isInHide = false;

				downPosition = computePosition(itemHeight, itemWidth, startY,
						startX);

				// getChildAt indexes only the visible children, so the adapter position is shifted
				// by the first visible one; position 7 with first visible 4 is child 3.
				int downViewPossition = downPosition - getFirstVisiblePosition();
				downView = getChildAt(downViewPossition);
				if (downView != null) {

					// The cache is destroyed and rebuilt so the snapshot shows the cell as it
					// looks now.
					downView.setDrawingCacheEnabled(true);
					if (downView.getDrawingCache() != null)
						downView.destroyDrawingCache();
					downView.buildDrawingCache();
					floatingView = new ImageView(con);

					floatingView.setLayoutParams(new FrameLayout.LayoutParams(
							(int) itemWidth, (int) itemHeight));
					((FrameLayout) getParent()).addView(floatingView);
					Bitmap b = Bitmap.createBitmap(downView.getDrawingCache());
					floatingView.setImageBitmap(b);
					floatingView.setAlpha((float) 0.7);
					xdistance = (int) (ev.getX() - downView.getX());
					ydistance = (int) (ev.getY() - downView.getY());
					floatingView.setX(ev.getX() - xdistance);
					floatingView.setY(ev.getY() - ydistance);
					floatingView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});

					// Example: iconSize 48 gives 48 + 12 = 60; a parent 150 px tall caps it at 50.
					fixedIconSize = iconSize + (int) (iconSize * 0.25);

					if (((FrameLayout) getParent()).getHeight() < fixedIconSize * 3)
						fixedIconSize = ((FrameLayout) getParent()).getHeight() / 3;

					// The targets are centred on barOffset from the left edge for the left bar, or
					// on childBarWidth minus barOffset for the right bar.
					if (SIDE.equals("left"))
						xCordinate = -fixedIconSize / 2 + barOffset;
					else
						xCordinate = childBarWidth - fixedIconSize / 2
								- barOffset;

					// Centres the middle target vertically: with parent height 600 and
					// fixedIconSize 60 this is 210, so remove, edit and hide sit at 210, 270 and
					// 330, and edit spans 270 to 330 around 300.
					int startPoint = ((FrameLayout) getParent()).getHeight() / 2
							- fixedIconSize / 2 - fixedIconSize;

					remove = new ImageView(con);
					remove.setLayoutParams(new FrameLayout.LayoutParams(fixedIconSize,
							fixedIconSize));
					remove.setImageResource(R.drawable.remove);
					remove.setX(xCordinate);
					remove.setY(startPoint);

					edit = new ImageView(con);
					edit.setLayoutParams(new FrameLayout.LayoutParams(fixedIconSize,
							fixedIconSize));
					edit.setImageResource(R.drawable.settings);
					edit.setX(xCordinate);
					edit.setY(fixedIconSize + startPoint);

					hide = new ImageView(con);
					hide.setLayoutParams(new FrameLayout.LayoutParams(fixedIconSize,
							fixedIconSize));
					hide.setImageResource(R.drawable.phide);
					hide.setX(xCordinate);
					hide.setY(2 * fixedIconSize + startPoint);

					// Each target fades in over 300 ms with no delay.
					appearAnimation(remove, 300, 0);
					appearAnimation(edit, 300, 0);
					appearAnimation(hide, 300, 0);

					((FrameLayout) getParent()).addView(remove);
					((FrameLayout) getParent()).addView(edit);
					((FrameLayout) getParent()).addView(hide);

				}
			}

			if (ev.getAction() == MotionEvent.ACTION_MOVE) {

				// A result of -2 means no cell is under the finger; currentView then keeps its old
				// value and every cell is cleared.
				int currentPosition = computePosition(itemHeight, itemWidth,
						ev.getRawY(), ev.getRawX());
				int currentPositionViewPossition = currentPosition
						- getFirstVisiblePosition();

				if (currentPosition != -2)
					currentView = getChildAt(currentPositionViewPossition);

				// Only the cell under the finger gets the highlight drawable; every other visible
				// cell is reset to transparent on each move.
				for (int i = 0; i < getChildCount(); i++)
					if (currentPosition != -2
							&& i == currentPositionViewPossition)
						getChildAt(i).setBackgroundDrawable(
								getResources().getDrawable(R.drawable.highlight));
					else
						getChildAt(i).setBackgroundColor(
								Color.TRANSPARENT);

				int[] location = new int[2];

				if (downView != null) {

					if (SIDE.equals("left")) {

						// The copy follows the finger, but its x stops at childBarWidth minus one
						// cell width so it stays inside the left bar.
						if (ev.getX() - xdistance <= childBarWidth - itemWidth) {
							floatingView.setX(ev.getX() - xdistance);
							floatingView.setY(ev.getY() - ydistance);
						} else {
							floatingView.setX(childBarWidth - itemWidth);
							floatingView.setY(ev.getY() - ydistance);
						}

						// Each target's on-screen box is tested against the raw finger point.
						// While hovered, the target slides right 2 px per move until its screen x
						// is at least 0; otherwise it slides back left until its screen x is at
						// most minus half its size.
						remove.getLocationOnScreen(location);
						Rect rRect = new Rect(location[0], location[1],
								location[0] + fixedIconSize, location[1]
										+ fixedIconSize);

						if (rRect.contains((int) ev.getRawX(),
								(int) ev.getRawY()) == true) {
							if (location[0] < 0)
								remove.setX(remove.getX() + 2);
							isInRemove = true;
						} else {
							if (location[0] > -fixedIconSize / 2)
								remove.setX(remove.getX() - 2);
							isInRemove = false;
						}

						edit.getLocationOnScreen(location);
						Rect eRect = new Rect(location[0], location[1],
								location[0] + fixedIconSize, location[1]
										+ fixedIconSize);

						if (eRect.contains((int) ev.getRawX(),
								(int) ev.getRawY()) == true) {
							if (location[0] < 0)
								edit.setX(edit.getX() + 2);
							isInEdit = true;
						} else {
							if (location[0] > -fixedIconSize / 2)
								edit.setX(edit.getX() - 2);
							isInEdit = false;
						}

						hide.getLocationOnScreen(location);
						Rect hRect = new Rect(location[0], location[1],
								location[0] + fixedIconSize, location[1]
										+ fixedIconSize);

						if (hRect.contains((int) ev.getRawX(),
								(int) ev.getRawY()) == true) {
							if (location[0] < 0)
								hide.setX(hide.getX() + 2);
							isInHide = true;
						} else {
							if (location[0] > -fixedIconSize / 2)
								hide.setX(hide.getX() - 2);
							isInHide = false;
						}
					}

					if (SIDE.equals("right")) {

						// Mirrors the left case: the copy's x is kept from going below 0, so it
						// stays inside the right bar.
						if (ev.getX() - xdistance >= 0) {
							floatingView.setX(ev.getX() - xdistance);
							floatingView.setY(ev.getY() - ydistance);
						} else {
							floatingView.setX(0);
							floatingView.setY(ev.getY() - ydistance);
						}

						remove.getLocationOnScreen(location);
						Rect rRect = new Rect(location[0], location[1],
								location[0] + fixedIconSize, location[1]
										+ fixedIconSize);

						// While hovered, a target slides left 2 px per move until its screen x is
						// at most the screen width minus its size; otherwise it slides back right
						// until it reaches the width minus half its size.
						if (rRect.contains((int) ev.getRawX(),
								(int) ev.getRawY()) == true) {
							if (location[0] > display.widthPixels
									- fixedIconSize)
								remove.setX(remove.getX() - 2);
							isInRemove = true;
						} else {
							if (location[0] < display.widthPixels
									- fixedIconSize / 2)
								remove.setX(remove.getX() + 2);
							isInRemove = false;
						}

						edit.getLocationOnScreen(location);
						Rect eRect = new Rect(location[0], location[1],
								location[0] + fixedIconSize, location[1]
										+ fixedIconSize);

						if (eRect.contains((int) ev.getRawX(),
								(int) ev.getRawY()) == true) {
							if (location[0] > display.widthPixels
									- fixedIconSize)
								edit.setX(edit.getX() - 2);
							isInEdit = true;
						} else {
							if (location[0] < display.widthPixels
									- fixedIconSize / 2)
								edit.setX(edit.getX() + 2);
							isInEdit = false;
						}

						hide.getLocationOnScreen(location);
						Rect hRect = new Rect(location[0], location[1],
								location[0] + fixedIconSize, location[1]
										+ fixedIconSize);

						if (hRect.contains((int) ev.getRawX(),
								(int) ev.getRawY()) == true) {
							if (location[0] > display.widthPixels
									- fixedIconSize)
								hide.setX(hide.getX() - 2);
							isInHide = true;
						} else {
							if (location[0] < display.widthPixels
									- fixedIconSize / 2)
								hide.setX(hide.getX() + 2);
							isInHide = false;
						}

					}
				}

				// Within one cell height of the bottom or top the grid scrolls 20 px, but only as
				// move events arrive.
				if (ev.getY() > this.getHeight() - itemHeight) 
					super.smoothScrollBy(20, 4);

				if (ev.getY() < itemHeight) 
					super.smoothScrollBy(-20, 4);

			}

			if (ev.getAction() == MotionEvent.ACTION_UP) {

				// The drop cell comes from the raw lift point. A swap needs two distinct cells and
				// no target under the finger.
				upPosition = computePosition(itemHeight, itemWidth,
						ev.getRawY(), ev.getRawX());
				int upViewPossition = upPosition - getFirstVisiblePosition();
				upView = getChildAt(upViewPossition);

				if (downPosition != upPosition && downView != null
						&& upView != null) {
					upView.setBackgroundColor(Color.TRANSPARENT);
					if (isInRemove != true && isInEdit != true && isInHide != true) {
						
						ArrayList<App> allApps;
						
						if(SIDE.equals("left"))
							allApps = ((LeftBar.AppsAdapter) this.getAdapter()).getListOfApps();
						else
							allApps = ((RightBar.AppsAdapter) this.getAdapter()).getListOfApps();
						
						// The two removes and two adds swap the entries. With [A,B,C,D], down 1
						// and up 3: removing 1 gives [A,C,D], removing 2 gives [A,C], adding D at
						// 1 gives [A,D,C], adding B at 3 gives [A,D,C,B]. The other branch reaches
						// the same swap when down is larger.
						App dragged = allApps.get(downPosition);
						App moved = allApps.get(upPosition);
						
						if (downPosition < upPosition) {
							allApps.remove(downPosition);
							allApps.remove(upPosition - 1);
							allApps.add(downPosition, moved);
							allApps.add(upPosition, dragged);
						} else {
							allApps.remove(downPosition);
							allApps.remove(upPosition);
							allApps.add(upPosition, dragged);
							allApps.add(downPosition, moved);
						}

						if(SIDE.equals("left"))
							((LeftBar.AppsAdapter) this.getAdapter()).notifyDataSetChanged();
						else
							((RightBar.AppsAdapter) this.getAdapter()).notifyDataSetChanged();

						// The whole reordered list goes to SQLiteBase.exchange with the side, and
						// the order screen is told by broadcast.
						SQLiteBase sql = new SQLiteBase(con);
						sql.exchange(allApps, SIDE);

						startInformIntent("infamous.apps.appsbar.FragmentOrder");
					}
				}

				// The target actions depend only on a drag having been set up, not on the drop
				// cell, since the finger is over a target rather than a cell.
				if (downView != null) {
					if (isInRemove == true) {
						
						ArrayList<App> allApps;
						
						if(SIDE.equals("left"))
							allApps = ((LeftBar.AppsAdapter) this.getAdapter()).getListOfApps();
						else
							allApps = ((RightBar.AppsAdapter) this.getAdapter()).getListOfApps();
						
						// The category is read before removal because the entry is gone
						// afterwards; it picks which list screen gets a broadcast.
						String category = allApps.get(downPosition).getCategory();

						allApps.remove(downPosition);

						SQLiteBase sql = new SQLiteBase(con);
						// The stored row is deleted by its position in the bar, the same index
						// just removed from the list.
						sql.deleteApp(downPosition, SIDE);

						if(SIDE.equals("left"))
							((LeftBar.AppsAdapter) this.getAdapter()).notifyDataSetChanged();
						else
							((RightBar.AppsAdapter) this.getAdapter()).notifyDataSetChanged();

						if (category.equals("app"))
							startInformIntent("infamous.apps.appsbar.FragmentApps");
						else
							if (category.equals("shortcut"))
								startInformIntent("infamous.apps.appsbar.FragmentShortcuts");
						else
							if (category.equals("tool"))
								startInformIntent("infamous.apps.appsbar.FragmentTools");
						else
							if (category.equals("action"))
								startInformIntent("infamous.apps.appsbar.FragmentActions");
						
						startInformIntent("infamous.apps.appsbar.FragmentOrder");

						// Removing the last entry sends BarsService the barIsEmpty command for
						// this side.
						if (allApps.size() == 0) {
							Intent i = new Intent(con, BarsService.class);
							i.putExtra("info", SIDE);
							i.putExtra("command", "barIsEmpty");
							con.startService(i);
						}

					} else if (isInEdit == true) {
						
						if(SIDE.equals("left"))
						{
						// The position, icon and name are copied into fields before the drag state
						// is cleared below, because the dialog's Ok handler runs later and reads
						// them.
						currentPosition = downPosition;
						currentIcon = ((LeftBar.AppsAdapter) this.getAdapter()).getListOfApps().get(downPosition).getIcon();
						choosenIcon = currentIcon;
						currentName = ((LeftBar.AppsAdapter) this.getAdapter()).getListOfApps().get(downPosition).getName();
						}
						else
						{
						currentPosition = downPosition;
						currentIcon = ((RightBar.AppsAdapter) this.getAdapter()).getListOfApps().get(downPosition).getIcon();
						choosenIcon = currentIcon;
						currentName = ((RightBar.AppsAdapter) this.getAdapter()).getListOfApps().get(downPosition).getName();
						}
						
						editItemDialog();
						
					} else if (isInHide == true)
						startHideIntent();
				}

				// Teardown removes the floating copy and the targets from the parent and resets
				// the positions and views, so the next long press starts fresh.
				if (downView != null) {
					
					downView.setBackgroundColor(Color.TRANSPARENT);
					
					((FrameLayout) getParent()).removeView(floatingView);

					downPosition = 0;
					upPosition = 0;

					downView = null;
					currentView = null;
					upView = null;

					if (remove != null && edit != null && hide != null) {
						((FrameLayout) getParent()).removeView(remove);
						((FrameLayout) getParent()).removeView(edit);
						((FrameLayout) getParent()).removeView(hide);
					}

					remove = null;
					edit = null;
					hide = null;
				}
			}

			// Cancel does the same teardown as a lift but runs no swap and no target action.
			if (ev.getAction() == MotionEvent.ACTION_CANCEL) {

				upPosition = computePosition(itemHeight, itemWidth,
						ev.getRawY(), ev.getRawX());
				int upViewPossition = upPosition - getFirstVisiblePosition();
				upView = getChildAt(upViewPossition);

				if (downView != null) {
					
					((FrameLayout) getParent()).removeView(floatingView);

					downPosition = 0;
					upPosition = 0;

					downView = null;
					currentView = null;
					upView = null;

					if (remove != null && edit != null && hide != null) {
						((FrameLayout) getParent()).removeView(remove);
						((FrameLayout) getParent()).removeView(edit);
						((FrameLayout) getParent()).removeView(hide);
					}

					remove = null;
					edit = null;
					hide = null;
				}

				if (upView != null)
					upView.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			super.onTouchEvent(ev);
		}

		return true;
	}

	// Returns the adapter position under the given screen point, or -2 if none
	private int computePosition(float itemHeight, float itemWidth, float y,
			float x) {

		for (int i = 0; i < getChildCount(); i++) {
			int location[] = new int[2];
			getChildAt(i).getLocationOnScreen(location);

			// x is first pulled back into the bar. On the left, a point past childBarWidth minus
			// barOffset moves to half a cell inside that edge: width 200, offset 20 and cell 60
			// turn x 250 into 150. On the right, a point left of screen width minus childBarWidth
			// plus barOffset moves half a cell past that edge.
			if (SIDE.equals("left")) {
				if (x > childBarWidth - barOffset)
					x = childBarWidth - barOffset - itemWidth / 2;
			} else {
				if (x < display.widthPixels - childBarWidth + barOffset)
					x = display.widthPixels - childBarWidth + barOffset
							+ itemWidth / 2;
			}

			// Each visible child's box uses the first child's size; the first box containing the
			// point gives its adapter position through getPositionForView.
			Rect r = new Rect(location[0], location[1], location[0]
					+ (int) itemWidth, location[1] + (int) itemHeight);
			if (r.contains((int) x, (int) y) == true)
				return getPositionForView(getChildAt(i));
		}
		return -2;
	}

	/**
	 * Read when a drag starts to size the targets.
	 */
	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	/**
	 * Width of the bar in pixels; it bounds the floating copy, places the targets and clamps x in
	 * computePosition.
	 */
	public void setChildBarWidth(int barWidth) {
		childBarWidth = barWidth;
	}

	/**
	 * Inset used in target placement and in computePosition's clamp.
	 */
	public void setBarOffset(int barOffset) {
		this.barOffset = barOffset;
	}

	public void setVerticalSpace(int verSpace) {
		verticalSpace = verSpace;
	}

	public void setHorizontalSpace(int horSpace) {
		horizontalSpace = horSpace;
	}

	/**
	 * Lists the icon names in Icons.ToolsActions for the edit dialog; CaptivaAdapter, MetroAdapter
	 * and FlatAdapter below work the same way over their own arrays.
	 */
	private class ToolsActionsAdapter extends BaseAdapter {

		public ToolsActionsAdapter() {
		}

		@Override
		public int getCount() {
			return Icons.ToolsActions.length;
		}

		@Override
		public String getItem(int position) {
			return Icons.ToolsActions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView item;

			if (convertView == null) {
				item = new ImageView(con);
				item.setLayoutParams(new GridView.LayoutParams(size, size));
				item.setPadding(padding, padding, padding, padding);
			} else
				item = (ImageView) convertView;

			// inSampleSize 4 decodes the image at a quarter of each dimension. The result is then
			// scaled to width size, keeping its aspect ratio, so a 200 x 100 decode with size 60
			// becomes 60 x 30.
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeResource(res,
					res.getIdentifier(Icons.ToolsActions[position],
							"drawable", "infamous.apps.appsbar"), bfo);

			float aspectRatio = bitmap.getHeight() / (float) bitmap.getWidth();

			int width = size;
			int height = (int) (width * aspectRatio);

			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width,
					height, true);
			item.setImageBitmap(resizedBitmap);

			// The cell whose name equals choosenIcon gets the dark blue background.
			if (choosenIcon.equals(Icons.ToolsActions[position]))
				item.setBackgroundColor(res.getColor(R.color.darkBlue));

			return item;
		}
	}

	/**
	 * Same as ToolsActionsAdapter, over Icons.Captiva.
	 */
	private class CaptivaAdapter extends BaseAdapter {

		public CaptivaAdapter() {
		}

		@Override
		public int getCount() {
			return Icons.Captiva.length;
		}

		@Override
		public String getItem(int position) {
			return Icons.Captiva[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView item;

			if (convertView == null) {
				item = new ImageView(con);
				item.setLayoutParams(new GridView.LayoutParams(size, size));
				item.setPadding(padding, padding, padding, padding);
			} else
				item = (ImageView) convertView;

			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeResource(res,
					res.getIdentifier(Icons.Captiva[position], "drawable",
							"infamous.apps.appsbar"), bfo);

			float aspectRatio = bitmap.getHeight() / (float) bitmap.getWidth();

			int width = size;
			int height = (int) (width * aspectRatio);

			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width,
					height, true);
			item.setImageBitmap(resizedBitmap);

			if (choosenIcon.equals(Icons.Captiva[position]))
				item.setBackgroundColor(res.getColor(R.color.darkBlue));

			return item;
		}
	}

	/**
	 * Same as ToolsActionsAdapter, over Icons.Metro.
	 */
	private class MetroAdapter extends BaseAdapter {

		public MetroAdapter() {
		}

		@Override
		public int getCount() {
			return Icons.Metro.length;
		}

		@Override
		public String getItem(int position) {
			return Icons.Metro[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView item;

			if (convertView == null) {
				item = new ImageView(con);
				item.setLayoutParams(new GridView.LayoutParams(size, size));
				item.setPadding(padding, padding, padding, padding);
			} else
				item = (ImageView) convertView;

			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeResource(res, res.getIdentifier(
					Icons.Metro[position], "drawable", "infamous.apps.appsbar"), bfo);

			float aspectRatio = bitmap.getHeight() / (float) bitmap.getWidth();

			int width = size;
			int height = (int) (width * aspectRatio);

			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width,
					height, true);
			item.setImageBitmap(resizedBitmap);

			if (choosenIcon.equals(Icons.Metro[position]))
				item.setBackgroundColor(res.getColor(R.color.darkBlue));

			return item;
		}
	}

	/**
	 * Same as ToolsActionsAdapter, over Icons.Flat.
	 */
	private class FlatAdapter extends BaseAdapter {

		public FlatAdapter() {
		}

		@Override
		public int getCount() {
			return Icons.Flat.length;
		}

		@Override
		public String getItem(int position) {
			return Icons.Flat[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView item;

			if (convertView == null) {
				item = new ImageView(con);
				item.setLayoutParams(new GridView.LayoutParams(size, size));
				item.setPadding(padding, padding, padding, padding);
			} else
				item = (ImageView) convertView;

			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeResource(res, res.getIdentifier(Icons.Flat[position], "drawable",
							"infamous.apps.appsbar"), bfo);

			float aspectRatio = bitmap.getHeight() / (float) bitmap.getWidth();

			int width = size;
			int height = (int) (width * aspectRatio);

			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width,
					height, true);
			item.setImageBitmap(resizedBitmap);

			if (choosenIcon.equals(Icons.Flat[position]))
				item.setBackgroundColor(res.getColor(R.color.darkBlue));

			return item;
		}
	}

	/**
	 * Offers the icons of launcher activities. Unlike the other pickers it holds App entries, so
	 * choosenIcon is compared against App.getIcon().
	 */
	private class StandardAdapter extends BaseAdapter {

		private ArrayList<App> infos;

		public StandardAdapter() {

			infos = new ArrayList<App>();
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> availableActivities = pm.queryIntentActivities(intent, 1);

			// Each launcher activity becomes an App built from "app", its label, and twice the
			// activity name and package name joined by a space; Collections.sort then applies
			// App's own ordering.
			for (ResolveInfo ri : availableActivities)
				infos.add(new App("app", ri.activityInfo.name + " "
						+ ri.activityInfo.packageName, ri.loadLabel(
						pm).toString(), ri.activityInfo.name + " "
						+ ri.activityInfo.packageName));

			Collections.sort(infos);
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public App getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView item;

			if (convertView == null) {
				item = new ImageView(con);
				item.setLayoutParams(new GridView.LayoutParams(size, size));
				item.setPadding(padding, padding, padding, padding);
			} else
				item = (ImageView) convertView;

			Intent in = new Intent(Intent.ACTION_MAIN);
			in.addCategory(Intent.CATEGORY_LAUNCHER);
			// The activity is resolved again from the stored name, which IndependentNameHelper
			// splits back into package and class, to load its icon.
			in.setClassName(IndependentNameHelper.loadPackage(infos.get(position)
					.getIndependentName()), IndependentNameHelper
					.loadName(infos.get(position).getIndependentName()));

			ResolveInfo result = pm.resolveActivity(in, 0);
			Drawable d = result.loadIcon(pm);
			Bitmap b = drawableToBitmap(d);
			Bitmap sc = Bitmap.createScaledBitmap(b, b.getWidth(),
					b.getHeight(), true);
			Drawable newIcon = new BitmapDrawable(res, sc);

			item.setImageDrawable(newIcon);

			if (choosenIcon.equals(infos.get(position).getIcon()))
				item.setBackgroundColor(res.getColor(R.color.darkBlue));

			return item;
		}
	}

	/**
	 * Fades the view from transparent to opaque over duration ms, after a delay of postponeBy ms.
	 */
	private void appearAnimation(View v, int duration, int postponeBy) {

		final ObjectAnimator animation = ObjectAnimator.ofFloat(v, "alpha",
				new float[] { 0f, 1f });
		AnimatorSet as = new AnimatorSet();

		as.setDuration(duration);
		as.setStartDelay(postponeBy);
		as.playTogether(animation);

		as.start();
	}

	/**
	 * Sends BarsService the hideFromBar command with this bar's side under "info".
	 */
	private void startHideIntent() {
		Intent hide = new Intent(con, BarsService.class);
		hide.putExtra("info", SIDE);
		hide.putExtra("command", "hideFromBar");
		con.startService(hide);
	}

	/**
	 * Broadcasts an intent whose action is the given name, with this bar's side under "bar", so
	 * listening screens can refresh.
	 */
	private void startInformIntent(String where) {
		Intent inform = new Intent(where);
		inform.putExtra("bar", SIDE);
		con.sendBroadcast(inform);
	}

	/**
	 * Shows a dialog that renames the entry at currentPosition and picks its icon from one of five
	 * grids. choosenIcon is shared with the picker adapters and click handlers, and is written
	 * back only on Ok.
	 */
	private void editItemDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(con);

		builder.setTitle(res.getString(R.string.edit));
		View view = LayoutInflater.from(con).inflate(R.layout.edit_item, null);

		final EditText editName = (EditText) view.findViewById(R.id.edit_name);
		editName.setText(currentName);

		RadioGroup groupIcons = (RadioGroup) view.findViewById(R.id.groupIcon);

		final RadioButton standardIcons = (RadioButton) view
				.findViewById(R.id.standardIcons);
		final RadioButton flatIcons = (RadioButton) view
				.findViewById(R.id.flatIcons);
		final RadioButton captivaIcons = (RadioButton) view
				.findViewById(R.id.captivaIcons);
		final RadioButton metroIcons = (RadioButton) view
				.findViewById(R.id.metroIcons);
		final RadioButton toolsActionsIcons = (RadioButton) view
				.findViewById(R.id.toolsactionsIcons);
		final RadioButton chooseImage = (RadioButton) view
				.findViewById(R.id.chooseimage);

		// The standard grid starts visible to match the checked radio button, and the custom-image
		// option is hidden.
		standardIcons.setChecked(true);

		chooseImage.setVisibility(View.GONE);

		view.setBackgroundColor(res.getColor(R.color.white));
		editName.setTextColor(Color.BLACK);
		standardIcons.setTextColor(Color.BLACK);
		flatIcons.setTextColor(Color.BLACK);
		captivaIcons.setTextColor(Color.BLACK);
		metroIcons.setTextColor(Color.BLACK);
		toolsActionsIcons.setTextColor(Color.BLACK);
		chooseImage.setTextColor(Color.BLACK);

		final FixedGridView standard = (FixedGridView) view
				.findViewById(R.id.standard);
		final FixedGridView flat = (FixedGridView) view
				.findViewById(R.id.flat);
		final FixedGridView captiva = (FixedGridView) view
				.findViewById(R.id.captiva);
		final FixedGridView metro = (FixedGridView) view
				.findViewById(R.id.metro);
		final FixedGridView toolsactions = (FixedGridView) view
				.findViewById(R.id.toolsactions);

		standard.setAdapter(new StandardAdapter());
		flat.setAdapter(new FlatAdapter());
		captiva.setAdapter(new CaptivaAdapter());
		metro.setAdapter(new MetroAdapter());
		toolsactions.setAdapter(new ToolsActionsAdapter());

		standard.setVisibility(View.VISIBLE);
		flat.setVisibility(View.GONE);
		metro.setVisibility(View.GONE);
		captiva.setVisibility(View.GONE);
		toolsactions.setVisibility(View.GONE);

		groupIcons
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					// Exactly one grid is visible at a time, matching the checked button.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.standardIcons) {
							standard.setVisibility(View.VISIBLE);
							flat.setVisibility(View.GONE);
							metro.setVisibility(View.GONE);
							captiva.setVisibility(View.GONE);
							toolsactions.setVisibility(View.GONE);
						} else if (checkedId == R.id.flatIcons) {
							standard.setVisibility(View.GONE);
							flat.setVisibility(View.VISIBLE);
							metro.setVisibility(View.GONE);
							captiva.setVisibility(View.GONE);
							toolsactions.setVisibility(View.GONE);
						} else if (checkedId == R.id.metroIcons) {
							standard.setVisibility(View.GONE);
							flat.setVisibility(View.GONE);
							metro.setVisibility(View.VISIBLE);
							captiva.setVisibility(View.GONE);
							toolsactions.setVisibility(View.GONE);
						} else if (checkedId == R.id.captivaIcons) {
							standard.setVisibility(View.GONE);
							flat.setVisibility(View.GONE);
							metro.setVisibility(View.GONE);
							captiva.setVisibility(View.VISIBLE);
							toolsactions.setVisibility(View.GONE);
						} else if (checkedId == R.id.toolsactionsIcons) {
							standard.setVisibility(View.GONE);
							flat.setVisibility(View.GONE);
							metro.setVisibility(View.GONE);
							captiva.setVisibility(View.GONE);
							toolsactions.setVisibility(View.VISIBLE);
						}
					}
				});

		standard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A click stores the cell's icon name, repaints the visible cells white and the
				// clicked one blue; the handlers for the other grids below do the same with plain
				// string names.
				choosenIcon = ((StandardAdapter) standard.getAdapter())
						.getItem(position).getIcon();

				for (int i = 0; i < parent.getChildCount(); i++)
					parent.getChildAt(i).setBackgroundColor(
							res.getColor(R.color.white));

				view.setBackgroundColor(res.getColor(R.color.blue));

			}
		});

		flat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				choosenIcon = ((String) flat.getAdapter().getItem(position));

				for (int i = 0; i < parent.getChildCount(); i++)
					parent.getChildAt(i).setBackgroundColor(
							res.getColor(R.color.white));

				view.setBackgroundColor(res.getColor(R.color.blue));

			}
		});

		metro.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				choosenIcon = ((String) metro.getAdapter().getItem(position));

				for (int i = 0; i < parent.getChildCount(); i++)
					parent.getChildAt(i).setBackgroundColor(
							res.getColor(R.color.white));

				view.setBackgroundColor(res.getColor(R.color.blue));

			}
		});

		captiva.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				choosenIcon = ((String) captiva.getAdapter().getItem(position));

				for (int i = 0; i < parent.getChildCount(); i++)
					parent.getChildAt(i).setBackgroundColor(
							res.getColor(R.color.white));

				view.setBackgroundColor(res.getColor(R.color.blue));

			}
		});

		toolsactions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				choosenIcon = ((String) toolsactions.getAdapter().getItem(
						position));

				for (int i = 0; i < parent.getChildCount(); i++)
					parent.getChildAt(i).setBackgroundColor(
							res.getColor(R.color.white));

				view.setBackgroundColor(res.getColor(R.color.blue));

			}
		});

		builder.setView(view);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			// Writes the name and choosenIcon into the in-memory entry and refreshes the grid,
			// then stores them with SQLiteBase.update at the same position and tells the order
			// screen.
			public void onClick(DialogInterface dialog, int which) {
				
				if(SIDE.equals("left"))
				{
					((LeftBar.AppsAdapter) DragGridView.this.getAdapter()).getListOfApps().get(currentPosition).setIcon(choosenIcon);
					((LeftBar.AppsAdapter) DragGridView.this.getAdapter()).getListOfApps().get(currentPosition).setName(editName.getText().toString());
					((LeftBar.AppsAdapter) DragGridView.this.getAdapter()).notifyDataSetChanged();
				}
				else
				{
					((RightBar.AppsAdapter) DragGridView.this.getAdapter()).getListOfApps().get(currentPosition).setIcon(choosenIcon);
					((RightBar.AppsAdapter) DragGridView.this.getAdapter()).getListOfApps().get(currentPosition).setName(editName.getText().toString());
					((RightBar.AppsAdapter) DragGridView.this.getAdapter()).notifyDataSetChanged();
				}

				SQLiteBase sql = new SQLiteBase(con);
				sql.update(currentPosition, choosenIcon, editName.getText().toString(), SIDE);
				startInformIntent("infamous.apps.appsbar.FragmentOrder");

			}

		});

		builder.setNegativeButton(res.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					// Cancel discards the picks; choosenIcon is reset from the entry the next time
					// the dialog opens.
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		Dialog d = builder.create();

		// A system alert window type lets the dialog attach without an Activity window token,
		// since this view's context need not be an Activity.
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		d.show();

	}

	/**
	 * Returns the drawable's own bitmap when it has one; otherwise it draws the drawable into a
	 * new ARGB_8888 bitmap of its intrinsic size.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			// Single color bitmap will be created of 1x1 pixel
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		// The bounds are set to the canvas size so the drawable fills the new bitmap instead of
		// drawing at whatever bounds it already had.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

}
