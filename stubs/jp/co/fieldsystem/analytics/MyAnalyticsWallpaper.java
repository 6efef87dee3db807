/*
 * Stand-in for the maker's analytics library (not published): the wallpaper's analytics,
 * which only log.
 */
package jp.co.fieldsystem.analytics;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

public class MyAnalyticsWallpaper extends MyAnalytics {

	public MyAnalyticsWallpaper(Context context, WallpaperService.Engine engine) {
		super(context.getPackageName() + " wallpaper");
	}
}
