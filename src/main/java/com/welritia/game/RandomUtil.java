/*
 * Scales base-layout sizes to the screen with integer arithmetic, which truncates: scaleX(32) on a
 * 1080-wide screen is 1080*32/720 = 48, and both methods return 0 before the constructor has run.
 */
package com.welritia.game;

public class RandomUtil {
	public static int screenWidth,screenHeight;
	/**
	 * Takes the screen size from the graphics, so it must run once the game has its size.
	 */
	public RandomUtil(){
		screenWidth=com.badlogic.gdx.f.b.a();
		screenHeight=com.badlogic.gdx.f.b.b();
	}
	/**
	 * Base layout is 720x1280, as in BrickLayer.
	 */
	public static int scaleX(int initialX){
		return screenWidth*initialX/720;
	}
	public static int scaleY(int initialY){
		return screenHeight*initialY/1280;
	}
}
