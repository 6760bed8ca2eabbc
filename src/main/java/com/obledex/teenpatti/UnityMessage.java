/*
 * Pairs a Unity callback name with its string argument; both sendMessage methods pass them to
 * UnityPlayer.UnitySendMessage. The factories fix the callback names the Unity object must define.
 */
package com.obledex.teenpatti;

public class UnityMessage {

	private String message;
	private String param;
	
	public UnityMessage(String callback, String parameter) {
		message = callback;
		param = parameter;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getParam() {
		// A null parameter is sent to Unity as "".
		return (param==null) ? "" : param;
	}
	
	public static UnityMessage GcmRegisterDevice(String registrationId) {
		return new UnityMessage("GcmRegistrationIdUpdated", registrationId);
	}

	public static UnityMessage GcmUnregisterDevice(String registrationId) {
		return new UnityMessage("GcmUnregisterDevice", registrationId);
	}
	
	public static UnityMessage LogInfo(String msg) {
		return new UnityMessage("LogInfo", msg);
	}

	public static UnityMessage LogWarning(String msg) {
		return new UnityMessage("LogWarning", msg);
	}

	public static UnityMessage LogError(String msg) {
		return new UnityMessage("LogError", msg);
	}
	
	
}
