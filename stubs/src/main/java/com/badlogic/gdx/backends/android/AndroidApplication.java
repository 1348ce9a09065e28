// Stands in for libGDX's Android backend: an Activity whose plain View runs the game's frame loop and hands it touches.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.b_2;
import com.badlogic.gdx.f;

public class AndroidApplication extends Activity {
	GameView gameView;

	/**
	 * Returns the view that hosts the listener: create runs once the view has a size, then render
	 * runs every 16 ms on the main looper while the view is attached.
	 */
	public View initializeForView(b_2 listener, AndroidApplicationConfiguration config){
		// config is ignored here, unlike libGDX, which applies its settings to the view it builds.
		f.b = new f.Graphics();
		f.d = new f.Input();
		f.e = new f.Files();
		f.g = new f.GL();
		gameView = new GameView(this, listener);
		return gameView;
	}

	/**
	 * The listener's pause, s(), is never called, unlike libGDX's AndroidApplication, which pauses
	 * the listener in onPause.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(gameView != null)
			gameView.dispose();
	}

	static class GameView extends View implements Runnable {
		final b_2 listener;
		boolean created, disposed;
		long lastFrameTime;

		GameView(Context context, b_2 listener){
			super(context);
			this.listener = listener;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh){
			super.onSizeChanged(w, h, oldw, oldh);
			f.b.width = w;
			f.b.height = h;
			if(!created && !disposed && w > 0 && h > 0){
				created = true;
				listener.a();
			}
		}

		@Override
		protected void onAttachedToWindow(){
			super.onAttachedToWindow();
			lastFrameTime = SystemClock.uptimeMillis();
			postDelayed(this, 16);
		}

		@Override
		protected void onDetachedFromWindow(){
			removeCallbacks(this);
			super.onDetachedFromWindow();
		}

		/** one frame */
		@Override
		public void run(){
			if(disposed)
				return;
			long now = SystemClock.uptimeMillis();
			f.b.deltaTime = (now - lastFrameTime) / 1000f;
			lastFrameTime = now;
			if(created)
				listener.e();
			postDelayed(this, 16);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event){
			if(!created || disposed || f.d.processor == null)
				return false;
			int x = (int) event.getX(), y = (int) event.getY();
			switch(event.getActionMasked()){
			case MotionEvent.ACTION_DOWN:
				f.d.processor.a(x, y, 0, 0);
				break;
			case MotionEvent.ACTION_UP:
				f.d.processor.b(x, y, 0, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				f.d.processor.a(x, y, 0);
				break;
			}
			return true;
		}

		void dispose(){
			removeCallbacks(this);
			if(created && !disposed)
				listener.o();
			disposed = true;
		}
	}
}
