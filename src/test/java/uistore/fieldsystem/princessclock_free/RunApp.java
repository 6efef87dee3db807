package uistore.fieldsystem.princessclock_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.io.FileOutputStream;

import bannerserver.BannerServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric (see the README): the launcher, then the wallpaper's
 * engine on a surface of its own for a few seconds of frames with a touch, then the trial's end
 * with the banner server stand-in: the notice, the check, the banner screen and a script call;
 * and the settings screen, free.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// getNextStartedActivityForResult takes the chooser request that Start made when it
		// launched.
		System.out.println("Start: toast \"" + ShadowToast.getTextOfLatestToast() + "\", opened "
				+ shadowOf(start).getNextStartedActivityForResult().intent.getAction());

		WallpaperHost host = new WallpaperHost(540, 960, false);
		// Scrolls to the middle of the range before the frames run.
		host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		host.run(1500);
		host.touch(MotionEvent.ACTION_DOWN, 270, 300);
		host.touch(MotionEvent.ACTION_UP, 270, 300);
		host.run(500);
		// The hour hand's degrees run past 360 after noon, as ActionTest expects, so they are
		// reduced here for printing.
		System.out.println("Wallpaper: hour hand " + host.node("objAll/obj/tokeiALL/tansin").nowDegrees % 360
				+ "°, minute hand " + host.node("objAll/obj/tokeiALL/chousin").nowDegrees + "°, "
				+ ActionTest.shown(host) + " touch sparkles shown");
		// FileOutputStream throws FileNotFoundException if the target folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			host.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last frame saved as target/wallpaper.png");

		// The trial's end, with the banner server stand-in up
		Application app = RuntimeEnvironment.getApplication();
		BannerServer server = new BannerServer(80, app.getPackageName());
		try {
			BannerTest.trialStartedDaysAgo(3);
			// The host was built before the trial start was set, so this toggle is what makes the
			// engine post the notice and start the check.
			host.engine.onVisibilityChanged(false);
			host.engine.onVisibilityChanged(true);
			Notification notice = BannerTest.notices()[0];
			System.out.println("Trial end: notification \"" + notice.extras.getString(Notification.EXTRA_TITLE)
					+ "\" opening " + shadowOf(notice.contentIntent).getSavedIntent().getDataString());
			// Robolectric only records started services, so the check is taken from the queue and
			// run by hand.
			Intent check = shadowOf(app).getNextStartedService();
			System.out.println("Started " + check.getComponent().getShortClassName());
			WallpaperHost.runIntentService(check);
			for (Intent sent : shadowOf(app).getBroadcastIntents()) System.out.println("Broadcast " + sent.getAction());
			// Lets the STATUS_CODE broadcast reach the receiver that loads the banner.
			host.run(100);
			WebView wv = ((MyFreeVerWebView) app).wv;
			System.out.println("Banner WebView loads " + shadowOf(wv).getLastLoadedUrl());
			// Ends the load by hand, since Robolectric's WebView loads nothing.
			shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
			Intent opened = shadowOf(app).getNextStartedActivity();
			// Builds the banner screen from the Intent that the finished load started, as Android
			// would.
			FreeVerBanner banner = Robolectric.buildActivity(FreeVerBanner.class, opened).setup().get();
			System.out.println("Page loaded: opened " + opened.getComponent().getShortClassName() + ", WebView "
					+ wv.getLayoutParams().width + " x " + wv.getLayoutParams().height);
			Object page = shadowOf(wv).getJavascriptInterface("JsObject");
			page.getClass().getMethod("ActivityClose").invoke(page);
			host.run(100);
			// Prints true once ActivityClose has reached the screen within the 100 ms run.
			System.out.println("Page script JsObject.ActivityClose(): banner screen closing " + banner.isFinishing());
		} finally {
			server.stop();
		}

		// The settings screen, free
		Setting setting = SettingTest.open();
		StringBuilder shown = new StringBuilder("Setting (free): rows |").append(SettingTest.titles(setting));
		shown.append(" preview ").append(SettingTest.image(setting, R.id.myimage0)).append(", backgrounds");
		for (int id : new int[] { R.id.pre_0, R.id.pre_1, R.id.pre_2, R.id.pre_3, R.id.pre_4 }) {
			shown.append(' ').append(SettingTest.image(setting, id));
		}
		CheckBox box = setting.findViewById(R.id.anabox);
		System.out.println(shown + "; \"" + box.getText() + "\" " + (box.isChecked() ? "on" : "off"));
	}
}
