/*
 * Stand-in for the store's purchase screen of the maker's billing library (not published):
 * reads what it was asked to sell, buys nothing and closes, so the app stays unpaid.
 */
package jp.co.fieldsystem.billing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Billing extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Billing", "asked for " + getIntent().getStringExtra("item_key") + " ("
				+ getIntent().getStringExtra("call_type") + ") by " + getIntent().getStringExtra("package_name")
				+ "; the stand-in sells nothing");
		finish();
	}
}
