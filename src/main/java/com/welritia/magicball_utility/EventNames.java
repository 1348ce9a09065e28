package com.welritia.magicball_utility;

/**
 * Event names placed under the "en" key of the JSON messages built by MessageSender. Handlers on
 * each screen match against these strings, and the fields are not final, so reassigning one
 * changes the name every later message carries.
 */
public class EventNames {

	public static String pausePlay = "PausePlay";
	public static String finishPlay = "finishPlay";
	public static String updateInfo = "UpdateInfo";
	public static String alert = "Alert";
	public static String startTimer = "StartTimer";
	public static String updateScore = "UpdateScore";
	public static String levelSuccess = "LevelSuccess";
	public static String levelFail = "LevelFail";
	public static String levelUpScreen = "LevelUpScreen";
	public static String stopTimer = "StopTimer";
	public static String resetGdx = "ResetGDX";
	public static String openSaveMe = "OpenSaveMe";
	public static String closeDas = "CloseDas";
	public static String startLevelUpSound = "StartLevelUpSound";
	public static String stopLevelUpSound = "StopLevelUpSound";
}
