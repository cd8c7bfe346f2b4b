package infamous.apps.appsbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The app's start in Robolectric, as a phone does it: the user has granted "draw over other apps",
 * a few launcher apps are installed, MainActivity is built through its lifecycle, the services it
 * started run, and PNG screenshots of the main screen and of each bar window go to target/screens/.
 * Run with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	static final String[][] APPS = { { "com.example.mail", "Mail" }, { "com.example.camera", "Camera" },
			{ "com.example.music", "Music" }, { "com.example.maps", "Maps" } };

	/** Installs launcher apps: what a phone has before this app runs. */
	static void installApps() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (String[] app : APPS) {
			ComponentName c = new ComponentName(app[0], app[0] + ".Main");
			shadowOf(pm).addActivityIfNotPresent(c).nonLocalizedLabel = app[1];
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(pm).addIntentFilterForActivity(c, filter);
		}
	}

	/** Hands every service start that the app asked for to Robolectric's service controller. */
	static void runStartedServices(BarsService[] bars) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(BarsService.class.getName())) {
				if (bars[0] == null) {
					bars[0] = Robolectric.buildService(BarsService.class, intent).create().get();
				}
				bars[0].onStartCommand(intent, 0, 1);
			} else {
				Robolectric.buildService(ActionsManager.class, intent).create().startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void screenshot(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.DKGRAY);
		view.draw(new Canvas(bitmap));
		File out = new File("target/screens/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screenshot " + out + " " + view.getWidth() + "x" + view.getHeight());
	}

	@Test
	public void start() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		installApps();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		screenshot(activity.getWindow().getDecorView(), "main");

		BarsService[] bars = new BarsService[1];
		runStartedServices(bars);
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		// the first-run tutorial's "Next" opens the left bar
		for (View window : wm.getViews()) {
			if (window.findViewById(R.id.info_button) != null) {
				window.findViewById(R.id.info_button).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int i = 0;
		for (View window : wm.getViews()) {
			if (window.getWidth() > 0) screenshot(window, "window" + (i++));
		}
	}
}
