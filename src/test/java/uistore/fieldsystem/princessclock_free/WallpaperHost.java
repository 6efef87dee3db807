/*
 * The host is also the engine's SurfaceHolder. Each lockCanvas draws straight into bitmap, so the
 * pixels tests read are those of the last frame. Frames advance only when run moves the main
 * looper's clock. Preview mode is fixed once, in the constructor, before engine.onCreate. node,
 * touch and runIntentService give tests access to the scene graph, touch input and the check
 * service.
 */
package uistore.fieldsystem.princessclock_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;

import jp.co.fieldsystem.livewallpaper_lib.MyContent;
import org.robolectric.Robolectric;

/**
 * Plays the system's part for the wallpaper under Robolectric: builds Action, attaches its
 * engine (so that isPreview() answers), hands it a surface that draws into a Bitmap, makes it
 * visible and runs its frames on the main looper's clock.
 */
final class WallpaperHost implements SurfaceHolder {
	final Bitmap bitmap;
	final Action.ActionEngine engine;

	WallpaperHost(int width, int height, boolean preview) throws Exception {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// create() runs the service's onCreate before onCreateEngine is called.
		engine = (Action.ActionEngine) Robolectric.buildService(Action.class).create().get().onCreateEngine();
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		// Unsafe.allocateInstance makes the wrapper without running any constructor. Only
		// mIsPreview, set next, holds a value; every other field stays null, zero or false.
		Object wrapper = unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null),
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		setField(wrapper.getClass(), wrapper, "mIsPreview", preview);
		// Engine.isPreview() reads mIsPreview through this field, so it must be set before
		// onCreate.
		setField(WallpaperService.Engine.class, engine, "mIWallpaperEngine", wrapper);
		engine.onCreate(this);
		// The width and height given here match bitmap, which every lockCanvas draws onto in full.
		engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/**
	 * idleFor moves the paused main looper's clock forward by millis and runs every message that
	 * falls due on the way. Frames posted with delays therefore run as though that much time had
	 * passed.
	 */
	void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A node by its path from the engine's root, such as "objAll/obj/tokeiALL/tansin". */
	MyContent node(String path) {
		String[] names = path.split("/");
		MyContent node = engine.get(names[0]);
		for (int i = 1; i < names.length; i++) node = node.get(names[i]);
		return node;
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state; the event goes straight to
		// the engine with no view dispatch.
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Runs a started IntentService as Android does, and waits for its worker to finish. */
	static void runIntentService(Intent intent) throws Exception {
		// create and startCommand queue the intent on the service's own worker looper, not the
		// main one.
		IntentService service = Robolectric.buildIntentService(MyHTTPCheckIntentService.class, intent)
				.create().startCommand(0, 1).get();
		Field looper = IntentService.class.getDeclaredField("mServiceLooper");
		looper.setAccessible(true);
		// Idling that worker looper runs onHandleIntent before this method returns.
		shadowOf((Looper) looper.get(service)).idle();
	}

	public Canvas lockCanvas() {
		// Each call makes a new Canvas over the same bitmap, so a frame draws over the previous
		// frame's pixels.
		return new Canvas(bitmap);
	}

	public Canvas lockCanvas(Rect dirty) {
		// The dirty rectangle is ignored; the whole bitmap is always drawn on.
		return lockCanvas();
	}

	/**
	 * There is nothing to post, because the frame is already in bitmap.
	 */
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	public Rect getSurfaceFrame() {
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public Surface getSurface() {
		return null;
	}

	public boolean isCreating() {
		return false;
	}

	public void addCallback(Callback callback) {
	}

	public void removeCallback(Callback callback) {
	}

	public void setType(int type) {
	}

	public void setFixedSize(int width, int height) {
	}

	public void setSizeFromLayout() {
	}

	public void setFormat(int format) {
	}

	public void setKeepScreenOn(boolean screenOn) {
	}
}
