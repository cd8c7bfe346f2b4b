/*
 * Fragment base whose empty update() hook subclasses can override.
 */
package infamous.apps.appsbar;

import android.support.v4.app.Fragment;

public class UpdatedFragment extends Fragment {

	public UpdatedFragment() {

	}

	public void update() {
	}
}
