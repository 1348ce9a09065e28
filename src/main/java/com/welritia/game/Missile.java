/*
 * A missile drawn from "missile_big.png", placed at the left or right edge of an anchor, then
 * advanced by RandomUtil.scaleY(5) on each update until it passes the screen height plus its own
 * height, after which it is disposed and later update or draw calls do nothing.
 */
package com.welritia.game;

public class Missile {
	public com.badlogic.gdx.graphics.g2d.d sprite;
	private com.badlogic.gdx.graphics.j texture;
	int width,height;
	int direction;
	public Missile(com.badlogic.gdx.graphics.g2d.d anchorSprite,int direction){
		this.direction=direction;
		texture= new com.badlogic.gdx.graphics.j(com.badlogic.gdx.f.e.a("missile_big.png"));
		setSize(50,85);
		sprite=new com.badlogic.gdx.graphics.g2d.d(texture);
		sprite.a(width,height);
		attachTo(anchorSprite);
	}
	/**
	 * Height keeps the 50 by 85 ratio of the scaled width, truncated; a scaled width of 75 gives
	 * 127.
	 */
	private void setSize(int size, int ratio){
		width=RandomUtil.scaleX(size);
		height=width*ratio/size;
	}
	public void dispose(){
		if(sprite!=null && sprite.l()!=null){
			sprite.l().c();
			sprite=null;
			texture=null;
		}
	}
	// direction 0 places the missile at the anchor's left edge, 1 at its right edge
	public void attachTo(com.badlogic.gdx.graphics.g2d.d anchorSprite){
		if(direction==0)
			sprite.b(anchorSprite.d(),anchorSprite.e()+anchorSprite.g()/2);
		else if(direction==1)
			sprite.b(anchorSprite.d()+anchorSprite.f()-sprite.f(),anchorSprite.e()+anchorSprite.g()/2);
	}
	public void update(com.badlogic.gdx.graphics.g2d.e spriteBatch){
		if(sprite!=null && sprite.e()<=com.badlogic.gdx.f.b.b()+sprite.g()){
			sprite.b(sprite.d(), sprite.e()+RandomUtil.scaleY(5));
			draw(spriteBatch);
		}
		else{
			dispose();
		}
	}
	/**
	 * Repeats the bound check from update, so a call on its own also skips a disposed or
	 * out-of-range missile.
	 */
	public void draw(com.badlogic.gdx.graphics.g2d.e spriteBatch){
		if(sprite!=null && sprite.e()<=com.badlogic.gdx.f.b.b()+sprite.g()){
			sprite.a(spriteBatch);
		}
	}
}
