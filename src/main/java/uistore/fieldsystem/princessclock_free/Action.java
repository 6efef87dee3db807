/*
 * Runs a live wallpaper that draws an analog clock inside a frame, with five charms that swing,
 * glints that twinkle on the frame and charms, and sparkles that fall from where the user touches.
 * The engine builds a named tree of MyContent nodes in startAction. reStartAction receives the
 * view width and height, reloads settings and billing state, and lays the nodes out again.
 * roopAction then updates the hand angles, charm swing, glints and sparkles on each frame. Touches
 * fill a fixed ring of sparkle nodes, which the frame loop fades out. Subscription state picks the
 * background and decides whether the trial notice and check service run, and a status broadcast
 * loads a banner page into a WebView shared through the application object.
 */
package uistore.fieldsystem.princessclock_free;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import jp.co.fieldsystem.analytics.MyAnalytics;
import jp.co.fieldsystem.analytics.MyAnalyticsWallpaper;
import jp.co.fieldsystem.billing.BillingPreferencesEdit;
import jp.co.fieldsystem.billing.CheckSubscriptionsStatus;
import jp.co.fieldsystem.livewallpaper_lib.MyContent;
import jp.co.fieldsystem.livewallpaper_lib.MyWallpaperService;

//プリンセス時計
public class Action extends MyWallpaperService {
	
	/**
	 * Number of touch-sparkle nodes built in startAction, and the size of the ring that setKira
	 * cycles through.
	 */
	private static final int KNUM = 100;
	
	@Override
    public Engine onCreateEngine() {
        return new ActionEngine(this.getApplicationContext());
    }
    
    /**
     * The wallpaper is laid out on a fixed 1024 by 1024 stage passed to setViewSize, and all the
     * nowX and nowY values below are in these stage units.
     */
    private static final int stageWidth = 1024;
    private static final int stageHeight = 1024;
    private static final int CNUM = 5;//キャラの数
    /**
     * Multiplier for glint animation lengths: fixKira yields 300 to 1200 in steps of 100, and
     * charmKira yields 200 to 1100.
     */
    private static final int esp = 5;//アニメーション速度
    private static final int WAKUKIRA = 3;//ワクのキラの数
    
    private static final int BICHOUSEI = 2;//上下の微調整
    
    public static String SHARED_PREFS_NAME = "uistore.fieldsystem.princessclock_free";
    
    /**
     * Read again on every reStartAction, which takes the centring flag and the chosen background
     * index from it.
     */
    private static SharedPreferences sp;//セッティング保存用
    
    //範囲
	private static final int[][] srtxy ={
			{321,111,364,191},
			{323,207,402,307},
			{284,321,351,388},
			{169,343,258,432},
			{81,307,141,393},
			{38,207,117,286},
			{87,107,137,183},
			{167,41,280,139}
			};
	/**
	 * Glint areas for charms 1 to 3, one row each, as x1, y1, x2, y2 within the charm. charmKira
	 * reads row ii-1, and every row has x2 > x1 and y2 > y1, so nextInt always gets a positive
	 * bound.
	 */
	private static final int[][] stpxy ={
		{11,158,34,177},
		{70,157,83,170},
		{16,151,42,177}
		};
	
	/**
	 * Background choices indexed by the saved "selectbg" value, so that value must stay in 0 to 4.
	 */
	private static final int[] bgarr = {
		R.drawable.bg0,
		R.drawable.bg1,
		R.drawable.bg2,
		R.drawable.bg3,
		R.drawable.bg4
		};

	
    class ActionEngine extends MyEngine {
        
    	private MyContent sparkle;
    	private MyContent _cho;//長針

    	private MyContent _root;
    	private int rootY;
    	
    	private MyContent _bg;//bg
    	private int mbg;
    	
    	private MyContent _obj;//objAll
    	
    	private MyContent _charm;//charms
    	private MyContent _cha0;//charms
    	private MyContent _cha1;//charms
    	private MyContent _cha2;//charms
    	private MyContent _cha3;//charms
    	private MyContent _cha4;//charms
    	
