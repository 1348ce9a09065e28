/*
 * Runs the main menu screen: coin and life counters, a play button and a slide-up settings panel
 * with sound, store and info buttons. onCreate does its setup in a fixed order, because
 * ScreenMetrics, screenSide and prefs must exist before views are sized and data is read. Lives
 * refill one per 10 minutes up to 5: a stored timestamp plus restoreLives credit the time spent
 * away, and a CountDownTimer shows the time left and grants the next life. Other code reaches this
 * screen through the static dashboardHandler with JSON messages whose "en" field names the event,
 * while one debounced touch listener serves every button by comparing view identity.
 */
package com.welritia.magicball;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritia.magicball_utility.AdManager;
import com.welritia.magicball_utility.EventNames;
import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.LevelScoreStore;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.MessageSender;
import com.welritia.magicball_utility.NumberFormatter;
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.TouchEffect;

import org.json.JSONObject;

public class DashboardActivity extends Activity {
	/**
	 * Set true in onCreate and false in onDestroy; being public static, it can be read without a
	 * reference to the activity.
	 */
	public static boolean isActive=false;
	/**
	 * True while a life countdown is running. updateLifeText writes "Full" only when this is
	 * false, and onDestroy uses it to decide whether to store a fresh timestamp.
	 */
	public static boolean isTimerRunning;
	
	  
	FrameLayout frmTop;
	FrameLayout frmGoldHolder;
	ImageView ivGoldBkg;
	ImageView ivGoldIcon;
	ImageView ivGoldPlus;
	FrameLayout frmLifeHolder;
	ImageView ivLifeBkg;
	ImageView ivLifeIcon;
	ImageView ivLifePlus;
	ImageView ivTitle;
	
