/*
 * Computes a smoothed horizontal background position for scrolling. Each call derives a target
 * from xOffset and the scrollable width, then moves nowx a quarter of the way toward it. While
 * isstart is true it jumps straight to the target.
 */
package uistore.fieldsystem.princessclock_free;

import android.util.Log;

public class Kubo {

	private int cnt=4;			// 目的地までの差分を割る数
	
	private float swidth;		// スクロール可能な範囲（画像の幅）
	private float uiper;
	private int windowWidth;	// スクロールするウィンドウの幅
	private float scaledOffset = 0;	// 画面のスクロールする距離
	private float backgroundX;
	private float resultX = 0;
	public boolean isstart = true;
	
	public Kubo(int Swidth,int width,float UiPer){
		this.swidth = Swidth;
		this.windowWidth = width;
		this.uiper = UiPer;
	}
	/**
	 * 任意座標に滑らかに移動するための計算を行います。
	 * @param nowx 現在のX座標
	 */
	public float scrollX(float xOffset,float nowx,float movetype) {

		// Example: swidth 1000, windowWidth 480 and uiper 0.8 give 1000 - 600 = 400, and an
		// xOffset of 0.5 gives -200.
		backgroundX= -xOffset*(swidth - (windowWidth/this.uiper));
		scaledOffset= backgroundX*movetype;	// 移動先を目的地としてセット
		//最初の一回はカクカクしないように目的地にセットする
		if(isstart){
			resultX = scaledOffset;
		}else{
			// With a target of -200 and nowx 0, successive calls return -50, then -87.5, and so
			// on.
			resultX = nowx+(scaledOffset-nowx)/cnt;	// nowxから目的地までの差分の何パーセントかを足す
		}
		
		return resultX;
	}
	
	
	//以下デバッグ用メソッド
	static void d(String key,String value){
		Log.d("TAG", key+"="+value);
	}
	static void d(String key,double value){
		Log.d("TAG", key+"="+value);
	}
	static void d(String key,float value){
		Log.d("TAG", key+"="+value);
	}
	static void d(String key,int value){
		Log.d("TAG", key+"="+value);
	}
}
