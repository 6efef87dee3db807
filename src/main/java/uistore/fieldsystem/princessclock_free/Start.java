/*
 * Entry activity: shows a toast built from three strings, opens the system live wallpaper picker,
 * and finishes when the picker returns.
 */
package uistore.fieldsystem.princessclock_free;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class Start extends Activity {
	private int REQUEST_CODE=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	Toast.makeText(this, 
		getString(R.string.toast1)+getString(R.string.app_name)+getString(R.string.toast2),
		Toast.LENGTH_LONG).show();  
        	int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        	Intent intent =new Intent();
        	// SDK 10 and below, and 14 and up, use the chooser action; 11 to 13 name the picker
        	// component directly. For example, SDK 12 uses the component and SDK 16 uses the
        	// action.
        	if(sdkVersion<11){
        		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);     		
        	}else if((11<=sdkVersion)&&(sdkVersion<14)){
    			intent.setClassName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperActivity");
        	}else if(14<=sdkVersion){
        		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER); 
        	}
        	startActivityForResult(intent,REQUEST_CODE);

        
	}
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on any result code for this request, including cancellation.
        if(requestCode==REQUEST_CODE){
        	finish();
        }
    }
}
