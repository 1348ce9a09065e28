/*
 * setSprite takes the broken brick's sprite itself, resets frame and fills width, height, centreX
 * and centreY from it. Each render advances one frame and draws, so after ten calls nothing is
 * drawn until setSprite runs again.
 */
package com.welritia.game;

/**
 * Shows one brick breaking: the broken brick's sprite shrinks to its centre over 10 frames.
 */
public class Peg {
	int type;
	com.badlogic.gdx.graphics.g2d.d sprite;
	float centreX,centreY,width,height;
	int frame;
	static final int FRAMES=10;
	public void setType(int type){
		this.type=type;
	}
	public void setSprite(com.badlogic.gdx.graphics.g2d.d brick){
		sprite=brick;
		frame=0;
		width=brick.f();
		height=brick.g();
		centreX=brick.d()+width/2;
		centreY=brick.e()+height/2;
	}
	public void render(com.badlogic.gdx.graphics.g2d.e spriteBatch){
		if(sprite!=null && frame<FRAMES){
			frame++;
			float w=width*(FRAMES-frame)/FRAMES,h=height*(FRAMES-frame)/FRAMES;
			sprite.a(w,h);
			sprite.b(centreX-w/2,centreY-h/2);
			sprite.a(spriteBatch);
		}
	}
}
