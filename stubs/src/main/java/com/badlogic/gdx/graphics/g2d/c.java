// Stands in for libGDX's ParticleEmitter: it keeps its scale value.
package com.badlogic.gdx.graphics.g2d;

public class c {
	Value scale = new Value();

	public static class Value {
		public float high, highMax;
		/** setHigh */
		public void a(float high, float highMax){
			this.high = high;
			this.highMax = highMax;
		}
	}

	/** getScale */
	public Value e(){ return scale; }
}
