/*
 * Shows the pre-level booster popup. It reads the current level from GamePrefs, sizes every view
 * from a 720 px wide design, shows the stars already earned, and fills PowerBank.selectedPowers
 * with random power-up ids. The player can spend coins to add more power-ups to that list. On
 * play, the list is trimmed and each entry gets a distinct slot in PowerBank.positionMap before
 * PlayScreenLauncher starts. Play is blocked until levelLoaded is true, which comes either from
 * LevelLoader.loaded at creation or from an updateInfo message delivered through the static
 * callbackHandler.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritia.game.LevelData;
import com.welritia.game.LevelLoader;
import com.welritia.game.PowerBank;
import com.welritia.game.PowerUpType;
import com.welritia.magicball_utility.EventNames;
import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.LevelScoreStore;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.MessageSender;
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.TouchEffect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class SelectBoosterActivity extends Activity {

	FrameLayout popupFrame;
	
	ImageView closeButton;
	
	MagicTextView titleText;
	MagicTextView playText;

	LinearLayout topLayout;
	
	ImageView star1;
	ImageView star2;
	ImageView star3;
	
	MagicTextView titleText2;
	
	FrameLayout holderFrame;

	FrameLayout fireFrame;
	FrameLayout colorFrame;
	FrameLayout missileFrame;
	FrameLayout ballFrame;

	FrameLayout meteorFrame;
	FrameLayout gunFrame;
	
	ImageView ballIcon;
	ImageView colorIcon;
	ImageView fireIcon;
	ImageView meteorIcon;
	ImageView missileIcon;
	ImageView gunIcon;
	
	Button ballBuyButton;
	Button colorBuyButton;
	Button fireBuyButton;
	Button meteorBuyButton;
	Button missileBuyButton;
	Button gunBuyButton;
	
	
	ImageView ballPlus;
	ImageView colorPlus;
	ImageView firePlus;
	ImageView meteorPlus;
	ImageView missilePlus;
	ImageView gunPlus;
	
	ImageView playButton;
	
	int level;
	int screenWidth;
	int scaledWidth, scaledHeight;
	
	/**
	 * Time of the last handled ACTION_UP; the listener drops every event for 500 ms after it, so
	 * one tap cannot buy or launch twice.
	 */
	long lastTouchTime = 0;

	TouchEffect buttonFeedback;
	GamePrefs prefs;
	
	/**
	 * Gate for the play button. It starts as LevelLoader.loaded and is only ever set to true
	 * later, by callbackHandler on an updateInfo event.
	 */
	boolean levelLoaded;
	
	String logTag = "SelectBooster Activity";
	/**
	 * Static so other code can post messages to this screen; created in initMessageHandler and set
	 * back to null in onDestroy. Each message's obj must stringify to JSON with an "en" event key.
	 */
	public static Handler callbackHandler;
	
	/**
	 * Coin prices indexed by the id passed to tryPurchase and shown on the buy buttons: 0 meteor,
	 * 1 gun, 2 fire, 3 color, 4 missile, 5 ball.
	 */
	int[] prices = {50,80,100,120,125,150};
	
	/**
	 * One listener serves all eight controls and tells them apart by view identity. Actions run
	 * only on ACTION_UP, so a press that is cancelled does nothing.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent motion) {

			boolean consume = true;

			// ignore touches within 500 ms of the last handled tap
			if(SystemClock.elapsedRealtime() - lastTouchTime < 500){
				// Returning false here leaves the event unconsumed, so no press feedback is shown
				// during the lockout.
				return false;
			}
			
			if(motion.getAction() == MotionEvent.ACTION_DOWN){

				// Press look; it is undone by onTouchUp on ACTION_UP or ACTION_CANCEL.
				buttonFeedback.onTouchDown(view);

			}else if(motion.getAction() == MotionEvent.ACTION_UP){

				buttonFeedback.onTouchUp(view);

				SoundManager.playClick();
								
				if(view == closeButton){
					finish();
				}
				else if(view == playButton){
					
					// Tapping play before the level is loaded only shows an alert; the screen
					// stays open and the tap still starts the 500 ms lockout.
					if(!levelLoaded){
						Intent alertLaunch = new Intent(SelectBoosterActivity.this, AlertActivity.class);
						alertLaunch.putExtra("data", MessageSender.createAlertMessage("Please wait!\nLevel is loading...!", 1).toString());
						startActivity(alertLaunch);
					}else{
						
						// Slots are assigned synchronously so PowerBank.positionMap is complete
						// before the game screen is started.
						if(prefs.getLife() > 0){						
							assignPowerPositions();
							
							
							// Posting defers the launch and finish until the current touch
							// dispatch has returned.
							new Handler().post(new Runnable() {
								
								@Override
								public void run() {

									Intent opengameIntent = new Intent(SelectBoosterActivity.this, PlayScreenLauncher.class);
									startActivity(opengameIntent);
									SelectBoosterActivity.this.finish();
								}
							});
														
						}else{
							// With no lives left, no slots are assigned and the life store opens
							// instead of the game.
							SelectBoosterActivity.this.finish();
							Intent lifeStoreIntent =  new Intent(SelectBoosterActivity.this, LifeStoreActivity.class);
							startActivity(lifeStoreIntent);
						}
					}
					
				}
				else if(view == meteorBuyButton){
					
					// tryPurchase only checks coins and shows the alert; the coin deduction and
					// the list update happen here, and only when it returns true.
					if(tryPurchase(0)){

						// Hiding the buy button takes it out of touch handling, so each booster
						// can be bought at most once per visit to this screen.
						meteorBuyButton.setVisibility(View.GONE);
						meteorPlus.setVisibility(View.VISIBLE);

						prefs.setCoin(prefs.getCoin() - prices[0]);
						
						// randomInRange is inclusive, so 2, 3, 4 or 5 meteor entries are appended.
						int count = randomInRange(2,5);
						for(int i = 0; i < count; i++){						
							PowerBank.selectedPowers.add(PowerUpType.METEOR);
						}
					}
				}
				else if(view == gunBuyButton){
					
					if(tryPurchase(1)){

						gunBuyButton.setVisibility(View.GONE);
						gunPlus.setVisibility(View.VISIBLE);

						prefs.setCoin(prefs.getCoin() - prices[1]);
						
						// Two or three gun entries are added; the fire, color and missile branches
						// below follow the same pattern with their own ranges.
						int count = randomInRange(2,3);
						for(int i = 0; i < count; i++){						
							PowerBank.selectedPowers.add(PowerUpType.GUN_SMALL);
						}
					}
				}
				else if(view == fireBuyButton){
					
					if(tryPurchase(2)){

						fireBuyButton.setVisibility(View.GONE);
						firePlus.setVisibility(View.VISIBLE);

						prefs.setCoin(prefs.getCoin() - prices[2]);
						
						int count = randomInRange(2,3);
						for(int i = 0; i < count; i++){						
							PowerBank.selectedPowers.add(PowerUpType.BALL_FIRE);
						}
					}
				}
				else if(view == colorBuyButton){
					
					if(tryPurchase(3)){

						colorBuyButton.setVisibility(View.GONE);
						colorPlus.setVisibility(View.VISIBLE);

						prefs.setCoin(prefs.getCoin() - prices[3]);
						
						int count = randomInRange(2,3);
						for(int i = 0; i < count; i++){						
							PowerBank.selectedPowers.add(PowerUpType.BOMB_COLT);
						}
					}
				}
				else if(view == missileBuyButton){
					
					if(tryPurchase(4)){

						missileBuyButton.setVisibility(View.GONE);
						missilePlus.setVisibility(View.VISIBLE);

						prefs.setCoin(prefs.getCoin() - prices[4]);
						
						int count = randomInRange(2,4);
						for(int i = 0; i < count; i++){						
							PowerBank.selectedPowers.add(PowerUpType.MISSILE_BIG);
						}
					}
				}
				else if(view == ballBuyButton){
					if(tryPurchase(5)){

						ballBuyButton.setVisibility(View.GONE);
						ballPlus.setVisibility(View.VISIBLE);

						prefs.setCoin(prefs.getCoin() - prices[5]);
						
						// One of three bundles: choice 1 adds two entries (3 and 6), choice 2 adds
						// two (8 and 3), choice 3 adds a single BALL_12.
						int choice = randomInRange(1,3);
						if(choice == 1){
							PowerBank.selectedPowers.add(PowerUpType.BALL_3);
							PowerBank.selectedPowers.add(PowerUpType.BALL_6);
						}else if(choice == 2){
							PowerBank.selectedPowers.add(PowerUpType.BALL_8);
							PowerBank.selectedPowers.add(PowerUpType.BALL_3);
						}else if(choice == 3){
							PowerBank.selectedPowers.add(PowerUpType.BALL_12);							
						}						
					}
				}
				
				// Set after every ACTION_UP, including close and play, which starts the lockout
				// checked at the top.
				lastTouchTime = SystemClock.elapsedRealtime();

			}else if(motion.getAction() == MotionEvent.ACTION_CANCEL){

				// Cancel restores the look without running an action or starting the lockout.
				buttonFeedback.onTouchUp(view);

			}

			return consume;
		}
	};

	// random position in [min, max] that is not yet taken in the position map
	public int pickFreeSlot(int min , int max){
		
		// Precondition: fewer than (max - min + 1) keys of the range may already be taken, or the
		// loop below never ends. assignPowerPositions keeps exactly one spare value by trimming
		// the list to tot - 2*min entries.
		Random random = new Random();
		int current = random.nextInt((max - min) + 1) + min;
		
		while(PowerBank.positionMap.containsKey(current)){
			current = random.nextInt((max - min) + 1) + min;
		}
		
		
		return current;
	}
	
	/**
	 * Called once in onCreate so a plus marker appears only after its booster is bought.
	 */
	public void hideAllPlusIcons(){
		
		meteorPlus.setVisibility(View.GONE);
		gunPlus.setVisibility(View.GONE);
		firePlus.setVisibility(View.GONE);
		colorPlus.setVisibility(View.GONE);
		missilePlus.setVisibility(View.GONE);
		ballPlus.setVisibility(View.GONE);
	}
	
	/**
	 * Returns false and opens the alert when coins are below prices[power]. Otherwise it sends
	 * updateInfo to the dashboard before the caller has subtracted the price, and returns true.
	 */
	public boolean tryPurchase(int power){
		
		boolean canAfford = true;

		if(prefs.getCoin() < prices[power]){
			
			Intent alertLaunch = new Intent(SelectBoosterActivity.this, AlertActivity.class);
			alertLaunch.putExtra("data", MessageSender.createAlertMessage("You don't have enough coin to purchase this power", 1).toString());
			startActivity(alertLaunch);
			
			canAfford = false;
			
		}else{
						
			MessageSender.sendToDashboard(MessageSender.createEventMessage(EventNames.updateInfo));
			
		}		
		return canAfford;
	}
	
	/**
	 * Inclusive on both ends and requires max >= min; for (2,3), nextInt(2) gives 0 or 1, plus 2
	 * gives 2 or 3.
	 */
	public int randomInRange(int min , int max){
		Random random = new Random();
		return random.nextInt((max - min) + 1) + min;
	}
	
	/**
	 * Replaces the static list, dropping powers bought on any earlier visit. It shuffles powerPool
	 * in place and takes its first four ids, so the pool needs at least four entries. Level 7
	 * gives 4 entries, level 8 gives 5 and level 20 gives 6, since both bonus rules apply there.
	 */
	public void buildPowerList(){

		PowerBank.selectedPowers = new ArrayList<Integer>();
		
		Collections.shuffle(PowerBank.powerPool);
		
		for(int i = 0; i < 4; i++){
			PowerBank.selectedPowers.add(PowerBank.powerPool.get(i));
		}

		// every 4th level gets one extra power from the first bonus pool
		if((level % 4) == 0){
			Collections.shuffle(PowerBank.bonusPoolA);
			PowerBank.selectedPowers.add(PowerBank.bonusPoolA.get(0));
		}

		// every 5th level gets one extra power from the second bonus pool
		if((level % 5) == 0){
			Collections.shuffle(PowerBank.bonusPoolB);
			PowerBank.selectedPowers.add(PowerBank.bonusPoolB.get(0));
		}
		
		
	}
	
	/**
	 * Reads the size of zero-based level (level - 1), then keeps slots in the middle band. For tot
	 * = 50: min = 10, max = 40, and maxPowers = 30 against 31 possible slots. Excess entries are
	 * removed from the front, which holds the base picks from buildPowerList, so bought entries at
	 * the end survive. The shuffle comes only after trimming.
	 */
	public void assignPowerPositions(){

		int tot = LevelData.getLevelSize(level-1);

		int min = (int) (tot * 0.2);
		int max = tot - min;
		
		int currentSize = PowerBank.selectedPowers.size();

		int maxPowers = tot - (min * 2);

		if(currentSize > maxPowers){

			int removeCount = (currentSize - maxPowers);
			for(int i = 0; i < removeCount; i++){
				// get(0) returns an Integer, so this is remove(Object), which drops the first
				// equal value, that is, the element at index 0.
				PowerBank.selectedPowers.remove(PowerBank.selectedPowers.get(0));
			}
		}
		
		Collections.shuffle(PowerBank.selectedPowers);
		
		// Debug text only; every id must be a valid index into POWER_UP_NAMES or this throws.
		String temp = "";
		for(int i = 0; i < PowerBank.selectedPowers.size(); i++){
			temp += "\n" + PowerBank.selectedPowers.get(i) + " " + PowerUpType.POWER_UP_NAMES[PowerBank.selectedPowers.get(i)];
		}
		Logger.logInfo("TAG", "My Power is " + temp);
		// A fresh map each call, so pickFreeSlot only avoids slots chosen in this pass. Keys are
		// slot positions and values are power ids.
		PowerBank.positionMap = new HashMap<Integer, Integer>();
		
		for(int i = 0; i < PowerBank.selectedPowers.size(); i++){
		
			int slot = pickFreeSlot(min , max);
			PowerBank.positionMap.put(slot, PowerBank.selectedPowers.get(i));
		}
		
		Logger.logInfo("WWW", "tot size is " + tot + " POSITION is " + PowerBank.positionMap);
		
	}
	
	// scales a size given for a 720 px wide design to the current screen
	public void computeScale(int w , int h){
		// Width is derived from screenWidth and height from width, keeping the design aspect. With
		// screenWidth 1080, computeScale(650, 850) gives 975 x 1275. Results live in fields, so
		// callers must read them before the next call.
		scaledWidth = (screenWidth * w) / 720;
		scaledHeight = (scaledWidth * h) / w;
	}
	
	public void initMessageHandler(){
		
		// Created during onCreate on the main thread; every message is parsed as JSON and only
		// updateInfo is acted on. Parse failures are printed and ignored, and the method returns
		// false in every case.
		callbackHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				try {
					JSONObject obj = new JSONObject(msg.obj.toString());

					String event = obj.getString("en");

					if(event.equals(EventNames.updateInfo)){						
						if(playButton != null){
							
							// Releases the pressed look set in updateLevelView, the visual sign
							// that the level has finished loading.
							buttonFeedback.onTouchUp(playButton);
							levelLoaded = true;
							
						}					
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				return false;
			}
		});	
	}
	
	public void initManagers(){

		// screenWidth is the smaller screen side, so scaling does not depend on orientation.
		ScreenMetrics.init(this);		
		screenWidth = ScreenMetrics.getSmallerSide();		
		
		FontManager.init(this);
		
		buttonFeedback = TouchEffect.getInstance();		
		prefs = GamePrefs.getInstance(this);
		
		SoundManager.getInstance(this);

	}
	
	public void bindViews(){
		
		// View ids come from select_booster_screen; each cast must match that layout's view type.
		popupFrame = (FrameLayout) findViewById(R.id.frmboosterpopupmain);
		titleText = (MagicTextView) findViewById(R.id.tvboosterTitle);		
		
		closeButton = (ImageView) findViewById(R.id.btnboosterClose);
		
		topLayout = (LinearLayout) findViewById(R.id.llbostertop);
		
		star1 = (ImageView) findViewById(R.id.ivboosterstar1);
		star2 = (ImageView) findViewById(R.id.ivboosterstar2);
		star3 = (ImageView) findViewById(R.id.ivboosterstar3);
		
		titleText2 = (MagicTextView) findViewById(R.id.tvboosterTitle2);
		
		holderFrame = (FrameLayout) findViewById(R.id.frmboosterholder);
		
		meteorFrame = (FrameLayout) findViewById(R.id.frmboosterMeteor);		
		meteorIcon = (ImageView) findViewById(R.id.ivboosterMeteor);
		meteorBuyButton = (Button) findViewById(R.id.btnMeteorBuy);
		meteorPlus = (ImageView) findViewById(R.id.ivmeteorplus);
						
		gunFrame = (FrameLayout) findViewById(R.id.frmboosterGun);
		gunIcon = (ImageView) findViewById(R.id.ivboosterGun);
		gunBuyButton = (Button) findViewById(R.id.btnGunBuy);
		gunPlus = (ImageView) findViewById(R.id.ivgunplus);
		
		fireFrame = (FrameLayout) findViewById(R.id.frmboosterfire);		
		fireIcon = (ImageView) findViewById(R.id.ivboosterfire);
		fireBuyButton = (Button) findViewById(R.id.btnFireBuy);
		firePlus = (ImageView) findViewById(R.id.ivfireplus);
		
		colorFrame = (FrameLayout) findViewById(R.id.frmboostercolor);
		colorIcon = (ImageView) findViewById(R.id.ivboostercolor);
		colorBuyButton = (Button) findViewById(R.id.btnColorBuy);
		colorPlus = (ImageView) findViewById(R.id.ivcolorplus);
		
		missileFrame = (FrameLayout) findViewById(R.id.frmboostermissile);		
		missileIcon = (ImageView) findViewById(R.id.ivboostermissile);
		missileBuyButton = (Button) findViewById(R.id.btnMissileBuy);
		missilePlus = (ImageView) findViewById(R.id.ivmissileplus);
		
		ballFrame = (FrameLayout) findViewById(R.id.frmboosterball);		
		ballIcon = (ImageView) findViewById(R.id.ivboosterball);
		ballBuyButton = (Button) findViewById(R.id.btnBallBuy);
		ballPlus = (ImageView) findViewById(R.id.ivballplus);
		
		playButton = (ImageView) findViewById(R.id.btnboosterplay);		
		playText = (MagicTextView) findViewById(R.id.tvboosterplaytext);
	}
	
	public void layoutViews(){

		// Each view is sized by a computeScale call just before it. Some params take their size
		// from one call and a margin from a later call.
		computeScale(650, 850);
		FrameLayout.LayoutParams popupParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER);		
		popupFrame.setLayoutParams(popupParam);
		
		FrameLayout.LayoutParams titleParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		titleParam.topMargin = -ScreenMetrics.scaleHeight(5);
		titleText.setLayoutParams(titleParam);
		
		computeScale(70, 70);
		FrameLayout.LayoutParams closeParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.RIGHT | Gravity.TOP);
		// With screenWidth 720, computeScale(70, 70) gives 70, so topMargin = 70 - 14 = 56 and
		// rightMargin = 35 - 7 = 28.
		closeParam.topMargin = scaledHeight - (scaledHeight / 5);
		closeParam.rightMargin = (scaledWidth / 2) - (scaledWidth / 10);
		closeButton.setLayoutParams(closeParam);
		
		computeScale(100, 100);
		FrameLayout.LayoutParams topParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		topParam.topMargin = scaledHeight;
		topLayout.setLayoutParams(topParam);
	
		computeScale(100, 100);			
		LinearLayout.LayoutParams starParam = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
		starParam.topMargin = scaledHeight / 3;
		star1.setLayoutParams(starParam);
		star3.setLayoutParams(starParam);
		
		LinearLayout.LayoutParams starParamother = new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
		starParamother.leftMargin = scaledWidth / 4;
		starParamother.rightMargin = scaledWidth / 4;
		star2.setLayoutParams(starParamother);
		
		computeScale(260, 260);
		FrameLayout.LayoutParams titleParam2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		titleParam2.topMargin = scaledHeight;
		titleText2.setLayoutParams(titleParam2);
		
		computeScale(520,320);
		FrameLayout.LayoutParams holderParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		
		// Width and height of holderParam were fixed by the 520 x 320 call; this 345 x 345 call
		// only feeds its top margin.
		computeScale(345,345);		
		holderParam.leftMargin = ScreenMetrics.scaleWidth(5);		
		holderParam.topMargin = scaledHeight;		
		holderFrame.setLayoutParams(holderParam);
		
		FrameLayout.LayoutParams meteorParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		meteorParam.topMargin = ScreenMetrics.scaleHeight(20);
		meteorParam.leftMargin = ScreenMetrics.scaleWidth(20);
		meteorFrame.setLayoutParams(meteorParam);

		computeScale(100, 100);	
		FrameLayout.LayoutParams meteorImageParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.TOP);
		meteorIcon.setLayoutParams(meteorImageParam);
		
		FrameLayout.LayoutParams gunParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		gunParam.topMargin = ScreenMetrics.scaleHeight(20);
		gunFrame.setLayoutParams(gunParam);

		computeScale(100, 100);	
		FrameLayout.LayoutParams gunImageParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.TOP);
		gunIcon.setLayoutParams(gunImageParam);
		
		FrameLayout.LayoutParams fireParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		fireParam.topMargin = ScreenMetrics.scaleHeight(20);
		fireParam.rightMargin = ScreenMetrics.scaleHeight(20);
		fireFrame.setLayoutParams(fireParam);

		computeScale(100, 100);	
		FrameLayout.LayoutParams fireImageParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.TOP);
		fireIcon.setLayoutParams(fireImageParam);

		FrameLayout.LayoutParams colorParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		colorParam.bottomMargin = ScreenMetrics.scaleHeight(20);
		colorParam.leftMargin = ScreenMetrics.scaleHeight(20);
		colorFrame.setLayoutParams(colorParam);

		computeScale(100, 100);	
		FrameLayout.LayoutParams colorImageParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.TOP);
		colorIcon.setLayoutParams(colorImageParam);

		FrameLayout.LayoutParams missileParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		missileParam.bottomMargin = ScreenMetrics.scaleHeight(20);
		missileFrame.setLayoutParams(missileParam);

		computeScale(100, 100);	
		FrameLayout.LayoutParams missileImageParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.TOP);
		missileIcon.setLayoutParams(missileImageParam);

		FrameLayout.LayoutParams ballParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		ballParam.bottomMargin = ScreenMetrics.scaleHeight(20);
		ballParam.rightMargin = ScreenMetrics.scaleHeight(20);		
		ballFrame.setLayoutParams(ballParam);

		computeScale(100, 100);	
		FrameLayout.LayoutParams ballImageParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.LEFT | Gravity.TOP);
		ballIcon.setLayoutParams(ballImageParam);

		computeScale(40, 40);
		// One params object is shared by all six plus markers, so any later change to it moves all
		// six.
		FrameLayout.LayoutParams plusParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		plusParam.rightMargin = scaledWidth - (scaledWidth / 3);
		plusParam.topMargin = ScreenMetrics.scaleHeight(70);
		
		meteorPlus.setLayoutParams(plusParam);
		gunPlus.setLayoutParams(plusParam);
		firePlus.setLayoutParams(plusParam);
		colorPlus.setLayoutParams(plusParam);
		missilePlus.setLayoutParams(plusParam);
		ballPlus.setLayoutParams(plusParam);
		
		computeScale(100, 40);
		// Size comes from the 100 x 40 call; the following 100 x 100 call supplies only the top
		// margin, placing the button below the 100-unit icon.
		FrameLayout.LayoutParams buyButtonParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		computeScale(100, 100);	
		buyButtonParam.topMargin = scaledHeight;
		meteorBuyButton.setLayoutParams(buyButtonParam);
		gunBuyButton.setLayoutParams(buyButtonParam);
		fireBuyButton.setLayoutParams(buyButtonParam);
		colorBuyButton.setLayoutParams(buyButtonParam);
		missileBuyButton.setLayoutParams(buyButtonParam);
		ballBuyButton.setLayoutParams(buyButtonParam);
		
		computeScale(200, 70);
		FrameLayout.LayoutParams playParam = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );
		playParam.bottomMargin = ScreenMetrics.scaleHeight(70);
		playButton.setLayoutParams(playParam);
		// playButton and playText share one params object, so the label sits exactly over the
		// button.
		playText.setLayoutParams(playParam);
	}
	
	public void styleButtons(){

		titleText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(titleText, 23);		
		FontManager.scaleView(titleText, 2, getResources().getColor(R.color.brown));

		titleText2.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(titleText2, 23);		
		FontManager.scaleView(titleText2, 2, getResources().getColor(R.color.white));	
		
		playText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(playText, 15);		
		FontManager.scaleView(playText, 2, getResources().getColor(R.color.darkBrown));	
		
		meteorBuyButton.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(meteorBuyButton, 13);		
		// Labels are taken from prices, so changing a price changes both the label and the charge.
		meteorBuyButton.setText(prices[0] + "" );
		meteorBuyButton.setPadding(ScreenMetrics.scaleHeight(20),0,0,0);
		
		gunBuyButton.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(gunBuyButton, 13);		
		gunBuyButton.setText(prices[1] + "" );
		gunBuyButton.setPadding(ScreenMetrics.scaleHeight(20),0,0,0);
		
		fireBuyButton.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(fireBuyButton, 13);		
		fireBuyButton.setText(prices[2] + "" );
		fireBuyButton.setPadding(ScreenMetrics.scaleHeight(20),0,0,0);
		
		colorBuyButton.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(colorBuyButton, 13);		
		colorBuyButton.setText(prices[3] + "" );
		colorBuyButton.setPadding(ScreenMetrics.scaleHeight(20),0,0,0);
		
		missileBuyButton.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(missileBuyButton, 13);		
		missileBuyButton.setText(prices[4] + "" );
		missileBuyButton.setPadding(ScreenMetrics.scaleHeight(20),0,0,0);
		
		ballBuyButton.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(ballBuyButton, 13);		
		ballBuyButton.setText(prices[5] + "" );
		ballBuyButton.setPadding(ScreenMetrics.scaleHeight(20),0,0,0);
	}
	
	/**
	 * Only these eight controls get the listener; icons, frames and plus markers react to nothing.
	 */
	public void registerListeners(){		
		closeButton.setOnTouchListener(touchListener);	
		playButton.setOnTouchListener(touchListener);
		meteorBuyButton.setOnTouchListener(touchListener);
		gunBuyButton.setOnTouchListener(touchListener);
		fireBuyButton.setOnTouchListener(touchListener);
		colorBuyButton.setOnTouchListener(touchListener);
		missileBuyButton.setOnTouchListener(touchListener);
		ballBuyButton.setOnTouchListener(touchListener);
		
	}

	public void updateLevelView(){
		
		// Single-digit levels are zero-padded, so 7 shows as "07" while 12 stays "12".
		String str = level + "";
		if(level < 10){
			str = "0" + level;
		}
		titleText.setText("  Level : " + str + " ");
		
		if(LevelScoreStore.entries.containsKey(level)){			
			// Star counts other than 1 to 3 leave all three stars at their layout default.
			int stars = LevelScoreStore.entries.get(level);

			if(stars == 1){
				
				star1.setBackgroundResource(R.drawable.star_big_selected);
				
			}else if(stars == 2){
				
				star1.setBackgroundResource(R.drawable.star_big_selected);
				star2.setBackgroundResource(R.drawable.star_big_selected);	
				
			}else if(stars == 3){
				
				star1.setBackgroundResource(R.drawable.star_big_selected);
				star2.setBackgroundResource(R.drawable.star_big_selected);	
				star3.setBackgroundResource(R.drawable.star_big_selected);	
			}
			
		}
		
		if(!levelLoaded){
			// Holding the play button in its pressed look marks it as waiting until the level
			// loads.
			buttonFeedback.onTouchDown(playButton);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Views are bound and laid out before the handler is created, and buildPowerList runs last
		// because it needs level. Any exception is logged and every later step is skipped, which
		// can leave the screen partly set up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_booster_screen);
		overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try{
			// Read before anything else so updateLevelView knows whether to show play as waiting.
			levelLoaded = LevelLoader.loaded;

			// Must run first: prefs gives the level and screenWidth is needed by layoutViews.
			initManagers();
			
			level = prefs.getLevel();
			
			bindViews();
			layoutViews();
			styleButtons();
			updateLevelView();
			registerListeners();
			
			initMessageHandler();
			
			hideAllPlusIcons();			
			buildPowerList();

		}catch(Exception ex){
			Logger.logInfo(logTag,"OnCreate EXP :: " + ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler's callback is an inner class holding this activity, so clearing the static
		// field keeps the destroyed activity from staying reachable through it.
		callbackHandler = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the closing animation used when this screen leaves.
		overridePendingTransition( R.anim.none, R.anim.dialog_close);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