	FrameLayout btnPlay;
	FrameLayout frmPaddleHolder;
	ImageView ivBall;
	ImageView ivPaddle;
	FrameLayout frmSettingBack;
	LinearLayout llSetting;
	ImageView ivSettingSound;
	ImageView ivSettingStore;
	ImageView ivSettingInfo;
	ImageView ivSetting;
	TouchEffect touchEffect;
	/**
	 * settingState is 0 when the settings panel is hidden and 1 when shown. screenSide is the
	 * smaller screen side used by calculateSize, whose results land in scaledWidth and
	 * scaledHeight and are overwritten by the next call, so they must be read right away.
	 */
	int settingState = 0,screenSide=0,scaledWidth=0,scaledHeight=0;
	TranslateAnimation settingShowAnimation;
	TranslateAnimation settingHideAnimation;
	/**
	 * hours, minutes and seconds are recomputed on each timer tick. lastClickTime holds the
	 * elapsedRealtime of the last handled tap and drives the one-second debounce.
	 */
	long hours,minutes,seconds;long lastClickTime = 0; 
	/**
	 * Static so that other classes can post to it; initHandler replaces it each time it runs, and
	 * it is bound to the thread that calls initHandler.
	 */
	public  static Handler dashboardHandler;
	CountDownTimer lifeTimer;
	MagicTextView tvGold;
	MagicTextView tvLife;
	MagicTextView tvLifeText;
	MagicTextView tvPlayBtnText;
	MagicTextView tvVersion;
	GamePrefs prefs;
	String tag = "Dashboard Activity";
	/**
	 * False from onPause until 700 ms after the next onResume, so taps during screen transitions
	 * are ignored.
	 */
	boolean touchEnabled = true;
	Handler resumeHandler;
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A touch within 1000 ms of the last handled tap, or while touches are disabled, is
			// left unconsumed and triggers nothing.
			if(SystemClock.elapsedRealtime() - lastClickTime <1000 || !touchEnabled)
			{
				return false;
			}
			
			
			if(event.getAction()==MotionEvent.ACTION_DOWN )
			{
				// The settings gear gets a rotation instead of the shared press effect.
				if(v != ivSetting)
					touchEffect.onTouchDown(v);
			}
			else if(event.getAction()==MotionEvent.ACTION_UP)
			{
				if(v != ivSetting)
					touchEffect.onTouchUp(v);
				
				SoundManager.playClick();
				if(v == ivSetting)
				{
					RotateAnimation rotate;
					// Showing: the panel is made visible before sliding in, because setViewLayouts
					// leaves it INVISIBLE and the hide animation leaves it GONE. The -180 rotation
					// with fillAfter keeps the gear turned while the panel is open.
					if(settingState == 0)
					{
						llSetting.setVisibility(FrameLayout.VISIBLE);
						settingState = 1;
						llSetting.startAnimation(settingShowAnimation);
						rotate = new RotateAnimation(0, -180,
								 Animation.RELATIVE_TO_SELF, 0.5f,
						            Animation.RELATIVE_TO_SELF, 0.5f);
					}
					else
					{
						// Hiding: visibility is not changed here; the hide animation's end
						// listener sets GONE.
						settingState = 0;
						llSetting.startAnimation(settingHideAnimation);
						rotate = new RotateAnimation(-180,0,
								 Animation.RELATIVE_TO_SELF, 0.5f,
						           Animation.RELATIVE_TO_SELF, 0.5f);
					}
			        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
			        rotate.setFillAfter(true);
			        rotate.setDuration(500);
			        ivSetting.startAnimation(rotate);
					
				}
				else if(v == ivSettingSound)
				{
					// Flips the stored sound flag, then redraws the icon from the new value.
					if(prefs.isSound())
						prefs.setSound(false);
					else
						prefs.setSound(true);
					
					updateSoundIcon();
					
				}
				else
				{
					// Any other tap first closes an open panel with the same slide and rotation as
					// the gear, so the panel is never left open behind another screen.
					if(settingState == 1)
					{
						settingState = 0;
						llSetting.startAnimation(settingHideAnimation);
						
						RotateAnimation rotate = new RotateAnimation(-180,0,
								 Animation.RELATIVE_TO_SELF, 0.5f,
						           Animation.RELATIVE_TO_SELF, 0.5f);
				        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
				        rotate.setFillAfter(true);
				        rotate.setDuration(500);
				        ivSetting.startAnimation(rotate);
					}
					
					// Each target starts a new activity on top; this one is not finished.
					if(v == btnPlay)
					{
						Intent intent = new Intent(DashboardActivity.this, LevelMapActivity.class);
						startActivity(intent);
						
					}else if(v == ivGoldBkg || v == ivGoldIcon ||v == ivGoldPlus){
						
						Intent intent = new Intent(DashboardActivity.this, CoinStoreActivity.class);
						startActivity(intent);
						
					}else if(v == ivLifeBkg || v == ivLifeIcon ||v == ivLifePlus){
						
						Intent intent = new Intent(DashboardActivity.this, LifeStoreActivity.class);
						startActivity(intent);
						
					}else if(v == ivSettingStore){
						
						Intent intent = new Intent(DashboardActivity.this, RemoveAdsActivity.class);
						startActivity(intent);
						
					}else if(v == ivSettingInfo){
						
						Intent intent = new Intent(DashboardActivity.this, HelpActivity.class);
						startActivity(intent);
					}
				}
				// Recorded after every handled release, including gear and sound taps, so any tap
				// in the following second is dropped by the check above.
				lastClickTime = SystemClock.elapsedRealtime();
				
			}
			else if(event.getAction()==MotionEvent.ACTION_CANCEL)
			{
				// A cancelled gesture only undoes the press effect: no sound and no action.
				touchEffect.onTouchUp(v);
			}
				// Consuming the down event is what lets the later up and cancel events reach this
				// listener.
				return true;
		}
	};


/**
 * Builds the panel's slide animations from a 380 design-unit offset scaled by
 * ScreenMetrics.scaleHeight: showing moves up from that offset over 700 ms, hiding moves down to
 * it over 500 ms. fillAfter holds each end position.
 */
