/*
 * Tests editing a left-bar item's icon and name under Robolectric, by two routes: the Order page's
 * edit button in MainActivity, and dropping a long-pressed bar item on the bar's edit target. Each
 * route opens the same kind of dialog, and showEachGrid steps through its icon grids before one is
 * picked. After saving, assertBarAndDatabaseShow compares the first "left" row in the database
 * with the first item of the bar's grid. Before each test, AsyncTasks are set to run on the
 * calling thread. The shared bars slot keeps one BarsService across calls to
 * Launch.runStartedServices, so later commands reach the bar built at start.
 */
package infamous.apps.appsbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import com.yalantis.ucrop.UCropActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Edit an item's name and icon. */
@RunWith(RobolectricTestRunner.class)
public class EditIconTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One-slot holder that Launch.runStartedServices fills with the first BarsService it builds
	 * and reuses afterwards, so later "adapter" commands reach the service that owns the bar
	 * windows.
	 */
	private final BarsService[] bars = new BarsService[1];
	/**
	 * Set only by openEditFromOrderPage, so it is null in the bar-drop test, which does not read
	 * it.
	 */
	private MainActivity main;

	@Before
	public void runAsyncTasksInline() {
		// Running the work synchronously still leaves result delivery queued, which is why the
		// tests idle the main looper after each action.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // their results still come through the main looper
	}

	/** The left bar (seeded by the app's first run) running; the Order page with its first item's edit dialog open. */
	private AlertDialog openEditFromOrderPage() {
		// Without this permission MainActivity asks for it and starts no service (see
		// MainActivityTest), so no bar would exist.
		ShadowSettings.setCanDrawOverlays(true);
		// Must come before the activity is built so the first run sees the four launcher apps; the
		// standard grid's expected count depends on them.
		Launch.installApps();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Creates the services the activity queued and idles the looper after each, so the bar
		// windows exist before the dialog is used.
		Launch.runStartedServices(bars);
		((DrawerLayout) main.findViewById(R.id.menu)).openDrawer(Gravity.LEFT, false);
		main.findViewById(R.id.porderl).performClick();
		frames(main.getWindow().getDecorView());
		// Child 0 is the list's first item, the same item the later checks read at index 0 in the
		// database and in the bar.
		ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.drag_listview)).getChildAt(0);
		row.findViewById(R.id.edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The edit click shows its dialog through the looper, so the idle above is needed before
		// the latest AlertDialog is this one.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Runs drawn frames for a second: the drawer slides on draw, and the page swaps when it has closed. */
	private static void frames(View window) {
		// A 1x1 target is enough because the drawing only drives the drawer's slide, and its
		// output is never read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms each is 960 ms of looper time, enough for the drawer to close and the
		// page to swap.
		for (int i = 0; i < 60; i++) {
			window.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** Shows each of the five grids in turn, checks that it lays out all its icons, and returns the last, Flat. */
	private static GridView showEachGrid(Dialog dialog) {
		// The three arrays are parallel: index g pairs a radio button with the grid it shows and
		// that grid's expected child count.
		int[] radios = { R.id.standardIcons, R.id.captivaIcons, R.id.metroIcons, R.id.toolsactionsIcons, R.id.flatIcons };
		int[] grids = { R.id.standard, R.id.captiva, R.id.metro, R.id.toolsactions, R.id.flat };
		// The standard grid lists the installed launcher apps plus this app, so with four apps it
		// expects 4 + 1 = 5 children.
		int[] counts = { Launch.APPS.length + 1, // and this app
				Icons.Captiva.length, Icons.Metro.length, Icons.ToolsActions.length, Icons.Flat.length };
		GridView grid = null;
		// The order matters: after the loop, grid refers to the last entry, Flat, which is the one
		// returned.
		for (int g = 0; g < grids.length; g++) {
			dialog.findViewById(radios[g]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			grid = dialog.findViewById(grids[g]);
			assertEquals(View.VISIBLE, grid.getVisibility());
			assertEquals(counts[g], grid.getChildCount());
		}
		return grid;
	}

	/** The left bar's grid among the windows the service added. */
	private DragGridView barGrid() {
		// The service adds its bar windows through the application's window manager, whose shadow
		// keeps the list of added views.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View window : wm.getViews()) {
			DragGridView grid = find(window);
			if (grid != null) {
				return grid;
			}
		}
		return null;
	}

	/**
	 * Depth-first search that returns the first DragGridView found; the loop's instanceof test
	 * makes a plain View end it at once.
	 */
	private static DragGridView find(View view) {
		if (view instanceof DragGridView) {
			return (DragGridView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			DragGridView grid = find(((ViewGroup) view).getChildAt(i));
			if (grid != null) {
				return grid;
			}
		}
		return null;
	}

	/** The icon string of the bar's first item and of the database's first left row. */
	private void assertBarAndDatabaseShow(String icon, String name) {
		// Reads the stored row with a fresh SQLiteBase, so the check covers what was saved and not
		// just what the screen shows.
		App row = new SQLiteBase(app).getAllApps("left").get(0);
		assertEquals(icon, row.getIcon());
		assertEquals(name, row.getName());
		// The bar's first item is compared by icon only; the name is checked in the database row.
		assertEquals(icon, ((App) barGrid().getAdapter().getItem(0)).getIcon());
	}

	@Test
	public void orderPageEditPicksAnIconFromEachGrid() throws Exception {
		AlertDialog dialog = openEditFromOrderPage();
		GridView grid = showEachGrid(dialog);
		// Clicks position 2 in the Flat grid, so Icons.Flat[2] is the icon expected afterwards.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		((EditText) dialog.findViewById(R.id.edit_name)).setText("Post");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		DragListView list = main.findViewById(R.id.drag_listview);
		assertEquals(Icons.Flat[2], ((App) list.getAdapter().getItem(0)).getIcon());
		// Peek leaves the intent queued, so the next runStartedServices call still delivers the
		// "adapter" command to the bar.
		Intent sent = shadowOf(app).peekNextStartedService();
		assertEquals("adapter", sent.getStringExtra("command"));
		assertEquals("left", sent.getStringExtra("info"));
		Launch.runStartedServices(bars);
		assertBarAndDatabaseShow(Icons.Flat[2], "Post");
	}

	@Test
	public void orderPageEditTakesACroppedPicture() throws Exception {
		AlertDialog dialog = openEditFromOrderPage();
		// Captured before the edit, since this test changes only the picture and expects the name
		// to stay.
		String name = ((EditText) dialog.findViewById(R.id.edit_name)).getText().toString();
		dialog.findViewById(R.id.chooseimage).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4222, pick.requestCode);
		File picture = new File(app.getCacheDir(), "picked.png");
		// A 400x200 PNG in the cache directory stands in as the gallery's answer.
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4221, crop.requestCode);
		// The cropper runs from the intent the app built, and its own result code and data are
		// handed back to the activity unchanged.
		UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
		shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		String icon = new SQLiteBase(app).getAllApps("left").get(0).getIcon();
		// The stored icon is the literal prefix followed by Base64 PNG data; the four-character
		// prefix is stripped before decoding.
		assertTrue(icon.startsWith(":;?:"));
		byte[] png = Base64.decode(icon.substring(4), Base64.DEFAULT);
		Bitmap stored = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The 400x200 picture comes back stored as 192x192.
		assertEquals(192, stored.getWidth());
		assertEquals(192, stored.getHeight());
		Launch.runStartedServices(bars);
		assertBarAndDatabaseShow(icon, name);
	}

	@Test
	public void barDropOnEditChangesTheItem() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		Launch.installApps();
		Robolectric.buildActivity(MainActivity.class).setup();
		Launch.runStartedServices(bars);
		DragGridView grid = barGrid();
		View window = grid.getRootView();
		// Dragging from x = 0 to the window's width opens the bar's tab, and the one-second idle
		// lets the opening finish.
		touch(window, MotionEvent.ACTION_DOWN, 0, 50); // swipe the tab open
		touch(window, MotionEvent.ACTION_MOVE, window.getWidth(), 50);
		touch(window, MotionEvent.ACTION_UP, window.getWidth(), 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int[] cell = new int[2];
		grid.getChildAt(0).getLocationOnScreen(cell);
		touch(window, MotionEvent.ACTION_DOWN, cell[0] + 5, cell[1] + 5);
		// Idling the looper would not move that clock, so a real sleep is needed.
		Thread.sleep(600); // the long press: the grid times it with System.currentTimeMillis
		touch(window, MotionEvent.ACTION_MOVE, cell[0] + 6, cell[1] + 6); // claims the gesture
		touch(window, MotionEvent.ACTION_MOVE, cell[0] + 6, cell[1] + 6); // lifts the item, adds the targets
		ViewGroup frame = (ViewGroup) grid.getParent();
		View edit = frame.getChildAt(frame.getChildCount() - 2); // remove, edit, hide were added last
		int[] target = new int[2];
		edit.getLocationOnScreen(target);
		// Aims three quarters across and halfway down the edit target: a target at (40, 300) with
		// width 100 and height 60 gives (115, 330).
		int x = target[0] + edit.getLayoutParams().width * 3 / 4, y = target[1] + edit.getLayoutParams().height / 2;
		touch(window, MotionEvent.ACTION_MOVE, x, y);
		touch(window, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog opened from the bar must use the system-alert window type.
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
		GridView flat = showEachGrid(dialog);
		// Picks Flat position 3 and leaves the name as it is, which is why the expected name is
		// read from the database.
		flat.performItemClick(flat.getChildAt(3), 3, 3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String name = new SQLiteBase(app).getAllApps("left").get(0).getName();
		assertBarAndDatabaseShow(Icons.Flat[3], name);
	}

	private static void touch(View window, int action, int x, int y) {
		// Every event uses down time 0 and the current uptime as event time, with no meta state.
		window.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}
}
