/*
 * Builds one page of a level map: a popup with a title, a close button and a 5 by 5 grid of tiles
 * showing 25 consecutive level numbers. onCreate takes the host activity and starts the shared
 * services. onCreateView then finds the views, sizes them in proportion to screenWidth, fills the
 * grid from the map's first level and gives one touch listener to the close button and the
 * unlocked tiles. Releasing a tile stores its level, finishes the host and starts
 * SelectBoosterActivity. Releasing the close button only finishes the host.
 */
package com.welritia.magicball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.LevelNode;
import com.welritia.magicball_utility.LevelScoreStore;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.TouchEffect;

import java.util.ArrayList;

public class LevelMapFragment extends Fragment {

	Context context;
	int screenWidth;
	static ArrayList<Integer> unlockedLevels;

	TouchEffect touchFeedback;
	GamePrefs levelStore;

	FrameLayout popupMain;
	MagicTextView titleView;
	ImageView closeButton;
	FrameLayout contentHolder;

	View rootView;
	/**
	 * Filled by populateTiles in row-major order; the touch listener searches it by view identity
	 * to find the level of a touched tile.
	 */
	ArrayList<LevelNode> tiles;

	int scaledWidth;
	int scaledHeight;

	/**
	 * Time of the last handled release, in SystemClock.elapsedRealtime milliseconds; for 1000 ms
	 * after it the listener ignores every event.
	 */
	long lastTouchTime = 0;
	String tag = "LevelMapFragment Activity";

	/**
	 * unlockedLevels is static, so every instance uses the list from the latest call. mapNumber
	 * must be a decimal number, as onCreateView parses it with Integer.parseInt.
	 */
	public static final LevelMapFragment newInstance(String mapNumber,
			Context ctx, ArrayList<Integer> list) {

		unlockedLevels = list;

		LevelMapFragment f = new LevelMapFragment();
		Bundle bundle = new Bundle(1);
		bundle.putString("EXTRA_MESSAGE", mapNumber);
		f.setArguments(bundle);

		return f;

	}

	/**
	 * It also starts an empty tiles list, so it must run before populateTiles, which only appends
	 * to it.
	 */
	public void findViews() { // Find the views defined in xml
		tiles = new ArrayList<LevelNode>();
		popupMain = (FrameLayout) rootView.findViewById(R.id.frmMAPpopupmain);
		titleView = (MagicTextView) rootView.findViewById(R.id.tvMAPTitle);
		closeButton = (ImageView) rootView.findViewById(R.id.btnMAPClose);
		contentHolder = (FrameLayout) rootView
				.findViewById(R.id.frmMAPpopupContentHolder);
	}

	/**
	 * Needs the tiles that populateTiles made; locked tiles get no listener, so touching them does
	 * nothing.
	 */
	public void setListeners() {

		closeButton.setOnTouchListener(touchListener);

		for (int i = 0; i < tiles.size(); i++) {

			if (tiles.get(i).isUnlocked()) {
				tiles.get(i).container.setOnTouchListener(touchListener);
			}
		}

	}

	public void setupTitle() {
		titleView.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(titleView, 22);
		FontManager.scaleView(titleView, 2,
				getResources().getColor(R.color.brown));
	}

