/*
 * Builds and runs the popup shown after a level ends. It sizes and places its views from the
 * screen's smaller side, then sends the launch intent's "data" JSON string through a static
 * Handler. That handler sets fail or success text, stars, the best score and level unlocks. While
 * the activity lives, the same handler also takes events that resume or stop the result sound, and
 * onDestroy clears it. Touches are ignored for 2.5 s after each resume and for 800 ms after each
 * tap. Each button tells the play screen to finish, then closes this popup and opens the level map
 * or booster screen.
 */
package com.welritia.magicball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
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
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.TouchEffect;

import org.json.JSONObject;

public class LevelUpActivity extends Activity{

	//objects
	GamePrefs progressStore;
	TouchEffect buttonAnimator;
	String logTag = "LevelUp Activity";

	//screen vars
	int screenWidth,scaledWidth,scaledHeight;

	//others vars
	long lastTouchTime = 0;
	/**
	 * Starts false and becomes true only through the runnable posted in onResume; onPause sets it
	 * back to false.
	 */
	boolean touchEnabled = false;
	/**
	 * Created lazily in onResume and then reused, so onPause can cancel a runnable that has not
	 * run yet.
	 */
	Handler resumeHandler;
	/**
	 * Read once from GamePrefs in initManagers; used as the LevelScoreStore key and as the base
	 * for the next level to unlock.
	 */
	int levelNumber;
	/**
	 * Set from the "type" value of a levelUpScreen message: -1 gives the time-up text, 0 the
	 * lost-life text and 1 the level-up text. It stays 0 until such a message arrives, so a
	 * start-sound event before then resumes the game-over sound.
	 */
	int levelType;

	//views
	FrameLayout popupFrame;
	MagicTextView titleText;
	ImageView closeButton;
	
	ImageView centerImage;
	LinearLayout topLayout;
	ImageView star1,star2,star3;
	LinearLayout scoreHolder;
	MagicTextView myScoreText,bestScoreText;
	
	LinearLayout scoreHolder2;
	MagicTextView myScoreText2,bestScoreText2;

	LinearLayout bottomLayout;
	ImageView fbButton,mainMenuButton;
	FrameLayout buttonFrame;
	ImageView nextLevelButton;
	MagicTextView btnText;

	/**
	 * Static, so code outside this activity can post events here; it is null before
	 * initMessageHandler runs and after onDestroy.
	 */
	public static Handler messageHandler;

