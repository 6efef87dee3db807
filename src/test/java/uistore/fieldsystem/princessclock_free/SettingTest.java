/*
 * Opens the settings activity and checks it through what its views show. shown reads the drawable
 * resource each view's background was created from, image gives that resource's name, and titles
 * lists the preference rows. The free version offers the trial rows, locks the backgrounds and
 * keeps only the analog check box working. A subscription in the billing file brings the full rows
 * and lets a background button save selectbg and update the previews. The static helpers are
 * shared with RunApp.
 */
package uistore.fieldsystem.princessclock_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * The preference file that Action reads; Robolectric empties it before each test.
	 */
	final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(Action.SHARED_PREFS_NAME, Context.MODE_PRIVATE);

	static Setting open() {
		return Robolectric.buildActivity(Setting.class).setup().windowFocusChanged(true).get();
	}

	static int shown(Setting setting, int id) {
		// Robolectric remembers the resource id a drawable was created from, so a view's
		// background can be compared with R.drawable ids.
		return shadowOf(setting.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static String image(Setting setting, int id) {
		return setting.getResources().getResourceEntryName(shown(setting, id));
	}

	/**
	 * Joins every top-level preference title, each followed by '|'.
	 */
	static String titles(Setting setting) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < setting.getPreferenceScreen().getPreferenceCount(); i++) {
			titles.append(setting.getPreferenceScreen().getPreference(i).getTitle()).append('|');
		}
		return titles.toString();
	}

	@Test
	public void freeShowsLockedBackgroundsAndKeepsTheCheckBox() {
		prefs.edit().putBoolean("analogcheckbox", true).commit();
		Setting setting = open();
		assertEquals("Get the full version at the store|Background and clock (trial)|", titles(setting));// link_trial, settings_trial
		assertEquals(R.drawable.p0, shown(setting, R.id.myimage0));
		assertEquals(R.drawable.b0f, shown(setting, R.id.pre_0));
		assertEquals(R.drawable.kagibg4, shown(setting, R.id.pre_4));
		// A locked background takes the press without changing its image or saving selectbg.
		setting.findViewById(R.id.pre_4).performClick();// locked
		assertEquals(R.drawable.kagibg4, shown(setting, R.id.pre_4));
		assertFalse(prefs.contains("selectbg"));

		CheckBox box = setting.findViewById(R.id.anabox);
		assertTrue(box.isChecked());
		box.performClick();
		// Each click saves the box's new state at once.
		assertFalse(prefs.getBoolean("analogcheckbox", true));
		box.performClick();
		assertTrue(prefs.getBoolean("analogcheckbox", false));
	}

	@Test
	public void subscriberChoosesTheBackground() {
		ActionTest.save("subscriptions001", true);
		prefs.edit().putInt("selectbg", 2).commit();
		Setting setting = open();
		assertEquals("Background and clock|Store|Also from us|", titles(setting));// settings, link
		// The saved selection 2 shows its f image, and the preview shows the matching p2.
		assertEquals(R.drawable.b2f, shown(setting, R.id.pre_2));
		assertEquals(R.drawable.p2, shown(setting, R.id.myimage0));

		Button four = setting.findViewById(R.id.pre_4);
		four.performClick();
		assertEquals(4, prefs.getInt("selectbg", 0));
		assertEquals(R.drawable.b4f, shown(setting, R.id.pre_4));
		// Choosing 4 moves the f image from pre_2 to pre_4 and changes the preview to p4.
		assertEquals(R.drawable.b2, shown(setting, R.id.pre_2));
		assertEquals(R.drawable.p4, shown(setting, R.id.myimage0));
		assertNotNull(four.getAnimation());// the press
		four.performClick();// a second press scales once, as the first
		// After the second press the set still holds one animation, so presses do not pile up
		// animations.
		assertEquals(1, ((AnimationSet) four.getAnimation()).getAnimations().size());
	}

	static void press(Setting setting, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains this string, ignoring case, and
		// every Button among them is clicked.
		setting.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) if (view instanceof Button) view.performClick();
	}

	@Test
	public void storeButtonOpensTheStoreAndCloseFinishes() {
		Setting setting = open();
		press(setting, "Store");
		Intent store = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page opens with ACTION_VIEW, and the screen stays open until Close is pressed.
		assertEquals("https://uistore.example/", store.getDataString());
		assertFalse(setting.isFinishing());
		press(setting, "Close");
		assertTrue(setting.isFinishing());
	}
}
