/*
 * Hosts the libGDX game view inside an Android layout with a score, level and time footer and a
 * pause button, and turns JSON events from the game into UI updates and screen changes. The game
 * talks back through the static eventHandler: each message's obj is parsed as JSON, and its "en"
 * id selects a branch. Those branches add to the score, tick a countdown, record results in
 * GamePrefs and open LevelUpActivity, SaveMeActivity or reset the game. Static fields expose this
 * activity, the footer and the game controller to other screens, and PauseActivity uses two of
 * them. onCreate must run initUtils before any layout code, and createEventHandler before the game
 * can post events.
 */
package com.welritia.magicball;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.welritia.game.PlayScreen;
import com.welritia.magicball_utility.AdManager;
import com.welritia.magicball_utility.EventNames;
import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.MessageSender;
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.TouchEffect;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.Timer;

import org.json.JSONObject;

public class PlayScreenLauncher extends AndroidApplication 
{
	//Handler Declaration
	public static Handler eventHandler;
	
	//Activity Context
	public static Context appContext;
	
	//Data members
	int baseWidth, scaledWidth, scaledHeight,score;
		
	/** Layouts **/
	FrameLayout gameHolder;
	/**
	 * Public and static so code outside this class can reach it; onCreate starts it hidden.
	 */
	public static FrameLayout footerHolder;
	View gameView;
	
	/** Textviews **/
	MagicTextView scoreText,levelText,timeText;
	
	/** ImageViews **/
	ImageView footerImage,pauseButton;
	
	//Utils
	GamePrefs gameData;
	TouchEffect touchEffect;
	
	//Others
	String logTag = "AndroidLauncher";
	/**
	 * Set in onCreate and read by PauseActivity to change alive after a pause.
	 */
	public static PlayScreen gameController;
	Timer timer;
	/**
	 * Seconds left in the level. Each startTimer event removes one, so 240 gives a four-minute
	 * countdown.
	 */
	long timeLeft = 240;
	
	/**
	 * Last handled release in elapsedRealtime milliseconds; the pause listener waits 1500 ms after
	 * it.
	 */
	long lastTouchTime = 0;
	
	public void initUtils()
	{
		//init Manager
		ScreenMetrics.init(this);
		baseWidth = ScreenMetrics.getSmallerSide();
		
		//init Util
		FontManager.init(this);
		gameData = GamePrefs.getInstance(this);
		touchEffect = TouchEffect.getInstance();
		// Other activities cast this to Activity to finish the play screen, so it must be set
		// before any of them run.
		appContext = this;
		SoundManager.getInstance(this);
		
	}
	
	/**
	 * Converts design units, based on a 720 width, to pixels for this screen. Height is derived
	 * from the truncated width. Example with baseWidth 1080 and 70x70: 1080*70/720 = 105, then
	 * 105*70/70 = 105.
	 */
	public void scaleSize(int actualWidth, int actualHeight)
	{
		scaledWidth = (baseWidth*actualWidth)/720;
		scaledHeight = (scaledWidth*actualHeight)/actualWidth;
	}
	
	public void bindViews()
	{
		//Layout
		gameHolder = (FrameLayout)findViewById(R.id.gameholder);
		
		//TextView
		scoreText = (MagicTextView)findViewById(R.id.tvPlayScore);
		levelText = (MagicTextView)findViewById(R.id.tvPlayLevel);
		footerHolder = (FrameLayout)findViewById(R.id.frmPlayFooter);
		footerImage = (ImageView)findViewById(R.id.ivPlayFooter);
		timeText = (MagicTextView)findViewById(R.id.tvPlayTime);
		
		//Image View
		pauseButton = (ImageView)findViewById(R.id.ivPlayPause);
	}
	
	public void layoutViews()
	{
		LayoutParams footerFrameParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.BOTTOM );
		footerHolder.setLayoutParams(footerFrameParams);
		
