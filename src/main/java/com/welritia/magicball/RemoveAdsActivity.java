/*
 * Shows a popup that offers to remove ads through in-app billing, with buy, restore and close
 * buttons. onCreate sizes and styles the views, then creates the billing helper only if a
 * connection was found at start. Taps on buy or restore either start the purchase flow or an
 * inventory query, or open AlertActivity with a message when billing is not ready or the device is
 * offline. Both billing callbacks check the developer payload, and only a successful restore
 * clears the ads flag in GamePrefs. onDestroy disposes and nulls the helper, and every callback
 * tests it for null before acting.
 */
package com.welritia.magicball;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritia.billing.IabHelper;
import com.welritia.billing.IabResult;
import com.welritia.billing.Inventory;
import com.welritia.billing.Purchase;
import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.LevelScoreStore;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.MessageSender;
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.TouchEffect;

public class RemoveAdsActivity extends Activity {

	//Declare variables
	int screenWidth, scaledWidth, scaledHeight;
	
	GamePrefs preferences;
	ImageView firstButton, secondButton, closeButton;
	TouchEffect touchFeedback;
	MagicTextView titleText, firstButtonText, secondButtonText, closeButtonText;
	FrameLayout popupLayout;
	/**
	 * setupInProgress stops the offline retry path from starting a second setup; billingReady
	 * turns true only once setup succeeded with the helper still present.
	 */
	boolean setupInProgress,billingReady;
	/**
	 * Set on each completed tap; touches within 500 ms of it are ignored.
	 */
	long lastTouchTime = 0;
	IabHelper billingHelper;
	String logTag = "CoinStore Activity";

	// Base64-encoded public key used to verify purchase signatures
	String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkWDo8r5rKuKFuh86tgtQ1WAveVfdciJWKGbIxGnney/fpfMarhSLpFoIdumclah4INjKffLbQnNTW2KyvgNoXXZxO+AsPT5OeGA+Xy5Tti/eElHZsw1WxKZm4+9D0GDGR9sIlreWXWUwxUClcDWp2/sOclRXac1Lagg+0vBFsF4iR9FOPWFrct6mrpHwmfHi5j/N5kfPPecT8clFw6Yf9qv0rX78Xou8E6wO1AXyeQ9+b76azsMfDLhGrN3i12Fo6o9TmL7N9jZ6PLbIzyGzHkzC/maIykgO5M0azFe8ik9rRtTIfI65g51XVatAfVy3gSZAMZXaHVox05/57O0AhQIDAQAB";

	/**
	 * The SKU used to launch the purchase, to look up the inventory on restore and to match the
	 * finished purchase.
	 */
	String productId = "magicballremoveads";
	/**
	 * Passed to launchPurchaseFlow, so that handleActivityResult in onActivityResult can claim the
	 * matching result.
	 */
	final int purchaseRequestCode = 10001;

