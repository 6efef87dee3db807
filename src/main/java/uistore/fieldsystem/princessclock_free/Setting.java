/*
 * Settings screen. It loads the full or the trial preference XML depending on the billing status
 * of a subscription product, then replaces the contents of the "nandakore" screen with the main or
 * submain layout. Buttons pre_0 to pre_4 store a background index as "selectbg" and redraw the
 * button images through setR. A checkbox stores "analogcheckbox". The views are looked up in
 * onWindowFocusChanged, so the click handlers rely on that having run first.
 */
package uistore.fieldsystem.princessclock_free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;

import jp.co.fieldsystem.billing.BillingPreferencesEdit;

public class Setting extends PreferenceActivity {
    /**
     * All four arrays are indexed by the background number 0..4. fbgid marks the selected button,
     * bgid the unselected ones, preid the preview, and kagibgid the free-mode buttons.
     */
    private static final int[]fbgid = {R.drawable.b0f,R.drawable.b1f,R.drawable.b2f,R.drawable.b3f,R.drawable.b4f};
    private static final int[]bgid = {R.drawable.b0,R.drawable.b1,R.drawable.b2,R.drawable.b3,R.drawable.b4};
    private static final int[]preid = {R.drawable.p0,R.drawable.p1,R.drawable.p2,R.drawable.p3,R.drawable.p4};
    private static final int[]kagibgid = {R.drawable.b0f,R.drawable.kagibg1,R.drawable.kagibg2,R.drawable.kagibg3,R.drawable.kagibg4};
    /**
     * Current background index; it is used as an array index, so it must stay within 0..4.
     */
    private int save = 0;
    private PreferenceScreen preferenceScreen;
    private Button myb0,myb1,myb2,myb3,myb4,myi;
    private SharedPreferences mPref;
    private SharedPreferences.Editor editor;
    private CheckBox checkBox;
    private boolean kakin;
    private AnimationSet set;
    private int halfWidth,halfHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points the preference widgets at the same file that mPref opens below.
		getPreferenceManager().setSharedPreferencesName(Action.SHARED_PREFS_NAME);
		BillingPreferencesEdit bpe = new BillingPreferencesEdit(getApplicationContext());
		// kakin stays false unless billing reports the subscription product.
		if(bpe.readProductIdStatus("subscriptions001")){
			kakin = true;
		}
		if(kakin){
			// The two modes load their resources in opposite orders: settings before link in full
			// mode, link_trial before settings_trial in trial mode.
			addPreferencesFromResource(R.xml.settings);	
			addPreferencesFromResource(R.xml.link);
		}else{
			addPreferencesFromResource(R.xml.link_trial);
			addPreferencesFromResource(R.xml.settings_trial);
		}
		mPref =getSharedPreferences(Action.SHARED_PREFS_NAME,MODE_PRIVATE);	
		set = new AnimationSet(true);
		preferenceScreen=(PreferenceScreen)findPreference("nandakore");
		// Clears the screen's entries so the custom layout, which holds the buttons and checkbox,
		// replaces them.
		preferenceScreen.removeAll();
		if(!kakin){
			preferenceScreen.setLayoutResource(R.layout.submain);
		}else{
			preferenceScreen.setLayoutResource(R.layout.main);
		}
		     
	}
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain and loss, rebinding the views and refreshing them from the
        // saved preferences.
        myb0 = (Button)findViewById(R.id.pre_0);
        myb1 = (Button)findViewById(R.id.pre_1);
        myb2 = (Button)findViewById(R.id.pre_2);
        myb3 = (Button)findViewById(R.id.pre_3);
        myb4 = (Button)findViewById(R.id.pre_4);
        myi = (Button)findViewById(R.id.myimage0);
        if(!kakin){
            // Free mode always shows the kagibgid images and preview 0, ignoring the saved
            // selectbg.
            setFreeR();
        }else{
        	save = mPref.getInt("selectbg",0);
        	setR(save);
        }
        boolean check = mPref.getBoolean("analogcheckbox", false);
        checkBox = (CheckBox)findViewById(R.id.anabox);
        checkBox.setChecked(check);        
 
    }
	public void onClick(View v){
		// Maps the button id to an index; any other id maps to 0.
		switch (v.getId()) {
		case R.id.pre_0:
			save = 0;
			break;
		case R.id.pre_1:
			save = 1;
			break;
		case R.id.pre_2:
			save = 2;
			break;
		case R.id.pre_3:
			save = 3;
			break;
		case R.id.pre_4:
			save = 4;
			break;
		default:
			save = 0;
			break;
		}
		// The choice is saved and redrawn with setR in both modes.
		editor = mPref.edit();
  		editor.putInt("selectbg", save);
  		editor.commit();
		setR(save);
		halfWidth = v.getWidth()/2;
		halfHeight = v.getHeight()/2;	
		set = new AnimationSet(true);
		// Shrinks the button to 90% around its center over 50 ms; a 200x100 button pivots at (100,
		// 50).
		set.addAnimation(new ScaleAnimation(1.0f, 0.9f,1.0f, 0.9f, 
        Animation.ABSOLUTE, halfWidth, Animation.ABSOLUTE, halfHeight));
        set.setInterpolator(Setting.this, android.R.anim.accelerate_interpolator);
		set.setDuration(50);
		v.startAnimation(set);
		
	   
	}
	public void setFreeR(){
		myb0.setBackgroundResource(kagibgid[0]);
		myb1.setBackgroundResource(kagibgid[1]);
		myb2.setBackgroundResource(kagibgid[2]);
		myb3.setBackgroundResource(kagibgid[3]);
		myb4.setBackgroundResource(kagibgid[4]);
		myi.setBackgroundResource(preid[0]);
	    		 
	}
	/**
	 * Resets all five buttons to unselected, then marks prefnum as selected. prefnum must be 0..4
	 * because preid[prefnum] is read first.
	 */
	public void setR(int prefnum){
		myb0.setBackgroundResource(bgid[0]);
		myb1.setBackgroundResource(bgid[1]);
		myb2.setBackgroundResource(bgid[2]);
		myb3.setBackgroundResource(bgid[3]);
		myb4.setBackgroundResource(bgid[4]); 
		myi.setBackgroundResource(preid[prefnum]);
		switch(prefnum){
		case 0:
			myb0.setBackgroundResource(fbgid[0]);
			break;
		case 1:
			myb1.setBackgroundResource(fbgid[1]);
			break;
		case 2:
			myb2.setBackgroundResource(fbgid[2]);
			break;
		case 3:
			myb3.setBackgroundResource(fbgid[3]);
			break;
		case 4:
			myb4.setBackgroundResource(fbgid[4]);
			break;
		default:
			myb0.setBackgroundResource(fbgid[0]);
			break;
		}
	}
	/**
	 * Saves the checkbox state as soon as it changes, using a synchronous commit.
	 */
	public void onCheck(View v){
		checkBox = (CheckBox)v;
		if(checkBox.isChecked()){
			editor = mPref.edit();
      		editor.putBoolean("analogcheckbox", true);
      		editor.commit();         	
		}else{
			editor = mPref.edit();
      		editor.putBoolean("analogcheckbox", false);
      		editor.commit();
        }
  	}
    public void onClickUistore(View v) {
      	// Opens the link stored in the uistore string resource in an external viewer.
      	Uri uri = Uri.parse(getString(R.string.uistore));
      	Intent i = new Intent(Intent.ACTION_VIEW, uri);
      	startActivity(i);
    }
    public void onClick_p(View v) {
    	finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    } 
}
