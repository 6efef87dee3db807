/*
 * Runs the live wallpaper's engine through WallpaperHost and checks its scene nodes and drawn
 * pixels against the time, the saved preferences and the scroll offset. It covers the clock hands,
 * the background choice, the clock placement, the swinging charms, the sparkle cycles, the pooled
 * touch sparkles and a destroyed engine. Preferences are written with save either before a host is
 * built or just before a visibility toggle, so that the engine sees them. Each Robolectric test
 * starts with empty preferences, so a key not saved here reads as its default.
 */
package uistore.fieldsystem.princessclock_free;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import java.util.Calendar;

import jp.co.fieldsystem.billing.BillingPreferencesEdit;
import jp.co.fieldsystem.livewallpaper_lib.MyContent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionTest {

	/**
	 * Writes one preference to the file the app reads it from. "subscriptions001" goes to the
	 * billing library's file, which BillingPreferencesEdit.readProductIdStatus reads, and every
	 * other key goes to Action's file. An Integer goes in with putInt; any other value is cast to
	 * Boolean, so a String throws ClassCastException.
	 */
	static void save(String key, Object value) {
		String file = key.equals("subscriptions001") ? BillingPreferencesEdit.PREFS_NAME : Action.SHARED_PREFS_NAME;
		SharedPreferences.Editor edit = RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) edit.putInt(key, (Integer) value);
		else edit.putBoolean(key, (Boolean) value);
		// commit writes at once, so a host built on the next line already reads the value.
		edit.commit();
	}

	@Test
	public void clockShowsTheCurrentTimeOnBg0WhenFree() throws Exception {
		// Saved but ignored, since without a subscription the corner must show bg0.
		save("selectbg", 3);
		WallpaperHost host = new WallpaperHost(1080, 1920, false);
		host.run(1000);
		Calendar now = Calendar.getInstance();
		// The hour hand turns 30 degrees an hour plus half a degree a minute, so 14:30 gives 420 +
		// 15 = 435. The degrees are expected unreduced past 360, and the 0.5 tolerance allows one
		// minute of drift.
		float hour = now.get(Calendar.HOUR_OF_DAY) * 30 + now.get(Calendar.MINUTE) * 0.5f;
		assertEquals(hour, host.node("objAll/obj/tokeiALL/tansin").nowDegrees, 0.5f);
		// The minute hand turns 6 degrees a minute; a tolerance of 6 lets the minute turn between
		// the last frame and this reading.
		assertEquals(now.get(Calendar.MINUTE) * 6, host.node("objAll/obj/tokeiALL/chousin").nowDegrees, 6f);
		assertEquals(0xfffac8dc, host.bitmap.getPixel(5, 5));// bg0 in the corner, not bg3
	}

	@Test
	public void subscriberGetsTheSavedBackground() throws Exception {
		// With the subscription flag in the billing file, the saved choice of 3 is drawn. It is
		// drawn by the constructor itself, since no frames run before the pixel is read.
		save("subscriptions001", true);
		save("selectbg", 3);
		WallpaperHost host = new WallpaperHost(1080, 1920, false);
		assertEquals(0xfffaf0be, host.bitmap.getPixel(5, 5));// bg3
	}

	// 270 x 480 pixels show 576 x 1024 stage units
	@Test
	public void clockIsCentredOrFollowsTheScroll() throws Exception {
		save("analogcheckbox", true);
		WallpaperHost host = new WallpaperHost(270, 480, false);
		host.engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
		host.run(1000);
		// With the box on, obj is centred at half of 576 − 440, which is 68 units, and objAll
		// stays at 0 even at offset 1.
		assertEquals(0.5f * (576 - 440), host.node("objAll/obj").nowX, 0.01f);
		assertEquals(0, host.node("objAll").nowX, 0.01f);

		save("analogcheckbox", false);// back from the settings
		host.engine.onVisibilityChanged(false);
		host.engine.onVisibilityChanged(true);
		// With the box off, objAll moves by the whole scroll range times the offset: 1024 − 576 =
		// 448 units at offset 1.
		assertEquals(293, host.node("objAll/obj").nowX, 0.01f);
		assertEquals(-(1024 - 576), host.node("objAll").nowX, 0.01f);// the first placement jumps
		host.engine.onOffsetsChanged(0f, 0, 0.25f, 0, 0, 0);
		host.run(40);
		// One 40 ms frame after the offset drops to 0, objAll has moved a quarter of the way, from
		// −448 to −336.
		assertEquals(-448 * 3 / 4f, host.node("objAll").nowX, 0.01f);// then it eases
		host.run(2000);
		assertEquals(0, host.node("objAll").nowX, 0.5f);
	}

	@Test
	public void charmsSettleAndAScrollPushesThem() throws Exception {
		WallpaperHost host = new WallpaperHost(270, 480, false);
		// A minute of frames lets the charms come to rest within 0.2 degrees.
		host.run(60000);
		for (int i = 0; i < 5; i++) {
			assertEquals(0, host.node("objAll/obj/charms/c" + i).nowDegrees, 0.2f);
		}
		host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		host.run(40);
		for (int i = 0; i < 5; i++) {
			assertTrue(Math.abs(host.node("objAll/obj/charms/c" + i).nowDegrees) > 0.5f);
		}
	}

	@Test
	public void sparklesShrinkAndComeBackElsewhere() throws Exception {
		WallpaperHost host = new WallpaperHost(270, 480, false);
		MyContent[] sparkles = { host.node("objAll/obj/waku/k0"), host.node("objAll/obj/charms/c1/kr"),
				host.node("objAll/obj/charms/c2/kr"), host.node("objAll/obj/charms/c3/kr") };
		// Each sparkle's resting scale. A sparkle counts as back only when its scale equals this
		// value exactly after having gone to 0.2 or less. Within 1500 frames of 40 ms (one
		// minute), every sparkle must complete that cycle.
		float[] start = { 1.0f, 0.5f, 0.5f, 0.5f };
		boolean[] shrunk = new boolean[4], back = new boolean[4];
		for (int frame = 0; frame < 1500; frame++) {
			host.run(40);
			for (int i = 0; i < 4; i++) {
				if (sparkles[i].nowScaleX <= 0.2f) shrunk[i] = true;
				else if (shrunk[i] && sparkles[i].nowScaleX == start[i]) back[i] = true;
			}
		}
		for (int i = 0; i < 4; i++) {
			assertTrue("sparkle " + i, back[i]);
		}
	}

	/**
	 * Counts the visible nodes of the 100-sparkle pool, kira0 to kira99, at the engine's root.
	 */
	static int shown(WallpaperHost host) {
		int n = 0;
		for (int i = 0; i < 100; i++) if (host.node("kira" + i).visible) n++;
		return n;
	}

	// 1024 x 1024 pixels are the stage itself
	@Test
	public void touchesThrowSparklesThatFadeAndAreReused() throws Exception {
		WallpaperHost host = new WallpaperHost(1024, 1024, false);
		for (int i = 0; i < 33; i++) host.touch(MotionEvent.ACTION_DOWN, 100, 100);// kira0 .. kira98
		host.touch(MotionEvent.ACTION_DOWN, 700, 700);// kira99, then kira0 and kira1 again
		assertEquals(100, shown(host));
		// kira0 was taken again by the touch at 700, so it now lies within 40 units either side of
		// that point.
		float x = host.node("kira0/kirakira").nowX;
		assertTrue(x >= 660 && x < 740);
		host.run(20000);
		// Twenty seconds fade every sparkle out and hide it.
		assertEquals(0, shown(host));

		host.touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Each touch down shows three sparkles from the pool.
		assertEquals(3, shown(host));
		host.touch(MotionEvent.ACTION_UP, 100, 101);// 100 % 3 and 101 % 4 are not 0
		assertEquals(3, shown(host));
		host.touch(MotionEvent.ACTION_UP, 99, 101);
		// 99 is a multiple of 3, so this touch up adds one sparkle.
		assertEquals(4, shown(host));
	}

	@Test
	public void destroyedEngineStopsListening() throws Exception {
		WallpaperHost host = new WallpaperHost(270, 480, false);
		host.engine.onDestroy();
		// This broadcast would make a live engine build the banner WebView; after onDestroy the
		// application's wv must stay null.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BannerTest.PKG + ".STATUS_CODE"));
		host.run(1000);
		assertNull(((MyFreeVerWebView) RuntimeEnvironment.getApplication()).wv);
	}
}
