/*
 * Shows a "rate us" popup with a star graphic, the game icon, text and two buttons, sized from
 * 720-wide design units to fit the screen. Rate opens the app's store listing, writes -100 through
 * GamePrefs.setOpenCounter and closes the popup, while the later button only closes it. onCreate
 * runs a fixed set-up sequence inside a catch that only logs, and a debounced touch listener
 * handles both buttons. The popup slides in from the right and plays the matching exit animation
 * on pause.
 */
package com.welritia.magicball;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.TouchEffect;

public class RateUsActivity extends Activity
{
	
	//Data Members
	int baseWidth, scaledWidth, scaledHeight;
	/**
	 * Last handled release time; taps within 500 ms of it are ignored.
	 */
	long lastTouchTime = 0;
	
	//Utils
	TouchEffect touchEffect;
	GamePrefs gameData;
	
	String logTag = "RateUs Activity";
	
	/** Layouts **/
	FrameLayout popupMain,rateFrame1,rateFrame2;
	
	/** Textviews **/
	MagicTextView titleText,rateButtonText,laterButtonText;
	TextView rateText;
	
	/** Linear Layouts **/
	LinearLayout buttonHolder,centerHolder;
	
	/** ImageViews **/
	ImageView rateButton,laterButton,centerStar,topStar,gameIcon;
	
	
	
	public void initUtils()
	{
		//init Manager
		ScreenMetrics.init(this);
		// Smaller screen side, the pixel width that scaleSize maps the 720 design width onto.
		baseWidth = ScreenMetrics.getSmallerSide();
		
		//init Util
		FontManager.init(this);
		touchEffect = TouchEffect.getInstance();
		gameData = GamePrefs.getInstance(this);
		SoundManager.getInstance(this);
		
	}
	
	/**
	 * Writes both results into shared fields, so each caller must read them before the next call.
	 * Example with baseWidth 1080 and 650x750: width 1080*650/720 = 975, height 975*750/650 =
	 * 1125.
	 */
	public void scaleSize(int actualWidth, int actualHeight)
	{
		scaledWidth = (baseWidth*actualWidth)/720;
		scaledHeight = (scaledWidth*actualHeight)/actualWidth;
	}
	
	public void bindViews()
	{
		//Layout
		popupMain = (FrameLayout)findViewById(R.id.frmratepopupmain);
		
		//TextView
		titleText = (MagicTextView)findViewById(R.id.tvrateTitle);
		
		//Linear Layout
		centerHolder = (LinearLayout)findViewById(R.id.llratecenter);
		buttonHolder = (LinearLayout)findViewById(R.id.llratebtnholder);
		rateText = (TextView)findViewById(R.id.tvratetext);
		
		//ImageView
		centerStar = (ImageView)findViewById(R.id.ivratecenterstar);
		topStar = (ImageView)findViewById(R.id.ivratetopStar);
		gameIcon = (ImageView)findViewById(R.id.ivrategameicn);
		
		//RateFrames
		rateFrame1 = (FrameLayout)findViewById(R.id.frmrate1);
		rateButton = (ImageView)findViewById(R.id.btnrate1);
		rateButtonText = (MagicTextView)findViewById(R.id.tvratebtn1);
		
		rateFrame2 = (FrameLayout)findViewById(R.id.frmrate2);
		laterButton = (ImageView)findViewById(R.id.btnrate2);
		laterButtonText = (MagicTextView)findViewById(R.id.tvratebtn2);
		
	}
	
	public void layoutViews()
	{
		//Specify the layout Dimension
		scaleSize(650, 750);
		// With baseWidth 720 the popup is 650x750 px, and other screens scale it in proportion.
		LayoutParams params = new LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER);
		popupMain.setLayoutParams(params);
		
