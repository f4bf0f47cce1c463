package com.selnevik;

import android.os.Bundle;

import com.base.database.K1Sensor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the device request messages sent over MQTT:
 * {"message":{"subject":<subject>,"request":{<every Bundle entry>, <extra key>:<JSON value>}}}.
 * Bundle values keep their type (String or int). Cameras and doorbells use the subject "video";
 * the hub (K1/K2) uses the module ("zwave", "settings", "hue") as subject and also carries the
 * sender's name as "usr" and its session id as "sessionId".
 */
public class BcpMessage {

	private static final String SUBJECT_VIDEO = "video";

	public static String buildActionMessage(String from, String to, Bundle b) {
		return build(SUBJECT_VIDEO, null, null, b, null, null, null, null);
	}

	public static String buildActionMessage(String from, String to, Bundle b, String key, JSONArray array) {
		return build(SUBJECT_VIDEO, null, null, b, key, array, null, null);
	}

	public static String buildActionMessage_H(String from, String to, Bundle b) {
		return build(SUBJECT_VIDEO, null, null, b, null, null, null, null);
	}

	public static String buildActionMessageK1(String name, String sessionId, String gid, String module, Bundle b) {
		return build(module, name, sessionId, b, null, null, null, null);
	}

	public static String buildActionMessageK1(String name, String sessionId, String gid, String module, Bundle b,
			String key, JSONObject object) {
		return build(module, name, sessionId, b, key, object, null, null);
	}

	public static String buildActionMessagek1(String name, String sessionId, String gid, Bundle b, String module,
			String key, JSONArray array) {
		return build(module, name, sessionId, b, key, array, null, null);
	}

	public static String buildActionMessageK1HUE(String name, String sessionId, String gid, String module, Bundle b,
			String key1, JSONObject object1, String key2, JSONObject object2) {
		return build(module, name, sessionId, b, key1, object1, key2, object2);
	}

	/**
	 * One smart association, in the shape the hub lists them (AssocList):
	 * {"Aid":aid,"Trigger":{UUID,Condition,Value,Unit},"Responder":{UUID,Condition,Value,Unit}}.
	 */
	public static String buildActionMessageK1SetSmartAssocs(String sessionId, String gid, String module, Bundle b,
			K1Sensor trigger, K1Sensor responder, String aid) {
		JSONArray assocList = new JSONArray();
		try {
			JSONObject assoc = new JSONObject();
			assoc.put("Aid", aid);
			assoc.put("Trigger", assocNode(trigger));
			assoc.put("Responder", assocNode(responder));
			assocList.put(assoc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return build(module, null, sessionId, b, "AssocList", assocList, null, null);
	}

	private static JSONObject assocNode(K1Sensor sensor) throws JSONException {
		JSONObject node = new JSONObject();
		node.put("UUID", sensor.getUid());
		node.put("Condition", sensor.getAssocCondition());
		node.put("Value", sensor.getAssocValue());
		node.put("Unit", sensor.getAssocUnit());
		return node;
	}

	private static String build(String subject, String name, String sessionId, Bundle b,
			String key1, Object value1, String key2, Object value2) {
		JSONObject json = new JSONObject();
		try {
			JSONObject request = new JSONObject();
			if (b != null) {
				for (String k : b.keySet()) {
					Object v = b.get(k);
					request.put(k, v == null ? JSONObject.NULL : v);
				}
			}
			if (key1 != null)
				request.put(key1, value1 == null ? JSONObject.NULL : value1);
			if (key2 != null)
				request.put(key2, value2 == null ? JSONObject.NULL : value2);
			JSONObject message = new JSONObject();
			message.put("subject", subject);
			if (name != null)
				message.put("usr", name);
			if (sessionId != null)
				message.put("sessionId", sessionId);
			message.put("request", request);
			json.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
