/*
 * Checks how MainActivity starts under Robolectric, depending on whether the overlay permission is
 * granted. With the permission, setup shows the left bar's Apps page and queues BarsService with
 * "start" and "both", then ActionsManager, in that order. After recreation, the fragment manager
 * holds only the page stored in the static MainActivity.fragment. Without the permission, the
 * activity asks for it with request code 4999 and starts no service.
 */
package infamous.apps.appsbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

/** The start of the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsBothServicesAndShowsLeftApps() {
		ShadowSettings.setCanDrawOverlays(true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Left bar - Apps", activity.getSupportActionBar().getTitle().toString());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentApps);

		ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
		// The started-service queue is read first in, first out, so BarsService must have been
		// started before ActionsManager for these checks to pass.
		Intent bars = app.getNextStartedService();
		assertEquals(BarsService.class.getName(), bars.getComponent().getClassName());
		assertEquals("both", bars.getStringExtra("info"));
		assertEquals("start", bars.getStringExtra("command"));
		assertEquals(ActionsManager.class.getName(), app.getNextStartedService().getComponent().getClassName());

		// recreated from its saved state, the screen holds one page, the one the receivers refresh
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// Comparing with a one-element list checks that there is exactly one fragment and that it
		// is the same object the static field holds.
		assertEquals(List.of(MainActivity.fragment), controller.get().getSupportFragmentManager().getFragments());
	}

	@Test
	public void asksForTheOverlayPermissionWhenMissing() {
		ShadowSettings.setCanDrawOverlays(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The permission request is the activity's only way forward here; its request code 4999
		// identifies it when the result returns.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(asked);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
		assertEquals(4999, asked.requestCode);
		// Null means nothing was queued: without the permission neither service is started.
		assertEquals(null, shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
