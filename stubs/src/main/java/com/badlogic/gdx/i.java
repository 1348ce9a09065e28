// Stands in for libGDX's InputProcessor; y is counted from the top of the view.
package com.badlogic.gdx;

public interface i {
	boolean d(int keycode);
	boolean e(int keycode);
	boolean a(char character);
	/** touch down */
	boolean a(int x, int y, int pointer, int button);
	/** touch up */
	boolean b(int x, int y, int pointer, int button);
	/** touch dragged */
	boolean a(int x, int y, int pointer);
	boolean a(int x, int y);
	boolean f(int amount);
}
