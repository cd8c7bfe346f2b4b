/*
 * An accessibility service that turns a string command in a start intent into a system-wide
 * action: home, back, recents, quick settings or the notification shade. The command is read from
 * the "infamous.apps.appsbar.action" extra in onStartCommand. The event, interrupt and connect
 * callbacks are empty, so the service acts only on these start requests.
 */
package infamous.apps.appsbar;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

public class ActionsManager extends AccessibilityService{
	
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(intent!=null){
			String action = intent.getStringExtra("infamous.apps.appsbar.action");
	
			// An unknown action string matches no branch and triggers nothing, but the start
			// request is still passed to the superclass.
			if(action!=null){
			    if (action.equals("bhome_button")){
			    	performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
			    }
			    else if (action.equals("bback_button")){
			    	performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
			    }
			    else if (action.equals("brecent_tasks")){
			    	performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
			    }
			    else if (action.equals("bquick_settings")){
			    	performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
			    }
			    else if (action.equals("bnotifications")){
			    	performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
			    }
			}
		}		

		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {}

	@Override
	public void onInterrupt() {}

	@Override
	protected void onServiceConnected() {}


}
