// Stands in for libGDX's Rectangle: a x, b y (bottom left), c width, d height.
package com.badlogic.gdx.math;

public class h {
	public float a, b, c, d;

	public h(){}
	public h(float x, float y, float width, float height){
		a = x;
		b = y;
		c = width;
		d = height;
	}
	public float a(){ return a; }
	public float b(){ return b; }
	public float c(){ return c; }
	public float d(){ return d; }
	/** setPosition */
	public void a(float x, float y){
		a = x;
		b = y;
	}
	/** contains the point */
	public boolean b(float x, float y){
		return a <= x && a + c >= x && b <= y && b + d >= y;
	}
	/** contains the whole rectangle */
	public boolean a(h r){
		return r.a >= a && r.a + r.c <= a + c && r.b >= b && r.b + r.d <= b + d;
	}
}
