package infamous.apps.appsbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Faults that once gave a wrong result. */
@RunWith(RobolectricTestRunner.class)
public class RegressionTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void overlay() {
		ShadowSettings.setCanDrawOverlays(true);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Picks a drawer entry as the user does: open the drawer, tap the row, let the drawer close.
	 * Robolectric draws no frames, so the closing slide is finished with computeScroll.
	 */
	private static void page(MainActivity activity, int row) {
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.menu);
		drawer.openDrawer(Gravity.LEFT, false);
		activity.findViewById(row).performClick();
		idle(2000);
		drawer.computeScroll();
		idle(100);
	}

	private MainActivity settingsPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		page(activity, R.id.psettingsl);
		assertTrue(MainActivity.fragment instanceof FragmentSettings);
		assertTrue(MainActivity.fragment.isAdded());
		return activity;
	}

	/** Stores a setting as the settings page does; a first read makes the row that put updates. */
	private void pref(String key, Object value) {
		SQLiteBasePreferences prefs = new SQLiteBasePreferences(app);
		if (value instanceof Boolean) {
			prefs.getBoolean(key, false);
			prefs.putBoolean(key, (Boolean) value);
		} else {
			prefs.getInt(key, 0);
			prefs.putInt(key, (Integer) value);
		}
	}

	/** Puts Mail, named "Picture", on the left bar with the given icon, starts the app and its bars; returns their windows. */
	private List<View> leftBar(String icon) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the bar's icon tasks run in turn
		pref("tutorialStarted", true);
		pref("tutorialEnded", true);
		Launch.installApps();
		new SQLiteBase(app).addApp(new App("app", "com.example.mail.Main com.example.mail", "Picture", icon), "left");
		Robolectric.buildActivity(MainActivity.class).setup();
		Launch.runStartedServices(new BarsService[1]);
		idle(100);
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> bars = new ArrayList<>();
		for (View window : wm.getViews()) {
			if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
				bars.add(window);
			}
		}
		return bars;
	}

	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** A custom picture narrower than the icon size keeps its size on the left bar. */
	@Test
	public void smallCustomPictureOnLeftBar() {
		Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		String icon = ":;?:" + Base64.encodeToString(BitmapConverter.getBytes(picture), Base64.DEFAULT);
		ViewGroup grid = (ViewGroup) leftBar(icon).get(1).findViewById(R.id.icon).getParent().getParent();
		ImageView view = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().equals("Picture")) {
				view = (ImageView) grid.getChildAt(i).findViewById(R.id.icon);
			}
		}
		assertEquals(20, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	/** With translation off and hide on click, the left bar opens and closes at its x offset. */
	@Test
	public void leftBarKeepsItsOffsetWithoutTranslation() {
		pref("leftIndicatorModeTab", false);
		pref("leftOpenTranslation", false);
		pref("leftCloseTranslation", false);
		pref("leftBarXOffset", 20);
		List<View> windows = leftBar("ic_launcher");
		View arrow = ((ViewGroup) windows.get(0)).getChildAt(0);
		View parent = ((ViewGroup) windows.get(1)).getChildAt(0);
		float offset = -(int) (0.2f * parent.getLayoutParams().width);
		tap(arrow);
		idle(1000);
		assertEquals(offset, parent.getX(), 0f);
		tap(arrow);
		idle(1000);
		assertEquals(offset, parent.getX(), 0f);
	}

	/** On a scrolled Order list, dragging a row over itself draws no drop marker on it. */
	@Test
	public void dragOnScrolledOrderList() {
		Launch.installApps();
		SQLiteBase sql = new SQLiteBase(app);
		for (int i = 0; i < 20; i++) {
			sql.addApp(new App("app", "com.example.mail.Main com.example.mail", "Mail " + i, "ic_launcher"), "left");
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		page(activity, R.id.porderl);
		DragListView list = (DragListView) activity.findViewById(R.id.drag_listview);
		list.setSelection(3);
		idle(100);
		View row = list.getChildAt(1);
		float x = list.getWidth() - 5, y = row.getTop() + row.getHeight() / 4f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		assertTrue(row.getBackground() instanceof ColorDrawable);
		View other = list.getChildAt(4); // the child index that equals the dragged row's adapter position
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, other.getTop() + 5, 0));
		assertTrue(other.getBackground() instanceof BitmapDrawable);
	}

	/** Ticking the notification box while the service is not running leaves the notification shown. */
	@Test
	public void notificationBoxTickedBeforeServiceRuns() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View box = activity.findViewById(R.id.text_notification);
		box.performClick(); // off
		while (shadowOf(app).getNextStartedService() != null) {
			// the service is not running
		}
		box.performClick(); // on again
		BarsService[] bars = new BarsService[1];
		Launch.runStartedServices(bars);
		assertNotNull(shadowOf(bars[0]).getLastForegroundNotification());
		assertFalse(shadowOf(bars[0]).isForegroundStopped());
	}

	/** A package change refreshes a Shortcuts page whose activity is gone. */
	@Test
	public void packageChangeWithDetachedShortcutsPage() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		page(controller.get(), R.id.pshortcutsl);
		assertTrue(MainActivity.fragment instanceof FragmentShortcuts);
		controller.pause().stop().destroy();
		// Robolectric registers manifest receivers by action only, so the package broadcast is handed over directly.
		new MainActivity.UpdateListener().onReceive(app,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
		assertFalse(MainActivity.fragment.isAdded());
	}

	/** The arrow transparency is a percentage. */
	@Test
	public void arrowTransparencyLabelReadsPercent() {
		MainActivity activity = settingsPage();
		TextView label = (TextView) activity.findViewById(R.id.indicatorArrowTransparency);
		assertTrue(label.getText().toString(), label.getText().toString().endsWith("%"));
		((SeekBar) activity.findViewById(R.id.indicatorArrowTransparencyValue)).setProgress(7);
		assertTrue(label.getText().toString(), label.getText().toString().endsWith(" 7%"));
	}

	/** After the swap dialog refreshes the page, one tap opens a section that was open. */
	@Test
	public void sectionOpensWithOneTapAfterSwap() {
		MainActivity activity = settingsPage();
		View header = activity.findViewById(R.id.indicatorSet);
		View body = activity.findViewById(R.id.indicatorLay);
		header.performClick();
		assertEquals(View.VISIBLE, body.getVisibility());
		activity.findViewById(R.id.pswap).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.swapSettings).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(View.GONE, body.getVisibility());
		header.performClick();
		assertEquals(View.VISIBLE, body.getVisibility());
	}
}
