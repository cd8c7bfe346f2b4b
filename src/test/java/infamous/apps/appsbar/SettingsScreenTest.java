/*
 * Drives MainActivity's settings screen the way a user does, through the navigation drawer, its
 * pages, dialogs and activity results, then checks what lands in the two SQLite stores and which
 * service starts were sent. The tests share the application, its PackageManager, the item store
 * sql (items per side, "left" or "right"), the preference store prefs, and the activity that
 * start() builds. A test seeds data or installs activities first, then calls start(), reaches a
 * page with open(), drains sent() to compare service starts, and reads sql or prefs back. Looper
 * work and the drawer's animation only move forward when idle() runs, so it follows each UI step.
 */
package infamous.apps.appsbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.*;
import com.yalantis.ucrop.UCropActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The pages and entries of the settings screen, run from MainActivity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final PackageManager pm = app.getPackageManager();
	/**
	 * Built on the application context, so the tests can seed items before start() and read back
	 * what the screens store.
	 */
	private final SQLiteBase sql = new SQLiteBase(app);
	private final SQLiteBasePreferences prefs = new SQLiteBasePreferences(app);
	/**
	 * Set only by start(), and null until then, which idle() checks before drawing.
	 */
	private MainActivity activity;

	/**
	 * Overlay drawing is allowed and Launch.installApps() runs before the activity is built, so
	 * both are already in place while it is created.
	 */
	private void start() {
		ShadowSettings.setCanDrawOverlays(true);
		Launch.installApps();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// Throws away the service starts made during startup, so a test's later sent() holds only
		// the starts its own actions caused.
		sent();
	}

	/** Lets a second pass, drawing frames as the screen does (the drawer animates in draw). */
	private void idle() {
		// One pixel is enough because only the draw pass matters here, not its output.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Fifty steps of 20 ms move the main looper one second in all, with a frame drawn after
		// each step.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (activity != null) activity.getWindow().getDecorView().draw(canvas);
		}
	}

	/** Opens the drawer, taps the entry and lets the drawer close: the page it shows. */
	private UpdatedFragment open(int entry) {
		((DrawerLayout) activity.findViewById(R.id.menu)).openDrawer(Gravity.LEFT);
		// The drawer must have finished opening before the entry can take the click.
		idle();
		activity.findViewById(entry).performClick();
		// Lets the fragment transaction and the drawer's closing run, so page() sees the new
		// fragment.
		idle();
		return page();
	}

	private UpdatedFragment page() {
		// Every page shown in R.id.container is expected to be an UpdatedFragment; any other
		// fragment throws ClassCastException here.
		return (UpdatedFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private ListView list(int id) {
		// Searches only the current page's view, and throws NullPointerException if that page has
		// no view yet.
		return (ListView) page().getView().findViewById(id);
	}

	/** "info command" of each BarsService start since the last call, or the class name. */
	private List<String> sent() {
		List<String> out = new ArrayList<>();
		Intent i;
		// Each call to getNextStartedService removes one intent from the shadow's queue, so this
		// loop empties it and a second sent() sees only newer starts.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			// For example, a BarsService start with info "right" and command "adapter" gives
			// "right adapter", and an ActionsManager start gives ".ActionsManager".
			out.add(i.getComponent().getShortClassName().equals(".BarsService")
					? i.getStringExtra("info") + " " + i.getStringExtra("command") : i.getComponent().getShortClassName());
		}
		return out;
	}

	/** The list row whose label is name. */
	private View row(ListView list, String name) {
		// Only rows currently laid out as children are searched, so a row scrolled off screen is
		// reported as missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) return row;
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Keeps the order getAllApps returns, which the order and copy tests compare against.
	 */
	private List<String> names(String side) {
		List<String> out = new ArrayList<>();
		for (App a : sql.getAllApps(side)) out.add(a.getName());
		return out;
	}

	private static App app(String pkg, String name) {
		// For example, ("com.example.mail", "Mail") gives category "app" and the independent name
		// "com.example.mail.Main com.example.mail", the same form the apps page stores (checked in
		// appsPageAddsAndRemovesAnApp).
		return new App("app", pkg + ".Main " + pkg, name, pkg + ".Main " + pkg);
	}

	/** Makes the side's table hold exactly these items (in place of the tutorial's first item). */
	private void seed(String side, App... apps) {
		// With no apps given, the side's table is emptied, which receiversRefreshTheOpenPage
		// relies on.
		sql.exchange(new ArrayList<>(Arrays.asList(apps)), side);
	}

	/** Delivers a broadcast to the receivers the manifest declares for it, as the system does. */
	private void deliver(Intent intent) throws Exception {
		List<android.content.pm.ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
		// Exactly one manifest receiver must match; the receiver is built through its no-argument
		// constructor and called with the application context.
		assertEquals(1, receivers.size());
		((android.content.BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
		idle();
	}

	private void installActivity(String pkg, String cls, String label, String action, String category) {
		// The class name is the package with cls appended, for example
		// "com.example.contacts.Create".
		ComponentName c = new ComponentName(pkg, pkg + cls);
		android.content.pm.ActivityInfo info = shadowOf(pm).addActivityIfNotPresent(c);
		info.nonLocalizedLabel = label;
		// The label goes on both the activity and its application, so the screen shows it
		// whichever of the two it reads.
		info.applicationInfo.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(action);
		if (category != null) filter.addCategory(category);
		// Without this filter the package manager would not resolve the activity for the action
		// and category.
		shadowOf(pm).addIntentFilterForActivity(c, filter);
	}

	/** Picks a colour in the ColorPickerDialog the swatch opened. */
	private int pick(View swatch, int r, int g, int b) {
		swatch.performClick();
		// Relies on the swatch's click leaving a ColorPickerDialog as the latest dialog.
		ColorPickerDialog d = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		d.red.setProgress(r);
		d.green.setProgress(g);
		d.blue.setProgress(b);
		// Progress is set directly on the three seek bars before OK is pressed; the return value
		// is the packed colour expected in prefs, for example rgb(10, 200, 30).
		d.ok.performClick();
		return android.graphics.Color.rgb(r, g, b);
	}

	private View dialogButton(int id) {
		// The swap, copy and import dialogs stay open between taps, so each of their buttons is
		// found in the same latest dialog.
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
	}

	/** Hands the result of the last activity started for result back to MainActivity. */
	private ShadowActivity.IntentForResult answer(int requestCode, int resultCode, Intent data) {
		// Removes the next request from the queue and fails if its code differs. The request is
		// returned so a caller can inspect the intent, as the import test does with its MIME type.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		shadowOf(activity).receiveResult(asked.intent, resultCode, data);
		return asked;
	}

	@Test
	public void drawerEntriesShowTheirPageTitleAndMarker() {
		start();
		// Left entries come first, then right ones, so e % 6 picks the same page class and name
		// for both sides.
		int[] entries = { R.id.pappsl, R.id.pshortcutsl, R.id.ptoolsl, R.id.pactionsl, R.id.porderl, R.id.psettingsl,
				R.id.pappsr, R.id.pshortcutsr, R.id.ptoolsr, R.id.pactionsr, R.id.porderr, R.id.psettingsr };
		int[] markers = { R.id.pl1, R.id.pl2, R.id.pl3, R.id.pl4, R.id.pl5, R.id.pl6,
				R.id.pr1, R.id.pr2, R.id.pr3, R.id.pr4, R.id.pr5, R.id.pr6 };
		Class<?>[] pages = { FragmentApps.class, FragmentShortcuts.class, FragmentTools.class, FragmentActions.class,
				FragmentOrder.class, FragmentSettings.class };
		String[] names = { "Apps", "Shortcuts", "Tools", "Actions", "Order", "Settings" };
		// For example, e = 7 must show FragmentShortcuts titled "Right bar - Shortcuts", with only
		// marker pr2 visible.
		for (int e = 11; e >= 0; e--) {
			assertEquals(pages[e % 6], open(entries[e]).getClass());
			assertEquals((e < 6 ? "Left bar - " : "Right bar - ") + names[e % 6],
					activity.getSupportActionBar().getTitle().toString());
			// Exactly one marker is visible: the one at the same index as the entry.
			for (int m = 0; m < 12; m++)
				assertEquals(m == e, activity.findViewById(markers[m]).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void appsPageAddsAndRemovesAnApp() {
		start();
		open(R.id.pappsr);
		// The Camera row comes from the apps installed in start().
		View camera = row(list(R.id.apps_listview), "Camera");
		assertNotNull(((ImageView) camera.findViewById(R.id.icon)).getDrawable());
		camera.findViewById(R.id.add).performClick();
		// Two taps store the same app twice, and each tap sends one "right adapter".
		camera.findViewById(R.id.add).performClick();
		assertEquals(List.of("right adapter", "right adapter"), sent());
		ArrayList<App> right = sql.getAllApps("right");
		assertEquals(2, right.size());
		assertEquals("app", right.get(0).getCategory());
		assertEquals("com.example.camera.Main com.example.camera", right.get(0).getIndependentName());
		// A single tap on remove clears both stored copies, as the count of 0 shows.
		camera.findViewById(R.id.remove).performClick();
		assertEquals(List.of("right adapter"), sent());
		assertEquals(0, sql.getAllApps("right").size());
		// After removal the remove button is dimmed to an alpha of about 0.4.
		assertEquals(0.4f, camera.findViewById(R.id.remove).getAlpha(), 0.01f);
	}

	@Test
	public void shortcutsPageStoresTheCreatedShortcutWithItsIcon() {
		// An activity answering ACTION_CREATE_SHORTCUT is what makes the page list "Contact".
		installActivity("com.example.contacts", ".Create", "Contact", Intent.ACTION_CREATE_SHORTCUT, null);
		start();
		open(R.id.pshortcutsr);
		View contact = row(list(R.id.apps_listview), "Contact");
		assertNotNull(((ImageView) contact.findViewById(R.id.icon)).getDrawable());
		Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("content://contacts/people/1"));

		contact.findViewById(R.id.add).performClick();
		// First result: the shortcut's icon is given as a resource.
		answer(4111, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Ann").putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(app, R.drawable.ic_launcher)));
		contact.findViewById(R.id.add).performClick();
		// Second result: the icon is a 300x200 bitmap.
		answer(4111, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Bob")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
		contact.findViewById(R.id.add).performClick();
		// Third result: no shortcut intent, so a toast is shown and nothing is stored.
		answer(4111, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "None"));
		assertEquals(app.getString(R.string.shortcutIsntSupported), ShadowToast.getTextOfLatestToast());
		contact.findViewById(R.id.add).performClick();
		// Fourth result: a shortcut intent but no icon at all.
		answer(4111, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, "No icon"));
		// Only the three results that were stored send "right adapter".
		assertEquals(List.of("right adapter", "right adapter", "right adapter"), sent());

		ArrayList<App> right = sql.getAllApps("right");
		assertEquals(3, right.size());
		// The shortcut with no icon is stored as "1 null".
		assertEquals("1 null", right.get(2).getIcon());
		assertEquals("shortcut", right.get(0).getCategory());
		// The independent name joins the creating activity's class name to the target's URI form.
		assertEquals("com.example.contacts.Create " + target.toUri(0), right.get(0).getIndependentName());
		// A resource icon is stored as "0", the package, then the full resource name.
		assertEquals("0 infamous.apps.appsbar infamous.apps.appsbar:drawable/ic_launcher", right.get(0).getIcon());
		// A bitmap icon is stored as a two-character prefix followed by Base64 PNG, which
		// substring(2) removes.
		byte[] png = Base64.decode(right.get(1).getIcon().substring(2), Base64.DEFAULT);
		Bitmap icon = BitmapFactory.decodeByteArray(png, 0, png.length);
		// 300x200 comes back as 192x128: the aspect ratio is kept, with a scale of 0.64.
		assertEquals(192, icon.getWidth());
		assertEquals(128, icon.getHeight());
	}

	@Test
	public void toolsPageListsSupportedToolsAndStoresTheirColour() {
		// Telephony and Bluetooth are turned off and Wi-Fi and location on, and the expected count
		// of 10 tools rests on this mix.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_WIFI, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
		start();
		open(R.id.ptoolsr);
		ListView list = list(R.id.apps_listview);
		assertEquals(10, list.getAdapter().getCount());
		View wifi = row(list, app.getString(R.string.wifi));
		wifi.findViewById(R.id.add).performClick();
		// A stored tool has category "tool" and the icon name "bwifi".
		assertEquals("tool bwifi", sql.getAllApps("right").get(0).getCategory() + " " + sql.getAllApps("right").get(0).getIcon());
		wifi.findViewById(R.id.remove).performClick();
		assertEquals(0, sql.getAllApps("right").size());
		assertEquals(List.of("right adapter", "right adapter"), sent());

		// The colour swatch is the second child of the page's root view.
		int color = pick(((ViewGroup) page().getView()).getChildAt(1), 10, 200, 30);
		assertEquals(color, prefs.getInt("rightToolIconColor", 0));
		// Changing the colour sends only "right ToolIconColor"; no adapter refresh is sent.
		assertEquals(List.of("right ToolIconColor"), sent());
	}

	@Test
	public void actionsPageAddsActionsAndAsksForTheAccessibilityService() {
		start();
		open(R.id.pactionsl);
		// While ActionsManager is not enabled, opening the page shows a dialog with a go button.
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertNotNull(info.findViewById(R.id.go));
		info.dismiss();
		ListView list = list(R.id.apps_listview);
		assertEquals(5, list.getAdapter().getCount());
		row(list, app.getString(R.string.home)).findViewById(R.id.add).performClick();
		// The action is added at the end of the left list.
		App home = sql.getAllApps("left").get(sql.getAllApps("left").size() - 1);
		assertEquals("action bhome_button", home.getCategory() + " " + home.getIcon());
		int color = pick(((ViewGroup) page().getView()).getChildAt(1), 0, 0, 255);
		assertEquals(color, prefs.getInt("leftActionIconColor", 0));
		assertEquals(List.of("left adapter", "left ActionIconColor"), sent());

		AccessibilityServiceInfo enabled = new AccessibilityServiceInfo();
		// setComponentName is not public API, so it is called through reflection to make
		// ActionsManager count as enabled.
		ReflectionHelpers.callInstanceMethod(enabled, "setComponentName", ReflectionHelpers.ClassParameter.from(
				ComponentName.class, new ComponentName(app, ActionsManager.class)));
		shadowOf(app.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(List.of(enabled));
		open(R.id.pactionsr);
		// No new dialog appeared once the service was enabled, yet the page still opened.
		assertSame(info, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(page() instanceof FragmentActions);
	}

	@Test
	public void orderPageDeletesAndDragsItems() throws Exception {
		seed("left", app("com.example.mail", "Mail"), app("com.example.camera", "Camera"), app("com.example.music", "Music"));
		start();
		DragListView list = (DragListView) open(R.id.porderl).getView().findViewById(R.id.drag_listview);
		// The icons load in an AsyncTask on a background thread, so real time must pass; this
		// waits up to 50 rounds for the third row's bitmap.
		for (int i = 0; i < 50 && icon(list.getChildAt(2)) == null; i++) {
			Thread.sleep(20); // the icons load in an AsyncTask
			idle();
		}
		assertNotNull(icon(row(list, "Music")));

		row(list, "Mail").findViewById(R.id.remove).performClick();
		// Removing Mail keeps the rest of the order and sends one "left adapter".
		assertEquals(List.of("Camera", "Music"), names("left"));
		assertEquals(List.of("left adapter"), sent());

		// Lays the list out again after the removal, so the child heights and positions are
		// current.
		idle();
		// The touch goes 5 px in from the right edge; heights are measured in rows, with h the
		// height of the first row.
		float x = list.getWidth() - 5, h = list.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		// The drag goes down at 1.5 rows (Music, now the second row), moves to 0.8 and is let go
		// at 0.25, in the first row, so Music ends up above Camera.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * 1.5f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, h * 0.8f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, h * 0.25f, 0));
		assertEquals(List.of("Music", "Camera"), names("left"));
		// The whole drag sends a single "left adapter".
		assertEquals(List.of("left adapter"), sent());
	}

	private static Bitmap icon(View row) {
		android.graphics.drawable.Drawable d = ((ImageView) row.findViewById(R.id.icon)).getDrawable();
		// Returns null when there is no drawable or it is not a BitmapDrawable, which the polling
		// loop takes as "not loaded yet".
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void settingsPageStoresAndSendsEveryControl() {
		start();
		View page = open(R.id.psettingsr).getView();
		for (String g : new String[] { "indicator", "iconPack", "icons", "background", "signatures", "columns", "bar",
				"animation", "vibration", "hide" }) {
			// The ids are built from names, so renaming a header ("…Set") or layout ("…Lay") in
			// the layout makes id() return 0 and this lookup return null.
			page.findViewById(id(g + "Set")).performClick();
			assertEquals(g, View.VISIBLE, page.findViewById(id(g + "Lay")).getVisibility());
		}
		List<View> controls = new ArrayList<>();
		collect(page, controls);
		// Adding or removing a control in the layout changes this count.
		assertEquals(91, controls.size());
		Set<View> done = new HashSet<>();
		// Two passes toggle each check box both ways, move each seek bar to its maximum and then
		// to a third of it, and pick two different colours (red 0, then 20).
		for (int pass = 0; pass < 2; pass++) {
			for (View v : controls) {
				if (v instanceof SeekBar) {
					SeekBar bar = (SeekBar) v;
					bar.setProgress(pass == 0 ? bar.getMax() : bar.getMax() / 3);
					((SeekBar.OnSeekBarChangeListener) ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener")).onStopTrackingTouch(bar);
				} else if (v instanceof ImageView) {
					pick(v, 20 * pass, 100, 200);
				} else {
					v.performClick();
				}
				// The starts drained right after a control's action are credited to that control.
				for (String s : sent()) {
					assertTrue(s, s.startsWith("right "));
					String command = s.substring(6);
					// For example, "vibration" maps to "rightVibrationValue", "isAutohideEnabled"
					// to "rightAutohideEnabled", and "iconSize" to "rightIconSize".
					String key = "right" + (command.equals("vibration") ? "VibrationValue" : command.equals("isAutohideEnabled")
							? "AutohideEnabled" : Character.toUpperCase(command.charAt(0)) + command.substring(1));
					String stored = prefs.getString(key, null);
					String name = app.getResources().getResourceEntryName(v.getId());
					if (v instanceof SeekBar) {
						// A seek bar with id "xValue" has a label with id "x". All non-digits are
						// stripped from the label, so a label such as "70 %" must match a stored
						// 70.
						String label = ((TextView) page.findViewById(id(name.replace("Value", "")))).getText().toString();
						assertEquals(name, Float.parseFloat(label.replaceAll("[^0-9]", "")), Float.parseFloat(stored), 0);
					} else if (v instanceof CheckBox) {
						assertEquals(name, String.valueOf(((CheckBox) v).isChecked()), stored);
					} else if (v instanceof ImageView) {
						assertEquals(name, String.valueOf(android.graphics.Color.rgb(20 * pass, 100, 200)), stored);
					} else {
						// Radio buttons only need some stored value.
						assertNotNull(name, stored);
					}
					// A control counts as done only if it sent at least one command.
					done.add(v);
				}
			}
		}
		// Each control must have sent something in one of the two passes.
		for (View v : controls) assertTrue(app.getResources().getResourceEntryName(v.getId()), done.contains(v));
	}

	private static int id(String name) {
		// getIdentifier returns 0 for an unknown name.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "infamous.apps.appsbar");
	}

	/** The page's own controls: seek bars, check boxes, radio buttons and colour swatches. */
	private static void collect(View v, List<View> out) {
		// The icon pack group and the background image box are skipped because they start other
		// flows, which settingsPageChoosesIconPackAndBackgroundImage covers.
		if (v.getId() == R.id.iconPackGroup || v.getId() == R.id.backgroundImage) return;
		// ImageViews count only when they have a click listener, which keeps plain images out;
		// CompoundButton covers both check boxes and radio buttons.
		if (v instanceof SeekBar || v instanceof CompoundButton || v instanceof ImageView && v.hasOnClickListeners()) out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void settingsPageChoosesIconPackAndBackgroundImage() throws Exception {
		// An activity answering the launcher themes action is what gets listed as the icon pack
		// "Glass".
		installActivity("com.example.pack", ".Theme", "Glass", "org.adw.launcher.THEMES", null);
		start();
		View page = open(R.id.psettingsl).getView();
		// Drains the starts caused by opening the page.
		sent();
		RadioGroup packs = page.findViewById(R.id.iconPackGroup);
		// Besides the installed pack there is one "none" button.
		assertEquals(2, packs.getChildCount());
		assertEquals(app.getString(R.string.none), ((RadioButton) packs.getChildAt(0)).getText().toString());
		assertEquals("Glass", ((RadioButton) packs.getChildAt(1)).getText().toString());
		packs.getChildAt(1).performClick();
		assertEquals("com.example.pack", prefs.getString("leftIconPack", null));
		assertEquals(List.of("left iconPack"), sent());

		File picture = new File(app.getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		page.findViewById(R.id.backgroundImage).performClick();
		// The image picker is requested with code 4333, and the answer is a file URI pointing at
		// the 40x20 PNG.
		answer(4333, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		// A picked image leads straight to a crop request with code 4331.
		assertEquals(4331, crop.requestCode);
		Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
		// The crop activity is run on the request's intent and its result is handed back to
		// MainActivity.
		shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		Uri cropped = Uri.parse(prefs.getString("leftBackgroundImage", null));
		// The stored cropped file must be 20 px wide.
		assertEquals(20, BitmapFactory.decodeFile(cropped.getPath()).getWidth());
		assertEquals(List.of("left backgroundImage"), sent());

		page.findViewById(R.id.backgroundWallpaper).performClick();
		assertEquals("true", prefs.getString("leftBackgroundWallpaper", null));
		// Choosing the wallpaper stores the string "null" as the image and unticks the image box.
		assertEquals("null", prefs.getString("leftBackgroundImage", null));
		assertFalse(((CheckBox) page.findViewById(R.id.backgroundImage)).isChecked());
	}

	@Test
	public void swapExchangesIconsAndSettings() {
		seed("left", app("com.example.mail", "Mail"));
		seed("right", app("com.example.camera", "Camera"));
		// getInt is called for its side effect: the swap assertions only hold if these defaults
		// end up stored.
		prefs.getInt("leftIconSize", 50);
		prefs.getInt("rightIconSize", 70);
		start();
		// Kept so the end of the test can show the page got a new adapter once the dialog closed.
		ListAdapter before = list(R.id.apps_listview).getAdapter();
		activity.findViewById(R.id.pswap).performClick();
		dialogButton(R.id.swapIcons).performClick();
		assertEquals(List.of("Camera"), names("left"));
		assertEquals(List.of("Mail"), names("right"));
		dialogButton(R.id.swapSettings).performClick();
		assertEquals(70, prefs.getInt("leftIconSize", 0));
		assertEquals(50, prefs.getInt("rightIconSize", 0));
		// Swapping both after the two single swaps puts everything back where it started.
		dialogButton(R.id.swapIconsAndSettings).performClick();
		assertEquals(List.of("Mail"), names("left"));
		assertEquals(50, prefs.getInt("leftIconSize", 0));
		// The three taps give four "both start" sends in all.
		assertEquals(List.of("both start", "both start", "both start", "both start"), sent());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Pressing OK closes the dialog, and the page then shows a new adapter.
		assertNotSame(before, list(R.id.apps_listview).getAdapter());
	}

	@Test
	public void copyCopiesIconsAndSettingsBothWays() {
		seed("left", app("com.example.mail", "Mail"));
		prefs.getInt("leftIconSize", 50);
		prefs.getInt("rightIconSize", 70);
		start();
		activity.findViewById(R.id.pcopy).performClick();
		dialogButton(R.id.iconsRToL).performClick();
		// The right side is empty, so copying right to left is refused with a toast and the left
		// side is left as it was.
		assertEquals(app.getString(R.string.cantCopy), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Mail"), names("left"));
		dialogButton(R.id.iconsLToR).performClick();
		dialogButton(R.id.iconsRToL).performClick();
		assertEquals(List.of("Mail"), names("right"));
		// Copying appends to the target rather than replacing it, so left ends with Mail twice.
		assertEquals(List.of("Mail", "Mail"), names("left"));
		dialogButton(R.id.settingsLToR).performClick();
		assertEquals(50, prefs.getInt("rightIconSize", 0));
		prefs.putInt("rightIconSize", 80);
		dialogButton(R.id.settingsRToL).performClick();
		assertEquals(80, prefs.getInt("leftIconSize", 0));
		// Each tap sends one start naming the side copied to, and this includes the refused copy.
		assertEquals(List.of("left start", "right start", "left start", "right start", "left start"), sent());
	}

	@Test
	public void importExportWritesAndRestoresBothDatabases() throws Exception {
		seed("left", app("com.example.mail", "Mail"));
		prefs.getInt("leftIconSize", 50);
		start();
		// storage refused once: the next tap asks again, and a grant opens the dialog
		shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		// With a rationale due, the tap asks for storage permission again.
		activity.findViewById(R.id.pie).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Reporting the grant back is what opens the import/export dialog.
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		File folder = new File(Environment.getExternalStorageDirectory(), "Sidebar Exported");
		// a file in the folder's place: both exports fail, say so, and leave the live databases usable
		assertTrue(folder.createNewFile());
		dialogButton(R.id.exportIcons).performClick();
		assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		dialogButton(R.id.exportSettings).performClick();
		assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		// The failed export must not leave the preference database inside a transaction.
		assertFalse(new SQLiteBasePreferences(activity).getWritableDatabase().inTransaction());
		assertTrue(folder.delete());
		dialogButton(R.id.exportIcons).performClick();
		dialogButton(R.id.exportSettings).performClick();
		assertTrue(new File(folder, "Icons.db").isFile());
		assertTrue(new File(folder, "Settings.db").isFile());

		// Changes the data so the imports can be seen to restore it.
		sql.deleteApp(0, "left");
		prefs.putInt("leftIconSize", 99);
		dialogButton(R.id.importIcons).performClick();
		// a file picker hands the backup over as a content URI
		Uri picked = Uri.parse("content://com.example.files/backup/Icons.db");
		// The content URI is backed by the exported file through the shadow content resolver.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new java.io.FileInputStream(new File(folder, "Icons.db")));
		// The icons import is requested with code 4551 and asks for any MIME type.
		assertEquals("*/*", answer(4551, Activity.RESULT_OK, new Intent().setData(picked)).intent.getType());
		dialogButton(R.id.importSettings).performClick();
		answer(4552, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(folder, "Settings.db"))));
		assertEquals(List.of("Mail"), names("left"));
		assertEquals(50, prefs.getInt("leftIconSize", 0));
		// Each import starts both bars and then ActionsManager.
		assertEquals(List.of("both start", ".ActionsManager", "both start", ".ActionsManager"), sent());

		File junk = new File(app.getCacheDir(), "junk.db");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write("this is not a database, just some text that is long enough".getBytes());
		}
		dialogButton(R.id.importIcons).performClick();
		// A file that is not a database gives an error toast, leaves the items unchanged and
		// starts nothing.
		answer(4551, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(junk)));
		assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Mail"), names("left"));
		assertEquals(List.of(), sent());
	}

	@Test
	public void permissionsEntryAsksForContactsAndPhone() {
		start();
		// With nothing granted the tap asks for CALL_PHONE and shows the info toast; once both
		// permissions are held it reports them as granted.
		activity.findViewById(R.id.pp).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(List.of(Manifest.permission.CALL_PHONE), List.of(asked.requestedPermissions));
		assertEquals(app.getString(R.string.permissionsInfo), ShadowToast.getTextOfLatestToast());
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
		activity.findViewById(R.id.pp).performClick();
		assertEquals(app.getString(R.string.permissionsGranted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autostartDecidesWhetherBootStartsTheServices() {
		start();
		// The first tap turns autostart off, so the boot broadcast starts nothing.
		activity.findViewById(R.id.text_autostart).performClick();
		assertEquals("false", prefs.getString("autostart", null));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(List.of(), sent());
		activity.findViewById(R.id.text_autostart).performClick();
		// After a second tap turns it back on, boot starts both bars and ActionsManager.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals(List.of("both start", ".ActionsManager"), sent());
	}

	@Test
	public void notificationBoxTellsTheServiceAndWarns() {
		start();
		// Unticking notifications stores "false", tells both bars, and shows a warning dialog.
		activity.findViewById(R.id.text_notification).performClick();
		assertEquals("false", prefs.getString("notification", null));
		assertEquals(List.of("both notification"), sent());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(app.getString(R.string.warning), shadowOf(warning).getTitle().toString());
	}

	@Test
	public void receiversRefreshTheOpenPage() throws Exception {
		// An empty left side keeps the later count on the order page exact.
		seed("left");
		start();
		// The apps list is on screen right after start().
		ListView list = list(R.id.apps_listview);
		int apps = list.getAdapter().getCount();
		installActivity("com.example.news", ".Main", "News", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		// The package-added broadcast must add the new app's row to the open page.
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.news")));
		assertEquals(apps + 1, list.getAdapter().getCount());

		open(R.id.porderl);
		sql.addApp(app("com.example.news", "News"), "left");
		// The order page's refresh broadcast for "left" must show the item added directly to the
		// store.
		deliver(new Intent("infamous.apps.appsbar.FragmentOrder").putExtra("bar", "left"));
		assertEquals(1, list(R.id.drag_listview).getAdapter().getCount());
	}

	@Test
	public void plusOneStandInShows() {
		start();
		((DrawerLayout) activity.findViewById(R.id.menu)).openDrawer(Gravity.LEFT);
		idle();
		TextView plusOne = activity.findViewById(R.id.plus_one_button);
		assertTrue(plusOne.isShown());
		assertEquals("+1", plusOne.getText().toString());
		// A width above zero shows the button was actually laid out.
		assertTrue(plusOne.getWidth() > 0);
	}
}