    	/**
    	 * Charm nodes in numeric order 0 to 4, kept index-aligned with nodearr so that each charm
    	 * is driven by its own Pendulum.
    	 */
    	private MyContent[] charMC = new MyContent[CNUM];
    	
    	private MyContent _waku;//u枠
    	
    	private MyContent _tokei;//時計
    	private MyContent _tan;//短針
    	
    	/**
    	 * Rebuilt with fresh Pendulum objects on every reStartAction, which resets the swing
    	 * state.
    	 */
    	private Pendulum[] nodearr = new Pendulum[CNUM];
    	
    	/**
    	 * Width handed to reStartAction; setOBJ divides it by getUiPer() to centre the clock.
    	 */
    	private int thisW;//壁紙のvirtualでの画面幅
    	
    	private Random rnd = new Random();
    	
    	/**
    	 * Next slot in the sparkle ring; reset to 0 in reStartAction.
    	 */
    	private int kcnt;//キラの数

    	
    	/**
    	 * Scratch values shared by fixKira and charmKira, overwritten on each call.
    	 */
    	private int index,range, nx,ny;
    	
    	private int t;
    	
    	//キラリ花びら配列
    	private ArrayList<MyContent> kiraarr = new ArrayList<MyContent>();

    	
    	/**
    	 * Last xOffset/2 seen by roopAction, compared against the current one to detect a swipe.
    	 */
    	private float maeoff;
    	
    	private Calendar cal;
    	private int horas,minutos,seco;
    	
		/**
		 * Read from the "analogcheckbox" preference; setOBJ uses it to choose between the centred
		 * and the fixed clock position.
		 */
		private boolean clockCentred;
		
		/**
		 * Becomes true once the check service has been started; trialFunc only restarts the
		 * service after it is cleared.
		 */
		private boolean isAlert = false;
		
		private boolean m2day_flag = false;
		
		/**
		 * Subscription state for "subscriptions001", read again in reStartAction and trialFunc.
		 */
		private boolean kakin = false;
    	
    	public MyAnalytics analytics;
    	
    	public ActionEngine(Context context) {
			super(context);
		}
		
