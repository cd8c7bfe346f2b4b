/*
 * Stores the app's settings as key/value text rows in one SQLite table, with typed getters and
 * setters plus bulk operations that swap or copy settings between left and right keys, export the
 * table to external storage and import it back. Each preference method opens the writable
 * database, works inside a transaction and closes the database before returning. Setters only
 * rewrite keys that already have a row; rows are created by the getters, which insert the default
 * on first read. Swap, copy and import then start services so the bars pick up the new values.
 */
package infamous.apps.appsbar;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class SQLiteBasePreferences extends SQLiteOpenHelper {

	// Database Version
	public static final int DATABASE_VERSION = 1;
	// Database Name
	public static final String DATABASE_NAME = "Preferences.db";
	// Table PREFERENCES_TABLE
	public static final String PREFERENCES_TABLE = "PREFERENCES_TABLE";
	// PREFERENCES_TABLE Columns names
	public static final String PREFERENCES_COLUMN_ID = "COLUMN_ID";
	/**
	 * Keys are not declared unique, so the code itself keeps one row per key: getters insert only
	 * when no row matches, and setters update rather than insert.
	 */
	public static final String PREFERENCES_COLUMN_KEY = "COLUMN_KEY";
	/**
	 * Declared TEXT, so numbers put here are stored as text by SQLite's column affinity and each
	 * getter parses the string back; putInt 5 is read back as "5" and then 5.
	 */
	public static final String PREFERENCES_COLUMN_VALUE = "COLUMN_VALUE";

	// Table PREFERENCES_TABLE Create Statement
	public static final String preferencesTable = "CREATE TABLE "
			+ PREFERENCES_TABLE + "(" + PREFERENCES_COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + PREFERENCES_COLUMN_KEY
			+ " TEXT," + PREFERENCES_COLUMN_VALUE + " TEXT)";

	/**
	 * Used to start BarsService and to show toasts from the swap, copy, export and import methods.
	 */
	private Context c;
	private PackageManager pm;

	public SQLiteBasePreferences(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.c = context;
		this.pm = c.getPackageManager();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(preferencesTable);
	}

	/**
	 * Raising DATABASE_VERSION drops the table and recreates it empty, so every stored setting is
	 * lost and the getters fall back to their defaults, inserting them again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// on upgrade drop older tables
		db.execSQL("DROP TABLE IF EXISTS " + PREFERENCES_TABLE);
		// create new tables
		db.execSQL(preferencesTable);
	}

	/**
	 * Returns the stored value for key, or stores defaultValue as the key's first row and returns
	 * it when no row matches. The first getBoolean("autostart", true) inserts ("autostart",
	 * "true") and returns true; after putBoolean("autostart", false) it returns false.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		boolean value = defaultValue;
		// Writable rather than readable because the miss branch inserts; the transaction keeps the
		// lookup and that insert together.
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor c = db.query(PREFERENCES_TABLE, null, "COLUMN_KEY = ?",
				new String[] { key }, null, null, null);
		// If several rows share the key, the first row the query yields wins.
		if (c.getCount() > 0) {
			c.moveToFirst();
			// Boolean.valueOf gives true only for the text "true" in any letter case; any other
			// text, including NULL, gives false.
			value = Boolean.valueOf(c.getString(c
					.getColumnIndex(PREFERENCES_COLUMN_VALUE)));
		} else {
			ContentValues firstValue = new ContentValues();
			firstValue.put(PREFERENCES_COLUMN_KEY, key);
			firstValue.put(PREFERENCES_COLUMN_VALUE, String.valueOf(value));
			db.insert(PREFERENCES_TABLE, null, firstValue);
		}
		c.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return value;
	}

	/**
	 * Updates every row with this key. When no row exists yet the call changes nothing, so a key
	 * must be read once through a getter before its first put takes effect.
	 */
	public void putBoolean(String key, boolean value) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor c = db.query(PREFERENCES_TABLE, null, "COLUMN_KEY = ?",
				new String[] { key }, null, null, null);
		if (c.getCount() > 0) {
			ContentValues newValue = new ContentValues();
			newValue.put(PREFERENCES_COLUMN_KEY, key);
			newValue.put(PREFERENCES_COLUMN_VALUE, String.valueOf(value));
			db.update(PREFERENCES_TABLE, newValue, "COLUMN_KEY = ?",
					new String[] { key });
		}
		c.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Same read-or-seed steps as getBoolean. Integer.valueOf throws NumberFormatException if the
	 * row holds text that is not an int, such as a value written by putFloat.
	 */
	public int getInt(String key, int defaultValue) {
		int value = defaultValue;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor c = db.query(PREFERENCES_TABLE, null, "COLUMN_KEY = ?",
				new String[] { key }, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			value = Integer.valueOf(c.getString(c
					.getColumnIndex(PREFERENCES_COLUMN_VALUE)));
		} else {
			ContentValues firstValue = new ContentValues();
			firstValue.put(PREFERENCES_COLUMN_KEY, key);
			firstValue.put(PREFERENCES_COLUMN_VALUE, value);
			db.insert(PREFERENCES_TABLE, null, firstValue);
		}
		c.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return value;
	}

	public void putInt(String key, int value) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor c = db.query(PREFERENCES_TABLE, null, "COLUMN_KEY = ?",
				new String[] { key }, null, null, null);
		if (c.getCount() > 0) {
			ContentValues newValue = new ContentValues();
			newValue.put(PREFERENCES_COLUMN_KEY, key);
			newValue.put(PREFERENCES_COLUMN_VALUE, value);
			db.update(PREFERENCES_TABLE, newValue, "COLUMN_KEY = ?",
					new String[] { key });
		}
		c.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Read-or-seed like getBoolean, parsing the stored text with Long.valueOf.
	 */
	public long getLong(String key, long defaultValue) {
		long value = defaultValue;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor c = db.query(PREFERENCES_TABLE, null, "COLUMN_KEY = ?",
				new String[] { key }, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			value = Long.valueOf(c.getString(c
					.getColumnIndex(PREFERENCES_COLUMN_VALUE)));
		} else {
			ContentValues firstValue = new ContentValues();
			firstValue.put(PREFERENCES_COLUMN_KEY, key);
			firstValue.put(PREFERENCES_COLUMN_VALUE, value);
			db.insert(PREFERENCES_TABLE, null, firstValue);
		}
		c.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return value;
	}

	public void putLong(String key, long value) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor c = db.query(PREFERENCES_TABLE, null, "COLUMN_KEY = ?",
				new String[] { key }, null, null, null);
		if (c.getCount() > 0) {
			ContentValues newValue = new ContentValues();
			newValue.put(PREFERENCES_COLUMN_KEY, key);
			newValue.put(PREFERENCES_COLUMN_VALUE, value);
			db.update(PREFERENCES_TABLE, newValue, "COLUMN_KEY = ?",
					new String[] { key });
		}
		c.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Read-or-seed like getBoolean; Float.valueOf parses the text, so a value written by putInt
	 * such as "3" reads back as 3.0.
	 */
	public float getFloat(String key, float defaultValue) {
		float value = defaultValue;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor c = db.query(PREFERENCES_TABLE, null, "COLUMN_KEY = ?",
				new String[] { key }, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			value = Float.valueOf(c.getString(c
					.getColumnIndex(PREFERENCES_COLUMN_VALUE)));
		} else {
			ContentValues firstValue = new ContentValues();
			firstValue.put(PREFERENCES_COLUMN_KEY, key);
			firstValue.put(PREFERENCES_COLUMN_VALUE, value);
			db.insert(PREFERENCES_TABLE, null, firstValue);
		}
		c.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return value;
	}

	public void putFloat(String key, float value) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor c = db.query(PREFERENCES_TABLE, null, "COLUMN_KEY = ?",
				new String[] { key }, null, null, null);
		if (c.getCount() > 0) {
			ContentValues newValue = new ContentValues();
			newValue.put(PREFERENCES_COLUMN_KEY, key);
			newValue.put(PREFERENCES_COLUMN_VALUE, value);
			db.update(PREFERENCES_TABLE, newValue, "COLUMN_KEY = ?",
					new String[] { key });
		}
		c.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Returns the raw text; a null default is stored as NULL, and later calls then return null.
	 */
	public String getString(String key, String defaultValue) {
		String value = defaultValue;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor c = db.query(PREFERENCES_TABLE, null, "COLUMN_KEY = ?",
				new String[] { key }, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			value = c.getString(c.getColumnIndex(PREFERENCES_COLUMN_VALUE));
		} else {
			ContentValues firstValue = new ContentValues();
			firstValue.put(PREFERENCES_COLUMN_KEY, key);
			firstValue.put(PREFERENCES_COLUMN_VALUE, value);
			db.insert(PREFERENCES_TABLE, null, firstValue);
		}
		c.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return value;
	}

	public void putString(String key, String value) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor c = db.query(PREFERENCES_TABLE, null, "COLUMN_KEY = ?",
				new String[] { key }, null, null, null);
		if (c.getCount() > 0) {
			ContentValues newValue = new ContentValues();
			newValue.put(PREFERENCES_COLUMN_KEY, key);
			newValue.put(PREFERENCES_COLUMN_VALUE, value);
			db.update(PREFERENCES_TABLE, newValue, "COLUMN_KEY = ?",
					new String[] { key });
		}
		c.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Exchanges values between each left key and its matching right key, skipping keys that
	 * contain "Opened" or "ActionTime", then starts BarsService. A right key matches when it
	 * contains "right", contains the left key's suffix and is exactly one character longer, the
	 * length difference between "right" and "left".
	 */
	public void swapPreferences() {
		String leftKey;
		String leftValue;
		String leftSufix;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor cCore = db.query(PREFERENCES_TABLE, null, null, null, null, null,
				null);
		// A second cursor over the same rows, rescanned from the start for each left key to find
		// its partner.
		final Cursor cLoop = db.query(PREFERENCES_TABLE, null, null, null,
				null, null, null);
		if (cCore.getCount() > 0) {
			cCore.moveToFirst();
			do {
				leftKey = cCore.getString(cCore
						.getColumnIndex(PREFERENCES_COLUMN_KEY));
				if (leftKey.contains("left") && !leftKey.contains("Opened")
						&& !leftKey.contains("ActionTime")) {
					leftSufix = "";
					// Copies everything after the first four characters, which is the part after
					// "left" when the key starts with it: "leftColor" gives "Color".
					for (int i = 4; i < leftKey.length(); i++) {
						leftSufix = leftSufix + leftKey.charAt(i);
					}
					leftValue = cCore.getString(cCore
							.getColumnIndex(PREFERENCES_COLUMN_VALUE));
					// The do-while reads a row before testing isAfterLast; cLoop has rows here
					// because it runs the same query as cCore, whose count is above zero.
					cLoop.moveToFirst();
					do {
						String rightKey = cLoop.getString(cLoop
								.getColumnIndex(PREFERENCES_COLUMN_KEY));
						// "leftColor" (9 characters) pairs with "rightColor" (10) but not with
						// "rightColorDark", whose length differs.
						if (rightKey.contains("right")
								&& rightKey.contains(leftSufix)
								&& leftKey.length() + 1 == rightKey.length()) {
							String rightValue = cLoop.getString(cLoop
									.getColumnIndex(PREFERENCES_COLUMN_VALUE));
							ContentValues left = new ContentValues();
							left.put(PREFERENCES_COLUMN_KEY, leftKey);
							left.put(PREFERENCES_COLUMN_VALUE, rightValue);
							ContentValues right = new ContentValues();
							right.put(PREFERENCES_COLUMN_KEY, rightKey);
							right.put(PREFERENCES_COLUMN_VALUE, leftValue);
							db.update(PREFERENCES_TABLE, left,
									"COLUMN_KEY = ?", new String[] { leftKey });
							db.update(PREFERENCES_TABLE, right,
									"COLUMN_KEY = ?", new String[] { rightKey });
							// Only the first matching right key is swapped for each left key.
							break;
						}
						cLoop.moveToNext();
					} while (!cLoop.isAfterLast());
				}
				cCore.moveToNext();
			} while (!cCore.isAfterLast());
		}
		// Sends the same info "both" and command "start" request that StartApp sends at boot.
		Intent i = new Intent(c, BarsService.class);
		i.putExtra("info", "both");
		i.putExtra("command", "start");
		c.startService(i);

		cCore.close();
		cLoop.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Copies values one way between each left key and its matching right key, pairing them as
	 * swapPreferences does; unlike the swap, keys containing "ActionTime" are included. SIDE
	 * "left" makes the left values the source; any other value copies right onto left.
	 */
	public void copyPreferences(String SIDE) {
		String leftKey;
		String leftValue;
		String leftSufix;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		Cursor cCore = db.query(PREFERENCES_TABLE, null, null, null, null, null,
				null);
		final Cursor cLoop = db.query(PREFERENCES_TABLE, null, null, null,
				null, null, null);
		if (cCore.getCount() > 0) {
			cCore.moveToFirst();
			do {
				leftKey = cCore.getString(cCore
						.getColumnIndex(PREFERENCES_COLUMN_KEY));
				if (leftKey.contains("left") && !leftKey.contains("Opened")) {
					leftSufix = "";
					for (int i = 4; i < leftKey.length(); i++) {
						leftSufix = leftSufix + leftKey.charAt(i);
					}
					leftValue = cCore.getString(cCore
							.getColumnIndex(PREFERENCES_COLUMN_VALUE));
					cLoop.moveToFirst();
					do {
						String rightKey = cLoop.getString(cLoop
								.getColumnIndex(PREFERENCES_COLUMN_KEY));
						if (rightKey.contains("right")
								&& rightKey.contains(leftSufix)
								&& leftKey.length() + 1 == rightKey.length()) {
							String rightValue = cLoop.getString(cLoop
									.getColumnIndex(PREFERENCES_COLUMN_VALUE));
							if (SIDE.equals("left")) {
								ContentValues right = new ContentValues();
								right.put(PREFERENCES_COLUMN_KEY, rightKey);
								right.put(PREFERENCES_COLUMN_VALUE, leftValue);
								db.update(PREFERENCES_TABLE, right,
										"COLUMN_KEY = ?",
										new String[] { rightKey });
							} else {
								ContentValues left = new ContentValues();
								left.put(PREFERENCES_COLUMN_KEY, leftKey);
								left.put(PREFERENCES_COLUMN_VALUE, rightValue);
								db.update(PREFERENCES_TABLE, left,
										"COLUMN_KEY = ?", new String[] { leftKey });
							}
							break;
						}
						cLoop.moveToNext();
					} while (!cLoop.isAfterLast());
				}
				cCore.moveToNext();
			} while (!cCore.isAfterLast());
		}
		Intent i = new Intent(c, BarsService.class);
		// For SIDE "right" the left keys were overwritten and info "left" is sent; for "left" the
		// right keys were and info "right" is sent.
		if (SIDE.equals("right")) {
			i.putExtra("info", "left");
			i.putExtra("command", "start");
			c.startService(i);
		} else {
			i.putExtra("info", "right");
			i.putExtra("command", "start");
			c.startService(i);
		}

		cCore.close();
		cLoop.close();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Writes a copy of the preferences table, row ids included, to Settings.db in a "Sidebar
	 * Exported" folder on external storage, replacing any earlier export, then shows the path in a
	 * toast.
	 */
	public void exportDatabase() {

		String folderName = Environment.getExternalStorageDirectory().toString()
				+ "/Sidebar Exported";
		File folder = new File(folderName);
		folder.mkdir();

		SQLiteDatabase currentDatabase = this.getWritableDatabase();
		Cursor cursor = currentDatabase.query(PREFERENCES_TABLE, null, null,
				null, null, null, null);
		currentDatabase.beginTransaction();

		String fileName = Environment.getExternalStorageDirectory().toString()
				+ "/Sidebar Exported/Settings.db";
		File backUpDatabaseFile = new File(fileName);
		// An earlier export is deleted and replaced by an empty file, so opening it yields a
		// database with no table and the CREATE TABLE below does not meet an existing one.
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
			cursor.close();
			currentDatabase.close();
			Toast.makeText(c, c.getResources().getString(R.string.error),
					Toast.LENGTH_LONG).show();
			return;
		}
		backUpDatabase.execSQL(preferencesTable);
		backUpDatabase.beginTransaction();
		cursor.moveToFirst();

		// On an empty table isAfterLast is already true after moveToFirst, so nothing is copied
		// and the export holds an empty table.
		while (!cursor.isAfterLast()) {

			String id = cursor.getString(cursor
					.getColumnIndex(PREFERENCES_COLUMN_ID));
			String key = cursor.getString(cursor
					.getColumnIndex(PREFERENCES_COLUMN_KEY));
			String value = cursor.getString(cursor
					.getColumnIndex(PREFERENCES_COLUMN_VALUE));

			ContentValues newValue = new ContentValues();
			// Copying the id keeps the export's row ids equal to the live ones.
			newValue.put(PREFERENCES_COLUMN_ID, id);
			newValue.put(PREFERENCES_COLUMN_KEY, key);
			newValue.put(PREFERENCES_COLUMN_VALUE, value);

			backUpDatabase.insert(PREFERENCES_TABLE, null, newValue);
			cursor.moveToNext();

		}

		// The live transaction covers no writes, so committing it changes nothing; the export's
		// own transaction commits after it.
		currentDatabase.setTransactionSuccessful();
		currentDatabase.endTransaction();
		cursor.close();
		currentDatabase.close();

		backUpDatabase.setTransactionSuccessful();
		backUpDatabase.endTransaction();
		backUpDatabase.close();

		Toast.makeText(
				c,
				c.getResources().getString(R.string.exportedTo) + " "
						+ fileName, Toast.LENGTH_LONG).show();
	}

	/**
	 * Replaces every live preference row with the rows of the SQLite file at fileName, ids
	 * included, then shows a toast and starts intents[0] and intents[1], so intents needs at least
	 * two elements.
	 */
	public void importDatabse(Intent[] intents, String fileName) {
		File file = new File(fileName);
		SQLiteDatabase backUpDatabase = null, currentDatabase = null;
		try {
			backUpDatabase = SQLiteDatabase.openOrCreateDatabase(
					file, null);
			// A file without PREFERENCES_TABLE makes this query throw SQLiteException before the
			// live table is touched; a missing file is created empty by openOrCreateDatabase and
			// fails here too.
			Cursor cursor = backUpDatabase.query(PREFERENCES_TABLE, null, null,
					null, null, null, null);
			backUpDatabase.beginTransaction();

			currentDatabase = this.getWritableDatabase();
			currentDatabase.beginTransaction();
			if (cursor != null) {
				// Deleting first keeps the copied ids from colliding with live ones; delete and
				// inserts share the live transaction, so they commit together.
				currentDatabase.delete(PREFERENCES_TABLE, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String id = cursor.getString(cursor
							.getColumnIndex(PREFERENCES_COLUMN_ID));
					String key = cursor.getString(cursor
							.getColumnIndex(PREFERENCES_COLUMN_KEY));
					String value = cursor.getString(cursor
							.getColumnIndex(PREFERENCES_COLUMN_VALUE));

					ContentValues newValue = new ContentValues();
					newValue.put(PREFERENCES_COLUMN_ID, id);
					newValue.put(PREFERENCES_COLUMN_KEY, key);
					newValue.put(PREFERENCES_COLUMN_VALUE, value);

					currentDatabase.insert(PREFERENCES_TABLE, null, newValue);
					cursor.moveToNext();
				}

				cursor.close();

				Toast.makeText(
						c,
						c.getResources().getString(R.string.importedFrom) + " "
								+ fileName, Toast.LENGTH_LONG).show();
				c.startService(intents[0]);
				c.startService(intents[1]);
			}

			currentDatabase.setTransactionSuccessful();
			currentDatabase.endTransaction();
			currentDatabase.close();
			backUpDatabase.setTransactionSuccessful();
			backUpDatabase.endTransaction();
			backUpDatabase.close();

		} catch (SQLiteException e) {
			// Whatever the import opened is released; the live transaction ends without
			// success, so the current preferences stay.
			SQLiteBase.release(currentDatabase);
			SQLiteBase.release(backUpDatabase);
			Toast.makeText(c, c.getResources().getString(R.string.error),
					Toast.LENGTH_LONG).show();
		}
	}
}
