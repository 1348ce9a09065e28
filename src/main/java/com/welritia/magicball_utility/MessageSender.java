/*
 * Builds JSON messages with an event name under "en" and a payload object under "data", wraps them
 * in an android.os.Message, and posts them to the static handler of one of four screens. Any
 * screen whose handler is null simply gets nothing.
 */
package com.welritia.magicball_utility;

import android.os.Message;

import com.welritia.magicball.DashboardActivity;
import com.welritia.magicball.LevelUpActivity;
import com.welritia.magicball.PlayScreenLauncher;
import com.welritia.magicball.SelectBoosterActivity;

import org.json.JSONObject;

public class MessageSender {

	/**
	 * The JSON object travels as the Message's obj, so receivers read it back from msg.obj.
	 */
	public static Message createMessage(JSONObject data){
		Message msg = new Message();
		msg.obj = data;
		return msg;
	}

	/*******************************************************************/
	public static JSONObject createLevelMessage(int type, int score){
		// Builds {"data":{"type":type,"score":score},"en":"LevelUpScreen"}, e.g. type 1, score 500
		// gives data {"type":1,"score":500}.
		JSONObject details = null;
		try {
			JSONObject data = new JSONObject();
			details = new JSONObject();
			data.put("type", type);
			data.put("score", score);
			details.put("data", data);
			details.put("en", EventNames.levelUpScreen);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return details;
	}

	public static JSONObject createEventMessage(String eventName){
		// The payload is an empty object; on an exception this returns null, so callers may post a
		// Message whose obj is null.
		JSONObject details = null;
		try {
			JSONObject data = new JSONObject();
			details = new JSONObject();
			details.put("data", data);
			details.put("en", eventName);

		} catch (Exception e) {
			e.printStackTrace();
			details = null;
		}
		return details;
	}

	public static JSONObject createAlertMessage(String msg, int type){
		// Builds {"data":{"msg":msg,"type":type},"en":"Alert"}; on an exception the object built
		// so far is returned.
		JSONObject details = null;
		try {
			JSONObject data = new JSONObject();
			details = new JSONObject();
			data.put("msg", msg);
			data.put("type", type);
			details.put("data", data);
			details.put("en", EventNames.alert);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return details;
	}

	/*******************************************************************/
	public static void sendToPlayScreen(JSONObject data){
		// Posts only if the play screen has registered its handler; otherwise the message is
		// dropped without notice.
		if(PlayScreenLauncher.eventHandler != null){
			Message msg = createMessage(data);
			PlayScreenLauncher.eventHandler.sendMessage(msg);
		}
	}

	public static void sendToDashboard(JSONObject data){
		if(DashboardActivity.dashboardHandler != null){
			Message msg = createMessage(data);
			DashboardActivity.dashboardHandler.sendMessage(msg);
		}
	}
	
	public static void sendToLevelUp(JSONObject data){
		if(LevelUpActivity.messageHandler != null){
			Message msg = createMessage(data);
			LevelUpActivity.messageHandler.sendMessage(msg);
		}
	}
	
	public static void sendToSelectBooster(JSONObject data){
		if(SelectBoosterActivity.callbackHandler != null){
			Message msg = createMessage(data);
			SelectBoosterActivity.callbackHandler.sendMessage(msg);
		}
	}

}
