/*
 * Builds and draws the bricks of the saved level. init reads the level number and screen size,
 * then loadLayout copies entry levelNumber - 1 from LevelData into parallel arrays, scaling
 * positions from a 720 by 1280 layout, and loadSprites builds one drawable per entry from
 * "data/background.txt". unitWidth and unitHeight are shared and rewritten per brick by
 * computeUnits, so each brick sets them just before use; init must run before the other public
 * methods.
 */
package com.welritia.game;

import android.content.Context;

import java.util.ArrayList;

import com.welritia.magicball_utility.GamePrefs;

public class BrickLayer {
	int[] types=new int[0];
	int[] xs,ys,rotations,powerUps=new int[0];
	com.badlogic.gdx.graphics.g2d.d[] sprites=new com.badlogic.gdx.graphics.g2d.d[0];
	com.badlogic.gdx.graphics.g2d.f atlas;
	ArrayList<Integer[]> brickData;
	int unitWidth,unitHeight,screenWidth,screenHeight;
	String levelKey="LEVEL_BRICKS";
	GamePrefs saveData;
	int levelNumber=0;
	/**
	 * Width scales the base width from a 720-wide layout and height keeps the base ratio, both
	 * truncated; on a 1080-wide screen 70 by 33 gives 1080*70/720 = 105 and 105*33/70 = 49.
	 */
	private void computeUnits(int initialWidth,int initialHeight){
		if(screenWidth==1536 && screenHeight==2048){
			initialWidth-=2;
			initialHeight-=5;
		}
		unitWidth=screenWidth*initialWidth/720;
		unitHeight=unitWidth*initialHeight/initialWidth;
	}
	private int scaleX(int initialX){
		return screenWidth*initialX/720;
	}
	private int scaleY(int initialY){
		return screenHeight*initialY/1280;
	}
	private void loadSprites(){
		atlas=new com.badlogic.gdx.graphics.g2d.f(com.badlogic.gdx.f.e.a("data/background.txt"));
		for(int i=0;i<types.length;i++){
			if(types[i]==-1)
				sprites[i]=new com.badlogic.gdx.graphics.g2d.d();
			else sprites[i]=atlas.a(types[i]+"");
			
			// Types 6 to 8 and their 100-shifted forms use a square 68 by 68 base; all others use
			// 70 by 33.
			if(types[i]==6 || types[i]==7 || types[i]==8 ||types[i]==106||types[i]==107||types[i]==108)
				computeUnits(68,68);
			else computeUnits(70,33);
			sprites[i].a(unitWidth,unitHeight);
			sprites[i].a();
			sprites[i].a(rotations[i]);
			sprites[i].b(xs[i], ys[i]);
		}
	}
	public void loadLayout(){
		brickData=new ArrayList<Integer[]>();
		brickData=LevelData.getLevel(levelNumber - 1);
		// A level that is not loaded (yet) keeps the empty arrays: no bricks.
		if(brickData!=null && brickData.size()>0){
			int brickDataSize=brickData.size();
			sprites=new com.badlogic.gdx.graphics.g2d.d[brickDataSize];
			types=new int[brickDataSize];
			powerUps=new int[brickDataSize];
			xs=new int[brickDataSize];
			ys=new int[brickDataSize];
			rotations=new int[brickDataSize];
			computeUnits(70,33);
			for(int i=0;i<brickDataSize;i++){
				Integer[] brickInfo=brickData.get(i);
				int type=brickInfo[0];
				int x=scaleX(brickInfo[1]);
				int y=scaleY(brickInfo[2]);
				// A brick whose scaled left edge is negative, or whose right edge passes the
				// screen width using the 70 by 33 width set above, gets type -1, so it gets an
				// empty object and render skips it.
				if(x<0 || x+unitWidth>screenWidth)
					types[i]=-1;
				else types[i]=type;
				xs[i]=x;
				ys[i]=y;
				rotations[i]=brickInfo[3];
				// positionMap is keyed by brick index; -1 means no power-up, including for hidden
				// bricks.
				if(PowerBank.positionMap.containsKey(i) && types[i]!=-1)
					powerUps[i]=PowerBank.positionMap.get(i);
				else powerUps[i]=-1;
			}
		}
	}
	/**
	 * Needs atlas from loadSprites; size and rotation are left to render, which reapplies them
	 * each frame.
	 */
	public void reloadSprite(int index){
		if(types[index]==-1)
			sprites[index]=new com.badlogic.gdx.graphics.g2d.d();
		else sprites[index]=atlas.a(types[index]+"");
		sprites[index].b(xs[index], ys[index]);
	}
	public void init(Context context){
		saveData =GamePrefs.getInstance(context);
		levelNumber=saveData.getLevel();
		screenWidth= com.badlogic.gdx.f.b.a();
		screenHeight= com.badlogic.gdx.f.b.b();
		loadLayout();
		loadSprites();
	}
	public void render(com.badlogic.gdx.graphics.g2d.e spriteBatch){
		for(int i=0;i<sprites.length;i++){
			if(types[i]!=-1){
				if(types[i]==6 || types[i]==7 || types[i]==8 ||types[i]==106||types[i]==107||types[i]==108)
					computeUnits(68,68);
				else computeUnits(70,33);
				sprites[i].a();
				sprites[i].a(rotations[i]);
				sprites[i].a(unitWidth,unitHeight);
				sprites[i].a(spriteBatch);
			}
		}
	}
	public void dispose(){
		for(int i=0;i<sprites.length;i++){
			if(sprites[i]!=null && sprites[i].l()!=null){
				sprites[i].l().c();
			}
		}
		if(atlas!=null)
			atlas.c();
	}
}
