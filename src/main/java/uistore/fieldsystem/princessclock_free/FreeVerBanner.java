/*
 * Shows a banner page in a WebView owned by the application object, centered in a layout sized to
 * 80% of the display. onCreate registers three receivers whose actions are the package name plus a
 * suffix: one closes the banner, one opens a settings activity and one opens a billing activity.
 * Each receiver finishes the banner after it acts. Links outside the banner host open in an
 * external viewer and also finish the banner. onDestroy drops the shared WebView and unregisters
 * the receivers, so the application must hold a ready WebView in wv before this activity starts.
 */
package uistore.fieldsystem.princessclock_free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FreeVerBanner extends Activity{
	private  Display display;
	private  WindowManager windowManager;
	private int width,height;
	/**
	 * Reference to the outer activity, which the receivers and the WebViewClient use to call
	 * finish.
	 */
	public Activity acti=this;
	/**
	 * Class of the activity to launch, set by ReceiverO or ReceiverB just before they build their
	 * intent.
	 */
	public Class<?> OpenClass;

    public BroadcastReceiver ReceiverC = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        	acti.finish();
        }
    };
    public BroadcastReceiver ReceiverO = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        	boolean err = false;
            // Tries the package's own Setting class first, then falls back to the class named by
            // the settingsActivity attribute in the wallpaper XML.
            String classnm=getPackageName()+".Setting";
			try{
	            OpenClass=Class.forName(classnm);
			}catch(ClassNotFoundException e){
				try{
			        String settingnm = searchXML("settingsActivity");
		            OpenClass=Class.forName(settingnm);
				}catch(ClassNotFoundException ex){
				    err = true;
				}
			}
            // Only when a class loaded is the settings screen started and the banner closed;
            // otherwise the broadcast leaves the banner open.
            if(!err){
            	Intent in = new Intent(getApplicationContext(),OpenClass);
                startActivity(in);
                acti.finish();
            }
        }
    };
   public BroadcastReceiver ReceiverB = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
            // If the billing class cannot be loaded, the exception is swallowed and the banner
            // stays open. Otherwise the incoming "itemkey" extra is forwarded as "item_key",
            // together with the package name and the "inapp" call type.
            OpenClass=Class.forName("jp.co.fieldsystem.billing.Billing");    
            Intent in = new Intent(getApplicationContext(),OpenClass);
            String itemkey = intent.getStringExtra("itemkey");
            in.setAction(Intent.ACTION_MAIN);
            in.putExtra("item_key", itemkey);
            in.putExtra("package_name", getPackageName());
            in.putExtra("call_type", "inapp");
            startActivity(in);
            acti.finish(); 
            }catch(ClassNotFoundException e){
            }

        }
    };
    
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Prefixing each action with the package name ties these receivers to this app, so senders
        // must build the same action strings.
        IntentFilter filter = new IntentFilter(getPackageName()+".BANNER_CLOSE");
        registerReceiver(ReceiverC, filter);
        IntentFilter filter2 = new IntentFilter(getPackageName()+".SETTING_OPEN");
        registerReceiver(ReceiverO, filter2);
        IntentFilter filter3 = new IntentFilter(getPackageName()+".BILLING_OPEN");
        registerReceiver(ReceiverB, filter3);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        // For example, a 480x800 display gives a 384x640 area.
        width = (int)(display.getWidth()*0.8);
        height = (int)(display.getHeight()*0.8);
        // The cast requires that the manifest's application class is MyFreeVerWebView, and wv must
        // already be non-null.
        MyFreeVerWebView WV = (MyFreeVerWebView)this.getApplication();	
        LinearLayout mainLayout = new LinearLayout(this);    
        setContentView(mainLayout);    
        mainLayout.setOrientation(LinearLayout.VERTICAL); 
    	mainLayout.setGravity(Gravity.CENTER); 
    	// Makes the WebView background fully transparent.
    	WV.wv.setBackgroundColor(0x00FFFFFF);
    	WV.wv.setWebViewClient(new WebViewClient(){
            @Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                boolean ret = true; 
                // Returning false lets the WebView load banner-host pages itself. Any other URL is
                // stopped, sent to ACTION_VIEW, and the banner closes.
                if (url.startsWith("http://banner.shop.example/")) { 
                	ret = false; 
                } else { 
                    view.stopLoading();
                   	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); 
                    acti.finish();
                } 
                return ret; 
            } 
    	});
    	// In landscape the two sides are swapped, so the view stays taller than it is wide: an
    	// 800x480 display gives 640x384, which becomes 384x640.
    	if(width>height){
        	if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
          	int kari;
          	kari=width;
          	width=height;
          	height=kari;
        	}    		
    	}
        mainLayout.addView(WV.wv, width, height);    
    }
    @Override 
    protected void onDestroy() {
    	MyFreeVerWebView WV = (MyFreeVerWebView)this.getApplication();	
    	WV.wv.clearCache(true);
    	// After this the shared reference is null, so the next banner needs a new WebView assigned
    	// to wv.
    	WV.wv = null;
    	super.onDestroy();
    	unregisterReceiver(ReceiverC);
        unregisterReceiver(ReceiverO);
        unregisterReceiver(ReceiverB);

    } 
    /**
     * Walks every start tag of R.xml.wallpaper and keeps the value of the last attribute named
     * attr. It logs each element and attribute along the way. It returns the empty string when no
     * tag has the attribute or when a resource, parse or IO error occurs; those errors are logged.
     */
    public String searchXML(String attr){
    	String value="";
		try {
			XmlResourceParser xrp =getResources().getXml(R.xml.wallpaper);
			int	type = xrp.getEventType();
					
			while(type != XmlPullParser.END_DOCUMENT){
				switch(type){
					case XmlPullParser.START_TAG:
						//開始タグ
						Log.d("XML:ELEM_NAME",xrp.getName());
						for(int i=0;i<xrp.getAttributeCount();i++){
							Log.d("XML:ELEM_ATTR", xrp.getAttributeName(i)+" = "+xrp.getAttributeValue(i));
							if(xrp.getAttributeName(i).equals(attr)){
								value=xrp.getAttributeValue(i);
								}
						}
						break;
					case XmlPullParser.END_TAG:
						//終了タグ
						break;
				}
				type = xrp.next();
			}
			xrp.close();
		} catch (Resources.NotFoundException e) {			
			Log.d("XML", e.getClass().getName() + ": " + e.getMessage());
		} catch (XmlPullParserException e) {
			Log.d("XML", e.getClass().getName() + ": " + e.getMessage());
			StackTraceElement[] el = e.getStackTrace();
			for (StackTraceElement s : el) {
				Log.d("TRACE", s.toString());
			}
		} catch (IOException e) {
			Log.d("XML", e.getClass().getName() + ": " + e.getMessage());
		}
		return value;
    }
}
