/*
 * Keeps one power-up's sprite, its fall and its effect timer; render moves and draws it and
 * refreshes bounds, while startTimer, setTimeStamp and updateEffect decide when active ends.
 */
package com.welritia.game;

/**
 * The power-up hidden in one brick. Once the brick breaks (collected) it falls until the paddle
 * catches it; a caught one stays active for 10 seconds, which matters for CHAIN_POWER (chainArea
 * along the bottom sends a ball back up once) and LEVEL_UP (a ball wholly inside levelUpArea clears
 * the level).
 */
public class Target {
	public int type;
	public com.badlogic.gdx.math.h bounds,chainArea,levelUpArea;
	public boolean collected,active;
	private com.badlogic.gdx.graphics.j texture;
	private com.badlogic.gdx.graphics.g2d.d sprite;
	long startTime,timeStamp;
	/**
	 * x and y are the centre of the brick that holds it.
	 */
	public Target(int type,float x,float y){
		this.type=type;
		int size=RandomUtil.scaleX(50);
		// The image name comes from POWER_UP_NAMES[type], so type must be a valid index; each
		// Target loads its own texture and must be disposed.
		texture=new com.badlogic.gdx.graphics.j(com.badlogic.gdx.f.e.a(PowerUpType.POWER_UP_NAMES[type]+".png"));
		sprite=new com.badlogic.gdx.graphics.g2d.d(texture);
		sprite.a(size,size);
		sprite.b(x-size/2,y-size/2);
		bounds=sprite.c();
		chainArea=new com.badlogic.gdx.math.h(0,RandomUtil.scaleY(60),RandomUtil.screenWidth,RandomUtil.scaleY(20));
		int hole=RandomUtil.scaleX(120);
		levelUpArea=new com.badlogic.gdx.math.h((RandomUtil.screenWidth-hole)/2,RandomUtil.screenHeight/2,hole,hole);
	}
	/**
	 * Falls by a scaled 5 per call.
	 */
	public void render(com.badlogic.gdx.graphics.g2d.e spriteBatch){
		sprite.b(sprite.d(),sprite.e()-RandomUtil.scaleY(5));
		bounds=sprite.c();
		sprite.a(spriteBatch);
	}
	public void startTimer(long time){
		startTime=time;
		timeStamp=time;
		active=true;
	}
	public void setTimeStamp(long time){
		timeStamp=time;
	}
	public void updateEffect(){
		// Times are passed in by callers: after startTimer(5000), setTimeStamp(14999) keeps it
		// active and 15000 ends it; with no setTimeStamp calls it never ends.
		if(timeStamp-startTime>=10000)
			active=false;
	}
	public void dispose(){
		texture.c();
	}
}
