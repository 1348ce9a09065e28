// Stands in for libGDX's Sprite: real position, size, origin, rotation, flip and bounding rectangle; drawing is a stand-in.
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.math.h;

public class d {
	j texture;
	float x, y, width, height, originX, originY, rotation;
	public boolean flipX, flipY;

	public d(){}
	public d(j texture){
		this.texture = texture;
	}
	/** setSize */
	public void a(float width, float height){
		this.width = width;
		this.height = height;
	}
	/** setOriginCenter */
	public void a(){
		originX = width / 2;
		originY = height / 2;
	}
	/** setRotation, in degrees counter-clockwise about the origin */
	public void a(float degrees){
		rotation = degrees;
	}
	/** flip */
	public void a(boolean x, boolean y){
		flipX ^= x;
		flipY ^= y;
	}
	/** setPosition of the bottom left corner */
	public void b(float x, float y){
		this.x = x;
		this.y = y;
	}
	public float d(){ return x; }
	public float e(){ return y; }
	public float f(){ return width; }
	public float g(){ return height; }
	public j l(){ return texture; }
	/** getBoundingRectangle: the smallest rectangle holding the rotated sprite */
	public h c(){
		if(rotation % 360 == 0)
			return new h(x, y, width, height);
		double rad = Math.toRadians(rotation), cos = Math.cos(rad), sin = Math.sin(rad);
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		float[] cornersX = {0, width, width, 0}, cornersY = {0, 0, height, height};
		for(int i = 0; i < 4; i++){
			float dx = cornersX[i] - originX, dy = cornersY[i] - originY;
			float px = (float) (x + originX + dx * cos - dy * sin);
			float py = (float) (y + originY + dx * sin + dy * cos);
			minX = Math.min(minX, px);
			maxX = Math.max(maxX, px);
			minY = Math.min(minY, py);
			maxY = Math.max(maxY, py);
		}
		return new h(minX, minY, maxX - minX, maxY - minY);
	}
	/** draw */
	public void a(e batch){
		// Hands the batch only position and size, unlike libGDX's Sprite, which draws its rotated
		// and flipped vertices.
		batch.a(this, x, y, width, height);
	}
}
