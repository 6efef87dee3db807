/*
 * Stand-in for the maker's analytics library (not published): logs instead of reporting.
 */
package jp.co.fieldsystem.analytics;

import android.util.Log;

public class MyAnalytics {

	protected final String name;

	public MyAnalytics(String name) {
		this.name = name;
	}

	public void startAnalytics() {
		Log.i("Analytics", name + ": start");
	}

	public void checkEvent() {
		Log.i("Analytics", name + ": event");
	}

	public void stopAnalytics() {
		Log.i("Analytics", name + ": stop");
	}
}
