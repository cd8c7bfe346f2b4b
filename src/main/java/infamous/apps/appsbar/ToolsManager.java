/*
 * Maps thirteen fixed tool names to a hardware check and to an Intent that opens the dialer or a
 * system settings screen. isInPhone and getAction test the names in the same order, so they agree:
 * a name tied to a missing telephony, Wi-Fi, Bluetooth or location feature is reported absent and
 * gets a null Intent, and an unknown name gets false and null.
 */
package infamous.apps.appsbar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class ToolsManager {
	/*
	 * Class to manage tools that are displayed in menu Tools and return Intent
	 * that will start action.
	 */

	private static PackageManager pm;

	public static boolean isInPhone(Context c, String inName) {

		// The static field is overwritten on every call, so it holds the manager of the last
		// context passed in.
		pm = c.getPackageManager();
		// The branches compare against entries by index, so inserting a name shifts which check
		// each index gets; getAction keeps its own copy of this list, which must stay in step.
		String[] toolsTableNew = { "bphone", "bnetwork", "bwifi", "bbluetooth",
				"bgps", "bmanage", "bsound", "bscreen", "bmemory", "bkeyboard",
				"bsecurity", "bdevice_info", "bsynchronization" };

		if (inName.equals(toolsTableNew[0])) {
			return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		} else if (inName.equals(toolsTableNew[1])) {
			// The network tool also depends on telephony, since getAction opens the data roaming
			// settings for it.
			return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		} else if (inName.equals(toolsTableNew[2])) {
			return pm.hasSystemFeature(PackageManager.FEATURE_WIFI);
		} else if (inName.equals(toolsTableNew[3])) {
			return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
		} else if (inName.equals(toolsTableNew[4])) {
			return pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);
		} else if (inName.equals(toolsTableNew[5])) {
			// Names 5 to 12 need no hardware feature and are always reported present.
			return true;
		} else if (inName.equals(toolsTableNew[6])) {
			return true;
		} else if (inName.equals(toolsTableNew[7])) {
			return true;
		} else if (inName.equals(toolsTableNew[8])) {
			return true;
		} else if (inName.equals(toolsTableNew[9])) {
			return true;
		} else if (inName.equals(toolsTableNew[10])) {
			return true;
		} else if (inName.equals(toolsTableNew[11])) {
			return true;
		} else if (inName.equals(toolsTableNew[12])) {
			return true;
		}

		return false;

	}

	/**
	 * Returns null for an unknown name or for a hardware feature the device lacks, so callers must
	 * check the result.
	 */
	public static Intent getAction(Context c, String inName) {

		pm = c.getPackageManager();
		String[] toolsTableNew = { "bphone", "bnetwork", "bwifi", "bbluetooth",
				"bgps", "bmanage", "bsound", "bscreen", "bmemory", "bkeyboard",
				"bsecurity", "bdevice_info", "bsynchronization" };

		if (inName.equals(toolsTableNew[0])) {
			if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				return actionIntent(c, Intent.ACTION_DIAL);
			} else {
				return null;
			}
		} else if (inName.equals(toolsTableNew[1])) {
			if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				return actionIntent(c, Settings.ACTION_DATA_ROAMING_SETTINGS);
			} else {
				return null;
			}
		} else if (inName.equals(toolsTableNew[2])) {
			if (pm.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
				return actionIntent(c, Settings.ACTION_WIFI_SETTINGS);
			} else {
				return null;
			}
		} else if (inName.equals(toolsTableNew[3])) {
			if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
				return actionIntent(c, Settings.ACTION_BLUETOOTH_SETTINGS);
			} else {
				return null;
			}
		} else if (inName.equals(toolsTableNew[4])) {
			if (pm.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
				return actionIntent(c, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			} else {
				return null;
			}
		} else if (inName.equals(toolsTableNew[5])) {
			return actionIntent(c,
					Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
		} else if (inName.equals(toolsTableNew[6])) {
			return actionIntent(c, Settings.ACTION_SOUND_SETTINGS);
		} else if (inName.equals(toolsTableNew[7])) {
			return actionIntent(c, Settings.ACTION_DISPLAY_SETTINGS);
		} else if (inName.equals(toolsTableNew[8])) {
			return actionIntent(c, Settings.ACTION_MEMORY_CARD_SETTINGS);
		} else if (inName.equals(toolsTableNew[9])) {
			return actionIntent(c, Settings.ACTION_INPUT_METHOD_SETTINGS);
		} else if (inName.equals(toolsTableNew[10])) {
			return actionIntent(c, Settings.ACTION_SECURITY_SETTINGS);
		} else if (inName.equals(toolsTableNew[11])) {
			return actionIntent(c, Settings.ACTION_DEVICE_INFO_SETTINGS);
		} else if (inName.equals(toolsTableNew[12])) {
			return actionIntent(c, Settings.ACTION_SYNC_SETTINGS);
		}

		return null;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
	 * Activity; every tool gets the same flags.
	 */
	private static Intent actionIntent(Context c, String action) {
		Intent i = new Intent(action);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return i;
	}

}
