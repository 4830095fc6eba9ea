/*
 * Builds MainActivity under Robolectric and prints its title, the frame shown, each button's icon
 * with on or off, and whether a camera preview was attached. It makes no assertions; the output is
 * for reading.
 */
package com.beldetix.fwkframe.montajetrajeshombre;

import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity in Robolectric, its host here, and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Title: " + activity.getTitle());
		System.out.println("Frame: " + name(activity, R.id.imagen));
		// Prints each button's icon resource name with on or off, taken from the view's enabled
		// state.
		for (int id : new int[] {R.id.bBack, R.id.bPhoto, R.id.bForward, R.id.bWallpaper, R.id.bSend}) {
			System.out.println("Button " + activity.getResources().getResourceEntryName(id) + ": "
					+ name(activity, id) + (activity.findViewById(id).isEnabled() ? ", on" : ", off"));
		}
		FrameLayout preview = activity.findViewById(R.id.camera_preview);
		System.out.println("Camera preview attached: " + (preview.getChildCount() > 0));
	}

	private static String name(MainActivity activity, int viewId) {
		ImageView view = activity.findViewById(viewId);
		// Turns the drawable's source resource id into its entry name, such as marco1.
		return activity.getResources().getResourceEntryName(
				shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
