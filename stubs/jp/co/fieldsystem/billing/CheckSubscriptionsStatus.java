/*
 * Stand-in for the maker's billing library (not published): asks the store for the
 * subscriptions. There is no store here; the stand-in's answer is always "not subscribed",
 * and it records nothing.
 */
package jp.co.fieldsystem.billing;

import android.content.Context;
import android.util.Log;

public class CheckSubscriptionsStatus {

	private final Context context;

	public CheckSubscriptionsStatus(Context context) {
		this.context = context;
	}

	public void checkHAStatus() {
		Log.i("Billing", context.getPackageName() + ": store stand-in answers not subscribed");
	}
}
