/*
 * Application object holding one WebView that activities share; it starts out null.
 */
package uistore.fieldsystem.princessclock_free;

import android.app.Application;
import android.webkit.WebView;

public class MyFreeVerWebView extends Application {
	public WebView wv;

	@Override
	public void onCreate() {
		//initialize
		wv = null;
	}
}
