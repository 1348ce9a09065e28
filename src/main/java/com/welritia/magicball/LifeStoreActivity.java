/*
 * Runs a popup store where the player spends coins on lives, sized from the screen's smaller side.
 * onCreate fills two parallel arrays of life amounts and prices, sets up the shared helpers, then
 * finds, sizes and styles the views and attaches a list adapter with one row per array entry.
 * Tapping a row or its buy button calls buyLife. buyLife checks the coin balance in GamePrefs,
 * adds lives, subtracts coins, asks the dashboard to refresh and opens AlertActivity with a result
 * message. Every size is written to the shared scaledWidth/scaledHeight fields by
 * computeScaledSize and read right after, so the order of these calls matters.
 */
package com.welritia.magicball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.welritia.magicball_utility.EventNames;
import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.MessageSender;
import com.welritia.magicball_utility.NumberFormatter;
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.TouchEffect;

public class LifeStoreActivity extends Activity
{
	// main
	FrameLayout popupLayout;
	MagicTextView titleText;
	ImageView closeButton;
	MagicTextView subtitleText;
	ImageView titleImage;
	MagicTextView subtitle2Text;
	ListView listView;

	// helpers
	int screenWidth;
	/**
	 * Outputs of computeScaledSize; each call overwrites both, so a value must be read before the
	 * next call.
	 */
	int scaledWidth, scaledHeight;
	TouchEffect touchEffect;
	GamePrefs gamePrefs;
	/**
	 * Time of the last accepted ACTION_UP on the elapsedRealtime clock; any touch within 1000 ms
	 * after it is not handled.
	 */
	long lastTouchTime = 0;
	String logTag = "LifeStore Activity";
	/**
	 * Parallel to prices and indexed by list position; its length sets the row count, so prices
	 * needs at least as many entries.
	 */
	int[] lifeAmounts;
	int[] prices;

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean eventConsumed = false;
			// During the one-second window every event returns false and is not consumed. Only
			// ACTION_UP restarts the window, so a press that is cancelled does not block the next
			// tap.
			if (SystemClock.elapsedRealtime() - lastTouchTime >= 1000)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					touchEffect.onTouchDown(v);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					touchEffect.onTouchUp(v);
					SoundManager.playClick();

