/*
 * A long-running service that owns one LeftBar and one RightBar and passes commands to them from
 * start intents carrying an "info" extra (a BarSide value) and a "command" extra. Settings are
 * read and written through SQLiteBasePreferences. An optional foreground notification, when
 * tapped, sends BOTH/"barsHidden" back to this service, which toggles the persisted hidden flag.
 * When both bars are initialized, an opened bar goes before a closed one, and if both are open the
 * one with the smaller stored action time goes first. Removing the task or destroying the service
 * schedules a restart one second later.
 */
package infamous.apps.appsbar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

public class BarsService extends Service {

	private Context context;
	private LeftBar leftBar;
	private RightBar rightBar;
	private SQLiteBasePreferences preferences;
	/**
	 * Mirrors the "barsHidden" preference and picks the notification text.
	 */
	private boolean barsHidden;
	/**
	 * Non-null exactly while this service has posted the notification: createNotification sets it
	 * and destroyNotification clears it. The "notification" command uses this as its
	 * shown/not-shown flag.
	 */
	private NotificationCompat.Builder builder;
	private Resources res;
	
	/**
	 * Bars are not built here because the context field is only set in onCreate; they are created
	 * lazily on first use.
	 */
	public BarsService(){
		rightBar = null;
		leftBar = null;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = BarsService.this;
		res = context.getResources();
		preferences = new SQLiteBasePreferences(context);
		// Loaded before the notification is built so that its text matches the saved state.
		barsHidden = preferences.getBoolean("barsHidden", false);
		boolean notification = preferences.getBoolean("notification", true);
		if(notification){
			createNotification(barsHidden);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent!=null){
			
			if(rightBar==null){
				rightBar = new RightBar(context);
			}
			
			if(leftBar==null){
				leftBar = new LeftBar(context);
			}
	
			String info = intent.getStringExtra("info");
			String command = intent.getStringExtra("command");
			
			// If either extra is missing, the only effect of the intent is creating the bars.
			if( info != null && command != null ){
				
				// Shows or removes the notification to match the setting, without returning. The same
				// intent still runs through the chain below, so "notification" with LEFT or RIGHT also
				// initializes that bar.
				if(command.equals("notification")){
					boolean notification = preferences.getBoolean("notification", true);
					if(notification && builder == null){
						createNotification(barsHidden);
					}else if (!notification && builder != null){
						destroyNotification();
					}
				}
				
				// Specific (side, command) pairs are tested first. The plain LEFT and RIGHT
				// branches further down catch every other command for that side, including
				// "notification".
				if(info.equals(BarSide.LEFT) && command.equals("hideFromBar")){
					leftBar.hideFromOutside(true);
				}
				else if(info.equals(BarSide.RIGHT) && command.equals("hideFromBar")){
					rightBar.hideFromOutside(true);
				}
				
				else if(info.equals(BarSide.LEFT) && command.equals("hideBar")){
					leftBar.hideFromOutside(false);
				}
				else if(info.equals(BarSide.RIGHT) && command.equals("hideBar")){
					rightBar.hideFromOutside(false);
				}
				
				else if(info.equals(BarSide.LEFT) && command.equals("reAddIndicator")){
					leftBar.reAddIndicatorFromOutside();
				}
				else if(info.equals(BarSide.RIGHT) && command.equals("reAddIndicator")){
					rightBar.reAddIndicatorFromOutside();
				}
				
				
				else if (info.equals(BarSide.LEFT) && command.equals("barIsEmpty")){
					leftBar.barIsEmpty();
				}
				else if (info.equals(BarSide.RIGHT) && command.equals("barIsEmpty")){
					rightBar.barIsEmpty();
				}
				
				else if (info.equals(BarSide.BOTH) && command.equals("barsHidden") && preferences.getBoolean("tutorialEnded", false)){
					// Re-read from the preference rather than taken from the field, then flipped.
					// For example, a stored false becomes true, is saved, and the notification is
					// rebuilt with the touch-to-show text.
					barsHidden = preferences.getBoolean("barsHidden",false);
					if(barsHidden){
						barsHidden=false;
					}else{
						barsHidden = true;
					}
					preferences.putBoolean("barsHidden", barsHidden);
					// The notification is torn down and rebuilt so that the foreground
					// notification shows the new text.
					destroyNotification();
					createNotification(barsHidden);
					
					boolean isLeftBarOpened = preferences.getBoolean("leftOpened", false);
					boolean isRightBarOpened = preferences.getBoolean("rightOpened", false);
					// The defaults 1 and 2 make left < right when neither time has been stored, so
					// the left bar goes first.
					long leftBarActionTime = preferences.getLong("leftActionTime", 1l);
					long rightBarActionTime = preferences.getLong("rightActionTime", 2l);
					
					if(isLeftBarOpened && isRightBarOpened){
						if(leftBarActionTime<rightBarActionTime){
							leftBar.initialize(command);
							rightBar.initialize(command);
						}
						else{
							rightBar.initialize(command);
							leftBar.initialize(command);
						}
					}
					else if (isLeftBarOpened && !isRightBarOpened){
						leftBar.initialize(command);
						rightBar.initialize(command);
					}
					else if (!isLeftBarOpened && isRightBarOpened){
						rightBar.initialize(command);
						leftBar.initialize(command);
					}
					else{
						leftBar.initialize(command);
						rightBar.initialize(command);
					}
					
				}
				
				else if (info.equals(BarSide.LEFT)){
					leftBar.initialize(command);	
				}
				
				else if (info.equals(BarSide.RIGHT)){
					rightBar.initialize(command);	
				}
				
				else if (info.equals(BarSide.BOTH) && !command.equals("barsHidden")){
					
					boolean isLeftBarOpened = preferences.getBoolean("leftOpened", false);
					boolean isRightBarOpened = preferences.getBoolean("rightOpened", false);
					long leftBarActionTime = preferences.getLong("leftActionTime", 1l);
					long rightBarActionTime = preferences.getLong("rightActionTime", 2l);
					
					// Until the tutorial has ended, the right bar is always initialized before the
					// left, whatever the opened state.
					if(preferences.getBoolean("tutorialEnded", false)){
						
						if(isLeftBarOpened && isRightBarOpened){
							if(leftBarActionTime<rightBarActionTime){
								leftBar.initialize(command);
								rightBar.initialize(command);
							}
							else{
								rightBar.initialize(command);
								leftBar.initialize(command);
							}
						}
						else if (isLeftBarOpened && !isRightBarOpened){
							leftBar.initialize(command);
							rightBar.initialize(command);
						}
						else if (!isLeftBarOpened && isRightBarOpened){
							rightBar.initialize(command);
							leftBar.initialize(command);
						}
						else{
							leftBar.initialize(command);
							rightBar.initialize(command);
						}
						
					}
					
					else{
						rightBar.initialize(command);
						leftBar.initialize(command);
					}
					
				}
				
			}
			
		}
		
		else{
			// A null intent arrives when the system recreates this sticky service, so both bars
			// are rebuilt with "start" using the same ordering rule.
			if(rightBar==null){
				rightBar = new RightBar(context);
			}
			
			if(leftBar==null){
				leftBar = new LeftBar(context);
			}
			
			boolean isLeftBarOpened = preferences.getBoolean("leftOpened", false);
			boolean isRightBarOpened = preferences.getBoolean("rightOpened", false);
			long leftBarActionTime = preferences.getLong("leftActionTime", 1l);
			long rightBarActionTime = preferences.getLong("rightActionTime", 2l);
			
			if(isLeftBarOpened && isRightBarOpened){
				if(leftBarActionTime<rightBarActionTime){
					leftBar.initialize("start");
					rightBar.initialize("start");
				}
				else{
					rightBar.initialize("start");
					leftBar.initialize("start");
				}
			}
			else if (isLeftBarOpened && !isRightBarOpened){
				leftBar.initialize("start");
				rightBar.initialize("start");
			}
			else if (!isLeftBarOpened && isRightBarOpened){
				rightBar.initialize("start");
				leftBar.initialize("start");
			}
			else{
				leftBar.initialize("start");
				rightBar.initialize("start");
			}
			
		}

		// START_STICKY asks the system to recreate the service after it is killed, which leads to
		// the null-intent branch above.
		return START_STICKY;
	}
	
