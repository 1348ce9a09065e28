// Stands in for libGDX's ApplicationAdapter: a() create, e() render, s() pause, o() dispose.
package com.badlogic.gdx;

public abstract class b_2 {
	public void a(){}
	public void e(){}
	public void s(){}
	public void o(){}
}