					// Only the close button ends the activity; any other view with this listener
					// just gets the click sound and press effect.
					if (v == closeButton)
					{
						finish();
					}
					lastTouchTime = SystemClock.elapsedRealtime();
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					touchEffect.onTouchUp(v);
				}
				eventConsumed = true;
			}
			return eventConsumed;
		}
	};

	private class LifeStoreAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		/**
		 * One holder shared by the whole adapter and reassigned in getView; layoutRow and styleRow
		 * read it, so they must run after getView has set it for the current row.
		 */
		RowHolder holder;
		/**
		 * Wall-clock time of the last accepted purchase, shared by all rows and by both click
		 * targets, so at most one purchase per second across the list.
		 */
		long lastClickTime = 0;

		public LifeStoreAdapter()
		{
			inflater = LayoutInflater.from(LifeStoreActivity.this);
		}

		private void buyLife(final int position, final View v)
		{
			if ((System.currentTimeMillis() - lastClickTime) >= 1000)
			{
				lastClickTime = System.currentTimeMillis();
				SoundManager.playClick();
				touchEffect.onTouchDown(v);
				// The press effect is shown at once and released 50 ms later, because a click
				// listener gets no separate up event.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run()
					{
						touchEffect.onTouchUp(v);
					}
				}, 50L);
				try
				{
					// A balance equal to the price is enough. Example: 250 coins at position 1
					// (price 200) gives 15 more lives and leaves 50 coins.
					if (gamePrefs.getCoin() >= prices[position])
					{
						gamePrefs.setLife(gamePrefs.getLife() + lifeAmounts[position]);
						gamePrefs.setCoin(gamePrefs.getCoin() - prices[position]);
						// The dashboard is told to refresh only after both life and coins are
						// saved.
						MessageSender.sendToDashboard(MessageSender.createEventMessage(EventNames.updateInfo));

						Intent alertIntent = new Intent(LifeStoreActivity.this, AlertActivity.class);
						alertIntent.putExtra("data", MessageSender.createAlertMessage("You successfully purchased life.", 1).toString());
						startActivity(alertIntent);
					}
					else
					{
						Intent alertIntent = new Intent(LifeStoreActivity.this, AlertActivity.class);
						alertIntent.putExtra("data", MessageSender.createAlertMessage("You don't have enough chips to purchase life.", 1).toString());
						startActivity(alertIntent);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}

		private void layoutRow()
		{
			// Row padding is a 100:5 pair, so it equals 5 design units. Example: screenWidth 720
			// gives scaledWidth 100 and padding 5 on each side.
			computeScaledSize(100, 5);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.rowMain.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			params.topMargin = ScreenMetrics.scaleHeight(15);
			params.bottomMargin = ScreenMetrics.scaleHeight(30);
			holder.rowMain.setLayoutParams(params);
			holder.rowMain.setPadding(scaledHeight, scaledHeight, scaledHeight, scaledHeight);

			computeScaledSize(70, 70);
			params = (FrameLayout.LayoutParams) holder.icon.getLayoutParams();
			params.width = scaledWidth;
			params.height = scaledHeight;
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			holder.icon.setLayoutParams(params);

			params = (FrameLayout.LayoutParams) holder.amountText.getLayoutParams();
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			// An 80-unit left margin places the amount text just past the 70-unit icon.
			params.leftMargin = ScreenMetrics.scaleWidth(80);
			holder.amountText.setLayoutParams(params);

			// Example: screenWidth 1080 gives a 225x90 buy button.
			computeScaledSize(150, 60);
			params = (FrameLayout.LayoutParams) holder.buyButton.getLayoutParams();
			params.width = scaledWidth;
			params.height = scaledHeight;
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			params.rightMargin = ScreenMetrics.scaleWidth(10);
			holder.buyButton.setLayoutParams(params);

			computeScaledSize(40, 40);
			params = (FrameLayout.LayoutParams) holder.buyIcon.getLayoutParams();
			params.width = scaledWidth;
			params.height = scaledHeight;
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			params.leftMargin = ScreenMetrics.scaleWidth(2);
			params.bottomMargin = ScreenMetrics.scaleWidth(1);
			holder.buyIcon.setLayoutParams(params);

			params = (FrameLayout.LayoutParams) holder.buyText.getLayoutParams();
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			// The price text starts 50 units in, past the 40-unit coin icon at a 2-unit margin.
			params.leftMargin = ScreenMetrics.scaleWidth(50);
			holder.buyText.setLayoutParams(params);
		}

		private void styleRow()
		{
			holder.amountText.setTypeface(FontManager.normalTypeface);
			FontManager.scaleTextSize(holder.amountText, 14);

			holder.buyText.setTypeface(FontManager.normalTypeface);
			FontManager.scaleTextSize(holder.buyText, 15);
			FontManager.scaleView(holder.buyText, 2, getResources().getColor(R.color.darkGreen));
		}

		@Override
		public int getCount()
		{
			// Three rows with the arrays set in onCreate.
			return lifeAmounts.length;
		}

		@Override
		public Object getItem(int position)
		{
			// The position itself serves as both item and id; rows read their data straight from
			// the arrays.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Views are inflated and looked up only for a new row; the holder kept as the tag lets
			// recycled rows skip findViewById.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.life_store_row, parent, false);
				holder = new RowHolder();

				holder.rowMain = (FrameLayout) convertView.findViewById(R.id.frmliferowmain);
				holder.icon = (ImageView) convertView.findViewById(R.id.ivliferowicn);
				holder.amountText = (MagicTextView) convertView.findViewById(R.id.tvliferowlifeamount);
				holder.buyButton = (FrameLayout) convertView.findViewById(R.id.btnliferowbuy);
				holder.buyIcon = (ImageView) convertView.findViewById(R.id.ivliferowbtnicn);
				holder.buyText = (MagicTextView) convertView.findViewById(R.id.tvliferowbtntext);

				convertView.setTag(holder);
			}
			else
				holder = (RowHolder) convertView.getTag();
			// layout and style
			layoutRow();
			styleRow();
			// data
			holder.amountText.setText("" + NumberFormatter.formatCompact("" + lifeAmounts[position]));
			holder.buyText.setText("" + prices[position]);

			// Listeners are replaced on each bind so a recycled row buys its current position
			// rather than the one it was first made for.
			holder.rowMain.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					buyLife(position, v);
				}
			});

			holder.buyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					buyLife(position, v);
				}
			});

			return convertView;
		}

		class RowHolder
		{
			FrameLayout rowMain;
			ImageView icon;
			MagicTextView amountText;
			FrameLayout buyButton;
			ImageView buyIcon;
			MagicTextView buyText;
		}
	}

	/**
	 * Must run before any computeScaledSize call: until screenWidth is set it is 0, and every
	 * scaled size comes out 0.
	 */
	public void initHelpers()
	{
		// screenwidth
		ScreenMetrics.init(this);
		// Using the smaller side keeps the scale base the same in portrait and landscape.
		screenWidth = ScreenMetrics.getSmallerSide();

		// font manager
		FontManager.init(this);

		// touch effect
		touchEffect = TouchEffect.getInstance();

		gamePrefs = GamePrefs.getInstance(this);

		// sound manager
		SoundManager.getInstance(this);
	}

	/**
	 * Scales a width from a 720-unit design to screenWidth and derives the height from the given
	 * aspect ratio, with integer truncation. Example: screenWidth 1080 and (650, 850) give 975 and
	 * 1275. normalWidth must not be 0.
	 */
	public void computeScaledSize(int normalWidth, int normalHeight)
	{
		scaledWidth = (screenWidth * normalWidth) / 720;
		scaledHeight = (scaledWidth * normalHeight) / normalWidth;
	}

	public void findViews()
	{
		popupLayout = (FrameLayout) findViewById(R.id.frmlifepopupmain);
		titleText = (MagicTextView) findViewById(R.id.tvlifeTitle);
		closeButton = (ImageView) findViewById(R.id.btnlifeclose);
		subtitleText = (MagicTextView) findViewById(R.id.tvlifeTitle1);
		titleImage = (ImageView) findViewById(R.id.lifeTitleImage);
		subtitle2Text = (MagicTextView) findViewById(R.id.tvlifeTitle2);
		listView = (ListView) findViewById(R.id.lifelst);
	}

	public void layoutViews()
	{
		// main
		computeScaledSize(650, 850);
		// The popup is 650x850 design units, centered on screen.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(scaledWidth,
				scaledHeight, Gravity.CENTER);
		popupLayout.setLayoutParams(lp);

		lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL
						| Gravity.TOP);
		// A negative top margin lifts the title 8 scaled units above the popup's top edge.
		lp.topMargin = -ScreenMetrics.scaleHeight(8);
		titleText.setLayoutParams(lp);

		computeScaledSize(70, 70);
		lp = new FrameLayout.LayoutParams(scaledWidth, scaledHeight,
				Gravity.RIGHT | Gravity.TOP);
		// Recomputed only for margins: the right margin is 25 units and the top margin is 55
		// units, since 25*55/25 = 55.
		computeScaledSize(25, 55);
		lp.rightMargin = scaledWidth;
		lp.topMargin = scaledHeight;
		closeButton.setLayoutParams(lp);

		// A square pair, used only for a 90-unit top offset.
		computeScaledSize(90, 90);
		lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL
						| Gravity.TOP);
		lp.topMargin = scaledHeight;
		subtitleText.setLayoutParams(lp);

		computeScaledSize(150, 150);
		lp = new FrameLayout.LayoutParams(scaledWidth, scaledHeight,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		// The image is sized at 150 units but offset 165 units from the top, taken from this
		// second call.
		computeScaledSize(165, 165);
		lp.topMargin = scaledHeight;
		titleImage.setLayoutParams(lp);

		computeScaledSize(320, 320);
		lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL
						| Gravity.TOP);
		lp.topMargin = scaledHeight;
		subtitle2Text.setLayoutParams(lp);

		// The list gets 550x370 units, anchored to the bottom 60 units up.
		computeScaledSize(550, 370);
		lp = new FrameLayout.LayoutParams(scaledWidth, scaledHeight,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		lp.bottomMargin = ScreenMetrics.scaleHeight(60);
		listView.setLayoutParams(lp);
	}

	public void styleTexts()
	{
		titleText.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(titleText, 25);
		FontManager.scaleView(titleText, 3, getResources().getColor(R.color.darkBrown));

		subtitleText.setTypeface(FontManager.boldTypeface);
		FontManager.scaleTextSize(subtitleText, 30);
		FontManager.scaleView(subtitleText, 4, getResources().getColor(R.color.brown));

		subtitle2Text.setTypeface(FontManager.normalTypeface);
		FontManager.scaleTextSize(subtitle2Text, 25);
		FontManager.scaleView(subtitle2Text, 3, getResources().getColor(R.color.brown));
	}

	public void bindTouchListeners()
	{
		// Only the close button uses the debounced touch listener; list rows use click listeners
		// inside the adapter.
		closeButton.setOnTouchListener(touchListener);
	}

	public void setupAdapter()
	{
		try
		{
			listView.setAdapter(new LifeStoreAdapter());
		}
		catch (Exception e)
		{
			// A failure to attach the adapter is logged and the store shows no rows.
			Logger.logInfo(logTag, "setListData() == EXP :: " + e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_store_screen);
		overridePendingTransition(R.anim.dialog_open, R.anim.none);
		// The screen stays on while the store is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		try
		{
			// life amounts and their prices
			lifeAmounts = new int[] {5, 15, 30};
			prices = new int[] {100, 200, 300};

			initHelpers();
			findViews();
			layoutViews();
			styleTexts();
			bindTouchListeners();

			setupAdapter();
		}
		catch (Exception e)
		{
			// Any setup failure is logged and the activity stays open with whatever steps
			// completed.
			Logger.logInfo(logTag, "OnCreate EXP :: " + e);
		}
	};

	@Override
	protected void onPause()
	{
		super.onPause();
		// Plays the close animation whenever the store leaves the foreground.
		overridePendingTransition(R.anim.none, R.anim.dialog_close);
	};
}
