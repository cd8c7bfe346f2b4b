/*
 * Checks the storage layer behind the settings screen against Robolectric's package manager and
 * file system. Items are seeded per side with SQLiteBase.exchange and read back by display name.
 * The service starts each storage operation requests are drained through sent() as "info command"
 * strings, so tests can assert which bars would restart. Other tests cover the key-value
 * preference store, export and import of both databases with rejection of foreign files, schema
 * upgrades from versions two and three, and which tools the device features allow.
 */
package infamous.apps.appsbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.Settings;
import java.io.File;
import java.io.FileOutputStream;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the settings screen rests on: SQLiteBase, SQLiteBasePreferences, ToolsManager. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final PackageManager pm = app.getPackageManager();
	/**
	 * JUnit builds a new test instance per test, so every test gets fresh helpers over the same
	 * application.
	 */
	private final SQLiteBase sql = new SQLiteBase(app);
	private final SQLiteBasePreferences prefs = new SQLiteBasePreferences(app);

	private static App app(String pkg, String name) {
		// Independent name and icon are both "<pkg>.Main <pkg>", the form the tests expect items
		// to have after loading.
		return new App("app", pkg + ".Main " + pkg, name, pkg + ".Main " + pkg);
	}

	private void seed(String side, App... apps) {
		sql.exchange(new ArrayList<>(Arrays.asList(apps)), side);
	}

	private List<String> names(String side) {
		List<String> out = new ArrayList<>();
		for (App a : sql.getAllApps(side)) out.add(a.getName());
		return out;
	}

	/** "info command" of each BarsService start since the last call. */
	private List<String> sent() {
		List<String> out = new ArrayList<>();
		Intent i;
		// Drains the queue, so a later call returns only newer starts. An intent without both
		// extras shows as "null null".
		while ((i = shadowOf(app).getNextStartedService()) != null)
			out.add(i.getStringExtra("info") + " " + i.getStringExtra("command"));
		return out;
	}

	@Test
	public void preferenceGetStoresTheDefaultAndPutOnlyUpdatesAStoredKey() {
		// A put before any get changes nothing, so the get then stores and returns its default 7.
		// Only the second put, of 9, sticks.
		prefs.putInt("leftIconSize", 5);
		assertEquals(7, prefs.getInt("leftIconSize", 7));
		prefs.putInt("leftIconSize", 9);
		assertEquals(9, prefs.getInt("leftIconSize", 7));
		assertTrue(prefs.getBoolean("autostart", true));
		prefs.putBoolean("autostart", false);
		assertFalse(prefs.getBoolean("autostart", true));
		assertEquals(3L, prefs.getLong("time", 3L));
		prefs.putLong("time", 1234567890123L);
		assertEquals(1234567890123L, prefs.getLong("time", 3L));
		assertEquals(1.5f, prefs.getFloat("leftIndicatorTabYOffset", 1.5f), 0);
		prefs.putFloat("leftIndicatorTabYOffset", 40f);
		assertEquals(40f, prefs.getFloat("leftIndicatorTabYOffset", 0f), 0);
		assertNull(prefs.getString("leftBackgroundImage", null));
		prefs.putString("leftBackgroundImage", "file:///a.png");
		assertEquals("file:///a.png", prefs.getString("leftBackgroundImage", "null"));
	}

	@Test
	public void preferenceSwapAndCopyPairLeftAndRightKeys() {
		// Left keys are stored as 0..3 and right keys as 10..13, so the assertions show which
		// pairs moved.
		String[] keys = { "IconSize", "IconColor", "Opened", "ActionTime" };
		for (int i = 0; i < keys.length; i++) {
			prefs.getInt("left" + keys[i], i);
			prefs.getInt("right" + keys[i], 10 + i);
		}
		prefs.getInt("tutorialEnded", 42);
		// Swapping trades IconSize and IconColor between the sides (leftIconSize 0 and
		// rightIconSize 10 change places). Opened, ActionTime and unprefixed keys such as
		// tutorialEnded keep their values, and one both/start is requested.
		prefs.swapPreferences();
		assertEquals(List.of("both start"), sent());
		assertEquals(10, prefs.getInt("leftIconSize", -1));
		assertEquals(0, prefs.getInt("rightIconSize", -1));
		assertEquals(11, prefs.getInt("leftIconColor", -1));
		assertEquals(1, prefs.getInt("rightIconColor", -1));
		assertEquals(2, prefs.getInt("leftOpened", -1));
		assertEquals(3, prefs.getInt("leftActionTime", -1));
		assertEquals(42, prefs.getInt("tutorialEnded", -1));

		// Copying from left overwrites right's ActionTime with 3 and IconSize with 10 but keeps
		// rightOpened at 12. Only the receiving side is restarted.
		prefs.copyPreferences("left");
		assertEquals(List.of("right start"), sent());
		assertEquals(10, prefs.getInt("rightIconSize", -1));
		assertEquals(3, prefs.getInt("rightActionTime", -1));
		assertEquals(12, prefs.getInt("rightOpened", -1));
		prefs.putInt("rightIconSize", 77);
		prefs.copyPreferences("right");
		assertEquals(List.of("left start"), sent());
		assertEquals(77, prefs.getInt("leftIconSize", -1));
		assertEquals(2, prefs.getInt("leftOpened", -1));
	}

	@Test
	public void preferenceExportAndImportRoundTripAndRejectOtherFiles() throws Exception {
		// Of the two exports, the second one, holding 60, is the file imported below. The later 99
		// is replaced, and rightIconSize, stored only after that export, is gone and yields its
		// default 5.
		prefs.getInt("leftIconSize", 50);
		prefs.exportDatabase();
		prefs.putInt("leftIconSize", 60);
		prefs.exportDatabase();
		prefs.putInt("leftIconSize", 99);
		prefs.getInt("rightIconSize", 1);
		File exported = new File(Environment.getExternalStorageDirectory(), "Sidebar Exported/Settings.db");
		// Each intent in this array is started after a successful import; the second has no extras
		// and shows as "null null".
		Intent[] restart = { new Intent(app, BarsService.class).putExtra("info", "both").putExtra("command", "start"),
				new Intent(app, BarsService.class) };
		prefs.importDatabse(restart, exported.getPath());
		assertEquals(60, prefs.getInt("leftIconSize", -1));
		assertEquals(5, prefs.getInt("rightIconSize", 5));
		assertEquals(List.of("both start", "null null"), sent());

		File junk = new File(app.getCacheDir(), "junk.db");
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write("not a database".getBytes());
		}
		// A file that isn't a database shows the error toast, keeps the current values and starts
		// nothing.
		prefs.importDatabse(restart, junk.getPath());
		assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertEquals(60, prefs.getInt("leftIconSize", -1));
		assertEquals(List.of(), sent());
	}

	@Test
	public void itemsAreAddedFoundAndDeletedPerSide() {
		Launch.installApps();
		App tool = new App("tool", "bwifi", "Wi-Fi", "bwifi");
		App shortcut = new App("shortcut", "com.example.C intent:#Intent;end", "Call", "0 p r");
		// Mail is seeded twice, and deleteAllSimilarApps removes both copies.
		seed("left", app("com.example.mail", "Mail"), tool, app("com.example.mail", "Mail"), app("com.example.maps", "Maps"));
		seed("right");
		sql.addApp(tool, "right");
		assertTrue(sql.hasApp("bwifi", "tool", "left"));
		assertFalse(sql.hasApp("com.example.camera.Main com.example.camera", "app", "left"));
		sql.deleteAllSimilarApps("com.example.mail.Main com.example.mail", "app", "left");
		assertEquals(List.of("Wi-Fi", "Maps"), names("left"));
		// deleteApp takes a position in the current order: 1 is Maps once the mail entries are
		// gone.
		sql.deleteApp(1, "left");
		assertEquals(List.of("Wi-Fi"), names("left"));
		assertEquals(List.of("Wi-Fi"), names("right"));

		sql.addApp(shortcut, "left");
		sql.addApp(shortcut, "left");
		// Given just "com.example.C", both copies of the shortcut go; the partial tool name "bwif"
		// removes nothing, so Wi-Fi stays.
		sql.deleteAllSimilarApps("com.example.C", "shortcut", "left");
		sql.deleteAllSimilarApps("bwif", "tool", "left");
		assertEquals(List.of("Wi-Fi"), names("left"));
		// update sets the icon and name at a position; only the icon is checked here.
		sql.update(0, "bgps", "Mine", "left");
		assertEquals("bgps", sql.getAllApps("left").get(0).getIcon());
	}

	@Test
	public void allAppsDropsItemsThatNoLongerResolveAndMendsOldIds() {
		Launch.installApps();
		ComponentName creator = new ComponentName("com.example.contacts", "com.example.contacts.Create");
		shadowOf(pm).addActivityIfNotPresent(creator);
		shadowOf(pm).addIntentFilterForActivity(creator, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
		// Mail resolves and Gone is not installed. The old maps id without a package part is
		// mended, the shortcut whose creator is not registered is dropped, and the action is kept.
		seed("left", app("com.example.mail", "Mail"), app("com.example.gone", "Gone"),
				new App("app", "com.example.maps.Main", "Maps", "com.example.maps"),
				new App("shortcut", "com.example.contacts.Create intent:#Intent;end", "Ann", "0 p r"),
				new App("shortcut", "com.example.old.Create intent:#Intent;end", "Old", "0 p r"),
				new App("action", "bhome_button", "Home", "bhome_button"));
		assertEquals(List.of("Mail", "Maps", "Ann", "Home"), names("left"));
		App maps = sql.getAllApps("left").get(1);
		assertEquals("com.example.maps.Main com.example.maps", maps.getIndependentName());
		assertEquals("com.example.maps.Main com.example.maps", maps.getIcon());
	}

	@Test
	public void exchangeSwapAndCopyMoveWholeTables() {
		Launch.installApps();
		seed("left", app("com.example.mail", "Mail"), app("com.example.maps", "Maps"));
		seed("right", app("com.example.music", "Music"));
		ArrayList<App> order = sql.getAllApps("left");
		// exchange writes the list in the order given, so reversing it reorders the table.
		Collections.reverse(order);
		sql.exchange(order, "left");
		assertEquals(List.of("Maps", "Mail"), names("left"));

		// swapIcons exchanges the two tables and requests a single both/start.
		sql.swapIcons();
		assertEquals(List.of("Music"), names("left"));
		assertEquals(List.of("Maps", "Mail"), names("right"));
		assertEquals(List.of("both start"), sent());

		// copyIcons appends the source side after the target's own items and restarts only the
		// target, so the right side becomes Maps, Mail, then Music.
		sql.copyIcons("left");
		assertEquals(List.of("Maps", "Mail", "Music"), names("right"));
		sql.copyIcons("right");
		assertEquals(List.of("Music", "Maps", "Mail", "Music"), names("left"));
		assertEquals(List.of("right start", "left start"), sent());

		seed("left");
		seed("right");
		// With both tables empty, swapping requests no restart. Copying an empty side shows
		// cantCopy yet still starts the target bar.
		sql.swapIcons();
		assertEquals(List.of(), sent());
		sql.copyIcons("right");
		assertEquals(app.getString(R.string.cantCopy), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("left start"), sent());
	}

	@Test
	public void iconsExportAndImportRoundTripAndRejectOtherFiles() throws Exception {
		Launch.installApps();
		seed("left", app("com.example.mail", "Mail"));
		seed("right", app("com.example.maps", "Maps"), app("com.example.music", "Music"));
		// The second export, with Mail on the left and only Music on the right, is the file
		// imported below.
		sql.exportDatabse();
		sql.deleteApp(0, "right");
		sql.exportDatabse();
		seed("left");
		seed("right");
		File exported = new File(Environment.getExternalStorageDirectory(), "Sidebar Exported/Icons.db");
		Intent[] restart = { new Intent(app, BarsService.class).putExtra("info", "both").putExtra("command", "start"),
				new Intent(app, BarsService.class) };
		sql.importDatabse(restart, exported.getPath());
		assertEquals(List.of("Mail"), names("left"));
		assertEquals(List.of("Music"), names("right"));
		assertEquals(List.of("both start", "null null"), sent());

		File empty = new File(app.getCacheDir(), "empty.db");
		// An empty but valid SQLite file has no item tables and is refused with the error toast.
		SQLiteDatabase.openOrCreateDatabase(empty, null).close();
		sql.importDatabse(restart, empty.getPath());
		assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Mail"), names("left"));
		assertEquals(List.of(), sent());
	}

	@Test
	public void newDatabaseSeedsOneLauncherAppForTheTutorial() {
		Launch.installApps();
		assertEquals(1, sql.getAllApps("left").size());
		assertEquals(0, sql.getAllApps("right").size());
	}

	@Test
	public void upgradeFromVersionThreeConvertsOldIds() {
		Launch.installApps();
		// Writes a version-3 database by hand with the current table schemas, so the next read
		// runs the upgrade.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("AppsBar.db"), null);
		old.execSQL(SQLiteBase.leftAppsTable);
		old.execSQL(SQLiteBase.rightAppsTable);
		old.execSQL("INSERT INTO LEFT_APPS_TABLE (COLUMN_CATEGORY, COLUMN_INDEPENDENT_NAME, COLUMN_NAME, COLUMN_ICON) VALUES "
				+ "('app','com.example.mail','Mail','com.example.mail'), ('app','com.example.gone','Gone','x'), "
				+ "('tool','globe','Data','globe'), ('action','house','Home','house')");
		old.setVersion(3);
		old.close();
		ArrayList<App> left = sql.getAllApps("left");
		// After the upgrade, mail's id is mended, the uninstalled app is dropped, tool globe
		// becomes bnetwork and action house becomes bhome_button.
		assertEquals(3, left.size());
		assertEquals("com.example.mail.Main com.example.mail", left.get(0).getIndependentName());
		assertEquals("com.example.mail.Main com.example.mail", left.get(0).getIcon());
		assertEquals("bnetwork bnetwork", left.get(1).getIndependentName() + " " + left.get(1).getIcon());
		assertEquals("bhome_button", left.get(2).getIcon());
	}

	@Test
	public void upgradeFromVersionTwoCreatesTheSideTables() {
		Launch.installApps();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("AppsBar.db"), null);
		// A version-2 file holding only the old APPS_TABLE gets the side tables and the single
		// left seed item.
		old.execSQL("CREATE TABLE APPS_TABLE (COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, COLUMN_NAME TEXT)");
		old.setVersion(2);
		old.close();
		assertEquals(1, sql.getAllApps("left").size());
		assertEquals(0, sql.getAllApps("right").size());
	}

	@Test
	public void toolsFollowTheDeviceFeatures() {
		// Unavailable tools and unknown names give null actions, and available ones give settings
		// intents flagged NEW_TASK. Turning telephony on makes bphone and bnetwork available.
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_WIFI, true);
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
		assertFalse(ToolsManager.isInPhone(app, "bphone"));
		assertFalse(ToolsManager.isInPhone(app, "bnetwork"));
		assertTrue(ToolsManager.isInPhone(app, "bwifi"));
		assertTrue(ToolsManager.isInPhone(app, "bsynchronization"));
		assertFalse(ToolsManager.isInPhone(app, "globe"));
		assertNull(ToolsManager.getAction(app, "bphone"));
		assertNull(ToolsManager.getAction(app, "bbluetooth"));
		assertNull(ToolsManager.getAction(app, "globe"));
		Intent wifi = ToolsManager.getAction(app, "bwifi");
		assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
		assertTrue((wifi.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(Settings.ACTION_SYNC_SETTINGS, ToolsManager.getAction(app, "bsynchronization").getAction());
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		assertEquals(Intent.ACTION_DIAL, ToolsManager.getAction(app, "bphone").getAction());
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, ToolsManager.getAction(app, "bnetwork").getAction());
	}
}
