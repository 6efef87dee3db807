/*
 * Sends one GET to the banner server, passing the package name and the locale language as query
 * parameters. When the response status is below 400, it broadcasts the package name plus
 * ".STATUS_CODE". Nothing is sent on a network failure or an error status.
 */
package uistore.fieldsystem.princessclock_free;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Configuration;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyHTTPCheckIntentService extends IntentService {

	/**
	 * Calls the super IntentService(String) constructor with a name for the worker thread.
	 */
	public MyHTTPCheckIntentService(String name) {
		super(name);
	}
	
	/**
	 * Calls the super IntentService(String) constructor with a name for the worker thread.
	 */
	public MyHTTPCheckIntentService() {
		 super("MyHTTPCheckIntentService");
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
    	Configuration config = getResources().getConfiguration();
		// Language code only, for example "ja" or "en".
		String language = config.locale.getLanguage();
		String reqUrl = "http://banner.shop.example/index.php?packagename="+getPackageName()+"&lang="+language;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(reqUrl);
		HttpResponse httpResp = null;
		// Zero marks a failed request, because any exception from execute is swallowed and leaves
		// it unchanged.
		int status_code = 0;

		try {
			httpResp = httpClient.execute(httpGet);
		 	status_code = httpResp.getStatusLine().getStatusCode();
		 } catch (Exception e) {
		 }
		// The connection manager is shut down whether or not the request succeeded.
		httpClient.getConnectionManager().shutdown();
		// Statuses such as 200 or 302 trigger the broadcast; 404, 500 or 0 do not.
		if((status_code != 0)&&(status_code < 400)){
			Intent in = new Intent(getPackageName()+".STATUS_CODE");
            sendBroadcast(in);
		}
	}
}