	public void initMessageHandler(){

		// specify message handler
		messageHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				try
				{
					
					// msg.obj must be a JSON string with an "en" key. Bad JSON or a missing key
					// goes to the catch, so the screen keeps its layout defaults.
					JSONObject json = new JSONObject(msg.obj.toString());
					String eventName = json.getString("en");

					// level result received
					if(eventName.equals(EventNames.levelUpScreen)){

						JSONObject data = json.getJSONObject("data");

						// Stored in the field before playResultMusic, because that method picks
						// the sound from this field.
						levelType = data.getInt("type");
						int score = data.getInt("score");
							
						playResultMusic();
						
						// The best score is updated before bestScoreText2 reads it back, so a
						// record is shown as both values. For example, a score of 900 over a best
						// of 700 stores 900 and shows "Best score : 900".
						long bestScore = progressStore.getBestScore();
						if(score > bestScore)
							progressStore.setBestScore(score);
						
						// Fail types show scoreHolder and success shows scoreHolder2. Any other
						// type changes no text, but the best score is still saved and the
						// dashboard still notified.
						if(levelType == -1){
						    
							scoreHolder.setVisibility(View.VISIBLE);
							titleText.setText(" Level Fail ");
							myScoreText.setText(" Time Up! ");
							bestScoreText.setText(" Better luck next time! ");
							btnText.setText("Try Again ");

						}

						else if(levelType == 0){
							
							scoreHolder.setVisibility(View.VISIBLE);
							titleText.setText(" Level Fail ");
							myScoreText.setText(" You lose a life! ");
							bestScoreText.setText(" Better luck next time! ");
							btnText.setText("Try Again ");

						}
						else if(levelType == 1){
							
							scoreHolder2.setVisibility(View.VISIBLE);
							titleText.setText(" Level Up ");
							
							// Stars come from play time in whole minutes, capped at 3. For
							// example, 150 s gives 2 stars, 59 s gives 0 with no star selected,
							// and 400 s gives 6, capped to 3.
							long seconds = progressStore.getPlayTime();
							long minutes = seconds/60;
							if(minutes > 3)
								minutes = 3;
								
							if(minutes == 1){
								star1.setBackgroundResource(R.drawable.star_big_selected);
							}
							else if(minutes == 2){
								star1.setBackgroundResource(R.drawable.star_big_selected);
								star2.setBackgroundResource(R.drawable.star_big_selected);
							}
							else if(minutes == 3){
								star1.setBackgroundResource(R.drawable.star_big_selected);
								star2.setBackgroundResource(R.drawable.star_big_selected);
								star3.setBackgroundResource(R.drawable.star_big_selected);
							}
							
							// Replaces any earlier star count kept for this level.
							LevelScoreStore.entries.put(levelNumber, (int)minutes);
							
							myScoreText2.setText("  Score : " + score + "  ");
							bestScoreText2.setText("  Best score : " + progressStore.getBestScore() + " ");
						
							btnText.setText("Next Level ");
							
							
							// For levels below 125, the next level is added to the '#'-separated
							// unlocked string and becomes the current level. For example, level 7
							// appends "#8" and sets level 8. At level 125 nothing is unlocked and
							// the button reads Ok.
							if(levelNumber < 125){
								String unlockedLevels = progressStore.getUnlockedLevel();
								unlockedLevels+= "#"+(levelNumber+1);
								progressStore.setUnlockedLevel(unlockedLevels);
								progressStore.setLevel(levelNumber+1);
									
							}
							else
								btnText.setText(" Ok ");

						}

						// Sent after every levelUpScreen message, whatever its type.
						MessageSender.sendToDashboard(MessageSender.createEventMessage(EventNames.updateInfo));

					}
					else if(eventName.equals(EventNames.startLevelUpSound))
					{
						Logger.logInfo(logTag, "START CALL");
						// Resumes the same sound that playResultMusic started, picked again from
						// levelType.
						if(levelType == 1)
							SoundManager.resumeLevelComplete();
						else
							SoundManager.resumeGameOver();
					}
					else if(eventName.equals(EventNames.stopLevelUpSound))
					{
						Logger.logInfo(logTag, "STOP CALL");
						SoundManager.stopEndSounds();
					}

				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				// Returning false passes the message on to the Handler's own handleMessage, which
				// this plain Handler does not override.
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// native back button is disabled on this screen
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.levelup_screen);
		// The popup slides in from the right; onPause sets the matching exit animation.
		overridePendingTransition(R.anim.from_righttoleft,R.anim.none);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try
		{
			Logger.logInfo(logTag, "LEVEL UP ON CREATE CALL");

			// Every setup step runs inside this try, so an exception skips the remaining steps and
			// is only logged. initManagers must come first because layoutViews needs screenWidth
			// and the handler needs progressStore.
			AdManager.showAd();

			//init all managers other objects
			initManagers();
			//bind all views
			bindViews();
			//layout all views
			layoutViews();
			//apply fonts
			applyFonts();
			//set touch listeners
			setTouchListeners();
			//handle level messages
			initMessageHandler();
			
			// The intent extra uses the same JSON format as messages from outside. sendMessage
			// only queues it, so it is handled after onCreate returns and the views are bound.
			Intent dataIntent = getIntent();
			if(dataIntent.hasExtra("data"))
			{
				Message msg = new Message();
				msg.obj = dataIntent.getStringExtra("data").toString();
				messageHandler.sendMessage(msg);
			} 

		}
		catch (Exception e) 
		{
			Logger.logInfo(logTag, "OnCreate EXP :: " + e);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so later posts cannot reach this destroyed activity's
		// callback.
		messageHandler = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		overridePendingTransition(R.anim.none,R.anim.to_righttoleft);
		SoundManager.stopEndSounds();
		
		// Turned off so touches are ignored again until 2.5 s after the next resume.
		touchEnabled = false;
		// An earlier resume's runnable must not turn touches on before this resume's 2.5 s.
		if(resumeHandler != null)
			resumeHandler.removeCallbacksAndMessages(null);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The field starts false and onPause clears it, so in practice every resume starts the 2.5
		// s wait.
		if(!touchEnabled)
		{
			if(resumeHandler == null)
				resumeHandler = new Handler();

			resumeHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					touchEnabled = true;
				}
			}, 2500);
		}

	}

	public void initManagers()
	{
		ScreenMetrics.init(this);
		// The smaller side is used, so sizes come out the same in portrait and landscape.
		screenWidth = ScreenMetrics.getSmallerSide();

		FontManager.init(this);

		buttonAnimator = TouchEffect.getInstance();

		progressStore = GamePrefs.getInstance(this);
		// setLevel(levelNumber+1) in the handler saves the new level but does not change this
		// field.
		levelNumber = progressStore.getLevel();

		SoundManager.getInstance(this);
	}

	public void bindViews()
	{
		popupFrame = (FrameLayout)findViewById(R.id.frmuppopupmain);
		titleText = (MagicTextView)findViewById(R.id.tvupTitle);
		closeButton = (ImageView)findViewById(R.id.btnupclose);
		closeButton.setVisibility(View.GONE);
		
		centerImage = (ImageView)findViewById(R.id.ivupcenter);
		topLayout = (LinearLayout)findViewById(R.id.lluptop);
		star1 = (ImageView)findViewById(R.id.ivupstar1);
		star2 = (ImageView)findViewById(R.id.ivupstar2);
		star3 = (ImageView)findViewById(R.id.ivupstar3);
		scoreHolder = (LinearLayout)findViewById(R.id.llupscoreholder);
		myScoreText = (MagicTextView)findViewById(R.id.tvupmyscore);
		bestScoreText = (MagicTextView)findViewById(R.id.tvupbestscore);
		
		scoreHolder2 = (LinearLayout)findViewById(R.id.llupscoreholder2);
		myScoreText2 = (MagicTextView)findViewById(R.id.tvupmyscore2);
		bestScoreText2 = (MagicTextView)findViewById(R.id.tvupbestscore2);
		
		bottomLayout = (LinearLayout)findViewById(R.id.llupbottom);
		fbButton = (ImageView)findViewById(R.id.btnupfb);
		mainMenuButton = (ImageView)findViewById(R.id.btnupmainmenu);
		buttonFrame = (FrameLayout)findViewById(R.id.frmupbtn);
		nextLevelButton = (ImageView)findViewById(R.id.btnupnextlevel);
		btnText = (MagicTextView)findViewById(R.id.tvupbtntext);
	}

	public void layoutViews()
	{
		FrameLayout.LayoutParams flp;
		LinearLayout.LayoutParams llp;

		// Each scaleToDesign call overwrites scaledWidth and scaledHeight, so each layout step
		// must read them before the next call.
		scaleToDesign(650,750);
		flp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER);
		popupFrame.setLayoutParams(flp);

		flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		flp.topMargin = ScreenMetrics.scaleHeight(8);
		titleText.setLayoutParams(flp);
		scaleToDesign(500,550);
		
		flp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER);
		flp.leftMargin = ScreenMetrics.scaleWidth(3);
		flp.topMargin = ScreenMetrics.scaleHeight(20);
		centerImage.setLayoutParams(flp);

		scaleToDesign(70,70);
		flp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.TOP | Gravity.RIGHT);
		// The close button's margins come from its own size. On a 720-wide screen it is 70x70, so
		// the top margin is 70+14=84 and the right margin is 35+14=49.
		flp.topMargin = scaledHeight + scaledHeight/5;
		flp.rightMargin = scaledWidth/2 + scaledWidth/5;
		closeButton.setLayoutParams(flp);
		
		scaleToDesign(120,120);
		flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		flp.topMargin = scaledHeight;
		topLayout.setLayoutParams(flp);

		scaleToDesign(100,100);
		llp = new LinearLayout.LayoutParams(scaledWidth,scaledHeight);
		llp.topMargin = scaledHeight/3;
		star1.setLayoutParams(llp);
		star3.setLayoutParams(llp);
		
		llp = new LinearLayout.LayoutParams(scaledWidth,scaledHeight);
		llp.leftMargin = scaledWidth/4;
		llp.rightMargin = scaledWidth/4;
		star2.setLayoutParams(llp);
		
		
		scaleToDesign(300,300);
		flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		flp.topMargin = scaledHeight;
		scoreHolder.setLayoutParams(flp);
		
		scaleToDesign(10,10);
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,49.0f);
		llp.topMargin = scaledHeight;
		myScoreText.setLayoutParams(llp);
		bestScoreText.setLayoutParams(llp);
		
		scaleToDesign(300,300);
		flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		flp.topMargin = scaledHeight;
		scoreHolder2.setLayoutParams(flp);
		
		scaleToDesign(10,10);
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,51.0f);
		llp.topMargin = scaledHeight;
		llp.leftMargin = ScreenMetrics.scaleWidth(106);
		myScoreText2.setLayoutParams(llp);
		
		scaleToDesign(10,10);
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,51.0f);
		llp.topMargin = scaledHeight;
		bestScoreText2.setLayoutParams(llp);

		scaleToDesign(500,90);
		flp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// The bottom layout's params were already built at 500x90; this call only supplies the
		// bottom margin.
		scaleToDesign(100,100);
		flp.bottomMargin = scaledHeight;
		bottomLayout.setLayoutParams(flp);

		scaleToDesign(80,80);
		llp = new LinearLayout.LayoutParams(scaledWidth,scaledHeight);
		llp.leftMargin = ScreenMetrics.scaleWidth(10);
		fbButton.setLayoutParams(llp);
		fbButton.setVisibility(View.GONE);
		mainMenuButton.setLayoutParams(llp);
		llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		llp.leftMargin = ScreenMetrics.scaleWidth(190);
		buttonFrame.setLayoutParams(llp);

		scaleToDesign(210,70);
		flp = new FrameLayout.LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER);
		nextLevelButton.setLayoutParams(flp);
		// The button image and its label share centered params, so the text sits on top of the
		// image inside buttonFrame.
		btnText.setLayoutParams(flp);

	}

	public void applyFonts()
	{
		titleText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(titleText,23);
		FontManager.scaleView(titleText, 3, getResources().getColor(R.color.brown));

		myScoreText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(myScoreText,23);
		FontManager.scaleView(myScoreText, 3, getResources().getColor(R.color.brown));

		bestScoreText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(bestScoreText,23);
		FontManager.scaleView(bestScoreText, 3, getResources().getColor(R.color.brown));
		
		myScoreText2.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(myScoreText2,23);
		FontManager.scaleView(myScoreText2, 3, getResources().getColor(R.color.brown));

		bestScoreText2.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(bestScoreText2,23);
		FontManager.scaleView(bestScoreText2, 3, getResources().getColor(R.color.brown));

		btnText.setTypeface(FontManager.tahomaBoldTypeface);
		FontManager.scaleTextSize(btnText,16);
		FontManager.scaleView(btnText, 2, getResources().getColor(R.color.brown));
	}

	public void setTouchListeners()
	{
		closeButton.setOnTouchListener(touchListener);
		fbButton.setOnTouchListener(touchListener);
		mainMenuButton.setOnTouchListener(touchListener);
		nextLevelButton.setOnTouchListener(touchListener);
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(final View v, MotionEvent event) {

			boolean eventConsumed = false;
			// ignore touches shortly after the last tap or before the screen is ready
			if((SystemClock.elapsedRealtime() - lastTouchTime) >= 800 && touchEnabled)
			{
				eventConsumed = true;
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// The press effect starts on down; ACTION_CANCEL undoes it with no navigation,
					// so dragging off a button does not trigger it.
					buttonAnimator.onTouchDown(v);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					buttonAnimator.onTouchUp(v);
					SoundManager.playClick();
					
					if(v == closeButton)
					{
						MessageSender.sendToPlayScreen(MessageSender.createEventMessage(EventNames.finishPlay));
						// finish and the next screen are posted to run after this touch event
						// returns, and after the play-screen message has been sent.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								
								finish();
								
								Intent intent = new Intent(LevelUpActivity.this, LevelMapActivity.class);
								startActivity(intent);
								
							}
						});
					}
					else if(v == nextLevelButton)
					{
						MessageSender.sendToPlayScreen(MessageSender.createEventMessage(EventNames.finishPlay));
						
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								
								finish();
								// Continuing, retrying or accepting the result all lead to booster
								// selection; the level to play was already saved by the handler.
								Intent intent = new Intent(LevelUpActivity.this, SelectBoosterActivity.class);
								startActivity(intent);
							}
						});
						
					}
					else if(v == mainMenuButton)
					{
						MessageSender.sendToPlayScreen(MessageSender.createEventMessage(EventNames.finishPlay));
						
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								
								finish();
								
								Intent intent = new Intent(LevelUpActivity.this, LevelMapActivity.class);
								startActivity(intent);
							}
						});
						
					}

					// Only taps that got past the guard restart the debounce.
					lastTouchTime = SystemClock.elapsedRealtime();
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					buttonAnimator.onTouchUp(v);
				}
			}

			return eventConsumed;
		}
	};
	
	public void playResultMusic() {
		
		if(levelType == 1)
			SoundManager.playLevelComplete();
		else
			SoundManager.playGameOver();
		
	}
	
	public void scaleToDesign(int designWidth,int designHeight)
	{
		// The design canvas is 720 wide. Width scales with the screen, and height keeps the
		// design's aspect ratio using integer division. For example, screenWidth 1080 with
		// (650,750) gives 975 wide and 975*750/650 = 1125 high.
		scaledWidth = (screenWidth*designWidth)/720;
		scaledHeight = (scaledWidth*designHeight)/designWidth ;
	}

}
