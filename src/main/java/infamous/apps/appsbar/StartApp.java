/*
 * On boot completion, reads the "autostart" setting, seeding it as true when absent, and if it is
 * true starts BarsService with info "both" and command "start" and also starts ActionsManager.
 */
package infamous.apps.appsbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartApp extends BroadcastReceiver {

	@Override
	public void onReceive(Context c, Intent intent) {
		// Check action just to be on the safe side.
		if (intent.getAction() != null
				&& intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			if (new SQLiteBasePreferences(c).getBoolean("autostart", true)) {
				// Start Service
				Intent i = new Intent(c, BarsService.class);
				i.putExtra("info", "both");
				i.putExtra("command", "start");
				c.startService(i);
				Intent i1 = new Intent(c, ActionsManager.class);
				c.startService(i1);
			}
		}
	}

}