public void initSettingAnimations()
{
	
		settingShowAnimation = new TranslateAnimation     
		        (
		          0.0f, 0.0f,
		          ScreenMetrics.scaleHeight(380), 0.0f 
		         );                                            
		        settingShowAnimation.setInterpolator(new DecelerateInterpolator());        
		        settingShowAnimation.setDuration(700);
		        settingShowAnimation.setFillAfter(true);
		        
		                 
		        
		settingHideAnimation = new TranslateAnimation     
		        (
		          0.0f, 0.0f,
		          0.0f, ScreenMetrics.scaleHeight(380)  
		         );                                            
		        settingHideAnimation.setInterpolator(new DecelerateInterpolator());        
		        settingHideAnimation.setDuration(500);
		        settingHideAnimation.setFillAfter(true);
		        settingHideAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						 // A view animation moves only the drawing, not the touch area, so without
						 // GONE the hidden panel's buttons would still take taps at their old
						 // place.
						 llSetting.setVisibility(FrameLayout.GONE);	
								
					}
				});
 
}

// Scales a size designed for a 720 px wide screen, keeping its aspect ratio
public void calculateSize(int designWidth,int designHeight)
{
	// Uses integer division, so results are truncated. For example, with screenSide 1080 and a
	// 250x70 design, width = 1080*250/720 = 375 and height = 375*70/250 = 105. designWidth must
	// not be zero.
	scaledWidth = screenSide * designWidth / 720;
	scaledHeight = scaledWidth * designHeight / designWidth;
}
	

/**
 * Parses msg.obj as JSON text and dispatches on its "en" value: updateInfo refreshes the screen,
 * stopTimer ends the countdown, and closeDas finishes the activity. A null object, bad JSON or
 * missing key throws, and the exception is only printed.
 */
public void initHandler()
{
	 dashboardHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				JSONObject obj;
				
				try {
					obj = new JSONObject(msg.obj.toString());
				
					String eventName = obj.getString("en");
					
					if(eventName.equals(EventNames.updateInfo))
					{
						updateInfo();	//For Update Info
					}else if(eventName.equals(EventNames.stopTimer))
					{
						// stopTimer does nothing while lives are below 5, so a countdown that is
						// still needed keeps running.
						if(prefs.getLife()>=5)
						{
							if(isTimerRunning){
								lifeTimer.cancel();
								lifeTimer = null;
								isTimerRunning =false; 
								updateLifeText();
							}
						}
						
					}else if(eventName.equals(EventNames.closeDas))
					{
						finish();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false lets the Handler's own handleMessage run too; the plain Handler
				// built here does nothing there.
				return false;
			}
		});
}


/**
 * Counts down milli ms in one-second ticks. isTimerRunning is set before updateLifeText so the
 * label is not reset to "Full".
 */
public void startLifeTimer(long milli)
{
	isTimerRunning=true;
	updateLifeText();
	
	// Integer division truncates: 599000 ms is logged as 9 minutes.
	Logger.logInfo(tag, "start countdown call for "+milli/1000/60+" minutes");
	
	// Cancels any earlier timer so two countdowns never update the label or add lives at once.
	if(lifeTimer!=null)
	{
		lifeTimer.cancel();
		lifeTimer = null;
	}
	
	lifeTimer = new CountDownTimer(milli, 1000) {

	     public void onTick(long millisUntilFinished) {
	    	 // Example: 3725000 ms gives hours 1, minutes (3725000-3600000)/60000 = 2 and seconds
	    	 // (125000-120000)/1000 = 5, shown as 1:2:05; minutes are not padded.
	    	 hours=millisUntilFinished / (1000*60*60);
	         minutes= ( millisUntilFinished-hours*(1000*60*60) ) / (1000*60);
	         seconds= ( millisUntilFinished-hours*(1000*60*60) -minutes*(1000*60) ) / 1000;
	        // Seconds are zero-padded. For example, 605000 ms shows as 0:10:05.
	        tvLife.setText(""+hours+":"+minutes+":"+(seconds < 10 ? "0"+seconds : ""+seconds)); 
	        // If lives reached 5 some other way during the countdown, each tick sends stopTimer
	        // through dashboardHandler, whose callback cancels this timer.
	        if(prefs.getLife()>=5)
	        {
	        	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						MessageSender.sendToDashboard(MessageSender.createEventMessage(EventNames.stopTimer));	
					}
				});
	        }
	     }

	     public void onFinish() {
	    		 // Adds the earned life and restarts the stored timestamp from now, so a later
	    		 // restoreLives measures from this grant.
	    		 prefs.setLife(prefs.getLife()+1);
	    		 Logger.logInfo(tag, "done! "+prefs.getLife());
	    		 prefs.setTimeStamp(System.currentTimeMillis());
	    		 // While lives are still below 5, a fresh full 10-minute countdown is chained.
	    		 if(prefs.getLife()<5)
	    		 {
	    			 startLifeTimer(10*60*1000);	 
	    		 }
	    		 else
	    		 {
	    			 isTimerRunning = false;
	    		 }
	    		 
	    		 updateLifeText();
	    	 
	     }
	  };
	lifeTimer.start();
}

