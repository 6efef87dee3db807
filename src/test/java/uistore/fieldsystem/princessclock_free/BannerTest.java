/*
 * Checks the free version's trial and banner chain. A host built when trial_start is three days
 * old, with nothing subscribed, posts a trial-ended notification and starts
 * MyHTTPCheckIntentService. That service broadcasts STATUS_CODE only when the banner server sends
 * this app's banner. The broadcast makes the application, which is also a MyFreeVerWebView, build
 * its WebView wv and load the banner, and a finished load opens FreeVerBanner. Because wv is a
 * field of the application that tests read and set directly, the engine side and the banner screen
 * share one WebView.
 */
package uistore.fieldsystem.princessclock_free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

import bannerserver.BannerServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	static final String PKG = "uistore.fieldsystem.princessclock_free";
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication shadowApp = shadowOf(app);

	/**
	 * Stores trial_start as milliseconds since the epoch. The long literal keeps days × 86400000
	 * from overflowing int, which would happen from 25 days on; 3 days gives 259,200,000.
	 */
	static void trialStartedDaysAgo(int days) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Action.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putLong("trial_start", System.currentTimeMillis() - days * 86400000L).commit();
	}

	/**
	 * Returns every notification posted so far through the shadow NotificationManager; the tests
	 * read the first one.
	 */
	static Notification[] notices() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().toArray(new Notification[0]);
	}

	@Test
	public void trialEndPostsANoticeAndStartsTheCheckOnce() throws Exception {
		trialStartedDaysAgo(3);
		WallpaperHost host = new WallpaperHost(270, 480, true);// no random re-arm in preview
		Notification notice = notices()[0];
		assertEquals("The trial has ended", notice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Tap here to get the full version.", notice.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("https://uistore.example/trial",
				shadowOf(notice.contentIntent).getSavedIntent().getDataString());
		assertEquals(MyHTTPCheckIntentService.class.getName(),
				shadowApp.getNextStartedService().getComponent().getClassName());
		host.engine.onVisibilityChanged(false);
		host.engine.onVisibilityChanged(true);
		// getNextStartedService takes each start off the recorded queue, so null means the
		// visibility toggle started no second check.
		assertNull(shadowApp.getNextStartedService());// an alert is pending
	}

	@Test
	public void noNoticeWithinTheTrialNorWhenSubscribed() throws Exception {
		// One day in, the trial still runs; at three days, a subscription suppresses both the
		// notice and the check.
		trialStartedDaysAgo(1);
		new WallpaperHost(270, 480, false);
		trialStartedDaysAgo(3);
		ActionTest.save("subscriptions001", true);
		new WallpaperHost(270, 480, false);
		assertEquals(0, notices().length);
		assertNull(shadowApp.getNextStartedService());
	}

	/**
	 * Scans every broadcast the application has sent for the STATUS_CODE action.
	 */
	boolean statusCodeSent() {
		for (Intent sent : shadowApp.getBroadcastIntents()) {
			if (sent.getAction().equals(PKG + ".STATUS_CODE")) return true;
		}
		return false;
	}

	@Test
	public void checkBroadcastsOnlyWhenTheBannerServerAnswers() throws Exception {
		Intent check = new Intent(app, MyHTTPCheckIntentService.class);
		// Nothing listens on port 80 here, so the check gets no answer and sends nothing.
		WallpaperHost.runIntentService(check);// no server
		assertFalse(statusCodeSent());
		BannerServer other = new BannerServer(80, "another.app");// answers 404 to this one
		try {
			WallpaperHost.runIntentService(check);
		} finally {
			other.stop();
		}
		assertFalse(statusCodeSent());
		// Only a server that serves this package makes the check broadcast.
		BannerServer server = new BannerServer(80, PKG);
		try {
			WallpaperHost.runIntentService(check);
		} finally {
			server.stop();
		}
		assertTrue(statusCodeSent());
	}

	/**
	 * Sends STATUS_CODE as the check service would, then runs 100 ms of the main looper so the
	 * receiver runs. Returns the WebView that the receiver left in the application.
	 */
	WebView bannerAfterBroadcast(WallpaperHost host) {
		app.sendBroadcast(new Intent(PKG + ".STATUS_CODE"));
		host.run(100);
		return ((MyFreeVerWebView) app).wv;
	}

	@Test
	public void loadedBannerOpensTheBannerScreenAndItsScriptClosesIt() throws Exception {
		WallpaperHost host = new WallpaperHost(270, 480, false);
		WebView wv = bannerAfterBroadcast(host);
		// lang=en comes from Robolectric's default English locale.
		assertEquals("https://banner.example/index.php?packagename=" + PKG + "&lang=en",
				shadowOf(wv).getLastLoadedUrl());
		// A second broadcast while a WebView exists reuses that WebView instead of building
		// another.
		assertSame(wv, bannerAfterBroadcast(host));// made once
		// Robolectric's WebView loads nothing, so the test ends the load by calling the client
		// itself.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		Intent opened = shadowApp.getNextStartedActivity();
		assertEquals(PKG + ".FreeVerBanner", opened.getComponent().getClassName());
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an activity.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		FreeVerBanner banner = Robolectric.buildActivity(FreeVerBanner.class, opened).setup().get();
		Object page = shadowOf(wv).getJavascriptInterface("JsObject");
		// WebView exposes to page script only methods annotated with JavascriptInterface, so any
		// method without it would be unreachable from the banner page.
		for (Method call : page.getClass().getDeclaredMethods()) {// callable from the page
			assertNotNull(call.getName(), call.getAnnotation(JavascriptInterface.class));
		}
		// Calls ActivityClose as the page's Close link would; 100 ms of looper time lets the close
		// reach the banner screen.
		page.getClass().getMethod("ActivityClose").invoke(page);
		host.run(100);
		assertTrue(banner.isFinishing());
	}

	@Test
	public void loadErrorOpensNothingAndTheNextBroadcastTriesAgain() throws Exception {
		WallpaperHost host = new WallpaperHost(270, 480, false);
		WebView wv = bannerAfterBroadcast(host);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		client.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "no host", shadowOf(wv).getLastLoadedUrl());
		// An error before the finished load must stop the banner screen from opening.
		client.onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		assertNull(shadowApp.getNextStartedActivity());
		WebView again = bannerAfterBroadcast(host);
		assertNotNull(again);
		// After a failed load, the next broadcast builds a fresh WebView instead of reusing the
		// failed one.
		assertNotSame(wv, again);
	}

	/**
	 * Puts a fresh WebView into the application before building FreeVerBanner, which takes its
	 * WebView from there.
	 */
	ActivityController<FreeVerBanner> bannerScreen() {
		((MyFreeVerWebView) app).wv = new WebView(app);
		return Robolectric.buildActivity(FreeVerBanner.class).setup();
	}

	@Test
	public void bannerScreenTakes80PercentSidesSwappedInLandscape() {
		bannerScreen();
		ViewGroup.LayoutParams size = ((MyFreeVerWebView) app).wv.getLayoutParams();
		// 0.8 × 320 gives 256 wide, and 0.8 × 470 gives 376 high.
		assertEquals(256, size.width);// 80% of 320 x 470
		assertEquals(376, size.height);
		// Activities built after this get the landscape configuration. The sizes must still be 256
		// × 376, so the screen swaps its sides to keep the portrait shape.
		RuntimeEnvironment.setQualifiers("land");// 470 x 320
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, app.getResources().getConfiguration().orientation);
		bannerScreen();
		size = ((MyFreeVerWebView) app).wv.getLayoutParams();
		assertEquals(256, size.width);
		assertEquals(376, size.height);
	}

	@Test
	public void bannerLinksStayOrOpenABrowser() {
		FreeVerBanner banner = bannerScreen().get();
		WebView wv = ((MyFreeVerWebView) app).wv;
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// false lets the WebView itself load a link on the banner host.
		assertFalse(client.shouldOverrideUrlLoading(wv, "http://banner.shop.example/index.php?page=2"));
		assertFalse(banner.isFinishing());
		// true means the screen handled the link: it opens the link with ACTION_VIEW and finishes.
		assertTrue(client.shouldOverrideUrlLoading(wv, "https://shop.example/item"));
		Intent browser = shadowOf(banner).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://shop.example/item", browser.getDataString());
		assertTrue(banner.isFinishing());
	}

	@Test
	public void pageScriptOpensSettingOrBillingAndCloses() {
		FreeVerBanner banner = bannerScreen().get();
		app.sendBroadcast(new Intent(PKG + ".SETTING_OPEN"));
		// Broadcasts are delivered on the main looper, so it is idled before the test reads what
		// the screen started.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Setting.class.getName(), shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
		assertTrue(banner.isFinishing());

		banner = bannerScreen().get();
		// The broadcast's itemkey reaches the billing screen as item_key, together with this
		// package and call_type inapp.
		app.sendBroadcast(new Intent(PKG + ".BILLING_OPEN").putExtra("itemkey", "subscriptions001"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent billing = shadowOf(banner).getNextStartedActivity();
		assertEquals("jp.co.fieldsystem.billing.Billing", billing.getComponent().getClassName());
		assertEquals("subscriptions001", billing.getStringExtra("item_key"));
		assertEquals(PKG, billing.getStringExtra("package_name"));
		assertEquals("inapp", billing.getStringExtra("call_type"));
		assertTrue(banner.isFinishing());
	}

	@Test
	public void destroyedBannerScreenDropsTheWebViewAndStopsListening() {
		// destroy must clear the shared wv and unregister the BANNER_CLOSE receiver.
		bannerScreen().destroy();
		assertNull(((MyFreeVerWebView) app).wv);
		assertTrue(shadowApp.getReceiversForIntent(new Intent(PKG + ".BANNER_CLOSE")).isEmpty());
	}
}