		@Override
		public void startAction() {
			// startAction rebuilds the whole node tree, so the old nodes and the kiraarr
			// references to them are dropped first; otherwise index i in kiraarr would point at
			// stale nodes.
			unsetAll();
			kiraarr.clear();
			
			IntentFilter intentFilter = new IntentFilter(getPackageName() + ".STATUS_CODE");
			// Unregistered in onDestroy. The broadcast action is the package name plus
			// ".STATUS_CODE".
			Action.this.registerReceiver(ReceiverSC, intentFilter);
			
			//プレビュー時にセンターに
			setPreviewX(0.5f);

    		setBgColor(0xff000000, false);//背景色黒

			setAllEasing(5);
			setTrial();//試用期間
				
    		set("mcAll");get("mcAll").set("bg");
    		
			set("objAll");get("objAll").set("obj");
			get("objAll").get("obj").set("charms");
			get("objAll").get("obj").set("waku");
			get("objAll").get("obj").set("tokeiALL");
			get("objAll").get("obj").get("charms").set("c1");//子供１
			get("objAll").get("obj").get("charms").set("c3");//子供３
			get("objAll").get("obj").get("charms").set("c0");//子供０
			get("objAll").get("obj").get("charms").set("c4");//子供４
			get("objAll").get("obj").get("charms").set("c2");//子供２
			get("objAll").get("obj").get("tokeiALL").set("tansin");//短針
			get("objAll").get("obj").get("tokeiALL").set("chousin");//長針
			get("objAll").get("obj").get("tokeiALL").set("maru");//丸
			
			// The charms are created in the order 1, 3, 0, 4, 2 rather than by number; charMC
			// below restores numeric indexing.
			_root = get("mcAll");
			_root.nowY = rootY;
    		//bg
			_bg = get("mcAll").get("bg");//bg
    		
			_obj= get("objAll").get("obj");//objAll
			
			_charm= _obj.get("charms");//charms
			_waku = _obj.get("waku");//u枠
			_tokei = _obj.get("tokeiALL");//時計
			_tan = _obj.get("tokeiALL").get("tansin");//短針
			_cho = _obj.get("tokeiALL").get("chousin");//長針
			
			//子供
			_cha0 = _obj.get("charms").get("c0");//子供０
			_cha1 = _obj.get("charms").get("c1");//子供１
			_cha2 = _obj.get("charms").get("c2");//子供２
			_cha3 = _obj.get("charms").get("c3");//子供３
			_cha4 = _obj.get("charms").get("c4");//子供４
			charMC[0] = _cha0;
			charMC[1] = _cha1;
			charMC[2] = _cha2;
			charMC[3] = _cha3;
			charMC[4] = _cha4;
			
			//ワクのキラ1
			for(int i=0;i<WAKUKIRA;i++){
				_waku.set("k"+i);
			}
			//子供キラ２
			for(int i=1; i<CNUM-1; i++){
				charMC[i].set("kr");
			}
			
			//子供０にドレス０
			_cha0.addImage(R.drawable.charm0);
			//子供１にドレス１
			_cha1.addImage(R.drawable.charm1);
			//子供２にドレス２
			_cha2.addImage(R.drawable.charm2);
			//子供３にドレス３
			_cha3.addImage(R.drawable.charm3);
			//子供４にドレス４
			_cha4.addImage(R.drawable.charm4);
			//u枠
			_waku.addImage(R.drawable.waku);
			//短針
			_tan.addImage(R.drawable.tan);
			//長針
			_cho.addImage(R.drawable.cho);
			//丸
			_obj.get("tokeiALL").get("maru").addImage(R.drawable.maru);

			//ワクのキラ2
			for(int i=0; i<WAKUKIRA;i++){
				_waku.get("k"+i).addImage(R.drawable.gira);
				fixKira(i);
			}
			//子供キラ１
			for(int i=1; i <CNUM-1; i++){
				charMC[i].get("kr").addImage(R.drawable.gira);
				charmKira(i);
			}
			
			
			
			// Each sparkle is a parent "kiraN" with a "kirakira" child. The parent's visibility
			// and alpha handle the fade, while the child carries position, rotation and scale.
			// kiraarr holds the children in index order so that roopAction can pair child i with
			// parent i.
			for(int i=0;i<KNUM;i++){
				set("kira"+i);
				get("kira"+i).set("kirakira");
				get("kira"+i).get("kirakira").addImage(R.drawable.gira);
				get("kira"+i).visible = false;
				
				
				kiraarr.add(get("kira"+i).get("kirakira"));
			}
			
			CheckSubscriptionsStatus checkHAStatus = new CheckSubscriptionsStatus(myContext);
			checkHAStatus.checkHAStatus();//定期購読状態をチェック

			
			// analytics is created only in debug builds, which is why every later use is guarded
			// by the same flag.
			if( BuildConfig.DEBUG ){
				analytics = new MyAnalyticsWallpaper(myContext,this);
				analytics.startAnalytics();
			}
	   
		}
				  
				  
				  
