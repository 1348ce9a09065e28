// Stands in for libGDX's Texture: it names its file and loads no image.
package com.badlogic.gdx.graphics;

public class j {
	public final com.badlogic.gdx.f.FileHandle file;
	public boolean disposed;
	public j(com.badlogic.gdx.f.FileHandle file){
		this.file = file;
	}
	/** dispose */
	public void c(){
		disposed = true;
	}
}
