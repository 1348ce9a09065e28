/*
 * Shows a countdown popup after a life is lost, offering to continue for 25 coins. A Handler steps
 * through 18 progress frames every 140 ms. If the player taps save while the button is live and
 * has enough coins, 25 coins are deducted, the dashboard and play screen are notified, and the
 * popup closes after 200 ms. Save nulls animationHandler, which stops the frame loop so it cannot
 * also report a failure; if the frames run out first, the activity finishes and sends levelFail to
 * the play screen. Back presses are ignored, so only these two paths close it.
 */
package com.welritia.magicball;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritia.magicball_utility.EventNames;
import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.MessageSender;
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.TouchEffect;

public class SaveMeActivity extends Activity {

	//Declare variables
	int screenWidth, scaledWidth, scaledHeight;
	
	TouchEffect touchFeedback;
	Handler animationHandler;
	int[] progressFrames;
	GamePrefs gameState;
	FrameLayout popupLayout;
	ImageView progressImage;
	Button saveButton;
	long lastTouchTime = 0;
	String logTag = "SaveMe Activity";
	/**
	 * frameIndex is the next frame to show; pressCount makes only the first completed tap count.
	 */
	int frameIndex = 0, pressCount = 0;
	/**
	 * True until the second-to-last frame, while a save is still accepted.
	 */
	boolean animating = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saveme_screen);
		overridePendingTransition(R.anim.zoom_in, R.anim.none);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Creating array for storing frames of progress animation.
		progressFrames = new int[] {R.drawable.progress0,R.drawable.progress1,
				R.drawable.progress2,R.drawable.progress3,R.drawable.progress4,
				R.drawable.progress5,R.drawable.progress6,R.drawable.progress7,
				R.drawable.progress8,R.drawable.progress9,R.drawable.progress10,
				R.drawable.progress11,R.drawable.progress12,R.drawable.progress13,
				R.drawable.progress14,R.drawable.progress15,R.drawable.progress16,
				R.drawable.progress17};

		initManagers();
		bindViews();
		layoutViews();
		styleViews();
		startProgressAnimation();
		setupSaveButton();
	}

	//"saveButton" OnTouchListener
	public void setupSaveButton()
	{
		saveButton.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				if(pressCount == 0)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						// Pressed feedback appears only when a save would succeed.
						if(animating && gameState.getCoin() >= 25)
							touchFeedback.onTouchDown(v);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						// Counted on every first UP, so one tap with fewer than 25 coins or after
						// the window closed disables the button for good.
						pressCount++;
						touchFeedback.onTouchUp(v);
						SoundManager.playClick();
						
						if(animating && gameState.getCoin() >= 25)
						{
							Logger.logInfo(logTag, "SAVE ME BUTTON PERSSED");
							MessageSender.sendToDashboard(MessageSender.createEventMessage(EventNames.updateInfo));
							// With the handler null, the next frame callback fails both of its
							// conditions and does nothing, so the level is not also failed.
							animationHandler = null;
							gameState.setCoin(gameState.getCoin()-25);
							MessageSender.sendToPlayScreen(MessageSender.createEventMessage(EventNames.resetGdx));
							new Handler().postDelayed(new Runnable() {
							      public void run() {
									SaveMeActivity.this.finish();
							     }
							 }, 200);
						}
					}
					else if (event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						touchFeedback.onTouchUp(v);
					}
				}	
				// Never consumes the event, so the Button's own touch handling also runs.
				return false;
			}
		});
	}
	
	//To scale a size relative to the screen width.
	public void scaleSize(int setW,int setH)
	{
		// Same 720-reference scaling as in RemoveAdsActivity: on a 720 screen, 375x290 stays
		// 375x290.
		scaledWidth= screenWidth*(setW)/720;
		scaledHeight 	=	 scaledWidth*(setH)/setW;
	}
	
	//To implement progress animation.
	public void startProgressAnimation()
	{
		animationHandler = new Handler();
		animationHandler.postDelayed(new Runnable() {
			
			public void run() {
				// Frames 0 to 17 are shown 140 ms apart; the call after frame 17 finds the index
				// past the end, about 2.66 s after the start.
				if(frameIndex <= progressFrames.length-1 && animationHandler!=null)
				{
					// Saving stops just before frame 16 is shown, so the last two frames no longer
					// allow it.
					if(frameIndex == progressFrames.length-2) 
						animating =  false;

					progressImage.setImageResource(progressFrames[frameIndex]);
					frameIndex++;
					animationHandler.postDelayed(this, 140);
				}
				else if(animationHandler!=null) 
				{
					SaveMeActivity.this.finish();
					// levelFail is posted to run after this callback returns, not sent inline.
					SaveMeActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							new Handler().post(new Runnable() {
							      public void run() {
							    	  MessageSender.sendToPlayScreen(MessageSender.createEventMessage(EventNames.levelFail));
							     }
							 });
						}
					});
				}
			}
		}, 140);
	}
	
	//To bind views
	public void bindViews()
	{
		popupLayout = (FrameLayout)findViewById(R.id.frmsavepopupmain);
		progressImage = (ImageView)findViewById(R.id.ivsaveprogress);
		saveButton = (Button)findViewById(R.id.btnsaveme);
	}
	
	//To layout views
	public void layoutViews()
	{ 
		scaleSize(375, 290);
		FrameLayout.LayoutParams popupmainParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER);
		popupLayout.setLayoutParams(popupmainParams);

		scaleSize(80, 80);
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight,Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		// The progress image sits 100 reference units below the popup top.
		scaleSize(100, 100);
		progressParams.topMargin = scaledHeight;
		progressImage.setLayoutParams(progressParams);
		
		scaleSize(150, 60);
		FrameLayout.LayoutParams saveParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		// The save button sits 35 reference units above the popup bottom.
		scaleSize(35, 35);
		saveParams.bottomMargin = scaledHeight;
		saveButton.setLayoutParams(saveParams);
	}
	
	//Apply certain font-style to views
	public void styleViews()
	{
		saveButton.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(saveButton, 18);
		scaleSize(15, 15);
		// Indents the label by 15 reference units from the left.
		saveButton.setPadding(scaledWidth,0, 0, 0);
	}
	
	//To init Manager
	public void initManagers()
	{
		ScreenMetrics.init(this);
		screenWidth = ScreenMetrics.getSmallerSide();
		FontManager.init(this);
		touchFeedback = TouchEffect.getInstance();
		gameState = GamePrefs.getInstance(this);
		SoundManager.getInstance(this); 
		// The life-lost sound plays as the popup opens.
		SoundManager.playLifeLost();
	}
	
	/**
	 * Ignored so the popup can only end by saving or by the countdown running out.
	 */
	@Override
	public void onBackPressed() {}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.none, R.anim.zoom_out);
	}
}
