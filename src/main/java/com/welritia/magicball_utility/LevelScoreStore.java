/*
 * Keeps level scores in a static map, loaded once from GamePrefs and written back as one delimited
 * string, and checks network connectivity. The map is null until loadScores runs, and saveScores
 * reads it.
 */
package com.welritia.magicball_utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;

public class LevelScoreStore {
	
	public static HashMap<Integer, Integer> entries;
	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED; a null
	 * manager, a null array or no connected network gives false.
	 */
	public static boolean isOnline(Context context) {
	    ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null) {
	      NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	      if (netInfo != null) {
	        for (NetworkInfo ni : netInfo) {
	          if (ni.getState() == NetworkInfo.State.CONNECTED) {
	            return true;
	          }
	        }
	      }
	    }
	    return false;
	  }

	public static void loadScores(Context context) {		

		try {
			// Parses only while entries is null; the map is assigned before parsing, so even after
			// a failed parse, later calls return at once.
			if(entries == null){				
				GamePrefs settings = GamePrefs.getInstance(context);
				int i = 0;
				entries = new HashMap<Integer, Integer>();
				// Stored as "level@score#level@score#..."
				String [] split = settings.getPoint().split("#");				
				for(i = 0; i < split.length; i++){
					String [] pair = split[i].trim().split("@");
					// "1@300#2@450" yields {1=300, 2=450}, and a repeated level keeps its last
					// score. An empty string splits to one empty piece, parseInt throws, and the
					// catch leaves an empty map.
					entries.put(Integer.parseInt(pair[0].trim()), Integer.parseInt(pair[1].trim()));					
				}
				
				Logger.logInfo("TAG", "VALue " + entries);
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public static void saveScores(Context context) {
		try {
			GamePrefs settings = GamePrefs.getInstance(context);
			String value = "";
			// Writes levels 1 to entries.size() in order, e.g. {1=300, 2=450} becomes
			// "1@300#2@450#"; split in loadScores drops the trailing "#" again. entries must
			// already be loaded.
			for(int i = 1 ; i <= entries.size(); i++){
				String data = i+"@"+entries.get(i)+"#";
				value = value + data;
			}				
			settings.setPoint(value);

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

}
