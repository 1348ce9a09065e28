/*
 * Stores game settings and progress as key-value pairs in one private SharedPreferences file, with
 * a setter and a matching getter for each key. Every setter writes through the one shared editor
 * and calls commit(), so the value is saved before the setter returns. Getters read from the same
 * preferences object and return a fixed default when the key has never been written. getInstance
 * hands out one shared object, created lazily from the first Context it receives.
 */
package com.welritia.magicball_utility;

import android.content.Context;
import android.content.SharedPreferences;

public class GamePrefs {
	/**
	 * The preferences and editor are opened once in the constructor, and every setter reuses that
	 * one editor.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * This is the name of the preferences file; if it changes, every getter returns its default
	 * because earlier values stay stored under the old name.
	 */
	String prefsName     = "mAgIc!_!bAlL!_!dAtAbAgE";
	String keyUserType   = "userType";
	String keyLevel		 = "level";
	String keyLife       = "life";
	String keyCoin       = "coin";
	String keyAds        = "ads";
	String keyUnlockedLevel = "unlockedLevel";// unlocked level
	String keyTimeStamp  = "TimeStamp";
	String keyPlayTime	 = "PlayTime";
	String keyPoint      = "Point";
	String keyBestScore  = "BestScore";
	String keyOpenCounter= "OpenCounter";

	String keySound      = "Sound";
	public static GamePrefs instance;

	public GamePrefs(Context context) {
		preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * The object is created only on the first call; later calls return it and ignore their Context
	 * argument.
	 */
	public static GamePrefs getInstance(Context context){
		if(instance == null){
			instance = new GamePrefs(context);
		}
		return instance;
	}

	// set level
	public void setLevel(int level){
		editor.putInt(keyLevel, level).commit();
	}
	
	//set current coin
	public void setCoin(long value){
		editor.putLong(keyCoin, value).commit();
	}
	
	// set unlocked levels
	public void setUnlockedLevel(String value){
		editor.putString(keyUnlockedLevel, value).commit();
	}

	// set userType
	public void setUserType(boolean value){
		editor.putBoolean(keyUserType, value).commit();
	}

	public boolean isUserType(){
		// This returns true when the key has never been written, and isAds and isSound default the
		// same way.
		return preferences.getBoolean(keyUserType, true);
	}

	public int getLevel(){
		return preferences.getInt(keyLevel, 0);
	}

	public void setLife(int value) {
		editor.putInt(keyLife, value).commit();
	}

	// set time stamp
	public void setTimeStamp(long value) {
		editor.putLong(keyTimeStamp, value).commit();
	}

	public void setPoint(String point){
		editor.putString(keyPoint, point).commit();
	}

	public void setAds(boolean value){
		editor.putBoolean(keyAds, value).commit();
	}

	public int getLife() {
		return preferences.getInt(keyLife, 0);
	}

	public void setSound(boolean value){
		editor.putBoolean(keySound, value).commit();
	}

	public void setOpenCounter(int value){
		editor.putInt(keyOpenCounter, value).commit();
	}


	public void setPlayTime(long value){
		editor.putLong(keyPlayTime, value).commit();
	}

	
	public long getCoin(){
		return preferences.getLong(keyCoin, 0);
	}


	// set best score
	public void setBestScore(long point) {
		editor.putLong(keyBestScore, point).commit();
	}

	public boolean isAds(){
		return preferences.getBoolean(keyAds, true);
	}

	public String getUnlockedLevel(){
		// The unlocked level is stored as a String and defaults to "1" when nothing has been
		// saved.
		return preferences.getString(keyUnlockedLevel, "1");
	}


	public long getTimeStamp() {
		return preferences.getLong(keyTimeStamp, 0);
	}



	public String getPoint() {
		return preferences.getString(keyPoint, "");
	}

	public long getPlayTime(){
		return preferences.getLong(keyPlayTime, 0);
	}

	public long getBestScore() {
		return preferences.getLong(keyBestScore, 0);
	}

	public int getOpenCounter(){
		return preferences.getInt(keyOpenCounter, 0);
	}
	public boolean isSound(){
		return preferences.getBoolean(keySound, true);
	}
}
