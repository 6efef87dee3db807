/*
 * Checks the launcher activity: it shows a toast naming the wallpaper, asks for the live wallpaper
 * chooser for a result, and finishes only when that result comes back.
 */
package uistore.fieldsystem.princessclock_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void toastThenChooserThenClose() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		assertEquals("Please choose \"Princess Clock (free)\" from the list of live wallpapers.",
				ShadowToast.getTextOfLatestToast());
		Intent chooser = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
		assertFalse(start.isFinishing());
		// Hands RESULT_OK back to the activity, which then closes.
		shadowOf(start).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(start.isFinishing());
	}
}
