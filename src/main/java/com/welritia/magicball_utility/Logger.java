/*
 * Offers info and warning logging calls whose bodies are empty, so calling them has no effect.
 */
package com.welritia.magicball_utility;

public class Logger {
	
	public static void logInfo(String tag, String msg){
	}
	
	public static void logWarning(String tag, String msg){
	}
}
