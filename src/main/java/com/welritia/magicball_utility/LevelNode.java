/*
 * Builds one tile of a level-selection grid inside a parent FrameLayout: a background frame placed
 * at the given pixel offset, a number label laid over it, and three star images inside the frame.
 * The node starts locked, with grey text and hidden stars. unlock() swaps the background, whitens
 * the text and shows the stars, and setStars() then marks stars as selected. setSize() serves as a
 * scratch calculator, so width and height hold whatever size was computed last.
 */
package com.welritia.magicball_utility;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritia.magicball.R;

public class LevelNode{
	public FrameLayout container;
	ImageView firstStar,secondStar,thirdStar;
	TextView label;
	int width;
	int height;
	int level;
	int screenSize;
	boolean unlocked;

	public LevelNode(Context context, FrameLayout frameLayout, final int level, int x, int y){
		this.level = level;
		ScreenMetrics.init(context);
		screenSize = ScreenMetrics.getSmallerSide();
		FontManager.init(context);
		
		container = new FrameLayout(context);
		container.setBackgroundResource(R.drawable.level_lock);
		setSize(10, 10);
		label = new TextView(context);
		label.setTextColor(Color.parseColor("#AAAAAA"));
		label.setTypeface(FontManager.tahomaBoldTypeface);
		label.setGravity(Gravity.CENTER);
		FontManager.scaleTextSize(label, 16);
		label.setText(level+"");
		// The bottom padding uses the height from setSize(10,10). On a 1080-px smaller side that
		// is 1080*10/720 = 15 px, which lifts the number within the tile.
		label.setPadding(0, 0, 0, height);

		firstStar  = new ImageView(context); firstStar.setBackgroundResource(R.drawable.star);
		secondStar = new ImageView(context); secondStar.setBackgroundResource(R.drawable.star);
		thirdStar  = new ImageView(context); thirdStar.setBackgroundResource(R.drawable.star);

		
		setSize(108,98);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP|Gravity.LEFT);
		layoutParams.leftMargin = x;
		layoutParams.topMargin  = y;
		
		container.setLayoutParams(layoutParams);
		// The label shares the frame's LayoutParams object, so it gets the same size and offset
		// and sits exactly over the frame.
		label.setLayoutParams(layoutParams);
		
		setSize(22,22);

		FrameLayout.LayoutParams firstStarlayoutParams =  new FrameLayout.LayoutParams(width, height,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		firstStarlayoutParams.bottomMargin = (int) ((double) height / 1.7);
		// All three stars are centred at the bottom. A right margin of one star width shifts the
		// first star left, and the third star's left margin shifts it right, so the second star
		// stays in the middle.
		firstStarlayoutParams.rightMargin  = width;
		firstStar.setLayoutParams(firstStarlayoutParams);
		
		FrameLayout.LayoutParams secondStarLayoutParam =  new FrameLayout.LayoutParams(width, height,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		secondStarLayoutParam.bottomMargin= (int) ((double)height / 1.7);
		secondStar.setLayoutParams(secondStarLayoutParam);

		FrameLayout.LayoutParams thirdStarLayoutParam =  new FrameLayout.LayoutParams(width, height,Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		thirdStarLayoutParam.bottomMargin = (int) ((double)height / 1.7);
		thirdStarLayoutParam.leftMargin = width;
		thirdStar.setLayoutParams(thirdStarLayoutParam);

		
		frameLayout.addView(container);
		frameLayout.addView(label);
		
		container.addView(firstStar);
		container.addView(secondStar);
		container.addView(thirdStar);
		
		firstStar.setVisibility(View.GONE);
		secondStar.setVisibility(View.GONE);
		thirdStar.setVisibility(View.GONE);
	}
	
	public void unlock(){
		unlocked = true;
		label.setTextColor(Color.WHITE);
		container.setBackgroundResource(R.drawable.level);

		firstStar.setVisibility(View.VISIBLE);
		secondStar.setVisibility(View.VISIBLE);
		thirdStar.setVisibility(View.VISIBLE);
	}

	/**
	 * Only counts from 1 to 3 change anything, and no star is ever reset to unselected, so a lower
	 * count given later leaves earlier selections in place.
	 */
	public void setStars(int starCount){
		if(starCount == 1){
			firstStar.setBackgroundResource(R.drawable.star_selected);
		}else if(starCount == 2){
			firstStar.setBackgroundResource(R.drawable.star_selected);
			secondStar.setBackgroundResource(R.drawable.star_selected);
		}else if(starCount == 3){
			firstStar.setBackgroundResource(R.drawable.star_selected);
			secondStar.setBackgroundResource(R.drawable.star_selected);
			thirdStar.setBackgroundResource(R.drawable.star_selected);
		}
	}
	
	public void setSize(int w, int h) {
		// Width scales w against a 720-px reference on the smaller side, and height keeps the w:h
		// ratio. For a 1080-px side, 108x98 gives 162x147, and 22x22 gives 33x33.
		this.width = screenSize * w / 720;
		this.height = (width * h) / w;
	}
	
	public boolean isUnlocked(){
		return unlocked;
	}

	public int getLevel(){
		return level;
	}
}