/**
 * Must run before the other setup steps: calculateSize needs screenSide, and nearly every later
 * step uses prefs, FontManager or ScreenMetrics.
 */
public void initUtilities()
{
	ScreenMetrics.init(this);
	screenSide = ScreenMetrics.getSmallerSide(); 
	FontManager.init(this);
	touchEffect=TouchEffect.getInstance();
	prefs = GamePrefs.getInstance(this);
	SoundManager.getInstance(this);
	AdManager.initialize(this);
}

/**
 * Each cast must match the view type used in the dashboard_screen layout, or a ClassCastException
 * ends onCreate's setup.
 */
public void findViews()
{
	frmTop = (FrameLayout)findViewById(R.id.frmDasTop);
	frmGoldHolder = (FrameLayout)findViewById(R.id.frmDasGoldHolder);
	ivGoldBkg = (ImageView)findViewById(R.id.ivdasgoldbkg);
	ivGoldIcon = (ImageView)findViewById(R.id.ivdasgoldicn);
	ivGoldPlus = (ImageView)findViewById(R.id.ivdasgoldplus);
	tvGold = (MagicTextView)findViewById(R.id.tvDasGold);
	frmLifeHolder = (FrameLayout)findViewById(R.id.frmDasLifeHolder);
	ivLifeBkg = (ImageView)findViewById(R.id.ivdasLifebkg);
	ivLifeIcon = (ImageView)findViewById(R.id.ivdasLifeicn);
	tvLifeText = (MagicTextView)findViewById(R.id.tvDasLifeText);
	ivLifePlus = (ImageView)findViewById(R.id.ivdaslifeplus);
	tvLife = (MagicTextView)findViewById(R.id.tvDasLife);
	ivTitle = (ImageView)findViewById(R.id.ivDasTitle);
	btnPlay = (FrameLayout)findViewById(R.id.btnDasPlay);
	tvPlayBtnText = (MagicTextView)findViewById(R.id.tvDasPlayBtnText);
	frmPaddleHolder = (FrameLayout)findViewById(R.id.frmDasPaddleHolder);
	ivBall = (ImageView)findViewById(R.id.ivDasBall);
	ivPaddle = (ImageView)findViewById(R.id.ivDasPaddle);
	frmSettingBack = (FrameLayout)findViewById(R.id.frmDasSettingBack);
	llSetting = (LinearLayout)findViewById(R.id.frmDasSetting);
	ivSettingSound = (ImageView)findViewById(R.id.ivDasSettingSound);
	ivSettingStore = (ImageView)findViewById(R.id.ivDasSettingStore);
	ivSettingInfo = (ImageView)findViewById(R.id.ivDasSettingInfo);
	ivSetting = (ImageView)findViewById(R.id.ivDasSetting);
	tvVersion = (MagicTextView)findViewById(R.id.tvDasVersion);
	
}
  