		@Override
		public void reStartAction(int IN_X,int IN_Y){
			
			thisW = IN_X;
			// The stage is fixed at 1024 by 1024, and the real width is kept in thisW for
			// centring.
			setViewSize(stageWidth,stageHeight,0.5f);
			
			//課金状態の新着チェック
			BillingPreferencesEdit billingPreferencesEdit = new BillingPreferencesEdit(myContext);
			kakin = billingPreferencesEdit.readProductIdStatus("subscriptions001");
			
			 sp = getSharedPreferences(Action.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			 clockCentred = sp.getBoolean("analogcheckbox", false);
			 
			 // Portrait (width < height) gives 0; landscape or square gives 90. rootY must be set
			 // before setOBJ reads it.
			 rootY = (IN_X<IN_Y)? 0:90;
			 
		   	 for(int i=0;i<CNUM;i++){
		   		nodearr[i] = null;
		   	 }
		   	 // Each charm gets its own Pendulum, with its index and two per-charm constants that
		   	 // give each one a slightly different swing.
		   	 nodearr[0] = new Pendulum(0,1,1.2f);//各回転軸
		   	 nodearr[1] = new Pendulum(1,1.1f,0.9f);
		   	 nodearr[2] = new Pendulum(2,1,0.9f);
		   	 nodearr[3] = new Pendulum(3,1,0.8f);
		   	 nodearr[4] = new Pendulum(4,0.9f,1.2f);
			
			kcnt = 0;
			setOBJ(IN_X);
			 

			//背景設定
		   	mbg = sp.getInt("selectbg", 0);
			// Images are cleared before one is added, so repeated restarts do not stack
			// backgrounds. Without a subscription, bg0 is used whatever was saved.
			_bg.removeAllImage();
			if(kakin==false){
				_bg.addImage(bgarr[0]);//bg
			}else{
				_bg.addImage(bgarr[mbg]);//bg
			}
			
			
			setres();
			
			System.gc();
			
			if( BuildConfig.DEBUG )analytics.checkEvent();
			
		}

	    // 壁紙サービスの破棄
	    @Override
	    public void onDestroy() {
	        super.onDestroy();
    		if( BuildConfig.DEBUG )analytics.stopAnalytics();
	    	unregisterReceiver(ReceiverSC);
	    }
		
	    
	    
	    public void setOBJ(int IN_X){
	    	// When centred, nowX is half of (scaled width - 440); for example, a scaled width of
	    	// 1024 gives 0.5 × 584 = 292, close to the fixed 293.
	    	_obj.nowY = 100;
	    	
	    	get("objAll").nowY = rootY;
			if(clockCentred){//中央
				_obj.nowX = 0.5f*(thisW/getUiPer() - 440);
				get("objAll").easeMove(5,0,0);
			}else{
				_obj.nowX = 293;
				get("objAll").easeMove(5,1,0);
			}
	    }

		public void setres(){
			
			
			
			_charm.nowX = 47;
			_charm.nowY = 343;
			
			_cha0.nowX = 0;
			_cha0.nowY = 13;
			_cha1.nowX = 79;
			_cha1.nowY = 60;
			_cha2.nowX = 123;
			_cha2.nowY = 45;
			_cha3.nowX = 212;
			_cha3.nowY = 22;
			_cha4.nowX = 262;
			_cha4.nowY = 0;
			
			setRotateBase(_cha0);
			setRotateBase(_cha1);
			setRotateBase(_cha2);
			setRotateBase(_cha3);
			setRotateBase(_cha4);
			
			
			_waku.nowX = 0;
			_waku.nowY = 0;
			
			_tokei.nowX = 121;
			_tokei.nowY = 142;
			
			// The hands are centred in the 200-wide clock. The hour hand's pivot sits at 34 + 66 =
			// 100, and the minute hand's at 5 + 95 = 100, so both turn about the clock centre
			// (100, 100).
			_tan.nowX = (200 - _tan.getWidth())/2;
			_tan.nowY = 34;
			_tan.setBasePoint(_tan.getWidth()/2, 66);
			_cho.nowX = (200 - _cho.getWidth())/2;
			_cho.nowY = 5;
			_cho.setBasePoint(_cho.getWidth()/2, 200/2-5);

			// The centre cap is centred in the 200 by 200 clock area from its own size.
			_obj.get("tokeiALL").get("maru").nowX = (200 - _obj.get("tokeiALL").get("maru").getWidth())/2;
			_obj.get("tokeiALL").get("maru").nowY = (200 - _obj.get("tokeiALL").get("maru").getHeight())/2;
			
			
			
		}
		
		public void fixKira(int ii){
			// Picks one of the srtxy areas at random, then a point inside it. For row
			// {321,111,364,191}, nx falls in 321 to 363 and ny in 111 to 190. The glint is centred
			// on that point, starts at full scale and shrinks toward 0.1.
			index = rnd.nextInt(srtxy.length);
			range = srtxy[index][2] - srtxy[index][0];
			nx = srtxy[index][0] + rnd.nextInt(range);
			range = srtxy[index][3] - srtxy[index][1];
			ny = srtxy[index][1] + rnd.nextInt(range);
			
			_waku.get("k"+ii).nowX = nx - _waku.get("k"+ii).getWidth()/2;
			_waku.get("k"+ii).nowY = ny - _waku.get("k"+ii).getHeight()/2;
			_waku.get("k"+ii).nowDegrees = rnd.nextInt(45);
			_waku.get("k"+ii).nowScaleX = _waku.get("k"+ii).nowScaleY = 1.0f;
			
			_waku.get("k"+ii).removeAnim();
			t = rnd.nextInt(10)*(esp*20)+(esp*60);
			_waku.get("k"+ii).addAnim(t);
			_waku.get("k"+ii).getAnim(0).toScale(0.1f,0.1f);
			_waku.get("k"+ii).startAnim();
		}
		
		public void charmKira(int ii){
			// Only charms 1 to 3 have a "kr" child and a stpxy row, so ii must be 1, 2 or 3.
			index = ii-1;
			range = stpxy[index][2] - stpxy[index][0];
			nx = stpxy[index][0] + rnd.nextInt(range);
			range = stpxy[index][3] - stpxy[index][1];
			ny = stpxy[index][1] + rnd.nextInt(range);
			
			charMC[ii].get("kr").nowX = nx - charMC[ii].get("kr").getWidth()/2;
			charMC[ii].get("kr").nowY = ny - charMC[ii].get("kr").getHeight()/2;
			charMC[ii].get("kr").nowDegrees = rnd.nextInt(45);
			// Charm glints start at half scale, smaller than the frame glints, and also shrink to
			// 0.1.
			charMC[ii].get("kr").nowScaleX = charMC[ii].get("kr").nowScaleY = 0.5f;
			
			charMC[ii].get("kr").removeAnim();
			t = rnd.nextInt(10)*(esp*20)+(esp*40);
			charMC[ii].get("kr").addAnim(t);
			charMC[ii].get("kr").getAnim(0).toScale(0.1f,0.1f);
			charMC[ii].get("kr").startAnim();
		}
		
    	@Override
    	public void roopAction(long now, long passed, float xOffset,float yOffset){
    		
    		//時間を更新
    		cal = Calendar.getInstance();
    		horas = cal.get(Calendar.HOUR_OF_DAY);//0-23
    		minutos = cal.get(Calendar.MINUTE);//0-59
    		seco = cal.get(Calendar.SECOND);
    		
    		// The hour hand moves 30 degrees per hour plus 0.5 per minute over the 0 to 23 hour
    		// range. At 15:20 this gives 450 + 10 = 460, a full turn plus 100.
    		_tan.nowDegrees = horas*30 + minutos*0.5f;
    		// The minute hand moves 6 degrees per minute plus 0.1 per second. At 20 minutes 30
    		// seconds this gives 120 + 3 = 123.
    		_cho.nowDegrees = minutos*6 + seco*0.1f;
    	
			// A change in the wallpaper offset pushes every Pendulum by its constant, with sign -1
			// when the offset grew and +1 when it shrank. On frames with no change, each charm
			// angle comes from rotcal instead.
			if(maeoff != xOffset/2){
				float sign = (maeoff<xOffset/2)? -1:1;
				maeoff = xOffset/2;
				for(int i=0; i < CNUM; i++){
					nodearr[i].mRot += nodearr[i].constant*sign;
					charMC[i].nowDegrees = nodearr[i].norotcal();
				}
			}else{
				for(int i=0; i < CNUM; i++){
					charMC[i].nowDegrees = nodearr[i].rotcal();
				}
			}

    		for(int i=0;i<KNUM;i++){
    			sparkle = kiraarr.get(i);
    			
    			if(get("kira"+i).visible == true){
	    			// Operator precedence makes this nextInt(4) + fallSpeed, so a sparkle falls 1
	    			// to 4 units per frame, or 2 to 5 when i is a multiple of 3.
	    			int fallSpeed = (i%3==0)?  2 : 1;
	    			sparkle.nowY += rnd.nextInt(4) + 1.0f * fallSpeed;
	    			sparkle.nowAlpha = rnd.nextInt(128)+128;
	    			sparkle.nowScaleX = 0.1f+rnd.nextFloat();
	    			sparkle.nowScaleY = sparkle.nowScaleX;
	    			
	    			get("kira"+i).nowAlpha = getalp(get("kira"+i).nowAlpha);
	    			if(get("kira"+i).nowAlpha <= 0){
	    				get("kira"+i).visible = false;
	    			}
    			}
    		}
			
			
			// A frame glint restarts once its shrink animation has stopped at scale 0.2 or below,
			// with a 2-in-3 chance on each such frame.
			for(int i=0; i < WAKUKIRA; i++){
				if(_waku.get("k"+i).animStartFlag == false){
					if(_waku.get("k"+i).nowScaleX <= 0.2f){
						if(rnd.nextInt(3)!=0){
							fixKira(i);
						}
					}
				}
			}
			
			for(int i=1; i < CNUM-1; i++){
				if(charMC[i].get("kr").animStartFlag == false){
					if(charMC[i].get("kr").nowScaleX <= 0.2f){
						// Charm glints restart far less often: a 1-in-100 chance on each frame
						// once they have shrunk.
						if(rnd.nextInt(100) == 0){
							charmKira(i);
						}
					}
				}
			}
			

			
    	}

    	@Override
    	public void touchAction(int action, int x, int y){
    		// A press spawns three sparkles. A release spawns one only when x is a multiple of 3
    		// or y a multiple of 4.
    		if( action == MotionEvent.ACTION_DOWN){
    			setKira(x,y);
    			setKira(x,y);
    			setKira(x,y);
    		}else if( action == MotionEvent.ACTION_UP){
    			if(x%3==0 || y%4==0){
    				setKira(x,y);
    			}
    		}
    	}
  		
    	public void setRotateBase(MyContent myc){
    		// The pivot is the top centre, so each charm swings from its top edge.
    		myc.setBasePoint(myc.getWidth()/2, 0);
    	}
    	

    	
    	/**
    	 * The touch sparkles form a ring of KNUM entries. kcnt wraps to 0, so the 101st sparkle reuses
    	 * the oldest entry even if it is still visible.
    	 */
    	public void setKira(int xx, int yy){
   			
    		get("kira"+kcnt).get("kirakira").nowX = xx + rnd.nextInt(80) - 40;
    		get("kira"+kcnt).get("kirakira").nowY = yy + rnd.nextInt(80) - 50;
			
				
			get("kira"+kcnt).get("kirakira").nowDegrees = rnd.nextInt(45);
			get("kira"+kcnt).nowAlpha = 0xff;
			get("kira"+kcnt).visible = true;
				
			kcnt++;
			if(kcnt >= KNUM) kcnt = 0;
    	}

    	public int getalp(int alp){
    		// Half the time alp is returned unchanged; the rest of the time it drops by 0 to 9,
    		// and the result can go below 0.
    		if(rnd.nextInt(2) == 0){
    			return alp - rnd.nextInt(10);
    		}
    		return alp;
    	}
    	
    	
    	
    	
    	
    	//トライアル期間を終了
    	@Override
    	public void trialFunc(){
    		
    		//課金状態の新着チェック
			BillingPreferencesEdit billingPreferencesEdit = new BillingPreferencesEdit(myContext);
			// Status is read fresh here, so a purchase made since the last restart stops the trial
			// notice.
			kakin = billingPreferencesEdit.readProductIdStatus("subscriptions001");
			
			if(kakin==false){
    		  m2day_flag = true;
	            int smallIcon = R.drawable.icon;//上ステータスバーに表示されるアイコン
	            String ticker = getResources().getString(R.string.app_name);//上ステータスバーに表示されるメッセージ
	            String contentTitle = getResources().getString(R.string.trial_title);//通知パネルに表示されるタイトル
	            String contentText = getResources().getString(R.string.trial_message);//通知パネルに表示されるメッセージ
	            String myurl = getResources().getString(R.string.trial_url);
	            setTaskBarMessage(smallIcon,ticker,contentTitle,contentText,myurl);//運営アドバタイズメント
	            
				// Outside preview, once isAlert is set, each call has a 1-in-10 chance of clearing
				// it, and the block below then starts the service again at once. In preview the
				// service starts only once.
				if(isPreview() == false){
					if(isAlert == true){
						if(rnd.nextInt(10) == 0){
							isAlert = false;
						}
					}
				}
				
				if(isAlert == false){
	            	isAlert = true;
	                  
	    			// Starts MyHTTPCheckIntentService.
	    			final Intent intent = new Intent(getApplicationContext(), MyHTTPCheckIntentService.class);
	    			getApplicationContext().startService(intent);
				}
			}else{
				m2day_flag = false;
				
			}
    	}
    	
    	
		/**
		 * The WebView lives on the application object, so it is shared beyond this engine, and a
		 * non-null wv stops the receiver from building another one.
		 */
		public MyFreeVerWebView WV = (MyFreeVerWebView)getApplication();
    	   	
    	public BroadcastReceiver ReceiverSC = new BroadcastReceiver() {
    		public void onReceive(Context context, Intent intent) {
    			// Only the first status broadcast, or the first one after a load error cleared wv,
    			// creates and loads a WebView.
    			if(WV.wv == null){
		    		WV.wv = new WebView(getApplicationContext());
				    FreeVerBannerWV();
    			}
    		}
    	};
    	
        public void FreeVerBannerWV(){
			
			// The page needs JavaScript to call the JsObj methods, and LOAD_NO_CACHE makes each
			// load fetch the page fresh.
			WV.wv.getSettings().setJavaScriptEnabled(true);
			
			JsObj jo = new JsObj(); //JavaScriptオブジェクトのインスタンス生成
			WV.wv.addJavascriptInterface(jo, "JsObject");
			 
			WV.wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			WV.wv.setWebViewClient(new WebViewClient() {
				boolean wvFlag = false;
	            @Override
				public void onPageFinished(WebView view, String url) {
					
					// The banner activity opens only when the page finished without an error. If
					// it cannot be found, the exception is ignored.
					if(wvFlag == false){
				    	final Intent intent2 = new Intent(Intent.ACTION_VIEW);
				    	intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	intent2.setClassName(getApplicationContext(),getPackageName() + ".FreeVerBanner");
				    	try{
					     	startActivity(intent2);
				    	}catch(ActivityNotFoundException e){}
	                }
				}
	            @Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            	// Clearing wv lets the next status broadcast build a new WebView, and wvFlag
	            	// blocks the onPageFinished launch for the failed page.
	            	WV.wv = null;
	            	wvFlag = true;
	            }
	        });
			// The page is requested with this package name and the device language as query
			// parameters.
			String language = getResources().getConfiguration().locale.getLanguage();
			String url = "https://banner.example/index.php?packagename="+getPackageName()+"&lang="+language;
			WV.wv.loadUrl(url);
	    }
        /**
         * Each method sends a broadcast whose action is prefixed with the package name.
         * The page can call only methods marked @JavascriptInterface (targetSdkVersion 17 and up).
         */
        public class JsObj{ //JavaScriptオブジェクト 
            @JavascriptInterface
            public void ActivityClose(){
         	   sendBroadcast(new Intent(getPackageName() + ".BANNER_CLOSE"));
            }
        	@JavascriptInterface
        	public void SettingOpen(){
         	   sendBroadcast(new Intent(getPackageName() + ".SETTING_OPEN"));
            }
        	/**
        	 * The item key from the page travels as the "itemkey" extra.
        	 */
        	@JavascriptInterface
        	public void BillingOpen(String itemKey){
         	   Intent intent = new Intent(getPackageName() + ".BILLING_OPEN");
         	   intent.putExtra("itemkey", itemKey);
         	   sendBroadcast(intent);
            }
        }
	   
		/**
		 * Returns the same preference name that reStartAction reads settings from.
		 */
		@Override
		public String prefName() {
			return SHARED_PREFS_NAME;
		}
    }
}