		LayoutParams scoreTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.LEFT|Gravity.BOTTOM);
		scoreTextParams.leftMargin = ScreenMetrics.scaleWidth(10);
		scoreTextParams.bottomMargin = ScreenMetrics.scaleHeight(6);
		scoreText.setLayoutParams(scoreTextParams);
		
		LayoutParams levelTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		levelTextParams.bottomMargin = ScreenMetrics.scaleHeight(6);
		levelText.setLayoutParams(levelTextParams);
		
		// Only scaledHeight is used, because the width is MATCH_PARENT. With baseWidth 720 the
		// footer is 70 px tall; with 1080 it is 1920*70/1280 = 105 px.
		scaleSize(1280, 70);
		LayoutParams footerImageParams = new LayoutParams(LayoutParams.MATCH_PARENT,scaledHeight,Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL );
		footerImage.setLayoutParams(footerImageParams);
		
		LayoutParams timeTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.BOTTOM|Gravity.RIGHT);
		timeTextParams.rightMargin = ScreenMetrics.scaleWidth(90);
		timeTextParams.bottomMargin = ScreenMetrics.scaleHeight(6);
		timeText.setLayoutParams(timeTextParams);
		
		scaleSize(70, 70);
		LayoutParams pauseButtonParams = new LayoutParams(scaledWidth,scaledHeight,Gravity.BOTTOM|Gravity.RIGHT );
		pauseButtonParams.bottomMargin = ScreenMetrics.scaleHeight(6);
		pauseButtonParams.rightMargin = ScreenMetrics.scaleWidth(6);
		pauseButton.setLayoutParams(pauseButtonParams);
		
	}
	public void styleText()
	{
		scoreText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(scoreText, 16);
		FontManager.scaleView(scoreText, 2, getResources().getColor(R.color.darkBrown));
		
		levelText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(levelText, 16);
		FontManager.scaleView(levelText, 2, getResources().getColor(R.color.darkBrown));
		
		timeText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(timeText, 16);
		FontManager.scaleView(timeText, 2, getResources().getColor(R.color.darkBrown));
		
	}
	public void createEventHandler()
	{
		// Created in onCreate on the main thread with no Looper given, so it binds to that
		// thread's looper. handleMessage therefore touches views safely, even for messages posted
		// from the game thread.
		eventHandler = new Handler(new Handler.Callback() 
		{
			@Override
			public boolean handleMessage(Message msg) 
			{
				try
				{
					// Expects msg.obj to print as a JSON object with a string key "en". A null
					// obj, bad JSON or a missing key throws and lands in the catch, so the event
					// is dropped.
					JSONObject msgObj = new JSONObject(msg.obj.toString());
					String eventID = msgObj.getString("en");
					if(eventID.equals(EventNames.finishPlay))
					{
						// The finish is posted rather than called directly, so it runs after this
						// message has been fully handled.
						new Handler().post(new Runnable() 
						{
							@Override
							public void run() 
							{
								finish();		
							}
						});
					}
					else if(eventID.equals(EventNames.updateScore))
					{
						// Each updateScore event adds a fixed 10, whatever the message carries
						// beyond its id.
						score+=10;
						scoreText.setText("Score : "+score);
					}
					else if(eventID.equals(EventNames.startTimer))
					{
						// One tick per startTimer event, shown as minutes and zero-padded seconds.
						// For example, 240 becomes 239 and shows "Time 3:59 ", while 125 shows
						// "Time 2:05 ".
						timeLeft--;
						long t = timeLeft;
						int min,sec;
						min = (int)(t/60);
						sec = (int)(t-min*60);
						timeText.setText("Time "+min+":"+(sec < 10 ? "0"+sec : ""+sec)+" ");
						
						// When the countdown reaches zero, music stops and LevelUpActivity opens
						// with result code -1 and the current score.
						if(timeLeft == 0)
						{
							SoundManager.stopAllMusic();
							Intent levelFailIntent = new Intent(PlayScreenLauncher.this, LevelUpActivity.class);
							levelFailIntent.putExtra("data", MessageSender.createLevelMessage(-1,score).toString());
							startActivity(levelFailIntent);
						}
					}
					else if(eventID.equals(EventNames.levelFail))
					{
						SoundManager.stopAllMusic();
						// The remaining seconds are saved on a fail as well as on a success.
						gameData.setPlayTime(timeLeft);
						int heart = gameData.getLife();
						// Lives are only reduced while above zero, so they never go negative. The
						// timestamp is written only while DashboardActivity.isTimerRunning is
						// false, so an earlier stored timestamp is kept while it is true.
						if(heart > 0)
						{
							if(!DashboardActivity.isTimerRunning)
								gameData.setTimeStamp(System.currentTimeMillis());
							
							gameData.setLife(heart-1);
						}
						Intent levelFailIntent = new Intent(PlayScreenLauncher.this, LevelUpActivity.class);
						// Result code 0 here, against -1 for time running out and 1 for success,
						// tells LevelUpActivity which way the level ended.
						levelFailIntent.putExtra("data", MessageSender.createLevelMessage(0,score).toString());
						startActivity(levelFailIntent);
					}
					else if(eventID.equals(EventNames.levelSuccess))
					{
						SoundManager.stopAllMusic();
						gameData.setPlayTime(timeLeft);
						Intent levelUpIntent = new Intent(PlayScreenLauncher.this, LevelUpActivity.class);
						levelUpIntent.putExtra("data", MessageSender.createLevelMessage(1,score).toString());
						startActivity(levelUpIntent);
						
					}
					else if(eventID.equals(EventNames.pausePlay))
					{
						//Pause event needs no handling here
					}
					
					else if(eventID.equals(EventNames.resetGdx))
					{
						Logger.logInfo(logTag, "Event Received for RESET");
						// Relies on gameController having been created in onCreate.
						gameController.resetGame();
					}
					
					else if(eventID.equals(EventNames.openSaveMe))
					{
						Intent saveMeIntent = new Intent(PlayScreenLauncher.this, SaveMeActivity.class);
						startActivity(saveMeIntent);
					}
				}
				catch(Exception exp)
				{
					exp.printStackTrace();
				}
				// Returning false still means each message is handled only here, since the Handler
				// has no subclass handleMessage override.
				return false;
			}
		});
	}
	
	private OnTouchListener touchListener = new OnTouchListener() 
	{
		@Override
		public boolean onTouch(View view, MotionEvent event) 
		{
			//Check double touch
			if(SystemClock.elapsedRealtime() - lastTouchTime >= 1500)
			{
				// Events are acted on only after a 1500 ms gap since the last release. The press
				// effect shows only once balls are launched, but the release effect always runs.
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					if(gameController.ballsLaunched)
						touchEffect.onTouchDown(view);
				} else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					touchEffect.onTouchUp(view);
					SoundManager.playClick();
					if(view == pauseButton)
					{
						// Pause works only after balls are launched. It clears alive, which
						// PauseActivity's quit button sets back to true, calls s() and then opens
						// the pause popup.
						if(gameController.ballsLaunched)
						{
							gameController.alive = false;
							gameController.s();
							Intent pauseIntent = new Intent(PlayScreenLauncher.this, PauseActivity.class);
							startActivity(pauseIntent);
						}
					}
					
					// Set on every handled release, even one that did not trigger a pause.
					lastTouchTime = SystemClock.elapsedRealtime();
				} 
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							touchEffect.onTouchUp(view);
						}
				
				return true;
			}
			return false;
		}
	};
	
	@Override
	public void onBackPressed()
	{
		
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playing_screen);
		
		overridePendingTransition(R.anim.zoom_in, R.anim.none);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// initUtils must come first, because the scaling in layoutViews needs baseWidth and
		// appContext must exist before other screens use it.
		initUtils();
		timer = new Timer();
		
		bindViews();
		layoutViews();
		styleText();
		createEventHandler();
		footerHolder.setVisibility(View.GONE);
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		gameController = new PlayScreen(this);
		// The libGDX backend returns a View hosting the game. Adding it at index getChildCount()
		// appends it after, and so over, the views already in gameHolder.
		gameView = initializeForView(gameController, cfg);
		gameHolder.addView(gameView,gameHolder.getChildCount());
		
		// Levels below 10 get a leading zero, so level 7 shows "Level : 07" and level 12 shows
		// "Level : 12".
		int lvl = gameData.getLevel();
		String stLevel = "";
		if(lvl < 10)
			stLevel = "0"+lvl;
		else stLevel+=lvl;
		levelText.setText("Level : "+stLevel);
		
		pauseButton.setOnTouchListener(touchListener);
		
		SoundManager.playLooping();
		
		AdManager.initialize(this);
	}	
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	// Cancelling stops the Timer's background thread when the activity is destroyed.
    	timer.cancel();
    	
    	System.gc();
    }
    
    @Override
    protected void onPause() 
    {
		super.onPause();
		// Called on every pause, including when another screen such as the pause popup covers this
		// one, and music is stopped until onResume starts it again.
		gameController.s();
		SoundManager.stopAllMusic();
		Logger.logInfo(logTag, "PLAY PAUSE CALL");
	}
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	SoundManager.playLooping();
    }

}
