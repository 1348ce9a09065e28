// Stands in for libGDX's ParticleEffect: one emitter, placed and timed; it reads no effect file and draws nothing.
package com.badlogic.gdx.graphics.g2d;

import java.util.ArrayList;

public class b {
	Emitters emitters = new Emitters();
	public float x, y;
	boolean started;
	public boolean disposed;

	public static class Emitters extends ArrayList<c> {
		/** get */
		public c a(int index){ return get(index); }
	}

	/** load: one emitter */
	public void a(com.badlogic.gdx.f.FileHandle effectFile, com.badlogic.gdx.f.FileHandle imagesDir){
		emitters.clear();
		emitters.add(new c());
	}
	/** setPosition */
	public void a(float x, float y){
		this.x = x;
		this.y = y;
	}
	/** getEmitters */
	public Emitters e(){ return emitters; }
	/** start */
	public void a(){
		started = true;
	}
	/** reset: starts again */
	public void b(){
		started = true;
	}
	/** update */
	public void a(float delta){}
	/** draw */
	public void a(e batch){}
	/** isComplete: a started effect runs on, as a continuous one */
	public boolean d(){
		return !started;
	}
	/** dispose */
	public void c(){
		disposed = true;
	}
}
