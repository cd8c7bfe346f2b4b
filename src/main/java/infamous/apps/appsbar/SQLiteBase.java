/*
 * Keeps the contents of two side bars, left and right, in two SQLite tables with identical
 * columns, and offers the operations that create, upgrade, read, edit, swap, export and import
 * them. Most public methods open the helper's writable database, act on the table picked by a side
 * string "left" or "right", and close the database before returning. Several methods address a row
 * by its position in an unordered query of the whole table, then delete or update it through its
 * id. Launcher and shortcut queries against the package manager seed a first-run bar, convert
 * stored identifiers, and prune rows whose app or shortcut is gone. Export and import copy every
 * row, ids included, between the live database and a separate database file.
 */
package infamous.apps.appsbar;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SQLiteBase extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "AppsBar.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions;
	 * onUpgrade acts only when the new version is 3 or 4.
	 */
	public static final int DATABASE_VERSION = 4;

	/**
	 * Only ever dropped during upgrade; no statement in this class creates it.
	 */
	public static final String APPS_TABLE = "APPS_TABLE";
	public static final String LEFT_APPS_TABLE = "LEFT_APPS_TABLE";
	public static final String RIGHT_APPS_TABLE = "RIGHT_APPS_TABLE";

	/**
	 * An autoincrement primary key; deletes and updates find rows by it, while positional methods
	 * such as deleteApp and update reach the row through the order an unordered full-table query
	 * returns.
	 */
	public static final String APPS_COLUMN_ID = "COLUMN_ID";
	public static final String APPS_COLUMN_CATEGORY = "COLUMN_CATEGORY";
	/**
	 * For app rows this holds "activityName packageName" joined by one space, e.g. activity
	 * "com.ex.Main" in package "com.ex" gives "com.ex.Main com.ex"; for tool and action rows it
	 * holds a key such as those in the tool and action arrays below.
	 */
	public static final String APPS_COLUMN_INDEPENDENT_NAME = "COLUMN_INDEPENDENT_NAME";
	public static final String APPS_COLUMN_NAME = "COLUMN_NAME";
	public static final String APPS_COLUMN_ICON = "COLUMN_ICON";

	/**
	 * A CREATE statement, not a name; it is reused by onCreate, onUpgrade, exchange (via
	 * getTableForExec), swapIcons and the export file, so every copy of the left table has the
	 * same columns.
	 */
	public static final String leftAppsTable = "CREATE TABLE "
			+ LEFT_APPS_TABLE + "(" + APPS_COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + APPS_COLUMN_CATEGORY
			+ " TEXT," + APPS_COLUMN_INDEPENDENT_NAME + " TEXT,"
			+ APPS_COLUMN_NAME + " TEXT," + APPS_COLUMN_ICON + " TEXT" + ")";

	/**
	 * Same columns as the left table, so rows can move between sides with the same ContentValues.
	 */
	public static final String rightAppsTable = "CREATE TABLE "
			+ RIGHT_APPS_TABLE + "(" + APPS_COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + APPS_COLUMN_CATEGORY
			+ " TEXT," + APPS_COLUMN_INDEPENDENT_NAME + " TEXT,"
			+ APPS_COLUMN_NAME + " TEXT," + APPS_COLUMN_ICON + " TEXT" + ")";

	/**
	 * Used for toasts, string resources and starting the bar service.
	 */
	private Context context;
	/**
	 * Fetched once at construction and reused by every launcher and shortcut lookup.
	 */
	private PackageManager pm;

	public SQLiteBase(Context context) {
		// A null cursor factory selects the default cursors; the helper calls onCreate for a new
		// file and onUpgrade when the stored version is lower than 4.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		this.pm = context.getPackageManager();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables must exist before addAppsForTutorial, whose first step queries the left
		// table.
		db.execSQL(leftAppsTable);
		db.execSQL(rightAppsTable);

		// Tutorial
		addAppsForTutorial(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The branches are chosen by newVersion. Version 3 replaces the single old table
		// with the left and right tables. Version 4 does the same for a database older than 3,
		// converts the ids in the side tables and then seeds the tutorial if both bars are empty.
		if (newVersion == 3) {
			db.execSQL("DROP TABLE IF EXISTS " + APPS_TABLE);
			db.execSQL(leftAppsTable);
			db.execSQL(rightAppsTable);
		} else if (newVersion == 4) {
			db.execSQL("DROP TABLE IF EXISTS " + APPS_TABLE);
			// A version-3 database already has both side tables, so creating them again would
			// fail; only older files need them made here.
			if (oldVersion < 3) {
				db.execSQL(leftAppsTable);
				db.execSQL(rightAppsTable);
			}
			// Conversion runs only after the side tables are certain to exist, and before tutorial
			// seeding so the emptiness check sees rows that survived conversion.
			upgradeApps("left", db);
			upgradeApps("right", db);
			addAppsForTutorial(db);
		}
	}

	/**
	 * Works on a database the caller already holds and leaves it open; a null argument is reported
	 * as empty. Any row, whatever its category, makes the bar non-empty.
	 */
	public boolean isLeftBarEmpty(SQLiteDatabase sdb) {
		boolean empty = true;
		if (sdb != null) {
			Cursor cursorL = sdb.query(getTable("left"), null, null, null,
					null, null, null);
			if (cursorL.getCount() > 0) {
				cursorL.close();
				empty = false;
			} else {
				cursorL.close();
				empty = true;
			}
		}
		return empty;
	}

	/**
	 * Opens and closes its own database, so it must not be called from inside onCreate or
	 * onUpgrade, where the helper does not allow its database to be opened again.
	 */
	public boolean isLeftBarEmpty() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursorL = db.query(getTable("left"), null, null, null, null,
				null, null);
		boolean empty;
		if (cursorL.getCount() > 0) {
			cursorL.close();
			db.close();
			empty = false;
		} else {
			cursorL.close();
			db.close();
			empty = true;
		}
		return empty;
	}

	/**
	 * addAppsForTutorial uses this overload with the database handed to onCreate or onUpgrade,
	 * since opening the helper's database again there is not allowed.
	 */
	public boolean isRightBarEmpty(SQLiteDatabase sdb) {
		boolean empty = true;
		if (sdb != null) {
			Cursor cursorR = sdb.query(getTable("right"), null, null, null,
					null, null, null);
			if (cursorR.getCount() > 0) {
				cursorR.close();
				empty = false;
			} else {
				cursorR.close();
				empty = true;
			}
		}
		return empty;
	}

	/**
	 * Same check as the no-argument left version, closing the database it opened.
	 */
	public boolean isRightBarEmpty() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursorR = db.query(getTable("right"), null, null, null, null,
				null, null);
		boolean empty;
		if (cursorR.getCount() > 0) {
			cursorR.close();
			db.close();
			empty = false;
		} else {
			cursorR.close();
			db.close();
			empty = true;
		}
		return empty;
	}

	// TUTORIAL
	private void addAppsForTutorial(SQLiteDatabase db) {
		// Seeds the left bar only when both bars have no rows; inside onCreate and onUpgrade the
		// helper already runs a transaction, so the one begun here nests inside it and commits
		// with it.
		Cursor cursor = db.query(getTable("left"), null, null, null, null,
				null, null);
		db.beginTransaction();
		if (cursor.getCount() <= 0) {
			if (isRightBarEmpty(db)) {
				Intent search = new Intent(Intent.ACTION_MAIN, null);
				search.addCategory(Intent.CATEGORY_LAUNCHER);
				// Every activity shown in the launcher, in the order the package manager returns
				// them; later loops depend on that order.
				ArrayList<ResolveInfo> searches = (ArrayList<ResolveInfo>) pm
						.queryIntentActivities(search,
								PackageManager.GET_ACTIVITIES);
				boolean hasFacebook = false;
				boolean hasChrome = false;
				// A row is added for each launcher activity of the two hard-coded packages, so a
				// package with two launcher activities adds two rows.
				for (ResolveInfo ri : searches) {
					if (ri.activityInfo.packageName
							.equals("com.facebook.katana")) {
						hasFacebook = true;
						ContentValues values = new ContentValues();
						values.put(APPS_COLUMN_CATEGORY, "app");
						// Independent name and icon both get the "activityName packageName" pair
						// that getAllApps recognises as an existing app.
						values.put(APPS_COLUMN_INDEPENDENT_NAME,
								ri.activityInfo.name + " "
										+ ri.activityInfo.packageName);
						values.put(
								APPS_COLUMN_NAME,
								ri.loadLabel(context.getPackageManager())
										.toString());
						values.put(APPS_COLUMN_ICON,
								ri.activityInfo.name + " "
										+ ri.activityInfo.packageName);
						db.insert(getTable("left"), null, values);
					}
					if (ri.activityInfo.packageName
							.equals("com.android.chrome")) {
						hasChrome = true;
						ContentValues values = new ContentValues();
						values.put(APPS_COLUMN_CATEGORY, "app");
						values.put(APPS_COLUMN_INDEPENDENT_NAME,
								ri.activityInfo.name + " "
										+ ri.activityInfo.packageName);
						values.put(
								APPS_COLUMN_NAME,
								ri.loadLabel(context.getPackageManager())
										.toString());
						values.put(APPS_COLUMN_ICON,
								ri.activityInfo.name + " "
										+ ri.activityInfo.packageName);
						db.insert(getTable("left"), null, values);
					}
				}
				// The non-short-circuit & gives the same result as && on two booleans. If either
				// package was absent, one more row is added for the first launcher entry and the
				// loop stops; an empty result list adds nothing.
				if (!(hasFacebook & hasChrome)) {
					for (ResolveInfo ri : searches) {
						ContentValues values = new ContentValues();
						values.put(APPS_COLUMN_CATEGORY, "app");
						values.put(APPS_COLUMN_INDEPENDENT_NAME,
								ri.activityInfo.name + " "
										+ ri.activityInfo.packageName);
						values.put(
								APPS_COLUMN_NAME,
								ri.loadLabel(context.getPackageManager())
										.toString());
						values.put(APPS_COLUMN_ICON,
								ri.activityInfo.name + " "
										+ ri.activityInfo.packageName);
						db.insert(getTable("left"), null, values);
						break;
					}
				}
			}
		}
		// Marked successful even when nothing was inserted, so the nested transaction never rolls
		// back the enclosing create or upgrade.
		db.setTransactionSuccessful();
		db.endTransaction();
		cursor.close();
	}

	/*
	 * Older versions identified applications, tools and actions differently,
	 * so this method converts the IDs of items added with the old format to
	 * the current one, so that these items are still shown in the bar after
	 * upgrading. Applications that can no longer be found are removed.
	 */
	private void upgradeApps(String SIDE, SQLiteDatabase db) {
		Cursor cursor = db.query(getTable(SIDE), null, null, null, null, null,
				null);
		db.beginTransaction();
		if (cursor.getCount() > 0) {
			Intent search = new Intent(Intent.ACTION_MAIN, null);
			search.addCategory(Intent.CATEGORY_LAUNCHER);
			ArrayList<ResolveInfo> searches = (ArrayList<ResolveInfo>) pm
					.queryIntentActivities(search,
							PackageManager.GET_ACTIVITIES);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor
						.getColumnIndex(APPS_COLUMN_ID));
				String category = cursor.getString(cursor
						.getColumnIndex(APPS_COLUMN_CATEGORY));
				String independentName = cursor.getString(cursor
						.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME));
				String name = cursor.getString(cursor
						.getColumnIndex(APPS_COLUMN_NAME));
				String icon = cursor.getString(cursor
						.getColumnIndex(APPS_COLUMN_ICON));
				// An app row is taken as old-format when its independent name equals a launcher
				// package name exactly; it is rewritten to the pair built from the first launcher
				// activity of that package in the list.
				if (category.equals("app")) {
					boolean isOldItem = false;
					for (ResolveInfo ri : searches) {
						if (ri.activityInfo.packageName.equals(independentName)) {
							isOldItem = true;
							independentName = ri.activityInfo.name + " "
									+ ri.activityInfo.packageName;
							break;
						}
					}
					// The icon is checked on its own, since it can hold a package name even when
					// the independent name does not.
					boolean isOldIcon = false;
					for (ResolveInfo ri : searches) {
						if (ri.activityInfo.packageName.equals(icon)) {
							isOldIcon = true;
							icon = ri.activityInfo.name + " "
									+ ri.activityInfo.packageName;
							break;
						}
					}
					// App rows are kept only when the independent name matched a package; every
					// other app row is deleted here.
					if (!isOldItem) {
						db.delete(getTable(SIDE), APPS_COLUMN_ID + " = ?",
								new String[] { id });
					} else {
						if (isOldItem && !isOldIcon) {
							// An icon that did not match a package takes the converted independent
							// name, so the row ends with the same pair in both columns.
							icon = independentName;
							ContentValues newValue = new ContentValues();
							newValue.put(APPS_COLUMN_CATEGORY, category);
							newValue.put(APPS_COLUMN_INDEPENDENT_NAME,
									independentName);
							newValue.put(APPS_COLUMN_NAME, name);
							newValue.put(APPS_COLUMN_ICON, icon);
							db.update(getTable(SIDE), newValue, APPS_COLUMN_ID
									+ " = ?", new String[] { id });
						} else if (isOldItem && isOldIcon) {
							ContentValues newValue = new ContentValues();
							newValue.put(APPS_COLUMN_CATEGORY, category);
							newValue.put(APPS_COLUMN_INDEPENDENT_NAME,
									independentName);
							newValue.put(APPS_COLUMN_NAME, name);
							newValue.put(APPS_COLUMN_ICON, icon);
							db.update(getTable(SIDE), newValue, APPS_COLUMN_ID
									+ " = ?", new String[] { id });
						}
					}
				} else if (category.equals("tool")) {
					boolean isOldItem = false;
					// The tool arrays are parallel: old key i becomes new key i, e.g. "globe"
					// becomes "bnetwork", and the icon is set to the same new key. Tool rows with
					// no match are left as they are.
					for (int i = 0; i < toolsTable.length; i++) {
						if (independentName.equals(toolsTable[i])) {
							isOldItem = true;
							independentName = toolsTableNew[i];
							icon = toolsTableNew[i];
							break;
						}
					}
					if (isOldItem) {
						ContentValues newValue = new ContentValues();
						newValue.put(APPS_COLUMN_CATEGORY, category);
						newValue.put(APPS_COLUMN_INDEPENDENT_NAME,
								independentName);
						newValue.put(APPS_COLUMN_NAME, name);
						newValue.put(APPS_COLUMN_ICON, icon);
						db.update(getTable(SIDE), newValue, APPS_COLUMN_ID
								+ " = ?", new String[] { id });
					}
				} else if (category.equals("action")) {
					boolean isOldItem = false;
					// Actions use the same index mapping as tools, e.g. "house" becomes
					// "bhome_button"; unmatched action rows stay unchanged, and rows of other
					// categories are never touched.
					for (int i = 0; i < actionsTable.length; i++) {
						if (independentName.equals(actionsTable[i])) {
							isOldItem = true;
							independentName = actionsTableNew[i];
							icon = actionsTableNew[i];
							break;
						}
					}
					if (isOldItem) {
						ContentValues newValue = new ContentValues();
						newValue.put(APPS_COLUMN_CATEGORY, category);
						newValue.put(APPS_COLUMN_INDEPENDENT_NAME,
								independentName);
						newValue.put(APPS_COLUMN_NAME, name);
						newValue.put(APPS_COLUMN_ICON, icon);
						db.update(getTable(SIDE), newValue, APPS_COLUMN_ID
								+ " = ?", new String[] { id });
					}
				}
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		cursor.close();
	}

	// old tools table
	private String[] toolsTable = new String[] { "device_mobile_phone",
			"globe", "dashboard", "cloud_up", "map", "window_system",
			"headphone", "device_computer", "device_drive", "gamepad", "lock",
			"sign_info", "cloud_sync" };

	// new tools table
	private String[] toolsTableNew = new String[] { "bphone", "bnetwork",
			"bwifi", "bbluetooth", "bgps", "bmanage", "bsound", "bscreen",
			"bmemory", "bkeyboard", "bsecurity", "bdevice_info",
			"bsynchronization" };

	// old actions table
	private String[] actionsTable = new String[] { "house", "sign_left", "star",
			"cog", "bullhorn" };

	// new actions table
	private String[] actionsTableNew = new String[] { "bhome_button",
			"bback_button", "brecent_tasks", "bquick_settings",
			"bnotifications" };

	// TABLE NAME FOR SIDE
	private String getTable(String SIDE) {
			// Only the exact strings "left" and "right" map to a table; any other value, including
			// a different case, yields an empty name, and a null side throws from equals.
			if (SIDE.equals("left")) {
				return LEFT_APPS_TABLE;
			} else if (SIDE.equals("right")) {
				return RIGHT_APPS_TABLE;
			} else {
				return "";
			}
	}

	/**
	 * Returns the CREATE statement for a side rather than its name, so exchange can rebuild the
	 * table it just dropped.
	 */
	private String getTableForExec(String SIDE) {
		if (SIDE.equals("left")) {
			return leftAppsTable;
		} else if (SIDE.equals("right")) {
			return rightAppsTable;
		} else {
			return "";
		}
	}

	// ////////// ADD APP TO BAR ////////////////
	public void addApp(App app, String SIDE) {
		// Only inserts; duplicates are not checked here, hasApp serves that purpose. The new row
		// gets a higher id than any earlier row of that table.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(APPS_COLUMN_CATEGORY, app.getCategory());
		values.put(APPS_COLUMN_INDEPENDENT_NAME, app.getIndependentName());
		values.put(APPS_COLUMN_NAME, app.getName());
		values.put(APPS_COLUMN_ICON, app.getIcon());
		db.insert(getTable(SIDE), null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	// ///////// BAR CHECK FOR APP DUPLICATE /////////
	public boolean hasApp(String independentName, String category, String SIDE) {
		// Matching is by substring on the independent name: a stored "com.ex.Main com.ex" matches
		// an argument of "com.ex". The category argument is not consulted.
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(getTable(SIDE), null, null, null, null, null,
				null);
		// The transaction wraps only reads; both return paths end it and close the cursor and
		// database before returning.
		db.beginTransaction();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String currentIndependentName = cursor.getString(cursor
						.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME));
				if (currentIndependentName.contains(independentName)) {
					db.setTransactionSuccessful();
					db.endTransaction();
					cursor.close();
					db.close();
					return true;
				}
				cursor.moveToNext();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		cursor.close();
		db.close();
		return false;
	}

	// /////// BAR DELETE APP AT POSITION ///////////
	public void deleteApp(int position, String SIDE) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(getTable(SIDE), null, null, null, null, null,
				null);
		db.beginTransaction();
		if (cursor.getCount() > 0) {
			// The position must lie between 0 and count minus one of this query; otherwise the
			// cursor sits off any row and reading the id throws.
			cursor.moveToPosition(position);
			String id = cursor
					.getString(cursor.getColumnIndex(APPS_COLUMN_ID));
			// The id comes from the integer key column, so it is concatenated straight into the
			// where clause.
			db.delete(getTable(SIDE), APPS_COLUMN_ID + " = " + id, null);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		cursor.close();
		db.close();
	}

	// /////// BAR DELETE ALL SIMILAR APPS ///////////
	public void deleteAllSimilarApps(String independentName, String category, String SIDE) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(getTable(SIDE), null, null, null, null, null,
				null);
		db.beginTransaction();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String currentIndependentName = cursor.getString(cursor
						.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME));
				// Shortcut rows are removed when their independent name contains the argument;
				// every other category needs an exact match. Every matching row is deleted, not
				// just the first.
				if (category.equals("shortcut")) {
					if (currentIndependentName.contains(independentName)) {
						String id = cursor.getString(cursor
								.getColumnIndex(APPS_COLUMN_ID));
						db.delete(getTable(SIDE), APPS_COLUMN_ID + " = " + id,
								null);
					}
				} else {
					if (currentIndependentName.equals(independentName)) {
						String id = cursor.getString(cursor
								.getColumnIndex(APPS_COLUMN_ID));
						db.delete(getTable(SIDE), APPS_COLUMN_ID + " = " + id,
								null);
					}
				}
				cursor.moveToNext();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		cursor.close();
		db.close();
	}

	// ///////// BAR CHANGE ICON/NAME //////////////
	public void update(int currentPosition, String choosenIcon, String name,
			String SIDE) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(getTable(SIDE), null, null, null, null, null,
				null);
		db.beginTransaction();
		if (cursor.getCount() > 0) {
			// Positional like deleteApp: category and independent name are copied from the row
			// unchanged, only name and icon are replaced, and the row is written back by its id.
			cursor.moveToPosition(currentPosition);
			ContentValues update = new ContentValues();
			update.put(APPS_COLUMN_CATEGORY, cursor.getString(cursor
					.getColumnIndex(APPS_COLUMN_CATEGORY)));
			update.put(APPS_COLUMN_INDEPENDENT_NAME,
					cursor.getString(cursor
							.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME)));
			update.put(APPS_COLUMN_NAME, name);
			update.put(APPS_COLUMN_ICON, choosenIcon);

			db.update(
					getTable(SIDE),
					update,
					APPS_COLUMN_ID
							+ "="
							+ cursor.getInt(cursor
									.getColumnIndex(APPS_COLUMN_ID)), null);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		cursor.close();
		db.close();
	}

	// //////// BAR EXCHANGE APP POSITIONS ///////////////
	public void exchange(ArrayList<App> apps, String SIDE) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// Dropping and recreating inside one transaction means the side is either fully replaced
		// or unchanged; rows then get ascending ids in list order, and an empty list leaves an
		// empty table.
		db.execSQL("DROP TABLE IF EXISTS " + getTable(SIDE));
		db.execSQL(getTableForExec(SIDE));
		for (int i = 0; i < apps.size(); i++) {
			ContentValues values = new ContentValues();
			values.put(APPS_COLUMN_CATEGORY, apps.get(i).getCategory());
			values.put(APPS_COLUMN_INDEPENDENT_NAME, apps.get(i)
					.getIndependentName());
			values.put(APPS_COLUMN_NAME, apps.get(i).getName());
			values.put(APPS_COLUMN_ICON, apps.get(i).getIcon());
			db.insert(getTable(SIDE), null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	// //////// EXPORT DATABASE ///////////////
	public void exportDatabse() {
		// A folder at the root of external storage; mkdir's result is ignored, so an existing
		// folder is reused.
		String folderName = Environment.getExternalStorageDirectory()
				+ "/Sidebar Exported";
		File folder = new File(folderName);
		folder.mkdir();

		// current database
		SQLiteDatabase currentDatabase = getWritableDatabase();
		// Both live tables are read before the export file is touched.
		Cursor cursorLeft = currentDatabase.query(LEFT_APPS_TABLE, null, null,
				null, null, null, null);
		Cursor cursorRight = currentDatabase.query(RIGHT_APPS_TABLE, null,
				null, null, null, null, null);
		currentDatabase.beginTransaction();

		// back up database
		String fileName = Environment.getExternalStorageDirectory()
				+ "/Sidebar Exported/Icons.db";
		File backUpDatabaseFile = new File(fileName);
		// An existing export is deleted and recreated empty so the CREATE statements below run on
		// a file without tables; on an existing table they would fail.
		if (backUpDatabaseFile.exists()) {
			backUpDatabaseFile.delete();
			try {
				backUpDatabaseFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		SQLiteDatabase backUpDatabase;
		try {
			backUpDatabase = SQLiteDatabase.openOrCreateDatabase(
					backUpDatabaseFile, null);
		} catch (SQLiteException e) {
			// The export file cannot be opened, for example without external storage: the live
			// database is released and the error is shown.
			currentDatabase.endTransaction();
			cursorLeft.close();
			cursorRight.close();
			currentDatabase.close();
			Toast.makeText(context,
					context.getResources().getString(R.string.error),
					Toast.LENGTH_LONG).show();
			return;
		}
		// The export file gets the same schema as the live database, so importDatabse can read it
		// back with the same table names.
		backUpDatabase.execSQL(leftAppsTable);
		backUpDatabase.execSQL(rightAppsTable);
		backUpDatabase.beginTransaction();

		// copy current database to back up database
		cursorLeft.moveToFirst();
		while (!cursorLeft.isAfterLast()) {
			String id = cursorLeft.getString(cursorLeft
					.getColumnIndex(APPS_COLUMN_ID));
			String category = cursorLeft.getString(cursorLeft
					.getColumnIndex(APPS_COLUMN_CATEGORY));
			String independentName = cursorLeft.getString(cursorLeft
					.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME));
			String name = cursorLeft.getString(cursorLeft
					.getColumnIndex(APPS_COLUMN_NAME));
			String icon = cursorLeft.getString(cursorLeft
					.getColumnIndex(APPS_COLUMN_ICON));
			ContentValues newValue = new ContentValues();
			// Ids are copied too, so the exported rows keep their ids and their relative order.
			newValue.put(APPS_COLUMN_ID, id);
			newValue.put(APPS_COLUMN_CATEGORY, category);
			newValue.put(APPS_COLUMN_INDEPENDENT_NAME, independentName);
			newValue.put(APPS_COLUMN_NAME, name);
			newValue.put(APPS_COLUMN_ICON, icon);
			backUpDatabase.insert(LEFT_APPS_TABLE, null, newValue);
			cursorLeft.moveToNext();
		}
		cursorRight.moveToFirst();
		while (!cursorRight.isAfterLast()) {
			String id = cursorRight.getString(cursorRight
					.getColumnIndex(APPS_COLUMN_ID));
			String category = cursorRight.getString(cursorRight
					.getColumnIndex(APPS_COLUMN_CATEGORY));
			String independentName = cursorRight.getString(cursorRight
					.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME));
			String name = cursorRight.getString(cursorRight
					.getColumnIndex(APPS_COLUMN_NAME));
			String icon = cursorRight.getString(cursorRight
					.getColumnIndex(APPS_COLUMN_ICON));
			ContentValues newValue = new ContentValues();
			newValue.put(APPS_COLUMN_ID, id);
			newValue.put(APPS_COLUMN_CATEGORY, category);
			newValue.put(APPS_COLUMN_INDEPENDENT_NAME, independentName);
			newValue.put(APPS_COLUMN_NAME, name);
			newValue.put(APPS_COLUMN_ICON, icon);
			backUpDatabase.insert(RIGHT_APPS_TABLE, null, newValue);
			cursorRight.moveToNext();
		}

		// close all
		currentDatabase.setTransactionSuccessful();
		currentDatabase.endTransaction();
		cursorLeft.close();
		cursorRight.close();
		currentDatabase.close();

		backUpDatabase.setTransactionSuccessful();
		backUpDatabase.endTransaction();
		backUpDatabase.close();

		Toast.makeText(context,
				context.getResources().getString(R.string.exportedTo) + " "
						+ fileName, Toast.LENGTH_LONG).show();
	}

	// //////// IMPORT DATABASE ///////////////
	public void importDatabse(Intent[] intents, String fileName) {
		// openOrCreateDatabase creates an empty file when the path does not exist; the following
		// query then fails on the missing table and lands in the catch below.
		File file = new File(fileName);
		SQLiteDatabase backUpDatabase = null, currentDatabase = null;
		try {
			backUpDatabase = SQLiteDatabase.openOrCreateDatabase(
					file, null);
			Cursor cursorLeft = backUpDatabase.query(LEFT_APPS_TABLE, null,
					null, null, null, null, null);
			Cursor cursorRight = backUpDatabase.query(RIGHT_APPS_TABLE, null,
					null, null, null, null, null);
			backUpDatabase.beginTransaction();

			currentDatabase = getWritableDatabase();
			currentDatabase.beginTransaction();
			if (cursorLeft != null && cursorRight != null) {
				// Both live tables are cleared and refilled with the file's rows, ids included,
				// all inside one live transaction.
				currentDatabase.delete(LEFT_APPS_TABLE, null, null);
				currentDatabase.delete(RIGHT_APPS_TABLE, null, null);
				cursorLeft.moveToFirst();
				while (!cursorLeft.isAfterLast()) {
					String id = cursorLeft.getString(cursorLeft
							.getColumnIndex(APPS_COLUMN_ID));
					String category = cursorLeft.getString(cursorLeft
							.getColumnIndex(APPS_COLUMN_CATEGORY));
					String independentName = cursorLeft.getString(cursorLeft
							.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME));
					String name = cursorLeft.getString(cursorLeft
							.getColumnIndex(APPS_COLUMN_NAME));
					String icon = cursorLeft.getString(cursorLeft
							.getColumnIndex(APPS_COLUMN_ICON));
					ContentValues newValue = new ContentValues();
					newValue.put(APPS_COLUMN_ID, id);
					newValue.put(APPS_COLUMN_CATEGORY, category);
					newValue.put(APPS_COLUMN_INDEPENDENT_NAME, independentName);
					newValue.put(APPS_COLUMN_NAME, name);
					newValue.put(APPS_COLUMN_ICON, icon);
					currentDatabase.insert(LEFT_APPS_TABLE, null, newValue);
					cursorLeft.moveToNext();
				}
				cursorRight.moveToFirst();
				while (!cursorRight.isAfterLast()) {
					String id = cursorRight.getString(cursorRight
							.getColumnIndex(APPS_COLUMN_ID));
					String category = cursorRight.getString(cursorRight
							.getColumnIndex(APPS_COLUMN_CATEGORY));
					String independentName = cursorRight.getString(cursorRight
							.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME));
					String name = cursorRight.getString(cursorRight
							.getColumnIndex(APPS_COLUMN_NAME));
					String icon = cursorRight.getString(cursorRight
							.getColumnIndex(APPS_COLUMN_ICON));
					ContentValues newValue = new ContentValues();
					newValue.put(APPS_COLUMN_ID, id);
					newValue.put(APPS_COLUMN_CATEGORY, category);
					newValue.put(APPS_COLUMN_INDEPENDENT_NAME, independentName);
					newValue.put(APPS_COLUMN_NAME, name);
					newValue.put(APPS_COLUMN_ICON, icon);
					currentDatabase.insert(RIGHT_APPS_TABLE, null, newValue);
					cursorRight.moveToNext();
				}
				cursorLeft.close();
				cursorRight.close();

				// intents must hold at least two entries; both go to startService once the rows
				// are copied.
				context.startService(intents[0]);
				context.startService(intents[1]);

				Toast.makeText(
						context,
						context.getResources().getString(R.string.importedFrom)
								+ " " + fileName, Toast.LENGTH_LONG).show();
			}
			// The commit that makes the cleared and refilled live tables permanent; the file's
			// transaction only covered reads.
			currentDatabase.setTransactionSuccessful();
			currentDatabase.endTransaction();
			currentDatabase.close();

			backUpDatabase.setTransactionSuccessful();
			backUpDatabase.endTransaction();
			backUpDatabase.close();
		} catch (SQLiteException e) {
			// Whatever the import opened is released; the live transaction ends without
			// success, so the current bars stay.
			release(currentDatabase);
			release(backUpDatabase);
			Toast.makeText(context,
					context.getResources().getString(R.string.error),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Ends an open transaction without success and closes the database; null is ignored.
	 */
	static void release(SQLiteDatabase database) {
		if (database != null) {
			if (database.inTransaction()) {
				database.endTransaction();
			}
			database.close();
		}
	}

	// ///////// PULL APPS FROM DATABASE /////////////
	public ArrayList<App> getAllApps(String SIDE) {
		// Reading also repairs the table: old-format app rows are rewritten and rows for missing
		// apps or shortcuts are deleted, so a repeated call may return fewer items than the table
		// held.
		SQLiteDatabase db = getWritableDatabase();
		ArrayList<App> list = new ArrayList<App>();
		Cursor cursor = db.query(getTable(SIDE), null, null, null, null, null,
				null);
		db.beginTransaction();
		if (cursor.getCount() > 0) {
			Intent search = new Intent(Intent.ACTION_MAIN, null);
			search.addCategory(Intent.CATEGORY_LAUNCHER);
			ArrayList<ResolveInfo> searches = (ArrayList<ResolveInfo>) pm
					.queryIntentActivities(search,
							PackageManager.GET_ACTIVITIES);
			// Activities that answer the create-shortcut action, used to decide whether a stored
			// shortcut can still be made.
			Intent in = new Intent("android.intent.action.CREATE_SHORTCUT");
			List<ResolveInfo> allShortcuts = pm.queryIntentActivities(in, 0);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor
						.getColumnIndex(APPS_COLUMN_ID));
				String category = cursor.getString(cursor
						.getColumnIndex(APPS_COLUMN_CATEGORY));
				String independentName = cursor.getString(cursor
						.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME));
				String name = cursor.getString(cursor
						.getColumnIndex(APPS_COLUMN_NAME));
				String icon = cursor.getString(cursor
						.getColumnIndex(APPS_COLUMN_ICON));
				if (category.equals("app")) {
					boolean appExists = false;
					for (ResolveInfo ri : searches) {
						// An app is found when the name holds both parts and is exactly their
						// lengths plus one for the space, e.g. "com.ex.Main com.ex" is 11 + 6 + 1
						// = 18 characters.
						if (independentName.contains(ri.activityInfo.name)
								&& independentName
										.contains(ri.activityInfo.packageName)
								&& ri.activityInfo.name.length()
										+ ri.activityInfo.packageName.length()
										+ 1 == independentName.length()) {
							appExists = true;
							break;
						} else if (ri.activityInfo.name
								.equals(independentName)) {
							appExists = true;
							independentName = ri.activityInfo.name + " "
									+ ri.activityInfo.packageName;
							ContentValues newValue = new ContentValues();
							newValue.put(APPS_COLUMN_CATEGORY, category);
							newValue.put(APPS_COLUMN_INDEPENDENT_NAME,
									independentName);
							newValue.put(APPS_COLUMN_NAME, name);
							newValue.put(APPS_COLUMN_ICON, icon);
							db.update(getTable(SIDE), newValue, APPS_COLUMN_ID
									+ " = ?", new String[] { id });
							break;
						}
					}
					for (ResolveInfo ri : searches) {
						// An icon already in pair form is left as is; one equal to a bare activity
						// or package name is converted and saved, and an icon matching nothing
						// stays unchanged.
						if (icon.contains(ri.activityInfo.name)
								&& icon.contains(ri.activityInfo.packageName)
								&& ri.activityInfo.name.length()
										+ ri.activityInfo.packageName.length()
										+ 1 == icon.length()) {
							break;
						} else if (icon.equals(ri.activityInfo.name)
								|| icon.equals(ri.activityInfo.packageName)) {
							icon = ri.activityInfo.name + " "
									+ ri.activityInfo.packageName;
							// Written with the possibly converted independent name as well, so
							// both conversions of the row end up stored.
							ContentValues newValue = new ContentValues();
							newValue.put(APPS_COLUMN_CATEGORY, category);
							newValue.put(APPS_COLUMN_INDEPENDENT_NAME,
									independentName);
							newValue.put(APPS_COLUMN_NAME, name);
							newValue.put(APPS_COLUMN_ICON, icon);
							db.update(getTable(SIDE), newValue, APPS_COLUMN_ID
									+ " = ?", new String[] { id });
							break;
						}
					}
					// Missing apps are removed from the table and left out of the result, so the
					// returned list can be shorter than the cursor.
					if (appExists) {
						list.add(new App(category, independentName, name, icon));
					} else {
						db.delete(getTable(SIDE), APPS_COLUMN_ID + " = ?",
								new String[] { id });
					}
				} else if (category.equals("shortcut")) {
					boolean shortcutExists = false;
					for (ResolveInfo ri : allShortcuts) {
						// A shortcut survives when its independent name contains the name of any
						// activity able to create shortcuts.
						if (independentName.contains(ri.activityInfo.name)) {
							shortcutExists = true;
							break;
						}
					}
					if (shortcutExists) {
						list.add(new App(category, independentName, name, icon));
					} else {
						db.delete(getTable(SIDE), APPS_COLUMN_ID + " = ?",
								new String[] { id });
					}
				} else {
					// Tools, actions and any other category are returned without a check.
					list.add(new App(category, independentName, name, icon));
				}
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		cursor.close();
		db.close();
		return list;
	}

	// /////// SWAP ICONS /////////
	public void swapIcons() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// Rows are copied into memory without their ids, since both tables are dropped before
		// reinsertion.
		ArrayList<ContentValues> lValues = new ArrayList<ContentValues>();
		Cursor cLeft = db.query(LEFT_APPS_TABLE, null, null, null, null, null,
				null);
		if (cLeft.getCount() > 0) {
			cLeft.moveToFirst();
			while (!cLeft.isAfterLast()) {
				ContentValues item = new ContentValues();
				item.put(APPS_COLUMN_CATEGORY, cLeft.getString(cLeft
						.getColumnIndex(APPS_COLUMN_CATEGORY)));
				item.put(APPS_COLUMN_INDEPENDENT_NAME, cLeft.getString(cLeft
						.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME)));
				item.put(APPS_COLUMN_NAME, cLeft.getString(cLeft
						.getColumnIndex(APPS_COLUMN_NAME)));
				item.put(APPS_COLUMN_ICON, cLeft.getString(cLeft
						.getColumnIndex(APPS_COLUMN_ICON)));
				lValues.add(item);
				cLeft.moveToNext();
			}
		}

		ArrayList<ContentValues> rValues = new ArrayList<ContentValues>();
		Cursor cRight = db.query(RIGHT_APPS_TABLE, null, null, null, null,
				null, null);
		if (cRight.getCount() > 0) {
			cRight.moveToFirst();
			while (!cRight.isAfterLast()) {
				ContentValues item = new ContentValues();
				item.put(APPS_COLUMN_CATEGORY, cRight.getString(cRight
						.getColumnIndex(APPS_COLUMN_CATEGORY)));
				item.put(APPS_COLUMN_INDEPENDENT_NAME, cRight.getString(cRight
						.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME)));
				item.put(APPS_COLUMN_NAME, cRight.getString(cRight
						.getColumnIndex(APPS_COLUMN_NAME)));
				item.put(APPS_COLUMN_ICON, cRight.getString(cRight
						.getColumnIndex(APPS_COLUMN_ICON)));
				rValues.add(item);
				cRight.moveToNext();
			}
		}

		// With both bars empty nothing is dropped and the service is not started.
		if (cLeft.getCount() > 0 || cRight.getCount() > 0) {
			db.execSQL("DROP TABLE IF EXISTS " + LEFT_APPS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + RIGHT_APPS_TABLE);

			db.execSQL(leftAppsTable);
			db.execSQL(rightAppsTable);

			// Right-bar rows fill the left table and left-bar rows fill the right, each keeping
			// its read order with fresh ascending ids.
			for (ContentValues rItem : rValues) {
				db.insert(LEFT_APPS_TABLE, null, rItem);
			}

			for (ContentValues lItem : lValues) {
				db.insert(RIGHT_APPS_TABLE, null, lItem);
			}
			// Restarts both bars so they show the swapped contents.
			Intent i = new Intent(context, BarsService.class);
			i.putExtra("info", "both");
			i.putExtra("command", "start");
			context.startService(i);
		}

		cLeft.close();
		cRight.close();

		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	// /////// COPY ICONS /////////
	public void copyIcons(String SIDE) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// Any side other than "left" is treated as right. The source rows are appended to the
		// other table after whatever it already holds; an empty source only shows a toast.
		if (SIDE.equals("left")) {
			Cursor cLeft = db.query(LEFT_APPS_TABLE, null, null, null, null,
					null, null);
			if (cLeft.getCount() > 0) {
				cLeft.moveToFirst();
				while (!cLeft.isAfterLast()) {
					ContentValues item = new ContentValues();
					item.put(APPS_COLUMN_CATEGORY, cLeft.getString(cLeft
							.getColumnIndex(APPS_COLUMN_CATEGORY)));
					item.put(APPS_COLUMN_INDEPENDENT_NAME, cLeft.getString(cLeft
							.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME)));
					item.put(APPS_COLUMN_NAME, cLeft.getString(cLeft
							.getColumnIndex(APPS_COLUMN_NAME)));
					item.put(APPS_COLUMN_ICON, cLeft.getString(cLeft
							.getColumnIndex(APPS_COLUMN_ICON)));
					db.insert(RIGHT_APPS_TABLE, null, item);
					cLeft.moveToNext();
				}
			} else {
				Toast.makeText(context,
						context.getString(R.string.cantCopy), Toast.LENGTH_SHORT).show();
			}
			cLeft.close();
		} else {
			Cursor cRight = db.query(RIGHT_APPS_TABLE, null, null, null, null,
					null, null);
			if (cRight.getCount() > 0) {
				cRight.moveToFirst();
				while (!cRight.isAfterLast()) {
					ContentValues item = new ContentValues();
					item.put(APPS_COLUMN_CATEGORY, cRight.getString(cRight
							.getColumnIndex(APPS_COLUMN_CATEGORY)));
					item.put(APPS_COLUMN_INDEPENDENT_NAME, cRight.getString(cRight
							.getColumnIndex(APPS_COLUMN_INDEPENDENT_NAME)));
					item.put(APPS_COLUMN_NAME, cRight.getString(cRight
							.getColumnIndex(APPS_COLUMN_NAME)));
					item.put(APPS_COLUMN_ICON, cRight.getString(cRight
							.getColumnIndex(APPS_COLUMN_ICON)));
					db.insert(LEFT_APPS_TABLE, null, item);
					cRight.moveToNext();
				}
			} else {
				Toast.makeText(context,
						context.getString(R.string.cantCopy), Toast.LENGTH_SHORT).show();
			}
			cRight.close();
		}

		// The service is told to restart the bar that received the rows: the opposite of the
		// source side. It is started even when nothing was copied.
		Intent i = new Intent(context, BarsService.class);
		if (SIDE.equals("right")) {
			i.putExtra("info", "left");
			i.putExtra("command", "start");
			context.startService(i);
		} else {
			i.putExtra("info", "right");
			i.putExtra("command", "start");
			context.startService(i);
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
}