/**
 * Sizes and places every view in design units for a 720-wide screen. Several blocks build a params
 * object from one calculateSize call and then take a margin from a second call, so call order
 * matters.
 */
public void setViewLayouts()
{
	FrameLayout.LayoutParams fp;
	
	fp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
	fp.topMargin = ScreenMetrics.scaleHeight(100);
	frmTop.setLayoutParams(fp);

	
	fp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	fp.leftMargin = ScreenMetrics.scaleWidth(20);
	frmGoldHolder.setLayoutParams(fp);
	
	
	// On a 720 screen this is exactly 250x70; on a 1440 screen it doubles to 500x140.
	calculateSize(250,70);
	
	fp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.LEFT|Gravity.CENTER_VERTICAL);
	fp.leftMargin = ScreenMetrics.scaleWidth(40);
	fp.topMargin = ScreenMetrics.scaleHeight(4);
	ivGoldBkg.setLayoutParams(fp);
	
	calculateSize(80,80);
	fp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight);
	ivGoldIcon.setLayoutParams(fp);
	
	 
	calculateSize(45,45);
	fp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.RIGHT|Gravity.CENTER_VERTICAL);
	fp.rightMargin = ScreenMetrics.scaleWidth(10); 
	fp.topMargin = ScreenMetrics.scaleHeight(3); 
	ivGoldPlus.setLayoutParams(fp);
	// One params object is shared by both plus icons, so a later change to it would move both.
	ivLifePlus.setLayoutParams(fp);
	
	calculateSize(150,40);
	fp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.LEFT|Gravity.CENTER_VERTICAL);
	fp.leftMargin = ScreenMetrics.scaleWidth(80);
	fp.topMargin = ScreenMetrics.scaleHeight(2);
	tvGold.setLayoutParams(fp);

	
	fp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.RIGHT);
	
	fp.rightMargin = ScreenMetrics.scaleWidth(20);
	frmLifeHolder.setLayoutParams(fp);
	
calculateSize(250,70);
	
	fp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.LEFT|Gravity.CENTER_VERTICAL);
	fp.leftMargin = ScreenMetrics.scaleWidth(40);
	fp.topMargin = ScreenMetrics.scaleHeight(4);
	ivLifeBkg.setLayoutParams(fp);
	
	calculateSize(85,85);
	fp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight);
	ivLifeIcon.setLayoutParams(fp);
	// The life count label takes the same box as the life icon, so the number sits over the icon.
	tvLifeText.setLayoutParams(fp);
	
	
	calculateSize(150,40);
	fp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.LEFT|Gravity.CENTER_VERTICAL);
	fp.leftMargin = ScreenMetrics.scaleWidth(80); 
	fp.topMargin = ScreenMetrics.scaleHeight(2); 
	tvLife.setLayoutParams(fp);
	
	
	calculateSize(687,154);
	fp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
	fp.topMargin = ScreenMetrics.scaleHeight(350);
	ivTitle.setLayoutParams(fp);
	
	calculateSize(250,90);
	fp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
	fp.topMargin = ScreenMetrics.scaleHeight(650);
	btnPlay.setLayoutParams(fp);
	
	
	fp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
	
	// Only scaledHeight is used, as the holder's bottom margin: 150 px when screenSide is 1080.
	calculateSize(100,100);
	
	fp.bottomMargin = scaledHeight;
	frmPaddleHolder.setLayoutParams(fp);
	
	calculateSize(60,60);
	
	fp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
	ivBall.setLayoutParams(fp);
	
	
	
	calculateSize(300,70);
	
	
	fp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
	// This call overwrites scaledWidth and scaledHeight. The 300x70 size is already stored in fp,
	// so the 100x100 result is used only as the top margin.
	calculateSize(100,100);
	
	
	fp.topMargin = scaledHeight;
	ivPaddle.setLayoutParams(fp);
	
	
	
	// Only the height of this 80x320 box is used; the width stays WRAP_CONTENT.
	calculateSize(80,320);
	
	fp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,scaledHeight,Gravity.LEFT|Gravity.BOTTOM);
	
	calculateSize(120,120);
	fp.bottomMargin = scaledHeight;
	fp.leftMargin = ScreenMetrics.scaleWidth(25);
	frmSettingBack.setLayoutParams(fp);
	
	
	// Uses the same 380 design figure as the slide distance in initSettingAnimations.
	calculateSize(80,380);
	fp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,scaledHeight);
	llSetting.setLayoutParams(fp);
	int padding = ScreenMetrics.scaleWidth(10);
	llSetting.setPadding(padding, padding, padding, padding);
	// The panel starts hidden, matching settingState 0.
	llSetting.setVisibility(View.INVISIBLE);
	
	// The three settings icons share one 60x60 params object with a 10-unit gap above each.
	calculateSize(60,60);
	LinearLayout.LayoutParams ll_fp;
	ll_fp = new LinearLayout.LayoutParams(scaledWidth,scaledHeight);
	calculateSize(10,10);
	
	ll_fp.topMargin = scaledHeight;
	ivSettingSound.setLayoutParams(ll_fp);
	ivSettingStore.setLayoutParams(ll_fp);
	ivSettingInfo.setLayoutParams(ll_fp);
	
	calculateSize(90,90);
	
	
	// A 90x90 gear at the bottom left, lifted by a 100x100 square's height.
	fp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.LEFT|Gravity.BOTTOM);
	
	calculateSize(100,100);
	
	fp.bottomMargin = scaledHeight;
	fp.leftMargin = ScreenMetrics.scaleWidth(20);
	ivSetting.setLayoutParams(fp);
	
}

