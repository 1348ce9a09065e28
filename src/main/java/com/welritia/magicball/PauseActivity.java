/*
 * Shows a centered pause popup over the play screen with three image buttons, and sends each tap
 * to the level map, back to the running game, or to a restart of the level. onCreate builds the
 * screen in a fixed order: utilities first so baseWidth is known, then view lookup, sizing, text
 * styling and touch wiring. The buttons act on the play screen through PlayScreenLauncher's static
 * appContext and gameController, so this popup relies on that screen having been created first.
 * One shared touch listener debounces taps and picks the action by comparing the touched view with
 * each button field.
 */
package com.welritia.magicball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.TouchEffect;

public class PauseActivity extends Activity
{
	//Data Members
	int baseWidth, scaledWidth, scaledHeight;
	/**
	 * Time of the last handled ACTION_UP, in SystemClock.elapsedRealtime milliseconds; the
	 * listener ignores every event until 1000 ms have passed since it.
	 */
	long lastTouchTime = 0;
	
	//Utils
	TouchEffect touchEffect;
	GamePrefs gameData;
	
	String logTag = "CoinStore Activity";
	
	/** Layouts **/
	FrameLayout pauseMain,popupHolder;
	
	/** Textviews **/
	MagicTextView titleText;
	
	/** Linear Layouts **/
	LinearLayout buttonHolder;
	
	/** ImageViews **/
	ImageView levelMapButton,quitButton,retryButton;
	
	
	public void initUtils()
	{
		//init Manager
		ScreenMetrics.init(this);
		// The screen's smaller side, used by scaleSize as the real counterpart of a 720-unit
		// design width.
		baseWidth = ScreenMetrics.getSmallerSide();
		
		//init Util
		FontManager.init(this);
		touchEffect = TouchEffect.getInstance();
		gameData = GamePrefs.getInstance(this);
		SoundManager.getInstance(this);
		
	}
	
	/**
	 * Maps a size given in 720-wide design units onto this screen and writes the results into
	 * scaledWidth and scaledHeight. Height follows the already-truncated width to keep the aspect
	 * ratio. Example with baseWidth 700 and 450x350: width 700*450/720 = 437, height 437*350/450 =
	 * 339.
	 */
	public void scaleSize(int actualWidth, int actualHeight)
	{
		scaledWidth = (baseWidth*actualWidth)/720;
		scaledHeight = (scaledWidth*actualHeight)/actualWidth;
	}
	public void bindViews()
	{
		//Layout
		pauseMain = (FrameLayout)findViewById(R.id.frmpausemain);
		popupHolder = (FrameLayout)findViewById(R.id.frmPAUSEpopupmain);
		
		//TextView
		titleText = (MagicTextView)findViewById(R.id.tvPAUSETitle);
		
		//Linear Layout
		buttonHolder = (LinearLayout)findViewById(R.id.pausebtnholder);
		
		//ImageView
		levelMapButton = (ImageView)findViewById(R.id.btnpause1);
		quitButton = (ImageView)findViewById(R.id.btnpause2);
		retryButton = (ImageView)findViewById(R.id.btnpause3);
		
	}
	
	public void layoutViews()
	{
		//Specify the layout Dimension
		scaleSize(450, 350);
		// Each scaleSize call overwrites the shared scaledWidth and scaledHeight fields, so every
		// params object is built right after its own call and before the next one.
		LayoutParams params = new LayoutParams(scaledWidth,scaledHeight,Gravity.CENTER);
		popupHolder.setLayoutParams(params);
		
		//LayoutTitle Text
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.TOP|Gravity.CENTER_HORIZONTAL );
		titleParams.leftMargin = ScreenMetrics.scaleWidth(5);
		// The negative top margin pulls the title up by the scaled amount, past the popup's top
		// edge.
		titleParams.topMargin = -1*ScreenMetrics.scaleHeight(5);
		titleText.setLayoutParams(titleParams);
		
		
		scaleSize(300 , 250);
		LayoutParams btnHolderParams = new LayoutParams(scaledWidth,scaledHeight,Gravity.TOP|Gravity.CENTER_HORIZONTAL );
		btnHolderParams.topMargin = ScreenMetrics.scaleHeight(70);
		buttonHolder.setLayoutParams(btnHolderParams);
		
		scaleSize(90, 90);
		LinearLayout.LayoutParams btnParams= new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
		levelMapButton.setLayoutParams(btnParams);
		
		// Retry and quit share this one params object, so a later change to it moves both buttons;
		// the level map button keeps its own params without the left margin.
		LinearLayout.LayoutParams btnParams2= new LinearLayout.LayoutParams(scaledWidth, scaledHeight);
		btnParams2.leftMargin = ScreenMetrics.scaleWidth(10);
		retryButton.setLayoutParams(btnParams2);
		quitButton.setLayoutParams(btnParams2);
		
	}
	
	public void styleText()
	{
		titleText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(titleText, 20);
		FontManager.scaleView(titleText, 2, getResources().getColor(R.color.brown));
		
	}
	public void setupButtons()
	{
		levelMapButton.setOnTouchListener(touchListener);
		retryButton.setOnTouchListener(touchListener);
		quitButton.setOnTouchListener(touchListener);
		
	}
	
	private OnTouchListener touchListener = new OnTouchListener() 
	{
		@Override
		public boolean onTouch(View view, MotionEvent event) 
		{
			//Check double touch
			if(SystemClock.elapsedRealtime() - lastTouchTime >= 1000)
			{
				// Reached only once 1000 ms have passed since the last handled release. Inside
				// that window the method returns false, so the event is not consumed and
				// lastTouchTime stays unchanged.
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					touchEffect.onTouchDown(view);
				} else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					touchEffect.onTouchUp(view);
					SoundManager.playClick();
					
					if(view == levelMapButton)
					{
						// Finishes both this popup and the play activity. The level map is then
						// opened from a posted Runnable, which runs after this touch callback has
						// returned.
						finish();
						((Activity)PlayScreenLauncher.appContext).finish();
						new Handler().post(new Runnable() 
						{
							@Override
							public void run() 
							{
								Intent levelMapIntent = new Intent(PauseActivity.this, LevelMapActivity.class);
								startActivity(levelMapIntent);
							}
						});
						
						
					}
					else if(view == quitButton)
					{
						// This branch sets alive back to true, undoing what the play screen's
						// pause button set, and closes the popup so the existing game continues.
						finish();
						PlayScreenLauncher.gameController.alive = true;
					}
					else if(view == retryButton)
					{
						((Activity)PlayScreenLauncher.appContext).finish();
						// Before a fresh PlayScreenLauncher starts, the popup is hidden and the
						// root shows the bkg drawable.
						pauseMain.setBackgroundResource(R.drawable.bkg);
						popupHolder.setVisibility(View.GONE);
						Intent retryIntent = new Intent(PauseActivity.this, PlayScreenLauncher.class);
						startActivity(retryIntent);
						finish();
					}
					
					// Stamped only on release, so a press and its own release are never debounced
					// against each other.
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
	 * The back key is swallowed, so this popup can only be left through its buttons.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pause_screen);
		
		overridePendingTransition(R.anim.zoom_in, R.anim.none);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try
		{
			// The order matters because layoutViews needs baseWidth from initUtils and views from
			// bindViews. Any exception is only logged, which leaves the screen partly set up.
			initUtils();
			bindViews();
			layoutViews();
			styleText();
			setupButtons();
			
			getIntent();
			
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
		// Pairs with the zoom_in entry animation set in onCreate.
		overridePendingTransition(R.anim.none, R.anim.zoom_out);
	}
	
	
}
