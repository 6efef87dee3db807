/*
 * Stand-in for a part of the maker's wallpaper library (not published): one node of the
 * wallpaper's stage. A small working replacement with only the members that the app calls.
 * A node holds images and named children, a place, a turn and scale about its base point,
 * an alpha, a scale animation and a move that follows the home-screen scroll.
 */
package jp.co.fieldsystem.livewallpaper_lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import uistore.fieldsystem.princessclock_free.Kubo;

public class MyContent {

	public float nowX, nowY, nowDegrees;
	public float nowScaleX = 1, nowScaleY = 1;
	public int nowAlpha = 0xff;
	public boolean visible = true;
	/** true while the scale animation runs, false once it is done or removed. */
	public boolean animStartFlag = false;

	private final Resources res;
	private final Map<Integer, Bitmap> imageCache;
	private final LinkedHashMap<String, MyContent> children = new LinkedHashMap<String, MyContent>();
	private final ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	private float baseX, baseY;

	private final ArrayList<MyAnimation> anims = new ArrayList<MyAnimation>();
	private int animIndex;
	private long animStart = -1;
	private float fromScaleX, fromScaleY;

	private int moveTypeX = -1;// -1: no move set
	private Kubo kubo;

	MyContent(Resources res, Map<Integer, Bitmap> imageCache) {
		this.res = res;
		this.imageCache = imageCache;
	}

	public void set(String name) {
		children.put(name, new MyContent(res, imageCache));
	}

	public MyContent get(String name) {
		return children.get(name);
	}

	void unsetAll() {
		children.clear();
	}

	public void addImage(int drawableId) {
		Bitmap bitmap = imageCache.get(drawableId);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;// one image pixel is one stage unit
			bitmap = BitmapFactory.decodeResource(res, drawableId, options);
			imageCache.put(drawableId, bitmap);
		}
		images.add(bitmap);
	}

	public void removeAllImage() {
		images.clear();
	}

	public int getWidth() {
		return images.isEmpty() ? 0 : images.get(0).getWidth();
	}

	public int getHeight() {
		return images.isEmpty() ? 0 : images.get(0).getHeight();
	}

	/** The point, in the node's own coordinates, that it turns and scales about. */
	public void setBasePoint(float x, float y) {
		baseX = x;
		baseY = y;
	}

	/**
	 * x type 1 follows the home-screen scroll and 0 stays at 0, both eased by Kubo, whose
	 * first placement jumps. The app moves no node vertically (y type 0); easing steps are
	 * Kubo's own.
	 */
	public void easeMove(int easing, int typeX, int typeY) {
		moveTypeX = typeX;
		kubo = null;
	}

	public void addAnim(int millis) {
		anims.add(new MyAnimation(millis));
	}

	public MyAnimation getAnim(int i) {
		return anims.get(i);
	}

	public void startAnim() {
		if (anims.isEmpty()) return;
		animIndex = 0;
		animStart = -1;
		animStartFlag = true;
	}

	public void removeAnim() {
		anims.clear();
		animStartFlag = false;
	}

	/** Advances the animation and the scroll move of this node and its children. */
	void step(long now, float xOffset, int stageWidth, int surfaceWidth, float uiPer) {
		if (animStartFlag) {
			MyAnimation anim = anims.get(animIndex);
			if (animStart < 0) {
				animStart = now;
				fromScaleX = nowScaleX;
				fromScaleY = nowScaleY;
			}
			float f = Math.min(1f, (now - animStart) / (float) Math.max(1, anim.millis));
			nowScaleX = fromScaleX + (anim.scaleX - fromScaleX) * f;
			nowScaleY = fromScaleY + (anim.scaleY - fromScaleY) * f;
			if (f >= 1f) {
				animStart = -1;
				animIndex++;
				animStartFlag = animIndex < anims.size();
			}
		}
		if (moveTypeX >= 0) {
			if (kubo == null) {
				kubo = new Kubo(stageWidth, surfaceWidth, uiPer);
			}
			nowX = kubo.scrollX(xOffset, nowX, moveTypeX);
			kubo.isstart = false;
		}
		for (MyContent child : children.values()) {
			child.step(now, xOffset, stageWidth, surfaceWidth, uiPer);
		}
	}

	/** Draws this node, if visible, and then its children in the order they were set. */
	void draw(Canvas canvas, Paint paint, int parentAlpha) {
		if (!visible) return;
		int alpha = parentAlpha * Math.max(0, Math.min(0xff, nowAlpha)) / 0xff;
		canvas.save();
		canvas.translate(nowX, nowY);
		canvas.rotate(nowDegrees, baseX, baseY);
		canvas.scale(nowScaleX, nowScaleY, baseX, baseY);
		paint.setAlpha(alpha);
		for (Bitmap image : images) {
			canvas.drawBitmap(image, 0, 0, paint);
		}
		for (MyContent child : children.values()) {
			child.draw(canvas, paint, alpha);
		}
		canvas.restore();
	}

	/** One step of a node's scale animation: over millis, to the scale given by toScale. */
	public static class MyAnimation {
		private final int millis;
		private float scaleX = 1, scaleY = 1;

		MyAnimation(int millis) {
			this.millis = millis;
		}

		public void toScale(float x, float y) {
			scaleX = x;
			scaleY = y;
		}
	}
}