	/**
	 * Sent with every purchase request and compared exactly in verifyPayload; a purchase carrying
	 * any other payload is rejected.
	 */
	String developerPayload="PAYLOAD_STRING";
	/**
	 * Sampled once in initManagers and checked again only when an offline tap retries.
	 */
	boolean internetAvailble=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.removeads_screen);
		overridePendingTransition(R.anim.dialog_open, R.anim.none);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// initManagers must run first, because screenWidth, touchFeedback and internetAvailble
		// come from it. An exception skips every later step; for example, a failure in layoutViews
		// leaves the buttons without listeners and billing never set up.
		try{
		initManagers();
		bindViews();
		layoutViews();
		styleViews();
		setTouchListeners();
		startBillingIfOnline();
		}catch(Exception e)
		{
			Logger.logInfo(logTag, "OnCreate EXP :: "+e);
		}
	}

	public void startBillingIfOnline()
	{
		if(internetAvailble)
			setupBilling();
	}
	/**
	 * Scales a size drawn for a 720-wide reference screen to the base width and keeps its aspect
	 * ratio. With screenWidth 1080, scaleSize(250, 70) gives 1080*250/720 = 375 wide and
	 * 375*70/250 = 105 high; integer division truncates.
	 */
	public void scaleSize(int refWidth,int refHeight)
	{
		scaledWidth= screenWidth*(refWidth)/720;
		scaledHeight 	=	 scaledWidth*(refHeight)/refWidth;
	}
	
	public void initManagers()
	{
		ScreenMetrics.init(this);
		// The smaller side is the base width, so sizes do not change with orientation.
		screenWidth = ScreenMetrics.getSmallerSide();
		FontManager.init(this);
		touchFeedback = TouchEffect.getInstance();
		preferences = GamePrefs.getInstance(this);
		SoundManager.getInstance(this); 
		internetAvailble=LevelScoreStore.isOnline(this);
	}
	
	public void bindViews()
	{
		popupLayout = (FrameLayout)findViewById(R.id.frmRApopupmain);
		titleText = (MagicTextView)findViewById(R.id.tvRATitle);
		firstButton = (ImageView)findViewById(R.id.btnRA1);
		firstButtonText = (MagicTextView)findViewById(R.id.btnRAtxt1);
		secondButton = (ImageView)findViewById(R.id.btnRA2);
		secondButtonText = (MagicTextView)findViewById(R.id.btnRAtxt2);
		closeButton = (ImageView)findViewById(R.id.btnRA3);
		closeButtonText = (MagicTextView)findViewById(R.id.btnRAtxt3);
		
	}
	
	public void layoutViews()
	{
		// The popup is a square 450/720 of the base width.
		scaleSize(450, 450);
		FrameLayout.LayoutParams popupmainParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER);
		popupLayout.setLayoutParams(popupmainParams);
		
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		titleParams.leftMargin = ScreenMetrics.scaleWidth(7);
		titleText.setLayoutParams(titleParams);
		

		// The button size comes from 250x70, then scaleSize is reused to get a 120-unit top
		// margin; the params already hold the first values. Image and text share one params object
		// so the label sits on the button. On a 720 screen the 70-high buttons start at 120, 210
		// and 300, leaving 20 between them.
		scaleSize(250, 70);
		FrameLayout.LayoutParams firstButtonParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		scaleSize(120, 120);
		firstButtonParams.topMargin = scaledHeight;
		firstButton.setLayoutParams(firstButtonParams);
		firstButtonText.setLayoutParams(firstButtonParams);
		

		scaleSize(250, 70);
		FrameLayout.LayoutParams secondButtonParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		scaleSize(210, 210);
		secondButtonParams.topMargin = scaledHeight;
		secondButton.setLayoutParams(secondButtonParams);
		secondButtonText.setLayoutParams(secondButtonParams);
		
		

		scaleSize(250, 70);
		FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		scaleSize(300, 300);
		closeButtonParams.topMargin = scaledHeight;
		closeButton.setLayoutParams(closeButtonParams);
		closeButtonText.setLayoutParams(closeButtonParams);
		
	}
	
	public void styleViews()
	{
		titleText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(titleText, 20);
		FontManager.scaleView(titleText, 2, getResources().getColor(R.color.brown));

		firstButtonText.setTypeface(FontManager.tahomaBoldTypeface);
		FontManager.scaleTextSize(firstButtonText,  15);
		FontManager.scaleView(firstButtonText, 1, getResources().getColor(R.color.brown));

		secondButtonText.setTypeface(FontManager.tahomaBoldTypeface);
		FontManager.scaleTextSize(secondButtonText,  15);
		FontManager.scaleView(secondButtonText, 1, getResources().getColor(R.color.brown));
		
		closeButtonText.setTypeface(FontManager.tahomaBoldTypeface);
		FontManager.scaleTextSize(closeButtonText,  15);
		FontManager.scaleView(closeButtonText, 1, getResources().getColor(R.color.brown));
		
	}
	
	public void setTouchListeners()
	{
		firstButton.setOnTouchListener(touchListener);
		secondButton.setOnTouchListener(touchListener);
		closeButton.setOnTouchListener(touchListener);	
	}
	
	/**
	 * One listener serves all three buttons and tells them apart by view identity.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			
			boolean eventConsumed = false;
				// Inside the 500 ms window every action is ignored and reported as not consumed.
				if(SystemClock.elapsedRealtime() - lastTouchTime >= 500)
				{
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchFeedback.onTouchDown(v);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					touchFeedback.onTouchUp(v);
					SoundManager.playClick();

					// Close works whether or not a connection or billing exists.
					if(v==closeButton)
						finish();
					else
					{
						if(internetAvailble)
						{
							if(v==secondButton)
							{
								// Restore runs only after setup finished; otherwise the user is
								// asked to wait and must tap again.
								if(billingReady==true)
								{
									restorePurchases();
									
								}
								else if(!billingReady)
								{
									Intent alertIntent = new Intent(RemoveAdsActivity.this, AlertActivity.class);
									alertIntent.putExtra("data", MessageSender.createAlertMessage("Please wait!\nSetting up in app purchase.", 1).toString());								
								    RemoveAdsActivity.this.startActivity(alertIntent);
								}
							}
							else if(v==firstButton)
							{
								if(billingReady==true)
								{
									// Even when billing is ready, a null helper shows a reopen
									// message instead of starting the purchase.
									if(billingHelper!=null)
										billingHelper.launchPurchaseFlow(RemoveAdsActivity.this, productId, purchaseRequestCode, purchaseListener, developerPayload);
									else
									{
										 Intent alertIntent = new Intent(RemoveAdsActivity.this, AlertActivity.class);
										 alertIntent.putExtra("data", MessageSender.createAlertMessage("Something goes wrong!. Please reopen the screen.", 1).toString());								
										 RemoveAdsActivity.this.startActivity(alertIntent); 
									}
								}
								else if(!billingReady)
								{
									Intent alertIntent = new Intent(RemoveAdsActivity.this, AlertActivity.class);
									alertIntent.putExtra("data", MessageSender.createAlertMessage("Please wait!\nSetting up in app purchase.", 1).toString());								
								    RemoveAdsActivity.this.startActivity(alertIntent);
								}
							}
						}
						else
						{
							Intent alertIntent = new Intent(RemoveAdsActivity.this, AlertActivity.class);
							alertIntent.putExtra("data", MessageSender.createAlertMessage("Check your internet connection and try again", 1).toString());								
						    RemoveAdsActivity.this.startActivity(alertIntent);
						    
       						// After the offline alert, connectivity is checked again and setup
       						// starts if the device is now online and no setup is running; the user
       						// must tap again once it completes.
       						internetAvailble=LevelScoreStore.isOnline(RemoveAdsActivity.this);
       						if(internetAvailble && !setupInProgress)
       						{
       							setupBilling();
       						}
   						}
					}
					
					// Only a completed tap starts the debounce window, so a DOWN alone does not
					// block the next touch.
					lastTouchTime = SystemClock.elapsedRealtime();
					
				}
				
				else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
						touchFeedback.onTouchUp(v);
				}
				eventConsumed = true;
			}
			return eventConsumed;
			
		}
	};

//	This listener is called when the inventory query for a restore finishes.
	IabHelper.QueryInventoryListener queryListener = new IabHelper.QueryInventoryListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			boolean showPurchased=false;
			// A failed query ends here without any message to the user.
			if( (billingHelper == null) || result.isFailure())
			{
				return;
			}
			Purchase purchase=inventory.getPurchase(productId);
			// An owned item counts as purchased only when its payload matches developerPayload.
			if(purchase!=null && verifyPayload(purchase))
				showPurchased=true;
			else
				showPurchased=false;
			// The ads flag is cleared only here, when a verified purchase is found and ads are
			// still on.
			if(preferences.isAds() && showPurchased)
				preferences.setAds(false);
			showRestoreResult(showPurchased);
	}
	};

	
	//This is the call back when the billing procces is finished .
	IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(IabResult result, Purchase purchase) {
			
			if(billingHelper==null)
				return;
			// Failures end the flow after an alert and never reach the payload check.
			if (result.isFailure())
			{			
				// 7: item already owned
				if (result.getResponse() == 7)
				{
					Intent alertIntent = new Intent(RemoveAdsActivity.this, AlertActivity.class);
					alertIntent.putExtra("data", MessageSender.createAlertMessage("You already purchased item.Try to restore in app.", 1).toString());								
				    RemoveAdsActivity.this.startActivity(alertIntent);
				}
				else 
				{
					showMessage("Error purchasing: " + result);
				}
				return;
			}
			if (!verifyPayload(purchase))
			{
				showMessage("Error purchasing. Authenticity verification failed.");
				return;
			}

			// A verified purchase of another SKU shows nothing. Success only shows a message; ads
			// stay on until the user restores, which clears the flag.
			if (purchase.getSku().equals(productId))
			{				
				showPurchaseResult(true);
			}
		}
	};
	
	private void showPurchaseResult(boolean status)
	{
		String message=null;
		if(status)
		{
			message="Purchase success.\nTry to restore in app!.";
		}
		else
		{
			message="Purchase fail.\nPlease try again!";
		}
		Logger.logInfo(logTag, "ALERT MSG = "+ message);
		Intent alertIntent = new Intent(RemoveAdsActivity.this, AlertActivity.class);
		alertIntent.putExtra("data", MessageSender.createAlertMessage(message, 1).toString());								
		RemoveAdsActivity.this.startActivity(alertIntent);
	}
	
	
	/**
	 * Creates a new helper on each call and marks billing not ready until the asynchronous setup
	 * callback reports success.
	 */
	public void setupBilling()
	{
		setupInProgress=true;
		
		// Create the helper, passing it our context and the public key to verify signatures with
		Logger.logInfo(logTag, "Creating IAB helper.");
		
		billingHelper = new IabHelper(this, publicKey);
		billingHelper.enableDebugLogging(true);
		billingReady=false;
		billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
			// Called when IAB setup is complete.
			@Override
			public void onSetupFinished(IabResult result) {
				// There was a problem.
				if (!result.isSuccess()) {
					// A failed setup clears setupInProgress so the offline retry path can try
					// again, and leaves billingReady false.
					showMessage("Problem setting up in-app billing: " + result);
					setupInProgress=false;
					return;
				}
				// Have we been disposed of in the meantime? If so, quit.
				if (billingHelper == null) 
				{
					Intent alertIntent = new Intent(RemoveAdsActivity.this, AlertActivity.class);
					alertIntent.putExtra("data", MessageSender.createAlertMessage("We are unable to set up in app purchase.", 1).toString());								
				    RemoveAdsActivity.this.startActivity(alertIntent);
				    billingReady=false;
				    setupInProgress=false;
				    return;
				}
				setupInProgress=false;
				billingReady=true;
			}
		});
	}
	
	/**
	 * Shows the message in a dialog inside this activity, unlike the other messages, which go
	 * through AlertActivity.
	 */
	void showMessage(String message)
	{
		showAlertDialog(""+message);
	}
	
	public void restorePurchases() 
	{
		 try
		 {
			 // If ads are already off, the user is told restore was done and no query is made.
			 if(preferences.isAds())
			 {
				 if(billingHelper !=null)
				 {
					 // The result arrives later in queryListener.
					 billingHelper.queryInventoryAsync(queryListener);
				 }
				 else
				 {
					 Logger.logInfo(logTag, "AT RESTORE mHelper is null");
				 }
			 }
			 else
			 {
				 Intent alertIntent = new Intent(RemoveAdsActivity.this, AlertActivity.class);
				 alertIntent.putExtra("data", MessageSender.createAlertMessage("You already done restore in app!", 1).toString());								
				 RemoveAdsActivity.this.startActivity(alertIntent);
			}
		}catch(Exception e)
		{
			Logger.logInfo(logTag, "Restore Error"+e);
		}
	}
	
	public void showRestoreResult(boolean result)
	{
		String message=null;
		if(result)
		{
			message="Restore in app done.\n Now enjoy game without Ads.";
		}
		else
		{
			 message="No item to restore.\n Purchase first!.";
		}
		Intent alertIntent = new Intent(RemoveAdsActivity.this, AlertActivity.class);
		alertIntent.putExtra("data", MessageSender.createAlertMessage(message, 1).toString());								
	    RemoveAdsActivity.this.startActivity(alertIntent);
	}
	/** Verifies the developer payload of a purchase. */
	boolean verifyPayload(Purchase p)
	{
		String payload = p.getDeveloperPayload();
		Logger.logInfo(logTag, "PAYLOAD String is "+payload);
		// The payload must match the one sent with the purchase request.
		if(payload != null && payload.equals(developerPayload))
		{
			Logger.logInfo(logTag, "TRUE RETURNED");
			return true;
		}
		Logger.logInfo(logTag, "FALSE RETURNED");
		return false;
		
	}
	
	void showAlertDialog(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(msg);
	    builder.setNeutralButton("OK",
	            new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int id)
	        {
	            dialog.dismiss();
	        }
	    });
	    // The dialog is skipped while the activity is finishing, so none is shown on a screen that
	    // is closing.
	    if(isFinishing()==true)
	    {
	    }
	    else
	    	builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the first chance at every result; only results it does not handle go to
		// the superclass.
		if(!billingHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// We're being destroyed. Dispose of the billingHelper here.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try
		{
			if (billingHelper != null)
				billingHelper.dispose();
			// Nulling the helper makes any callback still pending return early, since each one
			// tests for null.
			billingHelper = null;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Plays the closing animation to match the opening one set in onCreate.
		overridePendingTransition(R.anim.none, R.anim.dialog_close);
	}
}
