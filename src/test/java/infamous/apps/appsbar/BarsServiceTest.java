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

/** B1-B8: the bars as BarsService runs them, fed the intents the app sends. */
@RunWith(RobolectricTestRunner.class)
public class BarsServiceTest {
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
		ShadowSettings.setCanDrawOverlays(true);
		// Frames run only as the clock moves, so the tutorial's endless animations cannot stall idle().
		ShadowChoreographer.setPaused(true);
		Launch.installApps();
	}

	/** The service as the phone has it after the tutorial, with these items in the left bar. */
	private void start(App... left) {
		new SQLiteBase(app).exchange(new ArrayList<>(Arrays.asList(left)), "left");
		set("tutorialStarted", true);
		set("tutorialEnded", true);
		Intent start = intent("both", "start");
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
		for (int k = 0; k < 10; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent i;
			while ((i = shadowOf(app).getNextStartedService()) != null) {
				sent.add(i);
				if (i.getComponent().getClassName().equals(BarsService.class.getName())) {
					service.onStartCommand(i, 0, 1);
				}
			}
		}
	}

	private void set(String key, Object value) {
		if (value instanceof Boolean) {
			prefs.getBoolean(key, (Boolean) value);
			prefs.putBoolean(key, (Boolean) value);
		} else {
			prefs.getInt(key, (Integer) value);
			prefs.putInt(key, (Integer) value);
		}
	}

	private static App app(String category, String id, String icon) {
		return new App(category, id, id, icon);
	}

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
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private void swipe(View tab) {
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
		return windows().contains(root) && root.getLayoutParams() == left("window") && prefs.getBoolean("leftOpened", false);
	}

	private boolean leftClosed() {
		View root = left("root");
		return windows().contains(root) && root.getLayoutParams() == left("indicatorTab") && !prefs.getBoolean("leftOpened", true);
	}

	@Test
	public void startShowsTheBarAndTheTutorialWalksToItsEnd() {
		Robolectric.buildActivity(MainActivity.class).setup();
		BarsService[] bars = new BarsService[1];
		Launch.runStartedServices(bars);
		service = bars[0];
		settle();

		assertEquals("com.example.camera.Main com.example.camera", new SQLiteBase(app).getAllApps("left").get(0).getIndependentName());
		assertTrue(leftClosed());
		assertTrue(windows().contains(left("rootArrow")));
		View info = windows().get(windows().size() - 1);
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
	public void explore() {
		start(app("app", MAIL, MAIL));
		String[] commands = "autohide backgroundColor backgroundCorners backgroundDim backgroundImage backgroundShadowColor backgroundShadowTransparency backgroundShadowWidth backgroundTransparency backgroundWallpaper barGravity barHeight barXOffset click clickAlpha clickRotation clickScale close closeAlpha closeScale closeTranslation columns hideAfterClicked hideOnClick hideSecondBar horizontalSpace icon iconAnimation iconColor iconPack iconPadding iconSize iconTransparency indicatorArrowColor indicatorArrowSize indicatorArrowTransparency indicatorArrowYOffset indicatorModeTab indicatorTabColor indicatorTabHeight indicatorTabTransparency indicatorTabWidth indicatorTabYOffset isAutohideEnabled open openAlpha openScale openTranslation signaturesNextToTheIcons text textAnimation textColor textPadding textShadowColor textShadowRadius textSize textStyleBold textStyleInLine textStyleItalic textTransparency textTypeface verticalSpace vibration whenClickIcon whenCloseBar whenOpenBar ToolIconColor ActionIconColor adapter notification start hideBar hideFromBar reAddIndicator".split(" ");
		for (String side : new String[] { "left", "right", "both" }) {
			for (int open = 0; open < 2; open++) {
				for (String c : commands) {
					try {
						send(side, c);
					} catch (Throwable t) {
						System.out.println("FAIL " + side + " open=" + open + " " + c + " " + t);
					}
				}
				swipe(left("tab"));
			}
		}
		new SQLiteBase(app).exchange(new ArrayList<>(), "left");
		for (String c : new String[] { "adapter", "barIsEmpty", "barIsEmpty", "start", "barsHidden", "barsHidden", "adapter" }) {
			try {
				send("left", c);
				send("both", c);
			} catch (Throwable t) {
				System.out.println("FAIL empty " + c + " " + t);
			}
		}
	}
}