/**
 * Each label gets the shared typeface, a scaled text size and a FontManager.scaleView call with a
 * number and a color resource.
 */
public void setFonts()
{
	tvGold.setTypeface(FontManager.normalTypeface);
	FontManager.scaleTextSize(tvGold, 14);
	FontManager.scaleView(tvGold, 1, getResources().getColor(R.color.brown));
	
	tvLife.setTypeface(FontManager.normalTypeface);
	FontManager.scaleTextSize(tvLife, 14);
	FontManager.scaleView(tvLife, 1, getResources().getColor(R.color.brown));
	
	tvLifeText.setTypeface(FontManager.normalTypeface);
	FontManager.scaleTextSize(tvLifeText, 18);
	FontManager.scaleView(tvLifeText, 2, getResources().getColor(R.color.brown));
	
	tvPlayBtnText.setTypeface(FontManager.normalTypeface);
	FontManager.scaleTextSize(tvPlayBtnText, 24);
	FontManager.scaleView(tvPlayBtnText, 2, getResources().getColor(R.color.darkSkyBlue));
	
	tvVersion.setTypeface(FontManager.normalTypeface);
	FontManager.scaleTextSize(tvVersion, 15);
	FontManager.scaleView(tvVersion, 2, getResources().getColor(R.color.darkBrown));
	
	// A 5-unit gap on the right and bottom of the version label.
	calculateSize(5,5);
	tvVersion.setPadding(0, 0, scaledWidth, scaledHeight);
	
}

/**
 * Only these views react to touch; the labels, title, ball and paddle get no listener.
 */
public void setListeners()
{
	ivSetting.setOnTouchListener(touchListener);
	btnPlay.setOnTouchListener(touchListener);
	ivGoldBkg.setOnTouchListener(touchListener);
	ivGoldIcon.setOnTouchListener(touchListener);
	ivGoldPlus.setOnTouchListener(touchListener);
	ivLifeBkg.setOnTouchListener(touchListener);
	ivLifeIcon.setOnTouchListener(touchListener);
	ivLifePlus.setOnTouchListener(touchListener);
	ivSettingSound.setOnTouchListener(touchListener);
	ivSettingStore.setOnTouchListener(touchListener);
	ivSettingInfo.setOnTouchListener(touchListener);
}

