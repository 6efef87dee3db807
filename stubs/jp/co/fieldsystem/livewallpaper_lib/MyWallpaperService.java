/*
 * Stand-in for the maker's wallpaper library (not published): a small working replacement
 * with only the members that the app calls. MyEngine keeps a tree of MyContent nodes on a
 * stage that covers the surface, calls the app's startAction, reStartAction, roopAction,
 * touchAction and trialFunc, and draws a frame after each roopAction while visible.
 */
package jp.co.fieldsystem.livewallpaper_lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.HashMap;

public abstract class MyWallpaperService extends WallpaperService {

	public abstract class MyEngine extends Engine {

		static final long TRIAL_MILLIS = 2L * 24 * 60 * 60 * 1000;// two days
		static final String TRIAL_START = "trial_start";
		private static final long FRAME_MILLIS = 40;

		public Context myContext;

		private final MyContent root;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private SurfaceHolder holder;
		private boolean visible, trial;
		private int bgColor = 0xff000000;
		private float previewX, xOffset, yOffset;
		private int stageWidth, surfaceWidth, surfaceHeight;
		private float uiPer = 1, stageTop;
		private long lastTime;

		private final Runnable frame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		public MyEngine(Context context) {
			myContext = context;
			root = new MyContent(context.getResources(), new HashMap<Integer, Bitmap>());
		}

		public abstract void startAction();

		public abstract void reStartAction(int width, int height);

		public abstract void roopAction(long now, long passed, float xOffset, float yOffset);

		public abstract void touchAction(int action, int x, int y);

		/** Called each time the wallpaper becomes visible once the trial has run out. */
		public abstract void trialFunc();

		/** The preferences the library keeps its own state in. */
		public abstract String prefName();

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			holder = surfaceHolder;
			setTouchEventsEnabled(true);
			startAction();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			super.onSurfaceChanged(surfaceHolder, format, width, height);
			holder = surfaceHolder;
			surfaceWidth = width;
			surfaceHeight = height;
			reStartAction(width, height);
			drawFrame();
		}

		@Override
		public void onVisibilityChanged(boolean isVisible) {
			visible = isVisible;
			handler.removeCallbacks(frame);
			if (!visible) return;
			if (trial && System.currentTimeMillis() - trialStart() >= TRIAL_MILLIS) {
				trialFunc();
			}
			if (surfaceWidth > 0) {
				// settings may have changed while hidden
				reStartAction(surfaceWidth, surfaceHeight);
				drawFrame();
			}
		}

		@Override
		public void onOffsetsChanged(float x, float y, float xStep, float yStep, int xPixels, int yPixels) {
			xOffset = x;
			yOffset = y;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			touchAction(event.getAction(), (int) (event.getX() / uiPer), (int) ((event.getY() - stageTop) / uiPer));
		}

		@Override
		public void onDestroy() {
			visible = false;
			handler.removeCallbacks(frame);
			super.onDestroy();
		}

		/** One frame: the app's roopAction, then animations and moves, then the drawing. */
		private void drawFrame() {
			handler.removeCallbacks(frame);
			long now = SystemClock.uptimeMillis();
			float x = isPreview() ? previewX : xOffset;
			roopAction(now, lastTime == 0 ? 0 : now - lastTime, x, yOffset);
			lastTime = now;
			root.step(now, x, stageWidth, surfaceWidth, uiPer);
			Canvas canvas = holder == null ? null : holder.lockCanvas();
			if (canvas != null) {
				try {
					canvas.drawColor(bgColor);
					canvas.translate(0, stageTop);
					canvas.scale(uiPer, uiPer);
					root.draw(canvas, paint, 0xff);
				} finally {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			if (visible) handler.postDelayed(frame, FRAME_MILLIS);
		}

		public void set(String name) {
			root.set(name);
		}

		public MyContent get(String name) {
			return root.get(name);
		}

		public void unsetAll() {
			root.unsetAll();
		}

		/** The background colour; the app passes false for the flag, which the stand-in ignores. */
		public void setBgColor(int color, boolean flag) {
			bgColor = color;
		}

		/** Easing steps are Kubo's own in this stand-in (see MyContent.easeMove). */
		public void setAllEasing(int easing) {
		}

		/** The x offset the preview shows, where there is no home screen to scroll. */
		public void setPreviewX(float x) {
			previewX = x;
		}

		/**
		 * A stage of width x height units that covers the surface; per places it vertically where
		 * it is taller than the surface (0 top, 0.5 centre).
		 */
		public void setViewSize(int width, int height, float per) {
			stageWidth = width;
			uiPer = Math.max(surfaceWidth / (float) width, surfaceHeight / (float) height);
			stageTop = (surfaceHeight - height * uiPer) * per;
		}

		/** Pixels per stage unit. */
		public float getUiPer() {
			return uiPer;
		}

		/** Starts the trial at the first run; trialFunc follows once it has run out. */
		public void setTrial() {
			trial = true;
			if (trialStart() == 0) {
				prefs().edit().putLong(TRIAL_START, System.currentTimeMillis()).commit();
			}
		}

		private long trialStart() {
			return prefs().getLong(TRIAL_START, 0);
		}

		private SharedPreferences prefs() {
			return myContext.getSharedPreferences(prefName(), Context.MODE_PRIVATE);
		}

		/** A status-bar notification that opens url when tapped. */
		public void setTaskBarMessage(int icon, String ticker, String title, String text, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(myContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			Notification notification = new Notification.Builder(myContext)
					.setSmallIcon(icon)
					.setTicker(ticker)
					.setContentTitle(title)
					.setContentText(text)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true)
					.build();
			NotificationManager manager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(icon, notification);
		}
	}
}
