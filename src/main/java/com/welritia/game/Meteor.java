package com.welritia.game;

public class Meteor {
	public float x,y;
	com.badlogic.gdx.graphics.g2d.b particleEffect;
	int width,height;
	com.badlogic.gdx.math.h bounds;
	public Meteor(float x, float y){
		this.x=x;
		this.y=y;
		particleEffect=new com.badlogic.gdx.graphics.g2d.b();
		particleEffect.a(com.badlogic.gdx.f.e.a("data/meteor.party"),com.badlogic.gdx.f.e.a("data"));	
		particleEffect.a(x, y);
		setSize(20,20);
		bounds = new com.badlogic.gdx.math.h(x, y, width, height);
		bounds.a(x, y);
		// only the first emitter is scaled to the meteor's size
		((com.badlogic.gdx.graphics.g2d.c) particleEffect.e().a(0)).e().a(height, height);
		particleEffect.a();
	}
	/**
	 * Height keeps the ratio:size proportion of the scaled width; setSize(20,20) makes height
	 * equal width.
	 */
	private void setSize(int size, int ratio){
		width=RandomUtil.scaleX(size);
		height=width*ratio/size;
	}
	public void render(com.badlogic.gdx.graphics.g2d.e spriteBatch){
		// Each call lowers y by a scaled 5. Once y reaches -100 or below, the effect is disposed
		// and set to null, and later calls do nothing.
		if(y>-100 && particleEffect!=null){
			y-=RandomUtil.scaleX(5);
			bounds.a(x, y);
			particleEffect.a(x, y);
			particleEffect.a(com.badlogic.gdx.f.b.c());
			particleEffect.a(spriteBatch);
			if(particleEffect.d()){
				particleEffect.b();
			}
	}
		else
			dispose();
	}
	public void dispose(){
		if(particleEffect!=null){
			particleEffect.c();
			particleEffect=null;
		}
	}

}
