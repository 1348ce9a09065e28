/*
 * Shows an animated logo splash and then opens DashboardActivity. onCreate checks and sets the
 * shared DashboardActivity.isActive flag, and startAnimations sizes the logo views from the
 * screen. The animations are chained through their end listeners: the letter rotates, then it
 * moves while the line scales, then the text slides in. Separately, a 5 second timer starts the
 * logo animation. Its start schedules the dashboard 470 ms later, and its end hides the logo and
 * finishes the splash.
 */
package com.welritia.magicball;

import a.a.a.a.c;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritia.game.LevelLoader;
import com.welritia.magicball_utility.Logger;

public class SplashActivity extends Activity {

	ImageView letterImage;
	ImageView textImage;
	ImageView lineImage;
	FrameLayout logoLayout;
	Animation logoAnimation;

	boolean finished = false;

	private void initViews() {
		logoLayout = (FrameLayout) findViewById(R.id.welritia_layout);
		logoLayout.setVisibility(View.VISIBLE);
		letterImage = (ImageView) findViewById(R.id.welritia_a);
		lineImage = (ImageView) findViewById(R.id.welritia_patti);
		textImage = (ImageView) findViewById(R.id.welritia_txt);
		textImage.setVisibility(View.INVISIBLE);
	}

	private void startAnimations() {

		// Sizes follow the screen height on a 1280 base and horizontal margins the screen width on
		// a 720 base, both truncated by integer division. For a height of 1920 the box is 1920 *
		// 147 / 1280 = 220 high and 220 * 443 / 147 = 662 wide, the letter is 158 wide, and the
		// line is 322 high and 5 wide.
		int height = this.getResources().getDisplayMetrics().heightPixels;
		int width = this.getResources().getDisplayMetrics().widthPixels;

		FrameLayout.LayoutParams aLayoutParams = (FrameLayout.LayoutParams) ((FrameLayout) findViewById(R.id.a_layout))
				.getLayoutParams();
		int a_layout_h = height * 147 / 1280;
		int a_layout_w = a_layout_h * 443 / 147;
		aLayoutParams.width = a_layout_w;
		aLayoutParams.height = a_layout_h;
		aLayoutParams.leftMargin = height * 80 / 1280;

		FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) textImage
				.getLayoutParams();
		// The text image takes the same size as the a_layout box.
		textLayoutParams.width = a_layout_w;
		textLayoutParams.height = a_layout_h;

		FrameLayout.LayoutParams letterLayoutParams = (FrameLayout.LayoutParams) letterImage
				.getLayoutParams();
		int letterHeight = height * 147 / 1280;
		int letterWidth = letterHeight * 106 / 147;
		letterLayoutParams.width = letterWidth;
		letterLayoutParams.height = letterHeight;
		letterLayoutParams.leftMargin = width*4/720;

		FrameLayout.LayoutParams lineLayoutParams = (FrameLayout.LayoutParams) lineImage
				.getLayoutParams();
		int lineHeight = height*215/1280;
		int lineWidth = lineHeight*4/215; 
		lineLayoutParams.width = lineWidth;
		lineLayoutParams.height = lineHeight;
		lineLayoutParams.leftMargin = width*210/720;
		// The line, and the text hidden in initViews, stay invisible until the listeners below
		// start their animations.
		lineImage.setVisibility(View.INVISIBLE);

		Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rotation_a);
		Animation translateAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.translate_a);
		Animation scaleUpDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale_line);
		final Animation textAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.translate_welritia);
		logoAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.welritia_animation);
		logoAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						Logger.logInfo("TAG", "CALLLLLLLLLL ");
						Intent i = new Intent(SplashActivity.this,
								DashboardActivity.class);
						startActivity(i);
					}
				};
				
				// The dashboard starts 470 ms after the logo animation begins, not at its end; the
				// splash itself finishes only in onAnimationEnd.
				handler.postDelayed(runnable, 470);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				SplashActivity.this.finished = true;
				logoLayout.setVisibility(View.GONE);
				SplashActivity.this.finish();
			}
		});

		scaleUpDownAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Once the activity is finishing, the chain stops here instead of animating a
				// closing screen.
				if (!isFinishing()) {
					textImage.startAnimation(textAnimation);
					textImage.setVisibility(View.VISIBLE);
				}

			}
		});

		rotateAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (!isFinishing()) {
					letterImage.startAnimation(translateAnimation);
					lineImage.startAnimation(scaleUpDownAnimation);
					lineImage.setVisibility(View.VISIBLE);
				}

			}
		});

		// Counts from when the chain starts. After 5000 ms the logo animation begins whether or
		// not the text has finished, and onTick does nothing.
		new CountDownTimer(5000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (!isFinishing()) {
					try {
						// Any animation still attached to logoLayout is cleared before the logo
						// animation is started on it.
						if (logoLayout.getAnimation() != null) {
							logoLayout.clearAnimation();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					logoLayout.startAnimation(logoAnimation);
				}
			}
		}.start();

		// Starting the rotation begins the chain; each later step starts in the previous step's
		// onAnimationEnd.
		letterImage.startAnimation(rotateAnimation);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c.a(this, new com.crashlytics.android.a_2());
		// The splash only runs while DashboardActivity.isActive is false and sets it to
		// true before showing anything, so a second launch while it is set closes at once.
		// onDestroy clears it again when the splash closes before opening the dashboard.
		if (DashboardActivity.isActive) {
			finish();

		} else {
			DashboardActivity.isActive = true;
			setContentView(R.layout.splash_screen);
			overridePendingTransition(R.anim.zoom_in, R.anim.none);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			new LevelLoader(this);

			initViews();
			startAnimations();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed before the logo animation opened the dashboard: the next launch shows the splash.
		if (logoAnimation != null && !logoAnimation.hasStarted())
			DashboardActivity.isActive = false;
	}
}