	@SuppressWarnings("deprecation")
	private void createNotification(boolean barsHidden){
		// A fresh builder each time; its non-null state is what the "notification" command checks.
		builder = new NotificationCompat.Builder(context);
		builder.setPriority(NotificationCompat.PRIORITY_MIN);
		builder.setContentTitle(res.getString(R.string.app_name));
		Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
		builder.setLargeIcon(largeIcon);
		builder.setSmallIcon(R.drawable.ic_small_launcher);
		
		if(barsHidden){
			builder.setContentText(res.getString(R.string.touchToShow));
		}else{
			builder.setContentText(res.getString(R.string.touchToHide));
		}

		Intent intent = new Intent(BarsService.this, BarsService.class);
		intent.putExtra("info", BarSide.BOTH);
		intent.putExtra("command", "barsHidden");
		// FLAG_UPDATE_CURRENT keeps one pending intent for this request code and refreshes its
		// extras.
		builder.setContentIntent(PendingIntent.getService(context.getApplicationContext(), 4141, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		startForeground(1414, builder.build());
	}
	
	private void destroyNotification(){
		builder = null;
		// Passing true also removes the notification.
		stopForeground(true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On a configuration change both bars are re-initialized with "start", and each is created
		// first if it is still missing.
		super.onConfigurationChanged(newConfig);
		
		if(rightBar==null){
			rightBar = new RightBar(context);
			rightBar.initialize("start");
		}else{
			rightBar.initialize("start");
		}
		
		if(leftBar==null){
			leftBar = new LeftBar(context);
			leftBar.initialize("start");
		}else{
			leftBar.initialize("start");
		}
		
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Schedules a one-shot restart one second after the task is removed. The BOTH/"start"
		// extras send the restart through the last BOTH branch of onStartCommand.
		Intent restart = new Intent(context, BarsService.class);
		restart.setPackage(context.getPackageName());
		restart.putExtra("info", BarSide.BOTH);
		restart.putExtra("command", "start");
		PendingIntent prestart = PendingIntent.getService(context, 1, restart, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, prestart);
		super.onTaskRemoved(rootIntent);
	}
	
	@Override
	public void onDestroy() {
		// Same restart schedule as onTaskRemoved, so the service comes back after being destroyed.
		Intent restart = new Intent(context, BarsService.class);
		restart.setPackage(context.getPackageName());
		restart.putExtra("info", BarSide.BOTH);
		restart.putExtra("command", "start");
		PendingIntent prestart = PendingIntent.getService(context, 1, restart, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, prestart);
		super.onDestroy();
	}

}
