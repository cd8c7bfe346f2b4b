/*
 * Drives BarsService end to end under Robolectric. Each test seeds bar items through SQLiteBase
 * and settings through SQLiteBasePreferences, starts the service, then feeds it touches and the
 * "info"/"command" start intents the app sends. settle() advances the paused main looper in steps
 * and forwards each service start the app requests back into the same service instance, recording
 * all of them in sent so tests can check the latest command. The bars' views, window params and
 * animators are read by reflection, and a bar counts as open or closed by which params its root
 * view carries and by the stored flag.
 */
package infamous.apps.appsbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The bars as BarsService runs them, fed the intents the app sends. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = BarsServiceTest.Wallpaper.class)
public class BarsServiceTest {

	/**
	 * The phone's wallpaper. Robolectric 4.18.1's own WallpaperManager shadow can't load on SDK 35
	 * (it names an SDK 36 class), so this one stands in for the host's wallpaper service.
	 */
	@org.robolectric.annotation.Implements(android.app.WallpaperManager.class)
	public static class Wallpaper {
		/**
		 * Set by a test to supply the wallpaper; while it is null, getDrawable returns null.
		 */
		static android.graphics.Bitmap bitmap;

		@org.robolectric.annotation.Implementation
		protected android.graphics.drawable.Drawable getDrawable() {
			return bitmap == null ? null : new android.graphics.drawable.BitmapDrawable(bitmap);
		}
	}
	/**
	 * Independent names in the "activity package" form that IndependentNameHelper splits at its
	 * space.
	 */
	static final String MAIL = "com.example.mail.Main com.example.mail", MUSIC = "com.example.music.Main com.example.music";
	private Application app;
	private SQLiteBasePreferences prefs;
	private BarsService service;
	/** Every service start the app asked for, in order (BarsService ones are also run). */
	private final List<Intent> sent = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = new SQLiteBasePreferences(app);
		// Makes Settings.canDrawOverlays report true for the app under test.
		ShadowSettings.setCanDrawOverlays(true);
		// Frames run only as the clock moves, so the tutorial's endless animations cannot stall idle().
		ShadowChoreographer.setPaused(true);
		Launch.installApps();
	}

	/** The service as the phone has it after the tutorial, with these items in the left bar. */
	private void start(App... left) {
		// exchange replaces the left table with exactly these items.
		new SQLiteBase(app).exchange(new ArrayList<>(Arrays.asList(left)), "left");
		set("tutorialStarted", true);
		set("tutorialEnded", true);
		Intent start = intent("both", "start");
		// buildService only runs onCreate, so onStartCommand is called by hand with the same
		// intent, as the system would deliver it.
		service = Robolectric.buildService(BarsService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		settle();
	}

	private Intent intent(String info, String command) {
		return new Intent(app, BarsService.class).putExtra("info", info).putExtra("command", command);
	}

	private void send(String info, String command) {
		service.onStartCommand(intent(info, command), 0, 1);
		settle();
	}

	/** Lets animations and posted work run, handing each service start to BarsService as the phone would. */
	private void settle() {
		// Ten 100 ms steps advance one second of virtual time. Because a handled start can request
		// another, the queue is drained again after every step.
		for (int k = 0; k < 10; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent i;
			while ((i = shadowOf(app).getNextStartedService()) != null) {
				sent.add(i);
				// Starts aimed at other services are only recorded; a test replays those itself
				// when needed, as with ActionsManager.
				if (i.getComponent().getClassName().equals(BarsService.class.getName())) {
					service.onStartCommand(i, 0, 1);
				}
			}
		}
	}

	private void set(String key, Object value) {
		// The get first stores the value as a default, because a put alone leaves a key that is
		// not yet stored unchanged, as DatabaseTest shows.
		if (value instanceof Boolean) {
			prefs.getBoolean(key, (Boolean) value);
			prefs.putBoolean(key, (Boolean) value);
		} else {
			prefs.getInt(key, (Integer) value);
			prefs.putInt(key, (Integer) value);
		}
	}

	/**
	 * The id serves as both the independent name and the display name.
	 */
	private static App app(String category, String id, String icon) {
		return new App(category, id, id, icon);
	}

	/**
	 * Reads a private field of the service's leftBar or rightBar object, for example bar("left",
	 * "tab").
	 */
	private Object bar(String side, String name) {
		return field(field(service, side + "Bar"), name);
	}

	private <T> T left(String name) {
		@SuppressWarnings("unchecked")
		T t = (T) bar("left", name);
		return t;
	}

	static Object field(Object o, String name) {
		try {
			// getDeclaredField searches only the object's own class, not its superclasses.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private static void touch(View v, int action, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		// The event goes straight to the given view, bypassing window hit testing.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private void swipe(View tab) {
		// A 100 px horizontal move with no UP is enough to open a bar from its tab in these tests.
		touch(tab, MotionEvent.ACTION_DOWN, 0, 5);
		touch(tab, MotionEvent.ACTION_MOVE, 100, 5);
		settle();
	}

	private void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 2, 2);
		touch(v, MotionEvent.ACTION_UP, 2, 2);
		settle();
	}

	private boolean leftOpen() {
		View root = left("root");
		// Open means the root is shown with the full window params and the saved leftOpened flag
		// agrees.
		return windows().contains(root) && root.getLayoutParams() == left("window") && prefs.getBoolean("leftOpened", false);
	}

	private boolean leftClosed() {
		View root = left("root");
		// Closed means the root carries the indicator-tab params instead and the flag is false.
		return windows().contains(root) && root.getLayoutParams() == left("indicatorTab") && !prefs.getBoolean("leftOpened", true);
	}

	@Test
	public void startShowsTheBarAndTheTutorialWalksToItsEnd() {
		// Runs the real first launch: the activity's setup requests the service, and
		// runStartedServices fills bars[0] with the instance it built.
		Robolectric.buildActivity(MainActivity.class).setup();
		BarsService[] bars = new BarsService[1];
		Launch.runStartedServices(bars);
		service = bars[0];
		settle();

		// A fresh database seeds exactly one left item.
		assertEquals("com.example.camera.Main com.example.camera", new SQLiteBase(app).getAllApps("left").get(0).getIndependentName());
		assertTrue(leftClosed());
		assertTrue(windows().contains(left("rootArrow")));
		// The tutorial's info window is the last window added.
		View info = windows().get(windows().size() - 1);
		// Steps 2 and 3 show the bar open and steps 4 and 5 show it closed; after step 5 the info
		// window is gone.
		for (int step = 2; step <= 5; step++) {
			info.findViewById(R.id.info_button).performClick();
			settle();
			assertEquals(step == 2 || step == 3, leftOpen());
		}
		assertFalse(windows().contains(info));
		assertTrue(prefs.getBoolean("tutorialEnded", false));
		assertTrue(leftClosed());
	}

	@Test
	public void tabArrowOutsideAutohideAndSecondBarOpenAndCloseTheBar() {
		start(app("app", MAIL, MAIL));
		// A right bar is set up so the later hideSecondBar case has a second bar to close.
		new SQLiteBase(app).exchange(new ArrayList<>(Arrays.asList(app("app", MUSIC, MUSIC))), "right");
		send("right", "adapter");
		swipe(left("tab"));
		assertTrue(leftOpen());
		assertEquals("reAddIndicator", sent.get(sent.size() - 1).getStringExtra("command"));
		tap(left("arrow"));
		assertTrue(leftClosed());
		tap(left("arrow"));
		assertTrue(leftOpen());
		// A touch far to the right of the bar counts as outside it and closes the bar.
		touch(left("root"), MotionEvent.ACTION_DOWN, 300, 5);
		settle();
		assertTrue(leftClosed());

		set("leftAutohideEnabled", true);
		set("leftAutohide", 1500);
		// Each setting takes effect only when its command is sent, so every set is followed by a
		// matching send.
		send("left", "isAutohideEnabled");
		send("left", "autohide");
		swipe(left("tab"));
		assertTrue(leftOpen());
		// Together with the settle in swipe and the one below, the clock runs well past the 1500
		// ms autohide delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		settle();
		assertTrue(leftClosed());

		set("leftAutohideEnabled", false);
		set("leftHideSecondBar", true);
		send("left", "isAutohideEnabled");
		send("left", "hideSecondBar");
		// Right opens first and then left. With hideSecondBar on, closing left also closes right,
		// as the rightOpened checks show.
		swipe((View) bar("right", "tab"));
		swipe(left("tab"));
		assertTrue(prefs.getBoolean("rightOpened", false));
		tap(left("arrow"));
		assertTrue(leftClosed());
		assertFalse(prefs.getBoolean("rightOpened", true));
	}

	@Test
	public void tappingAnItemLaunchesItAndDropsAnAppThatIsGone() {
		android.content.pm.PackageManager pm = app.getPackageManager();
		// A shortcut item survives only while its creating activity still answers
		// ACTION_CREATE_SHORTCUT, so one is registered for the mail package.
		ComponentName creator = new ComponentName("com.example.mail", "com.example.mail.Shortcut");
		shadowOf(pm).addActivityIfNotPresent(creator);
		shadowOf(pm).addIntentFilterForActivity(creator, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
		set("leftHideAfterClicked", false);
		start(app("app", MAIL, MAIL), app("shortcut", "com.example.mail.Shortcut intent:#Intent;action=android.intent.action.DIAL;end", "bphone"),
				app("tool", "bsound", "bsound"), app("action", "bhome_button", "bhome_button"), app("app", MUSIC, MUSIC));
		swipe(left("tab"));
		GridView grid = left("child");
		assertEquals(5, grid.getChildCount());
		// Music is uninstalled after the grid is built, so tapping it must drop it from the table
		// and leave 4 items.
		shadowOf(pm).removeActivity(new ComponentName("com.example.music", "com.example.music.Main"));
		// Taps run from last to first, so the music item at index 4 goes first and the lower
		// indices stay valid.
		for (int i = 4; i >= 0; i--) {
			tap(grid.getChildAt(i));
		}
		assertEquals(4, new SQLiteBase(app).getAllApps("left").size());
		// The home action arrives as a start for ActionsManager, which is replayed here to observe
		// the global action it performs.
		Intent action = sent.get(sent.size() - 1);
		assertEquals("bhome_button", action.getStringExtra("infamous.apps.appsbar.action"));
		ActionsManager manager = Robolectric.buildService(ActionsManager.class, action).create().startCommand(0, 1).get();
		assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), shadowOf(manager).getGlobalActionsPerformed());
		// The three activities come back as mail, dial, then sound settings, the reverse of the
		// order they were tapped.
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, mail.getAction());
		assertTrue(mail.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals("com.example.mail.Main", mail.getComponent().getClassName());
		assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(android.provider.Settings.ACTION_SOUND_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private float[] center(View v) {
		int[] l = new int[2];
		v.getLocationOnScreen(l);
		// Takes the larger of the measured size and the layout-param size, because a view not yet
		// laid out reports 0.
		return new float[] { l[0] + Math.max(v.getWidth(), v.getLayoutParams().width) / 2f,
				l[1] + Math.max(v.getHeight(), v.getLayoutParams().height) / 2f };
	}

	/** Long-presses item from and drops it on item to, or on the drag target named by to ("remove", "hide"). */
	private void drag(int from, Object to) {
		View root = left("root");
		GridView grid = left("child");
		float[] a = center(grid.getChildAt(from));
		touch(root, MotionEvent.ACTION_DOWN, a[0], a[1]);
		sleepPastLongPress();
		touch(root, MotionEvent.ACTION_MOVE, a[0], a[1]);
		touch(root, MotionEvent.ACTION_MOVE, a[0], a[1]);
		// A String names a drag-target view field on the grid, such as "hide" or "remove"; an
		// Integer is a grid position.
		float[] b = center(to instanceof String ? (View) field(grid, (String) to) : grid.getChildAt((Integer) to));
		touch(root, MotionEvent.ACTION_MOVE, b[0], b[1]);
		touch(root, MotionEvent.ACTION_UP, b[0], b[1]);
		settle();
	}

	/** The long press is timed with System.currentTimeMillis, which here is the wall clock. */
	private static void sleepPastLongPress() {
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private List<String> leftIds() {
		List<String> ids = new ArrayList<>();
		for (App a : new SQLiteBase(app).getAllApps("left")) {
			ids.add(a.getIndependentName());
		}
		return ids;
	}

	@Test
	public void dragSwapsRemovesAndHidesAndAnEmptiedBarGoesUntilItHasItemsAgain() {
		start(app("app", MAIL, MAIL), app("app", MUSIC, MUSIC));
		swipe(left("tab"));
		// Dropping item 0 on item 1 swaps them in the table and broadcasts the new order.
		drag(0, 1);
		assertEquals(Arrays.asList(MUSIC, MAIL), leftIds());
		assertEquals("infamous.apps.appsbar.FragmentOrder", shadowOf(app).getBroadcastIntents().get(0).getAction());
		// Dropping on the hide target closes the bar but keeps its items.
		drag(0, "hide");
		assertTrue(leftClosed());
		swipe(left("tab"));
		drag(0, "remove");
		assertEquals(Arrays.asList(MAIL), leftIds());
		// Captured before the last removal, so the check below is on the view that was showing.
		View root = left("root");
		drag(0, "remove");
		// Removing the last item requests barIsEmpty and takes the bar's window down. Adding an
		// item and sending adapter brings back both the root and the arrow.
		assertEquals("barIsEmpty", sent.get(sent.size() - 1).getStringExtra("command"));
		assertFalse(windows().contains(root));
		new SQLiteBase(app).addApp(app("app", MAIL, MAIL), "left");
		send("left", "adapter");
		assertTrue(windows().contains(left("root")));
		assertTrue(windows().contains(left("rootArrow")));
	}

	private void tapNotification() {
		// Replays the foreground notification's pending intent, which is what a tap on the
		// notification delivers.
		service.onStartCommand(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent(), 0, 1);
		settle();
	}

	private String text() {
		Notification n = shadowOf(service).getLastForegroundNotification();
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void notificationHidesAndShowsTheBarsAndTheCheckBoxTurnsItOffAndOn() {
		start(app("app", MAIL, MAIL));
		assertEquals(app.getString(R.string.touchToHide), text());
		tapNotification();
		assertFalse(windows().contains(left("root")));
		assertFalse(windows().contains(left("rootArrow")));
		assertEquals(app.getString(R.string.touchToShow), text());
		tapNotification();
		assertTrue(leftClosed());
		assertEquals(app.getString(R.string.touchToHide), text());

		// The settings screen's notification checkbox stops the foreground notification and then
		// restores it.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		View box = activity.findViewById(R.id.text_notification);
		box.performClick();
		settle();
		assertTrue(shadowOf(service).isForegroundStopped());
		box.performClick();
		settle();
		assertFalse(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void settingsCommandsChangeTheRunningBar() throws Exception {
		start(app("app", MAIL, MAIL));
		swipe(left("tab"));
		ViewGroup parent = left("parent");
		GridView grid = left("child");
		View root = left("root");
		// Widths are compared rather than fixed, because pixel sizes depend on density.
		int width = parent.getLayoutParams().width;
		set("leftColumns", 2);
		send("left", "columns");
		assertEquals(2, grid.getNumColumns());
		assertTrue(parent.getLayoutParams().width > width);
		// Icon and text size changes are detected by the adapter being replaced.
		Object adapter = grid.getAdapter();
		set("leftIconSize", 80);
		send("left", "iconSize");
		assertNotSame(adapter, grid.getAdapter());
		adapter = grid.getAdapter();
		set("leftTextSize", 20);
		send("left", "textSize");
		assertNotSame(adapter, grid.getAdapter());
		set("leftBarHeight", 50);
		send("left", "barHeight");
		// This only checks that the panel ends up shorter than half the screen height.
		assertTrue(parent.getLayoutParams().height < app.getResources().getDisplayMetrics().heightPixels / 2);
		set("leftHideOnClick", false);
		send("left", "hideOnClick");
		// With hideOnClick off, the root window takes the panel's width.
		assertEquals(parent.getLayoutParams().width, root.getLayoutParams().width);
		set("leftBarGravity", android.view.Gravity.TOP);
		set("leftBackgroundDim", 40);
		send("left", "barGravity");
		send("left", "backgroundDim");
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
		assertEquals(android.view.Gravity.TOP | android.view.Gravity.LEFT, window.gravity);
		// A dim setting of 40 becomes a window dimAmount of 0.4.
		assertEquals(0.4f, window.dimAmount, 0.01f);
		android.graphics.drawable.Drawable background = parent.getBackground();
		set("leftBackgroundColor", android.graphics.Color.RED);
		send("left", "backgroundColor");
		assertNotSame(background, parent.getBackground());
		java.io.File png = new java.io.File(app.getFilesDir(), "bg.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
			android.graphics.Bitmap.createBitmap(20, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// The get stores the key first so the put takes effect; the 20×40 PNG then becomes the top
		// background layer.
		prefs.getString("leftBackgroundImage", "null");
		prefs.putString("leftBackgroundImage", android.net.Uri.fromFile(png).toString());
		send("left", "backgroundImage");
		android.graphics.drawable.LayerDrawable layers = (android.graphics.drawable.LayerDrawable) parent.getBackground();
		assertTrue(layers.getDrawable(layers.getNumberOfLayers() - 1) instanceof android.graphics.drawable.BitmapDrawable);
		// With a 100×100 wallpaper, the top layer must be a slice as tall as the panel.
		Wallpaper.bitmap = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
		set("leftBackgroundWallpaper", true);
		send("left", "backgroundWallpaper");
		layers = (android.graphics.drawable.LayerDrawable) parent.getBackground();
		android.graphics.Bitmap slice = ((android.graphics.drawable.BitmapDrawable) layers.getDrawable(layers.getNumberOfLayers() - 1)).getBitmap();
		assertEquals(parent.getLayoutParams().height, slice.getHeight());
		set("leftIndicatorModeTab", false);
		send("left", "indicatorModeTab");
		assertTrue(((View) left("rootArrow")).getLayoutParams().width > 0);
		// a setting of the indicator not in use leaves it hidden, on either bar
		set("leftIndicatorTabHeight", 30);
		send("left", "indicatorTabHeight");
		assertEquals(0, ((WindowManager.LayoutParams) left("indicatorTab")).height);
		new SQLiteBase(app).exchange(new ArrayList<>(Arrays.asList(app("app", MUSIC, MUSIC))), "right");
		send("right", "adapter");
		set("rightIndicatorArrowSize", 30);
		send("right", "indicatorArrowSize");
		assertEquals(0, ((WindowManager.LayoutParams) bar("right", "indicatorArrow")).width);
		set("leftVibrationValue", 77);
		send("left", "vibration");
		set("leftClose", 150);
		send("left", "close");
		tap(left("arrow"));
		assertTrue(leftClosed());
		assertEquals(77, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// The 77 ms vibration and the 150 ms close animation are checked only after a tap has used
		// them.
		assertEquals(150, ((android.animation.Animator) left("disappear")).getDuration());
	}

	@Test
	public void bootStickyRestartTaskRemovalAndRotationBringTheBarsBack() {
		start(app("app", MAIL, MAIL));
		// The boot broadcast to StartApp must lead to a start command for the service.
		new StartApp().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent boot = shadowOf(app).getNextStartedService();
		assertEquals("start", boot.getStringExtra("command"));
		service.onStartCommand(boot, 0, 1);
		settle();
		assertTrue(leftClosed());
		BarsService restarted = Robolectric.buildService(BarsService.class).create().get();
		// A restart with a null intent, as a sticky service receives, still adds the bars' windows
		// and returns START_STICKY.
		assertEquals(android.app.Service.START_STICKY, restarted.onStartCommand(null, 0, 1));
		assertTrue(windows().contains(field(field(restarted, "leftBar"), "root")));
		service.onConfigurationChanged(new android.content.res.Configuration());
		settle();
		assertTrue(leftClosed());
		android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		service.onTaskRemoved(null);
		// Removing the task schedules an alarm whose pending intent starts both bars; onDestroy
		// leaves that alarm in place.
		Intent restart = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("start", restart.getStringExtra("command"));
		assertEquals("both", restart.getStringExtra("info"));
		service.onDestroy();
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void autohideAndShowingAgainLeaveTheWindowsOfHiddenOrEmptiedBarsAlone() {
		set("leftAutohideEnabled", true);
		set("rightAutohideEnabled", true);
		start(app("app", MAIL, MAIL));
		new SQLiteBase(app).exchange(new ArrayList<>(Arrays.asList(app("app", MUSIC, MUSIC))), "right");
		send("right", "adapter");
		swipe(left("tab"));
		swipe((View) bar("right", "tab"));
		// Hides both open bars through the notification, and the 3 s idle then lets their autohide
		// timers run while they are hidden.
		tapNotification();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		new SQLiteBase(app).exchange(new ArrayList<>(), "right");
		send("right", "adapter");
		tapNotification();
		assertTrue(leftOpen());
		// The right bar was emptied while hidden, so it stays off screen when the bars are shown
		// again.
		assertFalse(windows().contains(bar("right", "root")));
		drag(0, "remove");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		// Autohide firing after the left bar was emptied must not re-add its windows.
		assertFalse(windows().contains(left("root")));
		assertFalse(windows().contains(left("rootArrow")));
		new SQLiteBase(app).addApp(app("app", MAIL, MAIL), "left");
		new SQLiteBase(app).addApp(app("app", MUSIC, MUSIC), "right");
		send("both", "adapter");
		assertTrue(windows().contains(left("root")));
		assertTrue(windows().contains(bar("right", "root")));
	}
}
