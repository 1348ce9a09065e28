/*
 * A bullet placed against the gun on the chosen side, raised on every render while within the
 * limit it is checked against. Past that limit, onHit runs texture.c() once and nulls sprite,
 * after which render does nothing.
 */
package com.welritia.game;

public class Shot {
	public com.badlogic.gdx.graphics.g2d.d sprite;
	private com.badlogic.gdx.graphics.j texture;
	/**
	 * side 0 fires from the gun's left edge, 1 from its right edge.
	 */
	public Shot(com.badlogic.gdx.graphics.g2d.d gun,int side){
		texture=new com.badlogic.gdx.graphics.j(com.badlogic.gdx.f.e.a("bullet.png"));
		sprite=new com.badlogic.gdx.graphics.g2d.d(texture);
		int width=RandomUtil.scaleX(12);
		// Height is width*30/12 in integer arithmetic: width 12 gives 30.
		sprite.a(width,width*30/12);
		float x=side==0 ? gun.d() : gun.d()+gun.f()-width;
		sprite.b(x,gun.e()+gun.g());
	}
	/**
	 * Rises by a scaled 10 per call; past the top of the screen the shot is gone.
	 */
	public void render(com.badlogic.gdx.graphics.g2d.e spriteBatch){
		if(sprite==null)
			return;
		if(sprite.e()<=com.badlogic.gdx.f.b.b()){
			sprite.b(sprite.d(),sprite.e()+RandomUtil.scaleY(10));
			sprite.a(spriteBatch);
		}
		else onHit();
	}
	public void onHit(){
		if(sprite!=null){
			texture.c();
			sprite=null;
		}
	}
}
