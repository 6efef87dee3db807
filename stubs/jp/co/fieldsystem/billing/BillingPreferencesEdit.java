/*
 * Stand-in for the maker's billing library (not published): the saved purchase status of
 * each product. Nothing here buys or saves a purchase, so every product reads as not bought
 * unless a test writes its status into PREFS_NAME itself.
 */
package jp.co.fieldsystem.billing;

import android.content.Context;

public class BillingPreferencesEdit {

	public static final String PREFS_NAME = "jp.co.fieldsystem.billing";

	private final Context context;

	public BillingPreferencesEdit(Context context) {
		this.context = context;
	}

	public boolean readProductIdStatus(String productId) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(productId, false);
	}
}
