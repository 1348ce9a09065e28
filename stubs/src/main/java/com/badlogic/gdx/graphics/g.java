// Stands in for libGDX's OrthographicCamera: it keeps its viewport and renders nothing.
package com.badlogic.gdx.graphics;

public class g {
	public float viewportWidth, viewportHeight;
	public boolean yDown;
	public g(float viewportWidth, float viewportHeight){
		this.viewportWidth = viewportWidth;
		this.viewportHeight = viewportHeight;
	}
	/** setToOrtho */
	public void a(boolean yDown, float viewportWidth, float viewportHeight){
		// Stores the values only, whereas libGDX's setToOrtho also centres and updates the camera.
		this.yDown = yDown;
		this.viewportWidth = viewportWidth;
		this.viewportHeight = viewportHeight;
	}
}