/**
 * A stored counter of -100 turns the rating prompt off for good. Otherwise the counter is
 * incremented, the rating screen opens when it is a multiple of 5, and it wraps to 1 once above
 * 10: a stored 4 becomes 5 and prompts, while a stored 10 becomes 11, does not prompt and is saved
 * as 1.
 */
public void checkRateUsAndVersion()
{
	int openCounter = prefs.getOpenCounter();
	if(openCounter != -100)
	{
		openCounter++;
		if(openCounter%5 == 0)
		{			
			// Posted to a Handler on the calling thread and started one second later.
			new Handler().postDelayed(new Runnable(){

				public void run() {
					
					Intent intent = new Intent(DashboardActivity.this, RateUsActivity.class);
					startActivity(intent);
				}}, 1000);
		
		}
		if(openCounter>10)
			openCounter=1;
		
		prefs.setOpenCounter(openCounter);
	}
	
		PackageInfo pInfo;
		try { 
			// The installed version name goes into the label; if the lookup fails the label keeps
			// its layout text.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0); 
			tvVersion.setText(pInfo.versionName); 
			} 
				catch (PackageManager.NameNotFoundException e) { 
	
						e.printStackTrace(); 
					} 
}

/**
 * Runs from onCreate, from every onResume and on the updateInfo event, so at startup it runs
 * twice. Each run re-checks lives, and through restoreLives may restart the countdown from the
 * stored timestamp.
 */
public void updateInfo()
{
	// First-run seeding: the flag is cleared at once so it runs only once, then lives, coins,
	// levels and ads are set.
	if(prefs.isUserType())
	{
		prefs.setUserType(false);
		prefs.setLife(5);	
		prefs.setTimeStamp(System.currentTimeMillis()-(10*60*1000));
		prefs.setCoin(1000L);
		
		String entries="";
		// Builds "1#2#...#125#", listing levels 1 to 125 as unlocked.
		for(int i=1;i<=125;i++)
		{
			entries= entries+i+"#";
		}
		
		prefs.setUnlockedLevel(entries);
		entries="";
		// Builds "1@0#2@0#...#125@0#", one zero score per level.
		for(int i=1;i<=125;i++)
		{
			entries= entries+i+"@"+0+"#";
		}
		
		prefs.setPoint(entries);
		prefs.setAds(true);
	}
	
	
	// The coin total is formatted from its string form.
	tvGold.setText(NumberFormatter.formatCompact(prefs.getCoin()+""));
	 updateLifeText();
	
	checkLife();
	
	updateSoundIcon();
	LevelScoreStore.loadScores(this);
	LevelScoreStore.saveScores(this);
}


public void updateSoundIcon()
{
	if(prefs.isSound())
		ivSettingSound.setBackgroundResource(R.drawable.icn_sound_on);
	else
		ivSettingSound.setBackgroundResource(R.drawable.icn_sound_off);

}

/**
 * The life count is always written; tvLife gets "Full" only when no timer runs, otherwise the
 * timer's ticks own it.
 */
public void updateLifeText()
{
	tvLifeText.setText(""+prefs.getLife());
	if(!isTimerRunning)
		tvLife.setText("Full");
}

/**
 * Below 5 lives, passes the ms since the stored timestamp to restoreLives; at 5 it clears the
 * timestamp. A stored 0 with missing lives yields a diff as large as the current epoch time, which
 * restores every life.
 */
public void checkLife()
{
	int live=prefs.getLife();
	Logger.logInfo(tag, "Check for life call "+live);
	if(live<5)
	{
		
		long last=prefs.getTimeStamp();
		long current=System.currentTimeMillis();
		long diff=current-last;
		Logger.logInfo(tag, "Diff = "+diff);
		restoreLives(diff);
		return;
	}
	
	prefs.setTimeStamp(0);
	
}

