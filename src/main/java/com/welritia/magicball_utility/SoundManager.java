/*
 * Keeps one static MediaPlayer per game sound, created from raw resources when the single instance
 * is built, and plays them on demand. Each play method first checks the sound setting, that the
 * keyguard is not up and that this package owns the top task. A clip that is still playing is
 * stopped, released and recreated so it restarts from the beginning, and the stop methods use the
 * same step so the player is ready for the next start. All state is static, so getInstance must
 * run before any other method reads settings or context.
 */
package com.welritia.magicball_utility;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.MediaPlayer;

import com.welritia.magicball.R;

import java.util.List;

public class SoundManager {	

	private static String logTag = "Game Music";
	/**
	 * Set once by getInstance; the constructor only fills static fields, so the instance itself
	 * holds no state.
	 */
	public static SoundManager instance = null;
	/**
	 * Read by every play and resume method for isSound; null until the constructor runs.
	 */
	private static GamePrefs settings;
	/**
	 * Used for every player recreation and system service lookup; calls to getInstance after the
	 * first do not replace it.
	 */
	private static Context context;

	// Sounds
	private static MediaPlayer brickSound;
	private static MediaPlayer brickLockSound;
	private static MediaPlayer bulletSound;
	private static MediaPlayer buttonClickSound;
	private static MediaPlayer colorBombSound;
	private static MediaPlayer gameOverSound;
	private static MediaPlayer levelCompleteSound;
	private static MediaPlayer lifeLostSound;
	private static MediaPlayer meteorSound;
	private static MediaPlayer menuSound;
	private static MediaPlayer missileSound;
	/**
	 * The only player set to loop, by playLooping; it keeps looping until stopAllMusic stops and
	 * recreates it.
	 */
	private static MediaPlayer playSound;
	private static MediaPlayer powerGetSound;
	private static MediaPlayer sliderBigSound; 
	private static MediaPlayer sliderDownSound;
	private static MediaPlayer sliderSmallSound;
	private static MediaPlayer sliderTouchSound;
	private static MediaPlayer sliderUpSound;


	/**
	 * MediaPlayer.create returns a player already prepared for the raw resource, or null if
	 * creation fails. A single try covers all eighteen players, so an exception leaves every
	 * player after it unassigned and is only logged.
	 */
	public SoundManager(Context con) {

		try {

			// Assigned first because each create call below reads this field.
			context = con;
			settings = GamePrefs.getInstance(con);
			buttonClickSound = new MediaPlayer();
			buttonClickSound = MediaPlayer.create(context, R.raw.button_click);
			
			gameOverSound = new MediaPlayer();
			gameOverSound = MediaPlayer.create(context, R.raw.game_over);

			levelCompleteSound = new MediaPlayer();
			levelCompleteSound = MediaPlayer.create(context, R.raw.level_complete);

			lifeLostSound = new MediaPlayer();
			lifeLostSound = MediaPlayer.create(context, R.raw.life_lost);
			menuSound = new MediaPlayer();
			menuSound = MediaPlayer.create(context, R.raw.menu);
			
			brickSound = new MediaPlayer();
			brickSound = MediaPlayer.create(context, R.raw.brick); 
			
			brickLockSound = new MediaPlayer();
			brickLockSound = MediaPlayer.create(context, R.raw.brick_lock);
						
			bulletSound = new MediaPlayer();
			bulletSound = MediaPlayer.create(context,R.raw.bullet);
			colorBombSound = new MediaPlayer();
			colorBombSound = MediaPlayer.create(context, R.raw.color_bomb);
	
			meteorSound = new MediaPlayer();
			meteorSound = MediaPlayer.create(context, R.raw.meteor);
			
			missileSound = new MediaPlayer();
			missileSound = MediaPlayer.create(context, R.raw.missile);
		
			playSound = new MediaPlayer();
			playSound = MediaPlayer.create(context, R.raw.play);
			
			powerGetSound = new MediaPlayer();
			powerGetSound = MediaPlayer.create(context, R.raw.power_get);
			
			sliderBigSound = new MediaPlayer();
			sliderBigSound = MediaPlayer.create(context, R.raw.slider_big);
			
			sliderDownSound = new MediaPlayer();
			sliderDownSound = MediaPlayer.create(context, R.raw.slider_down);

			
			sliderSmallSound = new MediaPlayer();
			sliderSmallSound = MediaPlayer.create(context, R.raw.slider_small);
			sliderTouchSound = new MediaPlayer();
			sliderTouchSound = MediaPlayer.create(context, R.raw.slider_touch);
			
			
			sliderUpSound  = new MediaPlayer();
			sliderUpSound = MediaPlayer.create(context, R.raw.slider_up);
			

			
		} catch (Exception e) {
			Logger.logInfo(logTag, "Constructor == EXP == " + e);
		}

	}

