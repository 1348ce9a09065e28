/*
 * Shows a help popup that explains the game and its powers, sized to fit any screen. Every size is
 * set at run time from the screen's smaller side, treating that side as 720 units. scale() writes
 * its result into the shared fields scaledWidth and scaledHeight, so each layout step reads them
 * right after its own scale() call. populateRows fills a scroll view with one row per power,
 * pairing an icon loaded from an asset with its description. The rows alternate between icon-first
 * and text-first. onCreate runs the setup steps in a fixed order, and a debounced touch listener
 * on the close button finishes the activity.
 */
package com.welritia.magicball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welritia.magicball_utility.Bootstrap;
import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.TouchEffect;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * @Encapsulation EncapsulationHelpActivity
 * @Description:This class is used to show some basic info about all the cool stuff of this game.
 * */

public class HelpActivity extends Activity {

	/**
	 * Base for every scale() result, set in initServices. Until then it is 0, and every scaled
	 * size comes out as 0.
	 */
	int screenWidth;// will hold screen smaller side.
	/**
	 * scaledWidth and scaledHeight are scratch output of scale(). Each call overwrites both, so
	 * any LayoutParams must be built before the next scale() call.
	 */
	int scaledWidth;// Will hold the calculated width of scaled bitmap.
	int scaledHeight;// Will hold the calculated height of scaled bitmap.
	TouchEffect feedback;// For touch feedback
	/**
	 * Set on each ACTION_UP of the close button. Any touch within 1000 ms of that time is rejected
	 * by the listener.
	 */
	long lastTapTime = 0;// This will prevent user to spam tap.
	String logTag = "CoinStore Activity";

	FrameLayout root;

	MagicTextView titleView;

	ImageView closeButton;

	ScrollView scrollView;

	LinearLayout rowContainer;

	TextView descriptionView;

	GamePrefs progressStore;

	Bootstrap viewHelper;

	String helpText = "The Brick Breaker Puzzle Game have 7 different maps. All maps have different types of environment, powers, bricks, pillars and miscellaneous animation. You will have a Magic ball to break those bricks and pillars. You would need to make sure that the ball never fall down otherwise you will lose a life. Some of bricks and pillars have good strength so you might need to hit those bricks twice to break them. There are many specials powers hidden behind the bricks or pillars which can be used to speed up the destruction of wall. But beware! there could be some negative powers as well which could decrease your efficiency or take away your life. When you get a special power, it would take position at the left or right and you will tap onto the power to use it when required. No powers are carry forwarded to next level.";// This is the help text shown to user.

	/**
	 * Parallel to iconNames by index. populateRows loops over this array's length and reads
	 * iconNames with the same index, so iconNames needs at least as many entries. Both hold 15
	 * now.
	 */
	String powerDescriptions[] = {
			"SLIDER SMALL - This decreases the width of the slider which can make difficult to save the ball for you. This power remains ON for 10 seconds.",
			"ROCKET - There are two Rockets which can destruct two or more vertical columns if fired correctly.",
			"GUNS - Two guns can be used to destruct the bricks and pillars. The guns produces maximum of 10 bullets from each.",
			"FIREBALL - The magic ball turns into fire ball which destructs everything and it does not reflect except from game walls. The power remains ON for 10 seconds.",
			"SPEED UP - The magic ball's speed increases which will help you to destruct the bricks and pillars rapidly. The power goes down after 10 seconds.",
			"INCREASE BALL - It will increase the number of ball and help you to destruct bricks more quickly.",
			"SLIDER BIG - This increases the width of the slider so that you can save the ball more efficiently. This power remains ON for 10 seconds.",
			"CHAIN - This will reflect and save the ball from bottom edge even if you don't have the slider in position. But to make sure, this power is gone as soon as it is used by the magic ball.",
			"MAGNET - The magic ball will stick to the slider when it touches it. Then after you can move the slider and release the ball where ever you like. The power remains ON for 10 seconds.",
			"GOLD COIN - This will increase user coin count, if you can grab this power.",
			"METEOR - This power comes randomly from top, same like meteor falling from the sky, and destruct one or more vertical columns.",
			"COLOR BOMB - When you collect this power it will immediately destruct all bricks of any one randomly selected color.",
			"LEVEL COMPLETE - You have to enter the ball into the hole before it disappear, if you successfully enter ball into the hole then level will automatically completed.",
			"LOSE LIFE - Beware! It would reduce your life.So don't touch it.",
			"ADD LIFE - When you collect this power it will increase one life in your life store." };

