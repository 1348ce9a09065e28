// Stands in for libGDX's SpriteBatch: it counts what it is given to draw and renders nothing.
package com.badlogic.gdx.graphics.g2d;

public class e {
	public boolean drawing;
	public int drawCount;
	/** begin */
	public void b(){
		drawing = true;
		drawCount = 0;
	}
	/** end */
	public void d(){
		drawing = false;
	}
	/** dispose */
	public void c(){}
	/** draw a region at x, y with the given size */
	public void a(d region, float x, float y, float width, float height){
		// Unlike libGDX, a draw outside begin and end does not throw.
		drawCount++;
	}
}