	public void initServices() {

		ScreenMetrics.init(context);
		screenWidth = ScreenMetrics.getSmallerSide();

		FontManager.init(context);

		touchFeedback = TouchEffect.getInstance();

		levelStore = GamePrefs.getInstance(context);

		SoundManager.getInstance(context);

		LevelScoreStore.loadScores(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final int mapNumber = Integer
				.parseInt(getArguments().getString("EXTRA_MESSAGE"));

		rootView = inflater.inflate(R.layout.map_inflator, container, false);

		// findViews must come first, because layoutViews and setupTitle set sizes and text on the
		// views it looks up.
		findViews();
		layoutViews(mapNumber);
		setupTitle();

		// Map n starts at level 1 + 25 * (n - 1). For map 3 the loop adds 25 at i = 1 and at i = 2
		// and breaks at i = 3, giving 51, so the grid shows levels 51 to 75. For map 0 or 11 the
		// loop runs to i = 11 with startID 251, and the step below brings it back to 226.
		int startID = 1;
		int i;
		for (i = 1; i <= 10; i++) {
			if (i == mapNumber)
				break;
			startID += 25;
		}
		// an unknown map number falls back to the last map
		if (i > 10)
			startID -= 25;
		populateTiles(startID);
		setListeners();

		return rootView;
	}

	// Scale a size given for a 720 wide layout to the screen,
	// keeping its aspect ratio
	public void computeScaledSize(int w, int h) {
		// With screenWidth 1080, computeScaledSize(650, 850) gives 975 by 1275.
		scaledWidth = screenWidth * w / 720;
		// The height follows the truncated scaled width, not screenWidth; w must not be 0, or this
		// divides by zero.
		scaledHeight = (scaledWidth * h) / w;

	}

	public void layoutViews(int mapNumber) {

		// Every computeScaledSize() call overwrites scaledWidth and scaledHeight, so each layout
		// params object is built right after its own call.
		computeScaledSize(650, 850);

		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
				scaledWidth, scaledHeight, Gravity.CENTER);
		popupMain.setLayoutParams(mainParams);

		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		titleView.setLayoutParams(titleParams);
		titleView.setText("Map : 0" + mapNumber);

		computeScaledSize(70, 70);
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
				scaledWidth, scaledHeight, Gravity.RIGHT | Gravity.TOP);
		closeParams.topMargin = ScreenMetrics.scaleHeight(65);
		closeParams.rightMargin = ScreenMetrics.scaleHeight(32);
		closeButton.setLayoutParams(closeParams);

		computeScaledSize(580, 600);
		FrameLayout.LayoutParams contentHolderParams = new FrameLayout.LayoutParams(
				scaledWidth, scaledHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		contentHolderParams.topMargin = ScreenMetrics.scaleHeight(185);
		contentHolderParams.leftMargin = ScreenMetrics.scaleWidth(2);
		contentHolder.setLayoutParams(contentHolderParams);
	}

	// Populate the contentHolder from top-left to bottom-right
	// with map tiles
	public void populateTiles(int startID) {
		// With screenWidth 1080 a tile is 1080 * 119 / 720 = 178 pixels square, so the tile in row
		// 2, column 3 (counting from 0) sits at x 534, y 356 and shows level startID + 13.
		int yPos = 0;
		int xPos;
		computeScaledSize(119, 119);

		int level = startID;
		for (int row = 0; row < 5; row++) {
			xPos = 0;
			for (int col = 0; col < 5; col++) {
				LevelNode lvlNode = new LevelNode(context, contentHolder,
						level, xPos, yPos);

				// A level is unlocked only when its number is in unlockedLevels.
				if (unlockedLevels.contains(level)) {
					lvlNode.unlock();
				}

				// Load stars if map unlocked and some star are there to show
				if (LevelScoreStore.entries.containsKey(lvlNode.getLevel())
						&& lvlNode.isUnlocked()) {
					lvlNode.setStars(LevelScoreStore.entries.get(lvlNode.getLevel()));
				}

				tiles.add(lvlNode);

				level++;
				xPos += scaledWidth;
			}
			yPos += scaledHeight;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment that the system recreates, after the process was killed, gets no
		// newInstance call, so it takes its host from itself.
		context = getActivity();
		initServices();
	}

	/**
	 * Tells the close button and the tiles apart by comparing the touched view with closeButton
	 * and with each tile container.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (SystemClock.elapsedRealtime() - lastTouchTime < 1000) {
				return false;
			}

			// Returning true on ACTION_DOWN is what makes Android deliver the rest of the gesture,
			// ACTION_UP included, to this view.
			boolean eventHandled = true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchFeedback.onTouchDown(v);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				touchFeedback.onTouchUp(v);
				SoundManager.playClick();
				if (v == closeButton) {
					((Activity) context).finish();
				} else {
					for (int index = 0; index < tiles.size(); index++) {
						if (v == tiles.get(index).container) {
							int level = tiles.get(index).getLevel();
							Logger.logInfo(tag, "Selected level is " + level);
							levelStore.setLevel(level); // save the selected
														// level
							((Activity) context).finish();
							// Posted to the current thread's queue, so SelectBoosterActivity
							// starts after this handler returns, once finish() has already been
							// called on the host.
							new Handler().post(new Runnable() {

										@Override
										public void run() {
											Intent inGame = new Intent(context,
													SelectBoosterActivity.class);
											startActivity(inGame);
										}
									});
						}
					}
				}
				lastTouchTime = SystemClock.elapsedRealtime();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				// A cancelled gesture only resets the pressed look and returns false; nothing is
				// selected.
				touchFeedback.onTouchUp(v);
				eventHandled = false;
			}
			return eventHandled;
		}
	};

}