	/**
	 * Root Layout id is frmhelppopupmain, Title textview id is tvhelpTitle,
	 * Label id is tvhelpdes, Close button id is btnhelpclose, ScrollView of
	 * extra items id is helpScroll.
	 */
	// This will hold name of the image files.
	public static String[] iconNames = { 
			"slider_decrease",
			"missile_big",
			"gun_small",
			"ball_fire",
			"speed_up",
			"ball_3",
			"slider_increase",
			"chain_power",
			"magnet",
			"coin_gold",
			"meteor",
			"bomb_colt",
			"level_up",
			"life_decrease",
			"life_increase",
	};

	/**
	 * @return void
	 * @Description to initialize Util classes methods.
	 * */

	public void initServices() {

		ScreenMetrics.init(this);

		screenWidth = ScreenMetrics.getSmallerSide();

		FontManager.init(this);

		feedback = TouchEffect.getInstance();

		progressStore = GamePrefs.getInstance(this);

		viewHelper = new Bootstrap(this);

		SoundManager.getInstance(this);

	}

	/**
	 * @return void
	 * @Description to find our various views.
	 * */

	public void findViews() {
		// These ids must exist in help_screen, which onCreate sets first. A null or wrongly typed
		// view throws inside onCreate's try block, and the steps after it are skipped.
		root = (FrameLayout) findViewById(R.id.frmhelppopupmain);
		titleView = (MagicTextView) findViewById(R.id.tvhelpTitle);
		closeButton = (ImageView) findViewById(R.id.btnhelpclose);
		scrollView = (ScrollView) findViewById(R.id.helpScroll);
		rowContainer = (LinearLayout) findViewById(R.id.llhelp);
		descriptionView = (TextView) findViewById(R.id.tvhelpdes);
	}
	
	/**
	 * @return void
	 * @Description to assign sizes, positions etc to our various views.
	 * */

	public void layoutViews() {

		// //// Root container
		scale(700, 800);
		// The popup is 700 by 800 units. On a 1080 px smaller side, scale(700, 800) gives 1050 by
		// 1200 px, centred in the window.
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
				scaledWidth, scaledHeight, Gravity.CENTER);
		root.setLayoutParams(rootParams);

		// //// Title
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		titleParams.topMargin = ScreenMetrics.scaleHeight(4);
		titleView.setLayoutParams(titleParams);

