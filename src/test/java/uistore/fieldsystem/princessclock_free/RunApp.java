package uistore.fieldsystem.princessclock_free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric (see the README): the launcher, then the wallpaper's
 * engine on a surface of its own for a few seconds of frames with a touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		System.out.println("Start: toast \"" + ShadowToast.getTextOfLatestToast() + "\", opened "
				+ shadowOf(start).getNextStartedActivityForResult().intent.getAction());

		WallpaperHost host = new WallpaperHost(540, 960, false);
		host.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		host.run(1500);
		host.touch(MotionEvent.ACTION_DOWN, 270, 300);
		host.touch(MotionEvent.ACTION_UP, 270, 300);
		host.run(500);
		int sparkles = 0;
		for (int i = 0; i < 100; i++) if (host.node("kira" + i).visible) sparkles++;
		System.out.println("Wallpaper: hour hand " + host.node("objAll/obj/tokeiALL/tansin").nowDegrees % 360
				+ "°, minute hand " + host.node("objAll/obj/tokeiALL/chousin").nowDegrees + "°, "
				+ sparkles + " touch sparkles shown");
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			host.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last frame saved as target/wallpaper.png");
	}
}