// Gives back one life per 10 minutes passed and starts the timer for the next one
public void restoreLives(long diff)
{
	if(prefs.getLife()<5)
	{
		int missingLives = 5-prefs.getLife();
		int restoredLives = 5;
		long nextLifeAt = 0;
		long timeToNextLife=0;
		for(int i=1;i<=5;i++)
		{
			// Finds the first 10-minute step not yet reached. Example: diff 1500000 (25 min) fails
			// i=1 and i=2 and stops at i=3, giving restoredLives 2, nextLifeAt 1800000 and
			// timeToNextLife 300000. If diff is 50 minutes or more the loop never breaks and
			// restoredLives stays 5.
			if(diff<(i*10*60*1000))
			{
				restoredLives = i-1;
				nextLifeAt = i*10*60*1000;
				timeToNextLife=nextLifeAt-diff;
				break;
			}
		}
		// missingLives is how many lives are missing. If the elapsed steps cover them all, lives
		// become full and the stored timestamp is cleared. Otherwise the partial gain is added and
		// the countdown resumes with only the time left in the current step.
		if(restoredLives<missingLives)
		{
			prefs.setLife(prefs.getLife()+restoredLives);
			// Advancing the timestamp by exactly the credited steps keeps the unfinished part of
			// the current step.
			prefs.setTimeStamp(prefs.getTimeStamp()+restoredLives*10*60*1000);
			startLifeTimer(timeToNextLife);
		}
		else
		{
			prefs.setLife(5);
			prefs.setTimeStamp(0);
			isTimerRunning=false;
		}
		
		updateLifeText();
	}
	else
		prefs.setTimeStamp(0);
}
  
/**
 * super is not called, so Back does not close the screen here; it opens a confirmation screen
 * carrying the alert message as JSON text.
 */
@Override
public void onBackPressed() {

	Intent intent = new Intent(this,AlertActivity.class);
	intent.putExtra("data", MessageSender.createAlertMessage("Are you sure to exit?", 22).toString());
	startActivity(intent);
}

 /** Called when the activity is first created. */
@Override
protected void onCreate(Bundle savedInstanceState) {
    // Steps depend on each other: layouts need found views, animations and fonts need the
    // initialised utilities, and updateInfo needs prefs. Any exception skips the remaining steps
    // and is only logged.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dashboard_screen);
    try
    {
	    overridePendingTransition(R.anim.zoom_in, R.anim.none);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    isActive =true;
	    initUtilities();
		findViews();
		setViewLayouts();
		initSettingAnimations();
		setFonts();
		setListeners();
		
		updateInfo();
		initHandler();
		checkRateUsAndVersion();

    }
	catch(Exception exp)
	{
		Logger.logInfo(this.tag, "OnCreate EXP :: "+exp);
	}
}


@Override
protected void onDestroy() {

	// With lives below 5 and no countdown running, now is stored so the refill is counted from
	// this moment; when a countdown runs, restoreLives or onFinish has already stored the right
	// timestamp.
	overridePendingTransition(R.anim.none, R.anim.zoom_out);
	isActive =false;
	if(prefs.getLife()<5)
	{
		if(!isTimerRunning){
		prefs.setTimeStamp(System.currentTimeMillis()); 
		}
	}
	// The next dashboard's updateInfo starts the countdown again from the stored timestamp.
	if(lifeTimer!=null)
		lifeTimer.cancel();
	super.onDestroy();
}

@Override
protected void onPause() {
	// Blocks taps while paused and drops any pending re-enable so it cannot fire after the pause.
	super.onPause();
	touchEnabled = false;	
	if(resumeHandler!=null)
	{
		resumeHandler.removeCallbacksAndMessages(null);
		resumeHandler=null;
	}
}

@Override
protected void onResume() {
	super.onResume();
	

	try
	{
		// Refreshes coins, lives and sound so changes made in other screens show on return.
		updateInfo();
		
		
		// On first start touchEnabled is still true, so no delay applies; after a pause taps come
		// back 700 ms later.
		if(!touchEnabled)
		{
			if(resumeHandler==null)
				resumeHandler=new Handler();
			
			resumeHandler.postDelayed(new Runnable() {
				
				public void run() {
					touchEnabled=true;
					
				}
			}, 700);
			
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	
	
}



}