	/**
	 * Only the first call builds the instance and keeps its context; later calls return the same
	 * instance. AdManager.initialize calls this, so the players exist once ads are set up.
	 */
	public static SoundManager getInstance(Context con) {

		if (instance == null) {
			Logger.logWarning(logTag, "GameMusic Instance Created");
			context = con;
			instance = new SoundManager(con);
		}

		return instance;
	}

	/**
	 * If the click is still playing, its player is stopped, released and replaced, so a rapid
	 * second click restarts the sound from the start; a finished player is simply started again.
	 * If any step throws, for example on a null player, the catch builds a new player and this
	 * call stays silent, but the next call can play. settings is read before the try, so
	 * getInstance must have run.
	 */
	public static void playClick() {
		if (settings.isSound()) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {
					if (buttonClickSound.isPlaying()) {
						buttonClickSound.stop();
						buttonClickSound.release();
						buttonClickSound = MediaPlayer.create(context,R.raw.button_click);
					} 
					buttonClickSound.start();

				} catch (Exception e) {
					buttonClickSound = MediaPlayer.create(context,R.raw.button_click);
					Logger.logInfo(logTag, "Click "+e);
				}
			}
		}
	}

	/**
	 * Same gate and restart as playClick, for the game-over clip; resumeGameOver and stopEndSounds
	 * work on this same player.
	 */
	public static void playGameOver() {
		if (settings.isSound()) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {
					if (gameOverSound.isPlaying()) {
						gameOverSound.stop();
						gameOverSound.release();
						gameOverSound = MediaPlayer.create(context,R.raw.game_over);
					} 
					gameOverSound.start();

				} catch (Exception e) {
					gameOverSound = MediaPlayer.create(context,R.raw.game_over);
					Logger.logInfo(logTag, "gameOverSound "+e);
				}
			}
		}
	}

	/**
	 * Same restart as playClick for the level-complete clip, with a warning logged on each call
	 * that passes the gate. resumeLevelComplete calls this when the clip is idle.
	 */
	public static void playLevelComplete() {
		if (settings.isSound()) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {
					Logger.logWarning(logTag, "Collect Boot call");
					if (levelCompleteSound.isPlaying()) {
						levelCompleteSound.stop();
						levelCompleteSound.release();
						levelCompleteSound = MediaPlayer.create(context, R.raw.level_complete);
					} 
					levelCompleteSound.start();

				} catch (Exception e) {
					levelCompleteSound = MediaPlayer.create(context, R.raw.level_complete);
					Logger.logInfo(logTag, "levelCompleteSound "+e);
				}
			}
		}
	}

	/**
	 * Restarts the life-lost clip as playClick does; both stopAllMusic and stopEndSounds can stop
	 * this player.
	 */
	public static void playLifeLost() {
		if (settings.isSound()) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {
					if (lifeLostSound.isPlaying()) {
						lifeLostSound.stop();
						lifeLostSound.release();
						lifeLostSound = MediaPlayer.create(context, R.raw.life_lost);
					} 
					lifeLostSound.start();

				} catch (Exception e) {
					lifeLostSound = MediaPlayer.create(context, R.raw.life_lost);
					Logger.logInfo(logTag, "lifeLostSound "+e);
				}
			}
		}
	}

	/**
	 * Restarts the menu clip as playClick does; only stopMenu stops it, since stopAllMusic leaves
	 * it alone.
	 */
	public static void playMenu() {
		if (settings.isSound() ) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {
					if (menuSound.isPlaying()) {
						menuSound.stop();
						menuSound.release();
						menuSound = MediaPlayer.create(context,R.raw.menu);
					} 
					menuSound.start();

				} catch (Exception e) {
					menuSound = MediaPlayer.create(context,R.raw.menu);
					Logger.logInfo(logTag, "menuSound "+e);
				}
			}
		}
	}

	/**
	 * Each clip has one player, so a second hit while the brick sound plays cuts it off and starts
	 * a fresh copy rather than layering two sounds.
	 */
	public static void playBrick() {
		if (settings.isSound()) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (brickSound.isPlaying()) {
						brickSound.stop();
						brickSound.release();
						brickSound = MediaPlayer.create(context,R.raw.brick);
					} 
					brickSound.start();

				} catch (Exception e) {
					brickSound = MediaPlayer.create(context,R.raw.brick);
					Logger.logInfo(logTag, "brickSound "+e);
				}
			}
		}
	}

	/**
	 * Restarts the brick-lock clip in the same way; stopAllMusic also stops it.
	 */
	public static void playBrickLock() {
		if (settings.isSound()) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (brickLockSound.isPlaying()) {
						brickLockSound.stop();
						brickLockSound.release();
						brickLockSound = MediaPlayer.create(context,R.raw.brick_lock);
					} 
					brickLockSound.start();

				} catch (Exception e) {
					brickLockSound = MediaPlayer.create(context,R.raw.brick_lock);
					Logger.logInfo(logTag, "brickLockSound "+e);
				}
			}
		}
	}

	/**
	 * Restarts the bullet clip in the same way; stopAllMusic also stops it.
	 */
	public static void playBullet() {
		if (settings.isSound() ) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (bulletSound.isPlaying()) {
						bulletSound.stop();
						bulletSound.release();
						bulletSound = MediaPlayer.create(context,R.raw.bullet);
					} 
					bulletSound.start();

				} catch (Exception e) {
					bulletSound = MediaPlayer.create(context,R.raw.bullet);
					Logger.logInfo(logTag, "bulletSound "+e);
				}
			}
		}
	}

	/**
	 * Restarts the color-bomb clip in the same way; stopAllMusic also stops it.
	 */
	public static void playColorBomb() {
		if (settings.isSound() ) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (colorBombSound.isPlaying()) {
						colorBombSound.stop();
						colorBombSound.release();
						colorBombSound = MediaPlayer.create(context,R.raw.color_bomb);
					} 
					colorBombSound.start();

				} catch (Exception e) {
					colorBombSound = MediaPlayer.create(context,R.raw.color_bomb);
					Logger.logInfo(logTag, "colorBombSound "+e);
				}
			}
		}
	}

	/**
	 * Restarts the meteor clip in the same way; stopAllMusic also stops it.
	 */
	public static void playMeteor() {
		if (settings.isSound() ) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (meteorSound.isPlaying()) {
						meteorSound.stop();
						meteorSound.release();
						meteorSound = MediaPlayer.create(context,R.raw.meteor);
					} 
					meteorSound.start();

				} catch (Exception e) {
					meteorSound = MediaPlayer.create(context,R.raw.meteor);
					Logger.logInfo(logTag, "meteorSound "+e);
				}
			}
		}
	}

	/**
	 * Restarts the missile clip in the same way; stopAllMusic also stops it.
	 */
	public static void playMissile() {
		if (settings.isSound() ) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (missileSound.isPlaying()) {
						missileSound.stop();
						missileSound.release();
						missileSound = MediaPlayer.create(context,R.raw.missile);
					} 
					missileSound.start();

				} catch (Exception e) {
					missileSound = MediaPlayer.create(context,R.raw.missile);
					Logger.logInfo(logTag, "missileSound "+e);
				}
			}
		}
	}

	/**
	 * Looping is set after start, so the clip repeats until stopAllMusic recreates the player, and
	 * the new player does not loop until this runs again. Calling this while the clip loops
	 * restarts it from the beginning.
	 */
	public static void playLooping() {
		if (settings.isSound() ) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (playSound.isPlaying()) {
						playSound.stop();
						playSound.release();
						playSound = MediaPlayer.create(context,R.raw.play);
					} 
					playSound.start();
					playSound.setLooping(true);

				} catch (Exception e) {
					playSound = MediaPlayer.create(context,R.raw.play);
					Logger.logInfo(logTag, "playSound "+e);
				}
			}
		}
	}

	/**
	 * Restarts the power-get clip; none of the stop methods here touches this player.
	 */
	public static void playPowerGet() {
		if (settings.isSound() ) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (powerGetSound.isPlaying()) {
						powerGetSound.stop();
						powerGetSound.release();
						powerGetSound = MediaPlayer.create(context,R.raw.power_get);
					} 
					powerGetSound.start();

				} catch (Exception e) {
					powerGetSound = MediaPlayer.create(context,R.raw.power_get);
					Logger.logInfo(logTag, "powerGetSound "+e);
				}
			}
		}
	}

	/**
	 * Restarts the big slider clip in the same way; stopAllMusic also stops it.
	 */
	public static void playSliderBig() {
		if (settings.isSound()) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (sliderBigSound.isPlaying()) {
						sliderBigSound.stop();
						sliderBigSound.release();
						sliderBigSound = MediaPlayer.create(context,R.raw.slider_big);
					} 
					sliderBigSound.start();

				} catch (Exception e) {
					sliderBigSound = MediaPlayer.create(context,R.raw.slider_big);
					Logger.logInfo(logTag, "sliderBigSound "+e);
				}
			}
		}
	}

	/**
	 * Restarts the slider-down clip in the same way; stopAllMusic also stops it.
	 */
	public static void playSliderDown() {
		if (settings.isSound()) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (sliderDownSound.isPlaying()) {
						sliderDownSound.stop();
						sliderDownSound.release();
						sliderDownSound = MediaPlayer.create(context,R.raw.slider_down);
					} 
					sliderDownSound.start();

				} catch (Exception e) {
					sliderDownSound = MediaPlayer.create(context,R.raw.slider_down);
					Logger.logInfo(logTag, "sliderDownSound "+e);
				}
			}
		}
	}

	/**
	 * Restarts the small slider clip in the same way; stopAllMusic also stops it.
	 */
	public static void playSliderSmall() {
		if (settings.isSound()) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (sliderSmallSound.isPlaying()) {
						sliderSmallSound.stop();
						sliderSmallSound.release();
						sliderSmallSound = MediaPlayer.create(context,R.raw.slider_small);
					} 
					sliderSmallSound.start();

				} catch (Exception e) {
					sliderSmallSound = MediaPlayer.create(context,R.raw.slider_small);
					Logger.logInfo(logTag, "sliderSmallSound "+e);	
				}
			}
		}
	}

	/**
	 * Restarts the slider-touch clip in the same way; stopAllMusic also stops it.
	 */
	public static void playSliderTouch() {
		if (settings.isSound()) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (sliderTouchSound.isPlaying()) {
						sliderTouchSound.stop();
						sliderTouchSound.release();
						sliderTouchSound = MediaPlayer.create(context,R.raw.slider_touch);
					} 
					sliderTouchSound.start();

				} catch (Exception e) {
					sliderTouchSound = MediaPlayer.create(context,R.raw.slider_touch);
					Logger.logInfo(logTag, "sliderTouchSound "+e);
				}
			}
		}
	}

	/**
	 * Restarts the slider-up clip in the same way; stopAllMusic also stops it.
	 */
	public static void playSliderUp() {
		if (settings.isSound()) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (sliderUpSound.isPlaying()) {
						sliderUpSound.stop();
						sliderUpSound.release();
						sliderUpSound = MediaPlayer.create(context,R.raw.slider_up);
					}
					sliderUpSound.start();

				} catch (Exception e) {
					sliderUpSound = MediaPlayer.create(context,R.raw.slider_up);
					Logger.logInfo(logTag, "sliderUpSound "+e);	
				}
			}
		}
	}

	/**
	 * Unlike playLevelComplete, this never restarts a clip that is playing, because start on a
	 * playing player leaves playback where it is. An idle clip goes to playLevelComplete, which
	 * checks the setting, keyguard and foreground again before starting it.
	 */
	public static void resumeLevelComplete() {
		if (settings.isSound() ) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					Logger.logWarning(logTag, "Collect Boot call");
					if (levelCompleteSound.isPlaying()) {
						levelCompleteSound.start();
					}else{
						playLevelComplete();
					}
				} catch (Exception e) {
					levelCompleteSound = MediaPlayer.create(context, R.raw.level_complete);
					Logger.logInfo(logTag, "levelCompleteSound "+e);
				}
			}
		}
	}

	/**
	 * Mirrors resumeLevelComplete for the game-over clip: a playing clip keeps running and an idle
	 * one goes through playGameOver.
	 */
	public static void resumeGameOver() {
		if (settings.isSound()) {
			if(!isKeyguardLocked() && isAppInForeground()){
				try {

					if (gameOverSound.isPlaying()) {
						gameOverSound.start();
					} else{
						playGameOver();
					}
				} catch (Exception e) {
					gameOverSound = MediaPlayer.create(context,R.raw.game_over);
					Logger.logInfo(logTag, "gameOverSound "+e);
				}
			}
		}
	}
	
	/**
	 * Ignores the sound setting and stops every listed player that is playing, replacing each with
	 * a new prepared one. menuSound, gameOverSound and levelCompleteSound are left to stopMenu and
	 * stopEndSounds, and powerGetSound is not in the list. One try covers the whole list, so an
	 * exception on one player skips every player after it.
	 */
	public static void stopAllMusic(){
		try {
			if (brickSound.isPlaying()) {
				brickSound.stop();
				brickSound.release();
				brickSound = MediaPlayer.create(context,R.raw.brick);
			} 

			if (brickLockSound.isPlaying()) {
				brickLockSound.stop();
				brickLockSound.release();
				brickLockSound = MediaPlayer.create(context,R.raw.brick_lock);
			} 


			if (bulletSound.isPlaying()) {
				bulletSound.stop();
				bulletSound.release();
				bulletSound = MediaPlayer.create(context,R.raw.bullet);
			} 


			if (buttonClickSound.isPlaying()) {
				buttonClickSound.stop();
				buttonClickSound.release();
				buttonClickSound = MediaPlayer.create(context,R.raw.button_click);
			} 


			if (colorBombSound.isPlaying()) {
				colorBombSound.stop();
				colorBombSound.release();
				colorBombSound = MediaPlayer.create(context,R.raw.color_bomb);
			} 


			if (lifeLostSound.isPlaying()) {
				lifeLostSound.stop();
				lifeLostSound.release();
				lifeLostSound = MediaPlayer.create(context,R.raw.life_lost);
			} 


			if (meteorSound.isPlaying()) {
				meteorSound.stop();
				meteorSound.release();
				meteorSound = MediaPlayer.create(context,R.raw.meteor);
			} 

			if (missileSound.isPlaying()) {
				missileSound.stop();
				missileSound.release();
				missileSound = MediaPlayer.create(context,R.raw.missile);
			} 

			// Recreating the player also drops the looping flag that playLooping set.
			if (playSound.isPlaying()) {
				playSound.stop();
				playSound.release();
				playSound = MediaPlayer.create(context,R.raw.play);
			} 

			if (sliderBigSound.isPlaying()) {
				sliderBigSound.stop();
				sliderBigSound.release();
				sliderBigSound = MediaPlayer.create(context,R.raw.slider_big);
			} 

			if (sliderDownSound.isPlaying()) {
				sliderDownSound.stop();
				sliderDownSound.release();
				sliderDownSound = MediaPlayer.create(context,R.raw.slider_down);
			} 

			if (sliderSmallSound.isPlaying()) {
				sliderSmallSound.stop();
				sliderSmallSound.release();
				sliderSmallSound = MediaPlayer.create(context,R.raw.slider_small);
			} 

			if (sliderTouchSound.isPlaying()) {
				sliderTouchSound.stop();
				sliderTouchSound.release();
				sliderTouchSound = MediaPlayer.create(context,R.raw.slider_touch);
			} 

			if (sliderUpSound.isPlaying()) {
				sliderUpSound.stop();
				sliderUpSound.release();
				sliderUpSound = MediaPlayer.create(context,R.raw.slider_up);
			} 


		} catch (Exception e) {
			Logger.logInfo(logTag, "stopAllMusic "+e);
		}}

	/**
	 * Has no try and no setting check, so it stops a playing menu clip even with sound off, and an
	 * exception from the player reaches the caller.
	 */
	public static void stopMenu(){
		if (menuSound.isPlaying()){
			menuSound.stop();
			menuSound.release();
			menuSound = MediaPlayer.create(context,R.raw.menu);
		} 
	}
	
	/**
	 * Stops whichever of the three end clips are playing and recreates each for a later start; as
	 * in stopMenu, an exception skips the rest and reaches the caller.
	 */
	public static void stopEndSounds() {
		if (gameOverSound.isPlaying()) {
			gameOverSound.stop();
			gameOverSound.release();
			gameOverSound = MediaPlayer.create(context,R.raw.game_over);
		} 
		if (levelCompleteSound.isPlaying()) {
			levelCompleteSound.stop();
			levelCompleteSound.release();
			levelCompleteSound = MediaPlayer.create(context, R.raw.level_complete);
		} 
		if (lifeLostSound.isPlaying()) {
			lifeLostSound.stop();
			lifeLostSound.release();
			lifeLostSound = MediaPlayer.create(context, R.raw.life_lost);
		} 

	}

	
	/**
	 * Returns inKeyguardRestrictedInputMode, so sounds stay silent while the lock screen takes
	 * input; context must already be set.
	 */
	public static boolean isKeyguardLocked(){
		KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		if(km.inKeyguardRestrictedInputMode())
		{
			return true;
		}
			else
		{
			return false;	
		}
	}
	
	/**
	 * Takes the first entry from getRunningTasks, the most recently active task, and compares its
	 * top activity's package with this app's, ignoring case. If this app's activity is on top it
	 * returns true; any other package on top gives false.
	 */
	public static boolean isAppInForeground(){
		 
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
		String topName = tasks.get(0).topActivity.getPackageName();
		if(topName.equalsIgnoreCase(context.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}
}
