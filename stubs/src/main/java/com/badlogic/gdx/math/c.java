// Stands in for libGDX's Intersector.
package com.badlogic.gdx.math;

public class c {
	/** overlaps: the two rectangles share some area */
	public static boolean a(h r1, h r2){
		return r1.a < r2.a + r2.c && r1.a + r1.c > r2.a && r1.b < r2.b + r2.d && r1.b + r1.d > r2.b;
	}
}