		//LayoutTitle Text
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.TOP|Gravity.CENTER_HORIZONTAL );
		titleParams.topMargin = ScreenMetrics.scaleHeight(5);
		titleText.setLayoutParams(titleParams);
		
		//Set Center Star
		scaleSize(500, 500);
		LayoutParams centerStarParams = new LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL );
		centerStarParams.leftMargin = ScreenMetrics.scaleWidth(3);
		centerStarParams.topMargin = ScreenMetrics.scaleHeight(20);
		centerStar.setLayoutParams(centerStarParams);
		
		//Set Star
		scaleSize(300 , 60);
		// A 300x60 design box pinned to the popup's top right, with a 60-unit right margin and a
		// 160-unit top margin.
		LayoutParams topStarParams = new LayoutParams(scaledWidth,scaledHeight,Gravity.RIGHT|Gravity.TOP);
		topStarParams.rightMargin = ScreenMetrics.scaleWidth(60);
		topStarParams.topMargin = ScreenMetrics.scaleHeight(160);
		topStar.setLayoutParams(topStarParams);
				
		//Set Center Layout 
		scaleSize(500, 500);
		// Only the width from scaleSize(500, 500) is used here, and the height wraps the icon and
		// text inside.
		LayoutParams centerHolderParams = new LayoutParams(scaledWidth, LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER_HORIZONTAL );	
		centerHolderParams.leftMargin = ScreenMetrics.scaleWidth(3);
		centerHolderParams.topMargin = ScreenMetrics.scaleHeight(270);
		centerHolder.setLayoutParams(centerHolderParams);
		
		//GameIcon
		scaleSize(150, 150);
		LinearLayout.LayoutParams gameIconParams= new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
		gameIcon.setLayoutParams(gameIconParams);
				
		//Rate Text
		LinearLayout.LayoutParams rateTextParams= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rateTextParams.leftMargin = ScreenMetrics.scaleWidth(20);
		rateText.setLayoutParams(rateTextParams);
		
		//Set ButtonLayout
		scaleSize(500 , 80);
		// As with centerHolder, only the 500-unit width applies, and the height wraps the button
		// frames.
		LayoutParams btnHolderParams = new LayoutParams(scaledWidth,LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM );
		btnHolderParams.leftMargin = ScreenMetrics.scaleWidth(3);
		btnHolderParams.bottomMargin = ScreenMetrics.scaleHeight(100);
		buttonHolder.setLayoutParams(btnHolderParams);
		
		//Set Rate1 Frame
		LinearLayout.LayoutParams rateFrame1Params= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rateFrame1.setLayoutParams(rateFrame1Params);
				
		//Set Rate2 Frame
		LinearLayout.LayoutParams rateFrame2Params= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// This 98-unit left margin is the gap between the two button frames in the horizontal
		// holder.
		rateFrame2Params.leftMargin = ScreenMetrics.scaleWidth(98);
		rateFrame2.setLayoutParams(rateFrame2Params);
		
		//constant Button params
		scaleSize(200, 70);
		// One params object, built after scaleSize(200, 70), is shared by both buttons and both
		// labels. Each label therefore covers its image exactly, and a later change to this object
		// resizes all four views.
		LayoutParams btnParams = new LayoutParams(scaledWidth, scaledHeight);
		rateButton.setLayoutParams(btnParams);
		
		rateButtonText.setLayoutParams(btnParams);
		
		laterButton.setLayoutParams(btnParams);
		
		laterButtonText.setLayoutParams(btnParams);
		
	}
	
	public void styleText()
	{
		titleText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(titleText, 25);
		FontManager.scaleView(titleText, 3, getResources().getColor(R.color.brown));
		
		rateText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(rateText, 17);
		
		rateButtonText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(rateButtonText, 17);
		FontManager.scaleView(rateButtonText, 2, getResources().getColor(R.color.brown));
		
		laterButtonText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(laterButtonText, 17);
		FontManager.scaleView(laterButtonText, 2, getResources().getColor(R.color.brown));
		
	}
	public void setupButtons()
	{
		rateButton.setOnTouchListener(touchListener);
		laterButton.setOnTouchListener(touchListener);
		
	}
	
	private OnTouchListener touchListener = new OnTouchListener() 
	{
		@Override
		public boolean onTouch(View view, MotionEvent event) 
		{
			//Check double touch
			if(SystemClock.elapsedRealtime() - lastTouchTime >= 500)
			{
				// Only reached 500 ms or more after the last handled release. Earlier events
				// return false without being consumed and leave lastTouchTime unchanged.
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					touchEffect.onTouchDown(view);
				} else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					touchEffect.onTouchUp(view);
					SoundManager.playClick();
					if(view == rateButton)
					{
						// Opens the app's store listing with a generic ACTION_VIEW intent, so the
						// handling app is picked by the system.
						Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.welritia.magicball");
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent);
						
						// Stores -100 only when the rate button is used, never on later; the popup
						// then closes.
						gameData.setOpenCounter(-100);
						
						finish();
					}
					else if(view == laterButton)
					{
						finish();
					}
					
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
	
	/**
	 * The back key does nothing, so only the two buttons close the popup.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_us_screen);
		
		overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try
		{
			// The calls run in dependency order: scaling needs baseWidth, and layout and styling
			// need the bound views. A failure is only logged and leaves the popup partly set up.
			initUtils();
			bindViews();
			layoutViews();
			styleText();
			setupButtons();
		}
		catch(Exception exp)
		{
			Logger.logInfo(logTag ,"OnCreate EXP :: "+exp);
		}
	}
	
	
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Exit counterpart of the from_righttoleft entry animation set in onCreate.
		overridePendingTransition(R.anim.none, R.anim.to_righttoleft);
	}
	
	
}