		// /// Close Button
		scale(70, 70);
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
				scaledWidth, scaledHeight, Gravity.TOP | Gravity.RIGHT);
		// On a 1080 px side, scale(70, 70) gives 105 px. The top margin is 105 + 21 = 126 and the
		// right margin is 52 + 21 = 73, which pulls the button in from the corner.
		closeParams.topMargin = scaledHeight + scaledHeight / 5;
		closeParams.rightMargin = scaledWidth / 2 + scaledWidth / 5;
		closeButton.setLayoutParams(closeParams);

		// /// Body Text
		scale(580, 565);
		// The scroll area is 580 by 565 units. Its size is read here, before scale(3, 85) below
		// replaces the shared fields with margin values.
		FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(
				scaledWidth, scaledHeight, Gravity.BOTTOM | Gravity.CENTER);
		// On a 1080 px side, the width is 3240 / 720 = 4 after truncation. The height is 4 * 85 /
		// 3 = 113, which sets the left margin to 4 and the bottom margin to 113.
		scale(3, 85);
		scrollParams.leftMargin = scaledWidth;
		scrollParams.bottomMargin = scaledHeight;
		scrollView.setLayoutParams(scrollParams);

		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		descParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		descriptionView.setLayoutParams(descParams);
		descriptionView.setText(helpText);

		// /// row container

		populateRows();

	}

	/**
	 * @return FrameLayout
	 * @Description to build a row with the image first and the text after it.
	 * */

	public FrameLayout buildImageFirstRow(String imageName, String text) {
		FrameLayout container = new FrameLayout(this);
		// 30 units become the row's top margin, which spaces the rows apart. That is 45 px on a
		// 1080 px side.
		scale(30, 30);
		LinearLayout linearLayout = new LinearLayout(this);
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		lParam.topMargin = scaledHeight;
		linearLayout.setLayoutParams(lParam);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView iconView = new ImageView(this);
		// If the asset cannot be opened, the icon stays empty and the row is still built.
		loadImage(iconView, imageName);
		linearLayout.addView(iconView);
		TextView descView = new TextView(this);
		// String concatenation turns a null text into the word "null" instead of throwing.
		descView.setText("" + text);
		descView.setTextColor(Color.parseColor("#8B3815"));
		descView.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(descView, 12);
		linearLayout.addView(descView);

		// Sizes set after addView still apply, because the params are read at the next layout
		// pass.
		scale(80, 80);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				scaledWidth, scaledHeight);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		iconView.setLayoutParams(iconParams);
		
		// The 80-unit icon, 10-unit margin and 490-unit text add up to 580 units, the scroll
		// view's width.
		scale(490, 100);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				scaledWidth, LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = ScreenMetrics.scaleWidth(10);
		descView.setLayoutParams(textParams);
		
		container.addView(linearLayout);
		return container;
	}

	/**
	 * @return void
	 * @Description to populate rows of help screen.
	 * */

	public void populateRows() {
		FrameLayout container;// Will hold the row.

		for (int i = 0; i < powerDescriptions.length; i++) {

			// Even indices put the icon first and odd ones put the text first. So entry 0 starts
			// with its icon and entry 1 ends with it.
			if (i % 2 == 0) {
				container = buildImageFirstRow(iconNames[i],
						powerDescriptions[i]);
			} else {
				container = buildTextFirstRow(iconNames[i],
						powerDescriptions[i]);
			}

			// This replaces the row's params so that it fills rowContainer's width. The inner
			// LinearLayout keeps its own top margin.
			container.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			rowContainer.addView(container);
		}

	}

	/**
	 * @return FrameLayout
	 * @Description to build a row with the text first and the image after it.
	 * */

	public FrameLayout buildTextFirstRow(String imageName, String text) {
		// Mirrors buildImageFirstRow, but the text view is added before the icon so the icon ends
		// up on the right.
		FrameLayout container = new FrameLayout(this);
		scale(30, 30);
		LinearLayout linearLayout = new LinearLayout(this);
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		lParam.topMargin = scaledHeight;
		linearLayout.setLayoutParams(lParam);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		TextView descView = new TextView(this);
		descView.setText("" + text);
		descView.setTextColor(Color.parseColor("#8B3815"));
		descView.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(descView, 12);
		linearLayout.addView(descView);

		ImageView iconView = new ImageView(this);
		loadImage(iconView, imageName);
		linearLayout.addView(iconView);
		
		scale(80, 80);
		// iconParams keeps the 80x80 size taken here, even though the next scale() call
		// overwrites the shared fields.
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				scaledWidth, scaledHeight);
		
		scale(20, 20);
		// The 20-unit gap sits between text and icon. Here 470 + 20 + 80 = 570 units, just inside
		// the 580-unit scroll view.
		iconParams.leftMargin = scaledWidth;
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		iconView.setLayoutParams(iconParams);
		
		// The text width is set last, once the shared fields hold the 470-unit result.
		scale(470, 100);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				scaledWidth, LayoutParams.WRAP_CONTENT);
		descView.setLayoutParams(textParams);
		
		container.addView(linearLayout);
		return container;
	}

	/**
	 * @return void
	 * @Description to apply styles.
	 * */

	public void styleViews() {
		titleView.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(titleView, 25);

		FontManager.scaleView(titleView, 3,
				getResources().getColor(R.color.brown));
		descriptionView.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(descriptionView, 12);
	}

	/**
	 * @return void
	 * @Description to attach the touch listener to the close button.
	 * */

	public void bindListeners() {
		// Only the close button gets the listener, and the listener's ACTION_UP branch finishes
		// the activity only for that view.
		closeButton.setOnTouchListener(touchListener);
	}
	/**
	 * @return void
	 * @Description to setContentView and assign common parameters.
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews, or every lookup returns null.
		setContentView(R.layout.help_screen);
		// This is the entry animation. onPause sets the matching exit animation.
		overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The order matters. initServices sets screenWidth and the fonts, findViews supplies the
		// views, and layout, styling and listeners then use both. The first exception is logged,
		// and the remaining steps do not run.
		try {
			initServices();
			findViews();
			layoutViews();
			styleViews();
			bindListeners();
		} catch (Exception e) {
			Logger.logInfo(logTag, "OnCreate EXP :: " + e);
		}
	}
	/**
	 * @return void
	 * @Description to generate scaledWidth and scaledHeight.
	 * */
	public void scale(int w, int h) {

		// Maps w units on a 720-unit side to pixels, truncating the result. A w of 0 divides by
		// zero in the next line.
		scaledWidth = (screenWidth * w) / 720;
		// The height is derived from the truncated width so that the h:w ratio holds. For example,
		// on a 720 px side scale(70, 70) gives 70 by 70.
		scaledHeight = (scaledWidth * h) / w;
	}
	/**
	 * @return void
	 * @Description to set image to their respective ImageView.
	 * */
	public void loadImage(ImageView icon, String imageName) {
		try {
			// Icons are read as "<name>.png" from the APK's assets folder, not from resources.
			InputStream stream = getAssets().open(imageName + ".png");
			icon.setImageDrawable(Drawable.createFromStream(stream, null));
			stream.close();

		} catch (IOException e) {

		}
	}
	/**
	 * @Description To apply the exit transition when the screen is paused.
	 * */
	@Override
	protected void onPause() {
		super.onPause();
		// Overriding the transition on pause makes leaving the screen slide out instead of using
		// the default animation.
		overridePendingTransition(R.anim.none, R.anim.to_righttoleft);
		
	}
	//// Button Touch Listener.
			private OnTouchListener touchListener = new OnTouchListener() {
		
				// Gives press feedback on DOWN, and on UP restores it, plays a click and closes
				// the screen. CANCEL restores the feedback only. Every other action, such as MOVE,
				// is also consumed.
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View view, MotionEvent motionEvent) {
		
					boolean consumed = true;
					
					// Inside the 1000 ms window every event returns false, even a DOWN, so the
					// view gets no feedback and no second finish() runs. Because lastTapTime
					// starts at 0, the first tap passes.
					if (SystemClock.elapsedRealtime() - lastTapTime < 1000)
						return false;
					
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
		
						feedback.onTouchDown(view);
						consumed = true;
		
					} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						feedback.onTouchUp(view);
						SoundManager.playClick();
						// The listener could be shared with other views, and this check keeps
						// finish() to the close button.
						if(view == closeButton)
						{
							finish();
						}
						consumed = true;
		
						// The debounce time is stamped only on UP, so a held press is never
						// blocked.
						lastTapTime = SystemClock.elapsedRealtime();
		
					} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
		
						// A cancelled gesture, such as one taken over by the scroll view, must
						// still undo the press feedback. Otherwise the button stays in its pressed
						// look.
						feedback.onTouchUp(view);
						consumed = true;
		
					}
					return consumed;
				}
		
			};

	
}
