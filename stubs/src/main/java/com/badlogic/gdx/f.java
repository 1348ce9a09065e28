// Stands in for libGDX's Gdx: the graphics, input, files and gl of the running game.
package com.badlogic.gdx;

public class f {
	public static Graphics b;
	public static Input d;
	public static Files e;
	public static GL g;

	public static class Graphics {
		public int width, height;
		public float deltaTime;
		public int a(){ return width; }
		public int b(){ return height; }
		public float c(){ return deltaTime; }
	}

	public static class Input {
		public i processor;
		public void a(i processor){ this.processor = processor; }
	}

	public static class Files {
		public FileHandle a(String path){ return new FileHandle(path); }
	}

	public static class FileHandle {
		public final String path;
		public FileHandle(String path){ this.path = path; }
	}

	/** Draws nothing. */
	public static class GL {
		public void glClearColor(float r, float g, float b, float a){}
		public void glClear(int mask){}
	}
}
